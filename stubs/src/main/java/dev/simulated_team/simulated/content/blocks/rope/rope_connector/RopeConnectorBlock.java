// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.rope_connector;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A knot that a rope can be tied to, facing away from the block it hangs on; its block entity ticks. */
public class RopeConnectorBlock extends DirectionalBlock implements EntityBlock, dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape {
    public static final MapCodec<RopeConnectorBlock> CODEC = simpleCodec(RopeConnectorBlock::new);

    public RopeConnectorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    public Class<RopeConnectorBlockEntity> getBlockEntityClass() {
        return RopeConnectorBlockEntity.class;
    }

    public BlockEntityType<? extends RopeConnectorBlockEntity> getBlockEntityType() {
        return SimBlocks.ROPE_CONNECTOR_BE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return getBlockEntityType().create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == getBlockEntityType() ? (l, p, s, be) -> ((SmartBlockEntity) be).tick() : null;
    }

    /** On a sub-level, the connector collides as its own shape. */
    @Override
    public net.minecraft.world.phys.shapes.VoxelShape getSubLevelCollisionShape(net.minecraft.world.level.BlockGetter level, BlockState state) {
        return getShape(state, level, net.minecraft.core.BlockPos.ZERO, net.minecraft.world.phys.shapes.CollisionContext.empty());
    }
}
