/*
 * Stores the player's tracked maids in smart slabs, releases them, and works the tablet's storage
 * menu, all through the player's own inputs in a fresh host world. Each test acts by sneak
 * right-clicks, dashboard and detail-screen buttons, the N and B keys, or clicks on menu slots. It
 * then checks the server's state: whether the maid entity is removed, which slabs hold a maid in
 * the per-player storage, and what chat said. The helpers read that state by the player's UUID or
 * the maid's UUID, so an assertion sees the server's result and not the client's screen.
 */
package com.bradazo.tlmmaidmanager.item;

import static com.bradazo.tlmmaidmanager.HostTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bradazo.tlmmaidmanager.client.gui.screen.MaidDetailScreen;
import com.bradazo.tlmmaidmanager.client.gui.screen.TabletStorageScreen;
import com.bradazo.tlmmaidmanager.inventory.TabletStorageContainer;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;
import java.util.List;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.GameHost;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Storing maids in smart slabs, releasing them, and the storage menu (issue 6). */
class SlabStorageTest {

    /**
     * Reads the player's slab list from the overworld's saved storage, keyed by the player's UUID;
     * tests index it, so the order of slots matters (get(0) is the first storage slot).
     */
    private static List<ItemStack> slabs(GameHost h) {
        return PlayerStorageData.getPlayerSlabs(h.overworld(), h.player.getUUID());
    }


    /**
     * Counts only slabs that are the has-maid item, so empty slabs and empty slots add nothing;
     * with two slabs filled it returns 2.
     */
    private static long filled(GameHost h) {
        return slabs(h).stream().filter(s -> s.is(InitItems.SMART_SLAB_HAS_MAID.get())).count();
    }


    /**
     * Null when no entity with that UUID is loaded in the overworld or it is not a maid; a
     * released maid is a new entity, so tests look her up again here instead of reusing an old
     * reference.
     */
    private static EntityMaid live(GameHost h, UUID uuid) {
        return h.overworld().getEntity(uuid) instanceof EntityMaid m ? m : null;
    }

    /** Clicks a menu slot on the open container screen, holding shift for a quick move. */
    private static void clickSlot(GameHost h, int index, boolean shift) {
        // Fails the test unless the storage screen is open, so a click never lands on some other
        // screen.
        TabletStorageScreen screen = assertInstanceOf(TabletStorageScreen.class, h.client.screen);
        Slot slot = screen.getMenu().slots.get(index);
        // Shift is held across the click so the screen treats it as a quick move, and released
        // right after so later clicks are plain.
        if (shift) h.client.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Turns the slot into screen coordinates: the panel is taken as 176 by 132 and centred,
        // and +8 aims at the middle of a 16-pixel slot; at width 400 the panel starts at 112, so a
        // slot at x 8 is clicked at 128. Button 0 is the left button.
        screen.mouseClicked((screen.width - 176) / 2.0 + slot.x + 8, (screen.height - 132) / 2.0 + slot.y + 8, 0);
        if (shift) h.client.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT);
        // One tick lets the server handle the click before the caller asserts on the menu.
        h.tick();
    }

    /** Sneak + right-click and the Store buttons put maids into empty slabs; without one she stays. */
    @Test
    void storeMaid() {
        GameHost h = newWorld();
        giveTablet(h);
        // Only two empty slabs, so the third maid in this test has nowhere to go.
        emptySlabs(h, 2);
        EntityMaid aya = trackedMaid(h, "Aya", 3.5, 1.5);
        EntityMaid hina = trackedMaid(h, "Hina", 5.5, 1.5);

        rightClick(h, aya, true);
        assertTrue(aya.isRemoved());
        assertTrue(messages(h.player).contains("Aya has been stored in a slab"));
        // The first slab carries Aya's saved data, and matching its UUID ties that slab to her
        // rather than to any maid.
        assertEquals(aya.getUUID(), slabs(h).get(0).get(InitDataComponent.MAID_INFO).copyTag().getUUID("UUID"));

        useItem(h, false);
        clickDashboardRow(h, 0);
        assertInstanceOf(MaidDetailScreen.class, h.client.screen);
        // The row clicked leads to Hina, as her removal below shows; the detail screen's Store
        // stores the maid it shows.
        click(h, widget(h, "Store"));
        assertTrue(hina.isRemoved());
        assertEquals(2, filled(h));

        // Nue is tracked only after both slabs are full.
        EntityMaid nue = trackedMaid(h, "Nue", 4.5, 3.5);
        useItem(h, false);
        assertTrue(render(h).lines().anyMatch("Stored"::equals), "Aya's and Hina's rows read Stored");
        // With no empty slab left, Store leaves Nue in the world and sends the message instead.
        click(h, widget(h, "Store"));
        assertFalse(nue.isRemoved());
        assertTrue(messages(h.player).contains("No empty slab available"));
    }

    /** Store All stores the tracked maids while empty slabs last, and says so when none is left. */
    @Test
    void storeAll() {
        GameHost h = newWorld();
        giveTablet(h);
        emptySlabs(h, 2);
        // Three tracked maids against two slabs, so exactly two are stored and one stays.
        List<EntityMaid> tracked = List.of(trackedMaid(h, "A", 3.5, 1.5), trackedMaid(h, "B", 4.5, 1.5),
                trackedMaid(h, "C", 5.5, 1.5));
        // Spawned but never tracked, so Store All must pass her over even while slabs remain.
        EntityMaid untracked = spawnMaid(h, "D");

        useItem(h, false);
        click(h, widget(h, "Store All"));
        assertEquals(2, tracked.stream().filter(EntityMaid::isRemoved).count());
        assertFalse(untracked.isRemoved());
        assertEquals(2, filled(h));

        // A second press with every slab full stores nothing and only sends the message.
        click(h, widget(h, "Store All"));
        assertTrue(messages(h.player).contains("No empty slab available"));
    }

    /** The stored row's Summon Stored brings her back beside the player as she was, and frees the slab. */
    @Test
    void releaseStoredMaid() {
        GameHost h = newWorld();
        giveTablet(h);
        emptySlabs(h, 1);
        EntityMaid aya = trackedMaid(h, "Aya", 3.5, 1.5);
        // Health, task and inventory are set before storing so the release can be checked to bring
        // each back unchanged.
        aya.setHealth(7);
        aya.setTask(TaskManager.findTask(ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "farm")).orElseThrow());
        aya.getMaidInv().setStackInSlot(0, new ItemStack(Items.APPLE, 3));
        rightClick(h, aya, true);
        // Moving the player away first makes the distance check prove she was placed beside him,
        // not left where she was stored.
        h.player.teleportTo(20.5, 64, 20.5);

        useItem(h, false);
        click(h, widget(h, "Summon Stored"));

        EntityMaid back = live(h, aya.getUUID());
        assertNotNull(back);
        assertTrue(back.distanceTo(h.player) < 1, "beside the player");
        assertEquals("Aya", back.getName().getString());
        assertEquals(7, back.getHealth());
        assertEquals("farm", back.getTask().getUid().getPath());
        assertEquals(3, back.getMaidInv().getStackInSlot(0).getCount());
        // Releasing turns the slab back into the empty item, so it can take another maid.
        assertTrue(slabs(h).get(0).is(InitItems.SMART_SLAB_EMPTY.get()));
    }

    /** N and the dashboard's Summon All release every stored maid. */
    @Test
    void summonAllStored() {
        GameHost h = newWorld();
        giveTablet(h);
        emptySlabs(h, 2);
        EntityMaid a = trackedMaid(h, "A", 3.5, 1.5);
        EntityMaid b = trackedMaid(h, "B", 5.5, 1.5);
        rightClick(h, a, true);
        rightClick(h, b, true);
        assertEquals(2, filled(h));

        // N releases every stored maid at once; both come back as loaded entities and no slab
        // stays filled.
        press(h, GLFW.GLFW_KEY_N);
        assertNotNull(live(h, a.getUUID()));
        assertNotNull(live(h, b.getUUID()));
        assertEquals(0, filled(h));

        // Stores A again through her new entity, found by UUID, so the dashboard's Summon All has
        // a maid to release.
        rightClick(h, live(h, a.getUUID()), true);
        useItem(h, false);
        click(h, widget(h, "Summon All"));
        assertNotNull(live(h, a.getUUID()));
    }

    /** Sneak + use opens the storage menu; an empty slab placed there is kept and takes a maid. */
    @Test
    void storageMenu() {
        GameHost h = newWorld();
        giveTablet(h);
        // An empty slab and an apple go in inventory slots 9 and 10, which the menu clicks below
        // pick up.
        h.player.getInventory().setItem(9, new ItemStack(InitItems.SMART_SLAB_EMPTY.get()));
        h.player.getInventory().setItem(10, new ItemStack(Items.APPLE));
        EntityMaid aya = trackedMaid(h, "Aya", 3.5, 1.5);

        useItem(h, true);
        assertInstanceOf(TabletStorageScreen.class, h.client.screen);
        assertTrue(render(h).lines().toList().containsAll(List.of("Storage", "Inventory")));
        // Picking up at menu slot 9 and dropping on slot 0 puts the slab in the first storage
        // slot.
        clickSlot(h, 9, false);
        clickSlot(h, 0, false);
        clickSlot(h, 10, false);
        clickSlot(h, 1, false);
        // The apple picked up from slot 10 is refused at slot 1 and stays on the cursor, so it is
        // put back at slot 10.
        assertTrue(h.player.containerMenu.getCarried().is(Items.APPLE), "an apple is refused by a slab slot");
        clickSlot(h, 10, false);

        press(h, GLFW.GLFW_KEY_B);
        assertNull(h.client.screen);
        // The player's menu is the inventory menu again, so B closed the menu on the server as
        // well as the screen.
        assertSame(h.player.inventoryMenu, h.player.containerMenu);
        assertTrue(slabs(h).get(0).is(InitItems.SMART_SLAB_EMPTY.get()));
        // The slab placed through the menu is the one that takes Aya.
        rightClick(h, aya, true);
        assertTrue(aya.isRemoved());

        useItem(h, false);
        // the dashboard's chest button, an icon at (280, 41) of the panel
        h.client.screen.mouseClicked((h.client.screen.width - 342) / 2 + 289, (h.client.screen.height - 256) / 2 + 50, 0);
        // Two ticks let the click reach the server and the reopened menu reach the client.
        h.tick(2);
        TabletStorageScreen screen = assertInstanceOf(TabletStorageScreen.class, h.client.screen);
        assertTrue(screen.getMenu().slots.get(0).getItem().is(InitItems.SMART_SLAB_HAS_MAID.get()));
    }

    /** Shift-clicks move slabs in and out (hotbar first), not other items; tablet slabs move to storage; slots persist. */
    @Test
    void storageMenuRules() {
        GameHost h = newWorld();
        ItemStack tablet = giveTablet(h);
        // Puts one empty slab inside the tablet itself, which opening the menu moves into the
        // player's storage.
        TabletStorageContainer.setSlabs(tablet, List.of(new ItemStack(InitItems.SMART_SLAB_EMPTY.get())));
        h.player.getInventory().setItem(9, new ItemStack(InitItems.SMART_SLAB_EMPTY.get()));
        h.player.getInventory().setItem(10, new ItemStack(Items.APPLE));

        useItem(h, true);
        assertTrue(slabs(h).get(0).is(InitItems.SMART_SLAB_EMPTY.get()), "the tablet's slab moved to storage");
        assertTrue(TabletStorageContainer.getSlabs(tablet).stream().allMatch(ItemStack::isEmpty));
        // The shift-clicked slab goes to storage slot 1, the first free one, since slot 0 already
        // holds the tablet's slab.
        clickSlot(h, 9, true);
        // Shift-clicking the apple moves nothing; it stays in inventory slot 10.
        clickSlot(h, 10, true);
        assertTrue(slabs(h).get(1).is(InitItems.SMART_SLAB_EMPTY.get()));
        assertTrue(h.player.getInventory().getItem(10).is(Items.APPLE));

        // Shift-clicking out of storage puts the slab in inventory slot 8, the hotbar's last slot,
        // before the main inventory.
        clickSlot(h, 0, true);
        assertTrue(h.player.getInventory().getItem(8).is(InitItems.SMART_SLAB_EMPTY.get()), "the hotbar's last slot");
        assertTrue(slabs(h).get(0).isEmpty());

        // With the main hand emptied, two ticks are enough for the menu to close on its own.
        h.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        h.tick(2);
        assertNull(h.client.screen, "the menu closes once the tablet leaves the hand");

        // After a restart the storage is read back from saved data: slot 0 is still empty and slot
        // 1 still holds the slab, so slots are not packed together.
        h.restartServer();
        assertTrue(slabs(h).get(0).isEmpty() && slabs(h).get(1).is(InitItems.SMART_SLAB_EMPTY.get()), "slots kept over a restart");
    }

    /** Sneak + right-click stores only the player's own maid, and only with the tablet in the main hand. */
    @Test
    void sneakClickNeedsOwnMaidAndMainHandTablet() {
        GameHost h = newWorld();
        ItemStack tablet = giveTablet(h);
        emptySlabs(h, 2);
        ServerPlayer other = h.addPlayer("Other");
        EntityMaid theirs = spawnMaid(h, "Theirs");
        // Theirs belongs to the other player, so sneak-clicking her must not store her even with
        // the tablet in the main hand.
        theirs.tame(other);
        EntityMaid mine = spawnMaid(h, "Mine");

        rightClick(h, theirs, true);
        h.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The tablet is moved to the off hand and a tick syncs it, so the sneak-click on Mine
        // tests the hand rule alone.
        h.player.setItemInHand(InteractionHand.OFF_HAND, tablet);
        h.tick();
        rightClick(h, mine, true);

        assertFalse(theirs.isRemoved());
        assertFalse(mine.isRemoved());
        // Neither click filled a slab, although two empty ones were there.
        assertEquals(0, filled(h));
    }
}
