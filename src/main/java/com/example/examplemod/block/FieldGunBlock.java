/*
 * A horizontal gun block whose state is only FACING, with all loading, status, unloading and
 * dropping handed to its block entity. A held item goes to the entity's accept, an empty hand to
 * status or, when sneaking, to unload, and a change to another block calls dropContents before the
 * entity is removed.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.FieldGunBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The field gun: a shell and propellant go in by hand, an empty hand reads its status (sneaking
 * unloads it), and the firing cord fires it along FACING.
 */
public class FieldGunBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<FieldGunBlock> CODEC = simpleCodec(FieldGunBlock::new);

    public FieldGunBlock(Properties properties) {
        super(properties);
        // NORTH is only a fallback; placement always sets FACING from the player.
        registerDefaultState(stateDefinition.any().setValue(FACING, net.minecraft.core.Direction.NORTH));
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
        // FACING is the direction the placer looks, so the gun points away from them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FieldGunBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand passes on so useWithoutItem handles it.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // accept runs on both sides and reports whether it took the stack; only then does the
        // click count as used.
        if (level.getBlockEntity(pos) instanceof FieldGunBlockEntity gun && gun.accept(stack, player)) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Anything else, the firing cord first, goes on to the item's own use.
        return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Status and unloading run on the server only, yet the client still reports success so the
        // hand swings.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof FieldGunBlockEntity gun) {
            if (player.isShiftKeyDown()) gun.unload(player);
            else gun.showStatus(player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the block becomes a different block, not on a mere state change
        // such as a new FACING, and before super removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof FieldGunBlockEntity gun) {
            gun.dropContents();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
