/*
 * Checks that the maid mod's container GUI, opened from the detail screen, works for a maid the
 * client cannot see, for one stored in a slab and for one in another dimension, and that its edits
 * reach the live maid or her slab or are refused. JUnit builds a new instance for each test, so
 * the field initialisers and the constructor give every test a fresh world holding Reimu with 7
 * apples, bound to the tablet. The helpers drive the screens by widget label or by pixel position.
 * The static listener is registered when the class loads and stays on the global bus, so it vetoes
 * the attack task in every test.
 */
package com.bradazo.tlmmaidmanager.network.message;

import static com.bradazo.tlmmaidmanager.HostTestSupport.click;
import static com.bradazo.tlmmaidmanager.HostTestSupport.emptySlabs;
import static com.bradazo.tlmmaidmanager.HostTestSupport.iconWidget;
import static com.bradazo.tlmmaidmanager.HostTestSupport.openDetail;
import static com.bradazo.tlmmaidmanager.HostTestSupport.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmmaidmanager.HostTestSupport;
import com.bradazo.tlmmaidmanager.client.gui.screen.MaidDetailScreen;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;
import com.github.tartaricacid.touhoulittlemaid.advancements.maid.MaidEventTrigger;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTaskEnableEvent;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.MaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.backpack.BackpackManager;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import com.github.tartaricacid.touhoulittlemaid.init.InitTrigger;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The detail screen's "open backpack" icon opens the maid mod's own GUI for a maid anywhere, stored maids included. */
class RemoteMaidGuiTest {
    static {
        // Another mod forbids the attack task, as MaidTaskEnableEvent lets it.
        NeoForge.EVENT_BUS.addListener((MaidTaskEnableEvent e) -> e.setCanceled(e.getTask().getUid().getPath().equals("attack")));
    }

    /**
     * The apple's display name is computed rather than written out, so text checks follow whatever
     * language the host uses.
     */
    private static final String APPLE = new ItemStack(Items.APPLE).getHoverName().getString();
    /**
     * Declared before maid because field initialisers run in order and spawnMaid needs the host.
     */
    private final GameHost host = HostTestSupport.newWorld();
    private final EntityMaid maid = HostTestSupport.spawnMaid(host, "Reimu");

    /** Her small backpack holds 7 apples; she is bound to the player's tablet. */
    private RemoteMaidGuiTest() {
        // orElseThrow makes setup fail at once if the small backpack id is not registered.
        maid.setMaidBackpackType(BackpackManager.findBackpack(ResourceLocation.parse("touhou_little_maid:small_backpack")).orElseThrow());
        maid.getMaidInv().setStackInSlot(0, new ItemStack(Items.APPLE, 7));
        HostTestSupport.giveTablet(host);
        HostTestSupport.rightClick(host, maid, false);
    }

    /** She walks 300 blocks away, out of the client's sight, into a chunk kept loaded. */
    private void far() {
        // Chunk x 18 covers block x 288 to 303 (300 >> 4 = 18), so forcing it keeps her loaded at
        // x 300.5; the tick lets the move and the forced chunk take effect before any screen
        // opens.
        maid.moveTo(300.5, 64, 0.5);
        host.overworld().setChunkForced(18, 0, true);
        host.tick();
    }

    /** Opens her detail screen and clicks its "open backpack" icon. */
    private MaidContainerGui<?> openHerGui() {
        openDetail(host, "Reimu");
        click(host, iconWidget(host, "Open Backpack"));
        // assertInstanceOf returns the screen already cast, and fails the test if the click opened
        // anything else.
        return assertInstanceOf(MaidContainerGui.class, host.client.screen);
    }

    /** What her GUI draws with the mouse on her first backpack slot (the image is 256x250, centred). */
    private String hoverHerFirstSlot() {
        // Centring the 256x250 image in the 480x270 screen puts its corner at (112, 10); slot
        // offset (143, 37) plus 8 to reach the middle of the 16-pixel slot gives the point (263,
        // 55).
        return String.join("\n", host.client.render((480 - 256) / 2 + 143 + 8, (270 - 250) / 2 + 37 + 8));
    }

    /** Opens the GUI's task list if it is closed (its toggle is at the image's top left), then clicks a task in it. */
    private void pickTask(String task) {
        // If the task name is absent from the drawn text, the list is closed, so its toggle is
        // clicked at image (10, 10), screen (122, 20), with the left button.
        if (!host.client.render(0, 0).contains(task)) host.client.screen.mouseClicked((480 - 256) / 2 + 10, (270 - 250) / 2 + 10, 0);
        click(host, widget(host, task));
    }

    private static List<MaidEventTrigger.Fired> triggers() {
        // The trigger keeps every firing for the life of the JVM, so callers compare sizes before
        // and after rather than expecting absolute counts.
        return ((MaidEventTrigger) InitTrigger.MAID_EVENT.get()).getFired();
    }

    @Test
    void aLiveMaidsGuiOpensFromAfarAndClosesWhenSheSleeps() {
        far();
        MaidContainerGui<?> gui = openHerGui();
        // Forty ticks pass first to show that distance alone does not close the GUI.
        host.tick(40);
        assertSame(gui, host.client.screen);
        assertSame(maid, ((AbstractMaidContainer) host.player.containerMenu).getMaid());
        assertTrue(host.client.level.getEntity(maid.getId()) == null && gui.getMaid() != null, "a proxy of the far maid");
        String shown = hoverHerFirstSlot();
        assertTrue(shown.contains("Reimu") && shown.contains("Idle") && shown.contains(APPLE), shown);

        maid.setSleeping(true);
        // Two ticks are enough for the server to notice she is asleep and close both the screen
        // and the container menu.
        host.tick(2);
        assertNull(host.client.screen);
        assertFalse(host.player.containerMenu instanceof AbstractMaidContainer);
    }

    @Test
    void aStoredMaidsGuiEditsLandInHerSlab() {
        // One empty slab gives the Store button somewhere to put her.
        emptySlabs(host, 1);
        openDetail(host, "Reimu");
        click(host, widget(host, "Store"));
        assertTrue(maid.isRemoved());
        openHerGui();
        assertTrue(hoverHerFirstSlot().contains(APPLE));
        pickTask("Farm");
        // The first click picks up the 7 apples from her first backpack slot; the second, at image
        // (16, 182), places them in the first slot of the player's main inventory, which is index
        // 9 after the 9 hotbar slots.
        host.client.screen.mouseClicked((480 - 256) / 2 + 143 + 8, (270 - 250) / 2 + 37 + 8, 0);
        host.client.screen.mouseClicked((480 - 256) / 2 + 8 + 8, (270 - 250) / 2 + 174 + 8, 0);
        HostTestSupport.press(host, GLFW.GLFW_KEY_E);
        assertNull(host.client.screen);
        assertEquals(7, host.player.getInventory().getItem(9).getCount());

        openDetail(host, "Reimu");
        click(host, widget(host, "Summon Stored"));
        EntityMaid back = host.overworld().getEntitiesOfClass(EntityMaid.class, host.player.getBoundingBox().inflate(8)).getFirst();
        // Her summoned copy has an empty slot 0, which shows the edit was written into the slab
        // data rather than lost.
        assertTrue(back.getMaidInv().getStackInSlot(0).isEmpty());
        assertEquals("touhou_little_maid:farm", back.getTask().getUid().toString());
    }

    @Test
    void theMaidModsTaskAndConfigPacketsReachAMaidInAnotherDimension() {
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        // Chunk (0, 0) holds block (0.5, 0.5), so forcing it keeps her loaded in the nether.
        nether.setChunkForced(0, 0, true);
        maid.teleportTo(nether, 0.5, 64, 0.5, Set.of(), 0, 0);
        host.tick();
        // Moving to another dimension gives her a new entity, so she is looked up again in a box
        // around her landing point instead of using the stale maid field.
        EntityMaid there = nether.getEntitiesOfClass(EntityMaid.class, new AABB(-8, 56, -8, 8, 72, 8)).getFirst();
        openHerGui();
        pickTask("Farm");
        assertEquals("touhou_little_maid:farm", there.getTask().getUid().toString());
        click(host, iconWidget(host, "gui.touhou_little_maid.schedule.day"));
        // One click on the day icon moves her schedule to NIGHT.
        assertEquals(MaidSchedule.NIGHT, there.getSchedule());
    }

    /** A task another mod vetoes is refused, an allowed one fires the advancement trigger; a stored maid's schedule lands in her slab. */
    @Test
    void aVetoedTaskIsRefusedAndAStoredMaidsScheduleIsKept() {
        far();
        openHerGui();
        int fired = triggers().size();
        pickTask("Attack");
        // The veto leaves her on idle and fires nothing; Farm then fires exactly one switch_task
        // event.
        assertEquals("touhou_little_maid:idle", maid.getTask().getUid().toString());
        assertEquals(fired, triggers().size());
        pickTask("Farm");
        assertEquals(fired + 1, triggers().size());
        assertEquals("switch_task", triggers().getLast().event());

        emptySlabs(host, 1);
        openDetail(host, "Reimu");
        click(host, widget(host, "Store"));
        openHerGui();
        click(host, iconWidget(host, "gui.touhou_little_maid.schedule.day"));
        // For a stored maid the schedule is read back from the MaidSchedule key in the MAID_INFO
        // data of her first slab.
        assertEquals("NIGHT", PlayerStorageData.getPlayerSlabs(host.overworld(), host.player.getUUID()).getFirst()
                .get(InitDataComponent.MAID_INFO).copyTag().getString("MaidSchedule"));
    }

    /** Her GUI closes when she dies or changes owner; a sleeping maid's GUI doesn't open. */
    @Test
    void herGuiClosesWhenSheDiesOrChangesOwnerAndDoesNotOpenWhileSheSleeps() {
        far();
        maid.setSleeping(true);
        openDetail(host, "Reimu");
        click(host, iconWidget(host, "Open Backpack"));
        // While she sleeps the icon does nothing and the detail screen stays open.
        assertInstanceOf(MaidDetailScreen.class, host.client.screen);

        maid.setSleeping(false);
        openHerGui();
        maid.setOwnerUUID(UUID.randomUUID());
        host.tick(2);
        assertNull(host.client.screen);

        // Taming her again gives her back to the player, so the GUI can open once more before she
        // is killed with 100 damage.
        maid.tame(host.player);
        openHerGui();
        maid.hurt(maid.damageSources().generic(), 100);
        host.tick(2);
        assertNull(host.client.screen);
    }
}
