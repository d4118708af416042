// Stand-in for NeoForge 21.1 (the mod loader, not served here): only the members this mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
