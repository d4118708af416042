/*
 * Lets a wrench carry a loose rope end from a harpoon cannon or signal flare cannon. beginCarrying
 * stores the source position and dimension on the wrench. A click on a block then asks the source
 * block entity to fasten the rope at the clicked point, and a sneak-use in the air fastens it on
 * the block under the player. On success both keys are removed; on failure the player gets a
 * message and keeps carrying the end. doesSneakBypassUse sends sneaking clicks to a turret base
 * only while no rope is carried.
 */
package com.example.examplemod.item;

import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CannonWrenchItem extends Item {
    public CannonWrenchItem(Properties properties) { super(properties); }

    public static void beginCarrying(Player player, ItemStack wrench, BlockPos source) {
        // copyTag returns a copy, so the edited tag must be written back with set.
        CompoundTag tag = wrench.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putLong("LooseRopeSource", source.asLong());
        tag.putString("LooseRopeDimension", player.level().dimension().location().toString());
        wrench.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** A sneaking click reaches a turret base, whose wrench branches read the sneak; a carried rope end still fastens through useOn. */
    @Override public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        // The result is true only when the block is a SignalFlareCannonBaseBlock and the wrench
        // holds no LooseRopeSource key.
        return level.getBlockState(pos).getBlock() instanceof SignalFlareCannonBaseBlock
            && !stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains("LooseRopeSource");
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        ItemStack wrench = context.getItemInHand();
        CompoundTag tag = wrench.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Without a carried end the wrench does nothing on blocks, and PASS lets other handling
        // run.
        if (!tag.contains("LooseRopeSource")) return InteractionResult.PASS;
        if (!context.getLevel().isClientSide) {
            BlockPos source = BlockPos.of(tag.getLong("LooseRopeSource"));
            BlockEntity be = context.getLevel().getBlockEntity(source);
            // The harpoon cannon is tried first, then the signal flare cannon. Any other or
            // missing block entity at the source leaves fastened false.
            boolean fastened = be instanceof HarpoonCannonBlockEntity cannon
                ? cannon.fastenedLooseRope(player, context.getClickedPos(), context.getClickLocation(), context.getClickedFace())
                : (be instanceof SignalFlareCannonBlockEntity mount && mount.fastenedLooseHarpoonRope(player, context.getClickedPos(), context.getClickLocation(), context.getClickedFace()));
            // Both keys are cleared together so the wrench stops carrying the rope.
            if (fastened) {
                tag.remove("LooseRopeSource");
                tag.remove("LooseRopeDimension");
                wrench.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            } else player.displayClientMessage(Component.literal("Still carrying the rope end."), true);
        }
        // Success is returned even when fastening fails, so the click is still used up by the
        // wrench.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack wrench = player.getItemInHand(hand);
        CompoundTag tag = wrench.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Sneak-use drops the carried rope end on the block below the player
        if (player.isShiftKeyDown() && tag.contains("LooseRopeSource")) {
            if (!level.isClientSide) {
                BlockPos source = BlockPos.of(tag.getLong("LooseRopeSource"));
                // The floor is the block under the block containing the player's position. For
                // example, a player standing at y 64.0 is in block 64, so the rope is fastened at
                // y 63.
                BlockPos floor = BlockPos.containing(player.position()).below();
                BlockEntity be = level.getBlockEntity(source);
                boolean fastened = be instanceof HarpoonCannonBlockEntity cannon
                    ? cannon.fastenedLooseRope(player, floor, player.position(), Direction.UP)
                    : (be instanceof SignalFlareCannonBlockEntity mount && mount.fastenedLooseHarpoonRope(player, floor, player.position(), Direction.UP));
                if (fastened) {
                    tag.remove("LooseRopeSource");
                    tag.remove("LooseRopeDimension");
                    wrench.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                } else player.displayClientMessage(Component.literal("Could not drop the rope here; move onto a clear solid block."), true);
            }
            return InteractionResultHolder.sidedSuccess(wrench, level.isClientSide);
        }
        // A use without sneaking, or without a carried rope, passes unchanged.
        return InteractionResultHolder.pass(wrench);
    }
}
