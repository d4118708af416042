/*
 * Turns a signal-flare cannon base into the root of a size-by-size footprint. Placement checks
 * that the surrounding cells can be replaced; the server then fills them with part blocks numbered
 * by their offset, and removing the root clears them again. Offsets run along the root's right and
 * back directions, so the footprint turns with FACING. Size 3 centres the footprint on the root;
 * any other size puts the root at the left, front corner.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class MultiCannonControlBaseBlock extends SignalFlareCannonBaseBlock {
    private final int size;
    private final boolean ceilingAllowed;

    public MultiCannonControlBaseBlock(int size, boolean ceilingAllowed, Properties properties) {
        super(properties);
        this.size = size;
        this.ceilingAllowed = ceilingAllowed;
    }

    public int size() {
        return size;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Only top faces, or bottom faces when ceilings are allowed, are accepted, and this check
        // runs before the parent's placement logic.
        if (face != Direction.UP && !(ceilingAllowed && face == Direction.DOWN)) {
            return null;
        }

        BlockState state = super.getStateForPlacement(context);
        if (state == null) {
            return null;
        }

        Direction facing = state.getValue(FACING);
        Direction right = facing.getClockWise();
        Direction back = facing.getOpposite();
        BlockPos root = context.getClickedPos();
        // For size 3 the offsets run from -1 to 1 around the root. For size 2 they run from 0 to
        // 1, which puts the root in a corner.
        int min = size == 3 ? -1 : 0;
        int max = size == 3 ? 1 : size - 1;

        for (int dz = min; dz <= max; dz++) {
            for (int dx = min; dx <= max; dx++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                // Every non-root cell must be replaceable in this placement context, or null
                // refuses the whole placement.
                if (!context.getLevel().getBlockState(root.relative(right, dx).relative(back, dz)).canBeReplaced(context)) {
                    return null;
                }
            }
        }
        return state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // Parts are written only on the server and only on a fresh placement, not when the root
        // merely changes state.
        if (level.isClientSide || old.is(state.getBlock())) {
            return;
        }

        Direction facing = state.getValue(FACING);
        Direction right = facing.getClockWise();
        Direction back = facing.getOpposite();
        // Any size other than 2 uses the large part block.
        Block partBlock = size == 2 ? TorchCannon.MEDIUM_CANNON_CONTROL_BASE_PART.get() : TorchCannon.LARGE_CANNON_CONTROL_BASE_PART.get();
        int min = size == 3 ? -1 : 0;
        int max = size == 3 ? 1 : size - 1;
        for (int dz = min; dz <= max; dz++) {
            for (int dx = min; dx <= max; dx++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                int part;
                if (size == 3) {
                    // 3x3 grid index; the centre (index 4) is the root, so parts run 1..8
                    int index = (dz + 1) * 3 + (dx + 1);
                    // Example: dx=1, dz=-1 gives index 2 and part 3; dx=1, dz=1 gives index 8 and
                    // part 8.
                    part = index < 4 ? index + 1 : index;
                } else {
                    // Size 2 example: dx=1, dz=0 gives part 1; dx=0, dz=1 gives part 2; dx=1, dz=1
                    // gives part 3.
                    part = dz * size + dx;
                }
                // Flag 2 sends each part to clients without neighbour updates. Each part copies
                // the root's facing and upside-down flag, so rootPos can trace its way back to the
                // root.
                level.setBlock(
                        pos.relative(right, dx).relative(back, dz),
                        partBlock.defaultBlockState()
                                .setValue(MultiCannonControlBasePartBlock.FACING, facing)
                                .setValue(MultiCannonControlBasePartBlock.UPSIDE_DOWN, state.getValue(UPSIDE_DOWN))
                                .setValue(MultiCannonControlBasePartBlock.PART, part),
                        2
                );
            }
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // A change to another state of the root block is not treated as a removal.
        if (!state.is(next.getBlock())) {
            Direction facing = state.getValue(FACING);
            Direction right = facing.getClockWise();
            Direction back = facing.getOpposite();
            Block partBlock = size == 2 ? TorchCannon.MEDIUM_CANNON_CONTROL_BASE_PART.get() : TorchCannon.LARGE_CANNON_CONTROL_BASE_PART.get();
            int min = size == 3 ? -1 : 0;
            int max = size == 3 ? 1 : size - 1;
            for (int dz = min; dz <= max; dz++) {
                for (int dx = min; dx <= max; dx++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    BlockPos part = pos.relative(right, dx).relative(back, dz);
                    // Only cells that still hold the matching part block are cleared, so blocks
                    // that have already replaced a part stay untouched.
                    if (level.getBlockState(part).is(partBlock)) {
                        level.removeBlock(part, false);
                    }
                }
            }
        }
        super.onRemove(state, level, pos, next, moved);
    }
}
