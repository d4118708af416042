// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/** A rope end fastened to a block, of the sub-level with the given id, or of the world when it is null. */
public record RopeAttachment(RopeAttachmentPoint point, UUID subLevelId, BlockPos blockPos) {
}
