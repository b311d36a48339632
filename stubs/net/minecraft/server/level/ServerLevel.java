// Stand-in for Minecraft's ServerLevel (plain host stand-in written from the mod's callers).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * A server level. Chunks load on demand (getChunk, forcing, a player nearby) and unload at the end of
 * a tick when nothing keeps them; their entities are then saved to NBT and come back when the chunk loads.
 */
public class ServerLevel extends Level {
    /** Chunks within this distance (in chunks) of a player stay loaded. */
    public static final int PLAYER_CHUNK_RADIUS = 10;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final Set<Long> keptThisTick = new HashSet<>();
    private final Map<Long, ListTag> storedEntities;
    /** Particles sent by this level (nothing renders them). */
    public final List<SentParticles> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage,
                       Map<Long, ListTag> storedEntities, Map<BlockPos, BlockState> blocks, long dayTime) {
        super(dimension, false, server.registryAccess(), blocks);
        this.server = server;
        this.dataStorage = dataStorage;
        this.storedEntities = storedEntities;
        this.dayTime = dayTime;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        addEntity(player, false);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        removeEntity(player);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        ChunkPos c = ChunkPos.of(entity.getX(), entity.getZ());
        getChunk(c.x(), c.z());
        return super.addFreshEntity(entity);
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        sentParticles.add(new SentParticles(type, x, y, z, count));
        return players.size();
    }

    public record SentParticles(ParticleOptions type, double x, double y, double z, int count) {
    }

    // ---- chunks ----

    @Override
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        keptThisTick.add(key);
        if (loadedChunks.add(key)) {
            ListTag stored = storedEntities.remove(key);
            if (stored != null) {
                for (int i = 0; i < stored.size(); i++) {
                    Entity e = EntityType.loadEntityRecursive(stored.getCompound(i), this);
                    if (e != null) addEntity(e, true);
                }
            }
        }
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    @Override
    public ChunkSource getChunkSource() {
        return new ChunkSource() {
            @Override
            public boolean hasChunk(int x, int z) {
                return loadedChunks.contains(ChunkPos.asLong(x, z));
            }
        };
    }

    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = ChunkPos.asLong(x, z);
        boolean changed = forced ? forcedChunks.add(key) : forcedChunks.remove(key);
        if (forced) getChunk(x, z);
        return changed;
    }

    public Set<Long> getForcedChunks() {
        return forcedChunks;
    }

    /** Saves the entities of a chunk to NBT and takes them out of the level. */
    public void unloadChunk(int x, int z) {
        if (!loadedChunks.remove(ChunkPos.asLong(x, z))) return;
        for (Entity e : List.copyOf(entitiesById.values())) {
            if (ChunkPos.of(e.getX(), e.getZ()).equals(new ChunkPos(x, z))) storeEntity(e);
        }
    }

    /** A non-player entity goes into its chunk's storage, as its entity section unloads. */
    private void storeEntity(Entity e) {
        if (e instanceof ServerPlayer) return;
        CompoundTag tag = new CompoundTag();
        if (e.save(tag)) storedEntities.computeIfAbsent(ChunkPos.of(e.getX(), e.getZ()).toLong(), k -> new ListTag()).add(tag);
        e.setRemoved(Entity.RemovalReason.UNLOADED_TO_CHUNK);
    }

    /** Unloads every chunk (as a stopping server does) and returns the level's stored entities. */
    public Map<Long, ListTag> unloadAll() {
        for (Long key : List.copyOf(loadedChunks)) unloadChunk((int) (long) key, (int) (key >> 32));
        return storedEntities;
    }

    public void tick() {
        dayTime++;
        gameTime++;
        for (ServerPlayer p : players) {
            ChunkPos c = ChunkPos.of(p.getX(), p.getZ());
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++)
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++)
                    getChunk(c.x() + dx, c.z() + dz);
        }
        for (Entity e : List.copyOf(entitiesById.values())) {
            if (e.isRemoved()) continue;
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled() && !e.isRemoved()) e.tick();
        }
    }

    /** End of tick: chunks that nothing kept (no force, no player near, no load this tick) unload. */
    public void unloadUnusedChunks() {
        for (Long key : List.copyOf(loadedChunks)) {
            if (forcedChunks.contains(key) || keptThisTick.contains(key)) continue;
            unloadChunk((int) (long) key, (int) (key >> 32));
        }
        // An entity that moved into a chunk that isn't loaded is saved there too.
        for (Entity e : List.copyOf(entitiesById.values())) {
            if (!loadedChunks.contains(ChunkPos.of(e.getX(), e.getZ()).toLong())) storeEntity(e);
        }
        keptThisTick.clear();
    }
}
