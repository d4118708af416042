/*
 * A Create kinetic machine with a horizontal FACING and shafts on both ends of FACING's axis,
 * whose water, biomass and pulp live in its block entity. Water buckets and biomass go in through
 * useItemOn, a click with no usable item takes up to a stack of pulp out through useWithoutItem,
 * and the block entity ticks on both sides.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.PulpMachineBlockEntity;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A Create kinetic machine whose shaft runs along FACING's axis. A water bucket fills it, biomass
 * goes in, and an empty hand takes the paper mash out.
 */
public class PulpMachineBlock extends KineticBlock implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final MapCodec<PulpMachineBlock> CODEC = simpleCodec(PulpMachineBlock::new);

    public PulpMachineBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends KineticBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placer: looking north gives FACING SOUTH.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Both faces on the axis take a shaft, e.g. facing NORTH connects at NORTH and SOUTH.
        return face.getAxis() == getRotationAxis(state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PulpMachineBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block draws its baked model.
        return RenderShape.MODEL;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No side check, so the machine ticks on client and server.
        return type == TorchCannon.PULP_MACHINE_BE.get() ? (lvl, pos, st, be) -> PulpMachineBlockEntity.tick(lvl, pos, st, (PulpMachineBlockEntity) be) : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the machine's block entity, the click passes on.
        if (!(level.getBlockEntity(pos) instanceof PulpMachineBlockEntity machine)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (stack.is(Items.WATER_BUCKET)) {
            // A full bucket goes in whole or not at all, and the player keeps the empty bucket.
            if (!level.isClientSide && machine.fillWaterBucket() > 0 && !player.hasInfiniteMaterials()) player.setItemInHand(hand, new ItemStack(Items.BUCKET));
            // Both sides report success for a water bucket, even when it is refused.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.is(PulpMachineBlockEntity.PULP_BIOMASS)) {
            if (!level.isClientSide) {
                // insertBiomass returns what did not fit, e.g. 64 in with room for 40 leaves 24.
                ItemStack remainder = machine.insertBiomass(stack);
                // Creative players keep the original stack.
                if (!player.hasInfiniteMaterials()) player.setItemInHand(hand, remainder);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof PulpMachineBlockEntity machine)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // At most 64 pulp comes out per click; an empty result changes nothing.
            ItemStack pulp = machine.takePulp(64);
            // With an empty main hand the pulp goes straight into it.
            if (!pulp.isEmpty() && player.getMainHandItem().isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, pulp);
            // An item the machine does not take stays in hand; the pulp goes into the inventory, or drops at a full one.
            else if (!pulp.isEmpty() && !player.getInventory().add(pulp)) player.drop(pulp, false);
        }
        // The click counts as used even when there was no pulp.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
