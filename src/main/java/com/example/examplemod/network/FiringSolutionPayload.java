/*
 * Carries a validity flag, bearing, pitch, range, propellant and a text message under the
 * "torchcannon:firing_solution" id, encoded in that order.
 */
package com.example.examplemod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FiringSolutionPayload(boolean valid, int bearing, int pitch, int range, int propellant, String message) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<FiringSolutionPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "firing_solution"));
	public static final StreamCodec<RegistryFriendlyByteBuf, FiringSolutionPayload> STREAM_CODEC = StreamCodec.of(
		(b, p) -> { b.writeBoolean(p.valid); b.writeVarInt(p.bearing); b.writeInt(p.pitch);
			// The message is capped at 128 characters on both ends, and writeUtf throws on a
			// longer string, so the sender must keep it within that length.
			b.writeVarInt(p.range); b.writeVarInt(p.propellant); b.writeUtf(p.message, 128); },
		b -> new FiringSolutionPayload(b.readBoolean(), b.readVarInt(), b.readInt(), b.readVarInt(), b.readVarInt(), b.readUtf(128)));

	@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
