// Stand-in for Minecraft's Style (plain host stand-in written from the mod's callers).
package net.minecraft.network.chat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/** An immutable set of formats with at most one colour. */
public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class));

    private final EnumSet<ChatFormatting> formats;

    private Style(EnumSet<ChatFormatting> formats) { this.formats = formats; }

    /** A colour replaces the previous colour; RESET clears everything. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        EnumSet<ChatFormatting> s = EnumSet.copyOf(formats);
        if (f.isColor()) s.removeIf(ChatFormatting::isColor);
        s.add(f);
        return new Style(s);
    }

    public Set<ChatFormatting> getFormats() { return Collections.unmodifiableSet(formats); }
}
