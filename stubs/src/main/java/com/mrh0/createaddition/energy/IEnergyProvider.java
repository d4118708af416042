// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.energy;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** A block entity that offers an energy store on a side, or none there. */
public interface IEnergyProvider {
    IEnergyStorage getEnergyStorage(Direction side);
}
