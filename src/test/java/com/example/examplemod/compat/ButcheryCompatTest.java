/*
 * Checks, through a Host started with different sets of mod ids, that blood from Butchery and
 * Butcher blocks flows into Create pipes and tanks, and that a powered brine basin turns brine
 * into chlorine only when Butcher and Crafts & Additions are both loaded. The private helpers
 * build the fixtures in the Host's level: poweredBasin, bloodGrate and pipesToTank, the last
 * returning the tank handler the assertions read. Each test starts its own Host, so no level state
 * passes from one test to the next.
 */
package com.example.examplemod.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.mrh0.createaddition.CreateAddition;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.drain.ItemDrainBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.mrh0.createaddition.blocks.connector.SmallConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import standin.Host;
import standin.butchery.Butcher;
import standin.butchery.Butchery;
import standin.butchery.TankBlockEntity;

class ButcheryCompatTest {
    /**
     * BASIN is shared by poweredBasin and the STAGE checks; TANK is where pipesToTank places the
     * Create tank that tank(host, TANK) reads back.
     */
    private static final BlockPos BASIN = new BlockPos(3, 64, 8);
    private static final BlockPos TANK = new BlockPos(4, 64, 1);

    /** A running brine basin holding a bucket of brine, under a charged Crafts & Additions connector. */
    private TankBlockEntity poweredBasin(Host host) {
        // STAGE 1 is the running state the electrolysis tests rely on; the idle case sets it back
        // to 0 afterwards. Flag 3 both updates neighbours and sends the change to clients.
        host.level().setBlock(BASIN, Butcher.BRINE_BASIN.get().defaultBlockState().setValue(Butcher.BrineBasinBlock.STAGE, 1), 3);
        // The block entity exists only once setBlock has run, so it is fetched afterwards and cast
        // to reach its tank.
        TankBlockEntity basin = (TankBlockEntity) host.level().getBlockEntity(BASIN);
        basin.tank.fill(new FluidStack(Butcher.BRINE.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        host.level().setBlock(BASIN.above(1), CreateAddition.SMALL_CONNECTOR.get().defaultBlockState(), 3);
        SmallConnectorBlockEntity connector = (SmallConnectorBlockEntity) host.level().getBlockEntity(BASIN.above(1));
        // Charges the connector up to its own maximum, whatever that is for this connector type.
        connector.getEnergy().receiveEnergy(connector.getEnergy().getMaxEnergyStored(), false);
        return basin;
    }

    /** A blood grate holding 500 mB of blood, piped to a Create tank to the north. */
    private TankBlockEntity bloodGrate(Host host) {
        // The grate sits west of the first pipe at (4, 64, 2), so that pipe run links it to the
        // tank at TANK.
        host.level().setBlock(new BlockPos(3, 64, 2), Butchery.BLOOD_GRATE.get().defaultBlockState(), 3);
        TankBlockEntity grate = (TankBlockEntity) host.level().getBlockEntity(new BlockPos(3, 64, 2));
        grate.tank.fill(new FluidStack(Butchery.BLOOD.get(), 500), IFluidHandler.FluidAction.EXECUTE);
        // The pipes and tank go in before any Host.tick, so nothing flows until the test ticks.
        pipesToTank(host);
        return grate;
    }

    /** Two pipes running south from a Create tank: (4, 64, 2) and (4, 64, 3). */
    private FluidTank pipesToTank(Host host) {
        host.level().setBlock(new BlockPos(4, 64, 2), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(new BlockPos(4, 64, 3), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(TANK, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        return tank(host, TANK);
    }

    /**
     * Reads the handler fresh from the level on every call, so assertions see the block entity
     * currently at pos.
     */
    private FluidTank tank(Host host, BlockPos pos) {
        return ((FluidTankBlockEntity) host.level().getBlockEntity(pos)).getTank();
    }

    @Test
    void withButcheryLoadedBloodFlowsFromAGrateADrainAndACauldronThroughCreatePipesEachTick() {
        Host host = Host.start("butchery");
        // Two sources feed the TANK run: the grate's 500 mB and an item drain's 100 mB beside the
        // pipe at (4, 64, 3).
        TankBlockEntity grate = bloodGrate(host);
        BlockPos drainPos = new BlockPos(5, 64, 3);
        host.level().setBlock(drainPos, AllBlocks.ITEM_DRAIN.defaultBlockState(), 3);
        FluidTank drain = ((ItemDrainBlock.ItemDrainBlockEntity) host.level().getBlockEntity(drainPos)).tank;
        drain.fill(new FluidStack(Butchery.BLOOD.get(), 100), IFluidHandler.FluidAction.EXECUTE);
        // A separate run: a blood cauldron, two pipes east of it and a Create tank at (9, 64, 5)
        // beside the second pipe.
        BlockPos cauldron = new BlockPos(7, 64, 6);
        host.level().setBlock(cauldron, Butcher.BLOOD_CAULDRON.get().defaultBlockState(), 3);
        host.level().setBlock(new BlockPos(8, 64, 6), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(new BlockPos(9, 64, 6), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(new BlockPos(9, 64, 5), AllBlocks.FLUID_TANK.defaultBlockState(), 3);

        // Worked numbers for one tick: the grate goes from 500 to 450, and TANK gets 50 from it
        // plus 50 from the drain, 100 in all; the cauldron gives up its whole 1000 mB at once and
        // turns back into a plain cauldron.
        host.tick(1);
        assertEquals(450, grate.tank.getFluidAmount());
        assertEquals(100, tank(host, TANK).getFluidAmount());
        assertTrue(host.level().getBlockState(cauldron).is(Blocks.CAULDRON));
        assertEquals(1000, tank(host, new BlockPos(9, 64, 5)).getFluidAmount());
        assertTrue(tank(host, new BlockPos(9, 64, 5)).getFluid().is(Butcher.BLOOD.get()));
        // Nine more ticks take the grate's remaining 450 (9 × 50) and the drain's last 50, so TANK
        // ends at 100 + 450 + 50 = 600.
        host.tick(9);
        assertTrue(grate.tank.isEmpty());
        assertTrue(drain.isEmpty());
        assertEquals(600, tank(host, TANK).getFluidAmount());
        assertTrue(tank(host, TANK).getFluid().is(Butchery.BLOOD.get()));
    }

    @Test
    void aBloodCauldronEmptiesOnlyIntoPipesThatTakeAWholeBucket() {
        Host host = Host.start("butcher");
        // The tank is filled straight to 7500 mB, which, as the first five ticks show, leaves too
        // little room for the cauldron's 1000 mB.
        FluidTank tank = pipesToTank(host);
        tank.fill(new FluidStack(Butcher.BLOOD.get(), 7500), IFluidHandler.FluidAction.EXECUTE);
        BlockPos cauldron = new BlockPos(2, 64, 3);
        host.level().setBlock(cauldron, Butcher.BLOOD_CAULDRON.get().defaultBlockState(), 3);
        // A mechanical pump stands between the cauldron at (2, 64, 3) and the pipe at (4, 64, 3).
        host.level().setBlock(new BlockPos(3, 64, 3), AllBlocks.MECHANICAL_PUMP.defaultBlockState(), 3);
        host.tick(5);
        assertTrue(host.level().getBlockState(cauldron).is(Butcher.BLOOD_CAULDRON.get()));
        // Draining 500 leaves 7000, so a single tick can take the whole bucket: 7000 + 1000 =
        // 8000.
        tank.drain(500, IFluidHandler.FluidAction.EXECUTE);
        host.tick(1);
        assertTrue(host.level().getBlockState(cauldron).is(Blocks.CAULDRON));
        assertEquals(8000, tank.getFluidAmount());
    }

    @Test
    void electrolysisNeedsCraftsAndAdditionsLoadedAndARunningBasin() {
        // First case: Butcher without createaddition, so the basin still holds brine after 150
        // ticks, well past the 100 ticks the conversion takes when both are loaded.
        Host withoutAdditions = Host.start("butcher");
        TankBlockEntity basin = poweredBasin(withoutAdditions);
        withoutAdditions.tick(150);
        assertTrue(basin.tank.getFluid().is(Butcher.BRINE.get()));

        // Second case: both mods are loaded, but STAGE is set back to 0 before ticking, and an
        // idle basin converts nothing.
        Host idle = Host.start("butcher", "createaddition");
        basin = poweredBasin(idle);
        idle.level().setBlock(BASIN, idle.level().getBlockState(BASIN).setValue(Butcher.BrineBasinBlock.STAGE, 0), 3);
        idle.tick(150);
        assertTrue(basin.tank.getFluid().is(Butcher.BRINE.get()));
    }

    @Test
    void withTheOlderButcheryAndCraftsAndAdditionsAPoweredBasinTurnsBrineIntoChlorine() {
        Host host = Host.start("butcher", "createaddition");
        TankBlockEntity basin = poweredBasin(host);
        // After 99 ticks it is still brine. The 100th tick converts all 1000 mB to chlorine in one
        // step, moves STAGE from 1 to 2 and spawns exactly one visual-only lightning bolt inside
        // the basin's box grown by 1, 2 and 1.
        host.tick(99);
        assertTrue(basin.tank.getFluid().is(Butcher.BRINE.get()));
        host.tick(1);
        assertTrue(basin.tank.getFluid().is(Butcher.CHLORINE.get()));
        assertEquals(1000, basin.tank.getFluidAmount());
        assertEquals(2, host.level().getBlockState(BASIN).getValue(Butcher.BrineBasinBlock.STAGE));
        assertEquals(1, host.level().getEntities(null, new AABB(BASIN).inflate(1, 2, 1), e -> e instanceof LightningBolt bolt && bolt.isVisualOnly()).size());
    }

    @Test
    void withNeitherButcheryLoadedNothingHappens() {
        // Only Crafts & Additions: through 200 ticks the grate keeps its 500 mB, and the basin
        // keeps its brine and STAGE 1.
        Host host = Host.start("createaddition");
        TankBlockEntity basin = poweredBasin(host);
        TankBlockEntity grate = bloodGrate(host);
        host.tick(200);
        assertEquals(500, grate.tank.getFluidAmount());
        assertTrue(basin.tank.getFluid().is(Butcher.BRINE.get()));
        assertEquals(1, host.level().getBlockState(BASIN).getValue(Butcher.BrineBasinBlock.STAGE));
    }
}
