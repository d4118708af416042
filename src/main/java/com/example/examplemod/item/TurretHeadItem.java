/*
 * Places a turret head either as a normal block or onto a medium multi-cannon control base. useOn
 * refuses size-3 bases and their parts. It resolves a size-2 base, or one of its parts, to the
 * base's root and sets this block at the position that SignalFlareCannonBaseBlock.headPos gives.
 * Any other click goes through normal BlockItem placement, which runs place. Both paths ask for a
 * Cannon Wrench in the player's other hand.
 */
package com.example.examplemod.item;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TurretHeadItem extends BlockItem {
    public TurretHeadItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos clicked = context.getClickedPos();
        BlockState clickedState = context.getLevel().getBlockState(clicked);
        BlockPos root = null;
        // A size-3 base clicked directly is refused before any placement is tried, so this head is
        // never placed against it.
        if (clickedState.getBlock() instanceof com.example.examplemod.block.MultiCannonControlBaseBlock large && large.size() == 3) {
            if (!context.getLevel().isClientSide && context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal("This large base requires a large cannon head."), true);
            }
            return InteractionResult.FAIL;
        }
        // A part of a size-3 base is refused the same way, judged by the block at the part's root
        // position.
        if (clickedState.getBlock() instanceof com.example.examplemod.block.MultiCannonControlBasePartBlock part) {
            BlockState rootState = context.getLevel().getBlockState(part.rootPos(clicked, clickedState));
            if (rootState.getBlock() instanceof com.example.examplemod.block.MultiCannonControlBaseBlock rootLarge && rootLarge.size() == 3) {
                if (!context.getLevel().isClientSide && context.getPlayer() != null) {
                    context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal("This large base requires a large cannon head."), true);
                }
                return InteractionResult.FAIL;
            }
        }
        // A size-2 base is its own root; a part counts only when its root position holds a size-2
        // base.
        if (clickedState.getBlock() instanceof com.example.examplemod.block.MultiCannonControlBaseBlock medium
                && medium.size() == 2) {
            root = clicked;
        } else if (clickedState.getBlock() instanceof com.example.examplemod.block.MultiCannonControlBasePartBlock subPart
                && context.getLevel().getBlockState(subPart.rootPos(clicked, clickedState)).getBlock()
                instanceof com.example.examplemod.block.MultiCannonControlBaseBlock rootBase
                && rootBase.size() == 2) {
            root = subPart.rootPos(clicked, clickedState);
        }
        // Not a medium base, so the item falls back to ordinary placement against the clicked
        // face.
        if (root == null) return super.useOn(context);
        // The other hand is found by flipping the hand in use; the wrench must be there, not in
        // the hand holding the head.
        if (context.getPlayer() != null
                && context.getPlayer().getItemInHand(
                        context.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND
                                ? net.minecraft.world.InteractionHand.OFF_HAND
                                : net.minecraft.world.InteractionHand.MAIN_HAND)
                .is(TorchCannon.CANNON_WRENCH.get())) {
            BlockState rootState = context.getLevel().getBlockState(root);
            BlockPos head = com.example.examplemod.block.SignalFlareCannonBaseBlock.headPos(root, rootState);
            // The head slot must be replaceable; otherwise the click fails without a message.
            if (!context.getLevel().getBlockState(head).canBeReplaced()) return InteractionResult.FAIL;
            if (!context.getLevel().isClientSide) {
                // The head takes the root base's FACING, so it points the same way as the base.
                context.getLevel().setBlock(head, getBlock().defaultBlockState().setValue(com.example.examplemod.block.VisualUtilityBlock.FACING, rootState.getValue(com.example.examplemod.block.VisualUtilityBlock.FACING)), Block.UPDATE_ALL);
                // A non-null player was already required by the wrench check above; creative
                // players keep the item.
                if (!context.getPlayer().isCreative()) context.getItemInHand().shrink(1);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        if (!context.getLevel().isClientSide && context.getPlayer() != null) {
            context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal("Hold a Cannon Wrench in your other hand to fit this head."), true);
        }
        // Without the wrench, FAIL is returned on both sides.
        return InteractionResult.FAIL;
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // With no player the wrench check is skipped and placement goes ahead.
        if (context.getPlayer() != null && !context.getPlayer().getItemInHand(
                context.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND
                        ? net.minecraft.world.InteractionHand.OFF_HAND
                        : net.minecraft.world.InteractionHand.MAIN_HAND).is(TorchCannon.CANNON_WRENCH.get())) {
            if (!context.getLevel().isClientSide) {
                context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal("Hold a Cannon Wrench in your other hand to fit this head."), true);
            }
            return InteractionResult.FAIL;
        }
        return super.place(context);
    }
}
