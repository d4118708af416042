/*
 * Stores a tripod scope's aim and the plotting table it is linked to, saves both and sends them to
 * clients. Linking or unlinking replaces the scope's sight-line mark in the level's
 * explored-chunks saved data. The line starts at the scope's centre, runs 64 blocks along the
 * current yaw and is keyed by the table's packed position.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.VisualUtilityBlock;
import com.example.examplemod.map.ExploredChunksData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class TripodScopeBlockEntity extends BlockEntity {
    private float yaw;
    private float pitch;
    @Nullable
    private BlockPos linkedPlottingTable;

    public TripodScopeBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.TRIPOD_SCOPE_BE.get(), pos, state);
        // A new scope starts aimed the way its block faces.
        this.yaw = state.getValue(VisualUtilityBlock.FACING).toYRot();
    }

    public float yaw() { return yaw; }
    public float pitch() { return pitch; }

    public void setAim(float yaw, float pitch) {
        this.yaw = yaw;
        // Pitch is held between -80 and 80 degrees, so 95 becomes 80; yaw is stored as given.
        this.pitch = Math.max(-80f, Math.min(80f, pitch));
        setChanged();
        // Only the server broadcasts; a client-side call changes only the local copy.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public void setLinkedPlottingTable(@Nullable BlockPos table) {
        this.linkedPlottingTable = table;
        setChanged();
        if (level instanceof ServerLevel server) {
            ExploredChunksData data = server.getDataStorage().computeIfAbsent(ExploredChunksData.FACTORY, "torchcannon_explored_chunks");
            double x = worldPosition.getX() + 0.5;
            double z = worldPosition.getZ() + 0.5;
            // Any earlier mark at this scope's centre is dropped first, so relinking leaves one
            // line and passing null just removes it.
            data.removeScope(x, z);
            if (table != null) {
                double radians = Math.toRadians(yaw);
                // The end point follows Minecraft's yaw, where 0 faces +Z: yaw 0 ends at (x, z +
                // 64) and yaw 90 at (x − 64, z). The line keeps the yaw from the moment of
                // linking, since setAim does not touch the saved data.
                data.addMark(table.asLong(), new ExploredChunksData.PlotMark(3, 0xFF47D6D0, x, z, x - Math.sin(radians) * 64.0, z + Math.cos(radians) * 64.0));
            }
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Nullable
    public BlockPos linkedPlottingTable() { return linkedPlottingTable; }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("Yaw", yaw);
        tag.putFloat("Pitch", pitch);
        if (linkedPlottingTable != null) tag.putLong("LinkedPlottingTable", linkedPlottingTable.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        yaw = tag.getFloat("Yaw");
        pitch = tag.getFloat("Pitch");
        // Missing angle keys read as 0, and the link stays null unless it was stored.
        linkedPlottingTable = tag.contains("LinkedPlottingTable") ? BlockPos.of(tag.getLong("LinkedPlottingTable")) : null;
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }
}
