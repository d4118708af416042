// Stand-in for Mojang's DataFixerUpper (a library of the host game, not served here): only the members this mod calls.
package com.mojang.datafixers.types;

/** A data fixer's type; the mod passes none. */
public interface Type<A> {
}
