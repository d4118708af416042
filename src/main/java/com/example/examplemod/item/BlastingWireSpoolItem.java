/*
 * Links TNT crates and blasting plungers with wire in two clicks. The first click on either
 * endpoint records the start position both in the stack's custom data and in a per-player map. A
 * second click on a valid partner wires the two block entities together and clears both records,
 * while clicking the start again cancels the pending wire. Players are looked up in the map first,
 * with the stack value as fallback; a null player relies on the stack alone.
 */
package com.example.examplemod.item;

import com.example.examplemod.blockentity.BlastingPlungerBlockEntity;
import com.example.examplemod.blockentity.TntCrateBlockEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlastingWireSpoolItem extends Item {
	/**
	 * Custom-data key that holds the pending start position, packed with BlockPos.asLong.
	 */
	private static final String START = "BlastingWireStart";
	// Pending wire start position per player
	private static final Map<UUID, BlockPos> ACTIVE = new ConcurrentHashMap<>();

	public BlastingWireSpoolItem(Properties properties) {
		super(properties);
	}

	/**
	 * The stored tag is read from a copy, so reading leaves the stack unchanged. The method
	 * returns null when no start is recorded.
	 */
	private static BlockPos get(ItemStack stack) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		return tag.contains(START) ? BlockPos.of(tag.getLong(START)) : null;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		return connectEndpoint(context.getLevel(), context.getClickedPos(), context.getPlayer(), context.getItemInHand());
	}

	/**
	 * Entry point for callers without a UseOnContext; it runs the same two-click logic.
	 */
	public InteractionResult connectPlunger(Level level, BlockPos clicked, Player player, ItemStack stack) {
		return connectEndpoint(level, clicked, player, stack);
	}

	private InteractionResult connectEndpoint(Level level, BlockPos clicked, Player player, ItemStack stack) {
		BlockEntity clickedBe = level.getBlockEntity(clicked);
		// PASS on any other block so that other interactions can handle the click.
		if (!(clickedBe instanceof TntCrateBlockEntity) && !(clickedBe instanceof BlastingPlungerBlockEntity)) return InteractionResult.PASS;
		// The client only reports success. All state changes happen on the server.
		if (level.isClientSide) return InteractionResult.SUCCESS;
		// A player's map entry wins, and the stack's stored start is the default. With no player,
		// only the stack is consulted.
		BlockPos source = player == null ? get(stack) : ACTIVE.getOrDefault(player.getUUID(), get(stack));
		if (source == null) {
			CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putLong(START, clicked.asLong()));
			// immutable() stores a stable copy in case the clicked position is mutable.
			if (player != null) ACTIVE.put(player.getUUID(), clicked.immutable());
			if (clickedBe instanceof TntCrateBlockEntity charge && player != null) charge.beginWire(player);
			if (player != null) player.displayClientMessage(Component.literal("Wire attached. Connect it to a charge or blasting plunger."), true);
			return InteractionResult.CONSUME;
		}
		// Clicking the start a second time cancels the pending wire, and a crate endpoint is told
		// to finish its wire.
		if (source.equals(clicked)) {
			CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.remove(START));
			if (player != null) ACTIVE.remove(player.getUUID());
			if (clickedBe instanceof TntCrateBlockEntity charge) charge.finishWire();
			return InteractionResult.CONSUME;
		}
		BlockEntity first = level.getBlockEntity(source);
		boolean connected = false;
		if (first instanceof TntCrateBlockEntity firstCrate && clickedBe instanceof TntCrateBlockEntity secondCrate) {
			// The non-short-circuit | makes both crates receive addWire. The connection counts if
			// either call returns true.
			connected = firstCrate.addWire(clicked) | secondCrate.addWire(source);
		} else if (first instanceof TntCrateBlockEntity charge && clickedBe instanceof BlastingPlungerBlockEntity plunger) {
			// In the mixed crate and plunger cases, the return values are ignored and the
			// connection always counts.
			charge.addWire(clicked);
			plunger.link(source);
			connected = true;
		} else if (first instanceof BlastingPlungerBlockEntity plunger && clickedBe instanceof TntCrateBlockEntity crate) {
			crate.addWire(source);
			plunger.link(clicked);
			connected = true;
		}
		if (connected) {
			CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.remove(START));
			if (player != null) {
				ACTIVE.remove(player.getUUID());
				player.displayClientMessage(Component.literal("Blasting wire connected."), true);
			}
			return InteractionResult.CONSUME;
		}
		// This covers cases such as plunger to plunger, or a start block entity that is no longer
		// there. The start stays recorded, so the player can still click a different endpoint.
		if (player != null) player.displayClientMessage(Component.literal("Connect the plunger to a charge, or join two charges."), true);
		return InteractionResult.FAIL;
	}
}
