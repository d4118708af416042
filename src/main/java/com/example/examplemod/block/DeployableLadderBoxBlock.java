/*
 * Defines a directional box that hangs rope-ladder blocks when opened: up to 20 below it and up to
 * 2 above, opening trapdoors it meets along the way. Closing removes those ladders and shuts open
 * trapdoors in the same range. Use or a rising redstone signal runs toggle, which writes the new
 * OPEN value first and then calls deploy or retract. A static latch set, keyed by dimension and
 * packed position, makes a held signal toggle once. The latch is filled on the rising edge and
 * cleared when a neighbour update or the 2-tick poll in tick finds the signal gone. Replacing the
 * box with a different block also retracts.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.mojang.serialization.MapCodec;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class DeployableLadderBoxBlock extends DirectionalBlock {
    public static final MapCodec<DeployableLadderBoxBlock> CODEC = simpleCodec(DeployableLadderBoxBlock::new);
    /**
     * This is the box's own "open" property, separate from BlockStateProperties.OPEN, which is
     * used below only for trapdoors.
     */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    /**
     * Holds the keys of boxes whose current powered period has already toggled. The set is static
     * and in memory only, so it is shared by every level and instance and is empty after a
     * restart.
     */
    private static final Set<String> REDSTONE_LATCHED = ConcurrentHashMap.newKeySet();

    public DeployableLadderBoxBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // FACING follows the clicked face, except that the top of a block gives DOWN instead of
        // UP. Deploy reads FACING only through horizontal(), so a vertical facing hangs ladders
        // facing north.
        return this.defaultBlockState()
                .setValue(FACING, face == Direction.UP ? Direction.DOWN : face)
                .setValue(OPEN, false);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only the server toggles; the client just reports success so the hand swings.
        if (!level.isClientSide) {
            toggle(state, level, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void toggle(BlockState state, Level level, BlockPos pos) {
        // OPEN is written before the ladders change; deploy and retract read the world rather than
        // this state.
        boolean open = !state.getValue(OPEN);
        level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_ALL);
        if (open) {
            deploy(level, pos, state.getValue(FACING));
        } else {
            retract(level, pos);
        }
    }

    private static String latchKey(Level level, BlockPos pos) {
        // The dimension id is joined with BlockPos.asLong, so the same coordinates in two
        // dimensions latch separately.
        return level.dimension().location() + ":" + pos.asLong();
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos,
                                   boolean moved) {
        super.neighborChanged(state, level, pos, block, fromPos, moved);
        if (level.isClientSide) {
            return;
        }

        String key = latchKey(level, pos);
        // Set.add returns true only when the key is absent, so a burst of neighbour updates while
        // powered toggles just once. The 2-tick poll keeps checking until the signal drops, so the
        // latch gets cleared.
        if (level.hasNeighborSignal(pos)) {
            if (REDSTONE_LATCHED.add(key)) {
                toggle(state, level, pos);
            }
            level.scheduleTick(pos, this, 2);
        } else {
            // Clearing the latch lets the next rising edge toggle again.
            REDSTONE_LATCHED.remove(key);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        String key = latchKey(level, pos);
        // The poll reschedules itself only while powered; once the signal is gone it clears the
        // latch and stops.
        if (level.hasNeighborSignal(pos)) {
            level.scheduleTick(pos, this, 2);
        } else {
            REDSTONE_LATCHED.remove(key);
        }
    }

    private static void deploy(Level level, BlockPos box, Direction facing) {
        // A vertical facing (DOWN, or UP from other placement paths) falls back to NORTH for the
        // ladder's orientation.
        Direction ladderFacing = horizontal(facing);

        // Scans downward up to 20 blocks. Trapdoors are opened and stepped over without placing a
        // ladder, and the column ends at the first block that is neither a trapdoor nor
        // replaceable.
        for (int i = 1; i <= 20; i++) {
            BlockPos at = box.below(i);
            BlockState existing = level.getBlockState(at);
            if (openTrapdoor(level, at, existing)) {
                continue;
            }
            if (!existing.canBeReplaced()) {
                break;
            }
            // TRAPDOOR_ABOVE is read from the block above at placement time. For example, with the
            // box at y=64 and a trapdoor at y=62, y=63 gets false, y=62 is opened, and y=61 gets
            // true.
            level.setBlock(at,
                    TorchCannon.HANGING_ROPE_LADDER.get().defaultBlockState()
                            .setValue(HangingRopeLadderBlock.FACING, ladderFacing)
                            .setValue(HangingRopeLadderBlock.TRAPDOOR_ABOVE, isTrapdoor(level.getBlockState(at.above()))),
                    Block.UPDATE_ALL);
        }

        // The upward scan is limited to 2 blocks. When a trapdoor is found here, the ladder
        // directly below it (placed on the previous pass) is marked TRAPDOOR_ABOVE.
        for (int i = 1; i <= 2; i++) {
            BlockPos at = box.above(i);
            BlockState existing = level.getBlockState(at);
            if (openTrapdoor(level, at, existing)) {
                BlockState below = level.getBlockState(at.below());
                if (below.is(TorchCannon.HANGING_ROPE_LADDER.get())) {
                    level.setBlock(at.below(), below.setValue(HangingRopeLadderBlock.TRAPDOOR_ABOVE, true),
                            Block.UPDATE_ALL);
                }
                continue;
            }
            if (!existing.canBeReplaced()) {
                // return ends deploy, which matches a break because this is the last loop.
                return;
            }
            level.setBlock(at,
                    TorchCannon.HANGING_ROPE_LADDER.get().defaultBlockState()
                            .setValue(HangingRopeLadderBlock.FACING, ladderFacing)
                            .setValue(HangingRopeLadderBlock.TRAPDOOR_ABOVE, isTrapdoor(level.getBlockState(at.above()))),
                    Block.UPDATE_ALL);
        }
    }

    private static void retract(Level level, BlockPos box) {
        // Mirrors deploy over the same ranges: it removes this mod's ladders, closes open
        // trapdoors, passes through air, and stops at any other block.
        for (int i = 1; i <= 20; i++) {
            BlockPos at = box.below(i);
            BlockState existing = level.getBlockState(at);
            if (existing.is(TorchCannon.HANGING_ROPE_LADDER.get())) {
                // The ladder is removed outright, without drops, since removeBlock does not drop
                // items.
                level.removeBlock(at, false);
            } else if (isTrapdoor(existing)) {
                if (existing.getValue(BlockStateProperties.OPEN)) {
                    level.setBlock(at, existing.setValue(BlockStateProperties.OPEN, false), Block.UPDATE_ALL);
                }
            } else if (!existing.isAir()) {
                break;
            }
        }

        for (int i = 1; i <= 2; i++) {
            BlockPos at = box.above(i);
            BlockState existing = level.getBlockState(at);
            if (existing.is(TorchCannon.HANGING_ROPE_LADDER.get())) {
                level.removeBlock(at, false);
            } else if (isTrapdoor(existing)) {
                if (existing.getValue(BlockStateProperties.OPEN)) {
                    level.setBlock(at, existing.setValue(BlockStateProperties.OPEN, false), Block.UPDATE_ALL);
                }
            } else if (!existing.isAir()) {
                return;
            }
        }
    }

    /**
     * Any TrapDoorBlock subclass counts, and TrapDoorBlock defines BlockStateProperties.OPEN, so
     * callers can read and set it.
     */
    private static boolean isTrapdoor(BlockState state) {
        return state.getBlock() instanceof TrapDoorBlock;
    }

    /**
     * Returns true for every trapdoor, shut or already open, so deploy skips that position either
     * way; it writes a block only when the trapdoor was closed.
     */
    private static boolean openTrapdoor(Level level, BlockPos pos, BlockState state) {
        if (!isTrapdoor(state)) {
            return false;
        }
        if (!state.getValue(BlockStateProperties.OPEN)) {
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, true), Block.UPDATE_ALL);
        }
        return true;
    }

    private static Direction horizontal(Direction direction) {
        return direction.getAxis().isHorizontal() ? direction : Direction.NORTH;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // toggle's own setBlock also reaches onRemove with the same block. This check limits
        // retract to real removal or replacement by another block.
        if (!state.is(next.getBlock())) {
            retract(level, pos);
        }
        super.onRemove(state, level, pos, next, moved);
    }
}
