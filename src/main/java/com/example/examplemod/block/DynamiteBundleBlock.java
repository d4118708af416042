/*
 * A thinner charge that keeps the large bundle's supporting-side shape, TNT crate block entity and
 * ticker, and adds a COUNT state from 1 to 3.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** One to three dynamite bundles against the FACING side; more bundles blast harder. */
public class DynamiteBundleBlock extends LargeDynamiteBundleBlock {
    public static final IntegerProperty COUNT = IntegerProperty.create("count", 1, 3);

    public DynamiteBundleBlock(Properties properties) {
        // Thickness 8 goes to the attached shape, between the stick pile's 6 and the large
        // bundle's 10.
        super(properties, 8);
        // The parent constructor has already set FACING to DOWN, so the default state is one
        // bundle hanging from below.
        registerDefaultState(defaultBlockState().setValue(COUNT, 1));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(DynamiteBundleBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is listed again because this override replaces the parent's definition.
        builder.add(FACING, COUNT);
    }
}
