/*
 * Holds a survey balloon's height between 0 and MAX_HEIGHT, changed in 0.22 steps by changeHeight
 * and synced to clients. Each tick resets previousHeight, so renderHeight interpolates a change
 * over the frames up to the next tick, then shows it at rest.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SurveyBalloonBlockEntity extends BlockEntity {
    public static final float MAX_HEIGHT = 128F;

    private float height;
    private float previousHeight;
    private float targetHeight;

    public SurveyBalloonBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.SURVEY_BALLOON_BE.get(), pos, state);
    }

    /**
     * Runs on both sides, copying height into previousHeight so an interpolated change finishes by
     * the next tick.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, SurveyBalloonBlockEntity balloon) {
        balloon.previousHeight = balloon.height;
    }

    public void changeHeight(int direction) {
        previousHeight = height;
        // The step is 0.22 in the sign of direction, then clamped: 0.1 with -1 gives 0, and 127.9
        // with +1 gives 128.
        height = Math.max(0F, Math.min(MAX_HEIGHT, height + Integer.signum(direction) * 0.22F));
        targetHeight = height;
        sync();
    }

    /**
     * Linear interpolation: between 1.0 and 1.22 at partialTick 0.5 it gives 1.11.
     */
    public float renderHeight(float partialTick) {
        return previousHeight + (height - previousHeight) * partialTick;
    }

    private void sync() {
        setChanged();
        // Marks the entity dirty on either side, but sends the block update only from the server.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("Height", height);
        tag.putFloat("TargetHeight", targetHeight);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        height = tag.getFloat("Height");
        // A freshly loaded or synced balloon starts with no pending interpolation.
        previousHeight = height;
        targetHeight = tag.getFloat("TargetHeight");
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // The update tag carries Height and TargetHeight, so clients load the same values through
        // loadAdditional.
        return saveCustomOnly(registries);
    }
}
