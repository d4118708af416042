/*
 * The upper half of a two-block pump, with only a horizontal FACING and no block entity. Breaking
 * it by hand first runs the lower pump's own break handling, and any change to another block then
 * removes the lower pump.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Upper half of the hand water pump; breaking it breaks the pump below. */
public class OldHandWaterPumpUpperBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<OldHandWaterPumpUpperBlock> CODEC = simpleCodec(OldHandWaterPumpUpperBlock::new);

    public OldHandWaterPumpUpperBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The pump below gives back its item and any loaded bucket, as if it had been broken.
        BlockState pump = level.getBlockState(pos.below());
        // The lower pump's handling runs only when the block below really is the pump, and before
        // this half's own.
        if (pump.is(TorchCannon.OLD_HAND_WATER_PUMP.get())) pump.getBlock().playerWillDestroy(level, pos.below(), pump, player);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block check skips this on a mere state change, such as a new FACING.
        if (!state.is(newState.getBlock()) && level.getBlockState(pos.below()).is(TorchCannon.OLD_HAND_WATER_PUMP.get())) {
            // Removed with isMoving false; this runs after a player break and whenever the upper
            // half becomes any other block.
            level.removeBlock(pos.below(), false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
