// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.content.fluids.drain;

import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** The item drain: empties items into its own tank (a bucket and a half), which its fluid capability offers. */
public class ItemDrainBlock extends Block implements EntityBlock {
    public ItemDrainBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ItemDrainBlockEntity(pos, state);
    }

    public static class ItemDrainBlockEntity extends BlockEntity {
        public final FluidTank tank = new FluidTank(1500) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };

        public ItemDrainBlockEntity(BlockPos pos, BlockState state) {
            super(AllBlocks.ITEM_DRAIN_BE, pos, state);
        }
    }
}
