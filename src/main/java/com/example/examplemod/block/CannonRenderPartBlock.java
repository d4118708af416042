package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * A block that only carries a model for the renderers to draw, turned to the mount direction it
 * is given; it is never placed in the world.
 */
public class CannonRenderPartBlock extends Block {
    /**
     * The same six directions as the cabinet's FACING, so a part can be drawn for any mount side.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());
    public static final MapCodec<CannonRenderPartBlock> CODEC = simpleCodec(CannonRenderPartBlock::new);

    public CannonRenderPartBlock(Properties properties) {
        super(properties);
        // The default of UP matches the cabinet's default mount.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<? extends CannonRenderPartBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
