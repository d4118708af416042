// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.content.contraptions;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The blocks a contraption carries, by their place relative to its anchor, and their mounted storage. */
public class Contraption {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final MountedStorageManager storage = new MountedStorageManager();

    public Map<BlockPos, BlockState> getBlocks() {
        return blocks;
    }

    public MountedStorageManager getStorage() {
        return storage;
    }
}
