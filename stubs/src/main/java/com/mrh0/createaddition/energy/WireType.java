// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.energy;

import com.mrh0.createaddition.CreateAddition;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The kinds of wire: each is laid from its spool, drops its wire item when cut, and is drawn in its colour. */
public enum WireType {
    COPPER(CreateAddition.COPPER_WIRE, CreateAddition.COPPER_SPOOL, 0xE27C4B),
    ELECTRUM(CreateAddition.ELECTRUM_WIRE, CreateAddition.ELECTRUM_SPOOL, 0xD8D38A),
    FESTIVE(CreateAddition.FESTIVE_SPOOL, CreateAddition.FESTIVE_SPOOL, 0x4C6B2F);

    private final Supplier<? extends Item> drop;
    private final Supplier<? extends Item> source;
    private final int colour;

    WireType(Supplier<? extends Item> drop, Supplier<? extends Item> source, int colour) {
        this.drop = drop;
        this.source = source;
        this.colour = colour;
    }

    /** The wire that a spool lays; anything that is not a typed spool lays copper. */
    public static WireType of(Item item) {
        for (WireType type : values()) if (type.source.get() == item) return type;
        return COPPER;
    }

    public ItemStack getDrop() {
        return new ItemStack(drop.get());
    }

    public ItemStack getSourceDrop() {
        return new ItemStack(source.get());
    }

    public int getRed() {
        return colour >> 16 & 0xFF;
    }

    public int getGreen() {
        return colour >> 8 & 0xFF;
    }

    public int getBlue() {
        return colour & 0xFF;
    }

    /** Festive wire is drawn as a string of coloured lights rather than in its one colour. */
    public boolean isFestive() {
        return this == FESTIVE;
    }
}
