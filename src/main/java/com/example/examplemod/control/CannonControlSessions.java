/*
 * Tracks which block each server player is currently controlling, in one static map shared by all
 * callers. start checks that the target position holds one of the accepted cannon or control
 * blocks before it records it. get and isControlling read the map. stop halts a fuel pump's reel
 * if the session points at one, then clears the entry.
 */
package com.example.examplemod.control;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import uk.co.solbelix.fuelpump.block.ReelMode;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;

public final class CannonControlSessions {
    /**
     * Keyed by player UUID, so each player holds at most one session and a new start replaces the
     * old one; the concurrent map tolerates access from more than one thread.
     */
    private static final Map<UUID, BlockPos> ACTIVE = new ConcurrentHashMap<>();

    private CannonControlSessions() {
    }

    public static boolean start(ServerPlayer player, BlockPos cannonPos) {
        // Any failed start also ends the player's existing session instead of leaving the old
        // target active.
        if (cannonPos == null || !player.level().isLoaded(cannonPos)) {
            ACTIVE.remove(player.getUUID());
            return false;
        }
        BlockState state = player.level().getBlockState(cannonPos);
        // The bearing check needs the && to match only the moving half of a universal bearing,
        // since && binds tighter than the surrounding ||.
        boolean validCannon = player.level().getBlockEntity(cannonPos) instanceof FuelPumpBlockEntity
                || player.level().getBlockEntity(cannonPos) instanceof StabilisingLegBlockEntity
                || player.level().getBlockEntity(cannonPos) instanceof UniversalBearingBlockEntity bearing && bearing.isMovingHalf()
                || player.level().getBlockEntity(cannonPos) instanceof WorkLightBaseBlockEntity
                || state.is(TorchCannon.CANNON_CABINET.get())
                || state.is(TorchCannon.HARPOON_CANNON.get())
                || state.is(TorchCannon.SIGNAL_FLARE_CANNON.get())
                || state.is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE.get())
                || state.is(TorchCannon.LARGE_CANNON_CONTROL_BASE.get());
        if (!validCannon) {
            ACTIVE.remove(player.getUUID());
            return false;
        }
        // Stored as an immutable copy, so a mutable position passed in and changed later cannot
        // move the session.
        ACTIVE.put(player.getUUID(), cannonPos.immutable());
        return true;
    }

    public static BlockPos get(ServerPlayer player) {
        return ACTIVE.get(player.getUUID());
    }

    public static void stop(ServerPlayer player) {
        BlockPos pos = ACTIVE.get(player.getUUID());
        // The reel is stopped while the session entry is still present; for any other block, stop
        // only removes the entry.
        if (pos != null && player.level().getBlockEntity(pos) instanceof FuelPumpBlockEntity pump) {
            pump.setReelMode(ReelMode.STOP);
        }
        ACTIVE.remove(player.getUUID());
    }

    public static boolean isControlling(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }
}
