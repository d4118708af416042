/*
 * Carries a signed byte delta under the "torchcannon:adjust_crane_boom" id. The codec writes
 * exactly that one byte and reads it back into a new record.
 */
package com.example.examplemod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdjustCraneBoomPayload(byte delta) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<AdjustCraneBoomPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "adjust_crane_boom"));
	/**
	 * Writing and reading both use a single byte, so the delta is limited to -128..127 and keeps
	 * its sign.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AdjustCraneBoomPayload> STREAM_CODEC =
		StreamCodec.of((buf, payload) -> buf.writeByte(payload.delta()), buf -> new AdjustCraneBoomPayload(buf.readByte()));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
