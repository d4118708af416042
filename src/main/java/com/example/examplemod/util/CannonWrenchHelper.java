/*
 * Static helpers for a cannon assembly of cabinet, turret and barrel blocks: recognising one
 * wrench item by its registry id, walking from a turret or barrel back to the cabinet behind it,
 * and removing that cabinet with an optional item drop. Both finders step opposite the turret's
 * FACING, so they assume the turret faces outward from the cabinet.
 */
package com.example.examplemod.util;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonBarrelBlock;
import com.example.examplemod.block.CannonTurretBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class CannonWrenchHelper {
    private CannonWrenchHelper() {
    }

    /**
     * Null and empty stacks give false; otherwise both the namespace and the path of the item's
     * registry key must equal these literals exactly.
     */
    public static boolean isCreateWrench(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "create".equals(key.getNamespace()) && "wrench".equals(key.getPath());
    }

    /**
     * Does not check what block is at the result, e.g. a turret at x=5 facing east yields the
     * position at x=4.
     */
    public static BlockPos findCabinetFromTurret(BlockPos turretPos, BlockState turretState) {
        Direction outward = turretState.getValue(CannonTurretBlock.FACING);
        return turretPos.relative(outward.getOpposite());
    }

    /**
     * Scans all six neighbours in Direction.values() order and returns the first turret whose
     * FACING matches the barrel's and that has a cabinet directly behind it, or null when none
     * does.
     */
    public static BlockPos findCabinetFromBarrel(Level level, BlockPos barrelPos, BlockState barrelState) {
        Direction outward = barrelState.getValue(CannonBarrelBlock.FACING);
        for (Direction dir : Direction.values()) {
            BlockPos turretPos = barrelPos.relative(dir);
            BlockState candidate = level.getBlockState(turretPos);
            if (!candidate.is(TorchCannon.CANNON_TURRET.get())) continue;
            // Guards getValue, which throws for a property the state does not have.
            if (!candidate.hasProperty(CannonTurretBlock.FACING)) continue;
            if (candidate.getValue(CannonTurretBlock.FACING) != outward) continue;

            BlockPos cabinet = turretPos.relative(outward.getOpposite());
            if (level.getBlockState(cabinet).is(TorchCannon.CANNON_CABINET.get())) {
                return cabinet;
            }
        }
        return null;
    }

    /**
     * Runs on the server only and quietly does nothing for a null position or a non-cabinet block;
     * the cannon item drops only when dropCannon is set and the player is null or lacks
     * instant-build ability.
     */
    public static void dismantle(Level level, BlockPos cabinetPos, Player player, boolean dropCannon) {
        if (level.isClientSide || cabinetPos == null) return;

        BlockState cabinetState = level.getBlockState(cabinetPos);
        if (!cabinetState.is(TorchCannon.CANNON_CABINET.get())) return;

        level.removeBlock(cabinetPos, false);

        if (dropCannon) {
            if (player == null || !player.getAbilities().instabuild) {
                Block.popResource(level, cabinetPos, new ItemStack(TorchCannon.CANNON.get()));
            }
        }
    }
}
