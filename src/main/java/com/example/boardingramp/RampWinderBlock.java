/*
 * Defines the two halves of a ramp winder in one kinetic block class, split by the elevation flag.
 * Placing an extension winder needs a replaceable block in front, and a matching elevation winder
 * is then set in that spot. Removing either half tears down the pair, and removing the extension
 * winder also clears the deck its block entity built. Both halves carry the same block entity,
 * whose server ticker drives the ramp. They take rotation through shafts on the axis across their
 * facing.
 */
package com.example.boardingramp;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public final class RampWinderBlock extends KineticBlock implements EntityBlock, IWrenchable {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * True for the elevation winder. It selects the codec, whether placement needs room in front,
     * and what is torn down on removal.
     */
    private final boolean elevation;

    public RampWinderBlock(boolean elevation, BlockBehaviour.Properties properties) {
        super(properties);
        this.elevation = elevation;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends KineticBlock> codec() {
        // The codec rebuilds a block with the same flag, so both halves decode to their own
        // variant.
        return elevation ? simpleCodec(properties -> new RampWinderBlock(true, properties)) : simpleCodec(properties -> new RampWinderBlock(false, properties));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState().setValue(FACING, context.getHorizontalDirection());
        // The extension winder needs room in front for its paired elevation winder.
        if (!elevation && !context.getLevel().getBlockState(context.getClickedPos().relative(state.getValue(FACING))).canBeReplaced()) {
            // Returning null cancels the placement.
            return null;
        }
        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!elevation) {
            // UPDATE_ALL updates neighbours and clients. The paired elevation winder always shares
            // this block's FACING.
            level.setBlock(pos.relative(state.getValue(FACING)), BoardingRampMod.ELEVATION_WINDER.get().defaultBlockState().setValue(FACING, state.getValue(FACING)), Block.UPDATE_ALL);
        }
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Facing NORTH turns clockwise to EAST, giving the X axis, so shafts connect only on the
        // east and west faces.
        return state.getValue(FACING).getClockWise().getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == getRotationAxis(state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RampWinderBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the winder block entity type gets a ticker; it forwards to the static tick, which
        // does the work only for extension winders on the server.
        return type == BoardingRampMod.WINDER_BE.get() ? (lvl, pos, st, blockEntity) -> RampWinderBlockEntity.tick(lvl, pos, st, (RampWinderBlockEntity) blockEntity) : null;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Teardown runs only when the block is replaced by a different block, not when only its
        // state changes.
        if (!state.is(newState.getBlock())) {
            Direction facing = state.getValue(FACING);
            if (!elevation) {
                if (level.getBlockState(pos.relative(facing)).is(BoardingRampMod.ELEVATION_WINDER.get())) {
                    // The elevation winder in front is removed without drops.
                    level.removeBlock(pos.relative(facing), false);
                }
                // The block entity is read before super.onRemove, which removes it, so its deck
                // positions are still available here.
                if (level.getBlockEntity(pos) instanceof RampWinderBlockEntity be) {
                    be.clearDeck();
                }
            } else {
                BlockPos rear = pos.relative(facing.getOpposite());
                if (level.getBlockState(rear).is(BoardingRampMod.EXTENSION_WINDER.get())) {
                    // Breaking the elevation winder destroys the extension winder behind it with
                    // drops.
                    level.destroyBlock(rear, true);
                }
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
