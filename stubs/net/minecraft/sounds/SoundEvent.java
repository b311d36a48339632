// Stand-in for Minecraft's SoundEvent (plain host stand-in written from the mod's callers).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
