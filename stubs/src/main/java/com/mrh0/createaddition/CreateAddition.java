// Stand-in for Create Crafts & Additions (a mod not served here): its entry class, registering only what this mod's runs use.
package com.mrh0.createaddition;

import com.mrh0.createaddition.blocks.connector.SmallConnectorBlock;
import com.mrh0.createaddition.blocks.connector.SmallConnectorBlockEntity;
import com.mrh0.createaddition.item.WireSpool;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Crafts & Additions as a run loads it beside this mod: the small connector, the wires and their spools. */
@Mod(CreateAddition.MODID)
public final class CreateAddition {
    public static final String MODID = "createaddition";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    public static final DeferredBlock<SmallConnectorBlock> SMALL_CONNECTOR =
            BLOCKS.register("small_connector", () -> new SmallConnectorBlock(BlockBehaviour.Properties.of().strength(0.5f).noOcclusion()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmallConnectorBlockEntity>> SMALL_CONNECTOR_BE =
            BLOCK_ENTITIES.register("small_connector", () -> BlockEntityType.Builder.of(SmallConnectorBlockEntity::new, SMALL_CONNECTOR.get()).build(null));
    public static final DeferredItem<BlockItem> SMALL_CONNECTOR_ITEM =
            ITEMS.register("small_connector", () -> new BlockItem(SMALL_CONNECTOR.get(), new Item.Properties()));
    public static final DeferredItem<Item> COPPER_WIRE = ITEMS.register("copper_wire", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ELECTRUM_WIRE = ITEMS.register("electrum_wire", () -> new Item(new Item.Properties()));
    public static final DeferredItem<WireSpool> COPPER_SPOOL = ITEMS.register("copper_spool", () -> new WireSpool(new Item.Properties()));
    public static final DeferredItem<WireSpool> ELECTRUM_SPOOL = ITEMS.register("electrum_spool", () -> new WireSpool(new Item.Properties()));
    public static final DeferredItem<WireSpool> FESTIVE_SPOOL = ITEMS.register("festive_spool", () -> new WireSpool(new Item.Properties()));

    public CreateAddition(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                SMALL_CONNECTOR_BE.get(), (connector, side) -> connector.getEnergy()));
    }
}
