package com.example.examplemod;

import com.example.boardingramp.BoardingRampMod;
import com.example.examplemod.block.DiagonalPipeEndpointBlock;
import com.example.examplemod.block.DiagonalPipeRenderBlock;
import com.example.examplemod.block.FuelPumpBlock;
import com.example.examplemod.block.FuelingPortBlock;
import com.example.examplemod.block.PhysicalFuelNozzleBlock;
import com.example.examplemod.block.PulpMachineBlock;
import com.example.examplemod.blockentity.DiagonalPipeEndpointBlockEntity;
import com.example.examplemod.blockentity.FuelPumpBlockEntity;
import com.example.examplemod.blockentity.FuelingPortBlockEntity;
import com.example.examplemod.blockentity.PhysicalFuelNozzleBlockEntity;
import com.example.examplemod.blockentity.PulpMachineBlockEntity;
import com.example.examplemod.compat.MovingFuelingPortInteraction;
import com.example.examplemod.item.DiagonalFluidPipeItem;
import com.example.examplemod.item.FuelNozzleItem;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The torchcannon mod's entry point: its registers, and the bundled modules it registers too. */
@Mod(TorchCannon.MODID)
public final class TorchCannon {
    public static final String MODID = "torchcannon";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // Fuel: the pumps with their hose, the fueling port, and the diagonal fluid pipe.
    public static final DeferredBlock<FuelPumpBlock> FUEL_PUMP = BLOCKS.registerBlock("fuel_pump", FuelPumpBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noOcclusion());
    public static final DeferredBlock<FuelPumpBlock> SMALL_FUEL_PUMP = BLOCKS.registerBlock("small_fuel_pump", FuelPumpBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noOcclusion());
    public static final DeferredBlock<Block> FUEL_HOSE_REEL = BLOCKS.registerBlock("fuel_hose_reel", Block::new,
            BlockBehaviour.Properties.of().strength(2.5f).noOcclusion());
    public static final DeferredBlock<FuelingPortBlock> FUELING_PORT = BLOCKS.registerBlock("fueling_port", FuelingPortBlock::new,
            BlockBehaviour.Properties.of().strength(2.5f).noOcclusion());
    /** The physical hose end drops nothing: using it hands back the nozzle item instead. */
    public static final DeferredBlock<PhysicalFuelNozzleBlock> PHYSICAL_FUEL_NOZZLE = BLOCKS.registerBlock("physical_fuel_nozzle",
            PhysicalFuelNozzleBlock::new, BlockBehaviour.Properties.of().strength(0.5f).noOcclusion().noLootTable());
    public static final DeferredBlock<DiagonalPipeEndpointBlock> DIAGONAL_PIPE_ENDPOINT = BLOCKS.registerBlock("diagonal_pipe_endpoint",
            DiagonalPipeEndpointBlock::new, BlockBehaviour.Properties.of().strength(1.5f).noOcclusion().noLootTable());
    /** Carries only the pipe segment model that DiagonalPipeRenderer draws; never placed. */
    public static final DeferredBlock<DiagonalPipeRenderBlock> DIAGONAL_PIPE_RENDER = BLOCKS.registerBlock("diagonal_pipe_render",
            DiagonalPipeRenderBlock::new, BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    public static final DeferredItem<BlockItem> FUEL_PUMP_ITEM = ITEMS.register("fuel_pump", () -> new BlockItem(FUEL_PUMP.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SMALL_FUEL_PUMP_ITEM = ITEMS.register("small_fuel_pump", () -> new BlockItem(SMALL_FUEL_PUMP.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FUEL_HOSE_REEL_ITEM = ITEMS.register("fuel_hose_reel", () -> new BlockItem(FUEL_HOSE_REEL.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FUELING_PORT_ITEM = ITEMS.register("fueling_port", () -> new BlockItem(FUELING_PORT.get(), new Item.Properties()));
    public static final DeferredItem<FuelNozzleItem> FUEL_NOZZLE = ITEMS.register("fuel_nozzle", () -> new FuelNozzleItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<DiagonalFluidPipeItem> DIAGONAL_FLUID_PIPE = ITEMS.register("diagonal_fluid_pipe", () -> new DiagonalFluidPipeItem(new Item.Properties()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuelPumpBlockEntity>> FUEL_PUMP_BE = BLOCK_ENTITIES.register("fuel_pump",
            () -> BlockEntityType.Builder.of(FuelPumpBlockEntity::new, FUEL_PUMP.get(), SMALL_FUEL_PUMP.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuelingPortBlockEntity>> FUELING_PORT_BE = BLOCK_ENTITIES.register("fueling_port",
            () -> BlockEntityType.Builder.of(FuelingPortBlockEntity::new, FUELING_PORT.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhysicalFuelNozzleBlockEntity>> PHYSICAL_FUEL_NOZZLE_BE = BLOCK_ENTITIES.register(
            "physical_fuel_nozzle", () -> BlockEntityType.Builder.of(PhysicalFuelNozzleBlockEntity::new, PHYSICAL_FUEL_NOZZLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DiagonalPipeEndpointBlockEntity>> DIAGONAL_PIPE_ENDPOINT_BE = BLOCK_ENTITIES.register(
            "diagonal_pipe_endpoint", () -> BlockEntityType.Builder.of(DiagonalPipeEndpointBlockEntity::new, DIAGONAL_PIPE_ENDPOINT.get()).build(null));
    // The pulp machine: a kinetic mixer turning biomass and water into paper mash.
    public static final DeferredBlock<PulpMachineBlock> PULP_MACHINE = BLOCKS.registerBlock("pulp_machine", PulpMachineBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f).noOcclusion());
    public static final DeferredItem<BlockItem> PULP_MACHINE_ITEM = ITEMS.register("pulp_machine", () -> new BlockItem(PULP_MACHINE.get(), new Item.Properties()));
    public static final DeferredItem<Item> PAPER_MASH = ITEMS.register("paper_mash", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PulpMachineBlockEntity>> PULP_MACHINE_BE = BLOCK_ENTITIES.register("pulp_machine",
            () -> BlockEntityType.Builder.of(PulpMachineBlockEntity::new, PULP_MACHINE.get()).build(null));

    /** The loader builds this with the mod bus, on which every register must be attached before registration runs. */
    public TorchCannon(IEventBus modEventBus, ModContainer modContainer) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        BoardingRampMod.register(modEventBus);
        modEventBus.addListener(TorchCannon::registerCapabilities);
        modEventBus.addListener(TorchCannon::commonSetup);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // A fueling port carried by a contraption still takes the nozzle.
        MovingInteractionBehaviour.REGISTRY.register(FUELING_PORT.get(), new MovingFuelingPortInteraction());
    }

    /** What the mod's block entities offer to pipes, funnels and cables, side by side. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, PULP_MACHINE_BE.get(), PulpMachineBlockEntity::fluidHandler);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, PULP_MACHINE_BE.get(), PulpMachineBlockEntity::itemHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, FUEL_PUMP_BE.get(), FuelPumpBlockEntity::fluidHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, FUELING_PORT_BE.get(), FuelingPortBlockEntity::fluidHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, DIAGONAL_PIPE_ENDPOINT_BE.get(), (pipe, side) -> pipe.bridge());
    }
}
