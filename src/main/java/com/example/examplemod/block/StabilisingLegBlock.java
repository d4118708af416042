/*
 * Defines a horizontally facing block with a DEPLOYED flag, ticked through its block entity, that
 * opens a wireless link menu when a player sneaks and uses it with an empty hand. Placement takes
 * the player's horizontal direction and keeps DEPLOYED false. The ticker passes each tick of the
 * leg's block entity type to the block entity's static tick. The shared openLinkMenu helper writes
 * the position and the wireless actions into the menu's opening buffer. The universal bearing
 * calls the same helper, so both menus carry data in the same layout.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import java.util.List;

import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.menu.CannonLinkMenu;

/** The stabilising leg: it reaches out along FACING and down, DEPLOYED once it stands. */
public class StabilisingLegBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * This file only ever sets it to false, in the default state, and placement keeps that value.
     */
    public static final BooleanProperty DEPLOYED = BooleanProperty.create("deployed");
    /**
     * The constructor takes only Properties, so the codec rebuilds the block from those alone.
     */
    public static final MapCodec<StabilisingLegBlock> CODEC = simpleCodec(StabilisingLegBlock::new);

    public StabilisingLegBlock(Properties properties) {
        super(properties);
        // getStateForPlacement replaces only FACING, so a newly placed leg always starts with
        // DEPLOYED false.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(DEPLOYED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, DEPLOYED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the direction the placing player faces, for example a player looking east places a
        // leg facing east.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    /** Sneaking with an empty hand opens the leg's wireless link menu, as the turret base opens its own. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A non-sneaking use passes, and so does a position with a missing or different block
        // entity, which lets other handling run.
        if (!player.isShiftKeyDown() || !(level.getBlockEntity(pos) instanceof StabilisingLegBlockEntity leg)) return InteractionResult.PASS;
        // Only the server opens the menu; sidedSuccess below returns SUCCESS on the client and
        // CONSUME on the server.
        if (player instanceof ServerPlayer serverPlayer) {
            // The constructor ignores its player argument and binds the menu to this position and
            // this leg's block entity.
            openLinkMenu(serverPlayer, pos, leg.getWirelessActions(), (id, inventory, ignored) -> new CannonLinkMenu(id, inventory, pos, leg), "Wireless Leg Control");
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Opens a link menu with the extra data its client side reads: the position, then the action count and each action's ordinal. */
    static void openLinkMenu(ServerPlayer player, BlockPos pos, List<SignalFlareCannonBlockEntity.WirelessAction> actions, MenuConstructor menu, String title) {
        // The buffer holds the position, then the count, then one ordinal per action, and a reader
        // must take them in that order. For example, actions with ordinals 0 and 3 write pos, 2,
        // 0, 3, and an empty list writes pos, 0.
        player.openMenu(new SimpleMenuProvider(menu, Component.literal(title)), data -> {
            data.writeBlockPos(pos);
            data.writeVarInt(actions.size());
            actions.forEach(action -> data.writeVarInt(action.ordinal()));
        });
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StabilisingLegBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Any other type gets null, and the cast relies on that type check. No side check is made,
        // so the leg ticks on client and server alike.
        return type == TorchCannon.STABILISING_LEG_BE.get()
                ? (lvl, pos, st, be) -> StabilisingLegBlockEntity.tick(lvl, pos, st, (StabilisingLegBlockEntity) be) : null;
    }
}
