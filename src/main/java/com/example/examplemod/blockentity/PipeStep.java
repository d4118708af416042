/*
 * A queue entry for the pipe search, holding a pipe position and its pipe depth.
 */
package com.example.examplemod.blockentity;

import net.minecraft.core.BlockPos;

record PipeStep(BlockPos pos, int depth) {}
