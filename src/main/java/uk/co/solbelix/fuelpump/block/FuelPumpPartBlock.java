/*
 * Implements the companion block of a two-block pump: the vintage top or the industrial reel. It
 * has no block entity and finds its controller from its own position and facing, returning nothing
 * when the expected controller block is absent. A front click inside its cradle area is re-aimed
 * as a hit on the controller's nozzle holder. A player breaking the part destroys the controller,
 * whose removal then clears this part.
 */
package uk.co.solbelix.fuelpump.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import uk.co.solbelix.fuelpump.registry.ModBlocks;

public class FuelPumpPartBlock extends Block {
    public static final MapCodec<FuelPumpPartBlock> CODEC = simpleCodec(FuelPumpPartBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Copied from the controller only when the controller places a reel part.
     */
    public static final BooleanProperty STORED_NOZZLE = BooleanProperty.create("stored_nozzle");

    public FuelPumpPartBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(STORED_NOZZLE, true));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STORED_NOZZLE);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        boolean industrialReel = state.is(ModBlocks.FUEL_PUMP_INDUSTRIAL_REEL.get());
        boolean vintageTop = state.is(ModBlocks.FUEL_PUMP_VINTAGE_TOP.get());

        // Blocks of this class other than the two registered parts ignore clicks.
        if (!industrialReel && !vintageTop) {
            return InteractionResult.PASS;
        }

        BlockPos controller = findController(level, pos, state);

        if (controller == null) {
            return InteractionResult.PASS;
        }

        BlockState controllerState = level.getBlockState(controller);
        // Facing is read from the controller, not from this part.
        Direction facing = controllerState.getValue(FuelPumpBlock.FACING);

        if (hitResult.getDirection() != facing) {
            return InteractionResult.PASS;
        }

        double worldX = hitResult.getLocation().x - pos.getX();
        double worldY = hitResult.getLocation().y - pos.getY();
        double worldZ = hitResult.getLocation().z - pos.getZ();
        double localX = switch (facing) {
            case NORTH -> worldX;
            case SOUTH -> 1.0 - worldX;
            case EAST -> worldZ;
            case WEST -> 1.0 - worldZ;
            default -> worldX;
        };
        boolean onCradle;

        // The vintage cradle is on the right of the face (localX 0.55 to 0.98) and the reel's is
        // on the left (0.07 to 0.38); both span heights 0.12 to 0.72.
        if (vintageTop) {
            onCradle = localX >= 0.55 && localX <= 0.98
                    && worldY >= 0.12 && worldY <= 0.72;
        } else {
            onCradle = localX >= 0.07 && localX <= 0.38
                    && worldY >= 0.12 && worldY <= 0.72;
        }

        if (!onCradle) {
            return InteractionResult.PASS;
        }

        // Forward the click to the controller as if its nozzle holder had been hit
        Direction right = facing.getClockWise();
        // The synthesized point is the controller centre moved 0.501 out through the front, 0.35
        // to the right, at height 0.12. Facing north, for example, gives an x offset of 0.85,
        // which is localX 0.85 and height 0.12; that lies inside the holder and below the control
        // bands.
        Vec3 location = Vec3.atLowerCornerOf(controller).add(0.5, 0.12, 0.5)
                .add(facing.getStepX() * 0.501, 0.0, facing.getStepZ() * 0.501)
                .add(right.getStepX() * 0.35, 0.0, right.getStepZ() * 0.35);

        // Going through the controller's use keeps all of its holder logic in one place.
        return controllerState.useWithoutItem(level, player, new BlockHitResult(location, facing, controller, false));
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide()) {
            BlockPos controller = findController(level, pos, state);

            if (controller != null) {
                // The controller is destroyed with drops unless the player is in creative mode.
                level.destroyBlock(controller, !player.isCreative(), player);
            }
        }

        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * The vintage top needs a vintage controller directly below it. Otherwise the controller is
     * looked for clockwise of the part's facing, which undoes the controller's counter-clockwise
     * offset, and must be industrial; null means no matching controller.
     */
    private BlockPos findController(Level level, BlockPos pos, BlockState state) {
        if (state.is(ModBlocks.FUEL_PUMP_VINTAGE_TOP.get())) {
            BlockPos below = pos.below();

            return level.getBlockState(below).is(ModBlocks.FUEL_PUMP_VINTAGE.get()) ? below : null;
        }

        Direction facing = state.getValue(FACING);
        BlockPos controller = pos.relative(facing.getClockWise());

        return level.getBlockState(controller).is(ModBlocks.FUEL_PUMP_INDUSTRIAL.get()) ? controller : null;
    }
}
