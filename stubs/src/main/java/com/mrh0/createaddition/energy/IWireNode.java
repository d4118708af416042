// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.energy;

import com.mrh0.createaddition.blocks.connector.ConnectorType;
import com.mrh0.createaddition.energy.network.EnergyNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A block entity with wire terminals (nodes). A wire joins node i of one block to node j of
 * another; each end keeps a LocalNode naming the other end.
 */
public interface IWireNode {
    IWireNode getWireNode(int index);

    LocalNode getLocalNode(int index);

    void setNode(int index, int otherIndex, BlockPos otherPos, WireType type);

    void removeNode(int index, boolean dropWire);

    Vec3 getNodeOffset(int index);

    BlockPos getPos();

    void invalidateNodeCache();

    int getNodeCount();

    boolean isNodeInput(int index);

    boolean isNodeOutput(int index);

    void setNetwork(int index, EnergyNetwork network);

    EnergyNetwork getNetwork(int index);

    ConnectorType getConnectorType();

    int getMaxWireLength();

    /** The node a wire clicked at this point would use, or -1 when none is free. */
    int getAvailableNode(Vec3 pos);

    default boolean hasConnection(int index) {
        return getLocalNode(index) != null;
    }

    default WireType getNodeType(int index) {
        LocalNode node = getLocalNode(index);
        return node == null ? null : node.getType();
    }

    /** Cuts every wire of this block; each cut wire drops its item here when asked. */
    default void dropWires(Level level, boolean dropItems) {
        for (int i = 0; i < getNodeCount(); i++) {
            LocalNode node = getLocalNode(i);
            if (node == null) continue;
            IWireNode other = getWireNode(level, node.getPos());
            if (other != null) other.removeNode(node.getOtherIndex(), false);
            removeNode(i, false);
            if (dropItems) dropWire(level, getPos(), node.getType().getDrop());
        }
    }

    /** Drops a wire item at the centre of a block. */
    static void dropWire(Level level, BlockPos pos, ItemStack stack) {
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    /** The block at the other end of a node, looked up once and kept in the cache until it is invalidated. */
    static IWireNode getWireNodeFrom(int index, IWireNode owner, LocalNode[] nodes, IWireNode[] cache, Level level) {
        if (index < 0 || index >= nodes.length || nodes[index] == null || level == null) return null;
        if (cache[index] == null) cache[index] = getWireNode(level, nodes[index].getPos());
        if (cache[index] == null) owner.removeNode(index, false);
        return cache[index];
    }

    static IWireNode getWireNode(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof IWireNode node ? node : null;
    }

    /** Lays a wire between two nodes when both are free and within both ends' reach; the old networks rebuild. */
    static WireConnectResult connect(Level level, BlockPos firstPos, int firstIndex, BlockPos secondPos, int secondIndex, WireType type) {
        IWireNode first = getWireNode(level, firstPos);
        IWireNode second = getWireNode(level, secondPos);
        if (first == null || second == null || firstPos.equals(secondPos)) return WireConnectResult.INVALID;
        if (firstIndex < 0 || firstIndex >= first.getNodeCount() || secondIndex < 0 || secondIndex >= second.getNodeCount())
            return WireConnectResult.INVALID;
        for (int i = 0; i < first.getNodeCount(); i++) {
            LocalNode node = first.getLocalNode(i);
            if (node != null && node.getPos().equals(secondPos)) return WireConnectResult.EXISTS;
        }
        if (first.hasConnection(firstIndex) || second.hasConnection(secondIndex)) return WireConnectResult.INVALID;
        double length = Math.sqrt(firstPos.distSqr(secondPos));
        if (length > Math.min(first.getMaxWireLength(), second.getMaxWireLength())) return WireConnectResult.TOO_LONG;
        invalidateNetwork(first, firstIndex);
        invalidateNetwork(second, secondIndex);
        first.setNode(firstIndex, secondIndex, secondPos, type);
        second.setNode(secondIndex, firstIndex, firstPos, type);
        return WireConnectResult.LINK;
    }

    /** Cuts every wire between the two blocks. */
    static void disconnect(Level level, BlockPos firstPos, BlockPos secondPos) {
        IWireNode first = getWireNode(level, firstPos);
        IWireNode second = getWireNode(level, secondPos);
        if (first == null) return;
        for (int i = 0; i < first.getNodeCount(); i++) {
            LocalNode node = first.getLocalNode(i);
            if (node == null || !node.getPos().equals(secondPos)) continue;
            if (second != null) second.removeNode(node.getOtherIndex(), false);
            first.removeNode(i, false);
        }
    }

    private static void invalidateNetwork(IWireNode node, int index) {
        EnergyNetwork network = node.getNetwork(index);
        if (network != null) network.invalidate();
    }
}
