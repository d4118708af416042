// Stand-in for Mojang's DataFixerUpper (a library of the host game, not served here): only the members this mod calls.
package com.mojang.serialization;

import java.util.function.Function;

/** Builds a value from its decoded parameters; the stand-in host only keeps the factory. */
public final class MapCodec<A> {
    private final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

}
