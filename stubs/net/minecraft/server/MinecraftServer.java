// Stand-in for Minecraft's MinecraftServer (plain host stand-in written from the mod's callers).
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The one server of single player: overworld, nether and end, a player list and a task queue drained at
 * the start of each tick. {@link WorldSave} carries what a restarted server reads back (blocks, saved
 * data, chunk entities).
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final WorldSave save;
    private int tickCount;

    public MinecraftServer(WorldSave save) {
        this.save = save;
        for (ResourceKey<Level> key : new ResourceKey[]{Level.OVERWORLD, Level.NETHER, Level.END}) {
            String dim = key.location().toString();
            DimensionDataStorage storage = new DimensionDataStorage(
                    save.savedData.computeIfAbsent(dim, k -> new HashMap<>()), registryAccess());
            levels.put(key, new ServerLevel(this, key, storage,
                    save.entities.computeIfAbsent(dim, k -> new HashMap<>()),
                    save.blocks.computeIfAbsent(dim, k -> new HashMap<>()), save.dayTime));
        }
    }

    /** Posts ServerStartedEvent, as the server does once it is up. */
    public void started() {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerLevel level : levels.values()) level.unloadUnusedChunks();
    }

    /** Saves SavedData and entities (players stay with the host) into the world save and returns it. */
    public WorldSave saveAll() {
        for (ServerLevel level : levels.values()) {
            save.entities.put(level.dimension().location().toString(), level.unloadAll());
        }
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        save.dayTime = overworld().getDayTime();
        return save;
    }

    /** What survives a server restart: blocks, SavedData files and chunk entities per dimension. */
    public static class WorldSave {
        final Map<String, Map<String, CompoundTag>> savedData = new HashMap<>();
        final Map<String, Map<Long, ListTag>> entities = new HashMap<>();
        final Map<String, Map<BlockPos, BlockState>> blocks = new HashMap<>();
        long dayTime;
    }
}
