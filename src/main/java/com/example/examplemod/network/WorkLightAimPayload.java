/*
 * Carries a block position, a tilt flag and an integer value as a custom network payload,
 * identified by TYPE under the torchcannon namespace and turned into bytes by STREAM_CODEC. The
 * codec writes the position, then the boolean, then the integer, and the reader must consume them
 * in exactly that order.
 */
package com.example.examplemod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WorkLightAimPayload(BlockPos pos, boolean tilt, int value) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WorkLightAimPayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("torchcannon", "work_light_aim")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, WorkLightAimPayload> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> {
            buf.writeBlockPos(payload.pos());
            buf.writeBoolean(payload.tilt());
            // A var-int takes fewer bytes for small non-negative values, while negative values
            // always take the full five bytes.
            buf.writeVarInt(payload.value());
        },
        buf -> new WorkLightAimPayload(buf.readBlockPos(), buf.readBoolean(), buf.readVarInt())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
