// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.multiplayer;

/** The client's end of its connection to the server; the host has one while a world is open. */
public class ClientPacketListener {
}
