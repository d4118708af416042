// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.network;

/** The connection a packet came over; the stand-in host hands packets across in memory. */
public class Connection {
}
