// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's copy of the world, filled only by what the server level sends it. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** The client knows its own player (which has its server side's id) beside what the server sent. */
    @Override
    public Player getPlayerByUUID(UUID id) {
        LocalPlayer own = Minecraft.getInstance().player;
        return own != null && own.level() == this && own.getUUID().equals(id) ? own : super.getPlayerByUUID(id);
    }
}
