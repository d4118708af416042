/*
 * Carries one edit: the table's block position, an operation code, a kind code, a colour, start
 * and end X/Z coordinates as doubles, and a selected-cannon long. The codec writes these in that
 * field order under the "torchcannon:edit_plot_mark" id.
 */
package com.example.examplemod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Edits a plot-map mark on the table at tablePos. */
public record EditPlotMarkPayload(
	BlockPos tablePos, int operation, int kind, int colour,
	double startX, double startZ, double endX, double endZ, long selectedCannon
) implements CustomPacketPayload {
	public static final Type<EditPlotMarkPayload> TYPE =
		new Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "edit_plot_mark"));
	public static final StreamCodec<RegistryFriendlyByteBuf, EditPlotMarkPayload> STREAM_CODEC = StreamCodec.of(
		(b, p) -> {
			b.writeBlockPos(p.tablePos); b.writeVarInt(p.operation); b.writeVarInt(p.kind);
			// The colour is always written as a fixed four-byte int. Operation and kind use
			// VarInt, which takes one byte for 0..127 but five bytes for any negative value.
			b.writeInt(p.colour);
			b.writeDouble(p.startX); b.writeDouble(p.startZ); b.writeDouble(p.endX); b.writeDouble(p.endZ);
			b.writeLong(p.selectedCannon);
		},
		b -> new EditPlotMarkPayload(b.readBlockPos(), b.readVarInt(), b.readVarInt(), b.readInt(),
			b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble(), b.readLong()));
	@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
