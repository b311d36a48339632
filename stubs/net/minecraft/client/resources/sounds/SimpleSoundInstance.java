// Stand-in for Minecraft's SimpleSoundInstance (plain host stand-in written from the mod's callers).
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** A sound event at a pitch, as interface sounds are played. */
public record SimpleSoundInstance(Holder<SoundEvent> sound, float pitch) implements SoundInstance {
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound, pitch);
    }
}
