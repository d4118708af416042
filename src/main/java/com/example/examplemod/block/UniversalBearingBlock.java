/*
 * Defines a block that can face any of the six directions and backs both the bearing and the
 * coupling receiver. Its block entity is ticked on the server only. Placement sets FACING from the
 * clicked face, reversed for the receiver. A sneaking empty-hand use opens the bearing's wireless
 * link menu through StabilisingLegBlock.openLinkMenu, so the client reads the same buffer layout
 * as for the leg.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import com.example.examplemod.menu.CannonLinkMenu;

/**
 * The universal bearing and its coupling receiver: FACING is the coupling side on the bearing, and
 * the side opposite the coupling on the receiver.
 */
public class UniversalBearingBlock extends DirectionalBlock implements EntityBlock {
    public static final MapCodec<UniversalBearingBlock> CODEC = simpleCodec(UniversalBearingBlock::new);

    public UniversalBearingBlock(Properties properties) {
        super(properties);
        // UP is only the default, since getStateForPlacement always sets FACING from the clicked
        // face.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placing on top of a block gives UP, and placing on its north side gives NORTH.
        Direction coupling = context.getClickedFace();
        // The class backs two registered blocks, told apart by comparing this to the receiver's
        // registry entry. Clicking the top of a block gives a bearing FACING UP but a receiver
        // FACING DOWN.
        return defaultBlockState().setValue(FACING, this == TorchCannon.UNIVERSAL_COUPLING_RECEIVER.get() ? coupling.getOpposite() : coupling);
    }

    /** Sneaking with an empty hand opens the bearing's wireless link menu, as the leg and the turret base open theirs. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Non-sneaking uses pass, and so do positions without a bearing block entity.
        if (!player.isShiftKeyDown() || !(level.getBlockEntity(pos) instanceof UniversalBearingBlockEntity bearing)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) {
            // Reuses the leg's helper, so this menu's opening data has the same order: position,
            // action count, then one ordinal per action.
            StabilisingLegBlock.openLinkMenu(serverPlayer, pos, bearing.getWirelessActions(),
                    (id, inventory, ignored) -> new CannonLinkMenu(id, inventory, pos, bearing), "Wireless Bearing Control");
        }
        // Returns SUCCESS on the client and CONSUME on the server, even though only the server
        // opened the menu.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UniversalBearingBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets null, so the bearing never ticks there. On the server only the bearing's
        // own type is ticked, and the cast relies on that check.
        return type == TorchCannon.UNIVERSAL_BEARING_BE.get() && !level.isClientSide
                ? (lvl, pos, st, be) -> UniversalBearingBlockEntity.serverTick(lvl, pos, st, (UniversalBearingBlockEntity) be) : null;
    }
}
