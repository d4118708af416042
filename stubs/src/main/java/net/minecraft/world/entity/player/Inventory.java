// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (the first 9 the hotbar, selected the main hand) and the off hand. */
public class Inventory implements Container {
    /**
     * The game's inventory also holds 4 armor slots, 41 slots in all, where this one has 37.
     */
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int getContainerSize() {
        return items.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size());
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else offhand.set(slot - items.size(), stack);
    }

    /** Each held stack's item ticks; the selected flag is whether the slot's index in its list is the selected one, as in the game. */
    public void tick() {
        for (List<ItemStack> list : List.of(items, offhand)) {
            for (int slot = 0; slot < list.size(); slot++) {
                if (!list.get(slot).isEmpty()) list.get(slot).inventoryTick(player.level(), player, slot, selected == slot);
            }
        }
    }

    public void setChanged() {
    }

    /**
     * Puts a stack in: first onto stacks of the same item, then into empty slots. The given stack
     * keeps what did not fit; answers whether anything went in.
     */
    public boolean add(ItemStack stack) {
        // The game tops up the selected slot and the off hand first, and in creative keeps none of
        // the stack. Here slots fill from 0 and never reach the off hand.
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(slot, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.getCount() < before;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty) && offhand.get(0).isEmpty();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return slot < items.size() ? ContainerHelper.removeItem(items, slot, amount) : ContainerHelper.removeItem(offhand, slot - items.size(), amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return slot < items.size() ? ContainerHelper.takeItem(items, slot) : ContainerHelper.takeItem(offhand, slot - items.size());
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        items.replaceAll(stack -> ItemStack.EMPTY);
        offhand.replaceAll(stack -> ItemStack.EMPTY);
    }
}
