/*
 * A horizontal block whose front face is split into four equal strips that call build, status,
 * dismantle or reset on its block entity. Planks go to loadPlanks on the server, the linking
 * tool's click goes to the tool, and other items fall through to the button logic. Only the server
 * ticks it.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.RopeBridgeBuilderBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.phys.BlockHitResult;

/**
 * The rope bridge builder. Planks are loaded into it; its front face carries four buttons, left to
 * right as seen from the front: green build, amber status, blue dismantle, red reset. The bridge
 * linking tool's click is left to the tool.
 */
public class RopeBridgeBuilderBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<RopeBridgeBuilderBlock> CODEC = simpleCodec(RopeBridgeBuilderBlock::new);

    public RopeBridgeBuilderBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front, with the buttons, faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // SKIP keeps the linking tool from pressing a button, so its own use runs.
        if (stack.is(TorchCannon.BRIDGE_LINKING_TOOL.get())) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // Non-plank items pass on to useWithoutItem and may press a button.
        if (!stack.is(ItemTags.PLANKS)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Loading runs on the server only; both sides report success.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RopeBridgeBuilderBlockEntity builder) builder.loadPlanks(player, stack);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        Direction front = state.getValue(FACING);
        // Clicks on any face but the front do nothing here.
        if (hit.getDirection() != front) return InteractionResult.PASS;
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RopeBridgeBuilderBlockEntity builder) {
            // Seen from the front, the right-hand side lies counter-clockwise of the facing.
            Direction right = front.getCounterClockWise();
            // across runs from 0 at the front's left edge to 1 at its right by projecting the hit
            // onto the right direction, e.g. facing NORTH, right is WEST, and a hit 0.1 in from
            // the west edge gives (0.1 - 0.5) * -1 + 0.5 = 0.9.
            double across = (hit.getLocation().x - pos.getX() - 0.5) * right.getStepX()
                    + (hit.getLocation().z - pos.getZ() - 0.5) * right.getStepZ() + 0.5;
            // Times four and floored picks a strip: 0.9 gives 3, red reset; clamping keeps an edge
            // hit of exactly 1.0, which floors to 4, on strip 3.
            switch (Math.max(0, Math.min(3, (int) Math.floor(across * 4.0)))) {
                case 0 -> builder.build(player);
                case 1 -> builder.showStatus(player);
                case 2 -> builder.dismantle(player);
                default -> builder.clear(player);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RopeBridgeBuilderBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker; only the matching type ticks on the server.
        if (level.isClientSide || type != TorchCannon.ROPE_BRIDGE_BUILDER_BE.get()) return null;
        return (l, p, s, be) -> RopeBridgeBuilderBlockEntity.serverTick(l, p, s, (RopeBridgeBuilderBlockEntity) be);
    }
}
