/*
 * Sends the client a snapshot list of maid summaries from the server. Each summary is an immutable
 * MaidData holding health, task, position, backpack, affection and flag fields. The packet codec
 * writes the list size and then each MaidData through a hand-written codec whose decode and encode
 * walk the fields in one fixed order. On arrival, handle ignores anything that is not clientbound
 * and defers the work to the main thread. There, on the client distribution only, it hands the
 * list to ClientMaidData.updateMaidList. The shorter MaidData constructors let callers leave out
 * trailing fields, which then take fixed defaults.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Server -> Client: 女仆列表数据
 */
public record SyncMaidListPacket(List<MaidData> maids) implements CustomPacketPayload {

    /**
     * The namespaced id returned by type(), so the network layer can match this payload with its
     * codec and handler.
     */
    public static final Type<SyncMaidListPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "sync_maid_list")
    );
    /**
     * Upper bound given to ByteBufCodecs.list below. A list of more than 2048 entries makes
     * encoding throw on the server, and a received count above it makes decoding throw.
     */
    public static final int MAX_MAIDS = 2048;

    /**
     * An immutable value with 27 fields and field-by-field equals and hashCode, so two snapshots
     * of an unchanged maid compare equal.
     */
    public static class MaidData {
        private final UUID uuid;
        private final String name;
        private final float health;
        private final float maxHealth;
        private final String taskName;
        private final String taskUid;
        private final boolean isSitting;
        private final boolean isAlive;
        private final int distance;
        private final int backpackSize;
        private final int backpackMax;
        private final String dimension;
        private final int posX;
        private final int posY;
        private final int posZ;
        private final float armor;
        private final int exp;
        private final int favLevel;
        private final float favPercent;
        private final boolean homeMode;
        private final boolean pickup;
        private final boolean rideable;
        private final int schedule;
        private final boolean stored;
        private final String modelId;
        private final boolean film;
        private final boolean hasFilm;

        /**
         * The shortest overload sets stored to false and passes a fixed default modelId. The next
         * overload in the chain then sets film and hasFilm to false.
         */
        public MaidData(UUID uuid, String name, float health, float maxHealth,
                        String taskName, String taskUid, boolean isSitting, boolean isAlive,
                        int distance, int backpackSize, int backpackMax, String dimension,
                        int posX, int posY, int posZ, float armor, int exp, int favLevel,
                        float favPercent, boolean homeMode, boolean pickup, boolean rideable, int schedule) {
            this(uuid, name, health, maxHealth, taskName, taskUid, isSitting, isAlive, distance,
                    backpackSize, backpackMax, dimension, posX, posY, posZ, armor, exp, favLevel,
                    favPercent, homeMode, pickup, rideable, schedule, false, "");
        }

        /**
         * Same as the overload above, except that stored is supplied by the caller.
         */
        public MaidData(UUID uuid, String name, float health, float maxHealth,
                        String taskName, String taskUid, boolean isSitting, boolean isAlive,
                        int distance, int backpackSize, int backpackMax, String dimension,
                        int posX, int posY, int posZ, float armor, int exp, int favLevel,
                        float favPercent, boolean homeMode, boolean pickup, boolean rideable,
                        int schedule, boolean stored) {
            this(uuid, name, health, maxHealth, taskName, taskUid, isSitting, isAlive, distance,
                    backpackSize, backpackMax, dimension, posX, posY, posZ, armor, exp, favLevel,
                    favPercent, homeMode, pickup, rideable, schedule, stored, "");
        }

        /**
         * Delegates to the full constructor with film and hasFilm both false.
         */
        public MaidData(UUID uuid, String name, float health, float maxHealth,
                        String taskName, String taskUid, boolean isSitting, boolean isAlive,
                        int distance, int backpackSize, int backpackMax, String dimension,
                        int posX, int posY, int posZ, float armor, int exp, int favLevel,
                        float favPercent, boolean homeMode, boolean pickup, boolean rideable,
                        int schedule, boolean stored, String modelId) {
            this(uuid, name, health, maxHealth, taskName, taskUid, isSitting, isAlive, distance,
                    backpackSize, backpackMax, dimension, posX, posY, posZ, armor, exp, favLevel,
                    favPercent, homeMode, pickup, rideable, schedule, stored, modelId, false, false);
        }

        /**
         * Delegates to the full constructor with hasFilm false.
         */
        public MaidData(UUID uuid, String name, float health, float maxHealth,
                        String taskName, String taskUid, boolean isSitting, boolean isAlive,
                        int distance, int backpackSize, int backpackMax, String dimension,
                        int posX, int posY, int posZ, float armor, int exp, int favLevel,
                        float favPercent, boolean homeMode, boolean pickup, boolean rideable,
                        int schedule, boolean stored, String modelId, boolean film) {
            this(uuid, name, health, maxHealth, taskName, taskUid, isSitting, isAlive, distance,
                    backpackSize, backpackMax, dimension, posX, posY, posZ, armor, exp, favLevel,
                    favPercent, homeMode, pickup, rideable, schedule, stored, modelId, film, false);
        }

        /**
         * Every other overload ends here. None of the String fields may be null: equals calls
         * equals on them and the codec writes them, so a null would throw in either place.
         */
        public MaidData(UUID uuid, String name, float health, float maxHealth,
                        String taskName, String taskUid, boolean isSitting, boolean isAlive,
                        int distance, int backpackSize, int backpackMax, String dimension,
                        int posX, int posY, int posZ, float armor, int exp, int favLevel,
                        float favPercent, boolean homeMode, boolean pickup, boolean rideable,
                        int schedule, boolean stored, String modelId, boolean film, boolean hasFilm) {
            this.uuid = uuid;
            this.name = name;
            this.health = health;
            this.maxHealth = maxHealth;
            this.taskName = taskName;
            this.taskUid = taskUid;
            this.isSitting = isSitting;
            this.isAlive = isAlive;
            this.distance = distance;
            this.backpackSize = backpackSize;
            this.backpackMax = backpackMax;
            this.dimension = dimension;
            this.posX = posX;
            this.posY = posY;
            this.posZ = posZ;
            this.armor = armor;
            this.exp = exp;
            this.favLevel = favLevel;
            this.favPercent = favPercent;
            this.homeMode = homeMode;
            this.pickup = pickup;
            this.rideable = rideable;
            this.schedule = schedule;
            this.stored = stored;
            this.modelId = modelId;
            this.film = film;
            this.hasFilm = hasFilm;
        }

        public UUID uuid() {
            return uuid;
        }

        public String name() {
            return name;
        }

        public float health() {
            return health;
        }

        public float maxHealth() {
            return maxHealth;
        }

        public String taskName() {
            return taskName;
        }

        public String taskUid() {
            return taskUid;
        }

        public boolean isSitting() {
            return isSitting;
        }

        public boolean isAlive() {
            return isAlive;
        }

        public int distance() {
            return distance;
        }

        public int backpackSize() {
            return backpackSize;
        }

        public int backpackMax() {
            return backpackMax;
        }

        public String dimension() {
            return dimension;
        }

        public int posX() {
            return posX;
        }

        public int posY() {
            return posY;
        }

        public int posZ() {
            return posZ;
        }

        public float armor() {
            return armor;
        }

        public int exp() {
            return exp;
        }

        public int favLevel() {
            return favLevel;
        }

        public float favPercent() {
            return favPercent;
        }

        public boolean homeMode() {
            return homeMode;
        }

        public boolean pickup() {
            return pickup;
        }

        public boolean rideable() {
            return rideable;
        }

        public int schedule() {
            return schedule;
        }

        public boolean stored() {
            return stored;
        }

        public String modelId() {
            return modelId;
        }

        public boolean film() {
            return film;
        }

        public boolean hasFilm() {
            return hasFilm;
        }

        /**
         * Builds a new BlockPos from the three stored coordinates on every call.
         */
        public BlockPos position() {
            return new BlockPos(posX, posY, posZ);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof MaidData that) {
                // Floats are compared by their bit patterns, as Float.equals does. So NaN equals
                // NaN, while 0.0f and -0.0f differ. This matches hashCode, where the boxed Float
                // hashes the same bits.
                return uuid.equals(that.uuid) && name.equals(that.name)
                        && Float.floatToIntBits(health) == Float.floatToIntBits(that.health)
                        && Float.floatToIntBits(maxHealth) == Float.floatToIntBits(that.maxHealth)
                        && taskName.equals(that.taskName) && taskUid.equals(that.taskUid) && isSitting == that.isSitting
                        && isAlive == that.isAlive && distance == that.distance && backpackSize == that.backpackSize
                        && backpackMax == that.backpackMax && dimension.equals(that.dimension) && posX == that.posX
                        && posY == that.posY && posZ == that.posZ
                        && Float.floatToIntBits(armor) == Float.floatToIntBits(that.armor) && exp == that.exp
                        && favLevel == that.favLevel
                        && Float.floatToIntBits(favPercent) == Float.floatToIntBits(that.favPercent)
                        && homeMode == that.homeMode && pickup == that.pickup && rideable == that.rideable
                        && schedule == that.schedule && stored == that.stored && modelId.equals(that.modelId)
                        && film == that.film && hasFilm == that.hasFilm;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Boxes all 27 fields in the same set that equals compares, which keeps equal objects
            // hashing equally.
            return Objects.hash(uuid, name, health, maxHealth, taskName, taskUid, isSitting, isAlive, distance,
                    backpackSize, backpackMax, dimension, posX, posY, posZ, armor, exp, favLevel, favPercent, homeMode,
                    pickup, rideable, schedule, stored, modelId, film, hasFilm);
        }

        /**
         * The field order in decode and encode is the wire format. Adding, removing or reordering
         * a field on one side without the other misaligns every later read.
         */
        public static final StreamCodec<ByteBuf, MaidData> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public MaidData decode(ByteBuf buf) {
                UUID uuid = UUIDUtil.STREAM_CODEC.decode(buf);
                // stringUtf8(512) caps each string at 512 characters. A longer name makes encoding
                // throw, and a longer incoming string is rejected when decoded.
                String name = ByteBufCodecs.stringUtf8(512).decode(buf);
                // Floats are written as fixed 4-byte values, so the stored precision survives
                // unchanged.
                float health = buf.readFloat();
                float maxHealth = buf.readFloat();
                String taskName = ByteBufCodecs.stringUtf8(512).decode(buf);
                String taskUid = ByteBufCodecs.stringUtf8(512).decode(buf);
                boolean isSitting = buf.readBoolean();
                boolean isAlive = buf.readBoolean();
                // VAR_INT takes 1 to 5 bytes. Small non-negative values are short, for example 100
                // takes one byte, but any negative value always takes five bytes.
                int distance = ByteBufCodecs.VAR_INT.decode(buf);
                int backpackSize = ByteBufCodecs.VAR_INT.decode(buf);
                int backpackMax = ByteBufCodecs.VAR_INT.decode(buf);
                String dimension = ByteBufCodecs.stringUtf8(512).decode(buf);
                // Coordinates can be negative, and those cost five bytes each. For example, posY =
                // -64 is written as five bytes, while posY = 64 is written as one.
                int posX = ByteBufCodecs.VAR_INT.decode(buf);
                int posY = ByteBufCodecs.VAR_INT.decode(buf);
                int posZ = ByteBufCodecs.VAR_INT.decode(buf);
                float armor = buf.readFloat();
                int exp = ByteBufCodecs.VAR_INT.decode(buf);
                int favLevel = ByteBufCodecs.VAR_INT.decode(buf);
                float favPercent = buf.readFloat();
                boolean homeMode = buf.readBoolean();
                boolean pickup = buf.readBoolean();
                boolean rideable = buf.readBoolean();
                int schedule = ByteBufCodecs.VAR_INT.decode(buf);
                boolean stored = buf.readBoolean();
                String modelId = ByteBufCodecs.stringUtf8(512).decode(buf);
                boolean film = buf.readBoolean();
                boolean hasFilm = buf.readBoolean();
                // Builds the result through the full constructor, so every decoded field is kept,
                // including film and hasFilm.
                return new MaidData(uuid, name, health, maxHealth, taskName, taskUid,
                        isSitting, isAlive, distance, backpackSize, backpackMax,
                        dimension, posX, posY, posZ, armor, exp, favLevel, favPercent,
                        homeMode, pickup, rideable, schedule, stored, modelId, film, hasFilm);
            }

            @Override
            public void encode(ByteBuf buf, MaidData data) {
                // Must mirror decode exactly, field for field and codec for codec.
                UUIDUtil.STREAM_CODEC.encode(buf, data.uuid);
                ByteBufCodecs.stringUtf8(512).encode(buf, data.name);
                buf.writeFloat(data.health);
                buf.writeFloat(data.maxHealth);
                ByteBufCodecs.stringUtf8(512).encode(buf, data.taskName);
                ByteBufCodecs.stringUtf8(512).encode(buf, data.taskUid);
                buf.writeBoolean(data.isSitting);
                buf.writeBoolean(data.isAlive);
                ByteBufCodecs.VAR_INT.encode(buf, data.distance);
                ByteBufCodecs.VAR_INT.encode(buf, data.backpackSize);
                ByteBufCodecs.VAR_INT.encode(buf, data.backpackMax);
                ByteBufCodecs.stringUtf8(512).encode(buf, data.dimension);
                ByteBufCodecs.VAR_INT.encode(buf, data.posX);
                ByteBufCodecs.VAR_INT.encode(buf, data.posY);
                ByteBufCodecs.VAR_INT.encode(buf, data.posZ);
                buf.writeFloat(data.armor);
                ByteBufCodecs.VAR_INT.encode(buf, data.exp);
                ByteBufCodecs.VAR_INT.encode(buf, data.favLevel);
                buf.writeFloat(data.favPercent);
                buf.writeBoolean(data.homeMode);
                buf.writeBoolean(data.pickup);
                buf.writeBoolean(data.rideable);
                ByteBufCodecs.VAR_INT.encode(buf, data.schedule);
                buf.writeBoolean(data.stored);
                ByteBufCodecs.stringUtf8(512).encode(buf, data.modelId);
                buf.writeBoolean(data.film);
                buf.writeBoolean(data.hasFilm);
            }
        };
    }

    /**
     * The list codec writes a VarInt count followed by each element, and on decode rebuilds a list
     * of that size. The record's canonical constructor then wraps the decoded list.
     */
    public static final StreamCodec<ByteBuf, SyncMaidListPacket> STREAM_CODEC = StreamCodec.composite(
            MaidData.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_MAIDS)),
            SyncMaidListPacket::maids,
            SyncMaidListPacket::new
    );

    /**
     * Acts only on clientbound flow, so a copy of this payload sent the wrong way is dropped.
     * enqueueWork moves the update onto the main thread. The Dist.CLIENT check keeps the
     * client-side store from being touched when this runs on a dedicated server.
     */
    public static void handle(final SyncMaidListPacket message, final IPayloadContext context) {
        if (context.flow().isClientbound()) {
            context.enqueueWork(() -> {
                if (FMLEnvironment.dist == Dist.CLIENT) {
                    ClientMaidData.updateMaidList(message.maids());
                }
            });
        }
    }

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
