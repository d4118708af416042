/*
 * Implements the filler parts of a plotting table, each of which locates its base block from its
 * own facing and a fixed part number. Clicks on a part open the map or link a spotting scope
 * against that base position, through the same openMap call the base uses. Removing a part
 * destroys the base with drops when the base is still a plotting table.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.client.PlottingMapClient;
import com.example.examplemod.item.ScopePlottingLink;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Filler part of a plotting table; interactions and removal are forwarded to the table's base block. */
public class PlottingTablePartBlock extends VisualUtilityBlock {
    /**
     * Selects the offset to the base: 1 means one step left of facing, 2 means one step along
     * facing, and any other value means both.
     */
    private final int part;
    public PlottingTablePartBlock(int part, BlockBehaviour.Properties properties) { super(properties); this.part = part; }

    /**
     * Example: facing north makes right east. Part 1 then finds its base one block west, part 2
     * one block north, and any other part one block north-west.
     */
    public BlockPos tableRoot(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        Direction right = facing.getClockWise();
        return part == 1 ? pos.relative(right.getOpposite()) : part == 2 ? pos.relative(facing)
                : pos.relative(right.getOpposite()).relative(facing);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Runs only when the block is replaced by a different block, so state changes of the same
        // part do not tear down the table.
        if (!state.is(next.getBlock())) {
            Direction facing = state.getValue(FACING);
            Direction right = facing.getClockWise();
            BlockPos base = part == 1 ? pos.relative(right.getOpposite()) : part == 2 ? pos.relative(facing)
                    : pos.relative(right.getOpposite()).relative(facing);
            // The base is destroyed only if it is still a plotting table, and true makes it drop
            // its items.
            if (level.getBlockState(base).is(TorchCannon.PLOTTING_TABLE.get())) level.destroyBlock(base, true);
        }
        super.onRemove(state, level, pos, next, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        Direction facing = state.getValue(FACING);
        Direction right = facing.getClockWise();
        // The base position is used directly as the table key, rather than being passed through
        // PlottingTableBlock.tableRoot.
        BlockPos base = part == 1 ? pos.relative(right.getOpposite()) : part == 2 ? pos.relative(facing)
                : pos.relative(right.getOpposite()).relative(facing);
        if (level.isClientSide) PlottingMapClient.openWaiting(base);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) PlottingTableBlock.openMap(serverPlayer, base);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        Direction facing = state.getValue(FACING);
        Direction right = facing.getClockWise();
        BlockPos base = part == 1 ? pos.relative(right.getOpposite()) : part == 2 ? pos.relative(facing)
                : pos.relative(right.getOpposite()).relative(facing);
        // Unlike the base block, the linking tool gets no special case here, so it falls through
        // to opening the map.
        if (stack.is(TorchCannon.SPOTTING_SCOPE.get()) || stack.is(TorchCannon.TRIPOD_SPOTTING_SCOPE_ITEM.get())) {
            if (!level.isClientSide) {
                ScopePlottingLink.set(stack, base);
                player.displayClientMessage(Component.literal(
                        "Spotting scope linked to this plotting table."), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any item other than a spotting scope opens the map for the base, matching an empty-hand
        // click.
        if (level.isClientSide) PlottingMapClient.openWaiting(base);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) PlottingTableBlock.openMap(serverPlayer, base);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
