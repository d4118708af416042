package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The work light's control box: it keeps the lamp's aim (turn wrapped into 0..359, tilt clamped to
 * ±90), which the head on its pole is set to.
 */
public class WorkLightBaseBlockEntity extends BlockEntity {
    private int turnDegrees;
    private int tiltDegrees;

    public WorkLightBaseBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.WORK_LIGHT_BASE_BE.get(), pos, state);
    }

    public int getTurnDegrees() {
        return turnDegrees;
    }

    public int getTiltDegrees() {
        return tiltDegrees;
    }

    /** Turns the lamp by the given degrees and returns the new turn. */
    public int turnBy(int degrees) {
        // floorMod keeps the turn in 0..359 both ways. Example: 350 + 20 gives 10, and 5 - 10
        // gives 355 where % would give -5.
        turnDegrees = Math.floorMod(turnDegrees + degrees, 360);
        changed();
        return turnDegrees;
    }

    /** Tilts the lamp by the given degrees and returns the new tilt. */
    public int tiltBy(int degrees) {
        // Example: a tilt of 80 raised by 30 stops at 90, and any further tilting up leaves it
        // there.
        tiltDegrees = Math.max(-90, Math.min(90, tiltDegrees + degrees));
        changed();
        return tiltDegrees;
    }

    private void changed() {
        setChanged();
        if (level != null) {
            // Sends the update packet so that clients see the new aim.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("TurnDegrees", turnDegrees);
        tag.putInt("TiltDegrees", tiltDegrees);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // A missing tag reads as 0, which means straight ahead and level.
        turnDegrees = tag.getInt("TurnDegrees");
        tiltDegrees = tag.getInt("TiltDegrees");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // The update tag carries the full aim, so the client copy matches the server's.
        return saveWithoutMetadata(provider);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
