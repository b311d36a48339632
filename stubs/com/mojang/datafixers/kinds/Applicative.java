// Stand-in for DataFixerUpper's Applicative (plain host stand-in written from the mod's callers).
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/** Combines several values built in the context F into one, through a function of all of them. */
public interface Applicative<F, Mu> {
    <R> App<F, R> applyN(List<App<F, ?>> parts, Function<Object[], R> function);
}
