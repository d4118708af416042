// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Create's wrench: used on a wrenchable block it turns it, used sneaking it picks the block up. */
public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    /** A sneaking player's wrench picks up a wrenchable block itself; any other block is still used, and may take itself apart. */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return !(level.getBlockState(pos).getBlock() instanceof IWrenchable);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown() && state.getBlock() instanceof IWrenchable wrenchable)
            return wrenchable.onSneakWrenched(state, context);
        if (state.getBlock() instanceof IWrenchable wrenchable) return wrenchable.onWrenched(state, context);
        // Create's own wrench, when sneaking, also picks up non-wrenchable blocks tagged for
        // wrench pickup; here every other block passes.
        return InteractionResult.PASS;
    }
}
