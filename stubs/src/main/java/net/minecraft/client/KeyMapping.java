// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client;

/** A control of the game, held down or not. */
public class KeyMapping {
    private boolean down;

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
