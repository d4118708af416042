// Stand-in for Create (a mod this mod builds on, not served here): only the items this mod or a run uses.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Create's items, registered with the game's as the mod loads. */
public final class AllItems {
    /** The wrench, which the mod recognises by its id create:wrench. */
    public static final Item WRENCH = BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("create", "wrench"), new WrenchItem(new Item.Properties().stacksTo(1)));

    private AllItems() {
    }
}
