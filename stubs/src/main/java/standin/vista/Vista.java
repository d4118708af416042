// Stand-in for Vista (a mod not served here, which this mod reaches by reflection only): the mod, with the
// block this mod looks up by id, the viewfinder camera.
package standin.vista;

import net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Vista.MODID)
public final class Vista {
    public static final String MODID = "vista";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    public static final DeferredBlock<ViewFinderBlock> VIEWFINDER = BLOCKS.register("viewfinder", () -> new ViewFinderBlock(BlockBehaviour.Properties.of().strength(2.0f)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ViewFinderBlockEntity>> VIEWFINDER_BE = BLOCK_ENTITIES.register("viewfinder",
            () -> BlockEntityType.Builder.of(ViewFinderBlockEntity::new, VIEWFINDER.get()).build(null));

    public Vista(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }

    /** The viewfinder camera's block. */
    public static class ViewFinderBlock extends Block implements EntityBlock {
        public ViewFinderBlock(Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new ViewFinderBlockEntity(pos, state);
        }
    }
}
