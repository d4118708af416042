// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.LinkedHashSet;
import java.util.Set;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/** A square of chunks, far from the playing area, where one sub-level keeps its blocks. */
public class LevelPlot {
    private final int minChunkX;
    private final int minChunkZ;
    private final int sizeChunks;
    private final BlockPos centerBlock;
    private final Set<BlockPos> blocks = new LinkedHashSet<>();
    private SubLevel subLevel;

    public LevelPlot(int minChunkX, int minChunkZ, int sizeChunks, int centerY) {
        this.minChunkX = minChunkX;
        this.minChunkZ = minChunkZ;
        this.sizeChunks = sizeChunks;
        this.centerBlock = new BlockPos(minChunkX * 16 + sizeChunks * 8, centerY, minChunkZ * 16 + sizeChunks * 8);
    }

    public boolean contains(ChunkPos chunk) {
        return chunk.x >= minChunkX && chunk.x < minChunkX + sizeChunks && chunk.z >= minChunkZ && chunk.z < minChunkZ + sizeChunks;
    }

    public boolean contains(Vec3 point) {
        return contains(new ChunkPos(BlockPos.containing(point)));
    }

    public BlockPos getCenterBlock() {
        return centerBlock;
    }

    /** The places in this plot that hold the sub-level's blocks. */
    public Set<BlockPos> blocks() {
        return blocks;
    }

    public SubLevel getSubLevel() {
        return subLevel;
    }

    public void setSubLevel(SubLevel subLevel) {
        this.subLevel = subLevel;
    }
}
