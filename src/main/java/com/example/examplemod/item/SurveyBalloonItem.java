package com.example.examplemod.item;

import com.example.examplemod.entity.SurveyBalloonCrateEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Used on a block it places the tethered balloon; used in the air it throws the balloon in its crate. */
public class SurveyBalloonItem extends BlockItem {
    public SurveyBalloonItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The crate is spawned only on the server. The client still returns success so the hand
        // swings.
        if (!level.isClientSide) {
            // Thrown from the eyes at 0.6 blocks a tick along the look.
            level.addFreshEntity(new SurveyBalloonCrateEntity(level, player.getEyePosition(), player.getLookAngle().scale(0.6)));
            // One balloon is used up per throw, and none in creative.
            if (!player.isCreative()) stack.shrink(1);
        }
        // This path runs only for use in the air. Using the item on a block places it through the
        // normal block item.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
