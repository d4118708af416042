/*
 * Defines a crate block with an OPEN state, while the dynamite bundles themselves live in its
 * block entity. An empty-hand use opens a closed crate, closes an open one when the player sneaks,
 * and otherwise hands the last bundle back to the player. Holding a dynamite bundle puts one in.
 * Any other held item skips the block's default use, while an empty hand falls through to
 * useWithoutItem. The ticker forwards every tick of the crate's block entity type to its static
 * tick.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.TntCrateBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A crate of up to nine dynamite bundles. Like the ammo crate, the first use opens it and
 * sneak-use closes it; while open an empty hand takes the last bundle back, and a bundle in hand
 * is put in. Wired to a plunger or other crates, its fuse is lit through the block entity.
 */
public class TntCrateBlock extends BaseEntityBlock {
    /**
     * The vanilla open property; its default is false, so a placed crate starts closed.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public TntCrateBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Builds a new codec on each call rather than keeping one in a static field.
        return simpleCodec(TntCrateBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as invisible by default, so the crate must ask for its block
        // model here.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TntCrateBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null for any other type, and the cast relies on that check; there is no side
        // check, so the crate ticks on both sides.
        return type == TorchCannon.TNT_CRATE_BE.get() ? (l, p, s, be) -> TntCrateBlockEntity.tick(l, p, s, (TntCrateBlockEntity) be) : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only dynamite bundles are handled by this method.
        if (!stack.is(TorchCannon.DYNAMITE_BUNDLE_ITEM.get())) {
            // Any other item (the blasting wire spool among them) does its own work on the crate.
            return stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // The client reports success without touching the crate, and the server decides whether
        // the bundle goes in.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // When addBundle returns false the use fails before shrink runs, so no bundle leaves the
        // hand.
        if (!(level.getBlockEntity(pos) instanceof TntCrateBlockEntity crate) || !crate.addBundle()) return ItemInteractionResult.FAIL;
        // Creative players keep the bundle; every other player loses one item for each bundle
        // added.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A closed crate opens on any use, and an open crate closes only when the player sneaks;
        // both cases flip OPEN.
        if (!state.getValue(OPEN) || player.isShiftKeyDown()) {
            // Only the server writes the new state, and UPDATE_ALL sends it to clients and
            // neighbours.
            if (!level.isClientSide) level.setBlock(pos, state.setValue(OPEN, !state.getValue(OPEN)), Block.UPDATE_ALL);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof TntCrateBlockEntity crate) {
            // An empty stack means nothing was taken. A bundle that does not fit in the inventory
            // is dropped at the player rather than lost.
            ItemStack bundle = crate.removeLastCharge();
            if (!bundle.isEmpty() && !player.getInventory().add(bundle)) player.drop(bundle, false);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
