package com.example.examplemod.block;

import com.example.examplemod.blockentity.LecternControlPanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A lectern with a control panel on it, facing the player who placed it; its block entity keeps
 * the linked cannon, whose control the client starts when the panel is used.
 */
public class LecternControlPanelBlock extends VisualUtilityBlock implements EntityBlock {
    public LecternControlPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The linked cannon is kept here, so it survives with the block rather than in block
        // state.
        return new LecternControlPanelBlockEntity(pos, state);
    }
}
