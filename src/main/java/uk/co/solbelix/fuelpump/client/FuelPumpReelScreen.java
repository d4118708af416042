/*
 * Client console for a pump reel, drawn entirely with filled rectangles and text. Every button and
 * lever drag passes through sendButton, which first applies the id to the menu's local preview and
 * then sends it to the server as an inventory button click. Fluid ids are 0 OFF, 5 FILL and 6
 * EMPTY; reel ids are 2 IN, 3 STOP and 4 OUT. Drawing reads only the menu's displayed fluid mode,
 * reel mode and pump-enabled flag, so the levers and lamp move as soon as the preview changes.
 * Drag state is kept in draggingReel and lastDragButton.
 */
package uk.co.solbelix.fuelpump.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import uk.co.solbelix.fuelpump.menu.FuelPumpReelMenu;

/**
 * Control console for the Fuel Pump Reel.
 *
 * The top console controls fluid direction. The hose reel is set with the
 * IN / STOP / OUT buttons or by dragging the reel lever: left for RETRACT,
 * centre for STOP and right for PAY OUT.
 */
public class FuelPumpReelScreen extends AbstractContainerScreen<FuelPumpReelMenu> {
    private static final int TEXT_MUTED = 0xFFAFAFAF;

    /**
     * True from a left press inside the reel lever area until the left button is released.
     */
    private boolean draggingReel;
    /**
     * Holds the last reel id sent during the current drag; -1 means none has been sent yet.
     */
    private int lastDragButton = -1;

    public FuelPumpReelScreen(FuelPumpReelMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 248;
        this.imageHeight = 184;
        // Both default label positions are set far below the panel, and renderLabels draws its own
        // text instead.
        this.inventoryLabelY = 10000;
        this.titleLabelY = 10000;
    }

    @Override
    protected void init() {
        super.init();
        // Buttons are 62 px wide at offsets -103, -31 and +41, giving three columns centred at
        // -72, 0 and +72 with 10 px gaps.
        int centreX = this.leftPos + this.imageWidth / 2;

        // Fluid mode buttons.
        this.addRenderableWidget(Button.builder(Component.literal("EMPTY"), button -> sendButton(6))
                .bounds(centreX - 103, this.topPos + 61, 62, 20)
                .build());
        // OFF takes the right column and FILL the middle, so the row reads EMPTY, FILL, OFF from
        // left to right, matching the fluid lever positions.
        this.addRenderableWidget(Button.builder(Component.literal("OFF"), button -> sendButton(0))
                .bounds(centreX + 41, this.topPos + 61, 62, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("FILL"), button -> sendButton(5))
                .bounds(centreX - 31, this.topPos + 61, 62, 20)
                .build());

        // Hose reel buttons.
        this.addRenderableWidget(Button.builder(Component.literal("IN"), button -> sendButton(2))
                .bounds(centreX - 103, this.topPos + 142, 62, 20)
                .build());
        // The reel row at y + 142 sits just below the drag area, so clicks on these buttons never
        // start a drag.
        this.addRenderableWidget(Button.builder(Component.literal("STOP"), button -> sendButton(3))
                .bounds(centreX - 31, this.topPos + 142, 62, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("OUT"), button -> sendButton(4))
                .bounds(centreX + 41, this.topPos + 142, 62, 20)
                .build());
    }

    /**
     * Maps the cursor's offset from the panel centre to a reel id. More than 25 px left gives 2,
     * more than 25 px right gives 4, and anything else gives 3; for example, +40 px gives 4. An id
     * is sent only when the zone changes, so moving within one zone sends nothing new.
     */
    private void dragReel(double mouseX) {
        double relative = mouseX - (this.leftPos + this.imageWidth / 2);
        int button = relative < -25 ? 2
                : relative > 25 ? 4
                : 3;
        if (button != this.lastDragButton) {
            sendButton(button);
            this.lastDragButton = button;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The hit area spans the panel width less 35 px on each side, over y 110 to 138, which
        // covers the hose lever drawn from y 111 to 133.
        if (button == 0
                && mouseX >= this.leftPos + 35 && mouseX <= this.leftPos + this.imageWidth - 35
                && mouseY >= this.topPos + 110 && mouseY <= this.topPos + 138) {
            this.draggingReel = true;
            // Resetting this makes the press always send its zone, even when it matches the last
            // drag.
            this.lastDragButton = -1;
            dragReel(mouseX);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only left-button drags that began in the lever area are handled; any other drag goes to
        // the default handling.
        if (this.draggingReel && button == 0) {
            dragReel(mouseX);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ending the drag leaves lastDragButton as it is, because the next press resets it.
        if (this.draggingReel && button == 0) {
            this.draggingReel = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void sendButton(int buttonId) {
        // Show the change locally before sending it to the server.
        this.menu.previewButton(buttonId);
        // Without a client or game mode, only the local preview changes.
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, buttonId);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        int centreX = x + this.imageWidth / 2;

        // Panel background and border.
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF242424);
        graphics.fill(x + 4, y + 4, x + this.imageWidth - 4, y + 6, 0xFFB8873B);
        graphics.fill(x + 4, y + this.imageHeight - 6, x + this.imageWidth - 4, y + this.imageHeight - 4, 0xFFB8873B);
        graphics.fill(x + 4, y + 4, x + 6, y + this.imageHeight - 4, 0xFFB8873B);
        graphics.fill(x + this.imageWidth - 6, y + 4, x + this.imageWidth - 4, y + this.imageHeight - 4, 0xFFB8873B);

        // Separator between the fluid and hose sections.
        graphics.fill(x + 15, y + 91, x + this.imageWidth - 15, y + 93, 0xFF6C542C);

        // Fluid mode lever and pump power lamp.
        graphics.fill(centreX - 78, y + 46, centreX + 78, y + 52, 0xFF111111);
        // Mode 1 (FILL) puts the lever at the centre and mode 2 (EMPTY) at the left. Any other
        // value, including 0, puts it at the right, so the lever sits above its matching button.
        int fluidX = centreX + switch (this.menu.getDisplayedFluidMode()) {
            case 1 -> 0;
            case 2 -> -72;
            default -> 72;
        };
        drawLever(graphics, fluidX, y + 40);
        // The 8×8 lamp in the top-right corner is green when the displayed pump is enabled and red
        // otherwise.
        graphics.fill(x + this.imageWidth - 22, y + 25, x + this.imageWidth - 14, y + 33, this.menu.isDisplayedPumpEnabled() ? 0xFF55CC55 : 0xFFCC4E45);

        // Hose reel lever: left RETRACT, centre STOP, right PAY OUT.
        graphics.fill(centreX - 78, y + 126, centreX + 78, y + 132, 0xFF111111);
        // This switch has no default, so a new reel mode constant will not compile until it is
        // given a lever position.
        int hoseX = centreX + switch (this.menu.getDisplayedReelMode()) {
            case RETRACT -> -74;
            case PAY_OUT -> 74;
            case STOP -> 0;
        };
        drawLever(graphics, hoseX, y + 117);
    }

    /**
     * Draws a 6×16 shaft from cableTopY downward, then a 16×11 knob starting 6 px higher that
     * overlaps the top of the shaft.
     */
    private void drawLever(GuiGraphics graphics, int baseX, int cableTopY) {
        graphics.fill(baseX - 3, cableTopY, baseX + 3, cableTopY + 16, 0xFFC18B3A);
        graphics.fill(baseX - 8, cableTopY - 6, baseX + 8, cableTopY + 5, 0xFF7B3528);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // These coordinates are relative to the panel's top-left corner, so the centre is
        // imageWidth / 2 rather than centreX.
        graphics.drawCenteredString(this.font, Component.literal("FUEL PUMP CONTROL"), this.imageWidth / 2, 9, 0xFFE5C07B);

        // Current fluid mode display.
        graphics.drawCenteredString(this.font, Component.literal("FLUID: " + switch (this.menu.getDisplayedFluidMode()) {
            case 1 -> "FILL TANK";
            case 2 -> "EMPTY TANK";
            default -> "OFF";
        }), this.imageWidth / 2, 25, 0xFFD7D7D7);

        // Hose reel labels.
        graphics.drawCenteredString(this.font, Component.literal(""), this.imageWidth / 2, 49, 0xFFAFAFAF);
        graphics.drawCenteredString(this.font, Component.literal("HOSE REEL"), this.imageWidth / 2, 102, 0xFFD7D7D7);
        graphics.drawCenteredString(this.font, Component.literal("Drag lever: IN / STOP / OUT"), this.imageWidth / 2, 171, TEXT_MUTED);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The screen dim is drawn first, then the panel, widgets and labels, and the tooltip last
        // so it appears on top.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
