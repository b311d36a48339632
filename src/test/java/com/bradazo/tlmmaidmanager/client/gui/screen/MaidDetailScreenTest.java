/*
 * Drives the maid detail screen end to end on a host world: each test spawns Reimu, binds her to
 * the tablet, opens her detail screen, clicks or types on the client, then checks the server-side
 * maid, the tablet's records, a storage slab or the player's chat messages. Eight of the ten tests
 * first call far(), so she is beyond the client's sight and the screen must draw from data the
 * server sends. Ticks after an action give packets time to reach the other side before anything is
 * asserted. Some clicks go through widget lookups by label or icon, and others through raw
 * coordinates multiplied by 1.5 where the screen draws at that scale.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import static com.bradazo.tlmmaidmanager.HostTestSupport.click;
import static com.bradazo.tlmmaidmanager.HostTestSupport.emptySlabs;
import static com.bradazo.tlmmaidmanager.HostTestSupport.iconWidget;
import static com.bradazo.tlmmaidmanager.HostTestSupport.messages;
import static com.bradazo.tlmmaidmanager.HostTestSupport.openDetail;
import static com.bradazo.tlmmaidmanager.HostTestSupport.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmmaidmanager.HostTestSupport;
import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.message.MaidStatusPacket;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.backpack.BackpackManager;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import java.util.List;
import net.minecraft.client.gui.components.StateSwitchingButton;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The maid detail screen, opened from a dashboard row, inspects and edits a maid through the server's handlers. */
class MaidDetailScreenTest {
    /**
     * Each test instance gets a fresh world, tablet and maid, so no state leaks between tests.
     */
    private final GameHost host = HostTestSupport.newWorld();
    private final ItemStack tablet = HostTestSupport.giveTablet(host);
    private final EntityMaid maid = HostTestSupport.spawnMaid(host, "Reimu");

    /** Binds the maid to the tablet, then she walks 300 blocks away, out of the client's sight, into a loaded chunk. */
    private void far() {
        HostTestSupport.rightClick(host, maid, false);
        // A maid at x 300.5 stands in chunk 18 (300.5 / 16 ≈ 18.8), which is why that chunk is
        // forced, so she keeps being loaded and ticked while out of the client's view.
        maid.moveTo(300.5, 64, 0.5);
        host.overworld().setChunkForced(18, 0, true);
        host.tick();
    }

    /**
     * Renders one frame with the mouse at the given point and joins the drawn strings, so a hover
     * tooltip appears in the returned text.
     */
    private String frame(int mouseX, int mouseY) {
        return String.join("\n", host.client.render(mouseX, mouseY));
    }

    /** Hovers the first slot of the read-only backpack view and returns what is drawn. */
    private String hoverFirstSlot() {
        return frame(212, 102);
    }

    @Test
    void inspectShowsAFarMaidAndHerBackpack() {
        // A small backpack gives her inventory a slot 0 for the apple stack that the read-only
        // view must show.
        maid.setMaidBackpackType(BackpackManager.findBackpack(ResourceLocation.parse("touhou_little_maid:small_backpack")).orElseThrow());
        maid.getMaidInv().setStackInSlot(0, new ItemStack(Items.APPLE, 7));
        maid.setHealth(15);
        far();
        openDetail(host, "Reimu");
        // Forty ticks let the server's remote data reach the client before the frame is drawn.
        host.tick(40);
        String shown = hoverFirstSlot();
        // The apple's display name is looked up rather than written out, so the check holds in any
        // language.
        for (String s : List.of("Reimu", "Dimension: Overworld", "15", "Backpack (read-only)", "7", "Task: Idle", "Farm",
                new ItemStack(Items.APPLE).getHoverName().getString())) {
            assertTrue(shown.contains(s), s + " in\n" + shown);
        }
        assertFalse(shown.contains("Model unavailable"), "the proxy from the remote data is shown");
        assertFalse(shown.contains("Trust"), "no emotion lines without the callresponse mod");
        // Her health follows the list, not the proxy built at 15.
        maid.setHealth(4);
        host.tick(40);
        List<String> drawn = host.client.render(0, 0);
        assertTrue(drawn.contains("4") && !drawn.contains("15"), drawn.toString());
    }

    @Test
    void renameChangesHerNameAndRecord() {
        far();
        openDetail(host, "Reimu");
        clickEditIcon("Reimu");
        // Sit takes the focus; a click back in the name field (drawn at 1.5x) gives it back.
        click(host, widget(host, "Sit"));
        ScaledEditBox box = (ScaledEditBox) host.client.screen.children().stream()
                .filter(ScaledEditBox.class::isInstance).findFirst().orElseThrow();
        // The box reports its position in unscaled units, so its centre is multiplied by 1.5 to
        // hit where it is drawn; the isMouseOver check confirms this point lands inside it.
        double x = (box.getX() + box.getWidth() / 2.0) * 1.5, y = (box.getY() + box.getHeight() / 2.0) * 1.5;
        assertTrue(box.isMouseOver(x, y));
        host.client.screen.mouseClicked(x, y, 0);
        // Five backspaces erase the five letters of "Reimu".
        for (int i = 0; i < 5; i++) host.client.keyPress(GLFW.GLFW_KEY_BACKSPACE);
        // The padding spaces around "Sakuya" must be trimmed, since both the entity name and the
        // tablet record are expected to be exactly "Sakuya".
        for (char c : "  Sakuya ".toCharArray()) host.client.charTyped(c);
        host.client.keyPress(GLFW.GLFW_KEY_ENTER);
        host.tick(3);
        assertEquals("Sakuya", maid.getCustomName().getString());
        assertEquals("Sakuya", ItemMaidManager.getRecords(tablet).getFirst().name());
        assertTrue(frame(0, 0).contains("Sakuya"));
    }

    /** Clicks the ✎ icon that the screen draws (at 1.5x scale) just right of the centred title. */
    private void clickEditIcon(String title) {
        frame(0, 0);
        // With a title of "Reimu" this clicks x = ((480 - 342) / 2 + 171) + (5 * 3 + 6.5) * 1.5 =
        // 240 + 32.25 = 272.25 and y = 38.5 * 1.5 = 57.75; a longer title moves the click further
        // right. The frame is rendered first so the screen has laid out the icon.
        host.client.screen.mouseClicked(((480 - 342) / 2 + 171) + (title.length() * 3 + 6.5) * 1.5, (34 + 4.5) * 1.5, 0);
    }

    @Test
    void taskButtonSetsHerTask() {
        far();
        openDetail(host, "Reimu");
        click(host, widget(host, "Farm"));
        // The Farm button must set her task on the server, not only change the client's label.
        assertEquals("touhou_little_maid:farm", maid.getTask().getUid().toString());
        assertTrue(frame(0, 0).contains("Task: Farm"));
    }

    @Test
    void sitButtonSitsAndStands() {
        far();
        openDetail(host, "Reimu");
        click(host, widget(host, "Sit"));
        assertTrue(maid.isInSittingPose());
        click(host, widget(host, "Stand"));
        assertFalse(maid.isInSittingPose());
    }

    @Test
    void togglesAndScheduleSetHerConfig() {
        far();
        openDetail(host, "Reimu");
        click(host, iconWidget(host, "gui.touhou_little_maid.button.home.false"));
        host.tick(20);
        assertTrue(maid.isHomeModeEnable());
        // Turning home mode on also sets her work position to the block she stands on.
        assertEquals(maid.blockPosition(), maid.getSchedulePos().getWorkPos());
        // The icon's state is read as its current value, so clicking pickup.true turns pickup off,
        // as the asserts below confirm.
        click(host, iconWidget(host, "gui.touhou_little_maid.button.pickup.true"));
        host.tick(20);
        click(host, iconWidget(host, "gui.touhou_little_maid.button.maid_riding_set.true"));
        host.tick(20);
        assertFalse(maid.isPickup());
        assertFalse(maid.isRideable());
        // Home mode must survive the two later toggles.
        assertTrue(maid.isHomeModeEnable());
        // Clicking day then night moves the schedule round to ALL, and one more click on ALL
        // switches her into precise mode.
        click(host, iconWidget(host, "gui.touhou_little_maid.schedule.day"));
        click(host, iconWidget(host, "gui.touhou_little_maid.schedule.night"));
        assertEquals(MaidSchedule.ALL, maid.getSchedule());
        click(host, iconWidget(host, "gui.touhou_little_maid.schedule.all"));
        assertTrue(PreciseScheduleData.isPreciseMode(maid));
        // Reopening the screen then looks up an icon widget labelled "Precise".
        openDetail(host, "Reimu");
        iconWidget(host, "Precise");
    }

    @Test
    void backReturnsToTheDashboardAndTheTabletKeyClosesBoth() {
        far();
        openDetail(host, "Reimu");
        click(host, widget(host, "Back"));
        assertInstanceOf(TabletDashboardScreen.class, host.client.screen);
        openDetail(host, "Reimu");
        HostTestSupport.press(host, GLFW.GLFW_KEY_B);
        assertNull(host.client.screen);
    }

    /** A stored maid is inspected from her slab, and her edits land in it; summoned, she has them. */
    @Test
    void storedMaidIsInspectedAndEditedInHerSlab() {
        maid.getMaidInv().setStackInSlot(0, new ItemStack(Items.APPLE, 7));
        HostTestSupport.rightClick(host, maid, false);
        // Prepares one empty slab, which the Store button fills and the slab lookup below reads
        // back as the first one.
        emptySlabs(host, 1);
        openDetail(host, "Reimu");
        click(host, widget(host, "Store"));
        host.tick(30);
        assertTrue(maid.isRemoved());
        // The maid entity is gone by now, so the apple in this tooltip can only come from the
        // stored slab data.
        assertTrue(hoverFirstSlot().contains(new ItemStack(Items.APPLE).getHoverName().getString()));
        StateSwitchingButton home = (StateSwitchingButton) iconWidget(host, "gui.touhou_little_maid.button.home.false");
        click(host, home);
        host.tick(40);
        // A stored maid has no position for home mode, so the toggle must fall back to off after
        // the server answers.
        assertFalse(home.isStateTriggered(), "no home for a stored maid");

        click(host, widget(host, "Farm"));
        click(host, iconWidget(host, "gui.touhou_little_maid.button.pickup.true"));
        clickEditIcon("Reimu");
        host.client.charTyped('!');
        host.client.keyPress(GLFW.GLFW_KEY_ENTER);
        host.tick(3);
        // Task and pickup edits go into the slab's MAID_INFO tag, which is copied here and read by
        // key.
        CompoundTag slab = PlayerStorageData.getPlayerSlabs(host.overworld(), host.player.getUUID()).getFirst()
                .get(InitDataComponent.MAID_INFO).copyTag();
        assertEquals("touhou_little_maid:farm", slab.getString("MaidTask"));
        assertFalse(slab.getBoolean("MaidPickup"));

        host.tick(20);
        click(host, widget(host, "Summon Stored"));
        EntityMaid back = host.overworld().getEntitiesOfClass(EntityMaid.class, host.player.getBoundingBox().inflate(8)).getFirst();
        // The rename typed "!" after "Reimu", and the summoned maid carries it along with the
        // slab's task and pickup values.
        assertEquals("Reimu!", back.getCustomName().getString());
        assertEquals("touhou_little_maid:farm", back.getTask().getUid().toString());
        assertFalse(back.isPickup());
    }

    /** An empty name clears her custom name; a maid gone since the screen opened gets "maid_not_found". */
    @Test
    void renameClearsOnEmptyAndReportsAMissingMaid() {
        far();
        openDetail(host, "Reimu");
        clickEditIcon("Reimu");
        // Backspaces leave the field empty, and Enter on an empty name must remove her custom name
        // entirely rather than set a blank one.
        for (int i = 0; i < 5; i++) host.client.keyPress(GLFW.GLFW_KEY_BACKSPACE);
        host.client.keyPress(GLFW.GLFW_KEY_ENTER);
        host.tick(3);
        assertNull(maid.getCustomName());

        host.tick(20);
        maid.discard();
        // The title is taken from the client's current list, because the icon's x position depends
        // on the title's length.
        clickEditIcon(ClientMaidData.getMaidList().getFirst().name());
        host.client.charTyped('X');
        host.client.keyPress(GLFW.GLFW_KEY_ENTER);
        host.tick(3);
        // The rename still reaches the server, which now finds no such maid and answers with a
        // chat message.
        assertTrue(messages(host.player).contains("Maid not found"), messages(host.player).toString());
    }

    /** Home mode is refused, with a message, where her schedule position is in another dimension or too far. */
    @Test
    void homeModeIsRefusedForAFarOrForeignSchedulePosition() {
        far();
        openDetail(host, "Reimu");
        // Her schedule position was set in the nether.
        CompoundTag pos = maid.getSchedulePos().save();
        pos.putBoolean("Configured", true);
        pos.putString("Dimension", "minecraft:the_nether");
        maid.getSchedulePos().load(pos);
        // This first click is refused because her schedule position is in the nether.
        click(host, iconWidget(host, "gui.touhou_little_maid.button.home.false"));
        // Moves her schedule position to 340, 64, 0, about 40 blocks from where she stands; the
        // second click is refused with the "too far away" message.
        maid.getSchedulePos().setHomeModeEnable(maid, new BlockPos(340, 64, 0));
        openDetail(host, "Reimu");
        click(host, iconWidget(host, "gui.touhou_little_maid.button.home.false"));
        assertFalse(maid.isHomeModeEnable());
        // The last two chat messages must be the two refusals, in the order they were triggered.
        assertEquals(List.of("The schedule position is in another dimension", "The schedule position is too far away"),
                messages(host.player).subList(messages(host.player).size() - 2, messages(host.player).size()));
    }

    /** The emotion values the server sent (as it does with the callresponse mod) are forgotten at the next login. */
    @Test
    void aNewLoginForgetsTheEmotionValues() {
        HostTestSupport.rightClick(host, maid, false);
        openDetail(host, "Reimu");
        // Trust 5 and fear 2 are drawn as "Trust: 5  Fear: 2", while a later test expects no Trust
        // line when no such packet has arrived.
        PacketDistributor.sendToPlayer(host.player, new MaidStatusPacket(maid.getUUID(), 5, 2, 10F, "shy"));
        host.tick();
        assertTrue(frame(0, 0).contains("Trust: 5  Fear: 2"));
        // After the restart the cached emotion values must be gone and the Trust line not drawn.
        host.restartServer();
        openDetail(host, "Reimu");
        assertFalse(frame(0, 0).contains("Trust"));
    }
}
