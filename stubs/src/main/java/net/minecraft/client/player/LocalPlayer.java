// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's side of the player, in the client's copy of the world, joined to its server side. */
public class LocalPlayer extends Player {
    private final Player server;

    public LocalPlayer(ClientLevel level, Player server) {
        super(level);
        this.server = server;
        setUUID(server.getUUID());
    }

    /** Closes the menu here and tells the server, which closes its side too. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
        if (server.containerMenu != null) server.closeContainer();
    }
}
