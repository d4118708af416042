// Stand-in for Simulated (a rope mod this mod builds on, not served here): only what a player uses here.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Simulated's rope item, registered under simulated: with the game's as the mod loads. */
public final class SimItems {
    public static final RopeItem ROPE = BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("simulated", "rope"), new RopeItem(new RopeItem.Properties()));

    private SimItems() {
    }
}
