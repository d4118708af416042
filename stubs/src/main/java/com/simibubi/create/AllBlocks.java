// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create;

import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Create's fluid blocks that this mod works with, registered as the game loads Create: the fluid
 * pipe (a plain block here, which the mod's pipe walks recognise by its id) and the fluid tank.
 */
public final class AllBlocks {
    public static final Block FLUID_PIPE = register("fluid_pipe", new Block(BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    public static final FluidTankBlock FLUID_TANK = register("fluid_tank", new FluidTankBlock(BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    public static final BlockEntityType<FluidTankBlockEntity> FLUID_TANK_BE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("create", "fluid_tank"), BlockEntityType.Builder.of(FluidTankBlockEntity::new, FLUID_TANK).build(null));

    private AllBlocks() {
    }

    private static <B extends Block> B register(String name, B block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("create", name), block);
    }

    /** Create's own capability listener on the mod bus: its tanks offer their fluid on every side. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, FLUID_TANK_BE, (tank, side) -> tank.getTank());
    }
}
