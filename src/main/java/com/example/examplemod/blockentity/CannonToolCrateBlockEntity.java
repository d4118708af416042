/*
 * Tracks which of seven cannon tools are in a crate as one bit per entry of tools(). takeNext
 * hands out the first stored tool, and putBack accepts a tool whose bit is clear. Both change the
 * bits only on the server, then mark the entity changed and send a block update. The bitmask is
 * saved as "StoredTools" and sent to clients through the custom-data update tag.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CannonToolCrateBlockEntity extends BlockEntity {
    // One bit per entry of tools(); a set bit means the tool is in the crate
    private int stored = 0b1111111;

    public CannonToolCrateBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.CANNON_TOOL_CRATE_BE.get(), pos, state);
    }

    /**
     * The order of this list fixes each tool's bit index, so reordering it changes which tools old
     * saves mark as stored.
     */
    public static List<Item> tools() {
        return List.of(
                TorchCannon.WEAPON_LINKING_TOOL.get(), TorchCannon.SPOTTING_SCOPE.get(),
                TorchCannon.FLARE_CANNON.get(), TorchCannon.FIRING_CORD.get(),
                TorchCannon.CANNON_RAMMER.get(), TorchCannon.CANNON_WRENCH.get(),
                TorchCannon.HANDHELD_CONTROLLER.get());
    }

    public boolean has(int index) { return (stored & (1 << index)) != 0; }

    /**
     * Returns the first stored tool in list order and clears its bit on the server. A client gets
     * the same stack back but leaves the bits alone, and the server's update tag later brings them
     * in line. Returns EMPTY when no bit is set.
     */
    public ItemStack takeNext() {
        for (int i = 0; i < tools().size(); i++) {
            if (has(i)) {
                if (level != null && !level.isClientSide) { stored &= ~(1 << i); sync(); }
                return new ItemStack(tools().get(i));
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns true only for a listed tool whose bit is clear, and sets the bit on the server; a
     * second copy of a tool already stored is refused.
     */
    public boolean putBack(ItemStack stack) {
        for (int i = 0; i < tools().size(); i++) {
            if (stack.is(tools().get(i)) && !has(i)) {
                if (level != null && !level.isClientSide) { stored |= (1 << i); sync(); }
                return true;
            }
        }
        return false;
    }

    private void sync() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("StoredTools", stored);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Masking keeps only the seven tool bits, and a tag without StoredTools starts with every
        // tool present.
        stored = tag.contains("StoredTools") ? tag.getInt("StoredTools") & 0b1111111 : 0b1111111;
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the custom data, the StoredTools bitmask, is sent to clients.
        return saveCustomOnly(registries);
    }
}
