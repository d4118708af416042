// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client;

/** Where the cursor is, in window pixels; the host moves it. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The device: the cursor moves to a point of the window. */
    public void moveTo(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
