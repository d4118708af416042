/*
 * Simulates a hanging cable as a chain of points with Verlet integration, where each node's
 * current position minus its previous one is its velocity. It is built once, then update is called
 * each frame with world-space anchors, a requested length and a running frame time. update
 * refreshes the length, resamples the chain when the node count changes and runs simulate.
 * simulate pins both ends, applies damping, gravity and surface friction to the inner nodes, then
 * enforces segment lengths, sending every inner-node move through a substepped, bisecting
 * block-collision sweep.
 */
package uk.co.solbelix.fuelpump.connection;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Verlet rope simulation between two fixed end anchors. Free nodes move with
 * collisions and follow the paid-out length.
 */
public final class FlexibleConnection {
    /**
     * Eight halvings narrow a blocked substep to 1/256 of its length before the last free point is
     * returned.
     */
    private static final int COLLISION_BINARY_STEPS = 8;
    /**
     * Subtracted from the collision radius, so a point exactly at full radius from a box tests as
     * free.
     */
    private static final double COLLISION_EPSILON = 0.002D;

    private final FlexibleConnectionSettings settings;
    /**
     * nodes and previousNodes always share a length, with the anchors at index 0 and the last
     * index.
     */
    private Vec3[] nodes;
    private Vec3[] previousNodes;
    private double paidOutLength;
    /**
     * NaN until the first update, which then uses a zero step so no motion is integrated from an
     * unknown interval.
     */
    private double lastFrameTime = Double.NaN;
    private long lastSeenGameTime;

    public FlexibleConnection(FlexibleConnectionSettings settings, double paidOutLength, Vec3 start, Vec3 end) {
        this.settings = settings;
        this.paidOutLength = Math.max(paidOutLength, start.distanceTo(end));
        int nodeCount = calculateNodeCount(this.paidOutLength);
        this.nodes = createInitialNodes(nodeCount, this.paidOutLength, start, end);
        // Previous positions equal current ones, so every node starts at rest.
        this.previousNodes = Arrays.copyOf(this.nodes, this.nodes.length);
    }

    public FlexibleConnectionSettings settings() {
        return settings;
    }

    /**
     * Returns the live array, which later updates overwrite or replace.
     */
    public Vec3[] nodes() {
        return nodes;
    }

    public double paidOutLength() {
        return paidOutLength;
    }

    public long lastSeenGameTime() {
        return lastSeenGameTime;
    }

    /**
     * Advances the chain one frame. Anchors should already be in world space.
     */
    public void update(Level level, Vec3 startAnchor, Vec3 endAnchor, double requestedLength, double frameTime) {
        // A requested length below the anchor gap is raised to it, as in the constructor.
        this.paidOutLength = Math.max(requestedLength, startAnchor.distanceTo(endAnchor));

        int wantedNodeCount = calculateNodeCount(paidOutLength);
        if (wantedNodeCount != nodes.length) {
            resizeNodes(wantedNodeCount, startAnchor, endAnchor);
        }

        double frameStep;
        if (Double.isNaN(lastFrameTime)) {
            frameStep = 0.0D;
        } else {
            // Clamped to 0..1: frame times 10.0 then 10.2 give 0.2, while a backwards or large
            // jump gives 0 or 1.
            frameStep = Math.max(0.0D, Math.min(1.0D, frameTime - lastFrameTime));
        }
        lastFrameTime = frameTime;
        lastSeenGameTime = level.getGameTime();

        simulate(level, startAnchor, endAnchor, frameStep);
    }

    private int calculateNodeCount(double length) {
        // One node per nodeSpacing plus one, within the settings' limits; length 5 with spacing
        // 0.5 gives ceil(10) + 1 = 11. Callers divide by the count minus one, so at least two
        // nodes are needed.
        return Math.max(settings.minimumNodes(), Math.min(
                settings.maximumNodes(),
                (int) Math.ceil(length / settings.nodeSpacing()) + 1
        ));
    }

    private Vec3[] createInitialNodes(int nodeCount, double length, Vec3 start, Vec3 end) {
        Vec3[] created = new Vec3[nodeCount];
        double straightDistance = start.distanceTo(end);
        double slack = Math.max(0.0D, length - straightDistance);
        for (int i = 0; i < nodeCount; i++) {
            double progress = (double) i / (nodeCount - 1);
            Vec3 point = start.lerp(end, progress);
            // The sine sag peaks mid-span at 0.15 plus 0.28 per unit of slack, capped at 2; 5
            // units of slack sag 1.55 at the middle.
            double sag = Math.sin(progress * Math.PI) * Math.min(2.0D, 0.15D + slack * 0.28D);
            created[i] = point.add(0.0D, -sag, 0.0D);
        }
        created[0] = start;
        created[nodeCount - 1] = end;
        return created;
    }

    private void resizeNodes(int newCount, Vec3 startAnchor, Vec3 endAnchor) {
        Vec3[] oldNodes = nodes;
        Vec3[] oldPrevious = previousNodes;
        Vec3[] resized = new Vec3[newCount];
        Vec3[] resizedPrevious = new Vec3[newCount];

        for (int i = 0; i < newCount; i++) {
            double progress = (double) i / (newCount - 1);
            // Both arrays are resampled at the same fractions, so each node's velocity carries
            // over along the chain.
            resized[i] = samplePolyline(oldNodes, progress);
            resizedPrevious[i] = samplePolyline(oldPrevious, progress);
        }
        resized[0] = startAnchor;
        resized[newCount - 1] = endAnchor;
        resizedPrevious[0] = startAnchor;
        resizedPrevious[newCount - 1] = endAnchor;
        nodes = resized;
        previousNodes = resizedPrevious;
    }

    private Vec3 samplePolyline(Vec3[] source, double progress) {
        if (source.length == 1) {
            return source[0];
        }

        // Five nodes at progress 0.6 give scaled 2.4, a point 0.4 of the way from node 2 to node
        // 3; at progress 1 first is clamped to 3 and the factor 1 returns the last node.
        double scaled = progress * (source.length - 1);
        int first = Math.min(source.length - 2, (int) Math.floor(scaled));
        return source[first].lerp(source[first + 1], scaled - first);
    }

    private void simulate(Level level, Vec3 startAnchor, Vec3 endAnchor, double frameStep) {
        int last = nodes.length - 1;
        nodes[0] = startAnchor;
        previousNodes[0] = startAnchor;
        nodes[last] = endAnchor;
        previousNodes[last] = endAnchor;

        if (frameStep > 0.0D) {
            // Gravity per step scales with the square of the time step, as Verlet position updates
            // require.
            double gravityStep = settings.gravity() * frameStep * frameStep;
            for (int i = 1; i < last; i++) {
                Vec3 current = nodes[i];
                Vec3 previous = previousNodes[i];
                Vec3 velocity = current.subtract(previous).scale(settings.damping());
                previousNodes[i] = current;

                Vec3 target = current.add(velocity).add(0.0D, -gravityStep, 0.0D);
                Vec3 moved = moveWithCollision(level, current, target);
                // Ending above the unblocked target means a collision stopped the fall; previous
                // is then set so the next velocity is the horizontal part scaled by
                // surfaceFriction and zero vertically.
                if (moved.y > target.y + 0.0001D) {
                    Vec3 slowed = velocity.scale(settings.surfaceFriction());
                    previousNodes[i] = moved.subtract(slowed.x, 0.0D, slowed.z);
                }
                nodes[i] = moved;
            }
        }

        double segmentLength = paidOutLength / last;
        for (int pass = 0; pass < settings.constraintPasses(); pass++) {
            nodes[0] = startAnchor;
            nodes[last] = endAnchor;
            // Snapshot used as the sweep start when this pass's corrections are collision-checked
            // below.
            Vec3[] beforeCorrection = Arrays.copyOf(nodes, nodes.length);
            for (int i = 0; i < last; i++) {
                Vec3 first = nodes[i];
                Vec3 second = nodes[i + 1];
                Vec3 delta = second.subtract(first);
                double distance = delta.length();
                if (distance < 1.0E-6D) {
                    continue;
                }

                // Segment 0.5 at distance 0.6 gives 1/6, a correction of 0.1; two free nodes each
                // move 0.05, a node beside an anchor takes all 0.1, and two anchors move nothing.
                double difference = (distance - segmentLength) / distance;
                Vec3 correction = delta.scale(difference);
                boolean firstFixed = i == 0;
                boolean secondFixed = i + 1 == last;
                if (firstFixed && !secondFixed) {
                    nodes[i + 1] = second.subtract(correction);
                } else if (!firstFixed && secondFixed) {
                    nodes[i] = first.add(correction);
                } else if (!firstFixed) {
                    Vec3 half = correction.scale(0.5D);
                    nodes[i] = first.add(half);
                    nodes[i + 1] = second.subtract(half);
                }
            }

            // Constraints can push a node back into terrain, so resolve it against the
            // pre-constraint position.
            for (int i = 1; i < last; i++) {
                nodes[i] = moveWithCollision(level, beforeCorrection[i], nodes[i]);
            }
        }

        nodes[0] = startAnchor;
        nodes[last] = endAnchor;
    }

    private Vec3 moveWithCollision(Level level, Vec3 start, Vec3 target) {
        float radius = settings.collisionRadius();
        Vec3 movement = target.subtract(start);
        double distance = movement.length();
        if (distance < 1.0E-6D) {
            return start;
        }

        // Substeps are no longer than collisionStep, so distance 1.0 with step 0.25 tests four
        // points.
        int steps = Math.max(1, (int) Math.ceil(distance / settings.collisionStep()));
        Vec3 stepMovement = movement.scale(1.0D / steps);
        Vec3 current = start;

        for (int step = 0; step < steps; step++) {
            Vec3 candidate = current.add(stepMovement);
            if (!isPointColliding(level, candidate, radius)) {
                current = candidate;
                continue;
            }

            // Bisect to find the last free point before contact.
            Vec3 low = current;
            // low stays free and high blocked; the remaining movement is dropped, so the node
            // stops at contact instead of sliding.
            Vec3 high = candidate;
            for (int search = 0; search < COLLISION_BINARY_STEPS; search++) {
                Vec3 middle = low.lerp(high, 0.5D);
                if (isPointColliding(level, middle, radius)) {
                    high = middle;
                } else {
                    low = middle;
                }
            }
            return low;
        }

        return current;
    }

    private boolean isPointColliding(Level level, Vec3 point, float radius) {
        BlockPos centre = BlockPos.containing(point);
        // Radius 0.1 is tested as 0.098, never below 0.001, over the 3x3x3 cells around the point.
        double expandedRadius = Math.max(0.001D, radius - COLLISION_EPSILON);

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
                        AABB expanded = localBox.move(blockPos).inflate(expandedRadius);
                        if (expanded.contains(point)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
