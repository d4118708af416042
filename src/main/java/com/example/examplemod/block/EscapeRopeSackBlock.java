/*
 * A rope connector block that differs from its parent only in creating the escape rope sack block
 * entity under its own registered type.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.EscapeRopeSackBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** The escape rope bag's sack: a rope connector whose block entity ropes it to its anchor. */
public class EscapeRopeSackBlock extends RopeConnectorBlock {
    public EscapeRopeSackBlock(Properties properties) {
        super(properties);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<RopeConnectorBlockEntity> getBlockEntityClass() {
        // Java generics are invariant, so the subclass's class object is cast through Class<?> to
        // fit the parent's declared type.
        return (Class<RopeConnectorBlockEntity>) (Class<?>) EscapeRopeSackBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RopeConnectorBlockEntity> getBlockEntityType() {
        return TorchCannon.ESCAPE_ROPE_SACK_BE.get();
    }
}
