/*
 * Reuses the rope connector block entity unchanged and only binds it to the deployable rope box's
 * own block entity type.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DeployableRopeBoxBlockEntity extends RopeConnectorBlockEntity {
    public DeployableRopeBoxBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.DEPLOYABLE_ROPE_BOX_BE.get(), pos, state);
    }
}
