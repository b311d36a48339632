// The host stand-in's entry point: loads the mods and runs one single-player world (not a real class).
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;

/**
 * One world as in single player: the integrated server (overworld, nether, end), its player "Dev" at
 * the spawn (0.5, 64, 0.5), and the client joined as that player. Each tick runs the server, then the
 * client. Mods load once per JVM; {@link #start()} makes a fresh world each time.
 */
public final class GameHost {
    public MinecraftServer server;
    public ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();
    private MinecraftServer.WorldSave save = new MinecraftServer.WorldSave();
    private final java.util.Map<String, net.minecraft.nbt.CompoundTag> playerData = new java.util.HashMap<>();

    private GameHost() {
    }

    private static GameHost current;

    /** Leaves the current world, if any (as quitting to the title screen does), and starts a new one. */
    public static GameHost start() {
        ModLoader.loadMods();
        if (current != null) current.stop();
        current = new GameHost();
        current.startServer();
        return current;
    }

    private void startServer() {
        server = new MinecraftServer(save);
        player = join("Dev");
        client.joinWorld(server, player);
        server.started();
        tick();
    }

    /** Another player joins the server (without a client of their own). */
    public ServerPlayer addPlayer(String name) {
        return join(name);
    }

    private ServerPlayer join(String name) {
        ServerLevel level = server.overworld();
        ServerPlayer p = new ServerPlayer(server, level,
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        p.moveTo(0.5, 64, 0.5);
        if (playerData.containsKey(name)) p.load(playerData.get(name));
        server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    public ServerLevel overworld() {
        return server.overworld();
    }

    public void tick() {
        server.tick();
        client.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Saves the world, stops the server and starts it again from the save; the player joins again. */
    public void restartServer() {
        stop();
        startServer();
    }

    /** The players leave (their data kept), then the server unloads and saves everything. */
    private void stop() {
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            playerData.put(p.getGameProfile().getName(), p.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
            server.getPlayerList().remove(p);
        }
        save = server.saveAll();
    }

    public List<GameTestRegistry.Result> runGameTests() {
        return GameTestRegistry.runAll(server);
    }
}
