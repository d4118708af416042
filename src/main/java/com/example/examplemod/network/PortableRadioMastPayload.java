/*
 * Carries a block position and an integer in tenths under the "torchcannon:portable_radio_mast"
 * id, written as the position followed by a VarInt.
 */
package com.example.examplemod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PortableRadioMastPayload(BlockPos pos, int tenths) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<PortableRadioMastPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "portable_radio_mast"));
	public static final StreamCodec<RegistryFriendlyByteBuf, PortableRadioMastPayload> STREAM_CODEC = StreamCodec.of(
		(buffer, payload) -> {
			buffer.writeBlockPos(payload.pos);
			// VarInt keeps small non-negative values short; for example, 25 fits in one byte,
			// while any negative value takes five bytes.
			buffer.writeVarInt(payload.tenths);
		},
		buffer -> new PortableRadioMastPayload(buffer.readBlockPos(), buffer.readVarInt()));
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
