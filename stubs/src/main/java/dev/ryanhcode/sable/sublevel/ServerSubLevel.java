// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private final ServerLevel level;

    public ServerSubLevel(ServerLevel level, LevelPlot plot, Pose3d pose) {
        super(plot, pose);
        this.level = level;
        plot.setSubLevel(this);
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }
}
