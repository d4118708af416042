// Stand-in for NeoForge 21.1 (the mod loader, not served here): only the members this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** What an item adds to how the client shows it; an item hands one over from Item.initializeClient. */
public interface IClientItemExtensions {
    /** The renderer for an item drawn by code; none unless the item gives one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // This stub returns null; NeoForge instead returns the game's shared block-entity item
        // renderer.
        return null;
    }
}
