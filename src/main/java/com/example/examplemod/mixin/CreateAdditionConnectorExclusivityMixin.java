/*
 * Guards every wire connection made through the wire node library's connect method. Outside a
 * nested call, each endpoint's clicked node index is first moved to the node that suits the wire
 * type on masts, antenna controllers and antenna selectors. connect is then re-entered with the
 * new indices, and a ThreadLocal flag stops that nested call from remapping again. Both endpoints
 * are then checked against the per-node wire rules of those three block types. Finally, an
 * ordinary node that already holds a wire of another kind rejects the new one.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.blockentity.AntennaSelectorBlockEntity;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.example.examplemod.blockentity.WireAntennaControllerBlockEntity;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.WireConnectResult;
import com.mrh0.createaddition.energy.WireType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = IWireNode.class, remap = false)
public abstract class CreateAdditionConnectorExclusivityMixin {
    /**
     * Per-thread flag that is set only while the remapped nested connect call runs. The finally
     * block clears it even if that call throws.
     */
    private static final ThreadLocal<Boolean> TORCHCANNON_REMAPPING = ThreadLocal.withInitial(() -> false);

    @Inject(method = "connect(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ILnet/minecraft/core/BlockPos;ILcom/mrh0/createaddition/energy/WireType;)Lcom/mrh0/createaddition/energy/WireConnectResult;",
            at = @At("HEAD"), cancellable = true)
    private static void torchcannon$rejectMixedConnector(Level level, BlockPos firstPos, int firstIndex,
                                                         BlockPos secondPos, int secondIndex, WireType requested,
                                                         CallbackInfoReturnable<WireConnectResult> cir) {
        IWireNode first = IWireNode.getWireNode(level, firstPos);
        IWireNode second = IWireNode.getWireNode(level, secondPos);
        if (!TORCHCANNON_REMAPPING.get()) {
            // A null node fails every instanceof test, so its index passes through unchanged.
            int remappedFirst = automaticNode(first, firstIndex, requested);
            int remappedSecond = automaticNode(second, secondIndex, requested);
            if (remappedFirst < 0 || remappedSecond < 0) {
                cir.setReturnValue(WireConnectResult.INVALID);
                return;
            }
            // Example: electrum clicked on controller node 0 while node 1 is free remaps the first
            // index to 1, and the nested call's result becomes this call's result.
            if (remappedFirst != firstIndex || remappedSecond != secondIndex) {
                TORCHCANNON_REMAPPING.set(true);
                try {
                    cir.setReturnValue(IWireNode.connect(level, firstPos, remappedFirst, secondPos, remappedSecond, requested));
                } finally {
                    TORCHCANNON_REMAPPING.set(false);
                }
                return;
            }
        }
        // Reached when the indices needed no change, or inside the nested call.
        if (!validRadioTerminal(first, firstIndex, requested)
                || !validRadioTerminal(second, secondIndex, requested)) {
            cir.setReturnValue(WireConnectResult.INVALID);
            return;
        }
        if (hasOppositeKind(first, requested) || hasOppositeKind(second, requested))
            cir.setReturnValue(WireConnectResult.INVALID);
    }

    /**
     * Returns the node index to use, or -1 when the block has no free node for that type. Masts
     * take FESTIVE on node 1 and other non-ELECTRUM types on node 0. Controllers take FESTIVE on
     * node 0 and ELECTRUM on the clicked node 1 or 2, else the first free of those two. Selectors
     * take plain types on node 0 and FESTIVE only on a free clicked node 1 to 4.
     */
    private static int automaticNode(IWireNode node, int clicked, WireType requested) {
        if (node instanceof RadioMastBlockEntity) {
            int wanted = requested == WireType.FESTIVE ? 1 : kind(requested) == 0 ? 0 : -1;
            return available(node, wanted) ? wanted : -1;
        }
        if (node instanceof WireAntennaControllerBlockEntity) {
            if (requested == WireType.FESTIVE) return available(node, 0) ? 0 : -1;
            if (requested == WireType.ELECTRUM) {
                if ((clicked == 1 || clicked == 2) && available(node, clicked)) return clicked;
                if (available(node, 1)) return 1;
                if (available(node, 2)) return 2;
            }
            return -1;
        }
        if (node instanceof AntennaSelectorBlockEntity) {
            if (kind(requested) == 0) return available(node, 0) ? 0 : -1;
            if (requested == WireType.FESTIVE && clicked >= 1 && clicked <= 4)
                return available(node, clicked) ? clicked : -1;
            return -1;
        }
        return clicked;
    }

    /**
     * A node is free when its index is in range and it has no connection yet.
     */
    private static boolean available(IWireNode node, int index) {
        return index >= 0 && index < node.getNodeCount() && !node.hasConnection(index);
    }

    /**
     * Masts, controllers and selectors are left out because they carry both kinds by design, on
     * separate nodes.
     */
    private static boolean hasOppositeKind(IWireNode node, WireType requested) {
        if (node == null || node instanceof RadioMastBlockEntity
                || node instanceof WireAntennaControllerBlockEntity
                || node instanceof AntennaSelectorBlockEntity) return false;
        int requestedKind = kind(requested);
        // Any connected node whose kind differs from the requested one, by the same grouping as
        // kind, rejects the request.
        for (int i = 0; i < node.getNodeCount(); i++)
            if (node.hasConnection(i) && kind(node.getNodeType(i)) != requestedKind) return true;
        return false;
    }

    /**
     * On a mast or selector, node 0 takes only plain types and the other nodes only FESTIVE. On a
     * controller, node 0 takes only FESTIVE and the others only ELECTRUM. Other blocks accept any
     * type.
     */
    private static boolean validRadioTerminal(IWireNode node, int index, WireType requested) {
        if (node instanceof RadioMastBlockEntity) {
            return index == 0 ? kind(requested) == 0 : requested == WireType.FESTIVE;
        }
        if (node instanceof WireAntennaControllerBlockEntity) {
            return index == 0 ? requested == WireType.FESTIVE : requested == WireType.ELECTRUM;
        }
        if (node instanceof AntennaSelectorBlockEntity) {
            return index == 0 ? kind(requested) == 0 : requested == WireType.FESTIVE;
        }
        return true;
    }

    private static int kind(WireType type) {
        if (type == WireType.FESTIVE) return 1;
        if (type == WireType.ELECTRUM) return 2;
        return 0;
    }
}
