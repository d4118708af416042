/*
 * Builds the screen menu for a cabinet that stores cannon torches and gunpowder. It has twelve
 * cabinet slots: eight that take only torches, then four that take only gunpowder. The player's 27
 * main slots and 9 hotbar slots follow. The server passes the block entity directly, while the
 * client reads the block position from the open packet and looks up its local copy. startOpen in
 * the constructor is paired with stopOpen in removed, and shift-clicks are routed by item type
 * between the cabinet and the player's slots.
 */
package com.example.examplemod.menu;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CannonCabinetMenu extends AbstractContainerMenu {
    public static final int CABINET_SLOTS = 12;
    private final Container cabinet;

    /**
     * Client-side constructor: the buffer must start with the cabinet's block position, written by
     * the side that opened the menu.
     */
    public CannonCabinetMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory, findClientContainer(playerInventory, data.readBlockPos()));
    }

    public CannonCabinetMenu(int containerId, Inventory playerInventory, CannonCabinetBlockEntity cabinet) {
        this(containerId, playerInventory, (Container) cabinet);
    }

    private CannonCabinetMenu(int containerId, Inventory playerInventory, Container cabinet) {
        super(TorchCannon.CANNON_CABINET_MENU.get(), containerId);
        this.cabinet = cabinet;
        // Throws if the container has fewer than 12 slots, since cabinet indices 0 to 11 are bound
        // below.
        checkContainerSize(cabinet, CABINET_SLOTS);
        cabinet.startOpen(playerInventory.player);

        // Menu slots 0 to 7 back cabinet slots 0 to 7 in a single row, 18 pixels apart.
        for (int i = 0; i < 8; i++) {
            int slotIndex = i;
            this.addSlot(new Slot(cabinet, i, 17 + i * 18, 28) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.is(TorchCannon.CANNON_TORCH.get());
                }

                // The last torch slot holds fewer torches than the others.
                @Override
                public int getMaxStackSize() {
                    return slotIndex == 7 ? 12 : 16;
                }

                @Override
                public int getMaxStackSize(ItemStack stack) {
                    // Applies the slot's cap on top of the item's own limit, so a torch that
                    // stacks to 64 fits 16 here, or 12 in slot 7.
                    return Math.min(getMaxStackSize(), stack.getMaxStackSize());
                }
            });
        }

        // Menu slots 8 to 11 back cabinet slots 8 to 11, so menu and cabinet indices match for the
        // whole first 12 slots.
        for (int i = 0; i < 4; i++) {
            this.addSlot(new Slot(cabinet, 8 + i, 53 + i * 18, 59) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.is(Items.GUNPOWDER);
                }
            });
        }

        // Menu slots 12 to 38 are the player's main inventory (inventory indices 9 to 35), and
        // menu slots 39 to 47 below are the hotbar (inventory indices 0 to 8).
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 101 + row * 18));
            }
        }

        for (int column = 0; column < 9; ++column) {
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 159));
        }
    }

    private static Container findClientContainer(Inventory inventory, BlockPos pos) {
        // Falls back to an empty 12-slot container when the client has no cabinet at that
        // position, so the same slot layout can still be built.
        return inventory.player.level().getBlockEntity(pos) instanceof CannonCabinetBlockEntity cabinet
                ? cabinet : new SimpleContainer(CABINET_SLOTS);
    }

    public Container getCabinet() {
        return cabinet;
    }

    @Override
    public boolean stillValid(Player player) {
        return cabinet.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        // Items from the cabinet go to the player's slots, searched from the end so the hotbar
        // fills first. Items from the player go by type: torches only to slots 0 to 7 and
        // gunpowder only to slots 8 to 11.
        if (index < CABINET_SLOTS) {
            if (!moveItemStackTo(stack, CABINET_SLOTS, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(TorchCannon.CANNON_TORCH.get())) {
            if (!moveItemStackTo(stack, 0, 8, false)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(Items.GUNPOWDER)) {
            if (!moveItemStackTo(stack, 8, CABINET_SLOTS, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Any other item has no cabinet slot that accepts it, so nothing moves.
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // If no items moved, EMPTY is returned so the caller stops repeating the shift-click.
        if (stack.getCount() == result.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return result;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closes the cabinet for this player, matching the startOpen call in the constructor.
        cabinet.stopOpen(player);
    }
}
