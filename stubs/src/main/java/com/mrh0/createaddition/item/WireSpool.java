// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.item;

import net.minecraft.world.item.Item;

/** A spool of wire; {@link com.mrh0.createaddition.energy.WireType#of} names the wire it lays. */
public class WireSpool extends Item {
    public WireSpool(Properties properties) {
        super(properties);
    }
}
