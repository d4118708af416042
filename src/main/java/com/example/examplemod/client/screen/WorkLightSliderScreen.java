/*
 * Shows a momentary slider that sets a work light's tilt from -90 to 90 or its turn from 0 to 359
 * while the right mouse button is held. init places the bar so its knob starts under the cursor,
 * and tick polls the physical button each tick, following the cursor while held and closing once
 * it has been seen held and then released. Every change flows through setValue, which steps the
 * base block entity, re-aims the head block above it and sends the absolute value to the server.
 * The turn scale runs right to left, so init, valueAt and render invert its ratio identically.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.block.WorkLightBaseBlock;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.example.examplemod.blockentity.WorkLightHeadBlockEntity;
import com.example.examplemod.network.WorkLightAimPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** Momentary slider: hold right-click, drag, then release to close. */
public final class WorkLightSliderScreen extends Screen {
    private static final int BAR_WIDTH = 240;

    private final BlockPos pos;
    private final boolean tilt;
    private final boolean reverseClick;
    private final int initialValue;
    private int value;
    private int barLeft;
    /**
     * Set once the button has been seen held; a release only closes the screen after this, so
     * opening without the button down does not close it immediately.
     */
    private boolean sawHeldClick;
    private int openTicks;

    private WorkLightSliderScreen(BlockPos pos, boolean tilt, boolean reverseClick, int initialValue) {
        super(Component.literal(tilt ? "Work Light Tilt" : "Work Light Turn"));
        this.pos = pos.immutable();
        this.tilt = tilt;
        this.reverseClick = reverseClick;
        this.initialValue = initialValue;
        this.value = initialValue;
    }

    public static void open(BlockPos pos, boolean tilt, boolean reverseClick, int initialValue) {
        Minecraft.getInstance().setScreen(new WorkLightSliderScreen(pos, tilt, reverseClick, initialValue));
    }

    @Override
    protected void init() {
        int min = tilt ? -90 : 0;
        int max = tilt ? 90 : 359;
        // Example for turn starting at 90: ratio 90/359 is about 0.25, inverted to 0.75; with the
        // mouse at 300 the bar starts at 300 - 180 = 120.
        double ratio = (initialValue - min) / (double) (max - min);
        if (!tilt) ratio = 1.0 - ratio;
        // init receives no mouse position, so it is read from the mouse handler.
        double mouse = currentMouseX();
        // The clamp keeps the bar 12 pixels from both screen edges; Math.max pins the left edge at
        // 12 when the screen is narrower than the bar plus margins.
        barLeft = Mth.clamp((int) Math.round(mouse - ratio * BAR_WIDTH), 12, Math.max(12, width - BAR_WIDTH - 12));
    }

    @Override
    public void tick() {
        if (minecraft == null) return;
        openTicks++;
        // The button state is read directly rather than through mouse events, so a press already
        // in progress when the screen opened is still seen.
        boolean held = GLFW.glfwGetMouseButton(minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        if (held) {
            sawHeldClick = true;
            setValue(valueAt(currentMouseX()));
        } else if (sawHeldClick && openTicks > 1) {
            onClose();
        }
    }

    private double currentMouseX() {
        // Converts raw window pixels to GUI-scaled pixels: x 960 in a 1920-wide window at a scaled
        // width of 480 becomes 240.
        return minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth()
                / minecraft.getWindow().getScreenWidth();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks count within 8 pixels beyond either bar end and 18 above or below the bar row.
        int y = height / 2 + 70;
        if (mouseX >= barLeft - 8 && mouseX <= barLeft + BAR_WIDTH + 8
                && mouseY >= y - 18 && mouseY <= y + 18) {
            setValue(valueAt(mouseX));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        int y = height / 2 + 70;
        // Drags only check a taller vertical band; horizontal position needs no limit because
        // valueAt clamps it.
        if (mouseY >= y - 28 && mouseY <= y + 28) {
            setValue(valueAt(mouseX));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    private int valueAt(double mouse) {
        int min = tilt ? -90 : 0;
        int max = tilt ? 90 : 359;
        // Tilt example: 60 pixels into the 240-pixel bar gives ratio 0.25, so -90 + 0.25 * 180 =
        // -45; for turn the ratio inverts to 0.75, giving 269.25, rounded to 269.
        double ratio = Mth.clamp((mouse - barLeft) / BAR_WIDTH, 0.0, 1.0);
        if (!tilt) ratio = 1.0 - ratio;
        return (int) Math.round(min + ratio * (max - min));
    }

    private void setValue(int next) {
        if (next == value) return;
        value = next;
        if (minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof WorkLightBaseBlockEntity controls) {
            // The absolute slider value becomes a relative step from the block entity's current
            // angle, not from the previous slider value.
            if (tilt) controls.tiltBy(value - controls.getTiltDegrees());
            else controls.turnBy(value - controls.getTurnDegrees());
            BlockState state = minecraft.level.getBlockState(pos);
            if (state.getBlock() instanceof WorkLightBaseBlock) {
                // HEIGHT gives the head's distance above the base; with 0 there is no head to
                // update, otherwise the head takes both angles read back from the base after the
                // step.
                int height = state.getValue(WorkLightBaseBlock.HEIGHT);
                if (height > 0 && minecraft.level.getBlockEntity(pos.above(height))
                        instanceof WorkLightHeadBlockEntity head) head.setAim(controls.getTurnDegrees(), controls.getTiltDegrees());
            }
        }
        // The payload carries the axis flag and the absolute value, and is sent even when the
        // local block entity was not found.
        PacketDistributor.sendToServer(new WorkLightAimPayload(pos, tilt, value));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int y = height / 2 + 70;
        graphics.fill(barLeft - 5, y - 17, barLeft + BAR_WIDTH + 5, y + 18, 0xCC17191D);
        graphics.fill(barLeft, y - 3, barLeft + BAR_WIDTH, y + 4, 0xFF6C756F);
        int min = tilt ? -90 : 0;
        int max = tilt ? 90 : 359;
        // The knob uses the same inverted ratio for turn as valueAt, so the knob stays under the
        // cursor that set the value.
        float knobRatio = (value - min) / (float) (max - min);
        if (!tilt) knobRatio = 1f - knobRatio;
        int knob = barLeft + Math.round(knobRatio * BAR_WIDTH);
        graphics.fill(knob - 4, y - 11, knob + 5, y + 12, 0xFFE87872);
        graphics.drawCenteredString(font, (tilt ? "Tilt " : "Turn ") + value + "°", width / 2, y - 34, 0xFFFFFF);
        graphics.drawCenteredString(font, "Hold right-click and drag", width / 2, y + 25, 0xD0D0D0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
