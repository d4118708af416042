package uk.co.solbelix.fuelpump.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registry for the compressed air fluid.
 *
 * <p>Compressed air has a source and a flowing form but no bucket and no
 * {@code LiquidBlock}.
 *
 * <p>Fluid density is set negative so the fluid rises.
 */
public final class ModFluids {

    /**
     * Both registers use the "fuelpump" namespace, so registry names become
     * fuelpump:compressed_air and fuelpump:flowing_compressed_air.
     */
    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "fuelpump");
    /**
     * The source and flowing entries must live in this register, since properties() links each to
     * the other through their holders.
     */
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "fuelpump");

    /** Fluid type: negative density so compressed air rises. */
    public static final DeferredHolder<FluidType, FluidType> COMPRESSED_AIR_TYPE = TYPES.register(
            "compressed_air",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.fuelpump.compressed_air")
                    .density(-100)
                    .viscosity(100)
                    .canSwim(false)
                    .canDrown(false)));

    /** Source fluid — no bucket, so no LiquidBlock is registered. */
    public static final DeferredHolder<Fluid, FlowingFluid> COMPRESSED_AIR =
            FLUIDS.register("compressed_air", () -> new BaseFlowingFluid.Source(properties()));

    /** Flowing form of the compressed air fluid. */
    public static final DeferredHolder<Fluid, FlowingFluid> FLOWING_COMPRESSED_AIR =
            FLUIDS.register("flowing_compressed_air", () -> new BaseFlowingFluid.Flowing(properties()));

    /**
     * Each call builds fresh properties, but the suppliers are method references resolved only on
     * get(), so the holders may be referenced before their registration runs.
     */
    private static BaseFlowingFluid.Properties properties() {
        // No block() and no bucket().
        return new BaseFlowingFluid.Properties(COMPRESSED_AIR_TYPE::get, COMPRESSED_AIR::get,
                FLOWING_COMPRESSED_AIR::get);
    }

    /**
     * Holds only static registry entries and is never instantiated.
     */
    private ModFluids() {
    }
}
