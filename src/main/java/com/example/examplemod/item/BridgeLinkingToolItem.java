/*
 * Links a rope bridge builder to rope selections in two stages. Clicking a builder asks it to
 * begin a link and, on success, stores the builder's position, dimension and first rope id on the
 * stack. A later click elsewhere in the same dimension sends the exact hit location to that
 * builder to pick a second rope, and its id is saved when the selection succeeds. Chat messages
 * cover the cases of no link yet, a different dimension, or a builder that is gone.
 */
package com.example.examplemod.item;

import com.example.examplemod.blockentity.RopeBridgeBuilderBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class BridgeLinkingToolItem extends Item {
    public BridgeLinkingToolItem(Properties p) { super(p); }

    /**
     * Overwrites the builder and dimension and always clears SelectedRopeB, so an old second
     * selection never outlives a new link. A null ropeA leaves any earlier SelectedRopeA in place.
     */
    public static void bind(ItemStack stack, BlockPos pos, Level level, UUID ropeA) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> {
            t.putLong("BridgeBuilder", pos.asLong());
            t.putString("BridgeDimension", level.dimension().location().toString());
            if (ropeA != null) t.putUUID("SelectedRopeA", ropeA);
            t.remove("SelectedRopeB");
        });
    }

    /**
     * A null ropeB writes nothing and keeps the previous value.
     */
    private static void markSecond(ItemStack stack, UUID ropeB) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> {
            if (ropeB != null) t.putUUID("SelectedRopeB", ropeB);
        });
    }

    @Override
    public InteractionResult useOn(UseOnContext c) {
        // The builder calls need a player, so a click with no player passes.
        if (c.getPlayer() == null) return InteractionResult.PASS;
        ItemStack stack = c.getItemInHand();
        if (c.getLevel().getBlockEntity(c.getClickedPos()) instanceof RopeBridgeBuilderBlockEntity builder) {
            // The stack is bound only on the server, and only when beginLink accepts the player.
            if (!c.getLevel().isClientSide && builder.beginLink(c.getPlayer())) bind(stack, c.getClickedPos(), c.getLevel(), builder.selectedRopeA());
            return InteractionResult.sidedSuccess(c.getLevel().isClientSide);
        }
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("BridgeBuilder")) {
            if (!c.getLevel().isClientSide) c.getPlayer().displayClientMessage(Component.literal("Click a Rope Bridge Builder first"), true);
            return InteractionResult.sidedSuccess(c.getLevel().isClientSide);
        }
        // The dimension is compared as the string form of its resource location. This stops a
        // stored position from being resolved in a different world.
        if (!tag.getString("BridgeDimension").equals(c.getLevel().dimension().location().toString())) {
            if (!c.getLevel().isClientSide) c.getPlayer().displayClientMessage(Component.literal("The linked Bridge Builder is in another dimension"), true);
            return InteractionResult.sidedSuccess(c.getLevel().isClientSide);
        }
        if (!c.getLevel().isClientSide) {
            BlockPos p = BlockPos.of(tag.getLong("BridgeBuilder"));
            if (c.getLevel().getBlockEntity(p) instanceof RopeBridgeBuilderBlockEntity linkedBuilder) {
                // The precise click vector is passed on, not just the block position, so the
                // builder can choose a rope at that point.
                if (linkedBuilder.selectSecond(c.getPlayer(), c.getClickLocation())) markSecond(stack, linkedBuilder.selectedRopeB());
            } else c.getPlayer().displayClientMessage(Component.literal("The linked Bridge Builder is missing"), true);
        }
        return InteractionResult.sidedSuccess(c.getLevel().isClientSide);
    }
}
