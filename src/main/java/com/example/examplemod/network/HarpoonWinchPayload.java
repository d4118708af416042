/*
 * Holds a single action byte under the "torchcannon:harpoon_winch" id; the codec writes and reads
 * exactly that byte.
 */
package com.example.examplemod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Operates the harpoon winch with the given action code. */
public record HarpoonWinchPayload(byte action) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<HarpoonWinchPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "harpoon_winch"));
	/**
	 * The codec gives the action code no meaning of its own; it only carries the signed value,
	 * -128..127, unchanged.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, HarpoonWinchPayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> buf.writeByte(payload.action()),
		buf -> new HarpoonWinchPayload(buf.readByte()));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
