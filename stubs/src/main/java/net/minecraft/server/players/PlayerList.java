// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.server.players;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The players on the server: the host's one player, whose client is the stand-in's Minecraft. */
public class PlayerList {
    /** Sends a packet to every player: a block entity's data reaches the client's copy of that block entity. */
    public void broadcastAll(Packet<?> packet) {
        // Other packets are dropped; the game sends any packet.
        if (!(packet instanceof ClientboundBlockEntityDataPacket data) || Minecraft.getInstance().level == null) return;
        BlockEntity copy = Minecraft.getInstance().level.getBlockEntity(data.getPos());
        if (copy != null) copy.onDataPacket(new Connection(), data, Minecraft.getInstance().level.registryAccess());
    }
}
