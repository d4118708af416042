/*
 * Ties two wire types of the wire library to this mod's items. The radio wire spool counts as
 * FESTIVE and the antenna wire spool as ELECTRUM. Those two types then drop this mod's wire and
 * spool items and are drawn in fixed colours. Each injection returns early only for its own cases
 * and otherwise lets the original method run.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.TorchCannon;
import com.mrh0.createaddition.energy.WireType;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WireType.class, remap = false)
public abstract class CreateAdditionWireTypeMixin {
    @Inject(method = "of", at = @At("HEAD"), cancellable = true)
    private static void torchcannon$radioWireType(Item item, CallbackInfoReturnable<WireType> cir) {
        // Any other item falls through to the original lookup.
        if (item == TorchCannon.RADIO_WIRE_SPOOL.get()) cir.setReturnValue(WireType.FESTIVE);
        else if (item == TorchCannon.ANTENNA_WIRE_SPOOL.get()) cir.setReturnValue(WireType.ELECTRUM);
    }

    @Inject(method = "getDrop", at = @At("HEAD"), cancellable = true)
    private void torchcannon$radioWireDrop(CallbackInfoReturnable<ItemStack> cir) {
        // Each broken FESTIVE or ELECTRUM wire drops 4 of the matching wire item.
        if ((Object) this == WireType.FESTIVE) {
            cir.setReturnValue(new ItemStack(TorchCannon.RADIO_WIRE.get(), 4));
        } else if ((Object) this == WireType.ELECTRUM) {
            cir.setReturnValue(new ItemStack(TorchCannon.ANTENNA_WIRE.get(), 4));
        }
    }

    @Inject(method = "getSourceDrop", at = @At("HEAD"), cancellable = true)
    private void torchcannon$radioSpoolDrop(CallbackInfoReturnable<ItemStack> cir) {
        if ((Object) this == WireType.FESTIVE) {
            cir.setReturnValue(new ItemStack(TorchCannon.RADIO_WIRE_SPOOL.get()));
        } else if ((Object) this == WireType.ELECTRUM) {
            cir.setReturnValue(new ItemStack(TorchCannon.ANTENNA_WIRE_SPOOL.get()));
        }
    }

    @Inject(method = "getRed", at = @At("HEAD"), cancellable = true)
    private void torchcannon$whiteRadioRed(CallbackInfoReturnable<Integer> cir) {
        // Across the three colour methods, FESTIVE gives 238, 238, 238 and ELECTRUM gives 35, 105,
        // 255.
        if ((Object) this == WireType.FESTIVE) cir.setReturnValue(238);
        else if ((Object) this == WireType.ELECTRUM) cir.setReturnValue(35);
    }

    @Inject(method = "getGreen", at = @At("HEAD"), cancellable = true)
    private void torchcannon$whiteRadioGreen(CallbackInfoReturnable<Integer> cir) {
        if ((Object) this == WireType.FESTIVE) cir.setReturnValue(238);
        else if ((Object) this == WireType.ELECTRUM) cir.setReturnValue(105);
    }

    @Inject(method = "getBlue", at = @At("HEAD"), cancellable = true)
    private void torchcannon$whiteRadioBlue(CallbackInfoReturnable<Integer> cir) {
        if ((Object) this == WireType.FESTIVE) cir.setReturnValue(238);
        else if ((Object) this == WireType.ELECTRUM) cir.setReturnValue(255);
    }

    @Inject(method = "isFestive", at = @At("HEAD"), cancellable = true)
    private void torchcannon$plainWhiteRadioWire(CallbackInfoReturnable<Boolean> cir) {
        // Only FESTIVE is overridden to report false; ELECTRUM keeps the original answer.
        if ((Object) this == WireType.FESTIVE) cir.setReturnValue(false);
    }
}
