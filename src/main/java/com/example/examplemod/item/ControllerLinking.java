/*
 * Resolves a clicked block to the position a controller item should link to, stores that position
 * in an item stack's custom data, and checks whether a stored position still holds a block it
 * accepts as a base. findCannonBase tries a fixed series of cases and returns at the first match.
 * When the clicked block is a part rather than a base, it uses small scans around the click.
 * setLinkedCannon and getLinkedCannon share one custom-data key. isValidCannon re-checks a stored
 * link against a fixed list of base kinds.
 */
package com.example.examplemod.item;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonTurretBlock;
import com.example.examplemod.block.MultiCannonControlBasePartBlock;
import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.example.examplemod.blockentity.WorkLightHeadBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;

/**
 * Holds only static helpers and no state, so callers use it without an instance.
 */
public final class ControllerLinking {
    /**
     * Custom-data key under which the linked position is kept as a packed long; setLinkedCannon
     * and getLinkedCannon must both use it.
     */
    private static final String LINK_KEY = "TorchCannonLinkedPos";

    private ControllerLinking() {}

    /**
     * Returns the position to link for a click, or null when no case applies. A block that is a
     * base in its own right returns the clicked position itself, and a part resolves to its base.
     * Any other block falls back to the nearest base within four blocks. Order matters because the
     * first matching case wins.
     */
    @Nullable
    public static BlockPos findCannonBase(Level level, BlockPos clickedPos) {
        if (level.getBlockEntity(clickedPos) instanceof StabilisingLegBlockEntity) {
            return clickedPos;
        }

        if (level.getBlockEntity(clickedPos) instanceof UniversalBearingBlockEntity bearing
                && bearing.isMovingHalf()) {
            return clickedPos;
        }

        if (level.getBlockEntity(clickedPos) instanceof FuelPumpBlockEntity) {
            return clickedPos;
        }

        if (level.getBlockEntity(clickedPos) instanceof WorkLightBaseBlockEntity) {
            return clickedPos;
        }

        if (level.getBlockEntity(clickedPos) instanceof WorkLightHeadBlockEntity) {
            // A head first looks straight down, up to eight blocks, for its base. If that and the
            // box search both fail, control falls through to the block-state cases below instead
            // of returning.
            for (int distance = 1; distance <= 8; distance++) {
                BlockPos base = clickedPos.below(distance);
                if (level.getBlockEntity(base) instanceof WorkLightBaseBlockEntity) {
                    return base;
                }
            }

            BlockPos nearbyLight = findNearbyWorkLightBase(level, clickedPos);
            if (nearbyLight != null) {
                return nearbyLight;
            }
        }

        BlockState state = level.getBlockState(clickedPos);
        // A pole uses the same eight-block downward scan but has no wider search; with no base
        // below it continues to the later cases.
        if (state.is(TorchCannon.WORK_LIGHT_POLE.get())) {
            for (int distance = 1; distance <= 8; distance++) {
                BlockPos base = clickedPos.below(distance);
                if (level.getBlockEntity(base) instanceof WorkLightBaseBlockEntity) {
                    return base;
                }
            }
        }

        if (state.is(TorchCannon.CANNON_CABINET.get())) {
            return clickedPos;
        }

        if (state.is(TorchCannon.CANNON_TURRET.get())) {
            // A turret's base is the block directly behind its facing, e.g. a turret facing north
            // checks the block to its south; if that is not a cabinet, the turret falls through.
            Direction facing = state.getValue(CannonTurretBlock.FACING);
            BlockPos possibleBase = clickedPos.relative(facing.getOpposite());
            if (level.getBlockState(possibleBase).is(TorchCannon.CANNON_CABINET.get())) {
                return possibleBase;
            }
        }

        if (state.is(TorchCannon.HARPOON_CANNON.get())) {
            return clickedPos;
        }

        // This search runs for every block not matched above, before the signal flare, control
        // base and head cases. Any of those within two blocks on each axis of a harpoon cannon
        // therefore resolves to the harpoon cannon.
        BlockPos harpoonBase = findNearbyHarpoonBase(level, clickedPos);
        if (harpoonBase != null) {
            return harpoonBase;
        }

        if (state.is(TorchCannon.SIGNAL_FLARE_CANNON.get())) {
            // A signal flare cannon links to the core of its formation rather than to the clicked
            // block.
            return SignalFlareCannonBaseBlock.findFormation(level, clickedPos).core();
        }

        if (state.is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE.get())
                || state.is(TorchCannon.LARGE_CANNON_CONTROL_BASE.get())) {
            return clickedPos;
        }

        if (state.getBlock() instanceof MultiCannonControlBasePartBlock part) {
            return part.rootPos(clickedPos, state);
        }

        if (state.is(TorchCannon.SIGNAL_FLARE_CANNON_BARREL.get())) {
            // Barrels and heads return the adjacent flare base or null directly, so they never
            // reach the nearby search below.
            return findAdjacentUtilityBase(level, clickedPos);
        }

        if (state.is(TorchCannon.GRENADE_TURRET_HEAD.get())
                || state.is(TorchCannon.GATLING_CANNON_HEAD.get())
                || state.is(TorchCannon.MEDIUM_AUTOCANNON_HEAD.get())
                || state.is(TorchCannon.ROCKET_LAUNCHER_HEAD.get())
                || state.is(TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD.get())
                || state.is(TorchCannon.FLAMETHROWER_TURRET_HEAD.get())
                || state.is(TorchCannon.WATER_CANNON_TURRET_HEAD.get())
                || state.is(TorchCannon.SEARCHLIGHT_TURRET_HEAD.get())
                || state.is(TorchCannon.TORCH_CANNON_HEAD.get())
                || state.is(TorchCannon.HARPOON_CANNON_HEAD.get())) {
            return findAdjacentUtilityBase(level, clickedPos);
        }

        // Last resort for any other block: the nearest base within four blocks on each axis, or
        // null.
        BlockPos nearby = findNearbyCannonBase(level, clickedPos);
        if (nearby != null) {
            return nearby;
        }

        return null;
    }

    /**
     * Scans a box from eight below to two above and four to each side, 9 by 11 by 9 = 891
     * positions, keeping the work light base with the smallest squared distance. The strict
     * comparison keeps the first one found on a tie, in x, then y, then z order.
     */
    @Nullable
    private static BlockPos findNearbyWorkLightBase(Level level, BlockPos clickedPos) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (int x = -4; x <= 4; x++) {
            for (int y = -8; y <= 2; y++) {
                for (int z = -4; z <= 4; z++) {
                    BlockPos check = clickedPos.offset(x, y, z);
                    if (level.getBlockEntity(check) instanceof WorkLightBaseBlockEntity) {
                        double distance = check.distSqr(clickedPos);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = check;
                        }
                    }
                }
            }
        }

        return best;
    }

    /**
     * Scans 9 by 9 by 9 = 729 positions and keeps the closest base by squared distance. A signal
     * flare cannon is replaced by its formation core before measuring, so a core offset by (1, 2,
     * 2) scores 9. Several flare blocks of one formation yield the same core, and only the minimum
     * is kept.
     */
    @Nullable
    private static BlockPos findNearbyCannonBase(Level level, BlockPos clickedPos) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (int x = -4; x <= 4; x++) {
            for (int y = -4; y <= 4; y++) {
                for (int z = -4; z <= 4; z++) {
                    BlockPos check = clickedPos.offset(x, y, z);
                    BlockState state = level.getBlockState(check);
                    if (state.is(TorchCannon.CANNON_CABINET.get())
                            || state.is(TorchCannon.HARPOON_CANNON.get())
                            || state.is(TorchCannon.SIGNAL_FLARE_CANNON.get())
                            || state.is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE.get())
                            || state.is(TorchCannon.LARGE_CANNON_CONTROL_BASE.get())) {
                        BlockPos resolved = state.is(TorchCannon.SIGNAL_FLARE_CANNON.get())
                                ? SignalFlareCannonBaseBlock.findFormation(level, check).core()
                                : check;
                        double distance = resolved.distSqr(clickedPos);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = resolved;
                        }
                    }
                }
            }
        }

        return best;
    }

    /**
     * Checks the 5 by 5 by 5 cube around the click and returns the first harpoon cannon in x, y, z
     * scan order, which need not be the nearest.
     */
    @Nullable
    private static BlockPos findNearbyHarpoonBase(Level level, BlockPos clickedPos) {
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos check = clickedPos.offset(x, y, z);
                    if (level.getBlockState(check).is(TorchCannon.HARPOON_CANNON.get())) {
                        return check;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The block below counts only when it is not upside down, and the block above only when it is,
     * so a head matches a base mounted the same way up. No other positions are searched.
     */
    @Nullable
    private static BlockPos findAdjacentUtilityBase(Level level, BlockPos headPos) {
        BlockPos below = headPos.below();
        if (level.getBlockState(below).is(TorchCannon.SIGNAL_FLARE_CANNON.get())
                && !level.getBlockState(below).getValue(SignalFlareCannonBaseBlock.UPSIDE_DOWN)) {
            return below;
        }

        BlockPos above = headPos.above();
        if (level.getBlockState(above).is(TorchCannon.SIGNAL_FLARE_CANNON.get())
                && level.getBlockState(above).getValue(SignalFlareCannonBaseBlock.UPSIDE_DOWN)) {
            return above;
        }

        return null;
    }

    /**
     * Overwrites any earlier link on the stack; the position is packed into one long that
     * BlockPos.of unpacks in getLinkedCannon.
     */
    public static void setLinkedCannon(ItemStack stack, BlockPos basePos) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
                tag.putLong(LINK_KEY, basePos.asLong()));
    }

    @Nullable
    public static BlockPos getLinkedCannon(ItemStack stack) {
        // Reads from a copy of the custom data, leaving the stack unchanged; a stack without the
        // key yields null.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        return tag.contains(LINK_KEY) ? BlockPos.of(tag.getLong(LINK_KEY)) : null;
    }

    /**
     * A null or unloaded position returns false before any block is read. Otherwise the block must
     * still be one of the accepted base kinds; heads, turrets, poles and barrels are not accepted.
     */
    public static boolean isValidCannon(Level level, @Nullable BlockPos pos) {
        if (pos == null || !level.isLoaded(pos)) {
            return false;
        }

        BlockState state = level.getBlockState(pos);
        return level.getBlockEntity(pos) instanceof FuelPumpBlockEntity
                || level.getBlockEntity(pos) instanceof StabilisingLegBlockEntity
                || (level.getBlockEntity(pos) instanceof UniversalBearingBlockEntity bearing
                && bearing.isMovingHalf())
                || level.getBlockEntity(pos) instanceof WorkLightBaseBlockEntity
                || state.is(TorchCannon.CANNON_CABINET.get())
                || state.is(TorchCannon.HARPOON_CANNON.get())
                || state.is(TorchCannon.SIGNAL_FLARE_CANNON.get())
                || state.is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE.get())
                || state.is(TorchCannon.LARGE_CANNON_CONTROL_BASE.get());
    }
}
