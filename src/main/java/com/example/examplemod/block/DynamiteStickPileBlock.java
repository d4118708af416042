/*
 * A charge that keeps the large bundle's supporting-side shape, TNT crate block entity and ticker,
 * and adds a COUNT state from 1 to 6.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A pile of one to six dynamite sticks against the FACING side; more sticks blast harder. */
public class DynamiteStickPileBlock extends LargeDynamiteBundleBlock {
    public static final IntegerProperty COUNT = IntegerProperty.create("count", 1, 6);

    public DynamiteStickPileBlock(Properties properties) {
        // Thickness 6 is the smallest the charges pass to the attached shape; the small bundle
        // uses 8 and the large one 10.
        super(properties, 6);
        registerDefaultState(defaultBlockState().setValue(COUNT, 1));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(DynamiteStickPileBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is listed again because this override replaces the parent's definition, which
        // held only FACING.
        builder.add(FACING, COUNT);
    }
}
