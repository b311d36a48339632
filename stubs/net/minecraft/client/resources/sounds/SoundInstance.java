// Stand-in for Minecraft's SoundInstance (plain host stand-in written from the mod's callers).
package net.minecraft.client.resources.sounds;

/** A sound the client is asked to play. */
public interface SoundInstance {
}
