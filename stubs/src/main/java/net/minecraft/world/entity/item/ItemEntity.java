// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item lying in the world, as a broken block drops it. */
public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        // The item starts at rest here, while the game's constructor gives it a small random toss.
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    // Ticks before a player may pick the item up.
    /** No one picks items up in the stand-in, so the delay is not kept. */
    public void setPickUpDelay(int ticks) {
    }
}
