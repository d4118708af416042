/*
 * Carries a block position plus a yaw and a pitch under the "torchcannon:update_scope_aim" id.
 * They are written as the packed position followed by two four-byte floats.
 */
package com.example.examplemod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateScopeAimPayload(BlockPos pos, float yaw, float pitch) implements CustomPacketPayload {

	public static final Type<UpdateScopeAimPayload> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("torchcannon", "update_scope_aim")
	);

	/**
	 * The floats are written at full single precision, so the decoded yaw and pitch equal the
	 * values sent. The read order of pos, yaw, then pitch must match the write order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UpdateScopeAimPayload> STREAM_CODEC = StreamCodec.of(
		(b, p) -> {
			b.writeBlockPos(p.pos);
			b.writeFloat(p.yaw);
			b.writeFloat(p.pitch);
		},
		b -> new UpdateScopeAimPayload(b.readBlockPos(), b.readFloat(), b.readFloat())
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
