/*
 * Fits the crane_pivot_small head onto a signal flare cannon. The formation is found from the
 * clicked block, and the click is handled only when its core holds a SignalFlareCannonBlockEntity
 * and its size is at least 1. installHead returns false when it will not fit the head.
 */
package com.example.examplemod.item;

import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class SmallPivotCraneHeadItem extends Item {
    public SmallPivotCraneHeadItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        SignalFlareCannonBaseBlock.Formation formation = SignalFlareCannonBaseBlock.findFormation(context.getLevel(), context.getClickedPos());
        if (!(context.getLevel().getBlockEntity(formation.core()) instanceof SignalFlareCannonBlockEntity cannon)) return InteractionResult.PASS;
        if (formation.size() < 1) return InteractionResult.FAIL;
        if (!context.getLevel().isClientSide) {
            // On refusal the item stays in hand and the player is told to remove the installed
            // head first.
            if (!cannon.installHead("crane_pivot_small")) {
                if (context.getPlayer() != null) context.getPlayer().displayClientMessage(Component.literal("Remove the installed head before fitting the Small Pivot Crane Head."), true);
                return InteractionResult.FAIL;
            }
            if (context.getPlayer() != null) {
                // The item is used up only when a non-creative player fits it; with no player it
                // is kept.
                if (!context.getPlayer().isCreative()) context.getItemInHand().shrink(1);
                context.getPlayer().displayClientMessage(Component.literal("Installed Small Pivot Crane head."), true);
            }
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
