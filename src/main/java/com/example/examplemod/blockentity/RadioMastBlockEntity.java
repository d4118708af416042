/*
 * Holds the shared state and server logic for several wire-connected radio blocks: the radio base,
 * antenna base, radio receiver and speaker horn all use this block entity, and on each tick the
 * block state picks which branch runs. Each block has two wire nodes from the energy-wire library.
 * The radio blocks search outward from them, breadth-first over festive wire, to grade how far the
 * link reaches, and store the result as radioLinkState and antennaLinked. The radio base also
 * pulls power from the network on node 0 into its own buffer and spends a little each tick while
 * enabled. Changes that clients show are pushed with sync(), and the whole state round-trips
 * through saveAdditional and loadAdditional, which also build the client update tag.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.AntennaBaseBlock;
import com.example.examplemod.block.VisualUtilityBlock;
import com.example.pavoice.HornNetworkStatus;
import com.mrh0.createaddition.blocks.connector.ConnectorType;
import com.mrh0.createaddition.energy.IEnergyProvider;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.LocalNode;
import com.mrh0.createaddition.energy.WireType;
import com.mrh0.createaddition.energy.network.EnergyNetwork;

import java.util.Arrays;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.energy.IEnergyStorage;

public class RadioMastBlockEntity extends BlockEntity implements IWireNode, IEnergyProvider {
    /**
     * Radio base buffer limits in energy units: at most 10,000 stored, at most 500 accepted per
     * receive call, and 5 spent per tick while the radio is enabled. A full buffer with no input
     * therefore lasts 2,000 ticks.
     */
    private static final int RADIO_CAPACITY = 10_000;
    private static final int RADIO_MAX_INPUT = 500;
    private static final int RADIO_IDLE_COST = 5;

    private float antennaExtension;
    private int energyStored;
    private boolean radioEnabled;
    private boolean antennaLinked;
    // 0 = no radio wire, 1 = wired, 2 = reaches a selector, 3 = linked
    private int radioLinkState;

    /**
     * Per-node arrays indexed by node number: slot 0 is the power input node (see isNodeInput) and
     * slot 1 is the radio node. wireNodes holds the saved connection, nodeCache holds the
     * neighbour that getWireNode resolves from it, and networks holds the energy network the wire
     * library assigns.
     */
    private final LocalNode[] wireNodes = new LocalNode[2];
    private final IWireNode[] nodeCache = new IWireNode[2];
    private final EnergyNetwork[] networks = new EnergyNetwork[2];

    public RadioMastBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.RADIO_MAST_BE.get(), pos, state);
    }

    public float getAntennaExtension() {
        return antennaExtension;
    }

    /**
     * Receivers have no buffer of their own, so they report power when a powered radio base can be
     * reached over festive wire; every other block reports its own stored energy.
     */
    public boolean hasPower() {
        if (getBlockState().is(TorchCannon.RADIO_RECEIVER.get())) {
            return torchcannon$paHasNetworkPower(this);
        }
        return energyStored > 0;
    }

    public boolean isRadioEnabled() {
        return radioEnabled;
    }

    public int getEnergyStored() {
        return energyStored;
    }

    public boolean isAntennaLinked() {
        return antennaLinked;
    }

    public int getRadioLinkState() {
        return radioLinkState;
    }

    /**
     * Only antenna bases have a range. It grows 66 metres per height step above 1 and is capped at
     * 1000: height 1 gives 10, height 3 gives 10 + 2*66 = 142, and height 16 already reaches 1000.
     */
    public int getSmallAntennaRangeMetres() {
        if (!getBlockState().is(TorchCannon.ANTENNA_BASE.get())) return 0;
        int height = getBlockState().getValue(AntennaBaseBlock.HEIGHT);
        if (height <= 0) return 0;
        return Math.min(1000, 10 + Math.max(0, height - 1) * 66);
    }

    /**
     * Both capability getters expose the shared energy store only on a radio base, and return null
     * for every other block and any side.
     */
    public IEnergyStorage energyStorage(Direction side) {
        return isRadioBase() ? energy : null;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return isRadioBase() ? energy : null;
    }

    /**
     * Cycles the mode 0, 1, 2, 0. isRadioSending means mode 1 and isRadioReceiving means mode 2,
     * and radioEnabled is true for both, so idle drain runs in either mode.
     */
    public void toggleRadio() {
        torchcannon$radioMode = (torchcannon$radioMode + 1) % 3;
        radioEnabled = torchcannon$radioMode != 0;
        sync();
    }

    /**
     * Clamps to the 0..39 range and pushes a block update so clients redraw the antenna; unlike
     * sync, it does not broadcast the update packet to every player.
     */
    public void setAntennaExtension(float value) {
        antennaExtension = Math.max(0.0f, Math.min(39.0f, value));
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("AntennaExtension", antennaExtension);
        tag.putInt("RadioEnergy", energyStored);
        tag.putBoolean("RadioEnabled", radioEnabled);
        tag.putBoolean("AntennaLinked", antennaLinked);
        tag.putInt("RadioLinkState", radioLinkState);
        // Only present nodes are written. Each node records its own index, which loadAdditional
        // uses to put it back in the right slot.
        ListTag nodes = new ListTag();
        for (LocalNode node : wireNodes) {
            if (node != null) {
                CompoundTag nodeTag = new CompoundTag();
                node.write(nodeTag);
                nodes.add(nodeTag);
            }
        }
        tag.put("nodes", nodes);
        tag.putInt("VoiceActive", torchcannon$voiceActiveTicks);
        tag.putInt("SignalActive", torchcannon$signalActiveTicks);
        tag.putInt("RadioMode", torchcannon$radioMode);
        tag.putInt("HornNode0State", torchcannon$hornNode0State);
        tag.putInt("HornNode1State", torchcannon$hornNode1State);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        antennaExtension = tag.getFloat("AntennaExtension");
        // Stored energy is clamped to the buffer size and the link state to the 0..3 range,
        // whatever the tag holds.
        energyStored = Math.max(0, Math.min(RADIO_CAPACITY, tag.getInt("RadioEnergy")));
        radioEnabled = tag.getBoolean("RadioEnabled");
        antennaLinked = tag.getBoolean("AntennaLinked");
        radioLinkState = Math.max(0, Math.min(3, tag.getInt("RadioLinkState")));
        // Both arrays are reset before loading, so a node absent from the tag does not linger, and
        // neighbours are resolved again from the freshly loaded nodes.
        Arrays.fill(wireNodes, null);
        Arrays.fill(nodeCache, null);
        ListTag nodes = tag.getList("nodes", Tag.TAG_COMPOUND);
        for (int index = 0; index < nodes.size(); index++) {
            LocalNode node = new LocalNode(this, nodes.getCompound(index));
            // A node whose saved index falls outside the two slots is dropped.
            if (node.getIndex() >= 0 && node.getIndex() < wireNodes.length) {
                wireNodes[node.getIndex()] = node;
            }
        }
        torchcannon$voiceActiveTicks = tag.getInt("VoiceActive");
        torchcannon$signalActiveTicks = tag.getInt("SignalActive");
        torchcannon$radioMode = tag.getInt("RadioMode");
        // Keeps mode and enabled flag consistent, since toggleRadio keeps enabled equal to mode !=
        // 0. A tag with RadioEnabled true but mode 0 (a missing key also reads as 0) loads as
        // sending.
        if (torchcannon$radioMode == 0 && radioEnabled) torchcannon$radioMode = 1;
        torchcannon$hornNode0State = tag.getInt("HornNode0State");
        torchcannon$hornNode1State = tag.getInt("HornNode1State");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update tag is the full saved state, so every field above reaches the client,
        // including the node list and the indicator timers.
        return saveWithoutMetadata(registries);
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The activity timers count down for every block type before the type branches. Each branch
     * then returns, so only the radio base reaches the energy code.
     */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, RadioMastBlockEntity radio) {
        radio.torchcannon$tickSignalActivity();
        radio.torchcannon$tickVoiceActivity();
        radio.torchcannon$cleanTerminalTypes(level);
        if (state.is(TorchCannon.SPEAKER_HORN.get())) {
            torchcannon$tickHornIndicators(radio);
            return;
        }
        if (state.is(TorchCannon.RADIO_RECEIVER.get())) {
            torchcannon$tickPa(level, radio);
            return;
        }
        if (state.is(TorchCannon.ANTENNA_BASE.get())) {
            // An antenna base uses its own festive wire on node 1 when it has one, and otherwise
            // borrows a nearby connector that has one.
            IWireNode below = torchcannon$getAntennaInput(level, pos, radio);
            boolean wireAttached = hasRadioConnection(below);
            int linkState = wireAttached ? classifyAntennaConnection(level, below) : 0;
            boolean linked = linkState == 3;
            // Fields are written and synced only when the state changes, so steady ticks send no
            // packets.
            if (linkState != radio.radioLinkState) {
                radio.radioLinkState = linkState;
                radio.antennaLinked = linked;
                radio.sync();
            }
            return;
        }
        if (!state.is(TorchCannon.RADIO_BASE.get())) return;

        boolean wireAttached = radio.hasConnection(1) && radio.getNodeType(1) == WireType.FESTIVE;
        boolean antennaConnected = wireAttached && radioPathReaches(level, radio, false);
        int i = antennaConnected ? 3 : (wireAttached ? 1 : 0);
        // The stored link state comes from torchcannon$classifySelectorPath, which checks the
        // antenna selector on node 1 when there is one.
        int linkState = torchcannon$classifySelectorPath(level, radio);
        boolean linked = linkState == 3;
        if (linkState != radio.radioLinkState) {
            radio.radioLinkState = linkState;
            radio.antennaLinked = linked;
            radio.sync();
        }

        // Charging takes three steps. A simulated receive first finds how much the buffer will
        // take (at most 500, less when near full), the network is asked for that demand, and only
        // what was actually pulled is committed. With 9,800 stored, wanted is 200.
        EnergyNetwork powerNetwork = radio.networks[0];
        if (powerNetwork != null && powerNetwork.isValid() && radio.energyStored < RADIO_CAPACITY) {
            int wanted = radio.energy.receiveEnergy(RADIO_MAX_INPUT, true);
            if (wanted > 0) {
                int received = powerNetwork.pull(powerNetwork.demand(wanted));
                radio.energy.receiveEnergy(received, false);
            }
        }

        // Idle drain syncs only when the stored value crosses a multiple of 20 or reaches zero, so
        // clients see coarse updates. At 5 per tick, going from 1,000 to 995 crosses from 50 to 49
        // and syncs, while 995 to 990 stays at 49 and does not.
        if (radio.radioEnabled && radio.energyStored > 0) {
            int before = radio.energyStored;
            radio.energyStored = Math.max(0, radio.energyStored - RADIO_IDLE_COST);
            if ((before / 20) != (radio.energyStored / 20) || radio.energyStored == 0) {
                radio.sync();
            }
        }
    }

    /**
     * The first match wins, so search order matters: first one to three blocks straight down, then
     * each horizontal neighbour and the block diagonally below it. Only nodes with a festive
     * connection count.
     */
    private static IWireNode getWireNodeBelow(ServerLevel level, BlockPos antennaPos) {
        for (int distance = 1; distance <= 3; distance++) {
            BlockEntity below = level.getBlockEntity(antennaPos.below(distance));
            if (below instanceof IWireNode node && hasRadioConnection(node)) return node;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockEntity side = level.getBlockEntity(antennaPos.relative(direction));
            if (side instanceof IWireNode node && hasRadioConnection(node)) return node;
            BlockEntity sideBelow = level.getBlockEntity(antennaPos.below().relative(direction));
            if (sideBelow instanceof IWireNode node && hasRadioConnection(node)) return node;
        }
        return null;
    }

    /**
     * Returns 3 when the start links to a radio base (or a receiver reaches a speaker horn), 2
     * when a selector is reached on one of its nodes 2 to 4 without a complete path, and 1 when
     * wired but nothing was found. Nodes are visited breadth-first, keyed by position, up to 1,024
     * positions, so large or looping wire graphs stay bounded.
     */
    private static int classifyAntennaConnection(ServerLevel level, IWireNode start) {
        if (torchcannon$paSpeakerPath(level, start)) return 3;
        java.util.ArrayDeque<IWireNode> pending = new java.util.ArrayDeque<>();
        java.util.Set<String> visited = new HashSet<>();
        pending.add(start);
        int best = 1;
        while (!pending.isEmpty() && visited.size() < 1024) {
            IWireNode current = pending.removeFirst();
            if (!visited.add(current.getPos().toShortString())) continue;
            if (current instanceof RadioMastBlockEntity radio
                    && radio.getBlockState().is(TorchCannon.RADIO_BASE.get())
                    && radio.hasConnection(1)) return 3;
            for (int i = 0; i < current.getNodeCount(); i++) {
                if (!current.hasConnection(i) || current.getNodeType(i) != WireType.FESTIVE) continue;
                LocalNode edge = current.getLocalNode(i);
                IWireNode next = current.getWireNode(i);
                if (next == null) continue;
                // Selectors are not walked through here. The edge's far index tells which selector
                // input was used: only inputs 2 to 4 count, and only the selected one is followed
                // on through the selector's node 1 toward a radio base.
                if (next instanceof AntennaSelectorBlockEntity selector) {
                    int selectorNode = edge == null ? -1 : edge.getOtherIndex();
                    if (selectorNode < 2 || selectorNode > 4) continue;
                    best = Math.max(best, 2);
                    if (selectorNode == selector.getSelectedNode()
                            && radioPathFromNode(level, selector, 1, true)) {
                        return 3;
                    }
                } else {
                    pending.addLast(next);
                }
            }
        }
        return best;
    }

    private static boolean hasRadioConnection(IWireNode node) {
        if (node == null) return false;
        for (int i = 0; i < node.getNodeCount(); i++) {
            if (node.hasConnection(i) && node.getNodeType(i) == WireType.FESTIVE) return true;
        }
        return false;
    }

    /**
     * Follows one given node. It returns false unless that node carries a festive wire whose far
     * end resolves, then searches from that neighbour.
     */
    static boolean radioPathFromNode(ServerLevel level, IWireNode owner, int node, boolean lookingForRadioBase) {
        if (owner == null || !owner.hasConnection(node) || owner.getNodeType(node) != WireType.FESTIVE) return false;
        IWireNode next = owner.getWireNode(node);
        return next != null && radioPathReaches(level, next, lookingForRadioBase);
    }

    /**
     * Breadth-first search over festive wire with two goals, testing the start node as well and
     * visiting at most 1,024 positions. When looking for a radio base, it succeeds on a base whose
     * node 1 is connected. Otherwise it succeeds on a receiver, a controller with a valid loop, or
     * any non-selector node that has an antenna base nearby.
     */
    private static boolean radioPathReaches(ServerLevel level, IWireNode start, boolean lookingForRadioBase) {
        if (start == null) return false;
        java.util.ArrayDeque<IWireNode> pending = new java.util.ArrayDeque<>();
        java.util.Set<String> visited = new HashSet<>();
        pending.add(start);
        while (!pending.isEmpty() && visited.size() < 1024) {
            IWireNode current = pending.removeFirst();
            String key = current.getPos().toShortString();
            if (!visited.add(key)) continue;
            if (lookingForRadioBase
                    && current instanceof RadioMastBlockEntity radio
                    && radio.getBlockState().is(TorchCannon.RADIO_BASE.get())
                    && radio.hasConnection(1)) {
                return true;
            }
            if (!lookingForRadioBase
                    && current instanceof RadioMastBlockEntity radio
                    && radio.getBlockState().is(TorchCannon.RADIO_RECEIVER.get())) {
                return true;
            }
            if (!lookingForRadioBase) {
                if (current instanceof WireAntennaControllerBlockEntity controller && controller.isLoopValid()) {
                    return true;
                }
                if (!(current instanceof AntennaSelectorBlockEntity) && hasAntennaNear(level, current.getPos())) {
                    return true;
                }
            }
            for (int i = 0; i < current.getNodeCount(); i++) {
                // In antenna mode a selector ends the walk; in radio-base mode only its active
                // radio nodes are followed.
                if (current instanceof AntennaSelectorBlockEntity) {
                    if (!lookingForRadioBase) continue;
                    if (!((AntennaSelectorBlockEntity) current).isActiveRadioNode(i)) continue;
                }
                if (!current.hasConnection(i) || current.getNodeType(i) != WireType.FESTIVE) continue;
                IWireNode next = current.getWireNode(i);
                if (next != null) pending.addLast(next);
            }
        }
        return false;
    }

    /**
     * Scans a 5 by 5 by 5 box around the connector: two blocks each way horizontally, and from one
     * below to three above. That is 125 block-state lookups per call.
     */
    static boolean hasAntennaNear(ServerLevel level, BlockPos connectorPos) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (level.getBlockState(connectorPos.offset(dx, dy, dz)).is(TorchCannon.ANTENNA_BASE.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isRadioBase() {
        return getBlockState().is(TorchCannon.RADIO_BASE.get());
    }

    /**
     * Marks the block entity changed, sends a block update, flags the position in the chunk
     * source, and broadcasts the update packet to every player on the server, so the client copy
     * of all saved fields refreshes.
     */
    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.getChunkSource().blockChanged(worldPosition);
        }
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.getServer().getPlayerList().broadcastAll(getUpdatePacket());
        }
    }

    @Override
    public IWireNode getWireNode(int index) {
        // The library helper reads and fills nodeCache, so the cache is cleared whenever wireNodes
        // changes.
        return IWireNode.getWireNodeFrom(index, this, wireNodes, nodeCache, level);
    }

    @Override
    public LocalNode getLocalNode(int index) {
        return index >= 0 && index < wireNodes.length ? wireNodes[index] : null;
    }

    // Node 0 refuses festive and electrum wire; node 1 accepts only festive wire.
    public void torchcannon$setNodeOriginal(int index, int otherIndex, BlockPos otherPos, WireType type) {
        // A rejected wire leaves the slot untouched and sends no sync; an accepted one replaces
        // any node already in the slot.
        if (index == 0 ? type == WireType.FESTIVE || type == WireType.ELECTRUM : type != WireType.FESTIVE) {
            return;
        }
        if (index >= 0 && index < wireNodes.length) {
            wireNodes[index] = new LocalNode(this, index, otherIndex, type, otherPos);
            invalidateNodeCache();
            sync();
        }
    }

    @Override
    public void setNode(int index, int otherIndex, BlockPos otherPos, WireType type) {
        // Unlike torchcannon$setNodeOriginal, this accepts any wire type but fills only an empty
        // slot, so an existing connection is not overwritten.
        if (index >= 0 && index < wireNodes.length && wireNodes[index] == null) {
            wireNodes[index] = new LocalNode(this, index, otherIndex, type, otherPos);
            invalidateNodeCache();
            sync();
        }
    }

    @Override
    public void removeNode(int index, boolean cacheWire) {
        // Also drops the cached neighbour and invalidates the node's energy network, so the
        // library rebuilds it without this link.
        if (index >= 0 && index < wireNodes.length) {
            wireNodes[index] = null;
            nodeCache[index] = null;
            if (networks[index] != null) networks[index].invalidate();
            networks[index] = null;
            sync();
        }
    }

    @Override
    public Vec3 getNodeOffset(int index) {
        // The receiver, antenna base and horn have their own offset tables. All other blocks use
        // the radio base layout below, which is stored for north facing and rotated about the
        // block centre. Facing east, node 0 at (0.3625, 0.625, 0.25) becomes (-0.25, 0.625,
        // 0.3625).
        if (getBlockState().is(TorchCannon.RADIO_RECEIVER.get())) return torchcannon$paNodeOffset(this, index);
        if (getBlockState().is(TorchCannon.ANTENNA_BASE.get())) return torchcannon$antennaNodeOffset(this);
        if (getBlockState().is(TorchCannon.SPEAKER_HORN.get())) return torchcannon$speakerNodeOffset(this, index);
        Vec3 local = index == 0 ? new Vec3(0.3625D, 0.625D, 0.25D) : new Vec3(0.11875D, 0.625D, 0.25D);
        Direction facing = getBlockState().getValue(VisualUtilityBlock.FACING);
        return switch (facing) {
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
        return 2;
    }

    @Override
    public boolean isNodeInput(int index) {
        return index == 0;
    }

    @Override
    public boolean isNodeOutput(int index) {
        return false;
    }

    @Override
    public void setNetwork(int index, EnergyNetwork network) {
        if (index >= 0 && index < networks.length) networks[index] = network;
    }

    @Override
    public EnergyNetwork getNetwork(int index) {
        return index >= 0 && index < networks.length ? networks[index] : null;
    }

    @Override
    public ConnectorType getConnectorType() {
        return ConnectorType.Small;
    }

    @Override
    public int getMaxWireLength() {
        return 32;
    }

    @Override
    public int getAvailableNode(Vec3 vec) {
        // Antenna bases expose only node 1. Otherwise the node whose world position is nearest the
        // given point wins, and ties go to node 0.
        if (getBlockState().is(TorchCannon.ANTENNA_BASE.get())) return 1;
        Vec3 vec1 = new Vec3(getPos().getX() + 0.5D + getNodeOffset(0).x, getPos().getY() + 0.5D + getNodeOffset(0).y, getPos().getZ() + 0.5D + getNodeOffset(0).z);
        Vec3 vec2 = new Vec3(getPos().getX() + 0.5D + getNodeOffset(1).x, getPos().getY() + 0.5D + getNodeOffset(1).y, getPos().getZ() + 0.5D + getNodeOffset(1).z);
        if (vec.distanceToSqr(vec1) <= vec.distanceToSqr(vec2)) return 0;
        return 1;
    }

    private void torchcannon$cleanTerminalTypes(ServerLevel level) {
    }

    /**
     * Receive-only store backed by energyStored. Off a radio base it accepts nothing; on one it
     * caps each call at 500 and at the free space, and a real receive syncs. With 9,800 stored, an
     * offer of 500 accepts 200. Extraction always returns 0.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            if (!isRadioBase() || amount <= 0) return 0;
            int accepted = Math.min(Math.min(RADIO_MAX_INPUT, amount), RADIO_CAPACITY - energyStored);
            if (!simulate && accepted > 0) {
                energyStored += accepted;
                sync();
            }
            return accepted;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return energyStored;
        }

        @Override
        public int getMaxEnergyStored() {
            return RADIO_CAPACITY;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return isRadioBase();
        }
    };

    /**
     * Activity timers in ticks, the radio mode (0 off, 1 sending, 2 receiving) and the last horn
     * node states; all are saved and sent to clients.
     */
    private int torchcannon$voiceActiveTicks;
    private int torchcannon$signalActiveTicks;
    private int torchcannon$radioMode;
    private int torchcannon$hornNode0State;
    private int torchcannon$hornNode1State;

    /**
     * Horn node offsets are stored for south facing, so north negates x and z, while east and west
     * map the same way as for the radio base.
     */
    private static Vec3 torchcannon$speakerNodeOffset(RadioMastBlockEntity entity, int i) {
        Vec3 vec = i == 0 ? new Vec3(-0.32D, 0.34375D, 0.1875D) : new Vec3(0.4D, 0.34375D, 0.1875D);
        Direction value = entity.getBlockState().getValue(VisualUtilityBlock.FACING);
        return switch (value) {
            case NORTH -> new Vec3(-vec.x, vec.y, -vec.z);
            case EAST -> new Vec3(-vec.z, vec.y, vec.x);
            case WEST -> new Vec3(vec.z, vec.y, -vec.x);
            default -> vec;
        };
    }

    /**
     * Link state for a radio base: 0 with no wire on node 1, 1 when wired but nothing qualifies, 2
     * when a selector is reached but its selected output is empty or leads nowhere, and 3 when the
     * path completes. Without a selector, 3 needs an antenna-mode search from the base itself to
     * succeed.
     */
    private static int torchcannon$classifySelectorPath(ServerLevel level, RadioMastBlockEntity entity) {
        if (!entity.hasConnection(1)) return 0;
        LocalNode localNode = entity.getLocalNode(1);
        if (localNode == null) return 1;
        if (!(level.getBlockEntity(localNode.getPos()) instanceof AntennaSelectorBlockEntity selector)) {
            return radioPathReaches(level, entity, false) ? 3 : 1;
        }
        int selectedNode = selector.getSelectedNode();
        LocalNode selectedLocal = selector.getLocalNode(selectedNode);
        if (selectedLocal == null) return 2;
        BlockEntity selectedEntity = level.getBlockEntity(selectedLocal.getPos());
        // The selected output counts if it is a controller with a valid loop. Failing that, it
        // counts if an antenna-mode search from that selector node succeeds or if it ends at
        // another block of this type.
        boolean selectedValid = selectedEntity instanceof WireAntennaControllerBlockEntity controller
                ? controller.isLoopValid()
                : radioPathFromNode(level, selector, selectedNode, false)
                || selectedEntity instanceof RadioMastBlockEntity;
        return selectedValid ? 3 : 2;
    }

    private static IWireNode torchcannon$getAntennaInput(ServerLevel level, BlockPos pos, RadioMastBlockEntity entity) {
        if (entity.hasConnection(1) && entity.getNodeType(1) == WireType.FESTIVE) return entity;
        return getWireNodeBelow(level, pos);
    }

    /**
     * Both nodes share one offset, stored for north facing. East maps to (z, y, -x) and west to
     * (-z, y, x).
     */
    private static Vec3 torchcannon$antennaNodeOffset(RadioMastBlockEntity entity) {
        Vec3 vec = new Vec3(0.3125D, 0.125D, 0.25D);
        Direction value = entity.getBlockState().getValue(VisualUtilityBlock.FACING);
        return switch (value) {
            case SOUTH -> new Vec3(-vec.x, vec.y, -vec.z);
            case WEST -> new Vec3(-vec.z, vec.y, vec.x);
            case EAST -> new Vec3(vec.z, vec.y, -vec.x);
            default -> vec;
        };
    }

    /**
     * A receiver is classified from itself when either node has festive wire, so a horn on either
     * side can complete the link; otherwise its state is 0.
     */
    private static void torchcannon$tickPa(ServerLevel level, RadioMastBlockEntity entity) {
        int linkState = (entity.hasConnection(0) && entity.getNodeType(0) == WireType.FESTIVE)
                || (entity.hasConnection(1) && entity.getNodeType(1) == WireType.FESTIVE)
                ? classifyAntennaConnection(level, entity) : 0;
        boolean linked = linkState == 3;
        if (linkState != entity.radioLinkState) {
            entity.radioLinkState = linkState;
            entity.antennaLinked = linked;
            entity.sync();
        }
    }

    /**
     * Receiver nodes sit on either side of centre and, like the horn's, are stored for south
     * facing.
     */
    private static Vec3 torchcannon$paNodeOffset(RadioMastBlockEntity entity, int i) {
        Vec3 vec = i == 0 ? new Vec3(-0.1875D, 0.2D, 0.0625D) : new Vec3(0.1875D, 0.2D, 0.0625D);
        Direction value = entity.getBlockState().getValue(VisualUtilityBlock.FACING);
        return switch (value) {
            case NORTH -> new Vec3(-vec.x, vec.y, -vec.z);
            case EAST -> new Vec3(-vec.z, vec.y, vec.x);
            case WEST -> new Vec3(vec.z, vec.y, -vec.x);
            default -> vec;
        };
    }

    /**
     * Only a receiver can start this search. It succeeds on reaching a speaker horn over festive
     * wire, and through a selector it follows only node 1 and the selected node.
     */
    private static boolean torchcannon$paSpeakerPath(ServerLevel level, IWireNode node) {
        if (!(node instanceof RadioMastBlockEntity entity)
                || !entity.getBlockState().is(TorchCannon.RADIO_RECEIVER.get())) return false;
        java.util.ArrayDeque<IWireNode> pending = new java.util.ArrayDeque<>();
        java.util.Set<String> visited = new HashSet<>();
        pending.add(node);
        while (!pending.isEmpty() && visited.size() < 1024) {
            IWireNode current = pending.removeFirst();
            if (!visited.add(current.getPos().toShortString())) continue;
            if (current instanceof RadioMastBlockEntity horn
                    && horn.getBlockState().is(TorchCannon.SPEAKER_HORN.get())) return true;
            for (int i = 0; i < current.getNodeCount(); i++) {
                if (current instanceof AntennaSelectorBlockEntity
                        && i != 1
                        && i != ((AntennaSelectorBlockEntity) current).getSelectedNode()) continue;
                if (!current.hasConnection(i) || current.getNodeType(i) != WireType.FESTIVE) continue;
                IWireNode next = current.getWireNode(i);
                if (next != null) pending.addLast(next);
            }
        }
        return false;
    }

    private static boolean torchcannon$paHasNetworkPower(RadioMastBlockEntity entity) {
        // Off the server, a synced link state of 3 is taken as having power. On the server, the
        // search walks every festive link with no selector filtering, up to 4,096 positions,
        // looking for a radio base with energy.
        if (!(entity.level instanceof ServerLevel)) return entity.radioLinkState == 3;
        java.util.ArrayDeque<IWireNode> pending = new java.util.ArrayDeque<>();
        java.util.Set<String> visited = new HashSet<>();
        pending.add(entity);
        while (!pending.isEmpty() && visited.size() < 4096) {
            IWireNode current = pending.removeFirst();
            if (!visited.add(current.getPos().toShortString())) continue;
            if (current instanceof RadioMastBlockEntity radio
                    && radio.getBlockState().is(TorchCannon.RADIO_BASE.get())
                    && radio.energyStored > 0) return true;
            for (int i = 0; i < current.getNodeCount(); i++) {
                if (!current.hasConnection(i) || current.getNodeType(i) != WireType.FESTIVE) continue;
                IWireNode next = current.getWireNode(i);
                if (next != null) pending.addLast(next);
            }
        }
        return false;
    }

    /**
     * Each call restarts the 8-tick window. A sync is sent only when the indicator turns on, and
     * torchcannon$tickVoiceActivity sends one when the window runs out, so a steady stream of
     * calls costs no extra packets.
     */
    public void markVoiceActivity() {
        if (torchcannon$voiceActiveTicks <= 0) {
            torchcannon$voiceActiveTicks = 8;
            sync();
        } else {
            torchcannon$voiceActiveTicks = 8;
        }
    }

    public boolean isVoiceActive() {
        return torchcannon$voiceActiveTicks > 0;
    }

    private void torchcannon$tickVoiceActivity() {
        if (torchcannon$voiceActiveTicks > 0) {
            torchcannon$voiceActiveTicks--;
            if (torchcannon$voiceActiveTicks <= 0) {
                sync();
            }
        }
    }

    /**
     * Uses the same 8-tick window as voice activity, syncing only when the indicator turns on or
     * off.
     */
    public void markSignalActivity() {
        if (torchcannon$signalActiveTicks <= 0) {
            torchcannon$signalActiveTicks = 8;
            sync();
        } else {
            torchcannon$signalActiveTicks = 8;
        }
    }

    public boolean isSignalActive() {
        return torchcannon$signalActiveTicks > 0;
    }

    private void torchcannon$tickSignalActivity() {
        if (torchcannon$signalActiveTicks > 0) {
            torchcannon$signalActiveTicks--;
            if (torchcannon$signalActiveTicks <= 0) {
                sync();
            }
        }
    }

    public int getRadioMode() {
        return torchcannon$radioMode;
    }

    public boolean isRadioSending() {
        return torchcannon$radioMode == 1;
    }

    public boolean isRadioReceiving() {
        return torchcannon$radioMode == 2;
    }

    /**
     * HornNetworkStatus grades each node; the results are stored and synced only when either one
     * changes.
     */
    private static void torchcannon$tickHornIndicators(RadioMastBlockEntity entity) {
        int s0 = HornNetworkStatus.classify(entity, 0);
        int s1 = HornNetworkStatus.classify(entity, 1);
        if (entity.torchcannon$hornNode0State == s0 && entity.torchcannon$hornNode1State == s1) return;
        entity.torchcannon$hornNode0State = s0;
        entity.torchcannon$hornNode1State = s1;
        entity.sync();
    }

    /**
     * Any index other than 0 or 1 reads as 0.
     */
    public int getHornNodeState(int i) {
        if (i == 0) return torchcannon$hornNode0State;
        if (i == 1) return torchcannon$hornNode1State;
        return 0;
    }
}
