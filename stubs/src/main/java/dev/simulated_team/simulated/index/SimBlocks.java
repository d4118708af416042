// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import com.tterrag.registrate.util.entry.BlockEntry;

/** Simulated's blocks that this mod places, registered under simulated: with the game's as the mod loads. */
public final class SimBlocks {
    private static final ResourceLocation ROPE_CONNECTOR_ID = ResourceLocation.fromNamespaceAndPath("simulated", "rope_connector");
    private static final RopeConnectorBlock ROPE_CONNECTOR_BLOCK = BuiltInRegistries.BLOCK.register(ROPE_CONNECTOR_ID,
            new RopeConnectorBlock(BlockBehaviour.Properties.of().strength(0.8f).noOcclusion()));

    public static final BlockEntry<RopeConnectorBlock> ROPE_CONNECTOR = new BlockEntry<>(ROPE_CONNECTOR_BLOCK);
    /** The plain connector's block entity type. */
    public static final BlockEntityType<RopeConnectorBlockEntity> ROPE_CONNECTOR_BE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(ROPE_CONNECTOR_ID,
            BlockEntityType.Builder.<RopeConnectorBlockEntity>of((pos, state) -> new RopeConnectorBlockEntity(SimBlocks.ROPE_CONNECTOR_BE, pos, state), ROPE_CONNECTOR_BLOCK).build(null));

    private SimBlocks() {
    }
}
