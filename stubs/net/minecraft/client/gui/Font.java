// Stand-in for Minecraft's Font (plain host stand-in written from the mod's callers).
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

/** A fixed-width font: 6 px per character, 9 px lines; formatting codes (§ and the next char) take no room. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int chars = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else chars++;
        }
        return chars * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }
}
