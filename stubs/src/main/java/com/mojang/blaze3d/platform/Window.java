// Stand-in for Minecraft 1.21.1's window (Blaze3D, part of the host game, not served here): only the members this mod calls.
package com.mojang.blaze3d.platform;

/** The game window: 854 by 480 pixels at a gui scale of 2, with the handle that GLFW is asked about. */
public class Window {
    /**
     * Fixed here, while Minecraft uses the player's gui scale setting.
     */
    private static final int GUI_SCALE = 2;
    private final long handle;
    private final int screenWidth;
    private final int screenHeight;

    public Window(long handle, int screenWidth, int screenHeight) {
        this.handle = handle;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public long getWindow() {
        return handle;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getGuiScaledWidth() {
        return screenWidth / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return screenHeight / GUI_SCALE;
    }
}
