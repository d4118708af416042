/*
 * Edits a radio mast's antenna extension as integer tenths from 0 to 390, shown as 0.0 to 39.0,
 * through a fixed-width horizontal bar. A click or drag anywhere maps the mouse X onto the bar;
 * each new value is written straight into the mast's client block entity for immediate feedback
 * and sent to the server with the position. Instances are only made through open, which clamps the
 * starting value, and init centers the bar before any input arrives.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.example.examplemod.network.PortableRadioMastPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/** Slider for a radio mast's antenna extension, kept in tenths from 0 to 39. */
public final class PortableRadioMastScreen extends Screen {
    /**
     * Bar length in GUI pixels; 390 tenths spread across it, so each pixel is about 1.4 tenths.
     */
    private static final int BAR_WIDTH = 280;

    private final BlockPos pos;
    /**
     * Current value in tenths, kept within 0..390 and compared against to skip repeat updates.
     */
    private int tenths;
    private int barLeft;

    private PortableRadioMastScreen(BlockPos pos, float extension) {
        super(Component.literal("Portable Radio Antenna"));
        this.pos = pos.immutable();
        // For example 12.34 rounds to 123 tenths; values below 0 or above 39 clamp to 0 or 390.
        this.tenths = Mth.clamp(Math.round(extension * 10.0f), 0, 390);
    }

    public static void open(BlockPos pos, float extension) {
        Minecraft.getInstance().setScreen(new PortableRadioMastScreen(pos, extension));
    }

    @Override
    protected void init() {
        // Runs again on resize, so the bar stays centered.
        barLeft = (width - BAR_WIDTH) / 2;
    }

    /**
     * Any button anywhere sets the value, and returning true stops the base class from handling
     * the click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        setFromMouse(mouseX);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        setFromMouse(mouseX);
        return true;
    }

    private void setFromMouse(double mouseX) {
        // The bar ratio scales to 0..390: a mouse 140 pixels into the bar gives 0.5 * 390 = 195,
        // that is 19.5; positions past either end clamp.
        int next = Mth.clamp((int) Math.round((mouseX - barLeft) / BAR_WIDTH * 390.0), 0, 390);
        // Without this check every drag event inside one step would resend the same value.
        if (next == tenths) return;
        tenths = next;
        // The local update is skipped if the client has no level or the block there is no longer a
        // radio mast, but the payload is still sent.
        if (minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof RadioMastBlockEntity radio) {
            radio.setAntennaExtension(tenths / 10.0f);
        }
        PacketDistributor.sendToServer(new PortableRadioMastPayload(pos, tenths));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int y = height / 2;
        graphics.fill(barLeft - 7, y - 20, barLeft + BAR_WIDTH + 7, y + 21, 0xDD17191D);
        graphics.fill(barLeft, y - 4, barLeft + BAR_WIDTH, y + 5, 0xFF69736E);
        // Inverse of setFromMouse: 195 tenths puts the knob at barLeft + 140.
        int knob = barLeft + Math.round(BAR_WIDTH * tenths / 390.0f);
        graphics.fill(knob - 5, y - 14, knob + 6, y + 15, 0xFFC87542);
        graphics.drawCenteredString(font,
                String.format("Antenna %.1f / 39", tenths / 10.0f),
                width / 2, y - 43, 0xFFFFFF);
        graphics.drawCenteredString(font, "Drag for gradual extension", width / 2, y + 31, 0xD0D0D0);
    }

    /**
     * Returning false keeps a single-player game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
