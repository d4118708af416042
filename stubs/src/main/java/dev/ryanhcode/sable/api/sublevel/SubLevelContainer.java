// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.api.sublevel;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** The sub-levels of one level; only a server level keeps them here, a client level has none. */
public abstract class SubLevelContainer {
    private static final Map<ServerLevel, ServerSubLevelContainer> CONTAINERS = new WeakHashMap<>();

    public static synchronized SubLevelContainer getContainer(Level level) {
        return level instanceof ServerLevel server ? getContainer(server) : null;
    }

    public static synchronized ServerSubLevelContainer getContainer(ServerLevel level) {
        return CONTAINERS.computeIfAbsent(level, ServerSubLevelContainer::new);
    }

    public abstract Level getLevel();

    public abstract Collection<? extends SubLevel> getAllSubLevels();

    public abstract SubLevel getSubLevel(UUID id);

    /** Whether a position lies in the plot area, where sub-levels keep their blocks. */
    public abstract boolean inBounds(BlockPos pos);

    public abstract LevelPlot getPlot(ChunkPos chunk);
}
