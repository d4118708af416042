// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client;

/** The client's frame clock: how far between two game ticks the frame being drawn is. */
public class DeltaTracker {
    private float partialTick;

    /** The host sets it as it draws a frame. */
    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        // runsNormally is ignored here, unlike Minecraft.
        return partialTick;
    }
}
