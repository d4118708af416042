/*
 * Carries one block position under the "torchcannon:start_control" id. writeBlockPos packs it into
 * a single long, so the payload is eight bytes.
 */
package com.example.examplemod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StartControlPayload(BlockPos cannonPos) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<StartControlPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("torchcannon", "start_control"));
	/**
	 * The decoder rebuilds the position from that long, so the round trip holds only for positions
	 * within the range BlockPos.asLong can pack.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, StartControlPayload> STREAM_CODEC = StreamCodec.of(
		(buf, payload) -> buf.writeBlockPos(payload.cannonPos()),
		buf -> new StartControlPayload(buf.readBlockPos())
	);

	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
