/*
 * Raises a radio mast on an AntennaBaseBlock by one block per use. The base's HEIGHT counts the
 * mast parts stacked directly above it, so RadioMastTopItem must first move it from 0 to 1. This
 * item then adds a RADIO_MAST_PART at the next height and increments HEIGHT, up to 16.
 */
package com.example.examplemod.item;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.AntennaBaseBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class RadioMastSegmentItem extends Item {
    public RadioMastSegmentItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState base = context.getLevel().getBlockState(context.getClickedPos());
        // Clicks on anything other than an antenna base are passed on untouched.
        if (!(base.getBlock() instanceof AntennaBaseBlock)) return InteractionResult.PASS;
        int height = base.getValue(AntennaBaseBlock.HEIGHT);
        // HEIGHT 0 means no mast top is fitted yet; the click is still consumed, with a message,
        // so nothing else handles it.
        if (height == 0) {
            if (!context.getLevel().isClientSide && context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(Component.literal("Fit the radio mast top first."), true);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        // HEIGHT is capped at 16, the same limit the message gives.
        if (height >= 16) {
            if (!context.getLevel().isClientSide && context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(Component.literal("Maximum radio mast height: 16 blocks."), true);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        // Parts fill the HEIGHT blocks above the base, so the new part goes one block above them:
        // with HEIGHT 3 the parts sit at base+1 to base+3 and newTop is base+4.
        BlockPos newTop = context.getClickedPos().above(height + 1);
        // Only a replaceable block such as air may be overwritten; a solid block there stops the
        // mast from growing.
        if (!context.getLevel().getBlockState(newTop).canBeReplaced()) {
            if (!context.getLevel().isClientSide && context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(Component.literal("The mast cannot be raised: something is above it."), true);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        if (!context.getLevel().isClientSide) {
            // The part is placed before HEIGHT is raised, so the stored height never counts a
            // block that has not been set.
            context.getLevel().setBlock(newTop, TorchCannon.RADIO_MAST_PART.get().defaultBlockState(), Block.UPDATE_ALL);
            context.getLevel().setBlock(context.getClickedPos(), base.setValue(AntennaBaseBlock.HEIGHT, height + 1), Block.UPDATE_ALL);
            context.getLevel().playSound(null, context.getClickedPos(), SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.8F, 0.95F);
            // The item is used up unless a player in instant-build mode used it; with no player it
            // is always consumed.
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
