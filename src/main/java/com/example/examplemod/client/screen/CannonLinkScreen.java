/*
 * Builds a wide two-column container screen whose layout follows the menu: each entry in the
 * menu's action list gets a labelled pair of slot frames joined by a copper connector, filling
 * left then right column row by row, and the player inventory is drawn at the menu's inventory Y.
 * renderBg and renderLabels each derive column and row from the action index with the same parity
 * and 30-pixel pitch, so changing the layout means editing both.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.CannonLinkMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Wireless actions in two columns, each with a pair of slots, above the player inventory. */
public class CannonLinkScreen extends AbstractContainerScreen<CannonLinkMenu> {

    public CannonLinkScreen(CannonLinkMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 352;
        // The 84 below the inventory Y covers the three grid rows, the hotbar drawn 58 below the
        // grid top, and a bottom margin.
        imageHeight = menu.getInventoryY() + 84;
        inventoryLabelX = 79;
        // The inventory title sits 12 pixels above the grid, one pixel right of the grid frames at
        // 78.
        inventoryLabelY = menu.getInventoryY() - 12;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFF24282A);
        graphics.fill(x + 4, y + 4, x + imageWidth - 4, y + imageHeight - 4, 0xFF485052);
        // (n + 1) / 2 rounds up: five actions need three rows; with no actions the dark panel
        // shrinks to 14 pixels (20 to 34).
        int rows = (menu.getActions().size() + 1) / 2;
        graphics.fill(x + 9, y + 20, x + imageWidth - 9, y + 34 + rows * 30, 0xFF171A1B);
        for (int i = 0; i < menu.getActions().size(); i++) {
            // Even indices go in the left column, odd in the right; i / 2 picks the row. For i = 3
            // this gives x + 257 and y + 54.
            int sx = x + (i % 2 == 0 ? 103 : 257), sy = y + 24 + (i / 2) * 30;
            // The second frame starts 22 pixels over, leaving a 4-pixel gap that the copper square
            // fills at mid-height (7 to 11).
            drawSlot(graphics, sx, sy); drawSlot(graphics, sx + 22, sy);
            graphics.fill(sx + 18, sy + 7, sx + 22, sy + 11, 0xFFB87333);
        }
        // The frames start one pixel above getInventoryY.
        int inventoryX = x + 78, inventoryY = y + menu.getInventoryY() - 1;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSlot(graphics, inventoryX + col * 18, inventoryY + row * 18);
        for (int col = 0; col < 9; col++)
            drawSlot(graphics, inventoryX + col * 18, inventoryY + 58);
    }

    private void drawSlot(GuiGraphics graphics, int left, int top) {
        graphics.fill(left, top, left + 18, top + 18, 0xFF0B0C0D);
        graphics.fill(left + 1, top + 1, left + 17, top + 17, 0xFF778184);
        graphics.fill(left + 2, top + 2, left + 16, top + 16, 0xFF202426);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 7, 0xFFE5ECEE, false);
        for (int i = 0; i < menu.getActions().size(); i++) {
            // Labels use the same parity and row math as renderBg, placed left of their column's
            // slots and 6 pixels below the frame top.
            int x = i % 2 == 0 ? 14 : 168, y = 30 + (i / 2) * 30;
            graphics.drawString(font,
                    menu.getActions().get(i).label,
                    x, y, 0xFFD3A26B, false);
        }
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFE5ECEE, false);
    }

    /**
     * Tooltips are drawn last so they layer over everything super.render drew.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
