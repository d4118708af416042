// Stand-in for NeoForge 21.1 (the mod loader, not served here): only the members this mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

/** NeoForge's own registries, fired with the game's. */
public final class NeoForgeRegistries {
    public static final Registry<FluidType> FLUID_TYPES = Keys.FLUID_TYPES_REGISTRY;

    private NeoForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"));
        private static final Registry<FluidType> FLUID_TYPES_REGISTRY = BuiltInRegistries.REGISTRY.register(FLUID_TYPES.location(), new Registry<>(FLUID_TYPES));

        private Keys() {
        }
    }
}
