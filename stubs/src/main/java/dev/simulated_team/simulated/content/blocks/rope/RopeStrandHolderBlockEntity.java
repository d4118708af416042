// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A block entity that can hold one end of a rope. */
public interface RopeStrandHolderBlockEntity {
    RopeStrandHolderBehavior getBehavior();

    /** Where the rope meets the block, in the coordinates of the block's own level or plot. */
    Vec3 getAttachmentPoint(BlockPos pos, BlockState state);

    /** Where the rope is drawn meeting the block; the attachment point unless the block says otherwise. */
    default Vec3 getVisualAttachmentPoint(BlockPos pos, BlockState state) {
        return getAttachmentPoint(pos, state);
    }
}
