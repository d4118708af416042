// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A screen the client shows over the world, sized to the window when it opens. */
public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;

    protected Screen(Component title) {
        this.title = title;
    }

    /** The client opens the screen in a window of the given size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderWidgets(graphics, mouseX, mouseY, partialTick);
    }

    // Buttons on a screen, and the background behind it.
    private final java.util.List<net.minecraft.client.gui.components.Button> widgets = new java.util.ArrayList<>();

    /** Adds a button that the screen draws and hands clicks to; init adds them anew each time the screen opens. */
    protected <T extends net.minecraft.client.gui.components.Button> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void renderWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (net.minecraft.client.gui.components.Button widget : widgets) widget.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The game dims the world behind the screen; the stand-in host shows no world there, so it draws nothing. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** A click at a point of the screen (in its pixels), handed to the first button under it; answers whether one took it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (net.minecraft.client.gui.components.Button widget : widgets) {
            if (widget.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /** A mouse button let go over the screen; answers whether the screen took it. */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    /** The mouse moved with a button held, by the given distance, to the point. */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /** The wheel turned over the screen; answers whether the screen took it. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Called each client tick while the screen is shown. */
    public void tick() {
    }

    /** Whether a single-player game pauses while the screen is open. */
    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
