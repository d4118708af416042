/*
 * Invisible base block of a radio mast, whose HEIGHT state records how many mast pieces sit above
 * it; a RadioMastBlockEntity supplies its ticking and, through its renderer, its visuals.
 * Right-clicking on the server reports that entity's link state and range on the action bar.
 * Breaking the base or replacing it with another block clears up to MAX_HEIGHT mast part blocks
 * above it. Sneak-wrenching refunds the top and segment items implied by HEIGHT before the default
 * wrench handling runs.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class AntennaBaseBlock extends VisualUtilityBlock implements net.minecraft.world.level.block.EntityBlock, IWrenchable {
    /**
     * Caps HEIGHT and also bounds the cleanup scan in onRemove, so both stay in step if this value
     * changes.
     */
    public static final int MAX_HEIGHT = 16;
    public static final IntegerProperty HEIGHT = IntegerProperty.create("height", 0, MAX_HEIGHT);

    public AntennaBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HEIGHT, 0));
    }

    @Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new RadioMastBlockEntity(pos, state); }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }
    /**
     * Only the server reads the block entity and sends text, while the client still reports
     * success. Link states 3, 2 and 1 each have their own message and any other value falls to the
     * no-wire text. For example, state 2 with a range of 250 gives "Connected to selector —
     * channel not selected — range 250 m / 1000 m".
     */
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RadioMastBlockEntity antenna) {
            int range = antenna.getSmallAntennaRangeMetres();
            String message = switch (antenna.getRadioLinkState()) {
                case 3 -> "Selected and linked to Radio Base — range " + range + " m / 1000 m";
                case 2 -> "Connected to selector — channel not selected — range " + range + " m / 1000 m";
                case 1 -> "Radio wire attached — no radio or selector — range " + range + " m / 1000 m";
                default -> "No radio wire attached — range " + range + " m / 1000 m";
            };
            player.displayClientMessage(Component.literal(message), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * There is no ticker on the client. On the server, the type check guarantees that the cast to
     * RadioMastBlockEntity in the lambda holds.
     */
    @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide || type != TorchCannon.RADIO_MAST_BE.get()) return null;
        return (tickerLevel, tickerPos, tickerState, blockEntity) -> RadioMastBlockEntity.serverTick((net.minecraft.server.level.ServerLevel) tickerLevel, tickerPos, tickerState, (RadioMastBlockEntity) blockEntity);
    }

    /**
     * A change between two states of this same block, such as a new HEIGHT, is not treated as
     * removal and leaves the mast alone. Otherwise each of the 16 positions above is checked on
     * its own and only radio mast part blocks are removed, with no drops, so a gap or a foreign
     * block in the column does not stop the scan.
     */
    @Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        if (!state.is(replacement.getBlock())) {
            for (int y = 1; y <= MAX_HEIGHT; y++) { BlockPos part = pos.above(y); if (level.getBlockState(part).is(TorchCannon.RADIO_MAST_PART.get())) level.removeBlock(part, false); }
        }
        super.onRemove(state, level, pos, replacement, moved);
    }

    /**
     * Keeps whatever properties the parent class defines and adds HEIGHT.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { super.createBlockStateDefinition(builder); builder.add(HEIGHT); }

    /**
     * The refund is one top plus HEIGHT minus one segments. Height 5 pops one top and four
     * segments, height 1 only the top, and height 0 nothing. Items spawn at the clicked position
     * on the server only, then Create's default sneak-wrench handling runs unchanged.
     */
    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        if (!context.getLevel().isClientSide) {
            int height = state.getValue(HEIGHT);
            if (height > 0) {
                popResource(context.getLevel(), context.getClickedPos(), new net.minecraft.world.item.ItemStack(TorchCannon.RADIO_MAST_TOP_ITEM.get()));
                if (height > 1) popResource(context.getLevel(), context.getClickedPos(), new net.minecraft.world.item.ItemStack(TorchCannon.RADIO_MAST_SEGMENT_ITEM.get(), height - 1));
            }
        }
        return IWrenchable.super.onSneakWrenched(state, context);
    }
}
