// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu: the slots of the containers it shows, the player's among them, and how items move between them. */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    public abstract boolean stillValid(Player player);

    /** A shift-click on a slot: moves its stack elsewhere and answers what was there, or empty when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** The menu is closed. */
    public void removed(Player player) {
    }

    /**
     * Moves a stack into the slots from startIndex up to endIndex (or back down from it): first
     * onto stacks of the same item, then into the first empty slots that take it, never past what
     * a slot holds. Answers whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        // The game fills at most one empty slot per call, while here the rest spills into further
        // empty slots.
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < endIndex - startIndex && !stack.isEmpty(); i++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - i : startIndex + i);
                ItemStack held = slot.getItem();
                int room = slot.getMaxStackSize(stack) - held.getCount();
                if (room <= 0) continue;
                if (pass == 0 && !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                    int amount = Math.min(room, stack.getCount());
                    held.grow(amount);
                    stack.shrink(amount);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && held.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(room, stack.getCount())));
                    moved = true;
                }
            }
        }
        return moved;
    }

    // Numbers kept in step with the client, and slot clicks.
    private final java.util.List<DataSlot> dataSlots = new java.util.ArrayList<>();

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    /** The menu's numbers as the server holds them, for the client's copy to take with setData. */
    public java.util.List<DataSlot> getDataSlots() {
        return dataSlots;
    }

    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    private ItemStack carried = ItemStack.EMPTY;

    /** The stack on the cursor. */
    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** A click on a slot: with an empty cursor it takes the slot's stack up, otherwise it puts the cursor's stack down where it may go. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only PICKUP is handled and button is ignored. The game also swaps different stacks,
        // merges like ones and splits a stack on a right-click.
        if (slotId < 0 || slotId >= slots.size() || clickType != ClickType.PICKUP) return;
        Slot slot = slots.get(slotId);
        if (carried.isEmpty()) {
            if (slot.hasItem() && slot.mayPickup(player)) {
                carried = slot.getItem();
                slot.set(ItemStack.EMPTY);
            }
        } else if (!slot.hasItem() && slot.mayPlace(carried)) {
            slot.set(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** A button of the screen pressed; answers whether the menu did anything. */
    public boolean clickMenuButton(Player player, int buttonId) {
        return false;
    }
}
