// Stand-in for NeoForge 21.1 (the mod loader, not served here): only the members this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Fired on the mod bus once, after registration and capabilities, for the mods' common setup. */
public class FMLCommonSetupEvent extends Event {
}
