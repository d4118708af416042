// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

/** Hands block entities to their renderers; item renderers are built with it, and the stand-in host's need nothing from it. */
public class BlockEntityRenderDispatcher {
}
