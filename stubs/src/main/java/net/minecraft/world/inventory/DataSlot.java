// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.inventory;

/** A number a menu keeps in step between the server and the client. */
public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);
}
