/*
 * Directional toilet block with an open flag for its lid. Its shape is a fixed bowl and tank plus
 * one small extra box whose position depends on facing. Plain use either toggles the lid or plays
 * a flush, chosen by how high the click lands on the block. Sounds, particles and state changes
 * run on the server only.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class ToiletBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<ToiletBlock> CODEC = simpleCodec(ToiletBlock::new);
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    public ToiletBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the placer, and the lid starts closed from the default state.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The bowl (y 0 to 12) and tank (z 12 to 16, y 10 to 24) do not rotate with facing. The
        // tank rises to y 24, half a block above the top of the block space.
        VoxelShape vanillaShape = Shapes.or(
                box(1.0D, 0.0D, 1.0D, 15.0D, 12.0D, 15.0D),
                box(2.0D, 10.0D, 12.0D, 14.0D, 24.0D, 16.0D));

        // Only this small box moves with facing, and it reaches up to 2 pixels past the block
        // edge, e.g. x 15 to 18 in the default case, which covers NORTH.
        return switch (state.getValue(FACING)) {
            case SOUTH -> Shapes.or(vanillaShape, box(-2.0D, 4.0D, 7.0D, 1.0D, 9.0D, 11.0D));
            case WEST  -> Shapes.or(vanillaShape, box(7.0D, 4.0D, -2.0D, 11.0D, 9.0D, 1.0D));
            case EAST  -> Shapes.or(vanillaShape, box(5.0D, 4.0D, 15.0D, 9.0D, 9.0D, 18.0D));
            default    -> Shapes.or(vanillaShape, box(15.0D, 4.0D, 7.0D, 18.0D, 9.0D, 11.0D));
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Clicks below 0.82 of the block's height toggle the lid, and higher clicks flush. For a
        // toilet at y 64 the split is 64.82, so a hit at 64.5 opens or closes the lid and a hit at
        // 65.2 on the tank flushes.
        double lidTop = pos.getY() + 0.82D;
        if (hit.getLocation().y < lidTop) {
            if (!level.isClientSide) {
                boolean opened = !state.getValue(OPEN);
                level.setBlock(pos, state.setValue(OPEN, opened), Block.UPDATE_ALL);
                // A null player means every nearby player hears the sound, including the one who
                // clicked.
                level.playSound(null, pos, opened ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
                        SoundSource.BLOCKS, 0.55F, 1.55F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // The flush does not check OPEN, so it plays whether the lid is open or closed.
        if (!level.isClientSide) {
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.9F, 0.8F);
            level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.75F, 1.15F);
            if (level instanceof ServerLevel serverLevel) {
                Direction facing = state.getValue(FACING);
                // Moves the bowl point 0.1 block toward facing. Facing east (step x 1, z 0) puts
                // it at x + 0.6 and z + 0.5.
                double bowlX = pos.getX() + 0.5D + facing.getStepX() * 0.10D;
                double bowlZ = pos.getZ() + 0.5D + facing.getStepZ() * 0.10D;
                // Spawns 18 splash and then 10 bubble particles around the bowl with the given x,
                // y, z spread and speed; sendParticles ships them from the server to clients.
                serverLevel.sendParticles(ParticleTypes.SPLASH, bowlX, pos.getY() + 0.58D, bowlZ,
                        18, 0.22D, 0.08D, 0.22D, 0.08D);
                serverLevel.sendParticles(ParticleTypes.BUBBLE, bowlX, pos.getY() + 0.54D, bowlZ,
                        10, 0.18D, 0.04D, 0.18D, 0.04D);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
