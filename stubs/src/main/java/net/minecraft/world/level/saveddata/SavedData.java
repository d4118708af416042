// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Data a world keeps beside its blocks, under a name; marked dirty when it changes so the world saves it. */
public abstract class SavedData {
    /** How to make the data new, and how to load it from what was saved. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    /** No world is saved in the stand-in, so the mark is not kept. */
    public void setDirty(boolean dirty) {
    }
}
