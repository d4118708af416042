/*
 * Between the two uses, the pending start, its backing block and the dimension live in the stack's
 * custom data. The second use always clears them before any check. Checks run in order: same
 * dimension, distinct ends, a 32-block limit, replaceable end cells, a clear path along the
 * centreline, no crossing with a paired pipe in nearby loaded chunks, then the item cost. Only
 * after all of them pass are the two endpoint blocks placed and paired.
 */
package com.example.examplemod.item;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.DiagonalPipeEndpointBlock;
import com.example.examplemod.blockentity.DiagonalPipeEndpointBlockEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Places the two ends of a straight diagonal fluid pipe. The first use selects
 * the start connection; the second use places both endpoints and pairs them.
 */
public class DiagonalFluidPipeItem extends Item {
    /**
     * Keys for the pending first connection; all three are written together on the first use and
     * removed together by clear.
     */
    public static final String START = "DiagonalPipeStart";
    public static final String BACKING = "DiagonalPipeBacking";
    public static final String DIMENSION = "DiagonalPipeDimension";

    public DiagonalFluidPipeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getPlayer() == null) return InteractionResult.PASS;
        if (context.getLevel().isClientSide) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        BlockPos backing = context.getClickedPos();
        // The endpoint is the cell in front of the clicked face, and the clicked block becomes its
        // backing.
        BlockPos endpoint = backing.relative(context.getClickedFace());
        if (!tag.contains(START)) {
            // A blocked first cell stores nothing, so the next use is again a first use.
            if (!context.getLevel().getBlockState(endpoint).canBeReplaced()) {
                context.getPlayer().displayClientMessage(
                        Component.literal("The first pipe connection is blocked."), true);
                return InteractionResult.CONSUME;
            }
            tag.putLong(START, endpoint.asLong());
            tag.putLong(BACKING, backing.asLong());
            tag.putString(DIMENSION, context.getLevel().dimension().location().toString());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            context.getPlayer().displayClientMessage(
                    Component.literal("First diagonal-pipe connection selected."), true);
            return InteractionResult.CONSUME;
        }

        BlockPos start = BlockPos.of(tag.getLong(START));
        BlockPos startBacking = BlockPos.of(tag.getLong(BACKING));
        boolean sameDimension = tag.getString(DIMENSION)
                .equals(context.getLevel().dimension().location().toString());
        // Clearing before any check means every failed second use, including one short of items,
        // discards the selection and the next use starts over.
        clear(stack, tag);
        // Squared distance is compared with 1024, so ends exactly 32 blocks apart are still
        // allowed.
        boolean valid = sameDimension
                && !start.equals(endpoint)
                && start.distSqr(endpoint) <= 32 * 32
                && context.getLevel().getBlockState(start).canBeReplaced()
                && context.getLevel().getBlockState(endpoint).canBeReplaced();
        if (!valid) {
            context.getPlayer().displayClientMessage(Component.literal("That diagonal-pipe connection is invalid."), true);
            return InteractionResult.CONSUME;
        }

        if (!pathClear(context.getLevel(), start, endpoint)) {
            context.getPlayer().displayClientMessage(Component.literal("That pipe would pass through a solid block."), true);
            return InteractionResult.CONSUME;
        }

        if (wouldCross(context.getLevel(), start, endpoint)) {
            context.getPlayer().displayClientMessage(
                    Component.literal("That pipe would cross an existing diagonal pipe."), true);
            return InteractionResult.CONSUME;
        }

        // E.g. an offset of (3, 4, 0) has squared distance 25 and costs 5, while (1, 1, 1) is
        // about 1.73 long and costs 2.
        int cost = Math.max(1, (int) Math.ceil(Math.sqrt(start.distSqr(endpoint))));
        // A fractional final inter-end metre still consumes a full pipe item.
        if (!context.getPlayer().getAbilities().instabuild && stack.getCount() < cost) {
            context.getPlayer().displayClientMessage(
                    Component.literal("You need " + cost + " diagonal pipes for that span."), true);
            return InteractionResult.CONSUME;
        }

        // Both cells are overwritten before pairing; each end then gets the other end's position
        // and its own backing, the start keeping the backing recorded on the first use.
        context.getLevel().setBlock(start, TorchCannon.DIAGONAL_PIPE_ENDPOINT.get().defaultBlockState(), Block.UPDATE_ALL);
        context.getLevel().setBlock(endpoint, TorchCannon.DIAGONAL_PIPE_ENDPOINT.get().defaultBlockState(), Block.UPDATE_ALL);
        if (context.getLevel().getBlockEntity(start) instanceof DiagonalPipeEndpointBlockEntity firstEnd) {
            firstEnd.configure(endpoint, startBacking);
        }
        if (context.getLevel().getBlockEntity(endpoint) instanceof DiagonalPipeEndpointBlockEntity secondEnd) {
            secondEnd.configure(start, backing);
        }
        if (!context.getPlayer().getAbilities().instabuild) stack.shrink(cost);
        context.getPlayer().displayClientMessage(
                Component.literal("Straight diagonal fluid pipe connected."), true);
        return InteractionResult.CONSUME;
    }

    private static void clear(ItemStack stack, CompoundTag tag) {
        tag.remove(START);
        tag.remove(BACKING);
        tag.remove(DIMENSION);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Returns true when the new centreline comes within half a block of an existing paired pipe's
     * centreline. Chunks are scanned over the span's horizontal bounds widened by 32 blocks. The
     * arithmetic shift also floors negative coordinates, e.g. -33 >> 4 is -3. Only chunks already
     * loaded are read.
     */
    public static boolean wouldCross(Level level, BlockPos start, BlockPos end) {
        int padding = 32;
        int minChunkX = (Math.min(start.getX(), end.getX()) - padding) >> 4;
        int maxChunkX = (Math.max(start.getX(), end.getX()) + padding) >> 4;
        int minChunkZ = (Math.min(start.getZ(), end.getZ()) - padding) >> 4;
        int maxChunkZ = (Math.max(start.getZ(), end.getZ()) + padding) >> 4;
        Set<Long> checked = new HashSet<>();
        Vec3 newStart = Vec3.atCenterOf(start);
        Vec3 newEnd = Vec3.atCenterOf(end);
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                if (!level.hasChunk(cx, cz)) continue;
                for (BlockEntity entity : level.getChunk(cx, cz).getBlockEntities().values()) {
                    if (!(entity instanceof DiagonalPipeEndpointBlockEntity pipe)
                            || pipe.pair() == null) {
                        continue;
                    }
                    // Both ends of a pair report the same segment, so it is tested once, keyed by
                    // the smaller packed position.
                    long low = Math.min(pipe.getBlockPos().asLong(), pipe.pair().asLong());
                    if (!checked.add(low)) continue;
                    BlockPos oldStart = pipe.getBlockPos();
                    BlockPos oldEnd = pipe.pair();
                    // Pipes sharing an end with the new span are skipped, since their centrelines
                    // meet it at that shared end and would always count as crossing.
                    if (oldStart.equals(start) || oldStart.equals(end)
                            || oldEnd.equals(start) || oldEnd.equals(end)) continue;
                    Vec3 oldStartV = Vec3.atCenterOf(oldStart);
                    Vec3 oldEndV = Vec3.atCenterOf(oldEnd);
                    // The new span is sampled about eight times per block, at least two intervals,
                    // both ends included: a 5-block span gives 40 intervals and 41 points.
                    int samples = Math.max(2, (int) Math.ceil(newStart.distanceTo(newEnd) * 8));
                    for (int i = 0; i <= samples; i++) {
                        Vec3 point = newStart.lerp(newEnd, i / (double) samples);
                        if (pointSegmentDistanceSqr(point, oldStartV, oldEndV) < 0.25) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Projects the point onto ab and clamps the fraction to 0..1. E.g. with a at (0,0,0) and b at
     * (2,0,0), point (1,0.3,0) gets t 0.5 and 0.09, and point (3,0,0) clamps to b and gets 1. A
     * segment shorter than 1e-4 is treated as point a, avoiding division by zero.
     */
    private static double pointSegmentDistanceSqr(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lengthSqr = ab.lengthSqr();
        if (lengthSqr < 1.0E-8) return point.distanceToSqr(a);
        double t = Math.max(0.0, Math.min(1.0, point.subtract(a).dot(ab) / lengthSqr));
        return point.distanceToSqr(a.add(ab.scale(t)));
    }

    /**
     * The pipe's centreline between the two endpoints must not intersect a
     * solid collision shape.
     */
    public static boolean pathClear(Level level, BlockPos start, BlockPos end) {
        Vec3 a = Vec3.atCenterOf(start);
        Vec3 b = Vec3.atCenterOf(end);
        // E.g. an offset of (1, 1, 0) is about 1.41 blocks long, giving 12 intervals, and the loop
        // tests the 11 points between the two centres.
        int samples = Math.max(2, (int) Math.ceil(a.distanceTo(b) * 8));
        // The caller permits endpoint replacement, but the complete spanning
        // shape must otherwise enter only non-colliding air.
        for (int i = 1; i < samples; i++) {
            Vec3 point = a.lerp(b, i / (double) samples);
            // Each sample is a cube 0.48 blocks wide around the point, and any collision found in
            // it fails the whole path.
            AABB shape = new AABB(
                    point.x - 0.24, point.y - 0.24, point.z - 0.24,
                    point.x + 0.24, point.y + 0.24, point.z + 0.24);
            if (!level.noCollision(null, shape)) {
                return false;
            }
        }
        return true;
    }
}
