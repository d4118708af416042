// Stand-in for NeoForge 21.1 (the mod loader, not served here): only the members this mod calls.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads across the host's one connection: each is encoded with its registered codec,
 * decoded on the other side and handed to the handler there, with the context's player set. A
 * payload that no handler is registered for is kept in the record of what was sent and goes no
 * further.
 */
public final class PacketDistributor {
    private static final List<CustomPacketPayload> SENT = new ArrayList<>();
    private static Player serverPlayer;
    private static Player clientPlayer;

    private PacketDistributor() {
    }

    /** Called by the host as it opens a world: the player on each end of the connection. */
    public static void connect(Player server, Player client) {
        serverPlayer = server;
        clientPlayer = client;
        SENT.clear();
    }

    /** Every payload sent in this world, in order. */
    public static List<CustomPacketPayload> sent() {
        return List.copyOf(SENT);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(PayloadRegistrar.TO_SERVER, serverPlayer, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // The player argument is ignored in this stub: the payload always goes to the one client
        // player, where NeoForge sends it to that player's connection.
        deliver(PayloadRegistrar.TO_CLIENT, clientPlayer, payload, payloads);
    }

    private static void deliver(Map<ResourceLocation, PayloadRegistrar.Registration<?>> direction, Player receiver,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> all = new ArrayList<>(List.of(payload));
        all.addAll(List.of(payloads));
        for (CustomPacketPayload each : all) {
            SENT.add(each);
            PayloadRegistrar.Registration<?> registration = direction.get(each.type().id());
            if (registration != null) handle(registration, each, receiver);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload, Player receiver) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        registration.handler().handle(registration.codec().decode(buffer), () -> receiver);
    }
}
