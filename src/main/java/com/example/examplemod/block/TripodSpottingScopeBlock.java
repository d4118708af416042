/*
 * Two-block spotting scope: the lower block owns a TripodScopeBlockEntity, and an upper block is
 * placed and removed along with it. Placement is refused without replaceable space above. After
 * placement, a plotting-table link found on the placed item or in the player's inventory adds a
 * 64-block sight line to shared explored-chunk saved data. Removing the scope clears its marks
 * again. Plain use starts the client-side scope view with the block's position and facing.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.TripodScopeBlockEntity;
import com.example.examplemod.client.TripodScopeClient;
import com.example.examplemod.item.ScopePlottingLink;
import com.example.examplemod.map.ExploredChunksData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class TripodSpottingScopeBlock extends VisualUtilityBlock implements EntityBlock {
    public TripodSpottingScopeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TripodScopeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // Returning null cancels placement, so the upper block is never placed over something that
        // cannot be replaced.
        boolean spaceAbove = context.getLevel().getBlockState(context.getClickedPos().above()).canBeReplaced();
        return spaceAbove ? state : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the client starts the view; the server just returns the matching success.
        if (level.isClientSide)
            TripodScopeClient.begin(pos, state.getValue(FACING));
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        // Runs only when the block is newly placed, not when the lower block's state changes. The
        // upper block copies the facing, and flag 3 notifies neighbours and syncs clients.
        if (!oldState.is(state.getBlock())) {
            level.setBlock(pos.above(),
                    TorchCannon.TRIPOD_SPOTTING_SCOPE_UPPER.get().defaultBlockState()
                            .setValue(FACING, state.getValue(FACING)),
                    3);
        }
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide) return;

        // Prefers the link on the placed stack, then the first SPOTTING_SCOPE in the main
        // inventory that carries a link. With neither, nothing is recorded.
        BlockPos table = ScopePlottingLink.get(stack);
        if (table == null && placer instanceof Player player) {
            for (ItemStack inv : player.getInventory().items) {
                if (inv.is(TorchCannon.SPOTTING_SCOPE.get())) {
                    table = ScopePlottingLink.get(inv);
                    if (table != null) break;
                }
            }
        }
        if (table == null) return;

        // This saved-data name must match the one used in onRemove, or removed scopes would leave
        // their marks behind.
        ExploredChunksData data = ((ServerLevel) level).getDataStorage()
                .computeIfAbsent(ExploredChunksData.FACTORY, "torchcannon_explored_chunks");
        Direction facing = state.getValue(FACING);
        double scopeX = pos.getX() + 0.5D;
        double scopeZ = pos.getZ() + 0.5D;
        // The mark is keyed by the table's packed position and runs from the scope's centre 64
        // blocks along facing. A scope at (10, y, 20) facing east draws from (10.5, 20.5) to
        // (74.5, 20.5).
        data.addMark(table.asLong(), new ExploredChunksData.PlotMark(
                3, 0xFF47D6D0,
                scopeX, scopeZ,
                scopeX + facing.getStepX() * 64,
                scopeZ + facing.getStepZ() * 64));
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Marks are cleared by the same centre coordinates used when adding them, and only when a
        // different block replaces this one.
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            ((ServerLevel) level).getDataStorage()
                    .computeIfAbsent(ExploredChunksData.FACTORY, "torchcannon_explored_chunks")
                    .removeScope(pos.getX() + 0.5D, pos.getZ() + 0.5D);
        }
        // Runs on both sides and removes the upper block only while it is still the scope's upper
        // part; false is the isMoving flag.
        if (!state.is(newState.getBlock())
                && level.getBlockState(pos.above()).is(TorchCannon.TRIPOD_SPOTTING_SCOPE_UPPER.get()))
            level.removeBlock(pos.above(), false);
        super.onRemove(state, level, pos, newState, moving);
    }
}
