/*
 * Lower half of a suction reel. Clicks on it are sent to the reel that its owner direction points
 * at.
 */
package uk.co.solbelix.fuelpump.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import uk.co.solbelix.fuelpump.registry.ModBlocks;

/** Intake block placed below a suction reel; OWNER points to the reel it belongs to. */
public class SuctionIntakeBlock extends Block {
    /**
     * Reuses the six-way FACING property. The default is WEST, but a reel sets UP when it places
     * the intake.
     */
    public static final DirectionProperty OWNER = BlockStateProperties.FACING;
    public SuctionIntakeBlock(BlockBehaviour.Properties p) { super(p); registerDefaultState(stateDefinition.any().setValue(OWNER, Direction.WEST)); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(OWNER); }
    /** Forwards clicks to the owning suction reel. */
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The owning reel is the neighbour in the owner direction.
        BlockPos root = pos.relative(state.getValue(OWNER)); BlockState rootState = level.getBlockState(root);
        // The click is forwarded only when that neighbour is a suction reel, and the hit keeps its
        // location and face. Because the location still lies in this lower block, the reel
        // computes a local y between -1 and 0, so its front panel areas, which start at y .12 or
        // higher, never match.
        return rootState.is(ModBlocks.SUCTION_REEL.get()) ? ((ModularPumpBlock) rootState.getBlock()).useWithoutItem(rootState, level, root, player, new BlockHitResult(hit.getLocation(), hit.getDirection(), root, false)) : InteractionResult.PASS;
    }
}
