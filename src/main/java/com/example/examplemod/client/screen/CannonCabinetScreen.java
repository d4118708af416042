/*
 * Paints a container screen for the cabinet entirely from solid-color fills instead of a texture:
 * a bordered body, an upper panel holding a row of eight slot frames above a row of four, and a
 * lower panel with the three-row player inventory and hotbar. The base class draws the actual
 * slots and items over these frames from the menu's slot positions, so frame offsets here and slot
 * coordinates in the menu have to move together.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.CannonCabinetMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Cabinet GUI: eight torch slots, four gunpowder slots and the player inventory. */
public class CannonCabinetScreen extends AbstractContainerScreen<CannonCabinetMenu> {

    /**
     * The size is set in the constructor so that init, which runs later, can center the 176x183
     * panel using these values.
     */
    public CannonCabinetScreen(CannonCabinetMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 183;
        inventoryLabelY = 89;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // leftPos and topPos are the panel's on-screen corner; renderBg offsets every fill from
        // them, while renderLabels works in panel-local coordinates.
        int x = leftPos, y = topPos;
        // The second fill is inset 3 pixels on every side, leaving a dark 3-pixel border around
        // the lighter body.
        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFF2A2019);
        graphics.fill(x + 3, y + 3, x + imageWidth - 3, y + imageHeight - 3, 0xFF49372A);

        // cabinet slot panel
        graphics.fill(x + 7, y + 20, x + imageWidth - 7, y + 81, 0xFF211D1A);

        // inventory panel and divider lines
        graphics.fill(x + 7, y + 96, x + imageWidth - 7, y + imageHeight - 7, 0xFF2C2824);
        // Two copper bars, each 2 pixels tall, bracket the cabinet panel, one at its top and one
        // just below it.
        graphics.fill(x + 7, y + 18, x + imageWidth - 7, y + 20, 0xFF9A5A38);
        graphics.fill(x + 7, y + 82, x + imageWidth - 7, y + 84, 0xFF9A5A38);
        // Eight frames starting at 16 with an 18-pixel pitch end at 160, leaving 9 pixels to each
        // side inside the 7..169 panel; the four gunpowder frames span 52..124, centered on 88.
        for (int i = 0; i < 8; i++) drawSlotFrame(graphics, x + 16 + i * 18, y + 27);
        for (int i = 0; i < 4; i++) drawSlotFrame(graphics, x + 52 + i * 18, y + 58);
        // The grid rows sit at 100, 118 and 136; the hotbar at 158 leaves a 4-pixel gap below the
        // last row.
        for (int row = 0; row < 3; row++)
            for (int i = 0; i < 9; i++) drawSlotFrame(graphics, x + 7 + i * 18, y + 100 + row * 18);
        for (int i = 0; i < 9; i++) drawSlotFrame(graphics, x + 7 + i * 18, y + 158);
    }

    /**
     * Three stacked fills, each 1 pixel smaller per side, make an 18x18 frame: a near-black edge,
     * a lighter ring, then a dark 14x14 well.
     */
    private void drawSlotFrame(GuiGraphics graphics, int left, int top) {
        graphics.fill(left, top, left + 18, top + 18, 0xFF0E0E0E);
        graphics.fill(left + 1, top + 1, left + 17, top + 17, 0xFF6A5A4B);
        graphics.fill(left + 2, top + 2, left + 16, top + 16, 0xFF181818);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 7, 0xE8D7BA, false);
        graphics.drawString(font, Component.literal("Cannon Torches"), 17, 18, 0xD7B28A, false);
        graphics.drawString(font, Component.literal("Gunpowder"), 58, 49, 0xD7B28A, false);
        graphics.drawString(font, playerInventoryTitle, 8, 88, 0xE0D6CA, false);
    }

    /**
     * Tooltips are drawn after super.render so they appear above slots and items.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
