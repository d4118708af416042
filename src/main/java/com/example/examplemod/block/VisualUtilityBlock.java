package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.mojang.serialization.MapCodec;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.item.WireSpool;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

/** Horizontally facing decorative block; drops attached wires when removed. */
public class VisualUtilityBlock extends HorizontalDirectionalBlock {
    /**
     * Subclasses reuse this codec through the inherited codec() unless they override it.
     */
    public static final MapCodec<VisualUtilityBlock> CODEC = simpleCodec(VisualUtilityBlock::new);

    public VisualUtilityBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Subclasses call defaultBlockState() on top of this, so FACING NORTH carries into their
        // defaults.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The speaker horn faces the player's look direction; the others face back toward the player.
        return this == TorchCannon.SPEAKER_HORN.get()
                ? defaultBlockState().setValue(FACING, context.getHorizontalDirection())
                : defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * What a wire terminal's use answers when it does not refuse the item: a wire spool goes on to
     * lay its wire, and anything else, the empty hand too, falls through to the block's plain use.
     */
    protected static ItemInteractionResult passToItem(ItemStack stack) {
        return stack.getItem() instanceof WireSpool ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // The same-block check keeps wires attached when only the state changes, such as a facing
        // or property update; wires are dropped server-side only.
        if (state.getBlock() != replacement.getBlock() && !level.isClientSide
                && level.getBlockEntity(pos) instanceof IWireNode)
            ((IWireNode) level.getBlockEntity(pos)).dropWires(level, true);
        // Called after the wire drop so the block entity is still present while the wires are
        // read.
        super.onRemove(state, level, pos, replacement, moved);
    }
}
