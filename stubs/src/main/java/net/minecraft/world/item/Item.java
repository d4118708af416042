// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
    /**
     * Kept on the item here, not as a data component on each stack as in the game, so no stack can
     * change its own limit.
     */
    final int maxStackSize;
    private final net.minecraft.world.item.component.ItemAttributeModifiers attributes;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.attributes = properties.attributes == null ? net.minecraft.world.item.component.ItemAttributeModifiers.builder().build() : properties.attributes;
    }

    /** The attribute changes the item gives where it is held. */
    public net.minecraft.world.item.component.ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributes;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** Whether a sneaking player's use of this item on a block still uses the block first. */
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return false;
    }

    /** Called each tick for a stack in an entity's inventory. */
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    /** Hands the client its extensions for this item; the client asks once, as it sets the item up. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** The attribute changes the item gives where it is held (the player's reach applies them). */
        net.minecraft.world.item.component.ItemAttributeModifiers attributes;

        public Properties attributes(net.minecraft.world.item.component.ItemAttributeModifiers modifiers) {
            this.attributes = modifiers;
            return this;
        }
    }

    // One of this item.
    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** Whether a player may throw the stack out; false keeps it from leaving the inventory. */
    public boolean onDroppedByPlayer(ItemStack stack, net.minecraft.world.entity.player.Player player) {
        return true;
    }
}
