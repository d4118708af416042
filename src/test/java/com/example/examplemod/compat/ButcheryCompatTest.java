package com.example.examplemod.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.mrh0.createaddition.CreateAddition;
import com.mrh0.createaddition.blocks.connector.SmallConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import standin.Host;
import standin.butchery.Butcher;
import standin.butchery.TankBlockEntity;

class ButcheryCompatTest {
    private static final BlockPos BASIN = new BlockPos(3, 64, 3);

    /** A running brine basin holding a bucket of brine, under a charged Crafts & Additions connector. */
    private TankBlockEntity poweredBasin(Host host) {
        host.level().setBlock(BASIN, Butcher.BRINE_BASIN.get().defaultBlockState().setValue(Butcher.BrineBasinBlock.STAGE, 1), 3);
        TankBlockEntity basin = (TankBlockEntity) host.level().getBlockEntity(BASIN);
        basin.tank.fill(new FluidStack(Butcher.BRINE.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        host.level().setBlock(BASIN.above(1), CreateAddition.SMALL_CONNECTOR.get().defaultBlockState(), 3);
        SmallConnectorBlockEntity connector = (SmallConnectorBlockEntity) host.level().getBlockEntity(BASIN.above(1));
        connector.getEnergy().receiveEnergy(connector.getEnergy().getMaxEnergyStored(), false);
        return basin;
    }

    @Test
    void withTheOlderButcheryAndCraftsAndAdditionsAPoweredBasinTurnsBrineIntoChlorine() {
        Host host = Host.start("butcher", "createaddition");
        TankBlockEntity basin = poweredBasin(host);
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
        Host host = Host.start("createaddition");
        TankBlockEntity basin = poweredBasin(host);
        host.tick(200);
        assertTrue(basin.tank.getFluid().is(Butcher.BRINE.get()));
        assertEquals(1, host.level().getBlockState(BASIN).getValue(Butcher.BrineBasinBlock.STAGE));
    }
}
