// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.content.contraptions;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** A contraption's mounted storage: the fluid tanks it carries, reached together as one handler. */
public class MountedStorageManager {
    private final List<IFluidHandler> fluidStorage = new ArrayList<>();
    private final IFluidHandler fluids = new Combined();

    /** Mounts a tank, as assembly does for each fluid tank block the contraption takes along. */
    public void addFluidStorage(IFluidHandler tank) {
        fluidStorage.add(tank);
    }

    public IFluidHandler getFluids() {
        return fluids;
    }

    /** Fills the mounted tanks in order and drains them in order, each tank numbered after the last's. */
    private final class Combined implements IFluidHandler {
        @Override
        public int getTanks() {
            return fluidStorage.stream().mapToInt(IFluidHandler::getTanks).sum();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            for (IFluidHandler handler : fluidStorage) {
                if (tank < handler.getTanks()) return handler.getFluidInTank(tank);
                tank -= handler.getTanks();
            }
            return FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int tank) {
            for (IFluidHandler handler : fluidStorage) {
                if (tank < handler.getTanks()) return handler.getTankCapacity(tank);
                tank -= handler.getTanks();
            }
            return 0;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            for (IFluidHandler handler : fluidStorage) {
                if (tank < handler.getTanks()) return handler.isFluidValid(tank, stack);
                tank -= handler.getTanks();
            }
            return false;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            int filled = 0;
            for (IFluidHandler handler : fluidStorage) {
                if (filled >= resource.getAmount()) break;
                filled += handler.fill(resource.copyWithAmount(resource.getAmount() - filled), action);
            }
            return filled;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            int drained = 0;
            for (IFluidHandler handler : fluidStorage) {
                if (drained >= resource.getAmount()) break;
                drained += handler.drain(resource.copyWithAmount(resource.getAmount() - drained), action).getAmount();
            }
            return resource.copyWithAmount(drained);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            for (IFluidHandler handler : fluidStorage) {
                FluidStack first = handler.drain(maxDrain, FluidAction.SIMULATE);
                if (!first.isEmpty()) return drain(first.copyWithAmount(maxDrain), action);
            }
            return FluidStack.EMPTY;
        }
    }
}
