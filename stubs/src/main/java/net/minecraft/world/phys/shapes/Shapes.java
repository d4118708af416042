// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        // Unlike Minecraft's or, which merges the two shapes, this only appends the boxes, so
        // toAabbs can return overlapping boxes.
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        boxes.addAll(second.toAabbs());
        return new VoxelShape(boxes);
    }

    // A shape of one box, and whether two shapes overlap.
    public static VoxelShape create(AABB box) {
        return new VoxelShape(java.util.List.of(box));
    }

    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        // The op argument is ignored here, and only overlap is tested.
        for (AABB a : first.toAabbs()) for (AABB b : second.toAabbs()) if (a.intersects(b)) return true;
        return false;
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape joined = first;
        for (VoxelShape other : others) joined = or(joined, other);
        return joined;
    }
}
