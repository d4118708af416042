// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;

/** A world's saved data by name, kept in memory for as long as the world is open. */
public class DimensionDataStorage {
    private final Map<String, SavedData> data = new HashMap<>();

    /** The data saved under the name, made new by the factory the first time it is asked for. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // The deserializer is never called here; the game first loads saved data with it.
        return (T) data.computeIfAbsent(name, key -> factory.constructor().get());
    }
}
