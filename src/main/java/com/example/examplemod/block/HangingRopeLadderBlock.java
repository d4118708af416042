/*
 * Defines a horizontally facing climbable block whose state holds a facing and a trapdoor-above
 * flag, and lets an open trapdoor directly above it be climbed.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Ladder-like climbing segment. */
public class HangingRopeLadderBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<HangingRopeLadderBlock> CODEC = simpleCodec(HangingRopeLadderBlock::new);
    public static final BooleanProperty TRAPDOOR_ABOVE = BooleanProperty.create("trapdoor_above");

    public HangingRopeLadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north with the flag false; the game runs
        // createBlockStateDefinition inside the parent constructor, so both properties are already
        // registered here.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(TRAPDOOR_ABOVE, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // A property left out here would make setValue in the constructor throw.
        builder.add(FACING, TRAPDOOR_ABOVE);
    }

    /**
     * An open trapdoor directly above this segment is climbable, like one
     * above a ladder.
     */
    @Override
    public boolean makesOpenTrapdoorAboveClimbable(BlockState state, LevelReader level, BlockPos pos, BlockState trapdoor) {
        // True for every state and trapdoor, so any open trapdoor above any segment counts.
        return true;
    }
}
