// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.network;

/** The buffer that play-phase data (menu extra data, payloads) is written to. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
