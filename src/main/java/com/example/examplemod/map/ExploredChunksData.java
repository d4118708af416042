/*
 * Keeps per-world map state as saved data: a square window of coloured pixels and a set of chunk
 * colours, freehand marks per plotting table, and undirected links between positions. Changing the
 * window clears both colour maps, and colour writes outside the window are dropped. Methods that
 * change stored state call setDirty so the game writes it back through save. Loading replays the
 * stored colours through the same recording methods, so their window checks apply again.
 */
package com.example.examplemod.map;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntMaps;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class ExploredChunksData extends SavedData {
    public static final String FILE_ID = "torchcannon_explored_chunks";
    /**
     * Chunk colours, keyed by the raw chunk long passed to record; only the first colour seen for
     * a key is kept.
     */
    private final Long2IntOpenHashMap chunks = new Long2IntOpenHashMap();
    /**
     * Pixel colours keyed with x in the high 32 bits and z in the low 32 bits.
     */
    private final Long2IntOpenHashMap pixels = new Long2IntOpenHashMap();
    private boolean hasMapWindow;
    private int mapCenterX;
    private int mapCenterZ;
    private int mapRadius;
    /**
     * Marks per table, keyed by the table's position long; each list holds at most 128 entries
     * when filled through addMark.
     */
    private final Map<Long, List<PlotMark>> tableMarks = new HashMap<>();
    /**
     * Each element is a two-entry array holding the ends of one undirected link.
     */
    private final List<long[]> fireControlLinks = new ArrayList<>();

    public record PlotMark(int kind, int colour, double startX, double startZ, double endX, double endZ) {}

    /**
     * New worlds use the no-argument constructor and existing data goes through load; the registry
     * lookup is not used.
     */
    public static final Factory<ExploredChunksData> FACTORY = new Factory<>(
        ExploredChunksData::new,
        (tag, registries) -> load(tag)
    );

    /**
     * Returns the live map itself, so writes through it skip setDirty.
     */
    public Map<Long, Integer> chunks() { return chunks; }
    public Map<Long, Integer> pixels() { return pixels; }
    /**
     * Radius must lie in 0..208. Re-applying the current window is a no-op that keeps the recorded
     * colours; any other window wipes both colour maps.
     */
    public void beginMapWindow(int centerX, int centerZ, int radius) {
        if (radius < 0 || radius > 208) throw new IllegalArgumentException("Invalid map window");
        if (hasMapWindow && centerX == mapCenterX && centerZ == mapCenterZ && radius == mapRadius) return;
        chunks.clear(); pixels.clear(); mapCenterX = centerX; mapCenterZ = centerZ;
        mapRadius = radius; hasMapWindow = true; setDirty();
    }

    /**
     * The long casts keep the subtraction from overflowing int. The window is an inclusive square,
     * so centre 0 and radius 2 accept -2..2 on each axis.
     */
    private boolean inMapWindow(int x, int z) {
        return hasMapWindow && Math.abs((long)x - mapCenterX) <= mapRadius
                && Math.abs((long)z - mapCenterZ) <= mapRadius;
    }

    /** Pixel keys (x in the high half, z in the low half) and their colours, in matching order. */
    public record PixelSnapshot(long[] keys, int[] colors) {}

    /**
     * Collects stored pixels inside a disc rather than the square window, scanning row by row with
     * z outer and x inner. Radius 1 tests 5 cells, the centre and its four neighbours. Cells with
     * no colour are skipped, so both arrays may be shorter than the disc.
     */
    public PixelSnapshot nearbyPixels(int centerX, int centerZ, int radius) {
        if (radius < 0 || radius > 210) throw new IllegalArgumentException("Invalid plotting radius");
        LongArrayList keys = new LongArrayList(); IntArrayList colors = new IntArrayList();
        long radiusSquared = (long) radius * radius;
        for (int dz = -radius; dz <= radius; dz++) for (int dx = -radius; dx <= radius; dx++) {
            if ((long) dx * dx + (long) dz * dz > radiusSquared) continue;
            long key = ((long)(centerX + dx) << 32) | ((centerZ + dz) & 0xFFFFFFFFL);
            if (pixels.containsKey(key)) { keys.add(key); colors.add(pixels.get(key)); }
        }
        return new PixelSnapshot(keys.toLongArray(), colors.toIntArray());
    }

    /**
     * Returns the stored list when the table has marks, otherwise an immutable empty list.
     */
    public List<PlotMark> marks(long tablePos) { return tableMarks.getOrDefault(tablePos, List.of()); }

    /**
     * Links from a position to itself are ignored. Duplicates are found by a linear scan in both
     * directions, so the pair (b,a) is rejected when (a,b) exists.
     */
    public void addFireControlLink(BlockPosPair pair) {
        long a = pair.a(), b = pair.b();
        if (a == b) return;
        for (long[] edge : fireControlLinks) if ((edge[0] == a && edge[1] == b) || (edge[0] == b && edge[1] == a)) return;
        fireControlLinks.add(new long[]{ a, b }); setDirty();
    }

    /**
     * Edges are undirected, so the other end of each edge that touches pos is returned, in
     * insertion order.
     */
    public List<Long> linkedPositions(long pos) {
        List<Long> result = new ArrayList<>();
        for (long[] edge : fireControlLinks) {
            if (edge[0] == pos) result.add(edge[1]);
            else if (edge[1] == pos) result.add(edge[0]);
        }
        return result;
    }

    public record BlockPosPair(long a, long b) {}

    /**
     * When the table already holds 128 marks, the oldest is dropped before the new one is
     * appended.
     */
    public void addMark(long tablePos, PlotMark mark) {
        List<PlotMark> marks = tableMarks.computeIfAbsent(tablePos, ignored -> new ArrayList<>());
        if (marks.size() >= 128) marks.remove(0); marks.add(mark); setDirty();
    }

    /**
     * Removes at most one mark, and only one strictly closer than 12 units. Kind 2 is measured to
     * its start point. Kind 1 is measured to the circle centred at its start that passes through
     * its end. Any other kind is measured to its segment. For kind 1 with start (0,0), end (10,0)
     * and point (0,5) the distance is |5-10| = 5.
     */
    public void eraseNearest(long tablePos, double x, double z) {
        List<PlotMark> marks = tableMarks.get(tablePos); if (marks == null) return;
        PlotMark nearest = null; double best = 12;
        for (PlotMark mark : marks) {
            double distance = mark.kind == 2 ? Math.hypot(x - mark.startX, z - mark.startZ)
                : mark.kind == 1 ? Math.abs(Math.hypot(x - mark.startX, z - mark.startZ)
                    - Math.hypot(mark.endX - mark.startX, mark.endZ - mark.startZ))
                : distanceToSegment(x, z, mark.startX, mark.startZ, mark.endX, mark.endZ);
            if (distance < best) { best = distance; nearest = mark; }
        }
        if (nearest != null) { marks.remove(nearest); setDirty(); }
    }

    /**
     * Matches kind-3 marks whose start lies within 0.1 of (x,z) on both axes, across every table.
     */
    public void removeScope(double x, double z) {
        boolean changed = false;
        for (List<PlotMark> marks : tableMarks.values())
            changed |= marks.removeIf(mark -> mark.kind == 3 && Math.abs(mark.startX - x) < .1 && Math.abs(mark.startZ - z) < .1);
        if (changed) setDirty();
    }

    /**
     * Only the first matching kind-3 mark is replaced. It becomes a 64-unit ray from (x,z): yaw 0
     * ends at (x, z+64) and yaw 90 ends at (x-64, z).
     */
    public void updateScope(double x, double z, float yaw) {
        for (List<PlotMark> marks : tableMarks.values()) for (int i = 0; i < marks.size(); i++) {
            PlotMark mark = marks.get(i);
            if (mark.kind == 3 && Math.abs(mark.startX - x) < .1 && Math.abs(mark.startZ - z) < .1) {
                double yawRadians = Math.toRadians(yaw);
                marks.set(i, new PlotMark(3, mark.colour, x, z, x - Math.sin(yawRadians) * 64,
                    z + Math.cos(yawRadians) * 64)); setDirty(); return;
            }
        }
    }

    /**
     * Projects the point onto the segment and clamps the projection to the ends. For A(0,0),
     * B(10,0) and P(15,3), t is clamped from 1.5 to 1, giving hypot(5,3). A zero-length segment
     * falls back to point distance.
     */
    private static double distanceToSegment(double px, double pz, double ax, double az, double bx, double bz) {
        double dx = bx - ax, dz = bz - az, length = dx * dx + dz * dz;
        if (length == 0) return Math.hypot(px - ax, pz - az);
        double t = Math.max(0, Math.min(1, ((px - ax) * dx + (pz - az) * dz) / length));
        return Math.hypot(px - ax - t * dx, pz - az - t * dz);
    }

    /**
     * Decodes x from the low 32 bits and z from the high 32 bits. The chunk must lie within 14
     * chunks of the window centre shifted right by 4, whatever the radius.
     */
    public void record(long chunk, int color) {
        int x = (int) chunk, z = (int) (chunk >> 32);
        if (!hasMapWindow || Math.abs((long) x - (mapCenterX >> 4)) > 14
                || Math.abs((long) z - (mapCenterZ >> 4)) > 14) return;
        if (!chunks.containsKey(chunk)) { chunks.put(chunk, color); setDirty(); }
    }

    public void recordPixel(int x, int z, int color) {
        if (!inMapWindow(x, z)) return;
        long key = ((long)x << 32) | (z & 0xFFFFFFFFL);
        // Writes and marks dirty only when the key is new or its colour changed.
        if (!pixels.containsKey(key) || pixels.get(key) != color) { pixels.put(key, color); setDirty(); }
    }

    private static ExploredChunksData load(CompoundTag tag) {
        ExploredChunksData data = new ExploredChunksData();
        // Without a saved window, stored chunk and pixel arrays are ignored.
        if (tag.getBoolean("LocalMapWindow")) {
            // Clamps the radius first, because beginMapWindow throws outside 0..208.
            data.beginMapWindow(tag.getInt("MapCenterX"), tag.getInt("MapCenterZ"),
                Math.max(0, Math.min(208, tag.getInt("MapRadius"))));
            long[] keys = tag.getLongArray("Chunks");
            int[] colors = tag.getIntArray("Colors");
            // Mismatched array lengths are cut to the shorter one, and entries outside the window
            // are dropped again.
            for (int i = 0; i < Math.min(keys.length, colors.length); i++)
                data.record(keys[i], colors[i]);
            long[] pixelKeys = tag.getLongArray("PixelKeys");
            int[] pixelColors = tag.getIntArray("PixelColors");
            // 417 is the side of the largest window (2 * 208 + 1), which caps the presize.
            data.pixels.ensureCapacity(Math.min(417 * 417, Math.min(pixelKeys.length, pixelColors.length)));
            for (int i = 0; i < Math.min(pixelKeys.length, pixelColors.length); i++)
                data.recordPixel((int)(pixelKeys[i] >> 32), (int) pixelKeys[i], pixelColors[i]);
            // Replaying the colours marked the data dirty, so the flag is reset here.
            data.setDirty(false);
        }
        ListTag tables = tag.getList("PlotTables", Tag.TAG_COMPOUND);
        for (int i = 0; i < tables.size(); i++) {
            // Marks are loaded as stored, without the 128 cap.
            CompoundTag table = tables.getCompound(i); List<PlotMark> marks = new ArrayList<>();
            ListTag entries = table.getList("Marks", Tag.TAG_COMPOUND);
            for (int j = 0; j < entries.size(); j++) {
                CompoundTag e = entries.getCompound(j);
                marks.add(new PlotMark(e.getInt("Kind"), e.getInt("Colour"), e.getDouble("SX"), e.getDouble("SZ"),
                    e.getDouble("EX"), e.getDouble("EZ")));
            }
            data.tableMarks.put(table.getLong("Pos"), marks);
        }
        ListTag links = tag.getList("FireControlLinks", Tag.TAG_COMPOUND);
        // Links are loaded as stored, without the self-link and duplicate checks.
        for (int i = 0; i < links.size(); i++) { CompoundTag edge = links.getCompound(i); data.fireControlLinks.add(new long[]{ edge.getLong("A"), edge.getLong("B") }); }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The window fields are written even when no window is set.
        tag.putBoolean("LocalMapWindow", hasMapWindow);
        tag.putInt("MapCenterX", mapCenterX); tag.putInt("MapCenterZ", mapCenterZ); tag.putInt("MapRadius", mapRadius);
        long[] keys = new long[chunks.size()]; int[] colors = new int[chunks.size()]; int i = 0;
        var chunkIterator = Long2IntMaps.fastIterator(chunks);
        // Keys and colours are filled at the same index, so load can pair them back up by
        // position.
        while (chunkIterator.hasNext()) { var entry = chunkIterator.next(); keys[i] = entry.getLongKey(); colors[i] = entry.getIntValue(); i++; }
        tag.putLongArray("Chunks", keys); tag.putIntArray("Colors", colors);
        long[] pixelKeys = new long[pixels.size()]; int[] pixelColors = new int[pixels.size()]; i = 0;
        var pixelIterator = Long2IntMaps.fastIterator(pixels);
        while (pixelIterator.hasNext()) { var entry = pixelIterator.next(); pixelKeys[i] = entry.getLongKey(); pixelColors[i] = entry.getIntValue(); i++; }
        tag.putLongArray("PixelKeys", pixelKeys); tag.putIntArray("PixelColors", pixelColors);
        ListTag tables = new ListTag();
        // Each table becomes a compound holding its position and its marks in list order.
        for (Map.Entry<Long, List<PlotMark>> tableEntry : tableMarks.entrySet()) {
            CompoundTag table = new CompoundTag(); table.putLong("Pos", tableEntry.getKey());
            ListTag marks = new ListTag();
            for (PlotMark mark : tableEntry.getValue()) {
                CompoundTag e = new CompoundTag(); e.putInt("Kind", mark.kind); e.putInt("Colour", mark.colour);
                e.putDouble("SX", mark.startX); e.putDouble("SZ", mark.startZ); e.putDouble("EX", mark.endX);
                e.putDouble("EZ", mark.endZ); marks.add(e);
            }
            table.put("Marks", marks); tables.add(table);
        }
        tag.put("PlotTables", tables);
        ListTag links = new ListTag();
        for (long[] pair : fireControlLinks) { CompoundTag edge = new CompoundTag(); edge.putLong("A", pair[0]); edge.putLong("B", pair[1]); links.add(edge); }
        tag.put("FireControlLinks", links);
        return tag;
    }
}
