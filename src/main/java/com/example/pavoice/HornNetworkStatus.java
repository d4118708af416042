package com.example.pavoice;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.WireType;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * The state of the PA network on a speaker horn's terminal, shown by the terminal's lamp: 0 no
 * wire, 1 (red) a wire that reaches no PA receiver, 2 (orange) a PA receiver that is off or has no
 * power, 3 (lime) a PA receiver that is on and powered.
 */
public final class HornNetworkStatus {
    private HornNetworkStatus() {
    }

    /**
     * node is the horn's terminal index. The result is a lamp value from 0 to 3.
     */
    public static int classify(RadioMastBlockEntity horn, int node) {
        if (!horn.hasConnection(node)) return 0;
        // Wire that is not radio wire can never reach a receiver, so it shows red.
        if (horn.getNodeType(node) != WireType.FESTIVE) return 1;
        IWireNode next = horn.getWireNode(node);
        Set<IWireNode> visited = new HashSet<>();
        // The horn starts out as visited, so the search never runs back through it.
        visited.add(horn);
        ArrayDeque<IWireNode> pending = new ArrayDeque<>();
        if (next != null) pending.add(next);
        int best = 1;
        // Radio wire is followed from block to block until a PA receiver is found.
        while (!pending.isEmpty() && visited.size() < 1024) {
            IWireNode current = pending.removeFirst();
            // A block that is reached by several wires is looked at only once.
            if (!visited.add(current)) continue;
            if (current instanceof RadioMastBlockEntity pa && pa.getBlockState().is(TorchCannon.RADIO_RECEIVER.get())) {
                // The first receiver that is on and powered ends the search. A receiver that is
                // off or has no power gives orange while the search goes on, and wire is never
                // followed on through a receiver.
                if (pa.isRadioEnabled() && pa.hasPower()) return 3;
                best = 2;
                continue;
            }
            for (int i = 0; i < current.getNodeCount(); i++) {
                if (current.hasConnection(i) && current.getNodeType(i) == WireType.FESTIVE && current.getWireNode(i) != null)
                    pending.addLast(current.getWireNode(i));
            }
        }
        // Also returned when the 1024-block limit cuts the search short.
        return best;
    }
}
