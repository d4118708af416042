/*
 * Behaves exactly like the rocket it extends, with its own entity type; the parent constructor
 * sets the large rocket item first, and this constructor then replaces it with the small rocket
 * item.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class SmallRocketProjectile extends RocketLauncherProjectile {
    public SmallRocketProjectile(EntityType<? extends SmallRocketProjectile> type, Level level) {
        super(type, level);
        setItem(new ItemStack(TorchCannon.SMALL_LAUNCHER_ROCKET.get()));
    }

    public SmallRocketProjectile(Level level, double x, double y, double z) {
        this(TorchCannon.SMALL_ROCKET_PROJECTILE.get(), level);
        setPos(x, y, z);
    }
}
