/*
 * Slab-like deck block with two state properties: a horizontal axis and a raised flag. The raised
 * flag alone decides whether the outline and collision shape fill the upper or lower half of the
 * cube. The axis is stored in the state for the model and never changes the shape.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RopeBridgeDeckBlock extends Block {
    public static final MapCodec<RopeBridgeDeckBlock> CODEC = simpleCodec(RopeBridgeDeckBlock::new);
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    public static final BooleanProperty RAISED = BooleanProperty.create("raised");

    public RopeBridgeDeckBlock(Properties properties) {
        super(properties);
        // There is no placement override, so a newly placed deck starts on the X axis and lowered
        // unless something else sets these properties.
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X).setValue(RAISED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    private static VoxelShape shape(BlockState state) {
        // Coordinates are in sixteenths of a block. Raised gives y 8 to 16 (the top half) and
        // otherwise y 0 to 8 (the bottom half), always across the full width.
        return state.getValue(RAISED) ? box(0, 8, 0, 16, 16, 16) : box(0, 0, 0, 16, 8, 16);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same half-block shape as the outline, so the walking surface sits at
        // 0.5 of the block when lowered and at 1.0 when raised.
        return shape(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, RAISED);
    }
}
