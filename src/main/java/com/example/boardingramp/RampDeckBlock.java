/*
 * Provides the deck block that a leading winder lays along its ramp. The block state holds a
 * horizontal facing and the heights, in sixteenths of a block, of the deck's two edges along that
 * facing. Only the collision shape is built from these values: three planks, each one pixel thick,
 * whose heights step from the START edge to the END edge. The outline shape and the sub-level
 * collision shape are both empty.
 */
package com.example.boardingramp;

import com.mojang.serialization.MapCodec;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RampDeckBlock extends Block implements BlockSubLevelCollisionShape {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final IntegerProperty RISE = IntegerProperty.create("rise", 0, 2);
    /**
     * START is the edge nearer the winder and END is the farther edge, as the winder sets them; 16
     * puts that edge flush with the top of the block.
     */
    public static final IntegerProperty START = IntegerProperty.create("start", 0, 16);
    public static final IntegerProperty END = IntegerProperty.create("end", 0, 16);
    public static final MapCodec<RampDeckBlock> CODEC = simpleCodec(RampDeckBlock::new);

    public RampDeckBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is a flat deck whose top is flush with the top of the block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(RISE, 1).setValue(START, 16).setValue(END, 16));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    // Three sloped planks whose heights are interpolated between the START and END edge heights.
    private VoxelShape shape(BlockState state) {
        double start = state.getValue(START);
        double end = state.getValue(END);
        Direction facing = state.getValue(FACING);
        VoxelShape result = Shapes.empty();
        double[][] planks = {{0.0, 4.0}, {5.33, 9.33}, {10.66, 14.66}};
        for (double[] plank : planks) {
            double from = plank[0];
            double to = plank[1];
            // t is the plank's midpoint as a fraction of the block; for the first plank (0 + 4) /
            // 32 = 0.125, so with START 0 and END 16 its top is 2 and the other two tops are about
            // 7.33 and 12.66.
            double t = (from + to) / 32.0;
            // The 0.05 floor keeps a plank with a zero-height edge from collapsing into an empty
            // box.
            double top = Math.max(0.05, start + (end - start) * t);
            // Each plank is at most one pixel thick, clipped at the block floor.
            double bottom = Math.max(0.0, top - 1.0);
            switch (facing) {
                // NORTH and WEST mirror the plank offsets so that START always sits at the edge
                // facing back toward the winder.
                case NORTH -> result = Shapes.or(result, box(0, bottom, 16 - to, 16, top, 16 - from));
                case SOUTH -> result = Shapes.or(result, box(0, bottom, from, 16, top, to));
                case EAST -> result = Shapes.or(result, box(from, bottom, 0, to, top, 16));
                default -> result = Shapes.or(result, box(16 - to, bottom, 0, 16 - from, top, 16));
            }
        }
        return result;
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state) {
        // The sub-level collision shape is empty, as is the outline shape below, so only
        // getCollisionShape gives the deck a body.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RISE, START, END);
    }
}
