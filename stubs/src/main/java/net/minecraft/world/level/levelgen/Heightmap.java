// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

/** The height of a column of blocks, by what counts as its surface. */
public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether the block counts as the surface for this kind of height. */
        public boolean isOpaque(BlockState state) {
            return switch (this) {
                case WORLD_SURFACE -> !state.isAir();
                // A block holding fluid counts in the game, not here.
                case MOTION_BLOCKING -> !state.getCollisionShape(null, null).isEmpty();
                case MOTION_BLOCKING_NO_LEAVES -> !state.getCollisionShape(null, null).isEmpty() && !state.is(net.minecraft.tags.BlockTags.LEAVES);
            };
        }
    }
}
