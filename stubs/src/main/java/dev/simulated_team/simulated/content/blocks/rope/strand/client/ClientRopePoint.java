// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import org.joml.Vector3d;

/** One point of a rope as the client last heard of it. */
public record ClientRopePoint(Vector3d position) {
    /** Where to draw the point between ticks; the client keeps only the last place it heard. */
    public Vector3d renderPos(float partialTick, Vector3d dest) {
        return dest.set(position);
    }
}
