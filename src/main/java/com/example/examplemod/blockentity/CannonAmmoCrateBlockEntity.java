package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonAmmoCrateBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The rounds left in an ammo crate. A crate starts full: nine rounds, or four of the larger mortar
 * rounds, as many as the renderer lays out.
 */
public class CannonAmmoCrateBlockEntity extends BlockEntity {
    private int count;

    public CannonAmmoCrateBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.CANNON_AMMO_CRATE_BE.get(), pos, state);
        // A crate whose ammo id contains "mortar_round" holds 4; any other holds 9.
        count = state.getBlock() instanceof CannonAmmoCrateBlock crate && crate.ammoId().contains("mortar_round") ? 4 : 9;
    }

    public int count() {
        return count;
    }

    /** Takes one round out if any is left; the server saves and sends the new count. */
    public boolean takeOne() {
        // The count never drops below zero; an empty crate refuses.
        if (count <= 0) return false;
        count--;
        setChanged();
        // Only the server sends the update, so clients see the new count through getUpdateTag.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Count", count);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // With no Count tag, the count set by the constructor stays, so an untagged crate stays
        // full.
        if (tag.contains("Count")) count = tag.getInt("Count");
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only this entity's own data: the round count.
        return saveCustomOnly(registries);
    }
}
