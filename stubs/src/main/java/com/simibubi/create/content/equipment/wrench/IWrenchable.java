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
    /** A sneaking wrench picks the block up: it goes, and its drops go to the player unless in creative. */
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (!level.isClientSide) {
            if (player != null && !player.isCreative()) {
                for (ItemStack drop : state.getDrops()) if (!player.addItem(drop)) player.drop(drop, false);
            }
            level.removeBlock(pos, false);
        }
        return InteractionResult.SUCCESS;
    }
}
