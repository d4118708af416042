// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.world.level.Level;

/** A body of blocks kept in a plot of its level and shown in the world where its pose puts it. */
public abstract class SubLevel {
    private final UUID id = UUID.randomUUID();
    private final LevelPlot plot;
    private final Pose3d pose;
    private boolean removed;

    protected SubLevel(LevelPlot plot, Pose3d pose) {
        this.plot = plot;
        this.pose = pose;
    }

    public abstract Level getLevel();

    public LevelPlot getPlot() {
        return plot;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }
}
