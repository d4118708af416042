// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

/** The server's chunks; the stand-in world is one map, so only the sending of changed blocks is kept. */
public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Sends the block at the place to the players who see it: the client's copy of the world. */
    public void blockChanged(BlockPos pos) {
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 2);
    }
}
