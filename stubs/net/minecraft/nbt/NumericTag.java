// Stand-in for Minecraft's NumericTag (plain host stand-in written from the mod's callers).
package net.minecraft.nbt;

/** A number tag; immutable, so copy() returns itself. */
public interface NumericTag extends Tag {
    Number getAsNumber();

    default byte getAsByte() { return getAsNumber().byteValue(); }

    default int getAsInt() { return getAsNumber().intValue(); }

    default long getAsLong() { return getAsNumber().longValue(); }

    default float getAsFloat() { return getAsNumber().floatValue(); }

    default double getAsDouble() { return getAsNumber().doubleValue(); }

    @Override
    default Tag copy() { return this; }
}
