// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.index;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;

/** Simulated's item data: the connector a rope item was first used on. */
public final class SimDataComponents {
    public static final DataComponentType<BlockPos> ROPE_FIRST_CONNECTION = new DataComponentType<>();

    private SimDataComponents() {
    }
}
