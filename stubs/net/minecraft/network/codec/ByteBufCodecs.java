// Stand-in for Minecraft's ByteBufCodecs (plain host stand-in written from the mod's callers).
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Codecs over netty buffers. VAR_INT/VAR_LONG are plain (non-zigzag) LEB128 varints, so negative values
 * take the full 5/10 bytes. Decoding fails with IllegalStateException on over-long strings or collections.
 */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> writeVarLong(b, v & 0xFFFFFFFFL), b -> (int) readVarLong(b, 5));
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, b -> readVarLong(b, 10));
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    /**
     * These bytes are not Minecraft's network NBT. There is no leading root type byte. Strings
     * carry a varint length and plain UTF-8, not an unsigned-short length and modified UTF-8. List
     * and int-array counts are varints, not ints. No size limit applies on reading.
     */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(ByteBufCodecs::writeTag, b -> (CompoundTag) readTag(b, Tag.TAG_COMPOUND));

    /** A varint byte length then UTF-8 bytes; strings longer than max chars fail both ways. */
    static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return StreamCodec.of((b, s) -> {
            // Over-long strings and collections throw IllegalStateException in this stub, while
            // Minecraft throws netty's EncoderException on writing and DecoderException on
            // reading.
            if (s.length() > max) throw new IllegalStateException("String too long: " + s.length() + " > " + max);
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            writeVarLong(b, bytes.length);
            b.writeBytes(bytes);
        }, b -> {
            int len = (int) readVarLong(b, 5);
            if (len < 0 || len > max * 3) throw new IllegalStateException("String too long: " + len + " bytes");
            String s = b.readCharSequence(len, StandardCharsets.UTF_8).toString();
            if (s.length() > max) throw new IllegalStateException("String too long: " + s.length() + " > " + max);
            return s;
        });
    }

    /** A varint count then the elements; more than max elements fail both ways. */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory,
            StreamCodec<? super B, V> codec, int max) {
        return StreamCodec.of((b, c) -> {
            if (c.size() > max) throw new IllegalStateException("Collection too big: " + c.size() + " > " + max);
            writeVarLong(b, c.size());
            for (V v : c) codec.encode(b, v);
        }, b -> {
            int n = (int) readVarLong(b, 5);
            if (n < 0 || n > max) throw new IllegalStateException("Collection too big: " + n + " > " + max);
            C c = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) c.add(codec.decode(b));
            return c;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() { return list(Integer.MAX_VALUE); }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return codec -> collection(ArrayList::new, codec, max);
    }

    private static void writeVarLong(ByteBuf b, long v) {
        while ((v & ~0x7FL) != 0) {
            b.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        b.writeByte((int) v);
    }

    private static long readVarLong(ByteBuf b, int maxBytes) {
        long v = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte x = b.readByte();
            v |= (long) (x & 0x7F) << (7 * i);
            if ((x & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** Own binary NBT form: compound = (type, name, payload)* then 0; list = element type, count, payloads. */
    private static void writeTag(ByteBuf b, Tag tag) {
        switch (tag) {
            case ByteTag t -> b.writeByte(t.value());
            case IntTag t -> b.writeInt(t.value());
            case LongTag t -> b.writeLong(t.value());
            case FloatTag t -> b.writeFloat(t.value());
            case DoubleTag t -> b.writeDouble(t.value());
            case StringTag t -> STRING_UTF8.encode(b, t.value());
            case IntArrayTag t -> {
                writeVarLong(b, t.getAsIntArray().length);
                for (int i : t.getAsIntArray()) b.writeInt(i);
            }
            case ListTag t -> {
                b.writeByte(t.getElementType());
                writeVarLong(b, t.size());
                for (Tag e : t) writeTag(b, e);
            }
            case CompoundTag t -> {
                for (String key : t.getAllKeys()) {
                    b.writeByte(t.getTagType(key));
                    STRING_UTF8.encode(b, key);
                    writeTag(b, t.get(key));
                }
                b.writeByte(Tag.TAG_END);
            }
            // Short, byte-array and long-array tags end up here and in readTag's default, though
            // NBT defines them and Minecraft reads and writes them.
            default -> throw new IllegalStateException("Unsupported tag " + tag.getClass());
        }
    }

    private static Tag readTag(ByteBuf b, int type) {
        return switch (type) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(b.readByte());
            case Tag.TAG_INT -> IntTag.valueOf(b.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(b.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(b.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(b.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(STRING_UTF8.decode(b));
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[(int) readVarLong(b, 5)];
                for (int i = 0; i < a.length; i++) a[i] = b.readInt();
                yield new IntArrayTag(a);
            }
            case Tag.TAG_LIST -> {
                int elementType = b.readByte();
                ListTag list = new ListTag();
                for (int n = (int) readVarLong(b, 5); n > 0; n--) list.add(readTag(b, elementType));
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag tag = new CompoundTag();
                for (int t = b.readByte(); t != Tag.TAG_END; t = b.readByte()) tag.put(STRING_UTF8.decode(b), readTag(b, t));
                yield tag;
            }
            default -> throw new IllegalStateException("Unknown tag type " + type);
        };
    }
}
