// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;

/** The client's link for what its player does, which the server's side of the player carries out. */
public class MultiPlayerGameMode {
    private final Player server;

    public MultiPlayerGameMode(Player server) {
        this.server = server;
    }

    /** A button of the open menu's screen pressed: the server's menu of that id answers it. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        if (server.containerMenu != null && server.containerMenu.containerId == containerId) server.containerMenu.clickMenuButton(server, buttonId);
    }
}
