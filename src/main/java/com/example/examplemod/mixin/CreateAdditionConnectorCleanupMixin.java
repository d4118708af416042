/*
 * Runs after every server-side tick of a wire connector block entity and makes all of its
 * connected nodes carry one wire kind. The first connected node fixes the accepted kind, and the
 * first node found with another kind is disconnected. Only one wire is removed per tick, so
 * several mixed wires are cleared over successive ticks.
 */
package com.example.examplemod.mixin;

import com.mrh0.createaddition.blocks.connector.base.AbstractConnectorBlockEntity;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.LocalNode;
import com.mrh0.createaddition.energy.WireType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbstractConnectorBlockEntity.class, remap = false)
public abstract class CreateAdditionConnectorCleanupMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void torchcannon$removeMixedWires(CallbackInfo ci) {
        AbstractConnectorBlockEntity connector = (AbstractConnectorBlockEntity)(Object)this;
        if (connector.getLevel() == null || connector.getLevel().isClientSide) return;
        int acceptedKind = -1;
        for (int i = 0; i < connector.getNodeCount(); i++) {
            if (!connector.hasConnection(i)) continue;
            int kind = kind(connector.getNodeType(i));
            if (acceptedKind < 0) acceptedKind = kind;
            else if (kind != acceptedKind) {
                LocalNode mixed = connector.getLocalNode(i);
                if (mixed != null) IWireNode.disconnect(connector.getLevel(), connector.getPos(), mixed.getPos());
                return;
            }
        }
    }
    /**
     * Groups wire types: FESTIVE is 1, ELECTRUM is 2 and every other type is 0.
     */
    private static int kind(WireType type) {
        if (type == WireType.FESTIVE) return 1;
        if (type == WireType.ELECTRUM) return 2;
        return 0;
    }
}
