package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.WireAntennaControllerBlock;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.LocalNode;
import com.mrh0.createaddition.energy.WireType;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Feeds a radio into a long wire antenna. Node 0 takes the radio's wire; nodes 1 and 2 are the two
 * ends of the antenna loop, which must leave node 1, run through at least one connector and come
 * back to node 2. The range grows with the length of the loop, 50 m for each metre of antenna wire,
 * up to 5000 m. Each server tick works the state out and keeps the block's RADIO_LINK and LOOP_LINK
 * in step with it.
 */
public class WireAntennaControllerBlockEntity extends WireTerminalBlockEntity {
    private static final int MAX_RANGE = 5000;
    private boolean radioConnected;
    private boolean loopValid;
    private int rangeMetres;
    private final int[] terminalLights = new int[3];

    public WireAntennaControllerBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.WIRE_ANTENNA_CONTROLLER_BE.get(), pos, state, new Vec3(-0.3D, 0.25D, 0.0D), new Vec3(0.0D, 0.25D, 0.0D),
                new Vec3(0.3D, 0.25D, 0.0D));
    }

    public static void serverTick(ServerLevel level, WireAntennaControllerBlockEntity controller) {
        // The radio terminal counts only with festive wire on it, and the antenna ends count only
        // with electrum.
        boolean radioWire = controller.wired(0, WireType.FESTIVE);
        boolean radio = radioWire && RadioMastBlockEntity.radioPathFromNode(level, controller, 0, true);
        boolean antennaWire = controller.wired(1, WireType.ELECTRUM) || controller.wired(2, WireType.ELECTRUM);
        double loop = controller.loopLength(level);
        // With no loop the range is 0. Example: a 37.4 m loop gives round(1870) = 1870 m, and a
        // 120 m loop would give 6000, held to 5000.
        int range = loop < 0 ? 0 : (int) Math.min(MAX_RANGE, Math.round(loop * 50));
        // Antenna lamps are lime for a loop with a radio, orange for a loop without one, and red
        // for wire on an end with no loop.
        int antennaLight = loop >= 0 ? (radio ? 3 : 2) : 1;
        // The radio lamp is lime with a radio path and red with wire alone. Each antenna lamp
        // lights only when its own end is wired.
        int[] lights = { radio ? 3 : radioWire ? 1 : 0, controller.wired(1, WireType.ELECTRUM) ? antennaLight : 0,
                controller.wired(2, WireType.ELECTRUM) ? antennaLight : 0 };
        // Sync only on a change, so a steady antenna does not send a block update every tick.
        if (radio != controller.radioConnected || (loop >= 0) != controller.loopValid || range != controller.rangeMetres
                || !Arrays.equals(lights, controller.terminalLights)) {
            controller.radioConnected = radio;
            controller.loopValid = loop >= 0;
            controller.rangeMetres = range;
            System.arraycopy(lights, 0, controller.terminalLights, 0, 3);
            controller.sync();
        }
        BlockState state = controller.getBlockState();
        BlockState linked = state.setValue(WireAntennaControllerBlock.RADIO_LINK, radio ? 2 : radioWire ? 1 : 0)
                .setValue(WireAntennaControllerBlock.LOOP_LINK, loop >= 0 ? 2 : antennaWire ? 1 : 0);
        // Block states are shared instances, so != sees any change of RADIO_LINK or LOOP_LINK, and
        // the block is set only then.
        if (linked != state) level.setBlock(controller.getBlockPos(), linked, Block.UPDATE_ALL);
    }

    /**
     * The length in metres of the antenna wire from node 1 round to node 2, following antenna wire
     * from block to block but never back through this controller; -1 when there is no such loop.
     */
    private double loopLength(ServerLevel level) {
        // Both ends need electrum wire, or there can be no loop.
        if (!wired(1, WireType.ELECTRUM) || !wired(2, WireType.ELECTRUM)) return -1;
        BlockPos start = getLocalNode(1).getPos();
        BlockPos end = getLocalNode(2).getPos();
        Map<BlockPos, Double> length = new HashMap<>();
        // The sum starts with the straight-line distance from this block to node 1's connector.
        length.put(start, Math.sqrt(worldPosition.distSqr(start)));
        ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        pending.add(start);
        // Breadth-first, so the length found is along the path with the fewest hops, not always
        // the shortest one. After 1024 positions have been measured the search gives up and
        // returns -1.
        while (!pending.isEmpty() && length.size() < 1024) {
            BlockPos pos = pending.removeFirst();
            // Adds the closing leg from node 2's connector back to this block.
            if (pos.equals(end)) return length.get(pos) + Math.sqrt(end.distSqr(worldPosition));
            IWireNode node = IWireNode.getWireNode(level, pos);
            if (node == null) continue;
            for (int i = 0; i < node.getNodeCount(); i++) {
                LocalNode wire = node.getLocalNode(i);
                // Wires leading back into this controller are skipped, so node 1 cannot reach node
                // 2 through it. A position already measured is never measured again.
                if (wire == null || wire.getType() != WireType.ELECTRUM || wire.getPos().equals(worldPosition) || length.containsKey(wire.getPos())) continue;
                length.put(wire.getPos(), length.get(pos) + Math.sqrt(pos.distSqr(wire.getPos())));
                pending.addLast(wire.getPos());
            }
        }
        return -1;
    }

    public boolean isLoopValid() {
        return loopValid;
    }

    public boolean isRadioConnected() {
        return radioConnected;
    }

    public int getRangeMetres() {
        return rangeMetres;
    }

    /** The lamp of terminal 0 (radio), 1 or 2 (antenna ends): 0 off, 1 red, 2 orange (loop but no radio), 3 lime. */
    public int getTerminalLight(int terminal) {
        // A terminal outside 0..2 reads as off.
        return terminal >= 0 && terminal < 3 ? terminalLights[terminal] : 0;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("RadioConnected", radioConnected);
        tag.putBoolean("LoopValid", loopValid);
        tag.putInt("Range", rangeMetres);
        for (int i = 0; i < 3; i++) tag.putInt("Light" + i, terminalLights[i]);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // These fields are also what the client reads from the update tag. After a load they show
        // the last state until the next server tick works it out again.
        radioConnected = tag.getBoolean("RadioConnected");
        loopValid = tag.getBoolean("LoopValid");
        rangeMetres = tag.getInt("Range");
        for (int i = 0; i < 3; i++) terminalLights[i] = tag.getInt("Light" + i);
    }
}
