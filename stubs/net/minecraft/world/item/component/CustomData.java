// Stand-in for Minecraft's CustomData (plain host stand-in written from the mod's callers).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** An immutable compound tag on an item; of() and copyTag() copy. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    /** The tag itself; only NbtOps is supported. */
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CustomData input) {
            return ops == NbtOps.INSTANCE ? DataResult.success((T) input.copyTag()) : DataResult.error(() -> "CustomData needs NbtOps");
        }

        @Override
        public <T> DataResult<CustomData> parse(DynamicOps<T> ops, T input) {
            // Input that is not already a CompoundTag, such as a JSON object or an SNBT string,
            // fails here, while Minecraft's codec turns it into a compound.
            return input instanceof CompoundTag c ? DataResult.success(of(c)) : DataResult.error(() -> "Not a compound: " + input);
        }
    };

    public static final StreamCodec<ByteBuf, CustomData> STREAM_CODEC = ByteBufCodecs.COMPOUND_TAG.map(CustomData::of, c -> c.tag);

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public CompoundTag copyTag() { return tag.copy(); }

    @Override
    public boolean equals(Object o) { return o instanceof CustomData d && tag.equals(d.tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }
}
