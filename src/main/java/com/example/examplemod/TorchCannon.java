package com.example.examplemod;

import com.example.boardingramp.BoardingRampMod;
import com.example.examplemod.block.PulpMachineBlock;
import com.example.examplemod.blockentity.PulpMachineBlockEntity;
import com.example.examplemod.compat.ButcheryCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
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
        NeoForge.EVENT_BUS.addListener(ButcheryCompat::serverTick);
    }

    /** What the mod's block entities offer to pipes, funnels and cables, side by side. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, PULP_MACHINE_BE.get(), PulpMachineBlockEntity::fluidHandler);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, PULP_MACHINE_BE.get(), PulpMachineBlockEntity::itemHandler);
    }
}
