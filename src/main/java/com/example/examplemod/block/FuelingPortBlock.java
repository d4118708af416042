/*
 * A block with a six-way FACING taken from the clicked face and a block entity that ticks on both
 * client and server; the block has no interaction of its own.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.FuelingPortBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A fueling port: FACING points out of the face it was placed on, so its back is on what it feeds. */
public class FuelingPortBlock extends Block implements EntityBlock {
    public static final MapCodec<FuelingPortBlock> CODEC = simpleCodec(FuelingPortBlock::new);
    /**
     * DirectionalBlock's property allows all six directions, including up and down.
     */
    public static final DirectionProperty FACING = DirectionalBlock.FACING;

    public FuelingPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default; placement replaces it with the clicked face.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the top of a block gives FACING UP, so the port's back rests on the block
        // below.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FuelingPortBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Any other block entity type gets no ticker; the matching one ticks with no side check.
        return type == TorchCannon.FUELING_PORT_BE.get() ? (lvl, pos, st, port) -> FuelingPortBlockEntity.tick(lvl, pos, st, (FuelingPortBlockEntity) port) : null;
    }
}
