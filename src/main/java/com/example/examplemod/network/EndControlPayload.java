/*
 * An empty record sent as a custom payload under the "torchcannon:end_control" id; its arrival
 * alone is the whole message.
 */
package com.example.examplemod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EndControlPayload() implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<EndControlPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "end_control"));
	/**
	 * The unit codec writes no bytes, and every decode returns this one shared instance.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, EndControlPayload> STREAM_CODEC = StreamCodec.unit(new EndControlPayload());

	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
