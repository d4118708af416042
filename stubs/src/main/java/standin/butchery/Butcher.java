// Stand-in for Butchery (a mod not served here, in its current form "butchery" and its older form "butcher"):
// its older form, with the ids that this mod looks up: the brine basin, blood grate tank and blood
// cauldron, and the brine, chlorine and blood fluids.
package standin.butchery;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Butcher.MODID)
public final class Butcher {
    public static final String MODID = "butcher";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, MODID);

    public static final DeferredHolder<Fluid, Fluid> BRINE = FLUIDS.register("brinesolution", Fluid::new);
    public static final DeferredHolder<Fluid, Fluid> CHLORINE = FLUIDS.register("chlorine", Fluid::new);
    public static final DeferredHolder<Fluid, Fluid> BLOOD = FLUIDS.register("blood_liquid", Fluid::new);
    public static final DeferredBlock<BrineBasinBlock> BRINE_BASIN = BLOCKS.register("brinebasin", () -> new BrineBasinBlock(BlockBehaviour.Properties.of().strength(2.0f)));
    public static final DeferredBlock<TankBlock> BLOOD_GRATE_TANK = BLOCKS.register("bloodgratetank", () -> new TankBlock(BlockBehaviour.Properties.of().strength(2.0f), Butcher.BLOOD_GRATE_TANK_BE));
    /** A cauldron full of blood, a whole bucket; emptied, it is a plain cauldron again. */
    public static final DeferredBlock<Block> BLOOD_CAULDRON = BLOCKS.register("bloodcauldron", () -> new Block(BlockBehaviour.Properties.of().strength(2.0f)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TankBlockEntity>> BRINE_BASIN_BE = BLOCK_ENTITIES.register("brinebasin",
            () -> BlockEntityType.Builder.of((pos, state) -> new TankBlockEntity(Butcher.BRINE_BASIN_BE.get(), pos, state, 1000), BRINE_BASIN.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TankBlockEntity>> BLOOD_GRATE_TANK_BE = BLOCK_ENTITIES.register("bloodgratetank",
            () -> BlockEntityType.Builder.of((pos, state) -> new TankBlockEntity(Butcher.BLOOD_GRATE_TANK_BE.get(), pos, state, 4000), BLOOD_GRATE_TANK.get()).build(null));

    public Butcher(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        FLUIDS.register(modBus);
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> {
            event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, BRINE_BASIN_BE.get(), (basin, side) -> basin.tank);
            event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, BLOOD_GRATE_TANK_BE.get(), (grate, side) -> grate.tank);
        });
    }

    /** The brine basin: its "blockstate" is 0 idle, 1 while electrolysis runs, 2 when a batch is done. */
    public static final class BrineBasinBlock extends TankBlock {
        public static final IntegerProperty STAGE = IntegerProperty.create("blockstate", 0, 2);

        BrineBasinBlock(Properties properties) {
            super(properties, BRINE_BASIN_BE);
            registerDefaultState(stateDefinition.any().setValue(STAGE, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(STAGE);
        }
    }
}
