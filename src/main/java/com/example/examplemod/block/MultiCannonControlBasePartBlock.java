/*
 * Fills the non-root cells of a multi-block cannon control base. Each part stores its PART number
 * and facing, and rootPos turns these back into the root's position. Uses on a part are handed to
 * the root block. Removing a part destroys the root with drops, and the root's own removal then
 * clears the other parts.
 */
package com.example.examplemod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class MultiCannonControlBasePartBlock extends VisualUtilityBlock {
    /**
     * Numbers 1 to 8 cover the eight cells around a size-3 root; size 2 uses only 1 to 3.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 1, 8);
    public static final BooleanProperty UPSIDE_DOWN = SignalFlareCannonBaseBlock.UPSIDE_DOWN;

    /**
     * Must match the root's size, because rootPos decodes PART one way for size 3 and another way
     * for any other size.
     */
    private final int size;

    public MultiCannonControlBasePartBlock(int size, Properties properties) {
        super(properties);
        this.size = size;
        registerDefaultState(defaultBlockState()
                .setValue(PART, 1)
                .setValue(UPSIDE_DOWN, false));
    }

    // Inverse of the part numbering used when the root block places its parts
    public BlockPos rootPos(BlockPos pos, BlockState state) {
        int part = state.getValue(PART);
        int dx;
        int dz;
        if (size == 3) {
            // Skips index 4, the root's own cell: parts 1 to 4 map to indexes 0 to 3, and parts 5
            // to 8 keep indexes 5 to 8.
            int index = part <= 4 ? part - 1 : part;
            dx = index % 3 - 1;
            // Example: part 3 gives index 2, so dx=1 and dz=-1, the same offsets the root used to
            // place it.
            dz = index / 3 - 1;
		} else {
			dx = part % size;
			// Size 2 example: part 3 gives dx=1 and dz=1.
			dz = part / size;
		}
        Direction facing = state.getValue(FACING);
        // Moves left by dx and forward by dz, undoing the root's moves to the right and to the
        // back.
        return pos
                .relative(facing.getClockWise().getOpposite(), dx)
                .relative(facing, dz);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos root = rootPos(pos, state);
        BlockState rootState = level.getBlockState(root);
        // If the root is gone or is some other block, the use passes.
        return rootState.getBlock() instanceof MultiCannonControlBaseBlock base
                ? base.useWithoutItem(rootState, level, root, player, hit)
                : InteractionResult.PASS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos root = rootPos(pos, state);
        BlockState rootState = level.getBlockState(root);
        return rootState.getBlock() instanceof MultiCannonControlBaseBlock base
                ? base.useItemOn(stack, rootState, level, root, player, hand, hit)
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        if (!state.is(next.getBlock())) {
            BlockPos root = rootPos(pos, state);
            if (level.getBlockState(root).getBlock() instanceof MultiCannonControlBaseBlock) {
                // Destroying with drops lets the root drop its item, and its onRemove then removes
                // the remaining part blocks.
                level.destroyBlock(root, true);
            }
        }
        super.onRemove(state, level, pos, next, moved);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are added first, then PART and UPSIDE_DOWN.
        super.createBlockStateDefinition(builder);
        builder.add(PART, UPSIDE_DOWN);
    }
}
