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

        /** The sub-level whose plot holds the block entity, or null in the world itself. */
        public SubLevel getContaining(net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
            return blockEntity.getLevel() == null ? null : getContaining(blockEntity.getLevel(), Vec3.atCenterOf(blockEntity.getBlockPos()));
        }

        /** The sub-levels whose blocks, where their poses put them, reach into the box. */
        public java.util.List<SubLevel> getAllIntersecting(Level level, dev.ryanhcode.sable.companion.math.BoundingBox3d bounds) {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            java.util.List<SubLevel> found = new java.util.ArrayList<>();
            if (container == null) return found;
            for (SubLevel subLevel : container.getAllSubLevels()) {
                for (BlockPos pos : subLevel.getPlot().blocks()) {
                    Vec3 world = subLevel.logicalPose().transformPosition(Vec3.atCenterOf(pos));
                    if (bounds.intersects(new dev.ryanhcode.sable.companion.math.BoundingBox3d(world.x - .5, world.y - .5, world.z - .5, world.x + .5, world.y + .5, world.z + .5))) {
                        found.add(subLevel);
                        break;
                    }
                }
            }
            return found;
        }
    }
}
