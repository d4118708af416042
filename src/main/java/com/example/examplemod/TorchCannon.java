/*
 * Registers the mod's blocks, items, block entity types, entity types, menus, sound and creative
 * tab through deferred registers kept in static fields. It then attaches those registers, the
 * boarding ramp module and the bundled fuel pump registries to the mod event bus. Field
 * initialisers run in textual order when the class loads, so helpers such as round and renderPart
 * add their entries before the constructor attaches the registers. Every get() on another holder
 * sits inside a supplier, which runs during registration once the named blocks exist. The creative
 * tab is built from this class's item register in titled nine-slot rows.
 */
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
import com.example.examplemod.block.DiagonalPipeEndpointBlock;
import com.example.examplemod.block.DiagonalPipeRenderBlock;
import com.example.examplemod.block.DynamiteBundleBlock;
import com.example.examplemod.block.DynamiteStickPileBlock;
import com.example.examplemod.block.FuelPumpBlock;
import com.example.examplemod.block.FuelingPortBlock;
import com.example.examplemod.block.LargeDynamiteBundleBlock;
import com.example.examplemod.block.ModularCannonMountBlock;
import com.example.examplemod.block.OldHandWaterPumpBlock;
import com.example.examplemod.block.OldHandWaterPumpUpperBlock;
import com.example.examplemod.block.PhysicalFuelNozzleBlock;
import com.example.examplemod.block.PulpMachineBlock;
import com.example.examplemod.block.StaffStandBlock;
import com.example.examplemod.block.SurveyBalloonBlock;
import com.example.examplemod.block.SurveyingKitBlock;
import com.example.examplemod.block.TntCrateBlock;
import com.example.examplemod.block.ToiletBlock;
import com.example.examplemod.blockentity.BlastingPlungerBlockEntity;
import com.example.examplemod.blockentity.CannonAmmoCrateBlockEntity;
import com.example.examplemod.blockentity.CannonToolCrateBlockEntity;
import com.example.examplemod.blockentity.DiagonalPipeEndpointBlockEntity;
import com.example.examplemod.blockentity.FuelPumpBlockEntity;
import com.example.examplemod.blockentity.FuelingPortBlockEntity;
import com.example.examplemod.blockentity.PhysicalFuelNozzleBlockEntity;
import com.example.examplemod.blockentity.PulpMachineBlockEntity;
import com.example.examplemod.block.FieldGunBlock;
import com.example.examplemod.block.HarpoonCannonBlock;
import com.example.examplemod.block.LandingHarpoonBlock;
import com.example.examplemod.block.MultiCannonControlBaseBlock;
import com.example.examplemod.block.MultiCannonControlBasePartBlock;
import com.example.examplemod.block.PhysicalCraneEndBlock;
import com.example.examplemod.block.PhysicalHarpoonAnchorBlock;
import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.block.StabilisingLegBlock;
import com.example.examplemod.block.UniversalBearingBlock;
import com.example.examplemod.block.PlottingTableBlock;
import com.example.examplemod.block.PlottingTablePartBlock;
import com.example.examplemod.block.TripodSpottingScopeBlock;
import com.example.examplemod.block.VisualUtilityBlock;
import com.example.examplemod.blockentity.FieldGunBlockEntity;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.LandingHarpoonBlockEntity;
import com.example.examplemod.blockentity.PhysicalCraneEndBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.example.examplemod.blockentity.WorkLightHeadBlockEntity;
import com.example.examplemod.block.WorkLightBaseBlock;
import com.example.examplemod.block.WorkLightHeadBlock;
import com.example.examplemod.blockentity.TripodScopeBlockEntity;
import com.example.examplemod.network.CannonNetwork;
import com.example.examplemod.block.LecternControlPanelBlock;
import com.example.examplemod.blockentity.LecternControlPanelBlockEntity;
import com.example.examplemod.item.WeaponLinkingToolItem;
import com.example.examplemod.item.HandheldControllerItem;
import com.example.examplemod.item.LecternControlPanelItem;
import com.example.examplemod.entity.HarpoonProjectile;
import com.example.examplemod.entity.LargeCannonShellProjectile;
import com.example.examplemod.entity.RocketLauncherProjectile;
import com.example.examplemod.entity.SmallRocketProjectile;
import com.example.examplemod.item.CannonWrenchItem;
import com.example.examplemod.item.CraneEndHandleItem;
import com.example.examplemod.item.FiringCordItem;
import com.example.examplemod.item.SmallPivotCraneHeadItem;
import com.example.examplemod.item.TurretHeadItem;
import com.example.examplemod.item.UniversalCouplerBlockItem;
import com.example.examplemod.menu.CannonLinkMenu;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import uk.co.solbelix.fuelpump.registry.ModBlockEntities;
import uk.co.solbelix.fuelpump.registry.ModBlocks;
import uk.co.solbelix.fuelpump.registry.ModCapabilities;
import uk.co.solbelix.fuelpump.registry.ModCreativeTabs;
import uk.co.solbelix.fuelpump.registry.ModEntities;
import uk.co.solbelix.fuelpump.registry.ModFluids;
import uk.co.solbelix.fuelpump.registry.ModItems;
import uk.co.solbelix.fuelpump.registry.ModMenus;
import com.example.examplemod.blockentity.StaffStandBlockEntity;
import com.example.examplemod.blockentity.SurveyBalloonBlockEntity;
import com.example.examplemod.block.DeployableLadderBoxBlock;
import com.example.examplemod.block.DeployableRopeBoxBlock;
import com.example.examplemod.block.EscapeRopeSackBlock;
import com.example.examplemod.block.HangingRopeLadderBlock;
import com.example.examplemod.block.RopeBridgeBuilderBlock;
import com.example.examplemod.block.RopeBridgeDeckBlock;
import com.example.examplemod.blockentity.DeployableRopeBoxBlockEntity;
import com.example.examplemod.blockentity.EscapeRopeSackBlockEntity;
import com.example.examplemod.blockentity.RopeBridgeBuilderBlockEntity;
import com.example.examplemod.item.BridgeLinkingToolItem;
import com.example.examplemod.item.EscapeRopeBagItem;
import com.example.examplemod.blockentity.TntCrateBlockEntity;
import com.example.examplemod.compat.ButcheryCompat;
import com.example.examplemod.compat.MovingFuelingPortInteraction;
import com.example.examplemod.entity.SurveyBalloonCrateEntity;
import com.example.examplemod.entity.WhipLashProjectile;
import com.example.examplemod.item.BlastingWireSpoolItem;
import com.example.examplemod.item.DiagonalFluidPipeItem;
import com.example.examplemod.item.FuelNozzleItem;
import com.example.examplemod.item.SurveyBalloonItem;
import com.example.examplemod.item.WalkingStaffItem;
import com.example.examplemod.item.WhipItem;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.example.examplemod.block.AntennaBaseBlock;
import com.example.examplemod.block.AntennaSelectorBlock;
import com.example.examplemod.block.PulpMachineBlock;
import com.example.examplemod.block.RadioBaseBlock;
import com.example.examplemod.block.RadioMastPartBlock;
import com.example.examplemod.block.WireAntennaControllerBlock;
import com.example.examplemod.blockentity.AntennaSelectorBlockEntity;
import com.example.examplemod.blockentity.PulpMachineBlockEntity;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.example.examplemod.blockentity.WireAntennaControllerBlockEntity;
import com.example.examplemod.item.RadioEquipmentBlockItem;
import com.example.examplemod.item.RadioMastSegmentItem;
import com.example.examplemod.item.RadioMastTopItem;
import com.mrh0.createaddition.item.WireSpool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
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
    /**
     * Named by the mod id, so this mod's log lines carry that name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * registerBlock passes the given Properties to the constructor reference, while register takes
     * a supplier that builds the whole block. A holder's get() works only after the block registry
     * has been filled, which is why every cross reference below is wrapped in a supplier.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    /**
     * fillCreativeTab walks this register's entries in the order getEntries yields them, so where
     * an item registration sits among the fields decides where it lands in the creative tab.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Each builder names the blocks its type may sit on. Those blocks are looked up only when the
     * supplier runs during registration, after blocks have been registered.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    /**
     * Holds the balloon crate, the whip lash and the four projectiles; each builder's sized call
     * takes hitbox width and height in blocks.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    /**
     * Menu types are built with IMenuTypeExtension.create, whose factory also receives the extra
     * data buffer the server sends when the menu opens.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MODID);
    /**
     * The air raid siren is the only sound registered here.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    /**
     * Holds the single mod tab that fillCreativeTab fills.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /** Every ammo crate block, one per round; their block entity type lists them all. */
    public static final List<DeferredBlock<CannonAmmoCrateBlock>> AMMO_CRATES = new ArrayList<>();

    // Radio: bases, antennas and masts, the selector and wire antenna controller, PA receiver and
    // horns, and the medical and comms blocks, all drawn by the radio mast block entity's renderer.
    public static final DeferredBlock<RadioBaseBlock> RADIO_BASE = BLOCKS.register("radio_base", () -> new RadioBaseBlock(radioProperties()));
    /**
     * radioProperties() runs inside each supplier, so every radio block gets its own Properties
     * object. The blocks that share RadioBaseBlock differ here only in their registry id.
     */
    public static final DeferredBlock<RadioBaseBlock> PORTABLE_RADIO_BASE = BLOCKS.register("portable_radio_base", () -> new RadioBaseBlock(radioProperties()));
    /**
     * Like the speaker horn below, the receiver reuses RadioBaseBlock and is listed on
     * RADIO_MAST_BE, so it carries a radio mast block entity.
     */
    public static final DeferredBlock<RadioBaseBlock> RADIO_RECEIVER = BLOCKS.register("radio_receiver", () -> new RadioBaseBlock(radioProperties()));
    /**
     * The speaker horn is another RadioBaseBlock and is on the radio mast type as well.
     */
    public static final DeferredBlock<RadioBaseBlock> SPEAKER_HORN = BLOCKS.register("speaker_horn", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<AntennaBaseBlock> ANTENNA_BASE = BLOCKS.register("antenna_base", () -> new AntennaBaseBlock(radioProperties()));
    /**
     * The mast part is filler. noLootTable makes it drop nothing when broken, and it is left out
     * of RADIO_MAST_BE, so it hosts no radio mast block entity.
     */
    public static final DeferredBlock<RadioMastPartBlock> RADIO_MAST_PART =
            BLOCKS.register("radio_mast_part", () -> new RadioMastPartBlock(radioProperties().noLootTable()));
    /**
     * The selector and the wire antenna controller each get their own block entity type,
     * registered right after the radio mast type.
     */
    public static final DeferredBlock<AntennaSelectorBlock> ANTENNA_SELECTOR = BLOCKS.register("antenna_selector", () -> new AntennaSelectorBlock(radioProperties()));
    public static final DeferredBlock<WireAntennaControllerBlock> WIRE_ANTENNA_CONTROLLER =
            BLOCKS.register("wire_antenna_controller", () -> new WireAntennaControllerBlock(radioProperties()));
    /**
     * The medical blocks are RadioBaseBlock too and are listed on RADIO_MAST_BE. Each therefore
     * gets a radio mast block entity, along with the energy capability registered for that type.
     */
    public static final DeferredBlock<RadioBaseBlock> MEDICAL_TRAY = BLOCKS.register("medical_tray", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> MEDICAL_SUPPLY_BARREL = BLOCKS.register("medical_supply_barrel", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> MEDICAL_BED = BLOCKS.register("medical_bed", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> BANDAGE_ROLL = BLOCKS.register("bandage_roll", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> FIRST_AID_BOX = BLOCKS.register("first_aid_box", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> IV_STAND = BLOCKS.register("iv_stand", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> MEDICINE_BOTTLE = BLOCKS.register("medicine_bottle", () -> new RadioBaseBlock(radioProperties()));
    /**
     * The three medium antenna pieces are separate blocks of one class. Each has its own
     * RadioEquipmentBlockItem further down.
     */
    public static final DeferredBlock<RadioBaseBlock> MEDIUM_ANTENNA_BASE = BLOCKS.register("medium_antenna_base", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> MEDIUM_ANTENNA_CENTER = BLOCKS.register("medium_antenna_center", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> MEDIUM_ANTENNA_TOP = BLOCKS.register("medium_antenna_top", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> RADIO_TRANSPONDER = BLOCKS.register("radio_transponder", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> SIGNAL_AMPLIFIER = BLOCKS.register("signal_amplifier", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> SIGNAL_RELAY = BLOCKS.register("signal_relay", () -> new RadioBaseBlock(radioProperties()));
    public static final DeferredBlock<RadioBaseBlock> TABLETOP_TRANSPONDER = BLOCKS.register("tabletop_transponder", () -> new RadioBaseBlock(radioProperties()));

    /**
     * One block entity type is shared by nineteen blocks. It is valid only on the blocks passed to
     * the builder, so a radio block added above must also be listed here or it gets no radio mast
     * block entity. build(null) registers the type without a data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadioMastBlockEntity>> RADIO_MAST_BE = BLOCK_ENTITIES.register("radio_mast",
            () -> BlockEntityType.Builder.of(RadioMastBlockEntity::new, RADIO_BASE.get(), PORTABLE_RADIO_BASE.get(), RADIO_RECEIVER.get(),
                    SPEAKER_HORN.get(), ANTENNA_BASE.get(), MEDICAL_TRAY.get(), MEDICAL_SUPPLY_BARREL.get(), MEDICAL_BED.get(), BANDAGE_ROLL.get(),
                    FIRST_AID_BOX.get(), IV_STAND.get(), MEDICINE_BOTTLE.get(), MEDIUM_ANTENNA_BASE.get(), MEDIUM_ANTENNA_CENTER.get(),
                    MEDIUM_ANTENNA_TOP.get(), RADIO_TRANSPONDER.get(), SIGNAL_AMPLIFIER.get(), SIGNAL_RELAY.get(), TABLETOP_TRANSPONDER.get()).build(null));
    /**
     * Valid only on the antenna selector block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AntennaSelectorBlockEntity>> ANTENNA_SELECTOR_BE = BLOCK_ENTITIES.register(
            "antenna_selector", () -> BlockEntityType.Builder.of(AntennaSelectorBlockEntity::new, ANTENNA_SELECTOR.get()).build(null));
    /**
     * Valid only on the wire antenna controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WireAntennaControllerBlockEntity>> WIRE_ANTENNA_CONTROLLER_BE =
            BLOCK_ENTITIES.register("wire_antenna_controller",
                    () -> BlockEntityType.Builder.of(WireAntennaControllerBlockEntity::new, WIRE_ANTENNA_CONTROLLER.get()).build(null));

    /**
     * radioItem passes one string both as the item's registry id and as the model argument
     * RadioEquipmentBlockItem receives, so for items made through it the two always match.
     */
    public static final DeferredItem<RadioEquipmentBlockItem> RADIO_BASE_ITEM = radioItem("radio_base", RADIO_BASE);
    public static final DeferredItem<RadioEquipmentBlockItem> PORTABLE_RADIO_BASE_ITEM = radioItem("portable_radio_base", PORTABLE_RADIO_BASE);
    public static final DeferredItem<RadioEquipmentBlockItem> RADIO_RECEIVER_ITEM = radioItem("radio_receiver", RADIO_RECEIVER);
    public static final DeferredItem<RadioEquipmentBlockItem> SPEAKER_HORN_ITEM = radioItem("speaker_horn", SPEAKER_HORN);
    public static final DeferredItem<RadioEquipmentBlockItem> ANTENNA_BASE_ITEM = radioItem("antenna_base", ANTENNA_BASE);
    public static final DeferredItem<RadioEquipmentBlockItem> ANTENNA_SELECTOR_ITEM = radioItem("antenna_selector", ANTENNA_SELECTOR);
    public static final DeferredItem<RadioEquipmentBlockItem> WIRE_ANTENNA_CONTROLLER_ITEM = radioItem("wire_antenna_controller", WIRE_ANTENNA_CONTROLLER);
    public static final DeferredItem<RadioEquipmentBlockItem> MEDIUM_ANTENNA_BASE_ITEM = radioItem("medium_antenna_base", MEDIUM_ANTENNA_BASE);
    public static final DeferredItem<RadioEquipmentBlockItem> MEDIUM_ANTENNA_CENTER_ITEM = radioItem("medium_antenna_center", MEDIUM_ANTENNA_CENTER);
    public static final DeferredItem<RadioEquipmentBlockItem> MEDIUM_ANTENNA_TOP_ITEM = radioItem("medium_antenna_top", MEDIUM_ANTENNA_TOP);
    public static final DeferredItem<RadioEquipmentBlockItem> RADIO_TRANSPONDER_ITEM = radioItem("radio_transponder", RADIO_TRANSPONDER);
    public static final DeferredItem<RadioEquipmentBlockItem> SIGNAL_AMPLIFIER_ITEM = radioItem("signal_amplifier", SIGNAL_AMPLIFIER);
    public static final DeferredItem<RadioEquipmentBlockItem> SIGNAL_RELAY_ITEM = radioItem("signal_relay", SIGNAL_RELAY);
    public static final DeferredItem<RadioEquipmentBlockItem> TABLETOP_TRANSPONDER_ITEM = radioItem("tabletop_transponder", TABLETOP_TRANSPONDER);
    /**
     * The medical items are plain BlockItems made by blockItem. Unlike the radio pieces above,
     * they take no model argument.
     */
    public static final DeferredItem<BlockItem> MEDICAL_TRAY_ITEM = blockItem("medical_tray", MEDICAL_TRAY);
    public static final DeferredItem<BlockItem> MEDICAL_SUPPLY_BARREL_ITEM = blockItem("medical_supply_barrel", MEDICAL_SUPPLY_BARREL);
    public static final DeferredItem<BlockItem> MEDICAL_BED_ITEM = blockItem("medical_bed", MEDICAL_BED);
    public static final DeferredItem<BlockItem> BANDAGE_ROLL_ITEM = blockItem("bandage_roll", BANDAGE_ROLL);
    public static final DeferredItem<BlockItem> FIRST_AID_BOX_ITEM = blockItem("first_aid_box", FIRST_AID_BOX);
    public static final DeferredItem<BlockItem> IV_STAND_ITEM = blockItem("iv_stand", IV_STAND);
    public static final DeferredItem<BlockItem> MEDICINE_BOTTLE_ITEM = blockItem("medicine_bottle", MEDICINE_BOTTLE);
    /**
     * The mast top and mast segment items are tied to no block here; RADIO_MAST_PART is the only
     * mast block this class registers.
     */
    public static final DeferredItem<RadioMastTopItem> RADIO_MAST_TOP_ITEM = ITEMS.register("radio_mast_top", () -> new RadioMastTopItem(new Item.Properties()));
    public static final DeferredItem<RadioMastSegmentItem> RADIO_MAST_SEGMENT_ITEM =
            ITEMS.register("radio_mast_segment", () -> new RadioMastSegmentItem(new Item.Properties()));
    /**
     * Both spools reuse the createaddition library's WireSpool class with default properties,
     * while the two wires below are plain items.
     */
    public static final DeferredItem<WireSpool> RADIO_WIRE_SPOOL = ITEMS.register("radio_wire_spool", () -> new WireSpool(new Item.Properties()));
    public static final DeferredItem<WireSpool> ANTENNA_WIRE_SPOOL = ITEMS.register("antenna_wire_spool", () -> new WireSpool(new Item.Properties()));
    /**
     * Plain item with default stacking.
     */
    public static final DeferredItem<Item> RADIO_WIRE = ITEMS.register("radio_wire", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ANTENNA_WIRE = ITEMS.register("antenna_wire", () -> new Item(new Item.Properties()));


    // Explosives: the TNT crate, the dynamite charges and items, the blasting plunger and its wire.
    public static final DeferredBlock<TntCrateBlock> TNT_CRATE = BLOCKS.registerBlock("tnt_crate", TntCrateBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD));
    /**
     * The dynamite blocks have strength 0.2, so they break almost at once. noOcclusion keeps
     * neighbouring faces drawn around their small models.
     */
    public static final DeferredBlock<DynamiteStickPileBlock> DYNAMITE_STICK_PILE = BLOCKS.registerBlock("dynamite_stick_pile",
            DynamiteStickPileBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.2f).noOcclusion());
    public static final DeferredBlock<DynamiteBundleBlock> DYNAMITE_BUNDLE = BLOCKS.registerBlock("dynamite_bundle",
            DynamiteBundleBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.2f).noOcclusion());
    public static final DeferredBlock<LargeDynamiteBundleBlock> LARGE_DYNAMITE_BUNDLE = BLOCKS.registerBlock("large_dynamite_bundle",
            LargeDynamiteBundleBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.2f).noOcclusion());
    /**
     * strength(1.0f) sets both hardness and blast resistance to 1, the same as the TNT crate.
     */
    public static final DeferredBlock<BlastingPlungerBlock> BLASTING_PLUNGER = BLOCKS.registerBlock("blasting_plunger",
            BlastingPlungerBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion());
    /**
     * A BlockItem, so using it places the TNT crate block.
     */
    public static final DeferredItem<BlockItem> TNT_CRATE_ITEM = ITEMS.register("tnt_crate", () -> new BlockItem(TNT_CRATE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> BLASTING_PLUNGER_ITEM = ITEMS.register("blasting_plunger",
            () -> new BlockItem(BLASTING_PLUNGER.get(), new Item.Properties()));
    /**
     * The stick and both bundles are plain Items, not BlockItems, so using one does not place
     * DYNAMITE_STICK_PILE, DYNAMITE_BUNDLE or LARGE_DYNAMITE_BUNDLE by itself.
     */
    public static final DeferredItem<Item> DYNAMITE_STICK = ITEMS.register("dynamite_stick", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> DYNAMITE_BUNDLE_ITEM = ITEMS.register("dynamite_bundle", () -> new Item(new Item.Properties()));
    /**
     * Large bundles stack to 16 instead of the default 64.
     */
    public static final DeferredItem<Item> LARGE_DYNAMITE_BUNDLE_ITEM = ITEMS.register("large_dynamite_bundle",
            () -> new Item(new Item.Properties().stacksTo(16)));
    /**
     * One spool per slot.
     */
    public static final DeferredItem<BlastingWireSpoolItem> BLASTING_WIRE_SPOOL = ITEMS.register("blasting_wire_spool",
            () -> new BlastingWireSpoolItem(new Item.Properties().stacksTo(1)));
    /**
     * All four explosive blocks share this type, so the crate and the three dynamite blocks carry
     * the same kind of block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TntCrateBlockEntity>> TNT_CRATE_BE = BLOCK_ENTITIES.register("tnt_crate",
            () -> BlockEntityType.Builder.of(TntCrateBlockEntity::new, TNT_CRATE.get(), DYNAMITE_STICK_PILE.get(), DYNAMITE_BUNDLE.get(),
                    LARGE_DYNAMITE_BUNDLE.get()).build(null));
    /**
     * Valid only on the blasting plunger.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlastingPlungerBlockEntity>> BLASTING_PLUNGER_BE = BLOCK_ENTITIES.register(
            "blasting_plunger", () -> BlockEntityType.Builder.of(BlastingPlungerBlockEntity::new, BLASTING_PLUNGER.get()).build(null));

    // Rounds, each with an ammo crate of its own (the crate's id is the round's with "_crate" added).
    public static final DeferredItem<Item> AUTOCANNON_ROUND = round("autocannon_round");
    /**
     * Registers block and item "autocannon_airburst_round_crate", whose block is built with
     * "torchcannon:autocannon_airburst_round". It then registers the round item
     * "autocannon_airburst_round".
     */
    public static final DeferredItem<Item> AUTOCANNON_AIRBURST_ROUND = round("autocannon_airburst_round");
    /**
     * The gatling container is a round like the others and gets "gatling_ammo_container_crate".
     */
    public static final DeferredItem<Item> GATLING_AMMO_CONTAINER = round("gatling_ammo_container");
    public static final DeferredItem<Item> FLARE_CARTRIDGE = round("flare_cartridge");
    public static final DeferredItem<Item> GRENADE_RACK = round("grenade_rack");
    public static final DeferredItem<Item> SMOKE_GRENADE_RACK = round("smoke_grenade_rack");
    public static final DeferredItem<Item> SMALL_LAUNCHER_ROCKET = round("small_launcher_rocket");
    public static final DeferredItem<Item> LARGE_LAUNCHER_ROCKET = round("large_launcher_rocket");
    public static final DeferredItem<Item> LARGE_CANNON_SHELL = round("large_cannon_shell");
    public static final DeferredItem<Item> LARGE_CANNON_SMOKE_SHELL = round("large_cannon_smoke_shell");
    /**
     * Each propellant variant is a separate round, so each gets its own crate, from
     * large_cannon_propellant_crate through large_cannon_propellant_3_crate.
     */
    public static final DeferredItem<Item> LARGE_CANNON_PROPELLANT = round("large_cannon_propellant");
    public static final DeferredItem<Item> LARGE_CANNON_PROPELLANT_1 = round("large_cannon_propellant_1");
    public static final DeferredItem<Item> LARGE_CANNON_PROPELLANT_2 = round("large_cannon_propellant_2");
    public static final DeferredItem<Item> LARGE_CANNON_PROPELLANT_3 = round("large_cannon_propellant_3");
    /**
     * The mortar round's crate is "mortar_round_crate", holding "torchcannon:mortar_round".
     */
    public static final DeferredItem<Item> MORTAR_ROUND = round("mortar_round");
    /**
     * The harpoon round follows the same pattern and gets harpoon_crate, the last crate added by
     * round().
     */
    public static final DeferredItem<Item> HARPOON = round("harpoon");
    /** The cannon torch, registered with the cabinet, has its crate too. */
    public static final DeferredBlock<CannonAmmoCrateBlock> CANNON_TORCH_CRATE = ammoCrate("cannon_torch");
    /**
     * The stream over AMMO_CRATES runs only when the supplier runs during registration. By then
     * all sixteen round() calls and the cannon torch crate have added their blocks, so seventeen
     * crates share this type. A crate block registered directly with BLOCKS.registerBlock, not
     * through ammoCrate, would be left off the list.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CannonAmmoCrateBlockEntity>> CANNON_AMMO_CRATE_BE = BLOCK_ENTITIES.register(
            "cannon_ammo_crate", () -> BlockEntityType.Builder.of(CannonAmmoCrateBlockEntity::new,
                    AMMO_CRATES.stream().map(DeferredBlock::get).toArray(Block[]::new)).build(null));

    // The tool crate and the seven tools it holds; a tool whose own item class is not built yet is a plain item.
    public static final DeferredItem<WeaponLinkingToolItem> WEAPON_LINKING_TOOL = ITEMS.register("weapon_linking_tool", () -> new WeaponLinkingToolItem(new Item.Properties().stacksTo(1)));
    /**
     * The spotting scope is a plain Item, stacking to 1 like the other tools.
     */
    public static final DeferredItem<Item> SPOTTING_SCOPE = ITEMS.register("spotting_scope", () -> new Item(new Item.Properties().stacksTo(1)));
    // The plotting table (its tiles join up to 3x3; the parts are the filler of a 2x2 table) and the
    // tripod scope, whose upper half it stands itself and whose head its renderer draws.
    public static final DeferredBlock<PlottingTableBlock> PLOTTING_TABLE = BLOCKS.registerBlock("plotting_table", PlottingTableBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD).noOcclusion());
    /**
     * Placed through blockItem; the three part blocks below get no item of their own.
     */
    public static final DeferredItem<BlockItem> PLOTTING_TABLE_ITEM = blockItem("plotting_table", PLOTTING_TABLE);
    /**
     * plottingTablePart(1) registers "plotting_table_part_1", a PlottingTablePartBlock built with
     * part number 1.
     */
    public static final DeferredBlock<PlottingTablePartBlock> PLOTTING_TABLE_PART_1 = plottingTablePart(1);
    public static final DeferredBlock<PlottingTablePartBlock> PLOTTING_TABLE_PART_2 = plottingTablePart(2);
    public static final DeferredBlock<PlottingTablePartBlock> PLOTTING_TABLE_PART_3 = plottingTablePart(3);
    /**
     * machine() gives metal map colour, strength 3.5 and no occlusion.
     */
    public static final DeferredBlock<TripodSpottingScopeBlock> TRIPOD_SPOTTING_SCOPE = BLOCKS.registerBlock("tripod_spotting_scope",
            TripodSpottingScopeBlock::new, machine());
    /**
     * The upper half drops nothing, so breaking the scope yields no second item from it.
     */
    public static final DeferredBlock<VisualUtilityBlock> TRIPOD_SPOTTING_SCOPE_UPPER = BLOCKS.registerBlock("tripod_spotting_scope_upper",
            VisualUtilityBlock::new, machine().noLootTable());
    /**
     * Carries only a model and has no loot table; it is on no block entity type.
     */
    public static final DeferredBlock<CannonRenderPartBlock> TRIPOD_SPOTTING_SCOPE_UPPER_RENDER = BLOCKS.registerBlock("tripod_spotting_scope_upper_render",
            CannonRenderPartBlock::new, BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    /**
     * The block item places the lower scope block.
     */
    public static final DeferredItem<BlockItem> TRIPOD_SPOTTING_SCOPE_ITEM = blockItem("tripod_spotting_scope", TRIPOD_SPOTTING_SCOPE);
    /**
     * The flare cannon item is a plain Item and does not place SIGNAL_FLARE_CANNON, which gets its
     * own simple block item further down.
     */
    public static final DeferredItem<Item> FLARE_CANNON = ITEMS.register("flare_cannon", () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * FiringCordItem, one per slot.
     */
    public static final DeferredItem<FiringCordItem> FIRING_CORD = ITEMS.register("firing_cord", () -> new FiringCordItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CANNON_RAMMER = ITEMS.register("cannon_rammer", () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * CannonWrenchItem, one per slot.
     */
    public static final DeferredItem<CannonWrenchItem> CANNON_WRENCH = ITEMS.register("cannon_wrench", () -> new CannonWrenchItem(new Item.Properties().stacksTo(1)));
    /**
     * HandheldControllerItem, one per slot.
     */
    public static final DeferredItem<HandheldControllerItem> HANDHELD_CONTROLLER = ITEMS.register("handheld_controller", () -> new HandheldControllerItem(new Item.Properties().stacksTo(1)));
    /**
     * Strength 1.5 with wood sound; noOcclusion for its model.
     */
    public static final DeferredBlock<CannonToolCrateBlock> CANNON_TOOL_CRATE = BLOCKS.registerBlock("cannon_tool_crate", CannonToolCrateBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion());
    /**
     * A BlockItem, so using it places the tool crate.
     */
    public static final DeferredItem<BlockItem> CANNON_TOOL_CRATE_ITEM = ITEMS.register("cannon_tool_crate",
            () -> new BlockItem(CANNON_TOOL_CRATE.get(), new Item.Properties()));
    /**
     * Valid only on the tool crate block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CannonToolCrateBlockEntity>> CANNON_TOOL_CRATE_BE = BLOCK_ENTITIES.register(
            "cannon_tool_crate", () -> BlockEntityType.Builder.of(CannonToolCrateBlockEntity::new, CANNON_TOOL_CRATE.get()).build(null));

    /** Registers a round and its ammo crate (with the crate's block item); the crate hands out the round by its id. */
    private static DeferredItem<Item> round(String name) {
        // The crate is registered first, so its item enters ITEMS before the round's. That is why
        // the Ammunition section of the tab opens on "autocannon_round_crate" and each crate sits
        // just before its round.
        ammoCrate(name);
        // The round item itself has default properties and stacking.
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    /** Registers the ammo crate of a round registered under that name, with the crate's block item. */
    private static DeferredBlock<CannonAmmoCrateBlock> ammoCrate(String round) {
        // For round "mortar_round" this registers block "mortar_round_crate", built with the
        // string "torchcannon:mortar_round". Passing the same round name twice makes the register
        // reject the duplicate id.
        DeferredBlock<CannonAmmoCrateBlock> crate = BLOCKS.registerBlock(round + "_crate", p -> new CannonAmmoCrateBlock(MODID + ":" + round, p),
                BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion());
        // The crate is added during static initialisation, before CANNON_AMMO_CRATE_BE's supplier
        // reads the list.
        AMMO_CRATES.add(crate);
        // The item supplier captures crate and calls get() only when items register, after the
        // blocks exist.
        ITEMS.register(round + "_crate", () -> new BlockItem(crate.get(), new Item.Properties()));
        // Returned so the cannon torch crate can be kept in a field; round() discards it.
        return crate;
    }

    // Fuel: the pumps with their hose, the fueling port, and the diagonal fluid pipe.
    public static final DeferredBlock<FuelPumpBlock> FUEL_PUMP = BLOCKS.registerBlock("fuel_pump", FuelPumpBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noOcclusion());
    /**
     * Same class as FUEL_PUMP under another id. Both share FUEL_PUMP_BE and with it the fluid
     * capability.
     */
    public static final DeferredBlock<FuelPumpBlock> SMALL_FUEL_PUMP = BLOCKS.registerBlock("small_fuel_pump", FuelPumpBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noOcclusion());
    /**
     * A plain Block with no block entity; it only gives the hose reel a placeable shape and model.
     */
    public static final DeferredBlock<Block> FUEL_HOSE_REEL = BLOCKS.registerBlock("fuel_hose_reel", Block::new,
            BlockBehaviour.Properties.of().strength(2.5f).noOcclusion());
    /**
     * The port's block entity type and its fluid capability are registered below.
     */
    public static final DeferredBlock<FuelingPortBlock> FUELING_PORT = BLOCKS.registerBlock("fueling_port", FuelingPortBlock::new,
            BlockBehaviour.Properties.of().strength(2.5f).noOcclusion());
    /** The physical hose end drops nothing: using it hands back the nozzle item instead. */
    public static final DeferredBlock<PhysicalFuelNozzleBlock> PHYSICAL_FUEL_NOZZLE = BLOCKS.registerBlock("physical_fuel_nozzle",
            PhysicalFuelNozzleBlock::new, BlockBehaviour.Properties.of().strength(0.5f).noOcclusion().noLootTable());
    /**
     * No loot table, so breaking the endpoint drops nothing.
     */
    public static final DeferredBlock<DiagonalPipeEndpointBlock> DIAGONAL_PIPE_ENDPOINT = BLOCKS.registerBlock("diagonal_pipe_endpoint",
            DiagonalPipeEndpointBlock::new, BlockBehaviour.Properties.of().strength(1.5f).noOcclusion().noLootTable());
    /** Carries only the pipe segment model that DiagonalPipeRenderer draws; never placed. */
    public static final DeferredBlock<DiagonalPipeRenderBlock> DIAGONAL_PIPE_RENDER = BLOCKS.registerBlock("diagonal_pipe_render",
            DiagonalPipeRenderBlock::new, BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    /**
     * A BlockItem for the full-size pump.
     */
    public static final DeferredItem<BlockItem> FUEL_PUMP_ITEM = ITEMS.register("fuel_pump", () -> new BlockItem(FUEL_PUMP.get(), new Item.Properties()));
    /**
     * A BlockItem for the small pump.
     */
    public static final DeferredItem<BlockItem> SMALL_FUEL_PUMP_ITEM = ITEMS.register("small_fuel_pump", () -> new BlockItem(SMALL_FUEL_PUMP.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FUEL_HOSE_REEL_ITEM = ITEMS.register("fuel_hose_reel", () -> new BlockItem(FUEL_HOSE_REEL.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FUELING_PORT_ITEM = ITEMS.register("fueling_port", () -> new BlockItem(FUELING_PORT.get(), new Item.Properties()));
    /**
     * FuelNozzleItem holds one per slot.
     */
    public static final DeferredItem<FuelNozzleItem> FUEL_NOZZLE = ITEMS.register("fuel_nozzle", () -> new FuelNozzleItem(new Item.Properties().stacksTo(1)));
    /**
     * DiagonalFluidPipeItem with default stacking; it is not a BlockItem for the endpoint block.
     */
    public static final DeferredItem<DiagonalFluidPipeItem> DIAGONAL_FLUID_PIPE = ITEMS.register("diagonal_fluid_pipe", () -> new DiagonalFluidPipeItem(new Item.Properties()));
    /**
     * Valid on both pump sizes.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuelPumpBlockEntity>> FUEL_PUMP_BE = BLOCK_ENTITIES.register("fuel_pump",
            () -> BlockEntityType.Builder.of(FuelPumpBlockEntity::new, FUEL_PUMP.get(), SMALL_FUEL_PUMP.get()).build(null));
    /**
     * Valid only on the fueling port.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuelingPortBlockEntity>> FUELING_PORT_BE = BLOCK_ENTITIES.register("fueling_port",
            () -> BlockEntityType.Builder.of(FuelingPortBlockEntity::new, FUELING_PORT.get()).build(null));
    /**
     * Valid only on the physical nozzle block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhysicalFuelNozzleBlockEntity>> PHYSICAL_FUEL_NOZZLE_BE = BLOCK_ENTITIES.register(
            "physical_fuel_nozzle", () -> BlockEntityType.Builder.of(PhysicalFuelNozzleBlockEntity::new, PHYSICAL_FUEL_NOZZLE.get()).build(null));
    /**
     * Valid only on the pipe endpoint; its fluid capability is the bridge set up in
     * registerCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DiagonalPipeEndpointBlockEntity>> DIAGONAL_PIPE_ENDPOINT_BE = BLOCK_ENTITIES.register(
            "diagonal_pipe_endpoint", () -> BlockEntityType.Builder.of(DiagonalPipeEndpointBlockEntity::new, DIAGONAL_PIPE_ENDPOINT.get()).build(null));
    // The cannon cabinet: the cabinet with its turret and barrel, the parts its renderer draws, the
    // cannon torches it fires and the blocks they become where they land.
    public static final DeferredBlock<CannonCabinetBlock> CANNON_CABINET = BLOCKS.registerBlock("cannon_cabinet", CannonCabinetBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().noLootTable());
    /**
     * The turret drops nothing. With the cabinet and barrel also on noLootTable, none of the three
     * cannon blocks has a loot table.
     */
    public static final DeferredBlock<CannonTurretBlock> CANNON_TURRET = BLOCKS.registerBlock("cannon_turret", CannonTurretBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().noLootTable());
    /** The barrel has no collision, so the torches it fires fly out through it at any pitch. */
    public static final DeferredBlock<CannonBarrelBlock> CANNON_BARREL = BLOCKS.registerBlock("cannon_barrel", CannonBarrelBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).noCollission().noLootTable());
    /**
     * The yaw and barrel render parts carry only models and sit on no block entity type.
     */
    public static final DeferredBlock<CannonRenderPartBlock> CANNON_YAW_RENDER = BLOCKS.registerBlock("cannon_yaw_render", CannonRenderPartBlock::new,
            BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    public static final DeferredBlock<CannonRenderPartBlock> CANNON_BARREL_RENDER = BLOCKS.registerBlock("cannon_barrel_render", CannonRenderPartBlock::new,
            BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    /**
     * Holds the harpoon barrel model.
     */
    public static final DeferredBlock<CannonRenderPartBlock> HARPOON_BARREL_RENDER = BLOCKS.registerBlock("harpoon_barrel_render", CannonRenderPartBlock::new,
            BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    /**
     * Unlike the wall torch, the standing cannon torch keeps a loot table; both have no collision.
     */
    public static final DeferredBlock<CannonTorchBlock> CANNON_TORCH_BLOCK = BLOCKS.registerBlock("cannon_torch", CannonTorchBlock::new,
            BlockBehaviour.Properties.of().noCollission());
    /**
     * No loot table and no collision.
     */
    public static final DeferredBlock<CannonWallTorchBlock> CANNON_WALL_TORCH_BLOCK = BLOCKS.registerBlock("cannon_wall_torch", CannonWallTorchBlock::new,
            BlockBehaviour.Properties.of().noCollission().noLootTable());
    /** The cannon item places the cabinet, which stands its turret and barrel. */
    public static final DeferredItem<BlockItem> CANNON = ITEMS.register("cannon", () -> new BlockItem(CANNON_CABINET.get(), new Item.Properties().stacksTo(1)));
    /**
     * The crate "cannon_torch_crate" hands out this item by the id "torchcannon:cannon_torch".
     */
    public static final DeferredItem<Item> CANNON_TORCH = ITEMS.register("cannon_torch", () -> new Item(new Item.Properties()));
    /**
     * Valid only on the cabinet block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CannonCabinetBlockEntity>> CANNON_CABINET_BE = BLOCK_ENTITIES.register("cannon_cabinet",
            () -> BlockEntityType.Builder.of(CannonCabinetBlockEntity::new, CANNON_CABINET.get()).build(null));
    /**
     * The cabinet's menu, built through IMenuTypeExtension so it can receive open-time data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CannonCabinetMenu>> CANNON_CABINET_MENU = MENU_TYPES.register("cannon_cabinet",
            () -> IMenuTypeExtension.create(CannonCabinetMenu::new));
    // The pulp machine: a kinetic mixer turning biomass and water into paper mash.
    public static final DeferredBlock<PulpMachineBlock> PULP_MACHINE = BLOCKS.registerBlock("pulp_machine", PulpMachineBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f).noOcclusion());
    /**
     * A BlockItem, so using it places the pulp machine.
     */
    public static final DeferredItem<BlockItem> PULP_MACHINE_ITEM = ITEMS.register("pulp_machine", () -> new BlockItem(PULP_MACHINE.get(), new Item.Properties()));
    /**
     * Paper mash is a plain item with default stacking.
     */
    public static final DeferredItem<Item> PAPER_MASH = ITEMS.register("paper_mash", () -> new Item(new Item.Properties()));
    /** The mixer, drawn turning inside the machine; it only carries a model. */
    public static final DeferredBlock<Block> PULP_MACHINE_MOVING_RENDER = BLOCKS.registerBlock("pulp_machine_moving", Block::new,
            BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    /**
     * Valid only on the pulp machine; its fluid and item capabilities are added in
     * registerCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PulpMachineBlockEntity>> PULP_MACHINE_BE = BLOCK_ENTITIES.register("pulp_machine",
            () -> BlockEntityType.Builder.of(PulpMachineBlockEntity::new, PULP_MACHINE.get()).build(null));
    // Ropes, ladders and the rope bridge.
    public static final DeferredBlock<RopeBridgeBuilderBlock> ROPE_BRIDGE_BUILDER = BLOCKS.registerBlock("rope_bridge_builder",
            RopeBridgeBuilderBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD));
    /**
     * The deck has strength 1 and no occlusion, so neighbouring faces stay drawn around it.
     */
    public static final DeferredBlock<RopeBridgeDeckBlock> ROPE_BRIDGE_DECK = BLOCKS.registerBlock("rope_bridge_deck",
            RopeBridgeDeckBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion());
    /**
     * The ladder box has a normal full-occlusion shape.
     */
    public static final DeferredBlock<DeployableLadderBoxBlock> DEPLOYABLE_LADDER_BOX = BLOCKS.registerBlock("deployable_ladder_box",
            DeployableLadderBoxBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD));
    /**
     * No collision, so entities pass through the hanging ladder.
     */
    public static final DeferredBlock<HangingRopeLadderBlock> HANGING_ROPE_LADDER = BLOCKS.registerBlock("hanging_rope_ladder",
            HangingRopeLadderBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(0.4f).sound(SoundType.WOOD).noCollission());
    public static final DeferredBlock<DeployableRopeBoxBlock> DEPLOYABLE_ROPE_BOX = BLOCKS.registerBlock("deployable_rope_box",
            DeployableRopeBoxBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD));
    /**
     * The escape sack is weak (0.8) and non-occluding.
     */
    public static final DeferredBlock<EscapeRopeSackBlock> ESCAPE_ROPE_SACK = BLOCKS.registerBlock("escape_rope_sack",
            EscapeRopeSackBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(0.8f).noOcclusion());
    public static final DeferredItem<BlockItem> ROPE_BRIDGE_BUILDER_ITEM = ITEMS.register("rope_bridge_builder",
            () -> new BlockItem(ROPE_BRIDGE_BUILDER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ROPE_BRIDGE_DECK_ITEM = ITEMS.register("rope_bridge_deck",
            () -> new BlockItem(ROPE_BRIDGE_DECK.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DEPLOYABLE_LADDER_BOX_ITEM = ITEMS.register("deployable_ladder_box",
            () -> new BlockItem(DEPLOYABLE_LADDER_BOX.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> HANGING_ROPE_LADDER_ITEM = ITEMS.register("hanging_rope_ladder",
            () -> new BlockItem(HANGING_ROPE_LADDER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DEPLOYABLE_ROPE_BOX_ITEM = ITEMS.register("deployable_rope_box",
            () -> new BlockItem(DEPLOYABLE_ROPE_BOX.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ESCAPE_ROPE_SACK_ITEM = ITEMS.register("escape_rope_sack",
            () -> new BlockItem(ESCAPE_ROPE_SACK.get(), new Item.Properties()));
    /**
     * BridgeLinkingToolItem, one per slot.
     */
    public static final DeferredItem<BridgeLinkingToolItem> BRIDGE_LINKING_TOOL = ITEMS.register("bridge_linking_tool",
            () -> new BridgeLinkingToolItem(new Item.Properties().stacksTo(1)));
    /**
     * The escape bag stacks to 16; its server tick hook is attached in the constructor.
     */
    public static final DeferredItem<EscapeRopeBagItem> ESCAPE_ROPE_BAG = ITEMS.register("escape_rope_bag",
            () -> new EscapeRopeBagItem(new Item.Properties().stacksTo(16)));
    /**
     * Valid only on the rope bridge builder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RopeBridgeBuilderBlockEntity>> ROPE_BRIDGE_BUILDER_BE =
            BLOCK_ENTITIES.register("rope_bridge_builder", () -> BlockEntityType.Builder.of(RopeBridgeBuilderBlockEntity::new, ROPE_BRIDGE_BUILDER.get()).build(null));
    /**
     * Valid only on the deployable rope box; the ladder box has no block entity type here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DeployableRopeBoxBlockEntity>> DEPLOYABLE_ROPE_BOX_BE =
            BLOCK_ENTITIES.register("deployable_rope_box", () -> BlockEntityType.Builder.of(DeployableRopeBoxBlockEntity::new, DEPLOYABLE_ROPE_BOX.get()).build(null));
    /**
     * Valid only on the escape rope sack.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EscapeRopeSackBlockEntity>> ESCAPE_ROPE_SACK_BE =
            BLOCK_ENTITIES.register("escape_rope_sack", () -> BlockEntityType.Builder.of(EscapeRopeSackBlockEntity::new, ESCAPE_ROPE_SACK.get()).build(null));

    // Utility blocks, the walking staff, the whip and the survey balloon.
    public static final DeferredBlock<ModularCannonMountBlock.Medium> MEDIUM_CANNON_MOUNT = BLOCKS.registerBlock(
            "medium_cannon_mount", ModularCannonMountBlock.Medium::new, BlockBehaviour.Properties.of().strength(3.0f).noOcclusion());
    /**
     * Medium and Large are nested subclasses of ModularCannonMountBlock, each registered under its
     * own id with the same properties.
     */
    public static final DeferredBlock<ModularCannonMountBlock.Large> LARGE_CANNON_MOUNT = BLOCKS.registerBlock(
            "large_cannon_mount", ModularCannonMountBlock.Large::new, BlockBehaviour.Properties.of().strength(3.0f).noOcclusion());
    /** The pump pops its own item and bucket when broken, so neither half has a loot table. */
    public static final DeferredBlock<OldHandWaterPumpBlock> OLD_HAND_WATER_PUMP = BLOCKS.registerBlock(
            "old_hand_water_pump", OldHandWaterPumpBlock::new, BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().noLootTable());
    /**
     * The upper half has no loot table either.
     */
    public static final DeferredBlock<OldHandWaterPumpUpperBlock> OLD_HAND_WATER_PUMP_UPPER = BLOCKS.registerBlock(
            "old_hand_water_pump_upper", OldHandWaterPumpUpperBlock::new, BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().noLootTable());
    /**
     * Strength 1.5, no occlusion.
     */
    public static final DeferredBlock<ToiletBlock> TOILET = BLOCKS.registerBlock(
            "toilet", ToiletBlock::new, BlockBehaviour.Properties.of().strength(1.5f).noOcclusion());
    /**
     * Strength 1, no occlusion.
     */
    public static final DeferredBlock<SurveyingKitBlock> SURVEYING_KIT = BLOCKS.registerBlock(
            "surveying_kit", SurveyingKitBlock::new, BlockBehaviour.Properties.of().strength(1.0f).noOcclusion());
    /**
     * The stand's block entity type is registered below.
     */
    public static final DeferredBlock<StaffStandBlock> STAFF_STAND = BLOCKS.registerBlock(
            "staff_stand", StaffStandBlock::new, BlockBehaviour.Properties.of().strength(0.5f).noOcclusion());
    /**
     * The balloon block's block entity type is registered below.
     */
    public static final DeferredBlock<SurveyBalloonBlock> SURVEY_BALLOON = BLOCKS.registerBlock(
            "survey_balloon", SurveyBalloonBlock::new, BlockBehaviour.Properties.of().strength(1.0f).noOcclusion());

    /**
     * A BlockItem for the medium mount.
     */
    public static final DeferredItem<BlockItem> MEDIUM_CANNON_MOUNT_ITEM = ITEMS.register(
            "medium_cannon_mount", () -> new BlockItem(MEDIUM_CANNON_MOUNT.get(), new Item.Properties()));
    /**
     * A BlockItem for the large mount.
     */
    public static final DeferredItem<BlockItem> LARGE_CANNON_MOUNT_ITEM = ITEMS.register(
            "large_cannon_mount", () -> new BlockItem(LARGE_CANNON_MOUNT.get(), new Item.Properties()));
    /**
     * "toilet" opens the Utility section of the creative tab.
     */
    public static final DeferredItem<BlockItem> TOILET_ITEM = ITEMS.register(
            "toilet", () -> new BlockItem(TOILET.get(), new Item.Properties()));
    /**
     * The pump item places the lower half.
     */
    public static final DeferredItem<BlockItem> OLD_HAND_WATER_PUMP_ITEM = ITEMS.register(
            "old_hand_water_pump", () -> new BlockItem(OLD_HAND_WATER_PUMP.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SURVEYING_KIT_ITEM = ITEMS.register(
            "surveying_kit", () -> new BlockItem(SURVEYING_KIT.get(), new Item.Properties()));
    /**
     * SurveyBalloonItem receives the balloon block in its constructor, like a block item.
     */
    public static final DeferredItem<SurveyBalloonItem> SURVEY_BALLOON_ITEM = ITEMS.register(
            "survey_balloon", () -> new SurveyBalloonItem(SURVEY_BALLOON.get(), new Item.Properties()));
    /**
     * "walking_staff" opens the last section, so every item of this register that comes later
     * stays under Field Gear.
     */
    public static final DeferredItem<WalkingStaffItem> WALKING_STAFF = ITEMS.register(
            "walking_staff", () -> new WalkingStaffItem(new Item.Properties().stacksTo(1)));
    /**
     * WhipItem, one per slot.
     */
    public static final DeferredItem<WhipItem> WHIP = ITEMS.register("whip", () -> new WhipItem(new Item.Properties().stacksTo(1)));
    /** Marks where a section of the creative tab starts; CreativeSectionOverlay draws its title over its row. */
    public static final DeferredItem<Item> CREATIVE_SECTION_MARKER = ITEMS.register(
            "creative_section_marker", () -> new Item(new Item.Properties()));

    /**
     * Valid only on the staff stand.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StaffStandBlockEntity>> STAFF_STAND_BE = BLOCK_ENTITIES.register(
            "staff_stand", () -> BlockEntityType.Builder.of(StaffStandBlockEntity::new, STAFF_STAND.get()).build(null));
    /**
     * Valid only on the survey balloon block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SurveyBalloonBlockEntity>> SURVEY_BALLOON_BE = BLOCK_ENTITIES.register(
            "survey_balloon", () -> BlockEntityType.Builder.of(SurveyBalloonBlockEntity::new, SURVEY_BALLOON.get()).build(null));

    /**
     * A 0.9 by 0.9 block hitbox; build takes the id string.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SurveyBalloonCrateEntity>> SURVEY_BALLOON_CRATE_ENTITY = ENTITY_TYPES.register(
            "survey_balloon_crate", () -> EntityType.Builder.<SurveyBalloonCrateEntity>of(SurveyBalloonCrateEntity::new, MobCategory.MISC)
                    .sized(0.9f, 0.9f).build("survey_balloon_crate"));
    /**
     * A quarter-block hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WhipLashProjectile>> WHIP_LASH_PROJECTILE = ENTITY_TYPES.register(
            "whip_lash", () -> EntityType.Builder.<WhipLashProjectile>of(WhipLashProjectile::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f).build("whip_lash"));

    /** The mod's creative tab: every item of the mod, in sections that start where CREATIVE_SECTIONS says. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = CREATIVE_MODE_TABS.register(
            "torchcannon", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.torchcannon"))
                    .icon(() -> new ItemStack(WALKING_STAFF.get()))
                    .displayItems((parameters, output) -> fillCreativeTab(output))
                    .build());
    /** The id of each section's first item, with the section's title. */
    private static final Map<String, String> CREATIVE_SECTIONS = Map.of(
            "radio_base", "Radio",
            "tnt_crate", "Explosives",
            "autocannon_round_crate", "Ammunition",
            "weapon_linking_tool", "Cannon Tools",
            "pulp_machine", "Machines",
            "medium_cannon_mount", "Cannon Mounts",
            "toilet", "Utility",
            "walking_staff", "Field Gear");

    /**
     * A section starts on a fresh row of the tab's nine columns, with its titled marker and eight
     * plain markers under the title's banner; plain markers also fill the row before it.
     */
    private static void fillCreativeTab(CreativeModeTab.Output output) {
        // Counts every stack accepted, markers included, so placed % 9 is the column of the next
        // slot in a nine-wide grid.
        int placed = 0;
        // Walks only this class's item register; items of the other modules' registers do not
        // appear in this tab.
        for (DeferredHolder<Item, ? extends Item> entry : ITEMS.getEntries()) {
            // The marker item is skipped as a plain entry and appears only as the stacks built
            // below. It is compared by identity with the field's holder.
            if (entry == CREATIVE_SECTION_MARKER) continue;
            // Only eight paths open a section. An item whose path is not a key joins whichever
            // section is current, and a key matching no item simply never opens its section.
            String title = CREATIVE_SECTIONS.get(entry.getId().getPath());
            if (title != null) {
                // Pads the rest of the current row. With placed at 23, pads fill slots 23 to 26
                // and placed ends at 27, a row start. For the very first entry, radio_base, placed
                // is 0 and nothing is padded.
                for (; placed % 9 != 0; placed++) output.accept(padMarker(placed));
                // The titled marker is a fresh stack of the marker item.
                ItemStack marker = new ItemStack(CREATIVE_SECTION_MARKER.get());
                // Writes the title into the stack's custom data under "SectionTitle", which the
                // overlay reads.
                CustomData.update(DataComponents.CUSTOM_DATA, marker, tag -> tag.putString("SectionTitle", title));
                // The titled marker takes the first slot of the row.
                output.accept(marker);
                // Steps past the titled slot and pads the rest of that row. From 27 the pads fill
                // 28 to 35 and placed ends at 36, so the section's first item starts the next row.
                for (placed++; placed % 9 != 0; placed++) output.accept(padMarker(placed));
            }
            // The item itself, as a default stack.
            output.accept(entry.get());
            // Counts the item's slot.
            placed++;
        }
    }

    /** A plain marker for the given tab slot, kept distinct from every other marker in the tab. */
    private static ItemStack padMarker(int slot) {
        // A fresh marker stack for each slot.
        ItemStack pad = new ItemStack(CREATIVE_SECTION_MARKER.get());
        // Storing the slot as "Pad" gives every pad distinct custom data. The tab's item list
        // refuses a stack equal in item and components to one already in it, so identical pads
        // would be rejected.
        CustomData.update(DataComponents.CUSTOM_DATA, pad, tag -> tag.putInt("Pad", slot));
        return pad;
    }

    // The turret bases with their parts and heads, the field gun, the harpoon machines, the leg and
    // the bearing (the cannon core).
    private static BlockBehaviour.Properties machine() {
        // Returns a new Properties on each call, so chaining noLootTable() onto one call's result
        // leaves the others untouched.
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.5f).noOcclusion();
    }
    /**
     * The flare cannon base shares its block entity type with both control bases.
     */
    public static final DeferredBlock<SignalFlareCannonBaseBlock> SIGNAL_FLARE_CANNON = BLOCKS.registerBlock("signal_flare_cannon", SignalFlareCannonBaseBlock::new, machine());
    /**
     * The medium and large control bases are the same class, built with (2, true) and (3, false).
     */
    public static final DeferredBlock<MultiCannonControlBaseBlock> MEDIUM_CANNON_CONTROL_BASE = BLOCKS.registerBlock("medium_cannon_control_base",
            properties -> new MultiCannonControlBaseBlock(2, true, properties), machine());
    public static final DeferredBlock<MultiCannonControlBaseBlock> LARGE_CANNON_CONTROL_BASE = BLOCKS.registerBlock("large_cannon_control_base",
            properties -> new MultiCannonControlBaseBlock(3, false, properties), machine());
    /**
     * The part blocks take the matching 2 or 3 and have no loot table.
     */
    public static final DeferredBlock<MultiCannonControlBasePartBlock> MEDIUM_CANNON_CONTROL_BASE_PART = BLOCKS.registerBlock("medium_cannon_control_base_part",
            properties -> new MultiCannonControlBasePartBlock(2, properties), machine().noLootTable());
    public static final DeferredBlock<MultiCannonControlBasePartBlock> LARGE_CANNON_CONTROL_BASE_PART = BLOCKS.registerBlock("large_cannon_control_base_part",
            properties -> new MultiCannonControlBasePartBlock(3, properties), machine().noLootTable());
    /**
     * headBlock registers a VisualUtilityBlock with machine() properties; headItem below gives
     * each a TurretHeadItem.
     */
    public static final DeferredBlock<VisualUtilityBlock> SIGNAL_FLARE_CANNON_BARREL = headBlock("signal_flare_cannon_barrel");
    public static final DeferredBlock<VisualUtilityBlock> GRENADE_TURRET_HEAD = headBlock("grenade_turret_head");
    public static final DeferredBlock<VisualUtilityBlock> GATLING_CANNON_HEAD = headBlock("gatling_cannon_head");
    public static final DeferredBlock<VisualUtilityBlock> MEDIUM_AUTOCANNON_HEAD = headBlock("medium_autocannon_head");
    public static final DeferredBlock<VisualUtilityBlock> ROCKET_LAUNCHER_HEAD = headBlock("rocket_launcher_head");
    public static final DeferredBlock<VisualUtilityBlock> SMALL_ROCKET_LAUNCHER_HEAD = headBlock("small_rocket_launcher_head");
    public static final DeferredBlock<VisualUtilityBlock> FLAMETHROWER_TURRET_HEAD = headBlock("flamethrower_turret_head");
    public static final DeferredBlock<VisualUtilityBlock> WATER_CANNON_TURRET_HEAD = headBlock("water_cannon_turret_head");
    public static final DeferredBlock<VisualUtilityBlock> SEARCHLIGHT_TURRET_HEAD = headBlock("searchlight_turret_head");
    public static final DeferredBlock<VisualUtilityBlock> TORCH_CANNON_HEAD = headBlock("torch_cannon_head");
    public static final DeferredBlock<VisualUtilityBlock> HARPOON_CANNON_HEAD = headBlock("harpoon_cannon_head");
    /**
     * The field gun's block entity type is registered below.
     */
    public static final DeferredBlock<FieldGunBlock> FIELD_GUN = BLOCKS.registerBlock("field_gun", FieldGunBlock::new, machine());
    public static final DeferredBlock<HarpoonCannonBlock> HARPOON_CANNON = BLOCKS.registerBlock("harpoon_cannon", HarpoonCannonBlock::new, machine());
    /**
     * The landing harpoon, crane end and harpoon anchor all drop nothing.
     */
    public static final DeferredBlock<LandingHarpoonBlock> LANDING_HARPOON = BLOCKS.registerBlock("landing_harpoon", LandingHarpoonBlock::new, machine().noLootTable());
    public static final DeferredBlock<PhysicalCraneEndBlock> PHYSICAL_CRANE_END = BLOCKS.registerBlock("physical_crane_end", PhysicalCraneEndBlock::new, machine().noLootTable());
    public static final DeferredBlock<PhysicalHarpoonAnchorBlock> PHYSICAL_HARPOON_ANCHOR = BLOCKS.registerBlock("physical_harpoon_anchor", PhysicalHarpoonAnchorBlock::new, machine().noLootTable());
    public static final DeferredBlock<StabilisingLegBlock> STABILISING_LEG = BLOCKS.registerBlock("stabilising_leg", StabilisingLegBlock::new, machine());
    /**
     * The bearing and the coupling receiver are the same class. Their items differ only in the
     * flag UniversalCouplerBlockItem receives.
     */
    public static final DeferredBlock<UniversalBearingBlock> UNIVERSAL_BEARING = BLOCKS.registerBlock("universal_bearing", UniversalBearingBlock::new, machine());
    public static final DeferredBlock<UniversalBearingBlock> UNIVERSAL_COUPLING_RECEIVER = BLOCKS.registerBlock("universal_coupling_receiver", UniversalBearingBlock::new, machine());

    /**
     * registerSimpleBlockItem makes a BlockItem with default properties for the given block.
     */
    public static final DeferredItem<BlockItem> SIGNAL_FLARE_CANNON_ITEM = ITEMS.registerSimpleBlockItem("signal_flare_cannon", SIGNAL_FLARE_CANNON);
    public static final DeferredItem<BlockItem> MEDIUM_CANNON_CONTROL_BASE_ITEM = ITEMS.registerSimpleBlockItem("medium_cannon_control_base", MEDIUM_CANNON_CONTROL_BASE);
    public static final DeferredItem<BlockItem> LARGE_CANNON_CONTROL_BASE_ITEM = ITEMS.registerSimpleBlockItem("large_cannon_control_base", LARGE_CANNON_CONTROL_BASE);
    /**
     * Each head item places its VisualUtilityBlock and stacks to 1.
     */
    public static final DeferredItem<TurretHeadItem> SIGNAL_FLARE_CANNON_BARREL_ITEM = headItem("signal_flare_cannon_barrel", SIGNAL_FLARE_CANNON_BARREL);
    public static final DeferredItem<TurretHeadItem> GRENADE_TURRET_HEAD_ITEM = headItem("grenade_turret_head", GRENADE_TURRET_HEAD);
    public static final DeferredItem<TurretHeadItem> GATLING_CANNON_HEAD_ITEM = headItem("gatling_cannon_head", GATLING_CANNON_HEAD);
    public static final DeferredItem<TurretHeadItem> MEDIUM_AUTOCANNON_HEAD_ITEM = headItem("medium_autocannon_head", MEDIUM_AUTOCANNON_HEAD);
    public static final DeferredItem<TurretHeadItem> ROCKET_LAUNCHER_HEAD_ITEM = headItem("rocket_launcher_head", ROCKET_LAUNCHER_HEAD);
    public static final DeferredItem<TurretHeadItem> SMALL_ROCKET_LAUNCHER_HEAD_ITEM = headItem("small_rocket_launcher_head", SMALL_ROCKET_LAUNCHER_HEAD);
    public static final DeferredItem<TurretHeadItem> FLAMETHROWER_TURRET_HEAD_ITEM = headItem("flamethrower_turret_head", FLAMETHROWER_TURRET_HEAD);
    public static final DeferredItem<TurretHeadItem> WATER_CANNON_TURRET_HEAD_ITEM = headItem("water_cannon_turret_head", WATER_CANNON_TURRET_HEAD);
    public static final DeferredItem<TurretHeadItem> SEARCHLIGHT_TURRET_HEAD_ITEM = headItem("searchlight_turret_head", SEARCHLIGHT_TURRET_HEAD);
    public static final DeferredItem<TurretHeadItem> TORCH_CANNON_HEAD_ITEM = headItem("torch_cannon_head", TORCH_CANNON_HEAD);
    public static final DeferredItem<TurretHeadItem> HARPOON_CANNON_HEAD_ITEM = headItem("harpoon_cannon_head", HARPOON_CANNON_HEAD);
    /**
     * From here the head and crane items are plain Items bound to no block, each stacking to 1.
     */
    public static final DeferredItem<Item> SMALL_GATLING_HEAD = ITEMS.register("small_gatling_head", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> MORTAR_HEAD = ITEMS.register("mortar_head", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> LARGE_CANNON_HEAD_ITEM = ITEMS.register("large_cannon_head", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> AIR_RAID_SIREN_HEAD_ITEM = ITEMS.register("air_raid_siren_head", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CRANE_HEAD_ITEM = ITEMS.register("crane_head", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> MEDIUM_CRANE_HEAD_ITEM = ITEMS.register("medium_crane_head", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> LARGE_CRANE_HEAD_ITEM = ITEMS.register("large_crane_head", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CREATE_COMPACT_CRANE_HEAD_ITEM = ITEMS.register("create_compact_crane_head", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CREATE_ARTICULATED_CRANE_HEAD_ITEM = ITEMS.register("create_articulated_crane_head", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CREATE_TELESCOPIC_CRANE_HEAD_ITEM = ITEMS.register("create_telescopic_crane_head", () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * SmallPivotCraneHeadItem, one per slot.
     */
    public static final DeferredItem<SmallPivotCraneHeadItem> SMALL_PIVOT_CRANE_HEAD_ITEM = ITEMS.register("small_pivot_crane_head", () -> new SmallPivotCraneHeadItem(new Item.Properties().stacksTo(1)));
    /**
     * Boom segments stack normally.
     */
    public static final DeferredItem<Item> CRANE_BOOM_SEGMENT = ITEMS.register("crane_boom_segment", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CRANE_HOOK_ATTACHMENT = ITEMS.register("crane_hook_attachment", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CRANE_CLAW_ATTACHMENT = ITEMS.register("crane_claw_attachment", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> CRANE_WINCH_ATTACHMENT = ITEMS.register("crane_winch_attachment", () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * CraneEndHandleItem, one per slot.
     */
    public static final DeferredItem<CraneEndHandleItem> CRANE_END_HANDLE = ITEMS.register("crane_end_handle", () -> new CraneEndHandleItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> ROPE = ITEMS.register("rope", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ROPED_HARPOON = ITEMS.register("roped_harpoon", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> LARGE_CANNON_SPENT_CASE = ITEMS.register("large_cannon_spent_case", () -> new Item(new Item.Properties()));
    /**
     * The two visual items are plain items with default stacking.
     */
    public static final DeferredItem<Item> GRENADE_ROUND_VISUAL = ITEMS.register("grenade_round_visual", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> SMOKE_CANISTER_VISUAL = ITEMS.register("smoke_canister_visual", () -> new Item(new Item.Properties()));
    /**
     * Registers "orange_smoke_grenade_rack". Unlike the rounds, coloured racks get no crate.
     */
    public static final DeferredItem<Item> ORANGE_SMOKE_GRENADE_RACK = smokeRack("orange");
    public static final DeferredItem<Item> MAGENTA_SMOKE_GRENADE_RACK = smokeRack("magenta");
    public static final DeferredItem<Item> LIGHT_BLUE_SMOKE_GRENADE_RACK = smokeRack("light_blue");
    public static final DeferredItem<Item> YELLOW_SMOKE_GRENADE_RACK = smokeRack("yellow");
    public static final DeferredItem<Item> LIME_SMOKE_GRENADE_RACK = smokeRack("lime");
    public static final DeferredItem<Item> PINK_SMOKE_GRENADE_RACK = smokeRack("pink");
    public static final DeferredItem<Item> GRAY_SMOKE_GRENADE_RACK = smokeRack("gray");
    public static final DeferredItem<Item> LIGHT_GRAY_SMOKE_GRENADE_RACK = smokeRack("light_gray");
    public static final DeferredItem<Item> CYAN_SMOKE_GRENADE_RACK = smokeRack("cyan");
    public static final DeferredItem<Item> PURPLE_SMOKE_GRENADE_RACK = smokeRack("purple");
    public static final DeferredItem<Item> BLUE_SMOKE_GRENADE_RACK = smokeRack("blue");
    public static final DeferredItem<Item> BROWN_SMOKE_GRENADE_RACK = smokeRack("brown");
    public static final DeferredItem<Item> GREEN_SMOKE_GRENADE_RACK = smokeRack("green");
    public static final DeferredItem<Item> RED_SMOKE_GRENADE_RACK = smokeRack("red");
    public static final DeferredItem<Item> BLACK_SMOKE_GRENADE_RACK = smokeRack("black");
    /**
     * Simple block item for the field gun.
     */
    public static final DeferredItem<BlockItem> FIELD_GUN_ITEM = ITEMS.registerSimpleBlockItem("field_gun", FIELD_GUN);
    public static final DeferredItem<BlockItem> HARPOON_CANNON_ITEM = ITEMS.registerSimpleBlockItem("harpoon_cannon", HARPOON_CANNON);
    public static final DeferredItem<BlockItem> LANDING_HARPOON_ITEM = ITEMS.registerSimpleBlockItem("landing_harpoon", LANDING_HARPOON);
    public static final DeferredItem<BlockItem> STABILISING_LEG_ITEM = ITEMS.registerSimpleBlockItem("stabilising_leg", STABILISING_LEG);
    /**
     * The bearing's coupler item takes true and the receiver's takes false.
     */
    public static final DeferredItem<UniversalCouplerBlockItem> UNIVERSAL_BEARING_ITEM = ITEMS.register("universal_bearing",
            () -> new UniversalCouplerBlockItem(UNIVERSAL_BEARING.get(), new Item.Properties(), true));
    public static final DeferredItem<UniversalCouplerBlockItem> UNIVERSAL_COUPLING_RECEIVER_ITEM = ITEMS.register("universal_coupling_receiver",
            () -> new UniversalCouplerBlockItem(UNIVERSAL_COUPLING_RECEIVER.get(), new Item.Properties(), false));

    /**
     * One type is shared by the flare cannon and both control bases, so the fluid and item
     * capabilities registered for it apply to all three.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SignalFlareCannonBlockEntity>> SIGNAL_FLARE_CANNON_BE = BLOCK_ENTITIES.register("signal_flare_cannon",
            () -> BlockEntityType.Builder.of(SignalFlareCannonBlockEntity::new, SIGNAL_FLARE_CANNON.get(), MEDIUM_CANNON_CONTROL_BASE.get(), LARGE_CANNON_CONTROL_BASE.get()).build(null));
    /**
     * Valid only on the field gun.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FieldGunBlockEntity>> FIELD_GUN_BE = BLOCK_ENTITIES.register("field_gun",
            () -> BlockEntityType.Builder.of(FieldGunBlockEntity::new, FIELD_GUN.get()).build(null));
    /**
     * Valid only on the harpoon cannon.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HarpoonCannonBlockEntity>> HARPOON_CANNON_BE = BLOCK_ENTITIES.register("harpoon_cannon",
            () -> BlockEntityType.Builder.of(HarpoonCannonBlockEntity::new, HARPOON_CANNON.get()).build(null));
    /**
     * Valid only on the landing harpoon.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LandingHarpoonBlockEntity>> LANDING_HARPOON_BE = BLOCK_ENTITIES.register("landing_harpoon",
            () -> BlockEntityType.Builder.of(LandingHarpoonBlockEntity::new, LANDING_HARPOON.get()).build(null));
    /**
     * The crane end and the harpoon anchor share this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhysicalCraneEndBlockEntity>> PHYSICAL_CRANE_END_BE = BLOCK_ENTITIES.register("physical_crane_end",
            () -> BlockEntityType.Builder.of(PhysicalCraneEndBlockEntity::new, PHYSICAL_CRANE_END.get(), PHYSICAL_HARPOON_ANCHOR.get()).build(null));
    /**
     * Valid only on the stabilising leg.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StabilisingLegBlockEntity>> STABILISING_LEG_BE = BLOCK_ENTITIES.register("stabilising_leg",
            () -> BlockEntityType.Builder.of(StabilisingLegBlockEntity::new, STABILISING_LEG.get()).build(null));
    /**
     * The bearing and the coupling receiver share this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UniversalBearingBlockEntity>> UNIVERSAL_BEARING_BE = BLOCK_ENTITIES.register("universal_bearing",
            () -> BlockEntityType.Builder.of(UniversalBearingBlockEntity::new, UNIVERSAL_BEARING.get(), UNIVERSAL_COUPLING_RECEIVER.get()).build(null));
    // The work light: the base with its crank and dials, the poles it raises and the lamp head on top.
    public static final DeferredBlock<WorkLightBaseBlock> WORK_LIGHT_BASE = BLOCKS.registerBlock("work_light_base", WorkLightBaseBlock::new, machine());
    /**
     * A BlockItem for the base; the pole and head get no item.
     */
    public static final DeferredItem<BlockItem> WORK_LIGHT_BASE_ITEM = blockItem("work_light_base", WORK_LIGHT_BASE);
    /**
     * The poles drop nothing.
     */
    public static final DeferredBlock<VisualUtilityBlock> WORK_LIGHT_POLE = BLOCKS.registerBlock("work_light_pole", VisualUtilityBlock::new, machine().noLootTable());
    /**
     * The head drops nothing; it has a block entity type of its own.
     */
    public static final DeferredBlock<WorkLightHeadBlock> WORK_LIGHT_HEAD = BLOCKS.registerBlock("work_light_head", WorkLightHeadBlock::new, machine().noLootTable());
    /**
     * The head, support and dial render parts carry only models.
     */
    public static final DeferredBlock<CannonRenderPartBlock> WORK_LIGHT_HEAD_RENDER = workLightPart("work_light_head_render");
    public static final DeferredBlock<CannonRenderPartBlock> WORK_LIGHT_HEAD_SUPPORT_RENDER = workLightPart("work_light_head_support_render");
    public static final DeferredBlock<CannonRenderPartBlock> WORK_LIGHT_TURN_DIAL_RENDER = workLightPart("work_light_turn_dial_render");
    public static final DeferredBlock<CannonRenderPartBlock> WORK_LIGHT_TILT_DIAL_RENDER = workLightPart("work_light_tilt_dial_render");
    /**
     * Each call builds fresh properties with no occlusion and no loot table, the same set
     * renderPart uses.
     */
    private static DeferredBlock<CannonRenderPartBlock> workLightPart(String name) {
        return BLOCKS.registerBlock(name, CannonRenderPartBlock::new, BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    }
    /**
     * Valid only on the work light base.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkLightBaseBlockEntity>> WORK_LIGHT_BASE_BE = BLOCK_ENTITIES.register("work_light_base",
            () -> BlockEntityType.Builder.of(WorkLightBaseBlockEntity::new, WORK_LIGHT_BASE.get()).build(null));
    /**
     * Valid only on the work light head block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkLightHeadBlockEntity>> WORK_LIGHT_HEAD_BE = BLOCK_ENTITIES.register("work_light_head",
            () -> BlockEntityType.Builder.of(WorkLightHeadBlockEntity::new, WORK_LIGHT_HEAD.get()).build(null));
    // The lectern control panel: its item carries a cannon link to the placed panel.
    public static final DeferredBlock<LecternControlPanelBlock> LECTERN_CONTROL_PANEL = BLOCKS.registerBlock("lectern_control_panel", LecternControlPanelBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD).noOcclusion());
    /**
     * LecternControlPanelItem is built with the panel block and stacks to 1.
     */
    public static final DeferredItem<LecternControlPanelItem> LECTERN_CONTROL_PANEL_ITEM = ITEMS.register("lectern_control_panel",
            () -> new LecternControlPanelItem(LECTERN_CONTROL_PANEL.get(), new Item.Properties().stacksTo(1)));
    /**
     * Valid only on the lectern control panel.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LecternControlPanelBlockEntity>> LECTERN_CONTROL_PANEL_BE = BLOCK_ENTITIES.register("lectern_control_panel",
            () -> BlockEntityType.Builder.of(LecternControlPanelBlockEntity::new, LECTERN_CONTROL_PANEL.get()).build(null));
    /**
     * Valid only on the lower tripod scope block, not its upper halves.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TripodScopeBlockEntity>> TRIPOD_SCOPE_BE = BLOCK_ENTITIES.register("tripod_scope",
            () -> BlockEntityType.Builder.of(TripodScopeBlockEntity::new, TRIPOD_SPOTTING_SCOPE.get()).build(null));

    /**
     * A half-block hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HarpoonProjectile>> HARPOON_PROJECTILE = ENTITY_TYPES.register("harpoon_projectile",
            () -> EntityType.Builder.<HarpoonProjectile>of(HarpoonProjectile::new, MobCategory.MISC).sized(0.5f, 0.5f).build("harpoon_projectile"));
    /**
     * A 0.4 block hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RocketLauncherProjectile>> ROCKET_LAUNCHER_PROJECTILE = ENTITY_TYPES.register("rocket_launcher_projectile",
            () -> EntityType.Builder.<RocketLauncherProjectile>of(RocketLauncherProjectile::new, MobCategory.MISC).sized(0.4f, 0.4f).build("rocket_launcher_projectile"));
    /**
     * A quarter-block hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmallRocketProjectile>> SMALL_ROCKET_PROJECTILE = ENTITY_TYPES.register("small_rocket_projectile",
            () -> EntityType.Builder.<SmallRocketProjectile>of(SmallRocketProjectile::new, MobCategory.MISC).sized(0.25f, 0.25f).build("small_rocket_projectile"));
    /**
     * A 0.4 block hitbox, the same as the rocket launcher projectile.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LargeCannonShellProjectile>> LARGE_CANNON_SHELL_PROJECTILE = ENTITY_TYPES.register("large_cannon_shell_projectile",
            () -> EntityType.Builder.<LargeCannonShellProjectile>of(LargeCannonShellProjectile::new, MobCategory.MISC).sized(0.4f, 0.4f).build("large_cannon_shell_projectile"));

    /**
     * The link menu, built through IMenuTypeExtension.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CannonLinkMenu>> CANNON_LINK_MENU = MENU_TYPES.register("cannon_link",
            () -> IMenuTypeExtension.create(CannonLinkMenu::new));
    /**
     * createVariableRangeEvent makes the hearing range grow with the volume the sound is played
     * at. The event's id is "torchcannon:air_raid_siren".
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AIR_RAID_SIREN_SOUND = SOUND_EVENTS.register("air_raid_siren",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "air_raid_siren")));

    // The parts the turret head, crane and rocket renderers draw: blocks that only carry a model,
    // never placed, each turned by the renderer or set to the mount face it is given.
    public static final DeferredBlock<CannonRenderPartBlock> AIR_RAID_SIREN_HEAD_RENDER = renderPart("air_raid_siren_head_render");
    /**
     * Render parts are registered by renderPart, a static method, so these field initialisers may
     * call it even though it is declared below them.
     */
    public static final DeferredBlock<CannonRenderPartBlock> AIR_RAID_SIREN_ROTOR_RENDER = renderPart("air_raid_siren_rotor_render");
    public static final DeferredBlock<CannonRenderPartBlock> COMPACT_HEAD_YOKE_RENDER = renderPart("compact_head_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_BASE_RENDER = renderPart("crane_base_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_CLAW_OPEN_RENDER = renderPart("crane_claw_open_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_CLAW_RENDER = renderPart("crane_claw_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_HOOK_RENDER = renderPart("crane_hook_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_PISTON_CYLINDER_RENDER = renderPart("crane_piston_cylinder_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_PISTON_ROD_RENDER = renderPart("crane_piston_rod_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_SEGMENT_RENDER = renderPart("crane_segment_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_WINCH_DRUM_RENDER = renderPart("crane_winch_drum_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_WINCH_RENDER = renderPart("crane_winch_render");
    public static final DeferredBlock<CannonRenderPartBlock> CRANE_YOKE_RENDER = renderPart("crane_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_BASE_RENDER = renderPart("create_crane_base_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_CLAW_OPEN_RENDER = renderPart("create_crane_claw_open_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_CLAW_RENDER = renderPart("create_crane_claw_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_HOOK_RENDER = renderPart("create_crane_hook_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_PISTON_CYLINDER_RENDER = renderPart("create_crane_piston_cylinder_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_PISTON_ROD_RENDER = renderPart("create_crane_piston_rod_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_SEGMENT_RENDER = renderPart("create_crane_segment_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_WINCH_DRUM_RENDER = renderPart("create_crane_winch_drum_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_WINCH_RENDER = renderPart("create_crane_winch_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_CRANE_YOKE_RENDER = renderPart("create_crane_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_LARGE_CRANE_BASE_RENDER = renderPart("create_large_crane_base_render");
    public static final DeferredBlock<CannonRenderPartBlock> CREATE_MEDIUM_CRANE_BASE_RENDER = renderPart("create_medium_crane_base_render");
    public static final DeferredBlock<CannonRenderPartBlock> FLAMETHROWER_TURRET_HEAD_RENDER = renderPart("flamethrower_turret_head_render");
    /**
     * Like each part here, it has no block item and no loot table.
     */
    public static final DeferredBlock<CannonRenderPartBlock> FLAMETHROWER_YOKE_RENDER = renderPart("flamethrower_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> GATLING_AMMO_DRUM_RENDER = renderPart("gatling_ammo_drum_render");
    public static final DeferredBlock<CannonRenderPartBlock> GATLING_BARRELS_RENDER = renderPart("gatling_barrels_render");
    public static final DeferredBlock<CannonRenderPartBlock> GATLING_BARRELS_SECOND_RENDER = renderPart("gatling_barrels_second_render");
    public static final DeferredBlock<CannonRenderPartBlock> GATLING_CANNON_HEAD_RENDER = renderPart("gatling_cannon_head_render");
    public static final DeferredBlock<CannonRenderPartBlock> GRENADE_BARREL_RENDER = renderPart("grenade_barrel_render");
    public static final DeferredBlock<CannonRenderPartBlock> GRENADE_TURRET_HEAD_RENDER = renderPart("grenade_turret_head_render");
    public static final DeferredBlock<CannonRenderPartBlock> GRENADE_YOKE_RENDER = renderPart("grenade_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> HARPOON_STATIONARY_RENDER = renderPart("harpoon_stationary_render");
    public static final DeferredBlock<CannonRenderPartBlock> LARGE_CANNON_BARREL_RENDER = renderPart("large_cannon_barrel_render");
    public static final DeferredBlock<CannonRenderPartBlock> LARGE_CANNON_BREECH_OPEN_RENDER = renderPart("large_cannon_breech_open_render");
    public static final DeferredBlock<CannonRenderPartBlock> LARGE_CANNON_BREECH_RENDER = renderPart("large_cannon_breech_render");
    public static final DeferredBlock<CannonRenderPartBlock> LARGE_CANNON_CHAMBER_RENDER = renderPart("large_cannon_chamber_render");
    public static final DeferredBlock<CannonRenderPartBlock> LARGE_CANNON_CYLINDER_RENDER = renderPart("large_cannon_cylinder_render");
    public static final DeferredBlock<CannonRenderPartBlock> LARGE_CANNON_MUZZLE_RENDER = renderPart("large_cannon_muzzle_render");
    public static final DeferredBlock<CannonRenderPartBlock> LARGE_CRANE_BASE_RENDER = renderPart("large_crane_base_render");
    public static final DeferredBlock<CannonRenderPartBlock> MEDIUM_AUTOCANNON_HEAD_RENDER = renderPart("medium_autocannon_head_render");
    public static final DeferredBlock<CannonRenderPartBlock> MEDIUM_AUTOCANNON_LEFT_BARREL_RENDER = renderPart("medium_autocannon_left_barrel_render");
    public static final DeferredBlock<CannonRenderPartBlock> MEDIUM_AUTOCANNON_RIGHT_BARREL_RENDER = renderPart("medium_autocannon_right_barrel_render");
    public static final DeferredBlock<CannonRenderPartBlock> MEDIUM_AUTOCANNON_YOKE_RENDER = renderPart("medium_autocannon_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> MEDIUM_CRANE_BASE_RENDER = renderPart("medium_crane_base_render");
    public static final DeferredBlock<CannonRenderPartBlock> MEDIUM_CRANE_YOKE_RENDER = renderPart("medium_crane_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> MORTAR_RENDER = renderPart("mortar_render");
    public static final DeferredBlock<CannonRenderPartBlock> ROCKET_LAUNCHER_BODY_RENDER = renderPart("rocket_launcher_body_render");
    public static final DeferredBlock<CannonRenderPartBlock> ROCKET_LAUNCHER_ROCKET_RENDER = renderPart("rocket_launcher_rocket_render");
    public static final DeferredBlock<CannonRenderPartBlock> ROCKET_LAUNCHER_YOKE_RENDER = renderPart("rocket_launcher_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> SEARCHLIGHT_TURRET_HEAD_RENDER = renderPart("searchlight_turret_head_render");
    public static final DeferredBlock<CannonRenderPartBlock> SEARCHLIGHT_YOKE_RENDER = renderPart("searchlight_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> SIGNAL_FLARE_BARREL_RENDER = renderPart("signal_flare_barrel_render");
    public static final DeferredBlock<CannonRenderPartBlock> SIGNAL_FLARE_YOKE_RENDER = renderPart("signal_flare_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> SMALL_GATLING_BODY_RENDER = renderPart("small_gatling_body_render");
    public static final DeferredBlock<CannonRenderPartBlock> SMALL_GATLING_FEED_RENDER = renderPart("small_gatling_feed_render");
    public static final DeferredBlock<CannonRenderPartBlock> SMALL_GATLING_ROTOR_RENDER = renderPart("small_gatling_rotor_render");
    public static final DeferredBlock<CannonRenderPartBlock> SMALL_GATLING_YOKE_RENDER = renderPart("small_gatling_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> SMALL_PIVOT_CRANE_MOVING_RENDER = renderPart("small_pivot_crane_moving_render");
    public static final DeferredBlock<CannonRenderPartBlock> SMALL_ROCKET_LAUNCHER_BODY_RENDER = renderPart("small_rocket_launcher_body_render");
    public static final DeferredBlock<CannonRenderPartBlock> SMALL_ROCKET_LAUNCHER_YOKE_RENDER = renderPart("small_rocket_launcher_yoke_render");
    public static final DeferredBlock<CannonRenderPartBlock> SMALL_ROCKET_RENDER = renderPart("small_rocket_render");
    public static final DeferredBlock<CannonRenderPartBlock> SUPPLIED_CRANE_PISTON_INNER_RENDER = renderPart("supplied_crane_piston_inner_render");
    public static final DeferredBlock<CannonRenderPartBlock> SUPPLIED_CRANE_PISTON_MIDDLE_RENDER = renderPart("supplied_crane_piston_middle_render");
    public static final DeferredBlock<CannonRenderPartBlock> SUPPLIED_CRANE_PISTON_OUTER_RENDER = renderPart("supplied_crane_piston_outer_render");
    public static final DeferredBlock<CannonRenderPartBlock> WATER_CANNON_TURRET_HEAD_RENDER = renderPart("water_cannon_turret_head_render");
    public static final DeferredBlock<CannonRenderPartBlock> WATER_CANNON_YOKE_RENDER = renderPart("water_cannon_yoke_render");
    /**
     * Each call gets fresh Properties with no occlusion and no loot table.
     */
    private static DeferredBlock<CannonRenderPartBlock> renderPart(String name) {
        return BLOCKS.registerBlock(name, CannonRenderPartBlock::new, BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    }

    /**
     * The part number goes into both the id and the block's constructor; 2 gives
     * "plotting_table_part_2".
     */
    private static DeferredBlock<PlottingTablePartBlock> plottingTablePart(int part) {
        return BLOCKS.registerBlock("plotting_table_part_" + part, properties -> new PlottingTablePartBlock(part, properties),
                BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD).noOcclusion().noLootTable());
    }

    /**
     * Heads use the same machine() properties as the bases, loot table included.
     */
    private static DeferredBlock<VisualUtilityBlock> headBlock(String name) {
        return BLOCKS.registerBlock(name, VisualUtilityBlock::new, machine());
    }

    /**
     * The item's supplier calls head.get() only during item registration, after the blocks exist.
     */
    private static DeferredItem<TurretHeadItem> headItem(String name, DeferredBlock<? extends VisualUtilityBlock> head) {
        return ITEMS.register(name, () -> new TurretHeadItem(head.get(), new Item.Properties().stacksTo(1)));
    }

    /** A coloured smoke grenade rack; its path is the key SmokeGrenadeColors reads its colour by. */
    private static DeferredItem<Item> smokeRack(String colour) {
        // The item itself is plain; only its registry path carries the colour.
        return ITEMS.register(colour + "_smoke_grenade_rack", () -> new Item(new Item.Properties()));
    }


    /** The loader builds this with the mod bus, on which every register must be attached before registration runs. */
    public TorchCannon(IEventBus modEventBus, ModContainer modContainer) {
        // The registry events fire after construction, so each register must be attached here for
        // its entries to be added. Every entry was already queued during static initialisation,
        // which ran when the class loaded.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // The boarding ramp module attaches its own registers to the same bus.
        BoardingRampMod.register(modEventBus);
        // The bundled fuel pump registries are attached to the same mod bus as this class's
        // registers.
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        // Fluid types and fluids are separate registers, and both are attached.
        ModFluids.TYPES.register(modEventBus);
        ModFluids.FLUIDS.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        // Two capability listeners go on the mod bus, the fuel pump registries' and this class's.
        modEventBus.addListener(ModCapabilities::registerCapabilities);
        modEventBus.addListener(TorchCannon::registerCapabilities);
        // Goes on the game bus rather than the mod bus, because server tick events fire there;
        // addListener infers the event type from the method's parameter.
        NeoForge.EVENT_BUS.addListener(EscapeRopeBagItem::serverTick);

        // Runs after registration, so holders can be resolved inside it.
        modEventBus.addListener(TorchCannon::commonSetup);
        // Network payloads are registered through a mod-bus listener.
        modEventBus.addListener(CannonNetwork::registerPayloads);
        // A second game-bus server tick hook.
        NeoForge.EVENT_BUS.addListener(ButcheryCompat::serverTick);
    }

    /**
     * FUELING_PORT.get() is bound by the time common setup runs. The behaviour is keyed by the
     * port block, so it applies to every fueling port a contraption carries.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // A fueling port carried by a contraption still takes the nozzle.
        MovingInteractionBehaviour.REGISTRY.register(FUELING_PORT.get(), new MovingFuelingPortInteraction());
    }

    /** What the mod's block entities offer to pipes, funnels and cables, side by side. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each provider is called with the block entity and the side asked about, which may be
        // null. The pulp machine offers both a fluid and an item handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, PULP_MACHINE_BE.get(), PulpMachineBlockEntity::fluidHandler);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, PULP_MACHINE_BE.get(), PulpMachineBlockEntity::itemHandler);
        // SIGNAL_FLARE_CANNON_BE also covers both control bases, so these two capabilities apply
        // to them as well.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, SIGNAL_FLARE_CANNON_BE.get(), SignalFlareCannonBlockEntity::getAutomationFluidHandler);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, SIGNAL_FLARE_CANNON_BE.get(), SignalFlareCannonBlockEntity::getAutomationItemHandler);
        // Covers both pump sizes, since they share FUEL_PUMP_BE.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, FUEL_PUMP_BE.get(), FuelPumpBlockEntity::fluidHandler);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, FUELING_PORT_BE.get(), FuelingPortBlockEntity::fluidHandler);
        // The lambda ignores the side, so every side of the endpoint reaches the same bridge
        // handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, DIAGONAL_PIPE_ENDPOINT_BE.get(), (pipe, side) -> pipe.bridge());
        // Energy is offered by every block on the radio mast type, the medical blocks included.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, RADIO_MAST_BE.get(), RadioMastBlockEntity::energyStorage);
    }

    /**
     * Strength 2 and no occlusion, freshly built on each call.
     */
    private static BlockBehaviour.Properties radioProperties() {
        return BlockBehaviour.Properties.of().strength(2.0f).noOcclusion();
    }

    /**
     * A plain BlockItem with default properties; the supplier puts off block.get() until items
     * register.
     */
    private static DeferredItem<BlockItem> blockItem(String name, DeferredBlock<? extends Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * The model string doubles as the registry id, so "radio_base" names both the item and its
     * model argument.
     */
    private static DeferredItem<RadioEquipmentBlockItem> radioItem(String model, DeferredBlock<? extends Block> block) {
        return ITEMS.register(model, () -> new RadioEquipmentBlockItem(block.get(), new Item.Properties(), model));
    }
}
