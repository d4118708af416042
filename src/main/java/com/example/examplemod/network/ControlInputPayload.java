/*
 * Packs a signed yaw delta, a signed pitch delta and a fire flag into a three-byte custom payload
 * under the "torchcannon:control_input" id.
 */
package com.example.examplemod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ControlInputPayload(byte yawDelta, byte pitchDelta, boolean fire) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ControlInputPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "control_input"));
	/**
	 * The encoder's write order has to match the decoder's argument order: yaw, then pitch, then
	 * fire. Java evaluates constructor arguments left to right, so the reads line up with the
	 * writes.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ControlInputPayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> {
			buf.writeByte(payload.yawDelta());
			buf.writeByte(payload.pitchDelta());
			buf.writeBoolean(payload.fire());
		},
		buf -> new ControlInputPayload(buf.readByte(), buf.readByte(), buf.readBoolean())
	);

	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
