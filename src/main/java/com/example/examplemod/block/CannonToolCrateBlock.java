/*
 * Defines a crate block with a horizontal facing and an open flag, drawn with no block model so
 * that any visible form must come from elsewhere. A closed crate opens on any use and turns to the
 * clicker's direction. Once it is open, a held item is offered to the block entity's putBack, and
 * one item is consumed when putBack accepts it. An empty-handed click takes the block entity's
 * takeNext result into the inventory, and sneaking closes the crate. Only the server changes
 * state, while both sides report success.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.CannonToolCrateBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class CannonToolCrateBlock extends BaseEntityBlock {
    /**
     * Both properties must be listed in createBlockStateDefinition, or the setValue calls in the
     * constructor and the methods below would fail for an unknown property.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public CannonToolCrateBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Rebuilds the block from its Properties alone; the block state values are not part of
        // this codec.
        return simpleCodec(CannonToolCrateBlock::new);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer looks, so taking its opposite turns the
        // front toward them: a player looking north gives FACING south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips the baked block model.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CannonToolCrateBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // A closed crate only opens on this use, and the item is never consumed by that click.
        // FACING is reset to the player's own direction here, not to its opposite as at placement.
        if (!state.getValue(OPEN)) {
            // Only the server writes the state, and UPDATE_ALL sends it to clients and neighbours;
            // sidedSuccess gives SUCCESS on the client (arm swing) and CONSUME on the server.
            if (!level.isClientSide) {
                level.setBlock(pos, state.setValue(OPEN, true).setValue(FACING, player.getDirection()), Block.UPDATE_ALL);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // The pattern match also covers a missing or foreign block entity; putBack alone decides
        // whether the stack is accepted.
        if (level.getBlockEntity(pos) instanceof CannonToolCrateBlockEntity crate && crate.putBack(stack)) {
            // Exactly one item is removed per accepted use, only on the server and never for
            // creative (instabuild) players.
            if (!level.isClientSide && !player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // A rejected item passes the click on to the default interaction, which for this block is
        // useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // This is the same opening path as useItemOn, so the click that opens a crate never also
        // hands out a tool.
        if (!state.getValue(OPEN)) {
            if (!level.isClientSide) {
                level.setBlock(pos, state.setValue(OPEN, true).setValue(FACING, player.getDirection()), Block.UPDATE_ALL);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Closing changes only OPEN; the block entity is not touched.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Inventory.add can move part of the stack, and whatever is left in tool is dropped at the
        // player; an empty takeNext result gives nothing.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CannonToolCrateBlockEntity crate) {
            ItemStack tool = crate.takeNext();
            if (!tool.isEmpty() && !player.getInventory().add(tool)) {
                player.drop(tool, false);
            }
        }
        // Success is reported even when nothing was taken, so the click is still consumed.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
