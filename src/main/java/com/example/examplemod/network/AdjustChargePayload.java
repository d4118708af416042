/*
 * Wraps one signed byte, delta, as a custom network payload under the "torchcannon:adjust_charge"
 * id. The codec writes that single byte to the wire and rebuilds the record from it.
 */
package com.example.examplemod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdjustChargePayload(byte delta) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<AdjustChargePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "adjust_charge"));
	/**
	 * Decoding reads the byte back signed, so any delta from -128 to 127 comes through unchanged.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AdjustChargePayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> buf.writeByte(payload.delta()),
		buf -> new AdjustChargePayload(buf.readByte())
	);

	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
