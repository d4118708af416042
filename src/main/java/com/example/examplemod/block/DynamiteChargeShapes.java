/*
 * Builds a VoxelShape for a 12×12-pixel plate centred on one face of the block space, reaching
 * thickness pixels inward from the face named by side. For example, attached(NORTH, 3) spans x
 * 2–14, y 2–14 and z 0–3, while SOUTH with 3 spans z 13–16.
 */
package com.example.examplemod.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

final class DynamiteChargeShapes {
    private DynamiteChargeShapes() {
    }

    static VoxelShape attached(Direction side, int thickness) {
        return switch (side) {
            case NORTH -> Block.box(2.0, 2.0, 0.0, 14.0, 14.0, thickness);
            case SOUTH -> Block.box(2.0, 2.0, 16 - thickness, 14.0, 14.0, 16.0);
            case WEST -> Block.box(0.0, 2.0, 2.0, thickness, 14.0, 14.0);
            case EAST -> Block.box(16 - thickness, 2.0, 2.0, 16.0, 14.0, 14.0);
            case UP -> Block.box(2.0, 16 - thickness, 2.0, 14.0, 16.0, 14.0);
            case DOWN -> Block.box(2.0, 0.0, 2.0, 14.0, thickness, 14.0);
        };
    }
}
