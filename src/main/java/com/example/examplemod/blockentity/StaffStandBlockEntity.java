/*
 * Block entity with no state or behaviour of its own; it only binds the staff stand block to its
 * registered block entity type.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StaffStandBlockEntity extends BlockEntity {
    public StaffStandBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.STAFF_STAND_BE.get(), pos, state);
    }
}
