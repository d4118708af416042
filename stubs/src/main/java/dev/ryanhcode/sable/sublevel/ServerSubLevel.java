// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private final ServerLevel level;

    public ServerSubLevel(ServerLevel level, LevelPlot plot, Pose3d pose) {
        super(plot, pose);
        this.level = level;
        plot.setSubLevel(this);
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    /** The body's mass, one unit a block, centred among its blocks in plot coordinates. */
    public MassTracker getMassTracker() {
        return new MassTracker(getPlot().blocks());
    }

    public record MassTracker(java.util.Set<net.minecraft.core.BlockPos> blocks) {
        public org.joml.Vector3dc getCenterOfMass() {
            org.joml.Vector3d sum = new org.joml.Vector3d();
            for (net.minecraft.core.BlockPos pos : blocks) sum.add(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5);
            return blocks.isEmpty() ? sum : sum.div(blocks.size());
        }
    }
}
