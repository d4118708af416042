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
import com.example.examplemod.block.PulpMachineBlock;
import com.example.examplemod.blockentity.PulpMachineBlockEntity;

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
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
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
    }

    /** What the mod's block entities offer to pipes, funnels and cables, side by side. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, PULP_MACHINE_BE.get(), PulpMachineBlockEntity::fluidHandler);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, PULP_MACHINE_BE.get(), PulpMachineBlockEntity::itemHandler);
    }
}
