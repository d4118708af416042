/*
 * Makes a wrenchable controller whose block entity holds wire terminals and is ticked on the
 * server only. A bare-hand use reports radio, loop and range status read from that block entity. A
 * spool use is refused when the aimed terminal is taken or the wire type does not fit it, and
 * otherwise falls through to the spool. Radio wire here is the FESTIVE wire type and antenna wire
 * is the ELECTRUM type. When the block is replaced by a different block, the server drops its
 * wires and disconnects every local node before the parent removal runs.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.WireAntennaControllerBlockEntity;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.LocalNode;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Wrenchable controller with wire terminals: terminal 0 takes radio wire,
 * the others take antenna wire.
 */
public class WireAntennaControllerBlock extends VisualUtilityBlock implements EntityBlock, IWrenchable {
    /**
     * Both link properties take only 0, 1 or 2 and start at 0 in the default state.
     */
    public static final IntegerProperty RADIO_LINK = IntegerProperty.create("radio_link", 0, 2);
    public static final IntegerProperty LOOP_LINK = IntegerProperty.create("loop_link", 0, 2);

    public WireAntennaControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Builds on the parent's default state, so FACING north is kept.
        registerDefaultState(defaultBlockState().setValue(RADIO_LINK, 0).setValue(LOOP_LINK, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent call adds FACING, and the two link properties are added after it.
        builder.add(RADIO_LINK, LOOP_LINK);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WireAntennaControllerBlockEntity(pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // state.is(replacement.getBlock()) is true for a mere state change of this same block,
        // which must not drop wires; the client never drops them.
        if (!state.is(replacement.getBlock()) && !level.isClientSide && level.getBlockEntity(pos) instanceof IWireNode)
            ((IWireNode) level.getBlockEntity(pos)).dropWires(level, true);
        // Disconnect the wire of every local node.
        if (!state.is(replacement.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof WireAntennaControllerBlockEntity box) {
            // Walks every node index the block entity reports and cuts the wire from this position
            // to each node's stored position.
            for (int i = 0; i < box.getNodeCount(); ++i) {
                LocalNode node = box.getLocalNode(i);
                // Empty slots return null and are skipped.
                if (node != null) IWireNode.disconnect(level, pos, node.getPos());
            }
        }
        // The parent removal runs only after the wire steps above have read the block entity.
        super.onRemove(state, level, pos, replacement, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The status text is built on the server only, from the block entity's radio, loop and
        // range getters; the 5000 m figure is fixed text.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof WireAntennaControllerBlockEntity box) {
            String radio = box.isRadioConnected() ? "Radio connected" : "Radio not connected";
            String loop = box.isLoopValid() ? "loop valid" : "loop needs an intermediate connector and a return path";
            player.displayClientMessage(Component.literal(radio + " — " + loop + " — range "
                    + box.getRangeMetres() + " m / 5000 m"), true);
        }
        // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // Only server levels get a ticker, and only for this mod's controller block entity type;
        // that type check is what lets be be cast to the controller block entity.
        return !level.isClientSide && type == TorchCannon.WIRE_ANTENNA_CONTROLLER_BE.get()
                ? (l, p, s, be) -> WireAntennaControllerBlockEntity.serverTick((ServerLevel) l,
                        (WireAntennaControllerBlockEntity) be)
                : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult result) {
        // Reject spools whose wire type doesn't match the targeted terminal.
        if (stack.getItem() instanceof WireSpool && level.getBlockEntity(pos) instanceof WireAntennaControllerBlockEntity) {
            WireAntennaControllerBlockEntity box = (WireAntennaControllerBlockEntity)
                    level.getBlockEntity(pos);
            // The terminal is chosen from the exact hit location, and a negative index means the
            // terminal there is already taken.
            int index = box.getAvailableNode(result.getLocation());
            if (index < 0) {
                if (!level.isClientSide) player.displayClientMessage(
                        Component.literal("This wire terminal is already occupied.").withStyle(ChatFormatting.RED),
                        true);
                // Consuming the use on both sides stops the spool from linking; the message is sent from the
                // server only to avoid showing it twice.
                return ItemInteractionResult.CONSUME;
            }
            WireType type = WireType.of(stack.getItem());
            // Terminal 0 takes only FESTIVE wire and every other index only ELECTRUM; for example,
            // an ELECTRUM spool aimed at terminal 0 gets the radio-wire message and the use is
            // consumed.
            if (index == 0 ? type != WireType.FESTIVE : type != WireType.ELECTRUM) {
                if (!level.isClientSide) player.displayClientMessage(
                        Component.literal(index == 0 ? "This terminal only accepts radio wire."
                                : "This terminal only accepts antenna wire.").withStyle(ChatFormatting.RED), true);
                // Consumed on both sides, as above, so the spool never links a mismatched wire.
                return ItemInteractionResult.CONSUME;
            }
        }
        // Reached by non-spool items, by spools on a free terminal of the right type, and when no
        // controller block entity is present.
        return passToItem(stack);
    }
}
