/*
 * Carries a signed byte delta under the "torchcannon:cycle_grenade_ammo" id and serializes it as a
 * single byte.
 */
package com.example.examplemod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CycleGrenadeAmmoPayload(byte delta) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<CycleGrenadeAmmoPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "cycle_grenade_ammo"));
	/**
	 * The reader uses readByte, which returns a signed value, so a delta of -1 written as 0xFF
	 * comes back as -1 rather than 255.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CycleGrenadeAmmoPayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> buf.writeByte(payload.delta()),
		buf -> new CycleGrenadeAmmoPayload(buf.readByte())
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
