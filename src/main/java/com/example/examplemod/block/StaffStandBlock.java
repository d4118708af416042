/*
 * Block that holds a StaffStandBlockEntity and draws no model of its own. Its state carries a
 * horizontal facing, set from the placer's look direction, and a mode from 0 to 4 that starts at
 * 0. Nothing in this class changes the mode after placement.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.StaffStandBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class StaffStandBlock extends BaseEntityBlock {

    public static final MapCodec<StaffStandBlock> CODEC = simpleCodec(StaffStandBlock::new);
    /**
     * There are five allowed values, 0 through 4; setting a value outside that range on the state
     * throws.
     */
    public static final IntegerProperty MODE = IntegerProperty.create("mode", 0, 4);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public StaffStandBlock(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(MODE, 0)
                .setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(MODE, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Faces the same way the player is looking, not back toward them, and the mode keeps its
        // default of 0.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed stand gets its own block entity, created with the block's position and
        // state.
        return new StaffStandBlockEntity(pos, state);
    }
}
