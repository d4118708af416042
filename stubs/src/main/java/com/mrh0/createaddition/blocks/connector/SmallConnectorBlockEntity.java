// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.blocks.connector;

import com.mrh0.createaddition.CreateAddition;
import com.mrh0.createaddition.blocks.connector.base.AbstractConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The small wire connector, which stores up to 4000 FE. */
public class SmallConnectorBlockEntity extends AbstractConnectorBlockEntity {
    public SmallConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(CreateAddition.SMALL_CONNECTOR_BE.get(), pos, state, 4000);
    }
}
