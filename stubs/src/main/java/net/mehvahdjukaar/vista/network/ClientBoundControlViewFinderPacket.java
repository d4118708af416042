// Stand-in for Vista (a mod not served here, reached by reflection only): the message that puts a client
// behind a viewfinder, under the name and with the constructor that the reflection looks up.
package net.mehvahdjukaar.vista.network;

import net.mehvahdjukaar.moonlight.api.misc.TileOrEntityTarget;
import net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper;
import net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity;
import net.minecraft.client.Minecraft;

/** On the client, its player takes the viewfinder's controls: the client's copy of the camera names it as its user. */
public class ClientBoundControlViewFinderPacket implements NetworkHelper.Message {
    private final TileOrEntityTarget target;

    public ClientBoundControlViewFinderPacket(TileOrEntityTarget target) {
        this.target = target;
    }

    @Override
    public void handleOnClient(Minecraft client) {
        if (client.level != null && client.level.getBlockEntity(target.pos()) instanceof ViewFinderBlockEntity camera) camera.setCurrentUser(client.player.getUUID());
    }
}
