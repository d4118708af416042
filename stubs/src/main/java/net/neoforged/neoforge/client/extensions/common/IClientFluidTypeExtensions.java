// Stand-in for NeoForge 21.1 (the mod loader, not served here): only the members this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * How the client draws a fluid: its still and flowing textures and its tint. The loader gives the
 * vanilla water and lava theirs; any other fluid has none unless a mod registers them (none does here).
 */
public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };

    static IClientFluidTypeExtensions of(Fluid fluid) {
        if (fluid == Fluids.WATER) return vanilla("water", 0xFF3F76E4);
        if (fluid == Fluids.LAVA) return vanilla("lava", 0xFFFFFFFF);
        return DEFAULT;
    }

    private static IClientFluidTypeExtensions vanilla(String name, int tint) {
        return new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return ResourceLocation.withDefaultNamespace("block/" + name + "_still");
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return ResourceLocation.withDefaultNamespace("block/" + name + "_flow");
            }

            @Override
            public int getTintColor() {
                return tint;
            }
        };
    }

    default ResourceLocation getStillTexture() {
        return null;
    }

    default ResourceLocation getFlowingTexture() {
        return null;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    default ResourceLocation getStillTexture(FluidStack stack) {
        return getStillTexture();
    }

    default ResourceLocation getFlowingTexture(FluidStack stack) {
        return getFlowingTexture();
    }

    default int getTintColor(FluidStack stack) {
        return getTintColor();
    }
}
