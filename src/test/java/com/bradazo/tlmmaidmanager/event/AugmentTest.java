/*
 * Exercises the tablet's augment menu and the four augments through a game host that runs both the
 * client screen and the server. Each test starts from a fresh world, a tablet and one maid
 * standing at (20.5, 64, 20.5). The helpers turn menu slot indices into screen pixels and click
 * them, so augments reach the tablet through the same menu clicks a player would make. Results are
 * read back from the tablet's augment component, the chat messages sent to the player and the
 * maids' own state. The projector and spirit anchor checks depend on wall-clock time rather than
 * on game ticks alone.
 */
package com.bradazo.tlmmaidmanager.event;

import static com.bradazo.tlmmaidmanager.HostTestSupport.*;
import static com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO;
import static org.junit.jupiter.api.Assertions.*;

import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.init.InitMobEffects;
import com.bradazo.tlmmaidmanager.inventory.TabletAugmentContainer;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;
import com.bradazo.tlmmaidmanager.world.SpiritAnchorSavedData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import java.util.List;
import java.util.Set;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.GameHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Issue 10: the augment menu, and what the emergency chip, projector and spirit anchor do from a tablet. */
class AugmentTest {
    /**
     * Reassigned before every test, so no world, tablet or maid state carries from one test to the
     * next.
     */
    private GameHost host;
    private ItemStack tablet;
    private EntityMaid sakura;

    @BeforeEach
    void world() {
        host = newWorld();
        tablet = giveTablet(host);
        // Her position matters: the emergency chip test expects the player to land on exactly
        // these coordinates.
        sakura = spawnMaid(host, host.overworld(), "Sakura", 20.5, 64, 20.5);
    }

    /** The dashboard's "+" is an icon without a label, at leftPos + 260, topPos + 41 of its 342x256 panel. */
    private void openAugmentMenu() {
        useItem(host, false);
        Screen dashboard = host.client.screen;
        // The panel is centred, so its left edge is (width - 342) / 2; adding 269 and 50 clicks 9
        // pixels right of and below the corner named above. On an 854-pixel-wide screen, for
        // example, the left edge is 256 and the click lands at x = 525.
        dashboard.mouseClicked((dashboard.width - 342) / 2 + 269, (dashboard.height - 256) / 2 + 50, 0);
        // The following helpers read host.player.containerMenu, so the menu must be open before
        // they run.
        host.tick(3);
    }

    /**
     * The container image is centred the same way as the dashboard panel; slot.x and slot.y are
     * offsets inside it, and the extra 8 reaches the middle of the 16-pixel item square.
     */
    private int[] slotCentre(int index) {
        Slot slot = host.player.containerMenu.getSlot(index);
        Screen screen = host.client.screen;
        return new int[] {(screen.width - TabletAugmentContainer.IMAGE_WIDTH) / 2 + slot.x + 8,
                (screen.height - TabletAugmentContainer.IMAGE_HEIGHT) / 2 + slot.y + 8};
    }

    private void clickSlot(int index) {
        int[] at = slotCentre(index);
        host.client.screen.mouseClicked(at[0], at[1], 0);
        // One tick after each click lets the slot change take effect before the next click or
        // assertion.
        host.tick();
    }

    /**
     * Draws a frame with the mouse over the slot and joins the text lines drawn, so tooltip lines
     * such as the bound maid or the cooldown can be matched in one string.
     */
    private String hover(int index) {
        int[] at = slotCentre(index);
        return String.join("\n", host.client.render(at[0], at[1]));
    }

    /** Puts the item in inventory slot 9 (menu slot 9) and moves it into the first augment slot. */
    private void install(ItemStack augment) {
        host.player.getInventory().setItem(9, augment);
        openAugmentMenu();
        // The first click lifts the stack onto the cursor and the second drops it into augment
        // slot 0, so the menu's own placement rules decide what is kept.
        clickSlot(9);
        clickSlot(0);
    }


    private List<Item> augments() {
        // Empty stacks are dropped so cleared augment slots do not count, and a tablet with no
        // augment component reads as an empty list.
        return tablet.getOrDefault(InitDataComponent.AUGMENTS, List.<ItemStack>of()).stream()
                .filter(s -> !s.isEmpty()).map(ItemStack::getItem).toList();
    }

    private String lastMessage() {
        // Messages pile up over the whole test, so only the newest one is compared.
        return messages(host.player).getLast();
    }

    /** Job 1: "+" opens the menu; an augment put in is stored on the tablet, taken out is removed; other items are refused. */
    @Test
    void augmentMenuKeepsOnlyAugmentsOnTheTablet() {
        // An apple in inventory slot 10 gives the test a non-augment item to try in an augment
        // slot.
        host.player.getInventory().setItem(10, new ItemStack(Items.APPLE));
        install(new ItemStack(InitItems.AUGMENT_SHRINE_MODULE.get()));
        assertTrue(render(host).startsWith("Augments\nInventory"));
        assertEquals(List.of(InitItems.AUGMENT_SHRINE_MODULE.get()), augments());
        // The apple is lifted and offered to augment slot 1; it is refused, so the stored list
        // still holds only the shrine module.
        clickSlot(10);
        clickSlot(1);
        assertEquals(List.of(InitItems.AUGMENT_SHRINE_MODULE.get()), augments());
        // The apple goes back to slot 10, then the shrine module is lifted from slot 0 and dropped
        // into slot 11, which must empty the tablet's list.
        clickSlot(10);
        clickSlot(0);
        clickSlot(11);
        assertEquals(List.of(), augments());
        // B closes the menu outright instead of leaving another screen open.
        press(host, GLFW.GLFW_KEY_B);
        assertNull(host.client.screen);
    }

    /** Job 2: the bound chip on the tablet turns a lethal hit into a trip to her, once per 30 s. */
    @Test
    void emergencyChipTakesThePlayerToHerMaid() {
        // Right-clicking the maid with an unbound chip binds it to her; the bound stack is then
        // taken back from the hand and installed.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(InitItems.AUGMENT_EMERGENCY_CHIP.get()));
        rightClick(host, sakura, false);
        assertEquals("Emergency chip bound to Sakura", lastMessage());
        ItemStack chip = host.player.getMainHandItem();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, tablet);
        install(chip);
        assertTrue(hover(0).contains("Bound to: Sakura"), hover(0));
        host.client.screen.onClose();
        // A 50-point hit is lethal; with the chip installed the player is left at 1 health,
        // standing on the maid's position.
        host.player.hurt(host.overworld().damageSources().generic(), 50);
        assertEquals(1, host.player.getHealth());
        assertEquals(List.of(20.5, 64.0, 20.5), List.of(host.player.getX(), host.player.getY(), host.player.getZ()));
        MobEffectInstance weakness = host.player.getEffect(MobEffects.WEAKNESS);
        MobEffectInstance slowness = host.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // Weakness at amplifier 1 and slowness at amplifier 0, each lasting 600 ticks, which is 30
        // seconds at 20 ticks a second.
        assertEquals(List.of(1, 600, 0, 600), List.of(weakness.getAmplifier(), weakness.getDuration(), slowness.getAmplifier(), slowness.getDuration()));
        assertEquals("Emergency chip activated: teleported to Sakura", lastMessage());
        // A second lethal hit straight away falls inside the chip's cooldown, so it does nothing
        // and health reaches 0.
        host.player.hurt(host.overworld().damageSources().generic(), 50);
        assertEquals(0, host.player.getHealth(), "cooling down");
    }

    /** Job 3: a dying maid is uploaded into an empty slab, cleansed at 1 health; released, she is protected a moment. */
    @Test
    void projectorUploadsADyingMaid() {
        emptySlabs(host, 1);
        install(new ItemStack(InitItems.AUGMENT_PROJECTOR.get()));
        host.client.screen.onClose();
        // Poison and 100 fire ticks are added first, so the later check can show that her return
        // clears both.
        sakura.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        sakura.setRemainingFireTicks(100);
        sakura.hurt(host.overworld().damageSources().generic(), 1000);
        host.tick();
        assertEquals("Sakura was saved from death and uploaded into a slab", lastMessage());
        // No tombstone anywhere shows she was uploaded instead of dying the usual way.
        assertTrue(host.overworld().getEntities(InitEntities.TOMBSTONE.get(), t -> true).isEmpty());
        openAugmentMenu();
        // The tooltip must read between 170 and 189 seconds left, a range that allows for
        // wall-clock time passing during the test.
        assertTrue(hover(0).matches("(?s).*Cooldown: 1[78]\\d s.*"), hover(0));
        host.client.screen.onClose();
        useItem(host, false);
        click(host, widget(host, "Summon Stored"));
        EntityMaid back = (EntityMaid) host.overworld().getEntity(sakura.getUUID());
        assertEquals(List.of(1f, false, 0), List.of(back.getHealth(), back.hasEffect(MobEffects.POISON), back.getRemainingFireTicks()));
        assertTrue(back.isInvulnerable());
        assertEquals("Sakura is low on health and is protected for a moment", lastMessage());
        // Protection ends on wall-clock time, so the loop keeps ticking until it drops or 6
        // seconds pass; in the second case the assertion below fails.
        long start = System.currentTimeMillis();
        while (back.isInvulnerable() && System.currentTimeMillis() - start < 6000) host.tick();
        assertFalse(back.isInvulnerable());
    }

    /** Her owner away in another dimension still has her saved. */
    @Test
    void projectorSavesHerWhileHerOwnerIsInAnotherDimension() {
        emptySlabs(host, 1);
        install(new ItemStack(InitItems.AUGMENT_PROJECTOR.get()));
        host.client.screen.onClose();
        // The maid stands in chunk (1, 1), since 20.5 / 16 = 1.28, so forcing it keeps her loaded
        // and able to be hurt after the player leaves the overworld.
        host.overworld().setChunkForced(1, 1, true);
        host.player.teleportTo(host.server.getLevel(Level.NETHER), 0.5, 64, 0.5, Set.of(), 0, 0);
        host.tick();
        sakura.hurt(host.overworld().damageSources().generic(), 1000);
        assertEquals("Sakura was saved from death and uploaded into a slab", lastMessage());
    }

    /** Without an empty slab, or with the projector cooling down, she dies as usual. */
    @Test
    void projectorNeedsASlabAndToBeReady() {
        install(new ItemStack(InitItems.AUGMENT_PROJECTOR.get()));
        host.client.screen.onClose();
        sakura.hurt(host.overworld().damageSources().generic(), 1000);
        // With no empty slab she dies the usual way: removed and dying.
        assertTrue(sakura.isRemoved() && sakura.isDeadOrDying(), "no empty slab");
        emptySlabs(host, 1);
        // The installed projector's cooldown is set one minute past now, so the second maid meets
        // a projector that is not ready.
        tablet.get(InitDataComponent.AUGMENTS).getFirst().set(InitDataComponent.PROJECTOR_COOLDOWN, System.currentTimeMillis() + 60_000);
        EntityMaid momiji = spawnMaid(host, "Momiji");
        momiji.hurt(host.overworld().damageSources().generic(), 1000);
        assertTrue(momiji.isRemoved() && momiji.isDeadOrDying(), "cooling down");
        // One tombstone for each of the two deaths shows that neither maid was uploaded.
        assertEquals(2, host.overworld().getEntities(InitEntities.TOMBSTONE.get(), t -> true).size());
    }

    /** Job 4: M pins recorded maids at maximum favorability for a while, then restores them, loaded or stored. */
    @Test
    void spiritAnchorPinsFavorabilityUntilItEnds() {
        // Before any anchor is installed, pressing M sends no message at all.
        press(host, GLFW.GLFW_KEY_M);
        assertEquals(List.of(), messages(host.player), "no anchor: nothing");
        install(new ItemStack(InitItems.AUGMENT_SPIRIT_ANCHOR.get()));
        host.client.screen.onClose();
        press(host, GLFW.GLFW_KEY_M);
        assertEquals("No maids to anchor", lastMessage());
        emptySlabs(host, 1);
        EntityMaid momiji = spawnMaid(host, "Momiji");
        // Different starting favorabilities let each maid's restored value be checked on its own.
        sakura.setFavorability(100);
        momiji.setFavorability(200);
        rightClick(host, sakura, false);
        rightClick(host, momiji, false);
        // Both maids were right-clicked first, so both are counted in the activation message.
        press(host, GLFW.GLFW_KEY_M);
        assertEquals("Spirit anchor activated for 2 maids", lastMessage());
        // While the anchor holds, her favorability is pinned at 384 and she carries the
        // thought-steel effect.
        assertEquals(List.of(384, true), List.of(sakura.getFavorability(), sakura.hasEffect(InitMobEffects.THOUGHT_STEEL)));
        // Storing one maid while the anchor holds checks that the restore also reaches a maid kept
        // in a slab.
        ItemMaidManager.storeMaidToSlab(host.player, momiji);
        // The anchor's five minutes are wall-clock time: each entry's expiry is moved into the past.
        SpiritAnchorSavedData data = SpiritAnchorSavedData.get(host.overworld());
        data.snapshot().forEach((uuid, e) -> data.put(uuid, new SpiritAnchorSavedData.AnchorEntry(e.ownerUuid(), e.originalFavorability(), System.currentTimeMillis() - 1)));
        // Twenty ticks give the expiry check time to run and clear every entry.
        host.tick(20);
        assertTrue(data.isEmpty());
        assertEquals(List.of(100, false), List.of(sakura.getFavorability(), sakura.hasEffect(InitMobEffects.THOUGHT_STEEL)));
        ItemStack slab = PlayerStorageData.getPlayerSlabs(host.overworld(), host.player.getUUID()).getFirst();
        // The stored maid's favorability of 200 is written back into the slab's saved maid data.
        assertEquals(200, slab.get(MAID_INFO).copyTag().getInt("MaidFavorability"));
        press(host, GLFW.GLFW_KEY_M);
        // Once the anchor has ended, pressing M again reports a cooldown instead of starting a new
        // anchor.
        assertTrue(lastMessage().startsWith("Spirit anchor is on cooldown"), lastMessage());
    }
}
