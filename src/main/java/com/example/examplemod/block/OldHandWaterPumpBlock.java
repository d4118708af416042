/*
 * Runs a two-block hand pump that fills an empty bucket with water. When the lower block is newly
 * placed it puts an upper half above itself, and it removes that upper half when it goes. A player
 * puts an empty bucket under the spout, then clicks repeatedly. Each click records one stroke in
 * PUMPS and plays a sound that rises in pitch. The click made at PUMPS 3 empties the state and
 * drops a water bucket on the facing side. Sneaking with a wrench, or breaking the block outside
 * creative, returns the pump item and any bucket it holds; every world change happens on the
 * server only.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.util.CannonWrenchHelper;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class OldHandWaterPumpBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<OldHandWaterPumpBlock> CODEC =
            simpleCodec(OldHandWaterPumpBlock::new);

    /**
     * True while an empty bucket sits under the spout; pumping is refused while this is false.
     */
    public static final BooleanProperty HAS_BUCKET = BooleanProperty.create("has_bucket");
    /**
     * Strokes already made for the current bucket, from 0 to 3. The click made at 3 fills the
     * bucket, so a fill takes four clicks after the bucket goes in.
     */
    public static final IntegerProperty PUMPS = IntegerProperty.create("pumps", 0, 3);

    public OldHandWaterPumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default is facing north, with no bucket and no strokes; getStateForPlacement replaces
        // the facing.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HAS_BUCKET, false)
                .setValue(PUMPS, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the placing player. For example, a player looking north places it
        // facing south, so the water bucket later drops on the player's side.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void onPlace(
            BlockState state,
            Level level,
            BlockPos pos,
            BlockState oldState,
            boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);

        // The first check skips state changes of this same block, such as a pump stroke, so
        // setBlock calls do not respawn the top. If the space above can't be replaced, the lower
        // block stands alone.
        if (!oldState.is(state.getBlock()) && level.getBlockState(pos.above()).canBeReplaced()) {
            // The upper half takes the same facing as the lower block.
            level.setBlock(pos.above(),
                    TorchCannon.OLD_HAND_WATER_PUMP_UPPER.get().defaultBlockState().setValue(
                            FACING,
                            state.getValue(FACING)),
                    Block.UPDATE_ALL);
        }
    }

    @Override
    protected void onRemove(
            BlockState state,
            Level level,
            BlockPos pos,
            BlockState newState,
            boolean movedByPiston) {
        // This ignores stroke and bucket updates of this block. It removes the block above only if
        // that block really is the upper half, so any other block there stays.
        if (!state.is(newState.getBlock()) && level.getBlockState(pos.above())
                .is(TorchCannon.OLD_HAND_WATER_PUMP_UPPER.get())) {
            level.removeBlock(pos.above(), false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        // Sneaking with a wrench dismantles the pump. Both sides return success so the click is
        // consumed, but only the server changes the world.
        if (CannonWrenchHelper.isCreateWrench(stack) && player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                // The bucket comes back first; in creative neither the bucket nor the pump item
                // drops.
                if (state.getValue(HAS_BUCKET) && !player.getAbilities().instabuild) {
                    Block.popResource(level, pos, new ItemStack(Items.BUCKET));
                }
                // Removing the block runs onRemove, which also clears the upper half.
                level.removeBlock(pos, false);
                if (!player.getAbilities().instabuild) {
                    Block.popResource(
                            level,
                            pos,
                            new ItemStack(TorchCannon.OLD_HAND_WATER_PUMP_ITEM.get()));
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // A bucket is accepted only when none is held. Inserting one resets PUMPS to 0, so each
        // new fill starts from the first stroke.
        if (stack.is(Items.BUCKET) && !state.getValue(HAS_BUCKET)) {
            if (!level.isClientSide) {
                if (!player.getAbilities().instabuild) {
                    // One bucket is taken from the stack outside creative.
                    stack.shrink(1);
                }
                level.setBlock(
                        pos,
                        state.setValue(HAS_BUCKET, true).setValue(PUMPS, 0),
                        Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS,
                        0.55f, 1.15f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item, or a bucket while one is already held, falls through to the default
        // interaction. For the main hand that runs useWithoutItem, so pumping still works.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hit) {
        // With no bucket, the click only shows a hint on the action bar and is consumed.
        if (!state.getValue(HAS_BUCKET)) {
            if (!level.isClientSide) {
                player.displayClientMessage(
                        Component.literal("Put an empty bucket under the spout first."),
                        true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            int pumps = state.getValue(PUMPS);
            Direction facing = state.getValue(FACING);
            // Pitch rises 0.05 per stroke: 0.78 at 0 strokes, then 0.83, 0.88, and 0.93 at 3.
            level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.7f,
                    0.78f + pumps * 0.05f);
            // Splashes begin from the second click: 3 particles at PUMPS 1, and 7 at PUMPS 2 and
            // 3.
            if (level instanceof ServerLevel serverLevel && pumps >= 1) {
                // The particle sits 0.48 of a block from the centre toward the facing side, just
                // above the block top. Facing east (step x 1, z 0), it lands at x+0.98, z+0.5.
                double particleX = pos.getX() + 0.5 + facing.getStepX() * 0.48;
                double particleY = pos.getY() + 1.08;
                double particleZ = pos.getZ() + 0.5 + facing.getStepZ() * 0.48;
                serverLevel.sendParticles(
                        ParticleTypes.SPLASH,
                        particleX,
                        particleY,
                        particleZ,
                        pumps == 1 ? 3 : 7,
                        0.08,
                        0.08,
                        0.08,
                        0.04);
            }
            // The state is emptied first, then the water bucket drops into the block in front,
            // with a larger splash.
            if (pumps >= 3) {
                level.setBlock(pos, state.setValue(HAS_BUCKET, false).setValue(PUMPS, 0),
                        Block.UPDATE_ALL);
                BlockPos outputPos = pos.relative(facing);
                Block.popResource(level, outputPos, new ItemStack(Items.WATER_BUCKET));
                if (level instanceof ServerLevel serverLevel) {
                    double particleX = pos.getX() + 0.5 + facing.getStepX() * 0.5;
                    double particleY = pos.getY() + 0.8;
                    double particleZ = pos.getZ() + 0.5 + facing.getStepZ() * 0.5;
                    serverLevel.sendParticles(
                            ParticleTypes.SPLASH,
                            particleX,
                            particleY,
                            particleZ,
                            16,
                            0.18,
                            0.12,
                            0.18,
                            0.08);
                }
            } else {
                // PUMPS 3 is handled above, so this increment never passes the property's maximum
                // of 3.
                level.setBlock(pos, state.setValue(PUMPS, pumps + 1), Block.UPDATE_ALL);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // A player break drops the pump item and any held bucket, only on the server and only
        // outside creative.
        if (!level.isClientSide && !player.getAbilities().instabuild) {
            if (state.getValue(HAS_BUCKET)) {
                Block.popResource(level, pos, new ItemStack(Items.BUCKET));
            }
            Block.popResource(
                    level,
                    pos,
                    new ItemStack(TorchCannon.OLD_HAND_WATER_PUMP_ITEM.get()));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or the setValue calls in this class would
        // throw.
        builder.add(FACING, HAS_BUCKET, PUMPS);
    }
}
