/*
 * Links a handheld controller either to a monitor or Viewfinder target handled by
 * VistaControllerCompat, or to a machine found by ControllerLinking, and then starts controlling
 * it. Using the item on a block links the stack. Using it again on the same machine, or using it
 * in the air, starts a CannonControlSessions session for the server player. The two links are kept
 * apart: linking a machine clears the Vista link first, and use tries the Vista link before the
 * machine link.
 */
package com.example.examplemod.item;

import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.example.examplemod.compat.VistaControllerCompat;
import com.example.examplemod.control.CannonControlSessions;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class HandheldControllerItem extends Item {
    public HandheldControllerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Vista targets come before machines. Shift-click links the target on both sides, while a
        // plain click on the server tries to control the linked view and explains how to link when
        // that fails.
        if (context.getPlayer() != null && VistaControllerCompat.isVistaControlTarget(context.getLevel(), context.getClickedPos())) {
            if (context.getPlayer().isShiftKeyDown()) {
                VistaControllerCompat.linkFromTarget(context.getLevel(), context.getClickedPos(), context.getPlayer(), context.getItemInHand());
            } else if (!context.getLevel().isClientSide && context.getPlayer() instanceof ServerPlayer serverPlayer && !VistaControllerCompat.controlLinked(context.getItemInHand(), serverPlayer)) {
                context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal("Shift-right-click this monitor or Viewfinder first to link it."), true);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        // The clicked block is resolved by ControllerLinking.findCannonBase. A null result means
        // the click is passed on.
        BlockPos cannon = ControllerLinking.findCannonBase(context.getLevel(), context.getClickedPos());
        if (cannon == null) return InteractionResult.PASS;
        if (!context.getLevel().isClientSide) {
            BlockPos existing = ControllerLinking.getLinkedCannon(context.getItemInHand());
            // A second click on the machine this stack is already linked to starts control instead
            // of linking again, and CONSUME ends the use there.
            if (cannon.equals(existing) && context.getPlayer() instanceof ServerPlayer serverPlayer) {
                CannonControlSessions.start(serverPlayer, cannon);
                return InteractionResult.CONSUME;
            }
            // The Vista link is cleared because use tries it first, and a stale Vista link would
            // otherwise take over from the new machine link.
            VistaControllerCompat.clearLink(context.getItemInHand());
            ControllerLinking.setLinkedCannon(context.getItemInHand(), cannon);
            if (context.getPlayer() != null) {
                // The message depends on what stands at the linked position: a searchlight base, a
                // stabilising leg, or anything else, which is called a cannon.
                context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal(
                    context.getLevel().getBlockEntity(cannon) instanceof WorkLightBaseBlockEntity
                        ? "Portable controller linked to this searchlight."
                        : context.getLevel().getBlockEntity(cannon) instanceof StabilisingLegBlockEntity
                        ? "Portable controller linked to this stabilising leg. Press use to control it; SPACE toggles it."
                        : "Portable controller linked to this cannon."), true);
            }
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockPos cannon = ControllerLinking.getLinkedCannon(stack);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // When the Vista link takes control, the machine link is never checked.
            if (VistaControllerCompat.controlLinked(stack, serverPlayer)) {
                return InteractionResultHolder.success(stack);
            }
            // A link that isValidCannon rejects gets a message instead of a session.
            if (!ControllerLinking.isValidCannon(level, cannon)) {
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("This controller is not linked to a valid controllable machine."), true);
                return InteractionResultHolder.fail(stack);
            }
            CannonControlSessions.start(serverPlayer, cannon);
        }
        // The client returns success without checking any link, and only the server decides what
        // happens.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
