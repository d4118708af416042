package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.TntCrateBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A large dynamite bundle stuck to the side of a block. FACING names the supporting side. Like every
 * charge it keeps a TNT crate block entity, whose fuse counts down once the network is signalled;
 * the stick pile and the small bundle are charges of the same kind with a COUNT.
 */
public class LargeDynamiteBundleBlock extends BaseEntityBlock {
    /**
     * A six-direction property of its own. The stick pile and the small bundle inherit this same
     * FACING.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());

    private final int thickness;

    public LargeDynamiteBundleBlock(Properties properties) {
        // This constructor is used by the codec and gives the large bundle's thickness of 10.
        this(properties, 10);
    }

    /**
     * Subclasses pass a thinner charge here. Their own COUNT is already in the state definition
     * when this runs.
     */
    protected LargeDynamiteBundleBlock(Properties properties, int thickness) {
        super(properties);
        this.thickness = thickness;
        // DOWN means resting on the block below.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.DOWN));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds through the one-argument constructor, so every subclass must override
        // codec() to keep its own thickness.
        return simpleCodec(LargeDynamiteBundleBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape comes from the supporting side and the thickness, e.g. 10 for the large
        // bundle.
        return DynamiteChargeShapes.attached(state.getValue(FACING), thickness);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The charge is drawn by the TNT crate renderer.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every charge keeps a TNT crate block entity, so the crate's ticker, renderer and fuse
        // serve all three.
        return new TntCrateBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The cast holds because the type was matched first; the same ticker runs on both sides.
        return type == TorchCannon.TNT_CRATE_BE.get() ? (l, p, s, be) -> TntCrateBlockEntity.tick(l, p, s, (TntCrateBlockEntity) be) : null;
    }
}
