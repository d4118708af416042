// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block that the wrench may turn or pick up. */
public interface IWrenchable {
    /** The state a wrench turns the block to on the clicked face: its facing turned about that face's axis. */
    default BlockState getRotatedBlockState(BlockState originalState, net.minecraft.core.Direction targetedFace) {
        for (net.minecraft.world.level.block.state.properties.Property<?> property : originalState.getBlock().getStateDefinition().getProperties()) {
            if (property instanceof net.minecraft.world.level.block.state.properties.DirectionProperty facing) {
                net.minecraft.core.Direction current = originalState.getValue(facing);
                net.minecraft.core.Direction turned = current.getAxis() == targetedFace.getAxis() ? current
                        : targetedFace.getAxis() == net.minecraft.core.Direction.Axis.Y ? current.getClockWise() : current.getOpposite();
                return facing.getPossibleValues().contains(turned) ? originalState.setValue(facing, turned) : originalState;
            }
        }
        return originalState;
    }

    /** A wrench turns the block. */
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        // Create's own method also plays a rotating sound, which this one never does.
        if (rotated != state && !context.getLevel().isClientSide) context.getLevel().setBlock(context.getClickedPos(), rotated, 3);
        return InteractionResult.SUCCESS;
    }

    /** A sneaking wrench picks the block up: it goes, and its drops go to the player unless in creative. */
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (!level.isClientSide) {
            if (player != null && !player.isCreative()) {
                for (ItemStack drop : state.getDrops()) if (!player.addItem(drop)) player.drop(drop, false);
            }
            // Create's own method also fires the block break event and plays a removal sound; this
            // one only hands over drops and removes the block.
            level.removeBlock(pos, false);
        }
        return InteractionResult.SUCCESS;
    }
}
