/*
 * Extends the rope connector block entity with one extra position, the pump the hose came from.
 * That position is written into and read back from the same tag the connector uses for both saving
 * and client sync.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** The rope connector at the physical end of a fuel hose; it remembers the pump it came from. */
public class PhysicalFuelNozzleBlockEntity extends RopeConnectorBlockEntity {
    /**
     * Null until setSourcePump runs or a tag holding SourcePump is read.
     */
    private BlockPos sourcePump;

    public PhysicalFuelNozzleBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.PHYSICAL_FUEL_NOZZLE_BE.get(), pos, state);
    }

    public BlockPos getSourcePump() {
        return sourcePump;
    }

    public void setSourcePump(BlockPos pos) {
        // Stored as an immutable copy so a mutable position passed in cannot move it later;
        // setChanged marks the entity for saving.
        sourcePump = pos.immutable();
        setChanged();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Written for saves and client packets alike, since clientPacket is not checked.
        if (sourcePump != null) tag.putLong("SourcePump", sourcePump.asLong());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A tag without the key resets the pump to null rather than keeping the old value.
        sourcePump = tag.contains("SourcePump") ? BlockPos.of(tag.getLong("SourcePump")) : null;
    }
}
