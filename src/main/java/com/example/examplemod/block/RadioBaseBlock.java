/*
 * Runs the radio mast's base block, which draws no model and keeps its state in a
 * RadioMastBlockEntity that ticks on the server only. Plain use does one of two things. Sneaking
 * on the portable base opens the mast screen on the client. On the base and receiver blocks it
 * toggles the radio instead. Wire spools used on the block are filtered by terminal and wire type
 * before the spool may connect. Replacing the block or a player breaking it makes the block entity
 * drop its wires on the server.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.example.examplemod.client.screen.PortableRadioMastScreen;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.WireType;
import com.mrh0.createaddition.item.WireSpool;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class RadioBaseBlock extends VisualUtilityBlock implements EntityBlock, IWrenchable {
    public RadioBaseBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadioMastBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the portable base reacts to sneak-use. It opens the screen on the client with the
        // current antenna extension, and the server returns the matching success without changing
        // anything.
        if (state.is(TorchCannon.PORTABLE_RADIO_BASE.get()) && player.isShiftKeyDown()) {
            if (level.isClientSide && level.getBlockEntity(pos) instanceof RadioMastBlockEntity radio) {
                PortableRadioMastScreen.open(pos, radio.getAntennaExtension());
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other block state passes, so the click falls through to normal handling.
        if (!state.is(TorchCannon.RADIO_BASE.get()) && !state.is(TorchCannon.RADIO_RECEIVER.get()))
            return InteractionResult.PASS;
        // The toggle happens on the server. The action-bar message shows the new state and the
        // stored energy over a fixed 10000 in the text, e.g. "Radio switched on — 2500 / 10000
        // FE".
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RadioMastBlockEntity radio) {
            radio.toggleRadio();
            String status = radio.isRadioEnabled() ? "switched on" : "switched off";
            player.displayClientMessage(Component.literal(
                    "Radio " + status + " — " + radio.getEnergyStored() + " / 10000 FE"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // A ticker exists only on the server and only for the radio mast block entity type, so the
        // client gets null. Both casts rely on that type check and on ticking in a server level.
        if (!level.isClientSide && type == TorchCannon.RADIO_MAST_BE.get()) {
            return (tickerLevel, tickerPos, tickerState, blockEntity) -> RadioMastBlockEntity.serverTick(
                    (ServerLevel) tickerLevel, tickerPos, tickerState, (RadioMastBlockEntity) blockEntity);
        }
        return null;
    }

    /**
     * Gates wire spools by terminal: node 0 takes power wire, other nodes take only FESTIVE wire.
     * A consumed use stops the spool's own use (a FAIL would still hand the click on to it); a
     * pass lets it connect.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult result) {
        // The receiver skips every terminal check and hands each item straight to passToItem.
        if (this == TorchCannon.RADIO_RECEIVER.get()) return passToItem(stack);
        if (stack.getItem() instanceof WireSpool && level.getBlockEntity(pos) instanceof RadioMastBlockEntity mast) {
            // A negative node means no free terminal at the hit location, so the spool is refused
            // before its wire type is looked at.
            int node = mast.getAvailableNode(result.getLocation());
            if (node < 0) {
                // Messages are sent only from the server, while both sides return CONSUME so they
                // agree on the result.
                if (!level.isClientSide) {
                    player.displayClientMessage(Component.literal(
                            "This wire terminal is already occupied.").withStyle(ChatFormatting.RED), true);
                }
                return ItemInteractionResult.CONSUME;
            }

            WireType wire = WireType.of(stack.getItem());
            // Node 0 refuses FESTIVE and ELECTRUM and lets any other wire type through, while
            // every other node accepts only FESTIVE. E.g. an ELECTRUM spool on node 0 is consumed
            // with a message, but a FESTIVE spool on node 1 falls through to passToItem.
            if (node == 0) {
                if (wire == WireType.FESTIVE || wire == WireType.ELECTRUM) {
                    if (!level.isClientSide) {
                        player.displayClientMessage(Component.literal(
                                "This terminal only accepts power wire.").withStyle(ChatFormatting.RED), true);
                    }
                    return ItemInteractionResult.CONSUME;
                }
            } else if (wire != WireType.FESTIVE) {
                if (!level.isClientSide) {
                    player.displayClientMessage(Component.literal(
                            "This terminal only accepts radio wire.").withStyle(ChatFormatting.RED), true);
                }
                return ItemInteractionResult.CONSUME;
            }
        }
        // Reached by non-spool items, by positions without a mast block entity, and by spools that
        // passed the terminal checks.
        return passToItem(stack);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The receiver faces the way the player is looking; the other radio blocks use the
        // parent's placement state.
        if (this == TorchCannon.RADIO_RECEIVER.get()) {
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
        }
        return super.getStateForPlacement(context);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Wires drop only on the server, and only when a different block replaces this one, not on
        // a state change of the same block.
        if (!state.is(replacement.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof IWireNode node) {
            node.dropWires(level, true);
        }
        super.onRemove(state, level, pos, replacement, moving);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Also drops wires when a player breaks the block, before the removal itself runs.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof IWireNode node) {
            node.dropWires(level, true);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
