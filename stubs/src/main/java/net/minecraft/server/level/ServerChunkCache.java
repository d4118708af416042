// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** The server level's chunks. The stand-in world is flat and has no chunk loading, so every chunk counts as loaded. */
public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        // Never null here; the game gives null for an unloaded chunk.
        return new LevelChunk(level, x, z);
    }

    /** Sends the block at the place to the players who see it: the client's copy of the world. */
    public void blockChanged(BlockPos pos) {
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 2);
    }
}
