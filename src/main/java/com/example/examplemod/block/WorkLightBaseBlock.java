/*
 * Drives an extendable work light from its base. HEIGHT in the base state, from 0 to 8, counts the
 * blocks above the base taken by poles plus the lamp head on top, and CRANK flips on each height
 * change. A use on the front face opens a client slider screen for turn or tilt, chosen by which
 * half of the face was hit. A use on another face, or adjustHeight, moves the head up or down one
 * block through extend or retract, which rewrite the pole and head blocks and copy the base block
 * entity's turn and tilt into the head.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.example.examplemod.blockentity.WorkLightHeadBlockEntity;
import com.example.examplemod.client.screen.WorkLightSliderScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Base of an extendable work light. Up to eight blocks above it hold poles
 * topped by the lamp head; using the front face opens the aim sliders, using
 * any other face raises the light and sneaking lowers it. Removing the base
 * clears the poles and head above it.
 */
public class WorkLightBaseBlock extends VisualUtilityBlock implements EntityBlock {
    /**
     * 0 means fully retracted with no pole or head; 8 means the head sits eight blocks above the
     * base.
     */
    public static final IntegerProperty HEIGHT = IntegerProperty.create("height", 0, 8);
    /**
     * Flipped by cycle on every successful height step and set nowhere else in this class.
     */
    public static final BooleanProperty CRANK = BooleanProperty.create("crank");

    public WorkLightBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The parent's default state already holds FACING north, so only the two new properties
        // are set here.
        registerDefaultState(defaultBlockState().setValue(HEIGHT, 0).setValue(CRANK, false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorkLightBaseBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        int height = state.getValue(HEIGHT);
        // Sneaking means lowering on side faces and is passed to the slider screen as its
        // short-tuning flag on the front face.
        boolean shortTuning = player.isShiftKeyDown();
        // Only the face the base points at counts as the front; every other face, top and bottom
        // included, falls to the height logic below.
        if (hit.getDirection() == state.getValue(FACING)) {
            // Front face: project the hit onto the face's right axis;
            // the right half opens the tilt slider, the left half the turn slider.
            if (level.isClientSide && level.getBlockEntity(pos) instanceof WorkLightBaseBlockEntity controls) {
                Direction right = state.getValue(FACING).getClockWise();
                // Signed distance of the hit from the face centre along the face's right-hand
                // axis: for a base facing north, right is east (stepX 1, stepZ 0), so a hit at x +
                // 0.8 gives 0.3 and opens tilt, while x + 0.2 gives -0.3 and opens turn.
                double offset = (hit.getLocation().x - (pos.getX() + .5)) * right.getStepX()
                        + (hit.getLocation().z - (pos.getZ() + .5)) * right.getStepZ();
                // A hit exactly on the centre line counts as the tilt half.
                boolean tilt = offset >= 0.0;
                // The slider opens at the angle currently stored in the base block entity.
                int current = tilt ? controls.getTiltDegrees() : controls.getTurnDegrees();
                WorkLightSliderScreen.open(pos, tilt, shortTuning, current);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Other faces: use raises the light by one block, sneaking lowers it.
        boolean grow = !shortTuning;
        int next = grow ? height + 1 : height - 1;
        // Only two cases land here: raising at height 8 (next 9) or lowering at 0 (next -1), so
        // checking height == 0 picks the right message.
        if (next < 0 || next > 8) {
            if (!level.isClientSide) player.displayClientMessage(
                    Component.literal(height == 0 ? "The work light is fully retracted."
                            : "Maximum work-light height: 8 blocks."), true);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            // extend runs before the state changes, so a blocked space leaves HEIGHT and CRANK
            // untouched.
            if (grow && !extend(level, pos, state, height, next)) {
                player.displayClientMessage(Component.literal("The work light cannot extend: something is above it."), true);
                return InteractionResult.SUCCESS;
            }
            // retract runs before the new height is stored because it needs the old height to find
            // the current head.
            if (!grow) retract(level, pos, state, height, next);
            // cycle flips CRANK, and UPDATE_ALL sends the change to clients and neighbours.
            level.setBlock(pos, state.setValue(HEIGHT, next).cycle(CRANK), Block.UPDATE_ALL);
            // Pitch 1.15 on raising and 0.85 on lowering; with a null player the sound goes to
            // every nearby player, the user included.
            level.playSound(null, pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, .75f, grow ? 1.15f : .85f);
            player.displayClientMessage(Component.literal(next == 0
                    ? "Work light retracted; top doors closed."
                    : "Work light height: " + next + "/8 blocks."), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void adjustLamp(Level level, BlockPos pos, BlockState state, Player player,
                                   BlockHitResult hit, int height) {
        // Left half of the face turns the lamp, right half tilts it; sneaking reverses the step.
        Direction right = state.getValue(FACING).getClockWise();
        double offset = (hit.getLocation().x - (pos.getX() + .5)) * right.getStepX()
                + (hit.getLocation().z - (pos.getZ() + .5)) * right.getStepZ();
        WorkLightBaseBlockEntity controls =
                level.getBlockEntity(pos) instanceof WorkLightBaseBlockEntity box ? box : null;
        if (controls == null) return;
        int direction = player.isShiftKeyDown() ? -1 : 1;
        String message = offset < 0.0
                ? "Lamp turn: " + controls.turnBy(5 * direction) + " degrees."
                : "Lamp tilt: " + controls.tiltBy(2 * direction) + " degrees.";
        if (height > 0) applyLampAim(level, pos.above(height), pos);
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, .65f, 1.25f);
        player.displayClientMessage(Component.literal(message), true);
    }

    /** Raises or lowers the light by one block, following the sign of direction. */
    public static void adjustHeight(Level level, BlockPos pos, Player player, int direction) {
        BlockState state = level.getBlockState(pos);
        // Returns quietly if the position no longer holds a work-light base, or if direction is
        // zero and would give no step.
        if (!(state.getBlock() instanceof WorkLightBaseBlock) || direction == 0) return;
        int height = state.getValue(HEIGHT);
        // Integer.signum limits the move to one block whatever the size of direction: -3 lowers by
        // one and 7 raises by one.
        int next = height + Integer.signum(direction);
        if (next < 0 || next > 8) {
            player.displayClientMessage(Component.literal(height == 0
                    ? "The work light is fully retracted." : "Maximum work-light height: 8 blocks."), true);
            return;
        }
        // As in the side-face use path, a failed extend returns before any state change; this
        // method has no client-side check of its own.
        if (next > height && !extend(level, pos, state, height, next)) {
            player.displayClientMessage(Component.literal("The work light cannot extend: something is above it."), true);
            return;
        }
        if (next < height) retract(level, pos, state, height, next);
        level.setBlock(pos, state.setValue(HEIGHT, next).cycle(CRANK), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, .75f, next > height ? 1.15f : .85f);
        player.displayClientMessage(Component.literal(next == 0 ? "Work light retracted; top doors closed."
                : "Work light height: " + next + "/8 blocks."), true);
    }

    /** Lamp head state facing the same way as the base. */
    private static BlockState lampState(BlockState baseState) {
        // The head copies the base's FACING so that lamp and poles line up with the base.
        return TorchCannon.WORK_LIGHT_HEAD.get().defaultBlockState()
                .setValue(FACING, baseState.getValue(FACING));
    }

    private static void applyLampAim(Level level, BlockPos headPos, BlockPos basePos) {
        // Nothing is copied unless both block entities exist.
        if (level.getBlockEntity(headPos) instanceof WorkLightHeadBlockEntity head
                && level.getBlockEntity(basePos) instanceof WorkLightBaseBlockEntity box) {
            head.setAim(box.getTurnDegrees(), box.getTiltDegrees());
        }
    }

    private static boolean extend(Level level, BlockPos base, BlockState baseState, int height, int next) {
        BlockPos newHead = base.above(next);
        // Only a replaceable block such as air may be overwritten; anything else stops the
        // extension.
        if (!level.getBlockState(newHead).canBeReplaced()) return false;
        BlockState facingPole = TorchCannon.WORK_LIGHT_POLE.get().defaultBlockState()
                .setValue(FACING, baseState.getValue(FACING));
        BlockState facingHead = lampState(baseState);
        // The old head becomes a pole, then the new head goes on top.
        if (height > 0) level.setBlock(base.above(height), facingPole, Block.UPDATE_ALL);
        // For a step from 2 to 3, y+2 turns from head to pole just above, and the head is placed
        // at y+3.
        level.setBlock(newHead, facingHead, Block.UPDATE_ALL);
        // The aim is copied after placing, once the new head's block entity exists.
        applyLampAim(level, newHead, base);
        return true;
    }

    private static void retract(Level level, BlockPos base, BlockState baseState, int height, int next) {
        BlockPos oldHead = base.above(height);
        // The old head is removed only if that position really holds a head block.
        if (level.getBlockState(oldHead).is(TorchCannon.WORK_LIGHT_HEAD.get())) level.removeBlock(oldHead, false);
        // At next 0 no head is placed, which leaves the light fully retracted.
        if (next > 0) {
            BlockPos newHead = base.above(next);
            // For a step from 3 to 2, y+3 is emptied and the pole at y+2 is overwritten by a fresh
            // head.
            level.setBlock(newHead, lampState(baseState), Block.UPDATE_ALL);
            applyLampAim(level, newHead, base);
        }
    }

    @Override
    protected void onRemove(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change between states of this same block, such as a height step, is skipped; only a
        // real removal or replacement clears the column.
        if (!oldState.is(newState.getBlock())) {
            // Scans all eight positions rather than reading HEIGHT, and removes only pole and head
            // blocks, leaving any other block in between.
            for (int i = 1; i <= 8; ++i) {
                BlockState part = level.getBlockState(pos.above(i));
                if (part.is(TorchCannon.WORK_LIGHT_POLE.get()) || part.is(TorchCannon.WORK_LIGHT_HEAD.get()))
                    level.removeBlock(pos.above(i), false);
            }
        }
        // The parent removal then drops any attached wires.
        super.onRemove(oldState, level, pos, newState, moved);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent call adds FACING before HEIGHT and CRANK.
        super.createBlockStateDefinition(builder); builder.add(HEIGHT, CRANK);
    }
}
