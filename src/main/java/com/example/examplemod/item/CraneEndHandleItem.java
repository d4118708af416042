/*
 * Acts as a held handle for a crane end block entity, whose position and dimension are kept in the
 * stack's custom data. resolve turns that data back into the live block entity. useOn attaches the
 * carried end to the clicked face and uses up the handle. Dropping the item releases the end
 * instead.
 */
package com.example.examplemod.item;

import com.example.examplemod.blockentity.PhysicalCraneEndBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

public class CraneEndHandleItem extends Item {
    public CraneEndHandleItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns null when the stack has no position, when the player's current dimension differs
     * from the stored one, or when the block there is no longer a crane end.
     */
    public static PhysicalCraneEndBlockEntity resolve(Player player, ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("CraneEnd")
                || !player.level().dimension().location().toString().equals(tag.getString("Dimension"))) {
            return null;
        }
        return player.level().getBlockEntity(BlockPos.of(tag.getLong("CraneEnd"))) instanceof PhysicalCraneEndBlockEntity end
                ? end
                : null;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        if (!context.getLevel().isClientSide) {
            PhysicalCraneEndBlockEntity end = resolve(player, context.getItemInHand());
            Direction face = context.getClickedFace();
            // The contact point is pushed 0.005 blocks out along the clicked face's normal, e.g. a
            // click on an upward face at y 64.0 becomes 64.005, just outside the block.
            Vec3 contact = context.getClickLocation()
                    .add(face.getStepX() * 0.005, face.getStepY() * 0.005, face.getStepZ() * 0.005);
            // The handle is used up only when this player carries the end and the attachment
            // succeeds; otherwise it stays in hand.
            if (end != null && end.isCarriedBy(player)
                    && end.attachTo(context.getClickedPos(), contact, face)) {
                context.getItemInHand().setCount(0);
            }
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public boolean onDroppedByPlayer(net.minecraft.world.item.ItemStack stack, Player player) {
        if (!player.level().isClientSide) {
            PhysicalCraneEndBlockEntity end = resolve(player, stack);
            // Only the carrying player's drop releases the end.
            if (end != null && end.isCarriedBy(player)) end.release();
            // The stack is emptied on the server whether or not an end was found.
            stack.setCount(0);
        }
        // Returning false refuses the drop, so no item entity is spawned.
        return false;
    }
}
