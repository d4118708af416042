// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.blocks.connector.base;

import com.mrh0.createaddition.blocks.connector.ConnectorType;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.LocalNode;
import com.mrh0.createaddition.energy.WireType;
import com.mrh0.createaddition.energy.network.EnergyNetwork;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A wire connector: a junction of up to four wires with its own energy store. Each tick it gives
 * any of its wires that has no current network a new one, built by walking the wires.
 */
public abstract class AbstractConnectorBlockEntity extends BlockEntity implements IWireNode {
    private static final int NODES = 4;
    private final LocalNode[] nodes = new LocalNode[NODES];
    private final IWireNode[] cache = new IWireNode[NODES];
    private final EnergyNetwork[] networks = new EnergyNetwork[NODES];
    private final int capacity;
    private int stored;

    protected AbstractConnectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int capacity) {
        super(type, pos, state);
        this.capacity = capacity;
    }

    /** The connector's store, which its energy capability offers on every side. */
    public IEnergyStorage getEnergy() {
        return energy;
    }

    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            int received = Math.max(0, Math.min(toReceive, capacity - stored));
            if (!simulate) stored += received;
            return received;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            int extracted = Math.max(0, Math.min(toExtract, stored));
            if (!simulate) stored -= extracted;
            return extracted;
        }

        @Override
        public int getEnergyStored() {
            return stored;
        }

        @Override
        public int getMaxEnergyStored() {
            return capacity;
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    };

    public void tick() {
        if (level == null || level.isClientSide) return;
        for (int i = 0; i < NODES; i++) {
            if (nodes[i] != null && (networks[i] == null || !networks[i].isValid())) EnergyNetwork.build(level, this, i);
        }
    }

    @Override
    public IWireNode getWireNode(int index) {
        return IWireNode.getWireNodeFrom(index, this, nodes, cache, level);
    }

    @Override
    public LocalNode getLocalNode(int index) {
        return index >= 0 && index < NODES ? nodes[index] : null;
    }

    @Override
    public void setNode(int index, int otherIndex, BlockPos otherPos, WireType type) {
        nodes[index] = new LocalNode(this, index, otherIndex, type, otherPos);
        invalidateNodeCache();
        changed();
    }

    @Override
    public void removeNode(int index, boolean dropWire) {
        nodes[index] = null;
        cache[index] = null;
        if (networks[index] != null) networks[index].invalidate();
        networks[index] = null;
        changed();
    }

    private void changed() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    public Vec3 getNodeOffset(int index) {
        return Vec3.ZERO;
    }

    @Override
    public BlockPos getPos() {
        return worldPosition;
    }

    @Override
    public void invalidateNodeCache() {
        Arrays.fill(cache, null);
    }

    @Override
    public int getNodeCount() {
        return NODES;
    }

    @Override
    public boolean isNodeInput(int index) {
        return true;
    }

    @Override
    public boolean isNodeOutput(int index) {
        return true;
    }

    @Override
    public void setNetwork(int index, EnergyNetwork network) {
        networks[index] = network;
    }

    @Override
    public EnergyNetwork getNetwork(int index) {
        return networks[index];
    }

    @Override
    public ConnectorType getConnectorType() {
        return ConnectorType.Small;
    }

    @Override
    public int getMaxWireLength() {
        return 16;
    }

    /** The first free node, wherever the connector is clicked. */
    @Override
    public int getAvailableNode(Vec3 pos) {
        for (int i = 0; i < NODES; i++) if (nodes[i] == null) return i;
        return -1;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("energy", stored);
        for (int i = 0; i < NODES; i++) {
            if (nodes[i] == null) continue;
            CompoundTag node = new CompoundTag();
            nodes[i].write(node);
            tag.put("node" + i, node);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        stored = Math.min(capacity, tag.getInt("energy"));
        for (int i = 0; i < NODES; i++) nodes[i] = tag.contains("node" + i) ? new LocalNode(this, tag.getCompound("node" + i)) : null;
        invalidateNodeCache();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
