/*
 * Gives the plunger two uses. A wire spool used on it hands the work to the spool's
 * connectPlunger, and the result is turned into an item-interaction result. Any other use reaches
 * useWithoutItem, which makes the server-side block entity fire. Each placed plunger gets its own
 * BlastingPlungerBlockEntity, and the block draws as an ordinary model.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.BlastingPlungerBlockEntity;
import com.example.examplemod.item.BlastingWireSpoolItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The blasting plunger: a wire spool used on it wires it to a charge; pushing it signals every wired charge. */
public class BlastingPlungerBlock extends BaseEntityBlock {
    public BlastingPlungerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(BlastingPlungerBlock::new);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as INVISIBLE by default; MODEL makes the block's own model draw.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BlastingPlungerBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything but a spool passes on, so the game can fall back to useWithoutItem and fire the
        // plunger.
        if (!(stack.getItem() instanceof BlastingWireSpoolItem spool)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        return switch (spool.connectPlunger(level, pos, player, stack)) {
            case SUCCESS -> ItemInteractionResult.SUCCESS;
            case CONSUME -> ItemInteractionResult.CONSUME;
            case FAIL -> ItemInteractionResult.FAIL;
            // Any other result, such as PASS, skips the default interaction, so a spool used here
            // never also fires the plunger.
            default -> ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Firing runs only on the server. sidedSuccess gives SUCCESS on the client so the hand
        // swings, and CONSUME on the server.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof BlastingPlungerBlockEntity plunger) plunger.fire();
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
