// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * A server level's sub-levels. Plots lie in a row of 4x4-chunk squares that starts a million chunks
 * out along x and z, so they never meet the playing area.
 */
public class ServerSubLevelContainer extends SubLevelContainer {
    private static final int ORIGIN_CHUNK = 1_000_000;
    private static final int PLOT_CHUNKS = 4;
    private static final int PLOT_CENTER_Y = 128;
    private final ServerLevel level;
    private final Map<UUID, ServerSubLevel> subLevels = new LinkedHashMap<>();
    private final List<LevelPlot> plots = new ArrayList<>();

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public Collection<ServerSubLevel> getAllSubLevels() {
        return Collections.unmodifiableCollection(subLevels.values());
    }

    @Override
    public ServerSubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    @Override
    public boolean inBounds(BlockPos pos) {
        return (pos.getX() >> 4) >= ORIGIN_CHUNK && (pos.getZ() >> 4) >= ORIGIN_CHUNK;
    }

    @Override
    public LevelPlot getPlot(ChunkPos chunk) {
        if (chunk.z < ORIGIN_CHUNK || chunk.x < ORIGIN_CHUNK) return null;
        int index = (chunk.x - ORIGIN_CHUNK) / PLOT_CHUNKS;
        if (index >= plots.size()) return null;
        LevelPlot plot = plots.get(index);
        return plot != null && plot.contains(chunk) ? plot : null;
    }

    /** A new sub-level in a fresh plot, whose centre block the pose puts at the given world corner. */
    public ServerSubLevel create(BlockPos worldCorner) {
        LevelPlot plot = new LevelPlot(ORIGIN_CHUNK + plots.size() * PLOT_CHUNKS, ORIGIN_CHUNK, PLOT_CHUNKS, PLOT_CENTER_Y);
        plots.add(plot);
        BlockPos center = plot.getCenterBlock();
        Pose3d pose = new Pose3d(new org.joml.Vector3d(worldCorner.getX(), worldCorner.getY(), worldCorner.getZ()),
                new org.joml.Vector3d(center.getX(), center.getY(), center.getZ()));
        ServerSubLevel subLevel = new ServerSubLevel(level, plot, pose);
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    /** Takes the sub-level out of the level: the blocks of its plot go with it, and the plot is freed. */
    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        if (subLevels.remove(subLevel.getUniqueId()) == null) return;
        subLevel.markRemoved();
        int index = plots.indexOf(subLevel.getPlot());
        if (index >= 0) plots.set(index, null);
        for (BlockPos pos : List.copyOf(subLevel.getPlot().blocks())) level.removeBlock(pos, false);
        subLevel.getPlot().blocks().clear();
    }

    private final dev.ryanhcode.sable.api.physics.SubLevelPhysicsSystem physics = new dev.ryanhcode.sable.api.physics.SubLevelPhysicsSystem();

    public dev.ryanhcode.sable.api.physics.SubLevelPhysicsSystem physicsSystem() {
        return physics;
    }
}
