/*
 * Serializes a plotting-map snapshot held as parallel arrays. It writes a centre position and a
 * table key, then three sections for chunk entries, marks and cannons, each starting with a VarInt
 * count. The encoder walks each section by index, so the arrays in a section must agree in length:
 * colors as long as chunks, four mark coordinates per mark kind, and three cannon coordinates per
 * cannon name. The decoder reads back in the same order and caps each count before it allocates
 * arrays.
 */
package com.example.examplemod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Snapshot for the plotting map: packed chunk colours, marks and cannons. */
public record OpenPlottingMapPayload(
	int centerX, int centerY, int centerZ, long tableKey,
	long[] chunks, int[] colors, int[] markKinds, int[] markColors, double[] markCoordinates,
	int[] cannonCoordinates, long[] cannonKeys,
	String[] cannonNames, int[] cannonRanges, int[] cannonBearings, int[] cannonPitches
) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<OpenPlottingMapPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "open_plotting_map"));
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenPlottingMapPayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> {
			buf.writeInt(payload.centerX);
			buf.writeInt(payload.centerY);
			buf.writeInt(payload.centerZ);
			buf.writeLong(payload.tableKey);
			// The count comes from chunks, and colors is read at the same i, so a shorter colors
			// array throws ArrayIndexOutOfBoundsException during encoding.
			buf.writeVarInt(payload.chunks.length);
			for (int i = 0; i < payload.chunks.length; i++) {
				buf.writeLong(payload.chunks[i]);
				buf.writeInt(payload.colors[i]);
			}
			buf.writeVarInt(payload.markKinds.length);
			for (int i = 0; i < payload.markKinds.length; i++) {
				buf.writeVarInt(payload.markKinds[i]); buf.writeInt(payload.markColors[i]);
				// Mark coordinates are flat, four per mark; for example, mark 2 uses indices 8
				// through 11.
				for (int c = 0; c < 4; c++) buf.writeDouble(payload.markCoordinates[i * 4 + c]);
			}
			// The cannon count is taken from cannonNames. Every other cannon array is read at
			// index i, except the coordinates, which are read at i * 3 onward; for example, cannon
			// 1 uses coordinate indices 3, 4 and 5.
			buf.writeVarInt(payload.cannonNames.length);
			for (int i = 0; i < payload.cannonNames.length; i++) {
				buf.writeInt(payload.cannonCoordinates[i * 3]);
				buf.writeInt(payload.cannonCoordinates[i * 3 + 1]);
				buf.writeInt(payload.cannonCoordinates[i * 3 + 2]);
				buf.writeLong(payload.cannonKeys[i]);
				buf.writeUtf(payload.cannonNames[i], 64);
				buf.writeVarInt(payload.cannonRanges[i]);
				buf.writeVarInt(payload.cannonBearings[i]);
				buf.writeInt(payload.cannonPitches[i]);
			}
		},
		buf -> {
			// Java evaluates these declarators left to right, so x, y and z are read in the order
			// they were written.
			int x = buf.readInt(), y = buf.readInt(), z = buf.readInt();
			long tableKey = buf.readLong();
			// Caps the allocated arrays at 140,000 entries whatever count arrives; the same is
			// done below with 128 marks and 64 cannons.
			int size = Math.min(buf.readVarInt(), 140_000);
			long[] chunks = new long[size];
			int[] colors = new int[size];
			for (int i = 0; i < size; i++) { chunks[i] = buf.readLong(); colors[i] = buf.readInt(); }
			int markCount = Math.min(buf.readVarInt(), 128);
			int[] kinds = new int[markCount], markColors = new int[markCount];
			double[] coordinates = new double[markCount * 4];
			for (int i = 0; i < markCount; i++) {
				kinds[i] = buf.readVarInt(); markColors[i] = buf.readInt();
				for (int c = 0; c < 4; c++) coordinates[i * 4 + c] = buf.readDouble();
			}
			int cannonCount = Math.min(buf.readVarInt(), 64);
			int[] cannonCoordinates = new int[cannonCount * 3], ranges = new int[cannonCount],
				bearings = new int[cannonCount], pitches = new int[cannonCount];
			long[] cannonKeys = new long[cannonCount];
			String[] names = new String[cannonCount];
			for (int i = 0; i < cannonCount; i++) {
				cannonCoordinates[i * 3] = buf.readInt();
				cannonCoordinates[i * 3 + 1] = buf.readInt();
				cannonCoordinates[i * 3 + 2] = buf.readInt();
				// readUtf(64) matches the 64-character limit that writeUtf applies when the name
				// is encoded.
				cannonKeys[i] = buf.readLong(); names[i] = buf.readUtf(64);
				ranges[i] = buf.readVarInt(); bearings[i] = buf.readVarInt(); pitches[i] = buf.readInt();
			}
			return new OpenPlottingMapPayload(x, y, z, tableKey, chunks, colors,
				kinds, markColors, coordinates, cannonCoordinates, cannonKeys,
				names, ranges, bearings, pitches);
		}
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
