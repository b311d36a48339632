// Stand-in for Sable's GlobalSavedSubLevelPointer (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.sublevel.storage.holding;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Where a sub-level was saved: its dimension and its slot in that dimension's holding map. */
public record GlobalSavedSubLevelPointer(String dimension, int slot) {
    public static final Codec<GlobalSavedSubLevelPointer> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("dimension").forGetter(GlobalSavedSubLevelPointer::dimension),
            Codec.INT.fieldOf("slot").forGetter(GlobalSavedSubLevelPointer::slot)
    ).apply(i, GlobalSavedSubLevelPointer::new));
}
