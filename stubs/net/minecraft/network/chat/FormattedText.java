// Stand-in for Minecraft's FormattedText (plain host stand-in written from the mod's callers).
package net.minecraft.network.chat;

/** Text that can be flattened to a plain string. */
public interface FormattedText {
    String getString();
}
