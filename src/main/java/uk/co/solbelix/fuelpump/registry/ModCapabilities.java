package uk.co.solbelix.fuelpump.registry;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import uk.co.solbelix.fuelpump.block.FuelPortBlock;
import uk.co.solbelix.fuelpump.block.FuelPumpBlock;
import uk.co.solbelix.fuelpump.block.ModularPumpBlock;
import uk.co.solbelix.fuelpump.blockentity.FuelPortBlockEntity;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;

/** All capability wiring for the mod's block entities, registered in one place. */
public final class ModCapabilities {
    private ModCapabilities() {
    }

    /**
     * Must be subscribed to RegisterCapabilitiesEvent, or no fluid handler is exposed.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Fluid is exposed only on certain faces, depending on the block kind and
        // its facing; a null side always gets the handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.FUEL_PUMP.get(), (entity, side) -> {
            // The cast holds because FUEL_PUMP's type only creates FuelPumpBlockEntity.
            FuelPumpBlockEntity pump = (FuelPumpBlockEntity) entity;
            Direction face = side;
            // The COMPACT pump exposes fluid on its top, bottom and both sides
            // relative to its facing.
            if (pump.getBlockState().getBlock() instanceof ModularPumpBlock m
                    && m.kind == ModularPumpBlock.Kind.COMPACT) {
                if (face == null || face == Direction.UP || face == Direction.DOWN) {
                    return pump.getFluidHandler();
                }
                Direction facing = pump.getBlockState().getValue(FuelPumpBlock.FACING);
                // For example, facing NORTH gives EAST and WEST; the front and back return null.
                return (face == facing.getClockWise() || face == facing.getCounterClockWise())
                        ? pump.getFluidHandler() : null;
            }
            // The PUMP UNIT exposes fluid on its top, back and both sides.
            if (pump.getBlockState().getBlock() instanceof ModularPumpBlock m
                    && m.kind == ModularPumpBlock.Kind.PUMP) {
                if (face == null || face == Direction.UP) {
                    return pump.getFluidHandler();
                }
                Direction ups = pump.getBlockState().getValue(FuelPumpBlock.FACING);
                // Facing NORTH exposes SOUTH, EAST and WEST as well as UP; the front and DOWN
                // return null.
                return (face == ups.getOpposite() || face == ups.getClockWise() || face == ups.getCounterClockWise())
                        ? pump.getFluidHandler() : null;
            }
            // Other kinds that report modular expose every face; anything else only exposes DOWN,
            // and a null side gets null here.
            return (pump.isModular() || face == Direction.DOWN) ? pump.getFluidHandler() : null;
        });
        // The fuel port exposes its pipe endpoint only on its back face.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.FUEL_PORT.get(), (entity, side) -> {
            FuelPortBlockEntity port = (FuelPortBlockEntity) entity;
            Direction front = port.getBlockState().getValue(FuelPortBlock.FACING);
            // The front face and the sides return null, so pipes connect only from the back.
            return (side == null || side == front.getOpposite()) ? port.getPipeEndpoint() : null;
        });
    }
}
