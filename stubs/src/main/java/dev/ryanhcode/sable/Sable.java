// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    /** Finds the sub-level whose plot holds a point, and carries points between a plot and the world. */
    public static final class Helper {
        private Helper() {
        }

        /** The sub-level whose plot holds the point, or null for a point of the world itself. */
        public SubLevel getContaining(Level level, Vec3 point) {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            BlockPos pos = new BlockPos((int) Math.floor(point.x), (int) Math.floor(point.y), (int) Math.floor(point.z));
            if (container == null || !container.inBounds(pos)) return null;
            LevelPlot plot = container.getPlot(new ChunkPos(pos));
            return plot == null ? null : plot.getSubLevel();
        }

        /** A point in a sub-level's plot to where its pose puts it in the world; other points as they are. */
        public Vec3 projectOutOfSubLevel(Level level, Vec3 point) {
            SubLevel subLevel = getContaining(level, point);
            return subLevel == null ? point : subLevel.logicalPose().transformPosition(point);
        }
    }
}
