// Stand-in for NeoForge 21.1 (the mod loader, not served here): only the members this mod calls.
package net.neoforged.fml;

import java.util.Set;

/** The mods loaded in this run: the host sets them as it opens a world, the declared ones and the stand-in mods the run names. */
public final class ModList {
    private static ModList current = new ModList(Set.of());
    private final Set<String> loaded;

    private ModList(Set<String> loaded) {
        this.loaded = Set.copyOf(loaded);
    }

    public static ModList get() {
        return current;
    }

    /** Called by the host as it loads a run's mods. */
    public static void load(Set<String> modIds) {
        current = new ModList(modIds);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
