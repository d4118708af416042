/*
 * Queue entry for the pipe reach search: a position and its pipe depth.
 */
package uk.co.solbelix.fuelpump.blockentity;

import net.minecraft.core.BlockPos;

record PipeReachStep(BlockPos pos, int distance) {}
