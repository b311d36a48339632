// Stand-in for Sable's SubLevelLoadingTicketType (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.api.sublevel.ticket;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** A kind of force-load ticket; its codec saves ticket values with an unloaded sub-level. */
public final class SubLevelLoadingTicketType<T> {
    private static final Map<String, SubLevelLoadingTicketType<?>> TYPES = new HashMap<>();
    private final ResourceLocation id;
    private final Codec<T> codec;

    private SubLevelLoadingTicketType(ResourceLocation id, Codec<T> codec) {
        this.id = id;
        this.codec = codec;
    }

    public static <T> SubLevelLoadingTicketType<T> create(ResourceLocation id, Codec<T> codec) {
        SubLevelLoadingTicketType<T> type = new SubLevelLoadingTicketType<>(id, codec);
        TYPES.put(id.toString(), type);
        return type;
    }

    public static SubLevelLoadingTicketType<?> byId(String id) {
        return TYPES.get(id);
    }

    public ResourceLocation id() {
        return id;
    }

    public Codec<T> codec() {
        return codec;
    }
}
