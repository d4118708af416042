package com.example.examplemod.item;

import com.example.examplemod.entity.WhipLashProjectile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Used in the air, the whip cracks a lash from the player's eyes along the look; the whip is kept. */
public class WhipItem extends Item {
    public WhipItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The lash is spawned only on the server.
        if (!level.isClientSide) {
            WhipLashProjectile lash = new WhipLashProjectile(level, player);
            lash.setPos(player.getEyePosition());
            Vec3 look = player.getLookAngle();
            // At 0.8 blocks a tick, the lash's 6-tick life reaches about 4.7 blocks.
            lash.shoot(look.x, look.y, look.z, 0.8F, 0.0F);
            level.addFreshEntity(lash);
        }
        // The stack goes back unshrunk, so the whip is never used up.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
