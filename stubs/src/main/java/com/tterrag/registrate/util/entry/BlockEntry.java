<<<<<<< HEAD
// Stand-in for Registrate (the registration library Simulated uses, not served here): only the members this mod calls.
package com.tterrag.registrate.util.entry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredBlock;

/** A registered block, as another mod's registrate hands it out. */
public class BlockEntry<T extends Block> extends DeferredBlock<T> {
    public BlockEntry(ResourceLocation id) {
        super(ResourceKey.create(Registries.BLOCK, id));
    }

    public BlockState getDefaultState() {
        return get().defaultBlockState();
=======
// Stand-in for Registrate (the registration library Create builds on, not served here): only the members this mod calls.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A block that a mod registered through Registrate. */
public class BlockEntry<T extends Block> implements Supplier<T> {
    private final T block;

    public BlockEntry(T block) {
        this.block = block;
    }

    @Override
    public T get() {
        return block;
    }

    public BlockState getDefaultState() {
        return block.defaultBlockState();
>>>>>>> main
    }
}
