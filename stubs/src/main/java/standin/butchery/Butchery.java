// Stand-in for Butchery (a mod not served here, in its current form "butchery" and its older form "butcher"):
// its current form, with the ids that this mod looks up: the blood grate and the blood fluid.
package standin.butchery;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Butchery.MODID)
public final class Butchery {
    public static final String MODID = "butchery";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, MODID);

    public static final DeferredHolder<Fluid, Fluid> BLOOD = FLUIDS.register("blood", Fluid::new);
    public static final DeferredBlock<TankBlock> BLOOD_GRATE = BLOCKS.register("blood_grate", () -> new TankBlock(BlockBehaviour.Properties.of().strength(2.0f), Butchery.BLOOD_GRATE_BE));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TankBlockEntity>> BLOOD_GRATE_BE = BLOCK_ENTITIES.register("blood_grate",
            () -> BlockEntityType.Builder.of((pos, state) -> new TankBlockEntity(Butchery.BLOOD_GRATE_BE.get(), pos, state, 1000), BLOOD_GRATE.get()).build(null));

    public Butchery(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        FLUIDS.register(modBus);
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, BLOOD_GRATE_BE.get(), (grate, side) -> grate.tank));
    }
}
