/*
 * Reaches an optional floating sub-level library through reflection, so the mod works whether or
 * not that library is loaded. The first call that reaches initialise looks up four classes and
 * seven methods once and sets available. Every other helper returns its input, false or an empty
 * result when available is false or a reflective call throws. Points are moved into a plot's local
 * space with the inverse pose transform, tested or pushed against the block collision shapes read
 * there, then moved back with the forward transform. Each call reads the level's container afresh,
 * so nothing about loaded plots is cached between calls.
 */
package uk.co.solbelix.fuelpump.compat;

import java.lang.reflect.Method;
import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SableSubLevelCompat {
    /**
     * Set at the start of the first initialise call, before any lookup, so a failed lookup is
     * never retried.
     */
    private static boolean initialised;
    /**
     * True only when every class and method below resolved; each public method checks it, directly
     * or through findSubLevel, before touching the Method fields.
     */
    private static boolean available;
    /**
     * Invoked with a null receiver, so it is called as a static method mapping a Level to its
     * container.
     */
    private static Method getContainer;
    private static Method getPlot;
    private static Method getSubLevel;
    private static Method getAllSubLevels;
    private static Method logicalPose;
    private static Method transformPosition;
    private static Method transformPositionInverse;

    private SableSubLevelCompat() {
    }

    /**
     * Converts a position stored on a floating plot into its current world-space position.
     */
    public static Vec3 toWorldPosition(Level level, Vec3 storedPosition) {
        if (level == null) {
            return storedPosition;
        }

        // The plot is chosen by the chunk that holds the stored position, so a chunk with no plot
        // gives back the point unchanged.
        Object subLevel = findSubLevel(level, BlockPos.containing(storedPosition));
        if (subLevel == null) {
            return storedPosition;
        }

        try {
            // findSubLevel returns non-null only after initialise succeeded, so these Method
            // fields are set here.
            Object pose = logicalPose.invoke(subLevel);
            return (Vec3) transformPosition.invoke(pose, storedPosition);
        } catch (ReflectiveOperationException e) {
            return storedPosition;
        }
    }

    /**
     * Finds whether a world-space point touches any loaded floating plot. Converting the
     * point into plot space lets the existing voxel shape intersection tests stay simple.
     */
    public static boolean isPointCollidingWithSubLevels(Level level, Vec3 worldPoint, double radius) {
        if (level == null) {
            return false;
        }

        initialise();
        if (!available) {
            return false;
        }

        // Each loaded plot is tried in turn, and its blocks are read from the same level at the
        // plot-local coordinates.
        for (Object subLevel : getLoadedSubLevels(level)) {
            try {
                Object pose = logicalPose.invoke(subLevel);
                Vec3 localPoint = (Vec3) transformPositionInverse.invoke(pose, worldPoint);
                if (isLocalPointColliding(level, localPoint, radius)) {
                    return true;
                }
            } catch (ReflectiveOperationException ignored) {
                // Skip a failed compatibility call rather than stopping collision checks.
            }
        }

        return false;
    }

    /**
     * Pushes a point out of Sable blocks by converting it into each local plot,
     * doing the usual voxel push there and converting back. Several passes handle plot overlaps.
     */
    public static Vec3 pushPointOutOfSubLevels(Level level, Vec3 worldPoint, double radius) {
        if (level == null) {
            return worldPoint;
        }

        initialise();
        if (!available) {
            return worldPoint;
        }

        Vec3 result = worldPoint;
        // Pushing out of one plot can move the point into another, so passes repeat, at most four
        // times, until a whole pass moves nothing.
        for (int pass = 0; pass < 4; pass++) {
            boolean moved = false;
            for (Object subLevel : getLoadedSubLevels(level)) {
                try {
                    Object pose = logicalPose.invoke(subLevel);
                    // result is updated as plots are visited, so later plots in a pass see the
                    // point already corrected by earlier ones.
                    Vec3 localPoint = (Vec3) transformPositionInverse.invoke(pose, result);
                    Vec3 corrected = pushLocalPointOut(level, localPoint, radius);
                    // pushLocalPointOut returns its input object when the point is in no box, so
                    // equality means this plot made no contact.
                    if (!corrected.equals(localPoint)) {
                        result = (Vec3) transformPosition.invoke(pose, corrected);
                        moved = true;
                    }
                } catch (ReflectiveOperationException ignored) {
                    // Skip a failed compatibility call and keep checking the other plots.
                }
            }
            if (!moved) {
                break;
            }
        }

        return result;
    }

    /**
     * Scans the 3x3x3 block cells around the point's cell and reports a hit when the point lies in
     * any collision box grown by radius on every side.
     */
    private static boolean isLocalPointColliding(Level level, Vec3 point, double radius) {
        BlockPos centre = BlockPos.containing(point.x, point.y, point.z);
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos blockPos = centre.offset(x, y, z);
                    BlockState blockState = level.getBlockState(blockPos);
                    VoxelShape shape = blockState.getCollisionShape(level, blockPos);
                    if (shape.isEmpty()) {
                        continue;
                    }

                    for (AABB localBox : shape.toAabbs()) {
                        AABB expanded = localBox.move(blockPos).inflate(radius);
                        if (expanded.contains(point)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * result is never reassigned, so every depth is measured from the input point; across all
     * boxes that contain it, the single face with the smallest depth wins and the point lands just
     * past that face.
     */
    private static Vec3 pushLocalPointOut(Level level, Vec3 point, double radius) {
        Vec3 result = point;
        BlockPos centre = BlockPos.containing(point.x, point.y, point.z);
        double bestDistance = Double.POSITIVE_INFINITY;
        Vec3 bestResult = point;

        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos blockPos = centre.offset(x, y, z);
                    BlockState blockState = level.getBlockState(blockPos);
                    VoxelShape shape = blockState.getCollisionShape(level, blockPos);
                    if (shape.isEmpty()) {
                        continue;
                    }

                    for (AABB localBox : shape.toAabbs()) {
                        AABB expanded = localBox.move(blockPos).inflate(radius);
                        if (!expanded.contains(result)) {
                            continue;
                        }

                        // Example: a full block at the origin with radius 0.2 grows to -0.2..1.2;
                        // for point (0.9, 0.5, 0.5) the x depths are 1.1 and 0.3 and the others
                        // 0.7, so the result is (1.203, 0.5, 0.5).
                        double toMinX = result.x - expanded.minX;
                        double toMaxX = expanded.maxX - result.x;
                        double toMinY = result.y - expanded.minY;
                        double toMaxY = expanded.maxY - result.y;
                        double toMinZ = result.z - expanded.minZ;
                        double toMaxZ = expanded.maxZ - result.z;
                        // Placing the point 0.003 past the face leaves it strictly outside the
                        // grown box.
                        double epsilon = 0.003D;

                        // Strict less-than keeps the earlier face on a tie, in the order minX,
                        // maxX, minY, maxY, minZ, maxZ.
                        if (toMinX < bestDistance) {
                            bestDistance = toMinX;
                            bestResult = new Vec3(expanded.minX - epsilon, result.y, result.z);
                        }
                        if (toMaxX < bestDistance) {
                            bestDistance = toMaxX;
                            bestResult = new Vec3(expanded.maxX + epsilon, result.y, result.z);
                        }
                        if (toMinY < bestDistance) {
                            bestDistance = toMinY;
                            bestResult = new Vec3(result.x, expanded.minY - epsilon, result.z);
                        }
                        if (toMaxY < bestDistance) {
                            bestDistance = toMaxY;
                            bestResult = new Vec3(result.x, expanded.maxY + epsilon, result.z);
                        }
                        if (toMinZ < bestDistance) {
                            bestDistance = toMinZ;
                            bestResult = new Vec3(result.x, result.y, expanded.minZ - epsilon);
                        }
                        if (toMaxZ < bestDistance) {
                            bestDistance = toMaxZ;
                            bestResult = new Vec3(result.x, result.y, expanded.maxZ + epsilon);
                        }
                    }
                }
            }
        }

        return bestResult;
    }

    /**
     * A reflective failure, a null container or a non-Iterable result all give an empty list, so
     * callers find nothing to test.
     */
    private static Iterable<?> getLoadedSubLevels(Level level) {
        try {
            Object container = getContainer.invoke(null, level);
            if (container == null) {
                return Collections.emptyList();
            }

            Object result = getAllSubLevels.invoke(container);
            if (result instanceof Iterable<?> iterable) {
                return iterable;
            }
        } catch (ReflectiveOperationException ignored) {
            // Treat a failed lookup as having no loaded sub-levels.
        }

        return Collections.emptyList();
    }

    /**
     * Maps the position to its ChunkPos, asks the container for the plot there and returns that
     * plot's sub-level, or null when any step is missing or fails.
     */
    private static Object findSubLevel(Level level, BlockPos storedPosition) {
        initialise();
        if (!available) {
            return null;
        }

        try {
            Object container = getContainer.invoke(null, level);
            if (container == null) {
                return null;
            }

            Object plot = getPlot.invoke(container, new ChunkPos(storedPosition));
            return plot == null ? null : getSubLevel.invoke(plot);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Synchronized so concurrent first calls perform the lookups once; later calls return at the
     * initialised check.
     */
    private static synchronized void initialise() {
        if (initialised) {
            return;
        }
        initialised = true;

        try {
            // ClassNotFoundException and NoSuchMethodException are both
            // ReflectiveOperationException, so any missing class or method leaves available false.
            Class<?> containerType = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            Class<?> plotType = Class.forName("dev.ryanhcode.sable.sublevel.plot.LevelPlot");
            Class<?> subLevelType = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            Class<?> poseType = Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc");

            getContainer = containerType.getMethod("getContainer", Level.class);
            getPlot = containerType.getMethod("getPlot", ChunkPos.class);
            getAllSubLevels = containerType.getMethod("getAllSubLevels");
            getSubLevel = plotType.getMethod("getSubLevel");
            logicalPose = subLevelType.getMethod("logicalPose");
            transformPosition = poseType.getMethod("transformPosition", Vec3.class);
            transformPositionInverse = poseType.getMethod("transformPositionInverse", Vec3.class);
            // Reached only after all seven methods resolved.
            available = true;
        } catch (ReflectiveOperationException ignored) {
            available = false;
        }
    }
}
