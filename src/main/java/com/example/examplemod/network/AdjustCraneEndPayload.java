/*
 * Uses the same one-byte layout under the "torchcannon:adjust_crane_end" id: the record holds a
 * signed delta, and the codec writes and reads just that byte.
 */
package com.example.examplemod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdjustCraneEndPayload(byte delta) implements CustomPacketPayload {
	/**
	 * On the wire this payload differs from the boom payload only in this id, since both codecs
	 * are identical.
	 */
	public static final CustomPacketPayload.Type<AdjustCraneEndPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "adjust_crane_end"));
	public static final StreamCodec<RegistryFriendlyByteBuf, AdjustCraneEndPayload> STREAM_CODEC =
		StreamCodec.of((buf, payload) -> buf.writeByte(payload.delta()), buf -> new AdjustCraneEndPayload(buf.readByte()));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
