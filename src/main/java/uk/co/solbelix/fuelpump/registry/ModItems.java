/*
 * Registers the mod's items under the fuelpump namespace through one deferred item register: a
 * plain block item for each machine, structure and pump block, and two handheld tools built from
 * shared nozzle properties. The item holders are bound only once registration has run, so calling
 * get() on them, as isNozzle does, works only after that point.
 */
package uk.co.solbelix.fuelpump.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import uk.co.solbelix.fuelpump.item.FuelNozzleItem;

/**
 * Item registry.
 *
 * <p>Each machine/structure block gets a {@code BlockItem}; the two handheld
 * nozzles are {@link FuelNozzleItem}s.
 */
public final class ModItems {

    /**
     * Every entry below goes through this register, so the item ids take the form fuelpump:<name>,
     * for example fuelpump:compact_pump.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fuelpump");

    // ---- Machine / structure block items ----

    public static final DeferredItem<BlockItem> COMPACT_PUMP =
            ITEMS.registerSimpleBlockItem("compact_pump", ModBlocks.COMPACT_PUMP);

    /**
     * Each simple block item takes the block holder from ModBlocks and reads the block only when
     * the item supplier runs, not when this field is initialised.
     */
    public static final DeferredItem<BlockItem> PUMP_UNIT =
            ITEMS.registerSimpleBlockItem("pump_unit", ModBlocks.PUMP_UNIT);

    public static final DeferredItem<BlockItem> DELIVERY_REEL =
            ITEMS.registerSimpleBlockItem("delivery_reel", ModBlocks.DELIVERY_REEL);

    public static final DeferredItem<BlockItem> SUCTION_REEL =
            ITEMS.registerSimpleBlockItem("suction_reel", ModBlocks.SUCTION_REEL);

    public static final DeferredItem<BlockItem> AIR_COMPRESSOR =
            ITEMS.registerSimpleBlockItem("air_compressor", ModBlocks.AIR_COMPRESSOR);

    public static final DeferredItem<BlockItem> COMPRESSED_AIR_TANK =
            ITEMS.registerSimpleBlockItem("compressed_air_tank", ModBlocks.COMPRESSED_AIR_TANK);

    // ---- Fuel pump block items ----

    public static final DeferredItem<BlockItem> FUEL_PUMP =
            ITEMS.registerSimpleBlockItem("fuel_pump", ModBlocks.FUEL_PUMP);

    public static final DeferredItem<BlockItem> FUEL_PUMP_VINTAGE =
            ITEMS.registerSimpleBlockItem("fuel_pump_vintage", ModBlocks.FUEL_PUMP_VINTAGE);

    public static final DeferredItem<BlockItem> FUEL_PUMP_INDUSTRIAL =
            ITEMS.registerSimpleBlockItem("fuel_pump_industrial", ModBlocks.FUEL_PUMP_INDUSTRIAL);

    public static final DeferredItem<BlockItem> FUEL_PORT =
            ITEMS.registerSimpleBlockItem("fuel_port", ModBlocks.FUEL_PORT);

    // ---- Handheld components ----

    /** Handheld delivery nozzle. */
    public static final DeferredItem<FuelNozzleItem> FUEL_NOZZLE =
            ITEMS.register("fuel_nozzle", () -> new FuelNozzleItem(nozzleProperties()));

    /** Handheld suction intake. */
    public static final DeferredItem<FuelNozzleItem> SUCTION_INTAKE =
            ITEMS.register("suction_intake", () -> new FuelNozzleItem(nozzleProperties()));

    /**
     * Shared base properties for the two handheld nozzles: a single-stack item that grants
     * extended block-interaction reach while held in the main hand.
     */
    private static Item.Properties nozzleProperties() {
        // The modifier adds 3.5 to block interaction range only while the item is in the main
        // hand, so the default reach of 4.5 becomes 8.0. Both nozzles use the same modifier id.
        ItemAttributeModifiers reach = ItemAttributeModifiers.builder()
                .add(
                        Attributes.BLOCK_INTERACTION_RANGE,
                        new AttributeModifier(
                                ResourceLocation.fromNamespaceAndPath("fuelpump", "nozzle_block_reach"),
                                3.5,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
        // Each call builds a fresh Properties instance, so the two nozzle items do not share one
        // mutable object; stacksTo(1) keeps each tool as a single unstackable item.
        return new Item.Properties().stacksTo(1).attributes(reach);
    }

    /** Does this stack hold one of our handheld delivery/suction tools? */
    public static boolean isNozzle(ItemStack stack) {
        // Matching is by item alone, ignoring count and components, and an empty stack matches
        // neither tool.
        return stack.is(FUEL_NOZZLE.get()) || stack.is(SUCTION_INTAKE.get());
    }

    /**
     * The private constructor keeps this a static holder that is never instantiated.
     */
    private ModItems() {
    }
}
