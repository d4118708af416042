// Stand-in for Moonlight (Vista's library, a mod not served here, reached by reflection only): only the
// members that the reflection looks up.
package net.mehvahdjukaar.moonlight.api.platform.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/** Sends a library message to a player's client, which handles it there with its own player. */
public final class NetworkHelper {
    /** A message that the client handles. */
    public interface Message {
        void handleOnClient(Minecraft client);
    }

    private NetworkHelper() {
    }

    public static void sendToClientPlayer(ServerPlayer player, Message message) {
        // Handled at once here, not sent to the player.
        message.handleOnClient(Minecraft.getInstance());
    }
}
