// Stand-in for the maid mod's ParseI18n (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.util;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ParseI18n {
    private ParseI18n() {
    }

    /** A pack text: translated when it is a known key, else shown as it is. */
    public static MutableComponent parse(String text) {
        return Language.getInstance().has(text) ? Component.translatable(text) : Component.literal(text);
    }
}
