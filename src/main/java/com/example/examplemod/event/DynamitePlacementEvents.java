/*
 * Places dynamite charges when a sneaking player right-clicks a block face while holding a
 * dynamite stick, bundle or large bundle. A click on a stick pile or bundle that hangs from the
 * same face adds one to its count, up to its cap. Otherwise a new charge block goes into the cell
 * in front of the clicked face, provided that cell can be replaced. Once something is placed, the
 * server takes one item from non-creative players, and the event is cancelled on both sides so
 * normal use does not also run.
 */
package com.example.examplemod.event;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.DynamiteBundleBlock;
import com.example.examplemod.block.DynamiteStickPileBlock;
import com.example.examplemod.block.LargeDynamiteBundleBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "torchcannon")
public final class DynamitePlacementEvents {
	private DynamitePlacementEvents() {}

	@SubscribeEvent
	public static void placeCharge(PlayerInteractEvent.RightClickBlock event) {
		// Only sneaking clicks that carry a face are handled here; any other click keeps its
		// normal interaction.
		if (!event.getEntity().isShiftKeyDown() || event.getFace() == null) return;
		boolean stick = event.getItemStack().is(TorchCannon.DYNAMITE_STICK.get());
		boolean bundle = event.getItemStack().is(TorchCannon.DYNAMITE_BUNDLE_ITEM.get());
		boolean large = event.getItemStack().is(TorchCannon.LARGE_DYNAMITE_BUNDLE_ITEM.get());
		if (!stick && !bundle && !large) return;
		Level level = event.getLevel();
		// The charge records the face it hangs from, which is opposite to the clicked face. For
		// example, clicking a block's top face (UP) gives DOWN, and stacking compares against this
		// value.
		Direction support = event.getFace().getOpposite();
		BlockPos target = event.getPos();
		BlockState state = level.getBlockState(target);
		boolean placed = false;
		// Stack onto an existing pile/bundle on the same face before placing a new one
		if (stick && state.is(TorchCannon.DYNAMITE_STICK_PILE.get()) && state.getValue(DynamiteStickPileBlock.FACING) == support && state.getValue(DynamiteStickPileBlock.COUNT) < 6) {
			// Only the server changes the block, but the client also sets placed so that both
			// sides cancel the event. A pile caps at 6: a count of 5 becomes 6, while a full pile
			// falls through to the else branch and tries a new pile in front of the face.
			if (!level.isClientSide) level.setBlock(target, state.setValue(DynamiteStickPileBlock.COUNT, state.getValue(DynamiteStickPileBlock.COUNT) + 1), Block.UPDATE_ALL);
			placed = true;
		} else if (bundle && state.is(TorchCannon.DYNAMITE_BUNDLE.get()) && state.getValue(DynamiteBundleBlock.FACING) == support && state.getValue(DynamiteBundleBlock.COUNT) < 3) {
			// Bundles cap at 3. Large bundles never reach either stacking branch, so they always
			// go through the else branch.
			if (!level.isClientSide) level.setBlock(target, state.setValue(DynamiteBundleBlock.COUNT, state.getValue(DynamiteBundleBlock.COUNT) + 1), Block.UPDATE_ALL);
			placed = true;
		} else {
			target = event.getPos().relative(event.getFace());
			state = level.getBlockState(target);
			// If the cell cannot be replaced, placed stays false and the event is left alone, so
			// vanilla handling continues.
			if (state.canBeReplaced()) {
				if (!level.isClientSide) level.setBlock(target,
					stick ? TorchCannon.DYNAMITE_STICK_PILE.get().defaultBlockState().setValue(DynamiteStickPileBlock.FACING, support)
					: (large ? TorchCannon.LARGE_DYNAMITE_BUNDLE.get().defaultBlockState().setValue(LargeDynamiteBundleBlock.FACING, support)
					: TorchCannon.DYNAMITE_BUNDLE.get().defaultBlockState().setValue(DynamiteBundleBlock.FACING, support)),
					Block.UPDATE_ALL);
				placed = true;
			}
		}
		if (placed) {
			// The item is shrunk only on the server, and only when the player lacks instabuild.
			if (!level.isClientSide && !event.getEntity().getAbilities().instabuild) event.getItemStack().shrink(1);
			event.setCanceled(true);
			// sidedSuccess gives SUCCESS on the client and CONSUME on the server.
			event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
		}
	}
}
