/*
 * Keeps a set of linked crate positions and signals every crate still present there when fired.
 * link adds a position and marks the entity changed. fire walks the set and calls signalNetwork on
 * each position that still holds a TntCrateBlockEntity. The set is saved as a long array, and a
 * single legacy "Crate" position is merged in on load.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlastingPlungerBlockEntity extends BlockEntity {
    private final Set<BlockPos> charges = new HashSet<>();

    public BlastingPlungerBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.BLASTING_PLUNGER_BE.get(), pos, state);
    }

    public void link(BlockPos pos) {
        charges.add(pos.immutable());
        setChanged();
    }

    public boolean fire() {
        boolean fired = false;
        if (level != null) {
            // Loops over a copy, so the loop is unaffected if charges changes while crates are
            // signalled; positions that no longer hold a crate are skipped but stay linked, and
            // the result is true if at least one crate was signalled.
            for (BlockPos pos : Set.copyOf(charges)) {
                if (level.getBlockEntity(pos) instanceof TntCrateBlockEntity t) {
                    t.signalNetwork();
                    fired = true;
                }
            }
        }
        return fired;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLongArray("Charges", charges.stream().mapToLong(BlockPos::asLong).toArray());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first makes a load replace the set rather than merge with positions already in
        // memory.
        charges.clear();
        for (long value : tag.getLongArray("Charges")) charges.add(BlockPos.of(value));
        // Older saves stored a single linked crate
        if (tag.contains("Crate")) charges.add(BlockPos.of(tag.getLong("Crate")));
    }
}
