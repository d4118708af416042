// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The server's side of a player. */
public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    private int containerCounter;

    /** Each tick the open menu closes once the player may no longer use it. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        // The open menu's numbers and each slot's item go to the client's copy of it.
        AbstractContainerMenu shown = Minecraft.getInstance().player == null ? null : Minecraft.getInstance().player.containerMenu;
        if (containerMenu != null && shown != null && shown != containerMenu && shown.containerId == containerMenu.containerId) {
            // Copies straight into the client's menu, where the game sends only changed values by
            // packet.
            for (int i = 0; i < containerMenu.getDataSlots().size(); i++) shown.setData(i, containerMenu.getDataSlots().get(i).get());
            for (int i = 0; i < containerMenu.slots.size(); i++) shown.slots.get(i).set(containerMenu.slots.get(i).getItem().copy());
        }
    }

    /**
     * Opens a menu: the server's side from the provider, then the open-screen packet, with the
     * extra data written here, to the client, which builds its side and shows its screen.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(extraData);
        containerMenu = menu;
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) MenuScreens.create(menu.getType(), client, menu.containerId, provider.getDisplayName(), extraData);
        return OptionalInt.of(menu.containerId);
    }

    /** Closes the menu here and on the client, whose screen goes too. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.containerMenu != null) client.player.closeContainer();
    }
}
