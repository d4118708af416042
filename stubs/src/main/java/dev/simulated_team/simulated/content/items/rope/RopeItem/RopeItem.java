// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.items.rope.RopeItem;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Simulated's rope item, and its look-up of the rope holder at a place. */
public class RopeItem extends net.minecraft.world.item.Item {
    public RopeItem(Properties properties) {
        super(properties);
    }

    /** The first use on a rope holder keeps its place on the stack, for the second end's block to read. */
    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        if (context.getItemInHand().has(dev.simulated_team.simulated.index.SimDataComponents.ROPE_FIRST_CONNECTION)
                || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof RopeStrandHolderBlockEntity)) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        context.getItemInHand().set(dev.simulated_team.simulated.index.SimDataComponents.ROPE_FIRST_CONNECTION, context.getClickedPos().immutable());
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    public static RopeStrandHolderBehavior getRopeHolder(ServerLevel level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof RopeStrandHolderBlockEntity holder ? holder.getBehavior() : null;
    }
}
