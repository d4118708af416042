/*
 * A snowball-based projectile that, on hitting a block on the server, tries to place a cannon
 * torch on the struck face. The static placement helper picks a standing or wall torch from the
 * hit face, clears a replaceable block in the way, and places the torch only if it can survive
 * there. The superclass hit handling then runs for every hit, whether or not a torch was placed.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class CannonTorchProjectile extends Snowball {
    /**
     * Public so other code can use the same gravity the entity applies in flight.
     */
    public static final double GRAVITY = 0.05D;

    public CannonTorchProjectile(Level level, double x, double y, double z) {
        super(level, x, y, z);
        setItem(new ItemStack(TorchCannon.CANNON_TORCH.get()));
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    @Override
    protected void onHit(HitResult result) {
        if (!level().isClientSide && level() instanceof ServerLevel serverLevel && result instanceof BlockHitResult blockHit) {
            placeCannonTorch(serverLevel, blockHit);
        }
        // Runs for entity hits and for failed placements too, so the Snowball's own hit handling
        // always follows.
        super.onHit(result);
    }

    /**
     * Returns true only when a torch block was set. For example, a hit on the north face of the
     * block at 0,64,0 targets 0,64,-1 with a wall torch facing north; a hit on the underside
     * (DOWN) leaves torchState null and returns false.
     */
    public static boolean placeCannonTorch(ServerLevel level, BlockHitResult hit) {
        BlockPos supportPos = hit.getBlockPos();
        Direction face = hit.getDirection();
        BlockPos placePos = supportPos.relative(face);
        BlockState torchState = null;

        if (face == Direction.UP) {
            torchState = TorchCannon.CANNON_TORCH_BLOCK.get().defaultBlockState();
        } else if (face.getAxis().isHorizontal()) {
            torchState = TorchCannon.CANNON_WALL_TORCH_BLOCK.get()
                    .defaultBlockState()
                    .setValue(WallTorchBlock.FACING, face);
        }
        if (torchState == null) {
            return false;
        }
        BlockState occupyingState = level.getBlockState(placePos);
        // Air is placed into directly; a replaceable block such as grass is destroyed with drops;
        // anything else stops placement.
        if (!occupyingState.isAir()) {
            if (!occupyingState.canBeReplaced()) {
                return false;
            }
            // This destruction happens before the survival check, so a replaceable block is
            // cleared even when the torch then cannot be placed.
            level.destroyBlock(placePos, true);
        }
        if (torchState.canSurvive(level, placePos)) {
            level.setBlock(placePos, torchState, Block.UPDATE_ALL);
            return true;
        }
        return false;
    }
}
