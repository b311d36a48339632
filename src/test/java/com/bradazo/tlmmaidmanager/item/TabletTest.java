/*
 * Drives the maid tablet through a host game from the player's hands to what the client shows.
 * Tests cover binding on first use, tracking maids by right-click under the record limit and the
 * remove option, and the dashboard's rendered rows. They also cover the refresh cycle that sends a
 * request each second and answers with a diff or the whole list, the maid index that follows
 * joins, tames and removals, and a dropped tablet that resists damage and the void. Tests set
 * Config values inside their own bodies and read the screen as the newline-joined text that render
 * returns. They read network traffic from NetworkRegistry.DELIVERED after clearing it.
 */
package com.bradazo.tlmmaidmanager.item;

import static com.bradazo.tlmmaidmanager.HostTestSupport.emptySlabs;
import static com.bradazo.tlmmaidmanager.HostTestSupport.giveTablet;
import static com.bradazo.tlmmaidmanager.HostTestSupport.messages;
import static com.bradazo.tlmmaidmanager.HostTestSupport.newWorld;
import static com.bradazo.tlmmaidmanager.HostTestSupport.press;
import static com.bradazo.tlmmaidmanager.HostTestSupport.render;
import static com.bradazo.tlmmaidmanager.HostTestSupport.rightClick;
import static com.bradazo.tlmmaidmanager.HostTestSupport.spawnMaid;
import static com.bradazo.tlmmaidmanager.HostTestSupport.useItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.client.gui.screen.TabletDashboardScreen;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.network.message.RefreshMaidListPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListDiffPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListPacket;
import com.bradazo.tlmmaidmanager.util.MaidIndex;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.List;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The tablet's jobs, from the player's hands through the mod to what the player sees. */
class TabletTest {

    /**
     * Builds the tooltip of the client player's main-hand item and joins its lines into one list
     * string, so a contains check can find text on any line.
     */
    private static String tooltip(GameHost host) {
        return host.client.player.getMainHandItem().getTooltipLines(Item.TooltipContext.EMPTY, host.client.player,
                TooltipFlag.NORMAL).stream().map(Component::getString).toList().toString();
    }

    /** A film in the player's inventory holding the saved maid, who is gone from the world. */
    private static void filmOf(GameHost host, EntityMaid maid, int slot) {
        // The film holds the maid's full saved data, and discarding her afterwards leaves the film
        // as her only form, as a filmed maid is.
        ItemStack film = new ItemStack(com.github.tartaricacid.touhoulittlemaid.init.InitItems.FILM.get());
        film.set(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO,
                CustomData.of(maid.saveWithoutId(new CompoundTag())));
        maid.discard();
        host.player.getInventory().setItem(slot, film);
    }

    /** First use binds the tablet to its user; the tooltip tells; another player's tablet refuses and opens nothing. */
    @Test
    void bindTablet() {
        GameHost host = newWorld();
        ItemStack tablet = giveTablet(host);
        // Before any use the tablet has no owner, and its tooltip says so.
        assertTrue(tooltip(host).contains("Not bound to a player"));
        useItem(host, false);
        // A single use stores both the owner's UUID and the name, here the host player's, on the
        // stack.
        assertEquals(host.player.getUUID(), tablet.get(InitDataComponent.TABLET_OWNER));
        assertEquals("Dev", tablet.get(InitDataComponent.TABLET_OWNER_NAME));
        // Escape closes the dashboard the use opened, so the next right-click reaches the maid.
        press(host, GLFW.GLFW_KEY_ESCAPE);
        rightClick(host, spawnMaid(host, "Reimu"), false);
        assertTrue(tooltip(host).contains("Tracked maids: 1, Owner: Dev"), tooltip(host));

        ServerPlayer alex = host.addPlayer("Alex");
        ItemStack alexTablet = new ItemStack(InitItems.MAID_MANAGER.get());
        alex.setItemInHand(InteractionHand.MAIN_HAND, alexTablet);
        // Alex uses a fresh tablet on the server, which binds it to Alex before it is handed to
        // the host player.
        alex.gameMode.useItem(alex, alex.level(), alexTablet, InteractionHand.MAIN_HAND);
        alex.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, alexTablet);
        // Using Alex's tablet gives the refusal message and opens no screen, and the tablet keeps
        // Alex as owner.
        useItem(host, false);
        assertEquals("This tablet belongs to someone else", messages(host.player).getLast());
        assertNull(host.client.screen);
        assertTrue(tooltip(host).contains("Owner: Alex"));
    }

    /** Right-clicking maids adds a record, stops at the limit, removes when so configured, passes others' maids. */
    @Test
    void trackMaid() {
        GameHost host = newWorld();
        EntityMaid reimu = spawnMaid(host, "Reimu");
        EntityMaid marisa = spawnMaid(host, "Marisa");
        EntityMaid sanae = spawnMaid(host, "Sanae");
        sanae.tame(host.addPlayer("Alex"));
        ItemStack tablet = giveTablet(host);
        // A click on another player's maid sends no message and does not bind the tablet.
        rightClick(host, sanae, false);
        assertEquals(List.of(), messages(host.player));
        assertNull(tablet.get(InitDataComponent.TABLET_OWNER));

        rightClick(host, reimu, false);
        assertEquals(host.player.getUUID(), tablet.get(InitDataComponent.TABLET_OWNER));
        // With the limit at 1 Reimu fills the tablet, so Marisa is refused with the limit message.
        Config.MAX_RECORDS.set(1);
        rightClick(host, marisa, false);
        // Clicking Reimu again while removal is off adds no second record and sends nothing, which
        // is why only three messages are expected.
        rightClick(host, reimu, false);
        assertEquals(List.of(reimu.getUUID()), ItemMaidManager.getRecords(tablet).stream().map(r -> r.uuid()).toList());
        Config.REMOVE_RECORD_ON_RIGHT_CLICK.set(true);
        // With removal on, the same click on a tracked maid drops her record instead.
        rightClick(host, reimu, false);
        assertEquals(List.of("Reimu added to the tablet", "The tablet can track at most 1 maids",
                "Reimu removed from the tablet"), messages(host.player));
        assertEquals(List.of(), ItemMaidManager.getRecords(tablet));
        assertNull(host.client.screen);
    }

    /** A look-alike (same name, model, task and favour) does not take the record of the maid it was made for. */
    @Test
    void lookAlikesLeaveATrackedMaidsRecord() {
        GameHost host = newWorld();
        ItemStack tablet = giveTablet(host);
        // Nine maids that match Reimu are spawned first, and the refresh on opening must still
        // keep the record on her own UUID.
        for (int i = 0; i < 9; i++) spawnMaid(host, "Reimu");
        EntityMaid reimu = spawnMaid(host, "Reimu");
        rightClick(host, reimu, false);
        useItem(host, false);
        assertEquals(List.of(reimu.getUUID()), ItemMaidManager.getRecords(tablet).stream().map(r -> r.uuid()).toList());
    }

    /** Using the tablet opens the dashboard (after the boot animation), whose rows follow refresh's rules. */
    @Test
    void openDashboard() throws InterruptedException {
        GameHost host = newWorld();
        // With the boot animation on, the first render is empty; the 800 ms wait and one further
        // render let it end before the rows are checked.
        Config.BOOT_ANIMATION.set(true);
        giveTablet(host);
        useItem(host, false);
        assertInstanceOf(TabletDashboardScreen.class, host.client.screen);
        assertEquals("", render(host));
        Thread.sleep(800);
        render(host);
        assertTrue(render(host).contains("No maids registered"), render(host));
        press(host, GLFW.GLFW_KEY_ESCAPE);
        Config.BOOT_ANIMATION.set(false);
        // Turns on the extra columns so each online row also shows armour, experience, favour,
        // dimension and sitting state.
        for (var column : List.of(Config.LIST_SHOW_ARMOR, Config.LIST_SHOW_EXP, Config.LIST_SHOW_FAVORABILITY,
                Config.LIST_SHOW_DIMENSION, Config.LIST_SHOW_SIT)) column.set(true);

        EntityMaid reimu = spawnMaid(host, "Reimu");
        EntityMaid sanae = spawnMaid(host, "Sanae");
        EntityMaid marisa = spawnMaid(host, host.overworld(), "Marisa", 0.5, 64, 40.5);
        EntityMaid sakuya = spawnMaid(host, "Sakuya");
        EntityMaid youmu = spawnMaid(host, "Youmu");
        for (EntityMaid m : List.of(reimu, sanae, marisa, sakuya, youmu)) rightClick(host, m, false);
        // 15 damage takes Reimu to 5, the health her row shows.
        reimu.hurt(host.player.damageSources().generic(), 15);
        for (int i = 0; i < 6; i++) sanae.getMaidInv().setStackInSlot(i, new ItemStack(Items.APPLE));
        // 100 damage kills Sakuya, so her row reads Dead with her tombstone's place.
        sakuya.hurt(host.player.damageSources().generic(), 100);
        emptySlabs(host, 1);
        rightClick(host, youmu, true);
        // Koishi is only a film in slot 9, so she gets a row marked Film without being tracked;
        // with the five tracked maids that makes six rows, two of them online.
        filmOf(host, spawnMaid(host, "Koishi"), 9);
        // Marisa is sent far off and the player the other way, so her chunk unloads and her row
        // shows Offline with her last position.
        marisa.teleportTo(0.5, 64, 400.5);
        host.player.teleportTo(0.5, 64, -10.5);
        host.tick();
        assertFalse(marisa.isAlive(), "Marisa's chunk is unloaded");

        useItem(host, false);
        String top = render(host);
        // Scrolling down brings the rows below the first screen into view, among them Youmu's
        // stored row and Koishi's film row.
        host.client.screen.mouseScrolled(200, 150, 0, -2);
        String rest = render(host);
        assertTrue(top.startsWith("Maid Manager\nOnline: 2/6  Alerts: 2\n"), top);
        assertTrue(top.contains("Reimu\n· Online\n⚠\n5\n0\n0\n0\nIdle\nOverworld\nStanding\n12格\n"), top);
        assertTrue(top.contains("Sanae\n· Online\n⚠\n20\n0\n0\n0\nIdle\nOverworld\nStanding\n12格\n"), top);
        assertTrue(top.contains("Marisa\n· Offline\n(0, 64, 400) Overworld\n"
                + "Sakuya\n· Dead\nTombstone at (3, 64, 1) Overworld\n"), top);
        assertTrue(rest.contains("Youmu\n· Offline\nStored\nKoishi\nFilm\n"), rest);
    }

    /** While the dashboard is open it asks every second and shows what changed: a health drop, a film gone. */
    @Test
    void keepListFresh() {
        GameHost host = newWorld();
        EntityMaid reimu = spawnMaid(host, "Reimu");
        giveTablet(host);
        rightClick(host, reimu, false);
        filmOf(host, spawnMaid(host, "Koishi"), 9);
        useItem(host, false);
        assertTrue(render(host).contains("Reimu\n· Online\n20\n"));
        assertTrue(render(host).contains("Koishi\nFilm\n"));

        // Clears the delivered log so only the traffic of the next second is counted.
        NetworkRegistry.DELIVERED.clear();
        reimu.hurt(host.player.damageSources().generic(), 6);
        host.player.getInventory().removeItemNoUpdate(9);
        // Twenty ticks are one second: one refresh request and one diff go out, with no full list,
        // and the diff carries the health drop from 20 to 14 and the film's removal.
        host.tick(20);
        assertEquals(List.of(RefreshMaidListPacket.TYPE.id(), SyncMaidListDiffPacket.TYPE.id()), NetworkRegistry.DELIVERED);
        assertTrue(render(host).contains("Reimu\n· Online\n14\n"));
        assertFalse(render(host).contains("Koishi"));
    }

    /** The server's baseline goes when the player leaves and rejoins: the next refresh sends the whole list. */
    @Test
    void listBaselineResetsOnRejoin() {
        GameHost host = newWorld();
        EntityMaid reimu = spawnMaid(host, "Reimu");
        giveTablet(host);
        rightClick(host, reimu, false);
        useItem(host, false);
        NetworkRegistry.DELIVERED.clear();
        // With nothing changed a refresh sends only the request back and no diff.
        host.tick(20);
        assertEquals(List.of(RefreshMaidListPacket.TYPE.id()), NetworkRegistry.DELIVERED);

        // A restart drops the server's baseline, so the next refresh is answered with the whole
        // list.
        host.restartServer();
        NetworkRegistry.DELIVERED.clear();
        PacketDistributor.sendToServer(new RefreshMaidListPacket());
        host.tick(2);
        assertEquals(List.of(RefreshMaidListPacket.TYPE.id(), SyncMaidListPacket.TYPE.id()), NetworkRegistry.DELIVERED);
    }

    /** Between its rescans the maid index follows maids as they join, are tamed and leave. */
    @Test
    void maidIndexFollowsJoinTameLeave() {
        GameHost host = newWorld();
        // The first call builds the index; everything after checks how it follows changes without
        // a rescan.
        MaidIndex.getOwnedMaids(host.player);
        EntityMaid reimu = spawnMaid(host, "Reimu");
        // The stray is untamed, so she is left out of the owned maids until tamed.
        EntityMaid stray = new EntityMaid(host.overworld());
        host.overworld().addFreshEntity(stray);
        assertEquals(List.of(reimu), MaidIndex.getOwnedMaids(host.player));
        stray.tame(host.player);
        assertEquals(Set.of(reimu, stray), Set.copyOf(MaidIndex.getOwnedMaids(host.player)));
        reimu.discard();
        assertEquals(List.of(stray), MaidIndex.getOwnedMaids(host.player));
    }

    /** A tablet takes no damage, and one that falls below the End comes back above the overworld's surface. */
    @Test
    void tabletKeepsItself() {
        GameHost host = newWorld();
        ServerLevel end = host.server.getLevel(Level.END);
        host.player.teleportTo(end, 0.5, 70, 0.5, Set.of(), 0, 0);
        // Dropped at y -100 in the End, below the world's floor.
        ItemEntity dropped = new ItemEntity(end, 0.5, -100, 0.5, new ItemStack(InitItems.MAID_MANAGER.get()));
        end.addFreshEntity(dropped);
        // Hurting the item entity returns false, so the hit does nothing.
        assertFalse(dropped.hurt(host.player.damageSources().generic(), 5));
        host.tick(40);
        // Bringing the player back loads the overworld around the origin, where the tablet is
        // expected to reappear.
        host.player.teleportTo(host.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        host.tick();

        List<ItemEntity> back = host.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(-1, 60, -1, 2, 70, 2));
        assertEquals(1, back.size());
        assertTrue(back.getFirst().getItem().is(InitItems.MAID_MANAGER.get()));
        // The tablet lands no lower than the overworld's surface at (0, 0), less 0.1 for the
        // stored height.
        assertTrue(back.getFirst().getY() >= host.overworld().getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0) - 0.1);
    }
}
