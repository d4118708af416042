package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.LocalNode;
import com.mrh0.createaddition.energy.WireType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Switches a radio between up to three antennas. Node 0 takes power wire, node 1 the radio's wire
 * and nodes 2 to 4 one antenna channel each; only the selected channel joins the radio to its
 * antenna. Each of nodes 1 to 4 has a lamp: 0 off (no wire), 1 red (wired, nothing live at the
 * other end), 2 orange (an antenna on a channel that is not selected) and 3 lime (live).
 */
public class AntennaSelectorBlockEntity extends WireTerminalBlockEntity {
    /**
     * Channel nodes are 2 to 4; the first antenna channel is selected by default.
     */
    private int selectedNode = 2;
    /**
     * Indexed by node number; index 0, the power node, has no lamp and stays 0.
     */
    private final int[] lamps = new int[5];

    public AntennaSelectorBlockEntity(BlockPos pos, BlockState state) {
        // Node offsets, node 0 to 4, are 0.1875 apart along x at height 0.25, from -0.375 to
        // 0.375.
        super(TorchCannon.ANTENNA_SELECTOR_BE.get(), pos, state, new Vec3(-0.375D, 0.25D, 0.0D), new Vec3(-0.1875D, 0.25D, 0.0D),
                new Vec3(0.0D, 0.25D, 0.0D), new Vec3(0.1875D, 0.25D, 0.0D), new Vec3(0.375D, 0.25D, 0.0D));
    }

    /** Lights the lamps from the wires as they are now; the client hears only of a change. */
    public static void serverTick(ServerLevel level, AntennaSelectorBlockEntity selector) {
        boolean changed = false;
        for (int node = 1; node <= 4; node++) {
            int lamp = selector.lampFor(level, node);
            // Every lamp is updated, but the client is synced at most once per tick and only when
            // one changed.
            changed |= lamp != selector.lamps[node];
            selector.lamps[node] = lamp;
        }
        if (changed) selector.sync();
    }

    private int lampFor(ServerLevel level, int node) {
        // A node without a wire of this type shows lamp 0 whatever lies beyond it.
        if (!wired(node, WireType.FESTIVE)) return 0;
        // The radio node is lime only when a radio path runs from it; otherwise it is red.
        if (node == 1) return RadioMastBlockEntity.radioPathFromNode(level, this, 1, true) ? 3 : 1;
        LocalNode wire = getLocalNode(node);
        BlockEntity other = level.getBlockEntity(wire.getPos());
        // A wire antenna controller counts only with a valid loop. Anything else counts through a
        // radio path or by being a mast itself.
        boolean antenna = other instanceof WireAntennaControllerBlockEntity controller ? controller.isLoopValid()
                : RadioMastBlockEntity.radioPathFromNode(level, this, node, false) || other instanceof RadioMastBlockEntity;
        // A live antenna is lime on the selected channel and orange on the others.
        return !antenna ? 1 : node == selectedNode ? 3 : 2;
    }

    public int getSelectedNode() {
        return selectedNode;
    }

    /** Steps to the next antenna channel, 2 to 3 to 4 and back to 2. */
    public void selectNext() {
        selectedNode = selectedNode >= 4 ? 2 : selectedNode + 1;
        sync();
    }

    /** The action-bar status after a use: the selected channel and what is on it. */
    public Component torchcannon$getClearStatus() {
        // The server works the lamp out fresh; the client uses the last synced value.
        int lamp = level instanceof ServerLevel server ? lampFor(server, selectedNode) : lamps[selectedNode];
        String state = switch (lamp) {
            case 0 -> "no antenna wire attached";
            case 1 -> "no antenna on this wire";
            default -> "antenna linked";
        };
        // The channel shown is the node minus 1: node 2 reads "channel 1 of 3".
        return Component.literal("Antenna channel " + (selectedNode - 1) + " of 3 selected — " + state);
    }

    /** Cuts every wire still on the selector. */
    public void disconnectAll() {
        // Without a level there are no wires to cut.
        if (level == null) return;
        for (int i = 0; i < getNodeCount(); i++) {
            LocalNode node = getLocalNode(i);
            if (node != null) IWireNode.disconnect(level, worldPosition, node.getPos());
        }
    }

    /** The nodes through which a radio's signal passes: the radio side and the selected channel. */
    public boolean isActiveRadioNode(int node) {
        return node == 1 || node == selectedNode;
    }

    public int getLamp(int node) {
        // Node 0 and any out-of-range node read as lamp 0 rather than throwing.
        return node >= 1 && node <= 4 ? lamps[node] : 0;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("SelectedNode", selectedNode);
        for (int node = 1; node <= 4; node++) tag.putInt("Lamp" + node, lamps[node]);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The clamp keeps the selection in 2 to 4. A missing tag reads 0 and becomes 2.
        selectedNode = Math.max(2, Math.min(4, tag.getInt("SelectedNode")));
        // The last lamp values come back with the entity until the next serverTick recomputes
        // them.
        for (int node = 1; node <= 4; node++) lamps[node] = tag.getInt("Lamp" + node);
    }
}
