/*
 * A Create kinetic pump block with a FACING and an ACTIVE flag, driven through a single shaft on
 * its back. A use on the server hands out a nozzle bound to this pump's position, dimension and
 * reach when none is out, records the taker, then toggles the pump; a nozzle used on it is left to
 * the item. The block entity ticks on both sides.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.FuelPumpBlockEntity;
import com.example.examplemod.item.FuelNozzleItem;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A fuel pump, small or large, turned by a Create shaft into its back face. Using it switches it
 * on or off, and hands out its nozzle when the nozzle is not out yet.
 */
public class FuelPumpBlock extends KineticBlock implements EntityBlock {
    public static final MapCodec<FuelPumpBlock> CODEC = simpleCodec(FuelPumpBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * ACTIVE starts false; this class sets it only in the default state.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public FuelPumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is facing NORTH and inactive, before placement sets the facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends KineticBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front, where the nozzle hangs, faces the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The shaft turns about FACING's horizontal axis, e.g. X for a pump facing EAST.
        return state.getValue(FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the back face takes a shaft: facing NORTH, only SOUTH connects.
        return face == state.getValue(FACING).getOpposite();
    }

    /** A nozzle in hand is the nozzle's business (it goes back to its pump); anything else uses the pump. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // SKIP lets the nozzle item's own use run; PASS sends any other item, held or not, on to
        // useWithoutItem.
        return stack.getItem() instanceof FuelNozzleItem ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client claims success at once; only the server hands out the nozzle and toggles.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof FuelPumpBlockEntity pump)) return InteractionResult.PASS;
        // A new nozzle is made only while nozzleOut is false, so repeated clicks do not hand out
        // copies.
        if (!pump.nozzleOut()) {
            ItemStack nozzle = new ItemStack(TorchCannon.FUEL_NOZZLE.get());
            FuelNozzleItem.bind(nozzle, pos, level.dimension(), pump.maxReach(level));
            // A full inventory drops the nozzle at the player instead of losing it.
            if (!player.getInventory().add(nozzle)) player.drop(nozzle, false);
            pump.takeNozzle(player.getUUID());
        }
        // Toggling runs on every server click, including the one that just handed out the nozzle.
        pump.toggle();
        return InteractionResult.CONSUME;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FuelPumpBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No side check, so the pump ticks on client and server alike; other types get no ticker.
        return type == TorchCannon.FUEL_PUMP_BE.get() ? (lvl, pos, st, pump) -> FuelPumpBlockEntity.tick(lvl, pos, st, (FuelPumpBlockEntity) pump) : null;
    }
}
