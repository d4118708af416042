/*
 * Ties a firing cord to a cannon and later pulls it to fire. The cannon's position is kept as a
 * packed long in the stack's custom data: attach writes it, and use reads it to pull the cord on a
 * field gun or a large signal-flare cannon. detach clears it after a successful pull, or when the
 * link can't be used. useOn either gives the stack to a clicked field gun or passes it to the
 * nearest large-cannon or mortar head nearby.
 */
package com.example.examplemod.item;

import com.example.examplemod.blockentity.FieldGunBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;

import net.minecraft.core.BlockPos;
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

public class FiringCordItem extends Item {
    private static final String CANNON_POS = "LargeCannonCordPos";

    public FiringCordItem(Properties properties) {
        super(properties);
    }

    public static void attach(ItemStack stack, BlockPos pos) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong(CANNON_POS, pos.asLong()));
    }

    private static BlockPos attachedCannon(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Without the key the result is null, rather than the position a zero long would decode
        // to.
        return tag.contains(CANNON_POS) ? BlockPos.of(tag.getLong(CANNON_POS)) : null;
    }

    private static void detach(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(CANNON_POS));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        BlockPos clicked = context.getClickedPos();
        if (level.getBlockEntity(clicked) instanceof FieldGunBlockEntity fieldGun) {
            if (!level.isClientSide) fieldGun.attachCord(player, context.getItemInHand());
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        SignalFlareCannonBlockEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Scans a 13 by 9 by 13 box centred on the clicked block. Because the comparison is
        // strict, the first cannon found is kept when two are equally close.
        for (BlockPos candidate : BlockPos.betweenClosed(clicked.offset(-6, -4, -6), clicked.offset(6, 4, 6))) {
            if (level.getBlockEntity(candidate) instanceof SignalFlareCannonBlockEntity cannon && (cannon.getInstalledHead().equals("large_cannon") || cannon.getInstalledHead().equals("mortar"))) {
                double distance = candidate.distSqr(clicked);
                if (distance < nearestDistance) {
                    nearest = cannon;
                    nearestDistance = distance;
                }
            }
        }
        if (nearest == null) return InteractionResult.PASS;
        // Only the server passes the cord to the cannon. The client runs the same search, so both
        // sides agree on success or pass.
        if (!level.isClientSide) {
            if (nearest.getInstalledHead().equals("mortar")) {
                nearest.useMortarItem(context.getItemInHand(), player);
            } else {
                nearest.useLargeCannonItem(context.getItemInHand(), player);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockPos pos = attachedCannon(stack);
        // isLoaded is checked first, so a cannon in an unloaded area falls through to the failure
        // branch.
        if (pos != null && level.isLoaded(pos) && level.getBlockEntity(pos) instanceof FieldGunBlockEntity fieldGun) {
            // The link is cleared only when the pull reports success, so after a failed pull the
            // cord stays attached for another try.
            if (!level.isClientSide && fieldGun.pullCord(player)) {
                detach(stack);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // A signal-flare cannon accepts the pull only from the player it recorded as holding its
        // large cord.
        if (pos != null && level.isLoaded(pos) && level.getBlockEntity(pos) instanceof SignalFlareCannonBlockEntity cannon && player.getUUID().equals(cannon.getLargeFiringCordPlayer())) {
            if (!level.isClientSide && cannon.pullLargeFiringCord(player)) {
                detach(stack);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        if (!level.isClientSide) player.displayClientMessage(Component.literal("Attach this firing cord to a loaded large cannon first."), true);
        // Every other case clears the stored position, which resets a cord that points at a
        // missing or changed block.
        detach(stack);
        return InteractionResultHolder.fail(stack);
    }
}
