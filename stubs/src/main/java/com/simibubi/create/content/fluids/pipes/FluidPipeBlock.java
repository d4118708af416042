// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.content.fluids.pipes;

import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The fluid pipe: a piece of pipe that keeps a block entity of its own type, as every Create pipe does. */
public class FluidPipeBlock extends Block implements EntityBlock {
    public FluidPipeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluidPipeBlockEntity(pos, state);
    }

    public static class FluidPipeBlockEntity extends BlockEntity {
        public FluidPipeBlockEntity(BlockPos pos, BlockState state) {
            super(AllBlocks.FLUID_PIPE_BE, pos, state);
        }
    }
}
