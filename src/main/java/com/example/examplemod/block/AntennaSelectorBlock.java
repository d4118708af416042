/*
 * Invisible wire junction block backed by an AntennaSelectorBlockEntity, which drives its server
 * ticking and channel selection. A plain right-click advances the selection and shows the
 * resulting status. Using a wire spool first checks the terminal under the cursor. Terminal 0
 * refuses festive and electrum wire, while every other terminal takes only festive wire, which the
 * messages call radio wire. Occupied or refused attempts are consumed with a red message. When the
 * block is truly removed on the server, it drops its wires and disconnects everything before the
 * parent removal logic runs.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.AntennaSelectorBlockEntity;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.WireType;
import com.mrh0.createaddition.item.WireSpool;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class AntennaSelectorBlock extends VisualUtilityBlock implements net.minecraft.world.level.block.EntityBlock, IWrenchable {
    public AntennaSelectorBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new AntennaSelectorBlockEntity(pos, state); }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The selection changes only on the server, and the status is read after selectNext, so it
        // reflects the new choice.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AntennaSelectorBlockEntity selector) {
            selector.selectNext();
            player.displayClientMessage(selector.torchcannon$getClearStatus(), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Both cleanups are skipped when the block merely changes state and on the client. Wires
        // are dropped before disconnectAll is called, and both run before super.onRemove.
        if (!state.is(replacement.getBlock()) && !level.isClientSide && level.getBlockEntity(pos) instanceof IWireNode node) node.dropWires(level, true);
        if (!state.is(replacement.getBlock()) && !level.isClientSide && level.getBlockEntity(pos) instanceof AntennaSelectorBlockEntity selector) selector.disconnectAll();
        super.onRemove(state, level, pos, replacement, moved);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client. The type check makes the cast to
        // AntennaSelectorBlockEntity hold, and only the server level and the entity are passed on.
        if (level.isClientSide || type != TorchCannon.ANTENNA_SELECTOR_BE.get()) return null;
        return (l, p, s, be) -> AntennaSelectorBlockEntity.serverTick((net.minecraft.server.level.ServerLevel) l, (AntennaSelectorBlockEntity) be);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        // Only wire spools on a selector are checked. Any other item, and any spool that passes
        // the checks, goes to passToItem.
        if (stack.getItem() instanceof WireSpool && level.getBlockEntity(pos) instanceof AntennaSelectorBlockEntity selector) {
            // The hit location picks the terminal; a negative id means the terminal there already
            // holds a wire.
            int nodeId = selector.getAvailableNode(result.getLocation());
            if (nodeId < 0) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("This wire terminal is already occupied.").withStyle(ChatFormatting.RED), true);
                // CONSUME on both sides stops the spool from acting. The message is sent only from
                // the server, so it appears once.
                return ItemInteractionResult.CONSUME;
            }
            WireType type = WireType.of(stack.getItem());
            // For example, an electrum spool on terminal 0 is refused while other non-festive
            // types pass there. A festive spool on terminal 1 passes, and any other type there is
            // refused.
            if (nodeId == 0) {
                if (type == WireType.FESTIVE || type == WireType.ELECTRUM) {
                    if (!level.isClientSide) player.displayClientMessage(Component.literal("This terminal only accepts power wire.").withStyle(ChatFormatting.RED), true);
                    return ItemInteractionResult.CONSUME;
                }
            } else if (type != WireType.FESTIVE) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("This terminal only accepts radio wire.").withStyle(ChatFormatting.RED), true);
                return ItemInteractionResult.CONSUME;
            }
        }
        return passToItem(stack);
    }
}
