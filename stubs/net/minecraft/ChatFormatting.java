// Stand-in for Minecraft's ChatFormatting (plain host stand-in written from the mod's callers).
package net.minecraft;

import java.util.Locale;

/** Colours and formats with their § codes; toString() gives the "§x" code. */
public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    public char getChar() { return code; }

    public boolean isColor() { return code <= 'f'; }

    public boolean isFormat() { return code >= 'k' && code <= 'o'; }

    /** Lower-case name, e.g. "dark_gray". */
    public String getName() { return name().toLowerCase(Locale.ROOT); }

    public static ChatFormatting getByName(String name) {
        for (ChatFormatting f : values()) if (f.getName().equals(name)) return f;
        return null;
    }

    @Override
    public String toString() { return "\u00a7" + code; }
}
