// Stand-in for Minecraft's client (plain host stand-in written from the mod's callers).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client of single player: it sees the integrated server's world through a ClientLevel, holds the
 * current screen, key state and a task queue drained each client tick. Nothing is drawn; a render keeps
 * the strings the screen drew.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private List<String> lastFrame = List.of();

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Host: joins the integrated server as its player. */
    public void joinWorld(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
        setScreen(null);
        tasks.clear();
        level = null;
        player = null;
        syncWorld();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** Host: the server-side player behind the local player. */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void setScreen(Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null && old != newScreen) old.removed();
        if (newScreen != null) {
            newScreen.init(this, 480, 270);
        } else {
            net.minecraft.client.KeyMapping.setAll();
        }
    }

    /** The client tick: the world view, the client's queued work, key handlers, then the screen. */
    public void tick() {
        syncWorld();
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void syncWorld() {
        if (serverPlayer == null) return;
        if (level == null || level.dimension() != serverPlayer.level().dimension()) {
            level = new ClientLevel(serverPlayer.serverLevel());
            player = new LocalPlayer(level, new GameProfile(serverPlayer.getUUID(), serverPlayer.getGameProfile().getName()));
        }
        level.sync(serverPlayer, player);
        player.setShiftKeyDown(serverPlayer.isShiftKeyDown());
    }

    /** Draws the current screen once and keeps the strings it drew. */
    public List<String> render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(this);
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0);
        lastFrame = graphics.drawnStrings();
        return lastFrame;
    }

    public List<String> lastFrame() {
        return lastFrame;
    }

    // ---- keyboard ----

    public void keyPress(int key) {
        InputConstants.setKeyHeld(key, true);
        if (screen != null && screen.keyPressed(key, 0, 0)) return;
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(key), true);
    }

    public void keyRelease(int key) {
        InputConstants.setKeyHeld(key, false);
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(key), false);
    }

    public void charTyped(char c) {
        if (screen != null) screen.charTyped(c, 0);
    }

    // ---- menus, as the open/close packets carry them ----

    /** The open-screen packet: the client builds its menu from the type's factory and the registered screen. */
    public static void openMenuFromServer(ServerPlayer sp, AbstractContainerMenu serverMenu, Component title,
                                          RegistryFriendlyByteBuf extraData) {
        Minecraft mc = getInstance();
        if (mc.serverPlayer != sp) return;
        mc.execute(() -> {
            AbstractContainerMenu menu = serverMenu.getType().create(serverMenu.containerId,
                    mc.player.getInventory(), new RegistryFriendlyByteBuf(extraData.copy(), extraData.registryAccess()));
            mc.player.containerMenu = menu;
            MenuScreens.ScreenConstructor<AbstractContainerMenu, ?> ctor = MenuScreens.getConstructor(menu.getType());
            if (ctor != null) mc.setScreen(ctor.create(menu, mc.player.getInventory(), title));
        });
    }

    public static void closeMenuFromServer(ServerPlayer sp) {
        Minecraft mc = getInstance();
        if (mc.serverPlayer != sp || mc.player == null) return;
        mc.execute(() -> {
            mc.player.containerMenu = mc.player.inventoryMenu;
            if (mc.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) mc.setScreen(null);
        });
    }

    /** The close packet from this client. */
    public void closeMenuOnServer(Player local) {
        if (serverPlayer != null && serverPlayer.containerMenu != serverPlayer.inventoryMenu) serverPlayer.doCloseContainer();
    }

    /** The container contents packet: the client menu takes the server menu's stacks. */
    public static void syncMenuFromServer(ServerPlayer sp, AbstractContainerMenu serverMenu) {
        Minecraft mc = getInstance();
        if (mc.serverPlayer != sp || mc.player == null) return;
        AbstractContainerMenu menu = mc.player.containerMenu;
        if (menu.containerId != serverMenu.containerId || menu.slots.size() != serverMenu.slots.size()) return;
        for (int i = 0; i < menu.slots.size(); i++) menu.slots.get(i).set(serverMenu.slots.get(i).getItem().copy());
    }
}
