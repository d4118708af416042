// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.BlockPos;

/** A box of whole block positions, both corners included. */
public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public BoundingBox3i(BlockPos a, BlockPos b) {
        this(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }
}
