// Stand-in for Butchery (a mod not served here, in its current form "butchery" and its older form "butcher"):
// a block entity that holds fluid, as its basins, grates and tanks do.
package standin.butchery;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** Holds one fluid in a tank, which its fluid capability offers on every side. */
public class TankBlockEntity extends BlockEntity {
    public final FluidTank tank;

    public TankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int capacity) {
        super(type, pos, state);
        tank = new FluidTank(capacity) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }
}
