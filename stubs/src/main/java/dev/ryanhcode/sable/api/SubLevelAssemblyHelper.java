// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api;

import java.util.List;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {
    }

    /**
     * Moves the blocks (with their block entities' saved data) out of the world into a new
     * sub-level's plot, the anchor to the plot's centre block; the pose puts them back where they
     * stood. A rope held by a moved block follows it onto the sub-level.
     */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, List<BlockPos> blocks, BoundingBox3i bounds) {
        ServerSubLevel subLevel = SubLevelContainer.getContainer(level).create(anchor);
        BlockPos center = subLevel.getPlot().getCenterBlock();
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            BlockEntity old = level.getBlockEntity(pos);
            CompoundTag saved = old == null ? null : old.saveWithoutMetadata(level.registryAccess());
            BlockPos moved = center.offset(pos.getX() - anchor.getX(), pos.getY() - anchor.getY(), pos.getZ() - anchor.getZ());
            level.setBlock(moved, state, 3);
            subLevel.getPlot().blocks().add(moved);
            BlockEntity copy = level.getBlockEntity(moved);
            if (copy != null && saved != null) copy.loadWithComponents(saved, level.registryAccess());
            level.removeBlock(pos, true);
            if (copy instanceof RopeStrandHolderBlockEntity holder) holder.getBehavior().followOnto(subLevel);
        }
        return subLevel;
    }
}
