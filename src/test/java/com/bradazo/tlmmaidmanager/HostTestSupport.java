package com.bradazo.tlmmaidmanager;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;
import com.bradazo.tlmmaidmanager.client.gui.screen.MaidDetailScreen;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListPacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

/** The steps job tests share: a fresh world, the player's actions as the client makes them, screens. */
public final class HostTestSupport {
    private HostTestSupport() {
    }

    /** A new world with the config at its defaults and no boot animation to wait for. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static GameHost newWorld() {
        GameHost host = GameHost.start();
        for (UnmodifiableConfig.Entry entry : Config.SPEC.entrySet()) {
            ModConfigSpec.ConfigValue value = entry.getRawValue();
            value.set(value.getDefault());
        }
        Config.BOOT_ANIMATION.set(false);
        return host;
    }

    /** A tablet in the player's main hand (the server's stack; the client sees it next tick). */
    public static ItemStack giveTablet(GameHost host) {
        ItemStack tablet = new ItemStack(InitItems.MAID_MANAGER.get());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, tablet);
        host.tick();
        return tablet;
    }

    /** A named maid owned by the player, added to the level at the given spot. */
    public static EntityMaid spawnMaid(GameHost host, ServerLevel level, String name, double x, double y, double z) {
        EntityMaid maid = new EntityMaid(level);
        maid.tame(host.player);
        maid.setCustomName(Component.literal(name));
        maid.moveTo(x, y, z);
        level.addFreshEntity(maid);
        host.tick();
        return maid;
    }

    public static EntityMaid spawnMaid(GameHost host, String name) {
        return spawnMaid(host, host.overworld(), name, 3.5, 64, 1.5);
    }

    /** A maid the player has put on the tablet by right-clicking her. */
    public static EntityMaid trackedMaid(GameHost host, String name, double x, double z) {
        EntityMaid maid = spawnMaid(host, host.overworld(), name, x, 64, z);
        rightClick(host, maid, false);
        return maid;
    }

    /** The player's slab storage holds this many empty smart slabs. */
    public static void emptySlabs(GameHost host, int n) {
        List<ItemStack> slabs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            slabs.add(new ItemStack(com.github.tartaricacid.touhoulittlemaid.init.InitItems.SMART_SLAB_EMPTY.get()));
        }
        PlayerStorageData.setPlayerSlabs(host.overworld(), host.player.getUUID(), slabs);
    }

    /** A payload from the client to the server, handled over the next ticks. */
    public static void send(GameHost host, CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        host.tick(2);
    }

    /** The client's copy of a server entity. */
    public static Entity clientCopy(GameHost host, Entity serverEntity) {
        Entity copy = host.client.level.getEntity(serverEntity.getId());
        assertNotNull(copy, "the client sees " + serverEntity);
        return copy;
    }

    /** The player right-clicks an entity with the main hand, sneaking or not. */
    public static void rightClick(GameHost host, Entity serverEntity, boolean sneaking) {
        host.player.setShiftKeyDown(sneaking);
        host.client.gameMode.interact(host.client.player, clientCopy(host, serverEntity), InteractionHand.MAIN_HAND);
        host.player.setShiftKeyDown(false);
        host.tick();
    }

    /** The player uses the main-hand item in the air, sneaking or not, then a few ticks pass. */
    public static void useItem(GameHost host, boolean sneaking) {
        host.player.setShiftKeyDown(sneaking);
        host.tick();
        host.client.gameMode.useItem(host.client.player, InteractionHand.MAIN_HAND);
        host.player.setShiftKeyDown(false);
        host.tick(3);
    }

    /** A key pressed and released, with client ticks in between, as a player's keystroke. */
    public static void press(GameHost host, int key) {
        host.client.keyPress(key);
        host.tick();
        host.client.keyRelease(key);
        host.tick(2);
    }

    /** The widget of the current screen whose label reads {@code label}. */
    public static AbstractWidget widget(GameHost host, String label) {
        Screen screen = host.client.screen;
        assertNotNull(screen, "a screen is open");
        for (var child : screen.children()) {
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label)) return w;
        }
        throw new AssertionError("no widget \"" + label + "\" on " + screen.getClass().getSimpleName()
                + " among " + screen.children().stream().filter(c -> c instanceof AbstractWidget)
                .map(c -> ((AbstractWidget) c).getMessage().getString()).toList());
    }

    /** The widget of the current screen that shows {@code tooltip} while the mouse is over it (icons have no label). */
    public static AbstractWidget iconWidget(GameHost host, String tooltip) {
        int idle = Collections.frequency(host.client.render(-1, -1), tooltip);
        for (var child : host.client.screen.children()) {
            if (child instanceof AbstractWidget w && w.visible && Collections.frequency(
                    host.client.render(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2), tooltip) > idle) return w;
        }
        throw new AssertionError("no icon with tooltip \"" + tooltip + "\" on " + host.client.screen.getClass().getSimpleName());
    }

    /** Opens the dashboard with the tablet and clicks the named maid's row, which opens her detail screen. */
    public static MaidDetailScreen openDetail(GameHost host, String name) {
        useItem(host, false);
        List<String> names = ClientMaidData.getMaidList().stream().map(SyncMaidListPacket.MaidData::name).toList();
        if (!names.contains(name)) throw new AssertionError(name + " not among " + names);
        clickDashboardRow(host, names.indexOf(name));
        host.tick(2);
        return assertInstanceOf(MaidDetailScreen.class, host.client.screen);
    }

    /** Clicks the middle of a widget, then lets the packets it sends be handled. */
    public static void click(GameHost host, AbstractWidget widget) {
        host.client.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        host.tick(3);
    }

    /** Clicks a row of the open dashboard's maid list (rows are 36 px high from y 68 of the 342x256 panel). */
    public static void clickDashboardRow(GameHost host, int row) {
        Screen screen = host.client.screen;
        screen.mouseClicked((screen.width - 342) / 2 + 100, (screen.height - 256) / 2 + 78 + row * 36, 0);
        host.tick();
    }

    public static List<String> messages(ServerPlayer player) {
        return player.getMessages().stream().map(Component::getString).toList();
    }

    /** What the current screen draws, as one string. */
    public static String render(GameHost host) {
        return String.join("\n", host.client.render(0, 0));
    }
}
