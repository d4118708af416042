/*
 * Fits the first mast piece onto an empty AntennaBaseBlock. It acts only while the base's HEIGHT
 * is 0, puts a RADIO_MAST_PART in the block directly above and sets HEIGHT to 1, after which
 * RadioMastSegmentItem can extend the mast.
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

public class RadioMastTopItem extends Item {
    public RadioMastTopItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState base = context.getLevel().getBlockState(context.getClickedPos());
        if (!(base.getBlock() instanceof AntennaBaseBlock)) return InteractionResult.PASS;
        // Any non-zero HEIGHT means a mast already stands here; the click is consumed with a
        // message rather than passed on.
        if (base.getValue(AntennaBaseBlock.HEIGHT) != 0) {
            if (!context.getLevel().isClientSide && context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(Component.literal("This antenna base already has a mast top."), true);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        BlockPos topPos = context.getClickedPos().above();
        // The block above must be replaceable, such as air, or the top is refused.
        if (!context.getLevel().getBlockState(topPos).canBeReplaced()) {
            if (!context.getLevel().isClientSide && context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(Component.literal("The mast needs a clear block above its base."), true);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        if (!context.getLevel().isClientSide) {
            context.getLevel().setBlock(topPos, TorchCannon.RADIO_MAST_PART.get().defaultBlockState(), Block.UPDATE_ALL);
            // HEIGHT 1 records the single part just placed at base+1, and the segment item uses
            // this value to work out where the next part goes.
            context.getLevel().setBlock(context.getClickedPos(), base.setValue(AntennaBaseBlock.HEIGHT, 1), Block.UPDATE_ALL);
            context.getLevel().playSound(null, context.getClickedPos(), SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.8F, 1.2F);
            // The item is consumed unless the user is in instant-build mode; a use with no player
            // also consumes it.
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
