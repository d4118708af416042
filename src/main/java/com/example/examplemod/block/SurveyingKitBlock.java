/*
 * Folding block with a horizontal facing and an open flag, driven entirely by plain use. State
 * changes and messages happen on the server, while both sides report success so the click counts
 * as handled.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Horizontal-facing kit. useWithoutItem unfolds it, sneak-use packs it, and use while open shows a reading. */
public class SurveyingKitBlock extends HorizontalDirectionalBlock {

    public static final BooleanProperty OPEN  = BooleanProperty.create("open");
    public static final MapCodec<SurveyingKitBlock> CODEC = simpleCodec(SurveyingKitBlock::new);

    public SurveyingKitBlock(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(OPEN, false));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Nullable @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Placed facing back toward the player, and always closed.
        return defaultBlockState()
            .setValue(FACING, ctx.getHorizontalDirection().getOpposite())
            .setValue(OPEN, false);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, OPEN);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            boolean isOpen = state.getValue(OPEN);
            // A closed kit always unfolds first, even when the player is sneaking; sneaking only
            // matters once the kit is open.
            if (!isOpen) {
                // UPDATE_ALL notifies neighbours and sends the new state to clients.
                level.setBlock(pos, state.setValue(OPEN, true), Block.UPDATE_ALL);
                player.displayClientMessage(Component.literal(
                    "Surveying kit unfolded. Right-click to take a reading; sneak-right-click to pack it."), true);
            } else if (player.isShiftKeyDown()) {
                level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
                player.displayClientMessage(Component.literal(
                    "Surveying kit packed."), true);
            } else {
                // Quick world survey readout.
                Direction facing = state.getValue(FACING);
                // Goes to chat rather than the action bar, and uses the block's own position, not
                // the player's. E.g. a kit at (120, 64, -35) facing north reads "Easting X: 120
                // Elevation Y: 64  Northing Z: -35  Bearing: NORTH".
                player.displayClientMessage(Component.literal(
                    "Survey reading — Easting X: " + pos.getX() +
                    "  Elevation Y: " + pos.getY() +
                    "  Northing Z: " + pos.getZ() +
                    "  Bearing: " + facing.getName().toUpperCase()
                ), false);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
