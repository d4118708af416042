/*
 * Gives the segment a horizontal FACING with NORTH as the default, so each turned segment is its
 * own state; the codec builds the block from properties alone.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Carries the model of one straight diagonal pipe segment, drawn by DiagonalPipeRenderer; never placed. */
public class DiagonalPipeRenderBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<DiagonalPipeRenderBlock> CODEC = simpleCodec(DiagonalPipeRenderBlock::new);

    public DiagonalPipeRenderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING is registered, so the segment has four states, one per horizontal direction.
        builder.add(FACING);
    }
}
