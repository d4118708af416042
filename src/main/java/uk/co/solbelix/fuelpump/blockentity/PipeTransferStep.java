/*
 * Queue entry for the pipe transfer search: a position and its pipe depth.
 */
package uk.co.solbelix.fuelpump.blockentity;

import net.minecraft.core.BlockPos;

record PipeTransferStep(BlockPos pos, int distance) {}
