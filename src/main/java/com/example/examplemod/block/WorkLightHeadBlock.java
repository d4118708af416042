/*
 * Defines the work-light lamp block. Its ticker forwards every tick of the matching block entity
 * type to the block entity's serverTick. On the server, when the lamp is removed or replaced by a
 * different block, it clears the directional light it placed before the normal removal runs.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.WorkLightHeadBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The lamp on top of a work light's poles: its block entity lights the cone it points along. */
public class WorkLightHeadBlock extends VisualUtilityBlock implements EntityBlock {
    public WorkLightHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorkLightHeadBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null for any other type, and the cast relies on that check; there is no side
        // check.
        return type == TorchCannon.WORK_LIGHT_HEAD_BE.get()
                ? (lvl, pos, st, be) -> WorkLightHeadBlockEntity.serverTick(lvl, pos, st, (WorkLightHeadBlockEntity) be) : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // The lights the lamp placed go with it.
        if (!state.is(replacement.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof WorkLightHeadBlockEntity head) head.clearDirectionalLight(server);
        super.onRemove(state, level, pos, replacement, moved);
    }
}
