// Stand-in for NeoForge 21.1 (the mod loader, not served here): only the members this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired on the game bus before the first-person hand is drawn; cancelled, it is not drawn. */
public class RenderHandEvent extends Event implements ICancellableEvent {
}
