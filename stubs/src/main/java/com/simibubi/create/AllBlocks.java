// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create;

import com.simibubi.create.content.fluids.drain.ItemDrainBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.pump.PumpBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Create's fluid blocks that this mod works with, registered as the game loads Create: the fluid
 * pipe (with a block entity of its own, which the mod's pipe walks recognise by its id) and the
 * fluid tank.
 */
public final class AllBlocks {
    /**
     * Create itself keeps its blocks as Registrate BlockEntry values, read with get(), and its
     * block entity types in AllBlockEntityTypes; here the fields are the blocks and types
     * themselves.
     */
    public static final FluidPipeBlock FLUID_PIPE = register("fluid_pipe", new FluidPipeBlock(BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    public static final BlockEntityType<FluidPipeBlock.FluidPipeBlockEntity> FLUID_PIPE_BE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("create", "fluid_pipe"), BlockEntityType.Builder.of(FluidPipeBlock.FluidPipeBlockEntity::new, FLUID_PIPE).build(null));
    public static final FluidTankBlock FLUID_TANK = register("fluid_tank", new FluidTankBlock(BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    public static final BlockEntityType<FluidTankBlockEntity> FLUID_TANK_BE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("create", "fluid_tank"), BlockEntityType.Builder.of(FluidTankBlockEntity::new, FLUID_TANK).build(null));

    // The mechanical pump and item drain, for blood that Butchery's fluids send through pipes.
    public static final PumpBlock MECHANICAL_PUMP = register("mechanical_pump", new PumpBlock(BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    public static final BlockEntityType<KineticBlockEntity> MECHANICAL_PUMP_BE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("create", "mechanical_pump"),
            BlockEntityType.Builder.of((pos, state) -> new KineticBlockEntity(AllBlocks.MECHANICAL_PUMP_BE, pos, state), MECHANICAL_PUMP).build(null));
    public static final ItemDrainBlock ITEM_DRAIN = register("item_drain", new ItemDrainBlock(BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    public static final BlockEntityType<ItemDrainBlock.ItemDrainBlockEntity> ITEM_DRAIN_BE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("create", "item_drain"), BlockEntityType.Builder.of(ItemDrainBlock.ItemDrainBlockEntity::new, ITEM_DRAIN).build(null));

    // The shaft and cogwheel, each lying along an axis, that the pulp machine's renderer draws by id.
    public static final RotatedPillarBlock SHAFT = register("shaft", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    public static final RotatedPillarBlock COGWHEEL = register("cogwheel", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    /** The rope that Create's pulleys let down. */
    public static final BlockEntry<Block> ROPE = new BlockEntry<>(register("rope", new Block(BlockBehaviour.Properties.of().strength(0.8f).noOcclusion())));

    private AllBlocks() {
    }

    private static <B extends Block> B register(String name, B block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("create", name), block);
    }

    /** Create's own capability listener on the mod bus: its tanks offer their fluid on every side. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, FLUID_TANK_BE, (tank, side) -> tank.getTank());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ITEM_DRAIN_BE, (drain, side) -> drain.tank);
    }
}
