/*
 * Defines a plain block whose block entity holds a height that each empty-hand use moves up or
 * down by one, changed only on the server. The ticker is handed out only for the balloon's own
 * block entity type and forwards each tick to the block entity's static tick.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.SurveyBalloonBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Tethered survey balloon; use raises it, sneak-use lowers it. */
public class SurveyBalloonBlock extends Block implements EntityBlock {
    public static final MapCodec<SurveyBalloonBlock> CODEC = simpleCodec(SurveyBalloonBlock::new);

    public SurveyBalloonBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SurveyBalloonBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Any other type gets no ticker, and this check is what keeps the unchecked cast below
        // sound.
        if (type != TorchCannon.SURVEY_BALLOON_BE.get()) return null;
        // The method reference is typed to the concrete block entity and then cast through a
        // wildcard, because Java will not convert it to BlockEntityTicker<T> directly.
        BlockEntityTicker<SurveyBalloonBlockEntity> ticker = SurveyBalloonBlockEntity::tick;
        return (BlockEntityTicker<T>) (BlockEntityTicker<?>) ticker;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client skips the change and leaves it to the server. A plain use passes +1 and a
        // sneaking use passes -1, and any limit on the height is up to changeHeight.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SurveyBalloonBlockEntity balloon) {
            balloon.changeHeight(player.isShiftKeyDown() ? -1 : 1);
        }
        // Reports success even when the block entity is missing, so the use still counts as
        // handled.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
