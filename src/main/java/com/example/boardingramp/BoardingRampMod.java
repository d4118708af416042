/*
 * Registers the boarding ramp's blocks, item and block entity type through NeoForge deferred
 * registers, adds the item to a creative tab, and attaches the winder renderer. The three
 * registers are filled on the mod event bus once register is called. Suppliers such as those for
 * RAMP_ITEM and WINDER_BE call get() on the winder blocks lazily, so they resolve only after
 * blocks have been registered. registerRenderer is a separate client event handler that callers
 * must wire up themselves.
 */
package com.example.boardingramp;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BoardingRampMod {
    public static final String MODID = "boardingramp";

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    /** Winder block registered as "boarding_ramp" (elevation=false). */
    public static final DeferredBlock<RampWinderBlock> EXTENSION_WINDER = BLOCKS.registerBlock(
            "boarding_ramp", p -> new RampWinderBlock(false, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0f).sound(SoundType.COPPER).noOcclusion());

    /** Winder block registered as "boarding_ramp_elevation_winder" (elevation=true). */
    public static final DeferredBlock<RampWinderBlock> ELEVATION_WINDER = BLOCKS.registerBlock(
            "boarding_ramp_elevation_winder", p -> new RampWinderBlock(true, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0f).sound(SoundType.COPPER).noOcclusion());

    /**
     * noLootTable means a broken deck drops nothing; of the blocks, only the extension winder has
     * an item.
     */
    public static final DeferredBlock<RampDeckBlock> RAMP_DECK = BLOCKS.registerBlock(
            "boarding_ramp_deck", RampDeckBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD)
                    .noLootTable().noOcclusion());

    /**
     * The item places EXTENSION_WINDER; no item is registered here for the elevation winder or the
     * deck.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> RAMP_ITEM = ITEMS.register(
            "boarding_ramp", () -> new net.minecraft.world.item.BlockItem(EXTENSION_WINDER.get(), new Item.Properties().stacksTo(16)));

    /**
     * A single block entity type is shared by both winder blocks; build(null) supplies no data
     * fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RampWinderBlockEntity>> WINDER_BE =
            BLOCK_ENTITIES.register("boarding_ramp_winder",
                    () -> BlockEntityType.Builder.of(RampWinderBlockEntity::new, EXTENSION_WINDER.get(), ELEVATION_WINDER.get()).build(null));

    /**
     * Must receive the mod event bus before registration runs, or the deferred holders are never
     * bound.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus); ITEMS.register(bus); BLOCK_ENTITIES.register(bus);
        bus.addListener(BoardingRampMod::tab);
    }

    private static void tab(net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent e) {
        // The event fires once per tab, so the key check limits the item to the functional blocks
        // tab.
        if (e.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) e.accept(RAMP_ITEM.get());
    }

    /**
     * The renderer is bound to the shared winder type, so both winder blocks draw through it.
     */
    public static void registerRenderer(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers e) {
        e.registerBlockEntityRenderer(WINDER_BE.get(), BoardingRampRenderer::new);
    }
}
