// Stand-in for DataFixerUpper's App (plain host stand-in written from the mod's callers).
package com.mojang.datafixers.kinds;

/** Marker: a value of type A built in the context F. */
public interface App<F, A> {
}
