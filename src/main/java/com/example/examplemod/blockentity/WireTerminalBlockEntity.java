/*
 * Gives a block a fixed set of wire terminals, one for each offset passed to the constructor. It
 * serves the Create Addition wire-node interface from three arrays indexed alike: the placed
 * wire's local node, a cache for the resolved far-end node, and the terminal's energy network.
 * setNode and removeNode change a slot, then end in sync, which marks the block for saving and
 * updates clients. Wired terminals are saved as "Node<index>" tags, and the client's update is
 * that same tag.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.block.VisualUtilityBlock;
import com.mrh0.createaddition.blocks.connector.ConnectorType;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.LocalNode;
import com.mrh0.createaddition.energy.WireType;
import com.mrh0.createaddition.energy.network.EnergyNetwork;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The wire terminals that the antenna selector and the wire antenna controller share: a row of
 * nodes on the block's front, given for NORTH and turned with the block's facing, each taking one
 * wire. Saved and sent to the client with the block's own state.
 */
abstract class WireTerminalBlockEntity extends BlockEntity implements IWireNode {
    /**
     * Offsets from the block centre, written for a north-facing block. Their count fixes how many
     * terminals exist and the length of the three arrays below.
     */
    private final Vec3[] offsets;
    private final LocalNode[] wireNodes;
    private final IWireNode[] nodeCache;
    private final EnergyNetwork[] networks;

    WireTerminalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, Vec3... offsets) {
        super(type, pos, state);
        this.offsets = offsets;
        wireNodes = new LocalNode[offsets.length];
        nodeCache = new IWireNode[offsets.length];
        networks = new EnergyNetwork[offsets.length];
    }

    /** Whether a wire of this type is on the node. */
    boolean wired(int node, WireType type) {
        return hasConnection(node) && getNodeType(node) == type;
    }

    /**
     * With no level yet, only setChanged runs. Giving the same state as old and new sends a block
     * update without changing the block, so the update packet goes out to clients.
     */
    void sync() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public IWireNode getWireNode(int index) {
        return IWireNode.getWireNodeFrom(index, this, wireNodes, nodeCache, level);
    }

    @Override
    public LocalNode getLocalNode(int index) {
        // An index outside the terminals gives null, the same answer as an unwired terminal,
        // rather than throwing.
        return index >= 0 && index < wireNodes.length ? wireNodes[index] : null;
    }

    @Override
    public void setNode(int index, int otherIndex, BlockPos otherPos, WireType type) {
        // A terminal takes one wire: an out-of-range index or an occupied slot makes the call do
        // nothing, not even sync.
        if (index < 0 || index >= wireNodes.length || wireNodes[index] != null) return;
        wireNodes[index] = new LocalNode(this, index, otherIndex, type, otherPos);
        // A new wire can change where terminals lead, so every cached lookup is dropped, not only
        // this index.
        invalidateNodeCache();
        sync();
    }

    @Override
    public void removeNode(int index, boolean dropWire) {
        if (index < 0 || index >= wireNodes.length) return;
        LocalNode old = wireNodes[index];
        wireNodes[index] = null;
        nodeCache[index] = null;
        // The network built over the old wire is invalidated before the slot forgets it.
        if (networks[index] != null) networks[index].invalidate();
        networks[index] = null;
        // The wire item comes back only when asked for and when a wire was really there, and its
        // kind is taken from the removed node's type.
        if (dropWire && old != null) IWireNode.dropWire(level, worldPosition, old.getType().getDrop());
        sync();
    }

    @Override
    public Vec3 getNodeOffset(int index) {
        // There is no bounds check here: an index past the offsets throws.
        Vec3 local = offsets[index];
        // Turns the offset about the vertical axis, and y never changes. For example, (0.3, 0.2,
        // -0.5) facing NORTH becomes (-0.3, 0.2, 0.5) facing SOUTH and (0.5, 0.2, 0.3) facing
        // EAST.
        return switch (getBlockState().getValue(VisualUtilityBlock.FACING)) {
            case SOUTH -> new Vec3(-local.x, local.y, -local.z);
            case EAST -> new Vec3(-local.z, local.y, local.x);
            case WEST -> new Vec3(local.z, local.y, -local.x);
            default -> local;
        };
    }

    @Override
    public BlockPos getPos() {
        return worldPosition;
    }

    @Override
    public void invalidateNodeCache() {
        Arrays.fill(nodeCache, null);
    }

    @Override
    public int getNodeCount() {
        return wireNodes.length;
    }

    @Override
    public boolean isNodeInput(int index) {
        return false;
    }

    @Override
    public boolean isNodeOutput(int index) {
        return false;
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
        return 32;
    }

    /** The terminal nearest the clicked point, or -1 when that terminal already has a wire. */
    @Override
    public int getAvailableNode(Vec3 pos) {
        // Starts from terminal 0, so at least one offset is needed. The comparison is strict, so
        // on a tie the lower index wins.
        int nearest = 0;
        for (int i = 1; i < wireNodes.length; i++) if (pos.distanceToSqr(nodePosition(i)) < pos.distanceToSqr(nodePosition(nearest))) nearest = i;
        // Only the nearest terminal is offered; a free one further off is not chosen instead.
        return wireNodes[nearest] == null ? nearest : -1;
    }

    private Vec3 nodePosition(int index) {
        Vec3 offset = getNodeOffset(index);
        // The terminal's world position is the block centre plus the turned offset. A block at
        // (10, 64, -3) facing NORTH with offset (0.3, 0.2, -0.5) gives (10.8, 64.7, -3.0).
        return new Vec3(worldPosition.getX() + 0.5 + offset.x, worldPosition.getY() + 0.5 + offset.y, worldPosition.getZ() + 0.5 + offset.z);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        for (LocalNode node : wireNodes) {
            if (node == null) continue;
            CompoundTag nodeTag = new CompoundTag();
            node.write(nodeTag);
            tag.put("Node" + node.getIndex(), nodeTag);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Every slot is rewritten, so a terminal missing from the tag is emptied. A wire removed
        // on the server therefore also vanishes on a client that receives the tag.
        for (int i = 0; i < wireNodes.length; i++) wireNodes[i] = tag.contains("Node" + i) ? new LocalNode(this, tag.getCompound("Node" + i)) : null;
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
