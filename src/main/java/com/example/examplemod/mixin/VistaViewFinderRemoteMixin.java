/*
 * Makes a view finder block entity report itself as still valid while the player holds, in either
 * hand, an item that VistaControllerCompat.hasLink accepts. Otherwise the view finder's own
 * stillValid check runs. @Pseudo lets the mixin name its target class as a string even when that
 * class is absent at runtime.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.compat.VistaControllerCompat;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity", remap = false)
public abstract class VistaViewFinderRemoteMixin {
    @Inject(method = "stillValid", at = @At("HEAD"), cancellable = true, remap = false)
    private void torchcannon$allowLinkedRemoteView(Player player, CallbackInfoReturnable<Boolean> result) {
        if (player != null && (VistaControllerCompat.hasLink(player.getMainHandItem())
                || VistaControllerCompat.hasLink(player.getOffhandItem()))) {
            result.setReturnValue(true);
        }
    }
}
