package com.example.examplemod;

import com.example.boardingramp.BoardingRampMod;
import com.example.examplemod.block.CannonBarrelBlock;
import com.example.examplemod.block.CannonCabinetBlock;
import com.example.examplemod.block.CannonRenderPartBlock;
import com.example.examplemod.block.CannonTorchBlock;
import com.example.examplemod.block.CannonTurretBlock;
import com.example.examplemod.block.CannonWallTorchBlock;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.example.examplemod.menu.CannonCabinetMenu;
import com.example.examplemod.block.BlastingPlungerBlock;
import com.example.examplemod.block.CannonAmmoCrateBlock;
import com.example.examplemod.block.CannonToolCrateBlock;
import com.example.examplemod.block.DynamiteBundleBlock;
import com.example.examplemod.block.DynamiteStickPileBlock;
import com.example.examplemod.block.LargeDynamiteBundleBlock;
import com.example.examplemod.block.PulpMachineBlock;
import com.example.examplemod.block.TntCrateBlock;
import com.example.examplemod.blockentity.BlastingPlungerBlockEntity;
import com.example.examplemod.blockentity.CannonAmmoCrateBlockEntity;
import com.example.examplemod.blockentity.CannonToolCrateBlockEntity;
import com.example.examplemod.blockentity.PulpMachineBlockEntity;
import com.example.examplemod.blockentity.TntCrateBlockEntity;
import com.example.examplemod.compat.ButcheryCompat;
import com.example.examplemod.item.BlastingWireSpoolItem;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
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
    /** Every ammo crate block, one per round; their block entity type lists them all. */
    public static final List<DeferredBlock<CannonAmmoCrateBlock>> AMMO_CRATES = new ArrayList<>();

    // Explosives: the TNT crate, the dynamite charges and items, the blasting plunger and its wire.
    public static final DeferredBlock<TntCrateBlock> TNT_CRATE = BLOCKS.registerBlock("tnt_crate", TntCrateBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD));
    public static final DeferredBlock<DynamiteStickPileBlock> DYNAMITE_STICK_PILE = BLOCKS.registerBlock("dynamite_stick_pile",
            DynamiteStickPileBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.2f).noOcclusion());
    public static final DeferredBlock<DynamiteBundleBlock> DYNAMITE_BUNDLE = BLOCKS.registerBlock("dynamite_bundle",
            DynamiteBundleBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.2f).noOcclusion());
    public static final DeferredBlock<LargeDynamiteBundleBlock> LARGE_DYNAMITE_BUNDLE = BLOCKS.registerBlock("large_dynamite_bundle",
            LargeDynamiteBundleBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.2f).noOcclusion());
    public static final DeferredBlock<BlastingPlungerBlock> BLASTING_PLUNGER = BLOCKS.registerBlock("blasting_plunger",
            BlastingPlungerBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion());
    public static final DeferredItem<BlockItem> TNT_CRATE_ITEM = ITEMS.register("tnt_crate", () -> new BlockItem(TNT_CRATE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> BLASTING_PLUNGER_ITEM = ITEMS.register("blasting_plunger",
            () -> new BlockItem(BLASTING_PLUNGER.get(), new Item.Properties()));
    public static final DeferredItem<Item> DYNAMITE_STICK = ITEMS.register("dynamite_stick", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> DYNAMITE_BUNDLE_ITEM = ITEMS.register("dynamite_bundle", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> LARGE_DYNAMITE_BUNDLE_ITEM = ITEMS.register("large_dynamite_bundle",
            () -> new Item(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<BlastingWireSpoolItem> BLASTING_WIRE_SPOOL = ITEMS.register("blasting_wire_spool",
            () -> new BlastingWireSpoolItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TntCrateBlockEntity>> TNT_CRATE_BE = BLOCK_ENTITIES.register("tnt_crate",
            () -> BlockEntityType.Builder.of(TntCrateBlockEntity::new, TNT_CRATE.get(), DYNAMITE_STICK_PILE.get(), DYNAMITE_BUNDLE.get(),
                    LARGE_DYNAMITE_BUNDLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlastingPlungerBlockEntity>> BLASTING_PLUNGER_BE = BLOCK_ENTITIES.register(
            "blasting_plunger", () -> BlockEntityType.Builder.of(BlastingPlungerBlockEntity::new, BLASTING_PLUNGER.get()).build(null));

    // Rounds, each with an ammo crate of its own (the crate's id is the round's with "_crate" added).
    public static final DeferredItem<Item> AUTOCANNON_ROUND = round("autocannon_round");
    public static final DeferredItem<Item> AUTOCANNON_AIRBURST_ROUND = round("autocannon_airburst_round");
    public static final DeferredItem<Item> GATLING_AMMO_CONTAINER = round("gatling_ammo_container");
    public static final DeferredItem<Item> FLARE_CARTRIDGE = round("flare_cartridge");
    public static final DeferredItem<Item> GRENADE_RACK = round("grenade_rack");
    public static final DeferredItem<Item> SMOKE_GRENADE_RACK = round("smoke_grenade_rack");
    public static final DeferredItem<Item> SMALL_LAUNCHER_ROCKET = round("small_launcher_rocket");
    public static final DeferredItem<Item> LARGE_LAUNCHER_ROCKET = round("large_launcher_rocket");
    public static final DeferredItem<Item> LARGE_CANNON_SHELL = round("large_cannon_shell");
    public static final DeferredItem<Item> LARGE_CANNON_SMOKE_SHELL = round("large_cannon_smoke_shell");
    public static final DeferredItem<Item> LARGE_CANNON_PROPELLANT = round("large_cannon_propellant");
    public static final DeferredItem<Item> LARGE_CANNON_PROPELLANT_1 = round("large_cannon_propellant_1");
    public static final DeferredItem<Item> LARGE_CANNON_PROPELLANT_2 = round("large_cannon_propellant_2");
    public static final DeferredItem<Item> LARGE_CANNON_PROPELLANT_3 = round("large_cannon_propellant_3");
    public static final DeferredItem<Item> MORTAR_ROUND = round("mortar_round");
    public static final DeferredItem<Item> HARPOON = round("harpoon");
    /** The cannon torch, registered with the cabinet, has its crate too. */
    public static final DeferredBlock<CannonAmmoCrateBlock> CANNON_TORCH_CRATE = ammoCrate("cannon_torch");
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CannonAmmoCrateBlockEntity>> CANNON_AMMO_CRATE_BE = BLOCK_ENTITIES.register(
            "cannon_ammo_crate", () -> BlockEntityType.Builder.of(CannonAmmoCrateBlockEntity::new,
                    AMMO_CRATES.stream().map(DeferredBlock::get).toArray(Block[]::new)).build(null));

    // The tool crate and the seven tools it holds; a tool whose own item class is not built yet is a plain item.
    public static final DeferredItem<Item> WEAPON_LINKING_TOOL = ITEMS.register("weapon_linking_tool", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> SPOTTING_SCOPE = ITEMS.register("spotting_scope", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> FLARE_CANNON = ITEMS.register("flare_cannon", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> FIRING_CORD = ITEMS.register("firing_cord", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CANNON_RAMMER = ITEMS.register("cannon_rammer", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CANNON_WRENCH = ITEMS.register("cannon_wrench", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> HANDHELD_CONTROLLER = ITEMS.register("handheld_controller", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredBlock<CannonToolCrateBlock> CANNON_TOOL_CRATE = BLOCKS.registerBlock("cannon_tool_crate", CannonToolCrateBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion());
    public static final DeferredItem<BlockItem> CANNON_TOOL_CRATE_ITEM = ITEMS.register("cannon_tool_crate",
            () -> new BlockItem(CANNON_TOOL_CRATE.get(), new Item.Properties()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CannonToolCrateBlockEntity>> CANNON_TOOL_CRATE_BE = BLOCK_ENTITIES.register(
            "cannon_tool_crate", () -> BlockEntityType.Builder.of(CannonToolCrateBlockEntity::new, CANNON_TOOL_CRATE.get()).build(null));

    /** Registers a round and its ammo crate (with the crate's block item); the crate hands out the round by its id. */
    private static DeferredItem<Item> round(String name) {
        ammoCrate(name);
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    /** Registers the ammo crate of a round registered under that name, with the crate's block item. */
    private static DeferredBlock<CannonAmmoCrateBlock> ammoCrate(String round) {
        DeferredBlock<CannonAmmoCrateBlock> crate = BLOCKS.registerBlock(round + "_crate", p -> new CannonAmmoCrateBlock(MODID + ":" + round, p),
                BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion());
        AMMO_CRATES.add(crate);
        ITEMS.register(round + "_crate", () -> new BlockItem(crate.get(), new Item.Properties()));
        return crate;
    }

    // The cannon cabinet: the cabinet with its turret and barrel, the parts its renderer draws, the
    // cannon torches it fires and the blocks they become where they land.
    public static final DeferredBlock<CannonCabinetBlock> CANNON_CABINET = BLOCKS.registerBlock("cannon_cabinet", CannonCabinetBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().noLootTable());
    public static final DeferredBlock<CannonTurretBlock> CANNON_TURRET = BLOCKS.registerBlock("cannon_turret", CannonTurretBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().noLootTable());
    public static final DeferredBlock<CannonBarrelBlock> CANNON_BARREL = BLOCKS.registerBlock("cannon_barrel", CannonBarrelBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().noLootTable());
    public static final DeferredBlock<CannonRenderPartBlock> CANNON_YAW_RENDER = BLOCKS.registerBlock("cannon_yaw_render", CannonRenderPartBlock::new,
            BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    public static final DeferredBlock<CannonRenderPartBlock> CANNON_BARREL_RENDER = BLOCKS.registerBlock("cannon_barrel_render", CannonRenderPartBlock::new,
            BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    public static final DeferredBlock<CannonTorchBlock> CANNON_TORCH_BLOCK = BLOCKS.registerBlock("cannon_torch", CannonTorchBlock::new,
            BlockBehaviour.Properties.of().noCollission());
    public static final DeferredBlock<CannonWallTorchBlock> CANNON_WALL_TORCH_BLOCK = BLOCKS.registerBlock("cannon_wall_torch", CannonWallTorchBlock::new,
            BlockBehaviour.Properties.of().noCollission().noLootTable());
    /** The cannon item places the cabinet, which stands its turret and barrel. */
    public static final DeferredItem<BlockItem> CANNON = ITEMS.register("cannon", () -> new BlockItem(CANNON_CABINET.get(), new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CANNON_TORCH = ITEMS.register("cannon_torch", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CannonCabinetBlockEntity>> CANNON_CABINET_BE = BLOCK_ENTITIES.register("cannon_cabinet",
            () -> BlockEntityType.Builder.of(CannonCabinetBlockEntity::new, CANNON_CABINET.get()).build(null));
    public static final DeferredHolder<MenuType<?>, MenuType<CannonCabinetMenu>> CANNON_CABINET_MENU = MENU_TYPES.register("cannon_cabinet",
            () -> IMenuTypeExtension.create(CannonCabinetMenu::new));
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
