// Stand-in for Moonlight (Vista's library, a mod not served here, reached by reflection only): only the
// members that the reflection looks up.
package net.mehvahdjukaar.moonlight.api.misc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Names a block entity (by its place) or an entity for a message to the other side. */
public record TileOrEntityTarget(BlockPos pos) {
    public static TileOrEntityTarget of(BlockEntity blockEntity) {
        return new TileOrEntityTarget(blockEntity.getBlockPos());
    }
}
