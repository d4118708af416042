/*
 * Gives each pipe end a DiagonalPipeEndpointBlockEntity that records the position of its pair.
 * onRemove uses that record so that breaking either end also clears the other.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.DiagonalPipeEndpointBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** One end of a diagonal fluid pipe; the two ends of a pair stand and fall together. */
public class DiagonalPipeEndpointBlock extends Block implements EntityBlock {
    public static final MapCodec<DiagonalPipeEndpointBlock> CODEC = simpleCodec(DiagonalPipeEndpointBlock::new);

    public DiagonalPipeEndpointBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DiagonalPipeEndpointBlockEntity(pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Breaking one end removes its pair, which then finds this end already gone.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof DiagonalPipeEndpointBlockEntity end
                && end.pair() != null && level.getBlockState(end.pair()).is(this)) {
            // The pair is removed only when its cell still holds this block, so an unrelated block
            // standing where the pair was is kept. A null pair removes nothing.
            level.removeBlock(end.pair(), false);
        }
        // super.onRemove runs last, after the pair lookup, because it clears this end's block
        // entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
