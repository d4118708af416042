/*
 * Handles a player clicking a block on a moving Create contraption: the click counts only when the
 * held item is a FuelNozzleItem and FuelNozzleItem.connectToContraption, given the contraption and
 * localPos, returns true.
 */
package com.example.examplemod.compat;

import com.example.examplemod.item.FuelNozzleItem;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Moving-Contraption aware nozzle connection interaction. */
public class MovingFuelingPortInteraction extends MovingInteractionBehaviour {
    @Override
    public boolean handlePlayerInteraction(Player player, InteractionHand hand, BlockPos localPos, AbstractContraptionEntity contraption) {
        ItemStack stack = player.getItemInHand(hand);
        return stack.getItem() instanceof FuelNozzleItem
                && FuelNozzleItem.connectToContraption(stack, player, contraption, localPos);
    }
}
