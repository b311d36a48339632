// Stand-in for Minecraft's SoundEvents (plain host stand-in written from the mod's callers).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent PLAYER_SPLASH = new SoundEvent(ResourceLocation.withDefaultNamespace("entity.player.splash"));
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = reference("ui.button.click");

    /**
     * The holder is bound here but belongs to no registry, unlike Minecraft's, which registers
     * each such sound event in the built-in sound event registry.
     */
    private static Holder.Reference<SoundEvent> reference(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Holder.Reference<SoundEvent> holder = new Holder.Reference<>(
                ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("sound_event")), id));
        holder.bindValue(new SoundEvent(id));
        return holder;
    }
}
