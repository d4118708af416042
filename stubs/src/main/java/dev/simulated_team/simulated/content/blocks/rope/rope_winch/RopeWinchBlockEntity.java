// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.rope_winch;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Simulated's rope winch, which winds a rope it holds; this mod only tells it apart from a plain connector. */
public class RopeWinchBlockEntity extends SmartBlockEntity {
    public RopeWinchBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
