/*
 * Extends a rope connector block with an OPEN flag and the box's own block entity type. Deploying
 * runs only on the server and only while closed, and needs the two blocks below to be replaceable.
 * It places a downward rope connector as an outlet, then
 * EscapeRopeBagItem.deployFromExistingAnchor strings the sack below it; only success sets OPEN,
 * and failure removes the outlet. Repacking cuts the outlet's rope, removes the sack sub-level on
 * that strand, removes the outlet and closes the box. Redstone uses the same rising-edge latch and
 * 2-tick poll as DeployableLadderBoxBlock.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.DeployableRopeBoxBlockEntity;
import com.example.examplemod.blockentity.EscapeRopeSackBlockEntity;
import com.example.examplemod.item.EscapeRopeBagItem;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimBlocks;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Click to throw out the Escape Rope Bag's sack as a loose sub-level, held by a
 * rope paid out under the box. Sneak-use or a redstone pulse repacks it.
 */
public class DeployableRopeBoxBlock extends RopeConnectorBlock {
    /**
     * Added on top of the parent's properties in createBlockStateDefinition.
     */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    /**
     * Works like the ladder box's latch but is a separate set, keyed by dimension and packed
     * position.
     */
    private static final Set<String> REDSTONE_LATCHED = ConcurrentHashMap.newKeySet();

    public DeployableRopeBoxBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // super runs first so the parent's properties, including FACING used by the default state,
        // are registered.
        super.createBlockStateDefinition(builder);
        builder.add(OPEN);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Uses the same facing rule as the ladder box: the clicked face, with UP turned into DOWN.
        return this.defaultBlockState()
                .setValue(FACING, face == Direction.UP ? Direction.DOWN : face)
                .setValue(OPEN, false);
    }

    private void deploy(BlockState state, Level level, BlockPos pos) {
        // The guard lives here rather than in the callers, so client calls and an already open box
        // do nothing.
        if (level.isClientSide || state.getValue(OPEN)) {
            return;
        }

        BlockPos outlet = pos.below();
        BlockPos sack = outlet.below();
        // For a box at y=70, y=69 (outlet) and y=68 (sack) must both be replaceable; otherwise
        // nothing changes and the box stays closed.
        if (!level.getBlockState(outlet).canBeReplaced() || !level.getBlockState(sack).canBeReplaced()) {
            return;
        }

        // Place a rope outlet and string the bagged sack from it; undo the outlet
        // if that fails.
        level.setBlock(outlet,
                SimBlocks.ROPE_CONNECTOR.get().defaultBlockState().setValue(FACING, Direction.DOWN),
                Block.UPDATE_ALL);
        // The ServerLevel cast relies on the isClientSide check above. OPEN is set only when the
        // call reports success, so a failed attempt leaves neither an outlet nor an open box.
        if (EscapeRopeBagItem.deployFromExistingAnchor((ServerLevel) level, outlet, sack, 100)) {
            level.setBlock(pos, state.setValue(OPEN, true), Block.UPDATE_ALL);
        } else {
            level.removeBlock(outlet, false);
        }
    }

    private void repack(BlockState state, Level level, BlockPos pos) {
        // The mirror of deploy's guard: this does nothing on the client or on a closed box.
        if (level.isClientSide || !state.getValue(OPEN)) {
            return;
        }

        ServerLevel server = (ServerLevel) level;
        BlockPos outlet = pos.below();

        // Remove the sack sub-level hanging from this strand before cutting the rope.
        RopeStrandHolderBehavior fixed = RopeItem.getRopeHolder(server, outlet);
        // With no holder or no strand, the search is skipped, but the outlet is still removed and
        // the box closed below.
        ServerRopeStrand strand = fixed != null ? fixed.getAttachedStrand() : null;
        if (strand != null) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(server);
            if (container != null) {
                // Iterates a copy because removeSubLevel changes the container during the loop.
                for (ServerSubLevel candidate : new ArrayList<>(container.getAllSubLevels())) {
                    if (!(candidate instanceof ServerSubLevel body)) {
                        continue;
                    }
                    BlockPos center = body.getPlot().getCenterBlock();
                    // A sub-level counts as this box's sack only if its plot-centre block entity
                    // is an EscapeRopeSackBlockEntity attached to this exact strand object
                    // (identity, not equality). The rope is cut before the body is removed, and
                    // the first match ends the search.
                    if (body.getLevel().getBlockEntity(center) instanceof EscapeRopeSackBlockEntity sack
                            && sack.getRopeHolder().getAttachedStrand() == strand) {
                        fixed.destroyRope(null, fixed.getAttachmentPoint(), false);
                        container.removeSubLevel(body, SubLevelRemovalReason.REMOVED);
                        break;
                    }
                }
            }
            // Cuts the rope when no sack matched, so a strand never outlives the repack.
            if (fixed.getAttachedStrand() != null) {
                fixed.destroyRope(null, fixed.getAttachmentPoint(), false);
            }
        }

        // The outlet is removed only if it is still a rope connector, so any other block now in
        // that spot is left alone.
        if (level.getBlockState(outlet).is(SimBlocks.ROPE_CONNECTOR.get())) {
            level.removeBlock(outlet, false);
        }

        // The box closes even when no strand or sack was found.
        level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
        // A null player plays the sound to everyone nearby; a pitch of 0.75 lowers it.
        level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.BLOCKS, 1.0f, 0.75f);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only a sneak-use repacks. A plain click on an open box reaches deploy, which returns at
        // once, so it does nothing.
        if (state.getValue(OPEN) && player.isShiftKeyDown()) {
            repack(state, level, pos);
        } else {
            deploy(state, level, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static String latchKey(Level level, BlockPos pos) {
        return level.dimension().location() + ":" + pos.asLong();
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos,
                                   boolean moved) {
        super.neighborChanged(state, level, pos, block, fromPos, moved);
        if (level.isClientSide) {
            return;
        }

        String key = latchKey(level, pos);
        if (level.hasNeighborSignal(pos)) {
            // On a rising edge only, an open box repacks and a closed one deploys.
            if (REDSTONE_LATCHED.add(key)) {
                if (state.getValue(OPEN)) {
                    repack(state, level, pos);
                } else {
                    deploy(state, level, pos);
                }
            }
            // The poll runs every 2 ticks while powered, so the latch is cleared once the signal
            // drops.
            level.scheduleTick(pos, this, 2);
        } else {
            REDSTONE_LATCHED.remove(key);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        String key = latchKey(level, pos);
        if (level.hasNeighborSignal(pos)) {
            level.scheduleTick(pos, this, 2);
        } else {
            REDSTONE_LATCHED.remove(key);
        }
    }

    @Override
    public Class<RopeConnectorBlockEntity> getBlockEntityClass() {
        // A Class of a subtype is not a Class<RopeConnectorBlockEntity> in Java generics, so the
        // cast passes through Class<?> and is unchecked.
        return (Class<RopeConnectorBlockEntity>) (Class<?>) DeployableRopeBoxBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RopeConnectorBlockEntity> getBlockEntityType() {
        // Supplies this box's registered block entity type to the parent in place of the plain
        // connector type.
        return TorchCannon.DEPLOYABLE_ROPE_BOX_BE.get();
    }
}
