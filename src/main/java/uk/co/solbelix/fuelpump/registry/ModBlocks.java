/*
 * Registers every block the mod adds under the fuelpump namespace through one deferred register.
 * The six modular machines share one set of properties built by machine, and differ only in their
 * ModularPumpBlock kind. The three standalone pumps and two of their part blocks share identical
 * metal properties. The drum, hose housing and intake have no loot table, and the drum render part
 * cannot be broken.
 */
package uk.co.solbelix.fuelpump.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import uk.co.solbelix.fuelpump.block.FuelPortBlock;
import uk.co.solbelix.fuelpump.block.FuelPumpBlock;
import uk.co.solbelix.fuelpump.block.FuelPumpPartBlock;
import uk.co.solbelix.fuelpump.block.ModularPumpBlock;
import uk.co.solbelix.fuelpump.block.SuctionIntakeBlock;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fuelpump");

    /**
     * Each modular machine differs only in its Kind; behaviour that depends on kind, such as which
     * faces expose fluid, switches on this value.
     */
    public static final DeferredBlock<ModularPumpBlock> COMPACT_PUMP = BLOCKS.register(
            "compact_pump", () -> machine(ModularPumpBlock.Kind.COMPACT));
    public static final DeferredBlock<ModularPumpBlock> PUMP_UNIT = BLOCKS.register(
            "pump_unit", () -> machine(ModularPumpBlock.Kind.PUMP));
    public static final DeferredBlock<ModularPumpBlock> DELIVERY_REEL = BLOCKS.register(
            "delivery_reel", () -> machine(ModularPumpBlock.Kind.DELIVERY));
    public static final DeferredBlock<ModularPumpBlock> SUCTION_REEL = BLOCKS.register(
            "suction_reel", () -> machine(ModularPumpBlock.Kind.SUCTION));
    public static final DeferredBlock<ModularPumpBlock> AIR_COMPRESSOR = BLOCKS.register(
            "air_compressor", () -> machine(ModularPumpBlock.Kind.COMPRESSOR));
    public static final DeferredBlock<ModularPumpBlock> COMPRESSED_AIR_TANK = BLOCKS.register(
            "compressed_air_tank", () -> machine(ModularPumpBlock.Kind.AIR_TANK));

    /**
     * noLootTable means breaking the intake drops nothing.
     */
    public static final DeferredBlock<SuctionIntakeBlock> SUCTION_INTAKE = BLOCKS.register(
            "suction_intake", () -> new SuctionIntakeBlock(BlockBehaviour.Properties.of()
                    .strength(3.5F).noOcclusion().noLootTable()));
    /**
     * Plain Block instances with no loot table and no occlusion, so they drop nothing when broken
     * and do not hide neighbouring faces.
     */
    public static final DeferredBlock<Block> MODULAR_DRUM = BLOCKS.register("modular_drum", () -> new Block(
            BlockBehaviour.Properties.of().noOcclusion().noLootTable()));
    public static final DeferredBlock<Block> CRANE_HOSE_HOUSING = BLOCKS.register("crane_hose_housing", () -> new Block(
            BlockBehaviour.Properties.of().noOcclusion().noLootTable()));

    /**
     * The three pump variants share FuelPumpBlock and identical properties: hardness 3.5, metal
     * sounds, and drops only with the correct tool.
     */
    public static final DeferredBlock<FuelPumpBlock> FUEL_PUMP = BLOCKS.register(
            "fuel_pump", () -> new FuelPumpBlock(BlockBehaviour.Properties.of()
                    .strength(3.5F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    public static final DeferredBlock<FuelPumpBlock> FUEL_PUMP_VINTAGE = BLOCKS.register(
            "fuel_pump_vintage", () -> new FuelPumpBlock(BlockBehaviour.Properties.of()
                    .strength(3.5F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    public static final DeferredBlock<FuelPumpBlock> FUEL_PUMP_INDUSTRIAL = BLOCKS.register(
            "fuel_pump_industrial", () -> new FuelPumpBlock(BlockBehaviour.Properties.of()
                    .strength(3.5F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /** Upper part of the vintage pump. */
    public static final DeferredBlock<FuelPumpPartBlock> FUEL_PUMP_VINTAGE_TOP = BLOCKS.register(
            "fuel_pump_vintage_top", () -> new FuelPumpPartBlock(BlockBehaviour.Properties.of()
                    .strength(3.5F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /** Reel part of the industrial pump. */
    public static final DeferredBlock<FuelPumpPartBlock> FUEL_PUMP_INDUSTRIAL_REEL = BLOCKS.register(
            "fuel_pump_industrial_reel", () -> new FuelPumpPartBlock(BlockBehaviour.Properties.of()
                    .strength(3.5F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /** Unbreakable helper block used to render the industrial pump's drum. */
    public static final DeferredBlock<FuelPumpPartBlock> FUEL_PUMP_INDUSTRIAL_DRUM_RENDER = BLOCKS.register(
            "fuel_pump_industrial_drum_render", () -> new FuelPumpPartBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3600000.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /**
     * The port is softer than the pumps, with hardness 2.5 against 3.5, and does not occlude
     * neighbouring faces.
     */
    public static final DeferredBlock<FuelPortBlock> FUEL_PORT = BLOCKS.register(
            "fuel_port", () -> new FuelPortBlock(BlockBehaviour.Properties.of()
                    .strength(2.5F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    /**
     * Shared properties for every modular machine, so changing hardness, sound or drop rules here
     * affects all six kinds.
     */
    private static ModularPumpBlock machine(ModularPumpBlock.Kind kind) {
        return new ModularPumpBlock(BlockBehaviour.Properties.of()
                .strength(3.5F).sound(SoundType.METAL).requiresCorrectToolForDrops().noOcclusion(), kind);
    }

    private ModBlocks() {
    }
}
