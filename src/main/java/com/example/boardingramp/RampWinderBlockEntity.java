/*
 * Holds each winder's ramp state and, on the server, moves and rebuilds the ramp. Among aligned
 * extension winders that face the same way, only the first in the row acts. It reads rotation
 * speed from the row and from the elevation winders in front of it, folds that into extension and
 * elevation, and clears the path ahead, which may stop the motion. It then carries standing
 * entities along and re-lays deck blocks when the built length, angle or width changes. The leader
 * owns the set of deck positions. The built values are reset to sentinels whenever a rebuild must
 * be forced, such as after loading or a handover between leaders.
 */
package com.example.boardingramp;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RampWinderBlockEntity extends KineticBlockEntity {
    /**
     * Extension is measured in blocks, from 0 to 21. The first block is the elevation winder, so
     * the deck covers extension − 1.
     */
    private double extension;
    /**
     * Elevation is in degrees, from −45 to 45, and changes only once extension reaches 1.
     */
    private double elevation;
    /**
     * The sentinels −1 and 999 never match a real length or angle, so the next leader tick
     * rebuilds the deck.
     */
    private int builtLength = -1;
    private int builtElevation = 999;
    private int builtWidth;
    private final Set<BlockPos> deck = new HashSet<>();

    public RampWinderBlockEntity(BlockPos pos, BlockState state) {
        super(BoardingRampMod.WINDER_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, RampWinderBlockEntity be) {
        be.tick();
        // Clients and elevation winders stop after the kinetic tick.
        if (level.isClientSide || !state.is(BoardingRampMod.EXTENSION_WINDER.get())) return;

        Direction facing = state.getValue(RampWinderBlock.FACING);
        Direction side = facing.getClockWise();
        // Only the first winder of a row of aligned winders drives the ramp.
        BlockPos leader = pos;
        while (same(level, leader.relative(side.getOpposite()), facing)) leader = leader.relative(side.getOpposite());
        if (!leader.equals(pos)) {
            // A former leader hands its ramp to the new leader of the row.
            if (!be.deck.isEmpty() && level.getBlockEntity(leader) instanceof RampWinderBlockEntity l && l.deck.isEmpty() && l.extension == 0) {
                l.extension = be.extension;
                l.elevation = be.elevation;
                l.deck.addAll(be.deck);
                l.builtLength = -1;
                be.deck.clear();
                be.extension = 0;
                be.elevation = 0;
                be.builtLength = -1;
                be.builtElevation = 999;
                be.builtWidth = 0;
                l.setChanged();
                l.sendData();
                be.setChanged();
                be.sendData();
            }
            return;
        }

        float xs = 0;
        float ys = 0;
        int width = 0;
        BlockPos lane = leader;
        while (width < 16 && same(level, lane, facing)) {
            // Where several lanes are turning, the last lane checked with a speed above 0.01 sets
            // the speed; ys comes from the blocks in front of each lane.
            if (level.getBlockEntity(lane) instanceof RampWinderBlockEntity x && Math.abs(x.getSpeed()) > 0.01) xs = x.getSpeed();
            if (level.getBlockEntity(lane.relative(facing)) instanceof RampWinderBlockEntity y && Math.abs(y.getSpeed()) > 0.01) ys = y.getSpeed();
            width++;
            lane = lane.relative(side);
        }

        double oldExtension = be.extension;
        double oldElevation = be.elevation;
        // At speed 64, extension grows by 0.0625 blocks per tick, so going from 1 to 21 takes 320
        // ticks. A negative speed retracts.
        be.extension = clamp(be.extension + xs / 1024.0, 0.0, 21.0);
        // At speed 64, elevation grows by 0.25 degrees per tick.
        if (be.extension >= 1.0) be.elevation = clamp(be.elevation + ys / 256.0, -45.0, 45.0);

        double travel = Math.max(0.0, be.extension - 1.0);
        // Extension 3.2 gives travel 2.2 and 3 segments. The 0.0001 keeps a travel of 2.00000001
        // at 2 segments rather than 3.
        int requested = (int) Math.ceil(travel - 0.0001);
        // The angle is rounded to whole degrees, so the deck is re-laid only at whole-degree
        // steps.
        int angle = (int) Math.round(be.elevation);
        int clear = be.clearLength(leader, facing, side, width, requested, angle);
        // When blocked, undo the angle change first, then the extension.
        if (clear < requested && be.elevation != oldElevation) {
            be.elevation = oldElevation;
            angle = (int) Math.round(be.elevation);
            clear = be.clearLength(leader, facing, side, width, requested, angle);
        }
        // Only growth is undone; a retracting extension is never rolled back.
        if (clear < requested && be.extension > oldExtension) {
            be.extension = oldExtension;
            travel = Math.max(0.0, be.extension - 1.0);
            requested = (int) Math.ceil(travel - 0.0001);
            clear = be.clearLength(leader, facing, side, width, requested, angle);
        }
        // If clear is still short after both rollbacks, the deck is built only up to the clear
        // length.
        int length = Math.min(requested, clear);

        if (oldExtension != be.extension || oldElevation != be.elevation) {
            be.supportEntities(leader, facing, side, width, Math.max(0.0, oldExtension - 1.0), travel, oldElevation, be.elevation);
        }
        // Also fires after a handover or load, because the sentinels never match.
        if (length != be.builtLength || angle != be.builtElevation || width != be.builtWidth) {
            be.rebuild(leader, facing, side, width, length, angle);
        }
        if (oldExtension != be.extension || oldElevation != be.elevation) {
            // Saving and syncing happen only when the ramp moved, not after a rebuild alone.
            be.setChanged();
            be.sendData();
        }
    }

    private static boolean same(Level level, BlockPos pos, Direction facing) {
        BlockState state = level.getBlockState(pos);
        return state.is(BoardingRampMod.EXTENSION_WINDER.get()) && state.getValue(RampWinderBlock.FACING) == facing;
    }

    public double getExtension() {
        return extension;
    }

    public double getElevation() {
        return elevation;
    }

    // Clears soft obstacles along the path and returns how many segments fit before a solid block.
    private int clearLength(BlockPos leader, Direction facing, Direction side, int width, int wanted, int angle) {
        // At 45° the slope is 1, so each segment climbs one block.
        double slope = Math.tan(Math.toRadians(angle));
        for (int d = 1; d <= wanted; d++) {
            for (int lane = 0; lane < width; lane++) {
                double startY = 1.0 + slope * (d - 1);
                double endY = 1.0 + slope * d;
                // Base is the block row holding segment d. At 0° startY and endY both equal 1.0,
                // so base is 0 and the flat deck sits level with the winder. At 45°, segment 1
                // runs from 1 to 2, so base is 1. At −45° it runs from 1 to 0, so base is 0.
                int base = Math.abs(startY - endY) < 0.0001 && Math.abs(startY - Math.rint(startY)) < 0.0001
                        ? (int) startY - 1
                        : (int) Math.floor(Math.min(startY, endY) + 0.0001);
                // d + 1 skips the elevation winder in front of the leader.
                BlockPos at = leader.relative(side, lane).relative(facing, d + 1).above(base);
                BlockState state = level.getBlockState(at);
                if (state.is(BoardingRampMod.RAMP_DECK.get())) continue;
                Block block = state.getBlock();
                if (block instanceof LeavesBlock || block instanceof BushBlock || block instanceof VineBlock
                        || (!state.isAir() && state.canBeReplaced() && state.getFluidState().isEmpty())) {
                    // Leaves, bushes, vines and dry, non-air replaceable blocks are broken without
                    // drops. This happens even when a later segment then blocks the ramp.
                    level.destroyBlock(at, false);
                } else if (!state.canBeReplaced()) {
                    // A solid block in any lane cuts every lane to the segments before it. Air and
                    // other replaceable blocks that were left in place do not block.
                    return d - 1;
                }
            }
        }
        return wanted;
    }

    private void rebuild(BlockPos leader, Direction facing, Direction side, int width, int length, int angle) {
        Set<BlockPos> old = new HashSet<>(deck);
        Set<BlockPos> next = new HashSet<>();
        double slope = Math.tan(Math.toRadians(angle));
        for (int lane = 0; lane < width; lane++) {
            for (int d = 1; d <= length; d++) {
                double startY = 1.0 + slope * (d - 1);
                double endY = 1.0 + slope * d;
                int base = Math.abs(startY - endY) < 0.0001 && Math.abs(startY - Math.rint(startY)) < 0.0001
                        ? (int) startY - 1
                        : (int) Math.floor(Math.min(startY, endY) + 0.0001);
                // At 20° the slope is about 0.364. Segment 1 gets base 1, START 0 and END
                // round(5.82) = 6, so RISE is 2.
                int start = (int) Math.round((startY - base) * 16);
                int end = (int) Math.round((endY - base) * 16);
                start = Math.max(0, Math.min(16, start));
                end = Math.max(0, Math.min(16, end));
                // RISE is 0 for falling, 1 for flat and 2 for rising.
                int rise = Integer.signum(end - start) + 1;
                BlockPos at = leader.relative(side, lane).relative(facing, d + 1).above(base);
                // Every segment is set again, even when it is unchanged.
                level.setBlock(at, BoardingRampMod.RAMP_DECK.get().defaultBlockState()
                        .setValue(RampDeckBlock.FACING, facing)
                        .setValue(RampDeckBlock.RISE, rise)
                        .setValue(RampDeckBlock.START, start)
                        .setValue(RampDeckBlock.END, end), Block.UPDATE_ALL);
                next.add(at.immutable());
            }
        }
        for (BlockPos at : old) {
            // Old positions that are no longer part of the deck are removed only if they still
            // hold deck blocks, so blocks placed over them stay.
            if (!next.contains(at) && level.getBlockState(at).is(BoardingRampMod.RAMP_DECK.get())) {
                level.removeBlock(at, false);
            }
        }
        deck.clear();
        deck.addAll(next);
        builtLength = length;
        builtElevation = angle;
        builtWidth = width;
        // Syncing to clients is left to tick, which sends data when the ramp moved.
        setChanged();
    }

    // Carries entities standing on the deck along with its movement.
    private void supportEntities(BlockPos leader, Direction facing, Direction side, int width, double oldTravel, double travel, double oldAngle, double angle) {
        double oldSlope = Math.tan(Math.toRadians(oldAngle));
        double slope = Math.tan(Math.toRadians(angle));
        // Shift is how far the deck's travel changed this tick; it is negative when retracting.
        double shift = travel - oldTravel;
        AABB area = new AABB(leader).inflate(Math.max(oldTravel, travel) + 3, 24, Math.max(oldTravel, travel) + 3);
        for (Entity entity : level.getEntities((Entity) null, area, e -> e.isAlive() && !e.isSpectator())) {
            double rx = entity.getX() - (leader.getX() + 0.5);
            double rz = entity.getZ() - (leader.getZ() + 0.5);
            // Forward is the distance from the leader's centre along the facing, less one block.
            // Across is the offset toward the row's lanes.
            double forward = rx * facing.getStepX() + rz * facing.getStepZ() - 1.0;
            double across = rx * side.getStepX() + rz * side.getStepZ();
            // Only entities over the old deck footprint, within small margins, are considered.
            if (forward < -0.35 || forward > oldTravel + 0.6 || across < -0.45 || across > width + 0.45) continue;
            double along = Math.max(0.0, forward);
            double oldSurface = leader.getY() + 1 + oldSlope * along;
            double distance = entity.getY() - oldSurface;
            // Entities more than about half a block from the old surface, or rising faster than
            // 0.12 per tick (for example, jumping), are left alone.
            if (distance < -0.50 || distance > 0.45 || entity.getDeltaMovement().y > 0.12) continue;
            double movedAlong = Math.max(0.0, forward + shift);
            double newSurface = leader.getY() + 1 + slope * movedAlong;
            double dy = newSurface - oldSurface;
            // The entity moves forward by the travel change and vertically from the old surface
            // point to the new one.
            entity.move(MoverType.PISTON, new Vec3(facing.getStepX() * shift, dy, facing.getStepZ() * shift));
            // Resetting fall distance prevents fall damage when the deck lowers an entity.
            entity.fallDistance = 0;
        }
    }

    /**
     * The block calls this when the extension winder is removed. The sentinels make any later tick
     * rebuild from scratch.
     */
    public void clearDeck() {
        if (level != null) {
            for (BlockPos pos : deck) {
                if (level.getBlockState(pos).is(BoardingRampMod.RAMP_DECK.get())) {
                    level.removeBlock(pos, false);
                }
            }
        }
        deck.clear();
        builtLength = -1;
        builtElevation = 999;
        builtWidth = 0;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean packet) {
        super.write(tag, registries, packet);
        tag.putDouble("Extension", extension);
        tag.putDouble("Elevation", elevation);
        // Deck positions are stored as packed longs.
        tag.putLongArray("Deck", deck.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putInt("BuiltLength", builtLength);
        tag.putInt("BuiltElevation", builtElevation);
        tag.putInt("BuiltWidth", builtWidth);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean packet) {
        super.read(tag, registries, packet);
        extension = tag.getDouble("Extension");
        elevation = tag.getDouble("Elevation");
        deck.clear();
        for (long packed : tag.getLongArray("Deck")) {
            deck.add(BlockPos.of(packed));
        }
        // Saved deck positions are kept, but the built values are reset, so the first server tick
        // re-lays the deck from the loaded state.
        builtLength = -1;
        builtElevation = 999;
        builtWidth = 0;
    }
}
