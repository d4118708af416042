// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's copy of the world, filled only by what the server level sends it. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
