/*
 * Holds the server-side state of a machine that lays a walkway of deck blocks between two selected
 * rope strands. A player picks Rope A near the machine and Rope B near a clicked point, loads
 * planks, and then builds. Building samples both ropes along their length, works out deck
 * positions and charges planks up front. The positions go into a queue that the server tick drains
 * a few blocks at a time. Every placed position is tracked so the deck can be collapsed when a
 * rope vanishes or dismantled for a refund, and all of this state is saved and synced to the
 * client.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.RopeBridgeDeckBlock;

import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class RopeBridgeBuilderBlockEntity extends BlockEntity {
    /**
     * Radius for finding a rope, compared as a squared distance against each rope point, so a
     * point exactly 12 blocks away is not found.
     */
    private static final double MAX_ROPE_DISTANCE = 12.0;
    /**
     * Upper limit for planks loaded by hand; the refund in dismantle adds without checking it.
     */
    private static final int MAX_PLANKS = 4096;

    /**
     * Strand UUIDs looked up in the level rope manager on each use, so a strand that was removed
     * simply resolves to null or an empty path.
     */
    private UUID ropeA;
    private UUID ropeB;
    private int planks;
    /**
     * Packed BlockPos longs of every deck block this machine has placed, in placement order, and
     * kept across builds.
     */
    private final LinkedHashSet<Long> placedDeck = new LinkedHashSet<>();
    /**
     * Packed positions still waiting to be placed; a non-empty queue blocks any new build.
     */
    private final ArrayDeque<Long> buildQueue = new ArrayDeque<>();
    /**
     * Queued positions whose deck should use the RAISED state; entries are dropped as the queue
     * reaches them.
     */
    private final HashSet<Long> pendingRaised = new HashSet<>();
    /**
     * One deck axis shared by the whole queued build, set from the rope spacing at mid-span.
     */
    private Direction.Axis pendingAxis = Direction.Axis.X;
    /**
     * Tick counter that throttles the rope existence check to every tenth tick.
     */
    private int ropeCheck;

    public RopeBridgeBuilderBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.ROPE_BRIDGE_BUILDER_BE.get(), pos, state);
    }

    public int plankCount() {
        return planks;
    }

    public void loadPlanks(Player player, ItemStack stack) {
        // Takes only what fits under the cap, so with 4090 planks and a stack of 64 just 6 are
        // accepted; a full machine accepts 0 and only reports the count.
        int accepted = Math.min(stack.getCount(), MAX_PLANKS - planks);
        if (accepted > 0) {
            planks += accepted;
            if (!player.getAbilities().instabuild) stack.shrink(accepted);
            changed();
        }
        tell(player, "Bridge Builder: " + planks + " planks loaded");
    }

    public void clear(Player player) {
        ropeA = null;
        ropeB = null;
        changed();
        tell(player, "Bridge Builder: rope selection cleared");
    }

    public void showStatus(Player player) {
        tell(
            player,
            "Bridge Builder | Rope A: "
                + (ropeA == null ? "not selected" : "selected")
                + " | Rope B: "
                + (ropeB == null ? "not selected" : "selected")
                + " | Planks: "
                + planks
                + " | Green=Build, Amber=Status, Blue=Dismantle, Red=Reset"
        );
    }

    public boolean beginLink(Player player) {
        if (!(level instanceof ServerLevel server)) return false;
        // Searches from the machine's block centre and clears any earlier Rope B, so the pair is
        // always chosen again in order.
        ropeA = nearest(server, Vec3.atCenterOf(worldPosition), MAX_ROPE_DISTANCE, null);
        ropeB = null;
        if (ropeA == null) {
            tell(player, "Bridge Builder warning: no rope within 12 blocks");
            return false;
        }
        changed();
        tell(player, "Rope A selected. Click beside the second rope.");
        return true;
    }

    public UUID selectedRopeA() {
        return ropeA;
    }

    public UUID selectedRopeB() {
        return ropeB;
    }

    public boolean selectSecond(Player player, Vec3 point) {
        if (!(level instanceof ServerLevel server)) return false;
        // Selecting the second rope without a first one selects Rope A automatically from the
        // machine's position first.
        if (ropeA == null && !beginLink(player)) return false;
        UUID found = nearest(server, point, MAX_ROPE_DISTANCE, ropeA);
        if (found == null) {
            tell(player, "Bridge Builder warning: no second rope within 12 blocks");
            return false;
        }
        // Rope B is set before validate because validate reads both fields; it is rolled back on
        // any warning.
        ropeB = found;
        String warning = validate(server);
        if (warning != null) {
            ropeB = null;
            tell(player, "Bridge Builder warning: " + warning);
            return false;
        }
        changed();
        tell(player, "Rope B selected. Load planks, then right-click the machine to build.");
        return true;
    }

    public void build(Player player) {
        if (!(level instanceof ServerLevel server)) return;
        if (ropeA == null) {
            beginLink(player);
            return;
        }
        if (ropeB == null) {
            tell(player, "Bridge Builder: use the linking tool to select Rope B");
            return;
        }
        String warning = validate(server);
        if (warning != null) {
            tell(player, "Bridge Builder warning: " + warning);
            return;
        }

        // Planks for a queued build are already spent, so a second build must wait until the tick
        // has drained the queue.
        if (!buildQueue.isEmpty()) {
            tell(player, "Bridge Builder: still deploying the previous build");
            return;
        }

        List<Vec3> a = path(server, ropeA);
        List<Vec3> b = path(server, ropeB);
        // Both paths are turned to start at the machine end so that sampling the same t gives
        // matching points on each rope.
        orient(a, b);
        double length = Math.min(length(a), length(b));
        // One row per block of the shorter rope, kept between 2 and 150; a 7.3-block rope gives 8
        // rows and 9 samples, t = 0 to 1.
        int rows = Math.max(2, Math.min(150, (int) Math.ceil(length)));

        LinkedHashMap<BlockPos, Boolean> deck = new LinkedHashMap<>();
        double previousSurface = Double.NaN;
        for (int i = 0; i <= rows; i++) {
            double t = i / (double) rows;
            Vec3 left = sample(a, t).add(0.0, -0.35, 0.0);
            Vec3 right = sample(b, t).add(0.0, -0.35, 0.0);
            // The surface sits 0.35 below the rope average, rounded to half blocks, and may change
            // by at most half a block from the previous row so the walkway has no steps.
            double surface = Math.round(((left.y + right.y) * 0.5) * 2.0) / 2.0;
            if (!Double.isNaN(previousSurface)) {
                surface = Math.max(previousSurface - 0.5, Math.min(previousSurface + 0.5, surface));
            }
            previousSurface = surface;
            // A whole-number surface uses the raised state in the block below, so 64.0 gives y 63
            // raised and 64.5 gives y 64 flat.
            boolean raised = Math.abs(surface - Math.rint(surface)) < 0.01;
            int blockY = raised ? (int) Math.rint(surface) - 1 : (int) Math.floor(surface);
            double horizontalWidth = Math.hypot(right.x - left.x, right.z - left.z);
            // Cells across follow the horizontal gap, from 1 to 12, and across + 1 points are
            // sampled so both rope edges are covered.
            int across = Math.max(1, Math.min(12, (int) Math.ceil(horizontalWidth)));
            for (int j = 0; j <= across; j++) {
                Vec3 point = left.lerp(right, j / (double) across);
                // The map drops duplicate cells from overlapping rows while keeping
                // first-insertion order; a later row's raised flag overwrites an earlier one.
                deck.put(new BlockPos((int) Math.floor(point.x), blockY, (int) Math.floor(point.z)), raised);
            }
        }

        int needed = 0;
        // Only replaceable cells cost planks; cells already holding a solid block are left out of
        // the cost and the queue.
        for (BlockPos p : deck.keySet()) if (server.getBlockState(p).canBeReplaced()) needed++;
        if (needed == 0) {
            tell(player, "Bridge Builder: the walkway is already complete");
            return;
        }
        if (!player.getAbilities().instabuild && planks < needed) {
            tell(player, "Bridge Builder needs " + (needed - planks) + " more planks");
            return;
        }

        Vec3 middleWidth = sample(b, .5).subtract(sample(a, .5));
        // The deck axis follows the larger horizontal component of the rope spacing at mid-span;
        // on a tie it picks X.
        Direction.Axis deckAxis = Math.abs(middleWidth.x) >= Math.abs(middleWidth.z) ? Direction.Axis.X : Direction.Axis.Z;
        // A new build starts only once the previous queue is empty. It resets the raised flags but
        // keeps placedDeck, so earlier deck stays tracked for collapse and dismantle.
        pendingRaised.clear();
        pendingAxis = deckAxis;
        for (var entry : deck.entrySet()) {
            if (!server.getBlockState(entry.getKey()).canBeReplaced()) continue;
            long packed = entry.getKey().asLong();
            // The queue is filled in map order, so deck is placed row by row starting from the
            // machine end.
            buildQueue.add(packed);
            if (entry.getValue()) pendingRaised.add(packed);
        }
        // The whole cost is taken now; a cell that gets blocked before the tick reaches it is
        // skipped without a refund.
        if (!player.getAbilities().instabuild) planks -= needed;
        changed();
        server.playSound(null, worldPosition, SoundEvents.PISTON_EXTEND, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 0.8F);
        tell(player, "Bridge Builder: deploying " + needed + " deck sections");
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RopeBridgeBuilderBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;
        // Checks every 10 ticks, and only while deck exists or is queued and both ropes are
        // selected, whether both ropes still exist. If either is gone, all deck this machine
        // placed is removed.
        if (!be.placedDeck.isEmpty() || !be.buildQueue.isEmpty()) {
            // The counter only advances while there is deck or a queue, so it starts from wherever
            // it stopped when a new build begins.
            if (++be.ropeCheck >= 10) {
                be.ropeCheck = 0;
                if (be.ropeA != null && be.ropeB != null
                        && (ServerLevelRopeManager.getOrCreate(server).getStrand(be.ropeA) == null
                        || ServerLevelRopeManager.getOrCreate(server).getStrand(be.ropeB) == null)) {
                    be.collapse(server);
                    return;
                }
            }
        }

        int before = be.buildQueue.size();
        int speed = 4;
        // Places at most four cells per tick, so a 60-cell build takes 15 ticks.
        while (speed-- > 0 && !be.buildQueue.isEmpty()) {
            long packed = be.buildQueue.removeFirst();
            BlockPos target = BlockPos.of(packed);
            if (server.getBlockState(target).canBeReplaced()) {
                BlockState deck = TorchCannon.ROPE_BRIDGE_DECK.get().defaultBlockState()
                        .setValue(RopeBridgeDeckBlock.AXIS, be.pendingAxis)
                        .setValue(RopeBridgeDeckBlock.RAISED, be.pendingRaised.contains(packed));
                server.setBlock(target, deck, Block.UPDATE_ALL);
                // Only cells that were actually filled are tracked, so collapse and dismantle
                // never touch blocks that took their place.
                be.placedDeck.add(packed);
            }
            // Every dequeued position's raised flag is dropped, placed or not, so the set shrinks
            // together with the queue.
            be.pendingRaised.remove(packed);
        }
        if (!be.buildQueue.isEmpty() && server.getGameTime() % 4L == 0L) {
            server.playSound(null, pos, SoundEvents.WOOD_PLACE, net.minecraft.sounds.SoundSource.BLOCKS, .45F, .9F);
        }
        // Saving and syncing happen only on ticks where the queue changed, not on idle ticks.
        if (be.buildQueue.size() != before) be.changed();
    }

    private void collapse(ServerLevel server) {
        // Works on a copy and removes only blocks that are still deck, leaving anything that has
        // replaced them; queued cells are discarded without a refund.
        for (long packed : new ArrayList<>(placedDeck)) {
            BlockPos p = BlockPos.of(packed);
            if (server.getBlockState(p).is(TorchCannon.ROPE_BRIDGE_DECK.get())) server.removeBlock(p, false);
        }
        placedDeck.clear();
        buildQueue.clear();
        pendingRaised.clear();
        server.playSound(null, worldPosition, SoundEvents.WOOD_BREAK, net.minecraft.sounds.SoundSource.BLOCKS, 1.5F, .65F);
        changed();
    }

    public void dismantle(Player player) {
        if (!(level instanceof ServerLevel server)) return;
        // Each queued but unplaced cell is refunded as one plank, on top of one per removed block.
        int removed = buildQueue.size();
        buildQueue.clear();
        pendingRaised.clear();
        for (long packed : new ArrayList<>(placedDeck)) {
            BlockPos p = BlockPos.of(packed);
            BlockState state = server.getBlockState(p);
            // Besides deck blocks, these plain wood blocks at tracked positions are also removed
            // and refunded.
            if (state.is(TorchCannon.ROPE_BRIDGE_DECK.get()) || state.is(Blocks.SPRUCE_PLANKS)
                    || state.is(Blocks.STRIPPED_SPRUCE_WOOD) || state.is(Blocks.OAK_PLANKS)) {
                server.removeBlock(p, false);
                removed++;
            }
        }
        placedDeck.clear();
        planks += removed;
        changed();
        if (removed > 0) {
            server.playSound(null, worldPosition, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 1.0F, 0.8F);
        }
        tell(player, removed == 0
                ? "Bridge Builder: no constructed bridge to dismantle"
                : "Bridge Builder: dismantled " + removed + " blocks and recovered the planks");
    }

    /**
     * Returns null when the pair is usable, otherwise the first problem found as a player message.
     */
    private String validate(ServerLevel server) {
        List<Vec3> a = path(server, ropeA);
        List<Vec3> b = path(server, ropeB);
        // Fewer than two points means the strand is gone or unreadable; this also guards orient
        // and sample, which need non-empty lists.
        if (a.size() < 2 || b.size() < 2) return "one selected rope is no longer available";
        orient(a, b);
        double la = length(a), lb = length(b);
        if (Math.min(la, lb) < 3.0) return "ropes must each be at least 3 blocks long";
        if (Math.max(la, lb) > 150.0) return "bridge length exceeds 150 blocks";
        // Checks 21 evenly spaced pairs of points along the ropes; one pair outside the limits
        // rejects the whole bridge.
        for (int i = 0; i <= 20; i++) {
            double t = i / 20.0;
            Vec3 x = sample(a, t), y = sample(b, t);
            Vec3 width = y.subtract(x);
            double horizontal = Math.hypot(width.x, width.z);
            if (horizontal < 1.2) return "ropes cross or are too close together";
            if (horizontal > 12.01) return "ropes are more than 12 blocks apart horizontally";
            if (Math.abs(width.y) > 4.01) return "the ropes differ by more than 4 blocks in height";
        }
        return null;
    }

    private static UUID nearest(ServerLevel server, Vec3 point, double radius, UUID exclude) {
        UUID best = null;
        double distance = radius * radius;
        for (ServerRopeStrand strand : ServerLevelRopeManager.getOrCreate(server).getAllStrands()) {
            // With no exclusion, equals(null) is false, so every strand is considered.
            if (strand.getUUID().equals(exclude)) continue;
            try {
                for (Vector3d p : strand.getPoints()) {
                    double d = point.distanceToSqr(p.x, p.y, p.z);
                    // Each rope point is compared against the running best, so the rope with the
                    // single closest point wins, not the closest segment.
                    if (d < distance) {
                        distance = d;
                        best = strand.getUUID();
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        return best;
    }

    private static List<Vec3> path(ServerLevel server, UUID id) {
        List<Vec3> out = new ArrayList<>();
        // An empty list stands for a missing id or strand, which validate reports as an
        // unavailable rope.
        if (id == null) return out;
        ServerRopeStrand strand = ServerLevelRopeManager.getOrCreate(server).getStrand(id);
        if (strand == null) return out;
        try {
            for (Vector3d p : strand.getPoints()) out.add(new Vec3(p.x, p.y, p.z));
        } catch (RuntimeException ignored) {
        }
        return out;
    }

    private void orient(List<Vec3> a, List<Vec3> b) {
        Vec3 machine = Vec3.atCenterOf(worldPosition);
        // A is turned so its first point is the end nearer the machine.
        if (a.get(a.size() - 1).distanceToSqr(machine) < a.get(0).distanceToSqr(machine)) Collections.reverse(a);
        double normal = a.get(0).distanceToSqr(b.get(0)) + a.get(a.size() - 1).distanceToSqr(b.get(b.size() - 1));
        double reversed = a.get(0).distanceToSqr(b.get(b.size() - 1)) + a.get(a.size() - 1).distanceToSqr(b.get(0));
        // B is reversed when pairing its ends crosswise with A's ends gives a smaller total
        // squared gap, so ropes stored in opposite directions line up.
        if (reversed < normal) Collections.reverse(b);
    }

    private static double length(List<Vec3> p) {
        double n = 0;
        // Sums the segment lengths; fewer than two points gives 0.
        for (int i = 1; i < p.size(); i++) n += p.get(i - 1).distanceTo(p.get(i));
        return n;
    }

    /**
     * Samples by arc length: for points (0,0,0), (3,0,0), (3,0,4) the total is 7, t = 0.5 targets
     * 3.5, and the second segment at 0.5 / 4 gives (3,0,0.5).
     */
    private static Vec3 sample(List<Vec3> p, double t) {
        double total = length(p);
        double target = total * t;
        double walk = 0;
        for (int i = 1; i < p.size(); i++) {
            double d = p.get(i - 1).distanceTo(p.get(i));
            // The 0.0001 floor keeps zero-length segments from dividing by zero.
            if (walk + d >= target) return p.get(i - 1).lerp(p.get(i), (target - walk) / Math.max(0.0001, d));
            walk += d;
        }
        // Reached when rounding leaves the target past the summed length, so t = 1 still returns
        // the last point.
        return p.get(p.size() - 1);
    }

    private void changed() {
        setChanged();
        // Sending a block update makes the server send the update packet below, so the client copy
        // of the machine stays current.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    private static void tell(Player p, String s) {
        // The true flag shows the text on the action bar, not in chat.
        p.displayClientMessage(Component.literal(s), true);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (ropeA != null) tag.putUUID("RopeA", ropeA);
        if (ropeB != null) tag.putUUID("RopeB", ropeB);
        tag.putInt("Planks", planks);
        tag.putLongArray("PlacedDeck", placedDeck.stream().mapToLong(Long::longValue).toArray());
        tag.putLongArray("BuildQueue", buildQueue.stream().mapToLong(Long::longValue).toArray());
        tag.putLongArray("PendingRaised", pendingRaised.stream().mapToLong(Long::longValue).toArray());
        // Stores the axis by its lower-case name, which loadAdditional reads back.
        tag.putString("PendingAxis", pendingAxis.getName());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ropeA = tag.hasUUID("RopeA") ? tag.getUUID("RopeA") : null;
        ropeB = tag.hasUUID("RopeB") ? tag.getUUID("RopeB") : null;
        planks = tag.getInt("Planks");
        placedDeck.clear();
        for (long p : tag.getLongArray("PlacedDeck")) placedDeck.add(p);
        buildQueue.clear();
        for (long p : tag.getLongArray("BuildQueue")) buildQueue.add(p);
        pendingRaised.clear();
        for (long p : tag.getLongArray("PendingRaised")) pendingRaised.add(p);
        // Only "z" maps to Z; any other or missing value falls back to X.
        pendingAxis = "z".equals(tag.getString("PendingAxis")) ? Direction.Axis.Z : Direction.Axis.X;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state to clients, including rope ids, plank count and queue
        // contents.
        return saveCustomOnly(registries);
    }
}
