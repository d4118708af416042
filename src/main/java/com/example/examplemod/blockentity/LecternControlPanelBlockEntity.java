/*
 * Holds three optional links for a control panel: a cannon, a plotting table and a spotting scope.
 * They are saved as packed longs and sent whole to the client whenever they change. Setting the
 * cannon alone goes through setFireControlLinks with the current table and scope, so every change
 * follows one path: store immutable copies, mark the entity dirty, then push a block update from
 * the server. The update tag holds only these custom fields, and loadAdditional reads them on the
 * client the same way it reads them from disk.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The lectern control panel's links: the cannon it controls and, for fire control, the plotting
 * table and spotting scope beside it. Saved and sent to the client, which starts control from it.
 */
public class LecternControlPanelBlockEntity extends BlockEntity {
    @Nullable
    private BlockPos linkedCannon;
    @Nullable
    private BlockPos linkedTable;
    @Nullable
    private BlockPos linkedScope;

    public LecternControlPanelBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.LECTERN_CONTROL_PANEL_BE.get(), pos, state);
    }

    @Nullable
    public BlockPos getLinkedCannon() {
        return linkedCannon;
    }

    @Nullable
    public BlockPos getLinkedSpottingScope() {
        return linkedScope;
    }

    public void setLinkedCannon(BlockPos cannon) {
        // Keeps the table and scope as they are, and passing null clears only the cannon link.
        setFireControlLinks(cannon, linkedTable, linkedScope);
    }

    public void setFireControlLinks(@Nullable BlockPos cannon, @Nullable BlockPos table, @Nullable BlockPos scope) {
        // immutable() keeps a mutable position passed in from shifting the stored link later.
        linkedCannon = cannon == null ? null : cannon.immutable();
        linkedTable = table == null ? null : table.immutable();
        linkedScope = scope == null ? null : scope.immutable();
        setChanged();
        // Only the server pushes the update; on the client the change stays local.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A null link writes no key, and loadAdditional turns a missing key back into null.
        if (linkedCannon != null) tag.putLong("LinkedCannon", linkedCannon.asLong());
        if (linkedTable != null) tag.putLong("LinkedTable", linkedTable.asLong());
        if (linkedScope != null) tag.putLong("LinkedScope", linkedScope.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Each field is reset to null when its key is absent, so an update without a link also
        // clears the client's old one.
        linkedCannon = tag.contains("LinkedCannon") ? BlockPos.of(tag.getLong("LinkedCannon")) : null;
        linkedTable = tag.contains("LinkedTable") ? BlockPos.of(tag.getLong("LinkedTable")) : null;
        linkedScope = tag.contains("LinkedScope") ? BlockPos.of(tag.getLong("LinkedScope")) : null;
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only this block entity's own fields, without its id or position.
        return saveCustomOnly(registries);
    }
}
