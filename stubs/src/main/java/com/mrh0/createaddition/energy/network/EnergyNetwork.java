// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.energy.network;

import com.mrh0.createaddition.blocks.connector.base.AbstractConnectorBlockEntity;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.LocalNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.level.Level;

/**
 * The nodes that wires join into one circuit. A connector joins all its own nodes; any other block
 * is an end, one network a node. Energy comes from the connectors' stores: a consumer asks how much
 * it can have ({@link #demand}) and takes it ({@link #pull}).
 */
public class EnergyNetwork {
    private final List<AbstractConnectorBlockEntity> sources = new ArrayList<>();
    private boolean valid = true;

    /** Walks the wires from one node, makes them one network and hands it to every node reached. */
    public static EnergyNetwork build(Level level, IWireNode start, int index) {
        EnergyNetwork network = new EnergyNetwork();
        record Node(IWireNode owner, int index) {
        }
        Set<Node> seen = new LinkedHashSet<>();
        ArrayDeque<Node> pending = new ArrayDeque<>();
        pending.add(new Node(start, index));
        while (!pending.isEmpty()) {
            Node node = pending.removeFirst();
            List<Node> joined = new ArrayList<>();
            if (node.owner() instanceof AbstractConnectorBlockEntity connector) {
                for (int i = 0; i < connector.getNodeCount(); i++) joined.add(new Node(connector, i));
                if (!network.sources.contains(connector)) network.sources.add(connector);
            } else {
                joined.add(node);
            }
            for (Node member : joined) {
                if (!seen.add(member)) continue;
                member.owner().setNetwork(member.index(), network);
                LocalNode wire = member.owner().getLocalNode(member.index());
                IWireNode other = wire == null ? null : IWireNode.getWireNode(level, wire.getPos());
                if (other != null) pending.add(new Node(other, wire.getOtherIndex()));
            }
        }
        return network;
    }

    public boolean isValid() {
        return valid;
    }

    /** Marks the network stale after its wires changed; the connectors build a new one on their next tick. */
    public void invalidate() {
        valid = false;
    }

    /** How much of the wanted energy the network's stores can give now. */
    public int demand(int wanted) {
        int available = 0;
        for (AbstractConnectorBlockEntity source : sources) {
            if (source.isRemoved()) continue;
            available += source.getEnergy().extractEnergy(Integer.MAX_VALUE, true);
            if (available >= wanted) return Math.max(0, wanted);
        }
        return Math.max(0, Math.min(wanted, available));
    }

    /** Takes energy from the stores, the first connectors first, and returns how much was taken. */
    public int pull(int amount) {
        int taken = 0;
        for (AbstractConnectorBlockEntity source : sources) {
            if (taken >= amount) break;
            if (!source.isRemoved()) taken += source.getEnergy().extractEnergy(amount - taken, false);
        }
        return taken;
    }
}
