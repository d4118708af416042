// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** The creative inventory: the selected tab's items, nine to a row, in five rows of slots. */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(), player.getInventory(), Component.empty());
        imageWidth = 195;
        imageHeight = 136;
    }

    /** Shows a tab's items from its first row. */
    public void selectTab(CreativeModeTab tab) {
        List<ItemStack> items = tab.getDisplayItems();
        for (int slot = 0; slot < menu.slots.size(); slot++) menu.slots.get(slot).set(slot < items.size() ? items.get(slot) : ItemStack.EMPTY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    /** The slots the creative inventory shows a tab's items in. */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        ItemPickerMenu() {
            super(null, 0);
            SimpleContainer shown = new SimpleContainer(45);
            for (int row = 0; row < 5; row++) {
                for (int column = 0; column < 9; column++) addSlot(new Slot(shown, row * 9 + column, 9 + column * 18, 18 + row * 18));
            }
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }
    }
}
