/*
 * Builds a menu for linking a signal flare cannon, stabilising leg or universal bearing to
 * wireless frequencies. Each listed action gets two one-item slots that hold copies of items as
 * frequency references, and the player's inventory follows them. The server passes the block
 * entity's action list and frequency container. The client reads the position and action ordinals
 * from the buffer and makes a local container instead. Clicks and shift-clicks on frequency slots
 * only copy or clear a single item and leave the player's stacks untouched. The action count sets
 * the slot layout both here and in getInventoryY.
 */
package com.example.examplemod.menu;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CannonLinkMenu extends AbstractContainerMenu {
    private final BlockPos cannonPos;
    private final List<SignalFlareCannonBlockEntity.WirelessAction> actions;
    /**
     * Number of leading menu slots that hold frequency items (two slots per action).
     * The trailing slots are the player's inventory, which {@link #clicked} routes
     * through the default handling.
     */
    private final int frequencySlotCount;

    /**
     * Client constructor: the buffer holds the block position, then a count, then that many action
     * ordinals.
     */
    public CannonLinkMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, data.readBlockPos(), readActions(data), null);
    }

    public CannonLinkMenu(int id, Inventory inventory, BlockPos cannonPos, SignalFlareCannonBlockEntity cannon) {
        this(id, inventory, cannonPos, cannon.getWirelessActions(), cannon.getWirelessFrequencyContainer());
    }

    public CannonLinkMenu(int id, Inventory inventory, BlockPos pos, StabilisingLegBlockEntity leg) {
        this(id, inventory, pos, leg.getWirelessActions(), leg.getWirelessFrequencyContainer());
    }

    public CannonLinkMenu(int id, Inventory inventory, BlockPos pos, UniversalBearingBlockEntity bearing) {
        this(id, inventory, pos, bearing.getWirelessActions(), bearing.getWirelessFrequencyContainer());
    }

    private CannonLinkMenu(int id, Inventory inventory, BlockPos cannonPos,
                           List<SignalFlareCannonBlockEntity.WirelessAction> actions,
                           Container suppliedFrequencies) {
        super(TorchCannon.CANNON_LINK_MENU.get(), id);
        this.cannonPos = cannonPos;
        this.actions = actions;
        // With no supplied container, as on the client, the local one has two slots for every
        // action value, so either indexing scheme below stays in range.
        Container frequencies = suppliedFrequencies == null
                ? new SimpleContainer(SignalFlareCannonBlockEntity.WirelessAction.values().length * 2)
                : suppliedFrequencies;
        this.frequencySlotCount = actions.size() * 2;

        // Actions sit two per row with rows 30 pixels apart. For 3 actions, rows is 2 and the
        // inventory starts at y = 42 + 60 = 102.
        int rows = (actions.size() + 1) / 2;
        int inventoryY = 42 + rows * 30;
        for (int i = 0; i < actions.size(); i++) {
            SignalFlareCannonBlockEntity.WirelessAction action = actions.get(i);
            boolean leftColumn = i % 2 == 0;
            int x = leftColumn ? 104 : 258;
            int y = 25 + (i / 2) * 30;
            // A container sized for exactly the listed actions is packed and indexed by
            // list position; otherwise the slots follow the action's ordinal.
            int backing = frequencies.getContainerSize() == actions.size() * 2
                    ? i * 2 : action.ordinal() * 2;
            // Example: an action at list position 1 with ordinal 3 uses container slots 2 and 3
            // when packed, or slots 6 and 7 otherwise.
            this.addSlot(oneItemSlot(frequencies, backing, x, y));
            this.addSlot(oneItemSlot(frequencies, backing + 1, x + 22, y));
        }

        // Menu slots from frequencySlotCount onward are the player's 27 main slots and then the 9
        // hotbar slots, placed 58 pixels below the top inventory row.
        int inventoryX = 79;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                addSlot(new Slot(inventory, col + row * 9 + 9, inventoryX + col * 18, inventoryY + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            addSlot(new Slot(inventory, col, inventoryX + col * 18, inventoryY + 58));
        }
    }

    /**
     * Builds a frequency slot that holds one item and refuses pickup, so default slot handling
     * cannot take the reference out.
     */
    private static Slot oneItemSlot(Container container, int index, int x, int y) {
        return new Slot(container, index, x, y) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean mayPickup(Player player) {
                return false;
            }
        };
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only clicks on the frequency slots are intercepted; player-inventory slots
        // go through the default handling. A right click or an empty cursor clears the
        // slot, anything else copies the carried item as a one-item frequency reference.
        if (slotId < 0 || slotId >= frequencySlotCount) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        Slot slot = this.slots.get(slotId);
        ItemStack carried = this.getCarried();
        // The carried stack itself is left unchanged; only a one-item copy goes into the slot.
        if (!carried.isEmpty() && button != 1) {
            ItemStack frequency = carried.copy();
            frequency.setCount(1);
            slot.set(frequency);
        } else {
            slot.set(ItemStack.EMPTY);
        }
        slot.setChanged();
    }

    /**
     * The reads must match the writer's order: a count, then one ordinal per action, each used as
     * an index into WirelessAction.values().
     */
    private static List<SignalFlareCannonBlockEntity.WirelessAction> readActions(RegistryFriendlyByteBuf data) {
        int count = data.readVarInt();
        ArrayList<SignalFlareCannonBlockEntity.WirelessAction> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            result.add(SignalFlareCannonBlockEntity.WirelessAction.values()[data.readVarInt()]);
        }
        return result;
    }

    public List<SignalFlareCannonBlockEntity.WirelessAction> getActions() {
        return actions;
    }

    /**
     * Repeats the constructor's layout formula, so the two must be changed together.
     */
    public int getInventoryY() {
        return 42 + ((actions.size() + 1) / 2) * 30;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 squared, so the menu stays open within 8 blocks of the block's centre, as long
        // as a block entity of one of the three linkable types is still there.
        return player.distanceToSqr(cannonPos.getX() + 0.5, cannonPos.getY() + 0.5, cannonPos.getZ() + 0.5) <= 64.0
                && (player.level().getBlockEntity(cannonPos) instanceof SignalFlareCannonBlockEntity
                || player.level().getBlockEntity(cannonPos) instanceof StabilisingLegBlockEntity
                || player.level().getBlockEntity(cannonPos) instanceof UniversalBearingBlockEntity);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        // Shift-clicking a frequency slot just clears it; nothing is returned to the player.
        if (index < frequencySlotCount) {
            slot.set(ItemStack.EMPTY);
            slot.setChanged();
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        // Shift-clicking an inventory stack copies one item into the first empty frequency slot
        // and leaves the stack as it is. When every frequency slot is filled, nothing happens.
        for (int i = 0; i < frequencySlotCount; i++) {
            if (!this.slots.get(i).hasItem()) {
                ItemStack frequency = stack.copy();
                frequency.setCount(1);
                this.slots.get(i).set(frequency);
                this.slots.get(i).setChanged();
                return ItemStack.EMPTY;
            }
        }
        // Every path returns EMPTY, which ends the caller's repeat of the shift-click after one
        // step.
        return ItemStack.EMPTY;
    }
}
