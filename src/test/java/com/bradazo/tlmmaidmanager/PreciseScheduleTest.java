/*
 * Drives the precise schedule end to end through the client: opening the editor from the maid GUI,
 * editing slots with its buttons, stepping the schedule buttons of the maid GUI and the tablet
 * detail screen into precise mode, and checking on the server that the maid takes each slot's
 * task, anchor and activity as the day time moves. Slots are two-hour spans of the day time in
 * hours, shown shifted by six, so slot 0, hours 0 to 2, reads 6:00-8:00. Edits go through clicks
 * on real widgets or straight as packets, and restartServer checks what survives a save and load.
 */
package com.bradazo.tlmmaidmanager;

import static com.bradazo.tlmmaidmanager.HostTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bradazo.tlmmaidmanager.client.gui.screen.PreciseScheduleScreen;
import com.bradazo.tlmmaidmanager.client.gui.screen.PreciseSlotButton;
import com.bradazo.tlmmaidmanager.client.gui.screen.PreciseTabButton;
import com.bradazo.tlmmaidmanager.network.message.OpenMaidGuiPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenPreciseScheduleGuiPacket;
import com.bradazo.tlmmaidmanager.network.message.PreciseAdjustBoundaryPacket;
import com.bradazo.tlmmaidmanager.network.message.StoreMaidPacket;
import com.bradazo.tlmmaidmanager.world.PlayerStorageData;
import com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import com.bradazo.tlmmaidmanager.network.message.PreciseScheduleModePacket;
import com.bradazo.tlmmaidmanager.network.message.PreciseSetAnchorPacket;
import com.bradazo.tlmmaidmanager.network.message.PreciseSetTaskPacket;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData.PreciseSlot;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.MaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.ScheduleButton;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TaskButton;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.schedule.Activity;
import net.neoforged.fml.loading.GameHost;
import org.junit.jupiter.api.Test;

/** The precise schedule: its editor tab, slot edits, the mode on the schedule buttons, and the maid following it. */
class PreciseScheduleTest {
    private static final String IDLE = "touhou_little_maid:idle";
    private static final String FARM = "touhou_little_maid:farm";
    /** The maid GUI's corner: its 256x250 image centred on the 480x270 screen. */
    private static final int LEFT = 112, TOP = 10;

    /**
     * Children of the open screen of one type, in the screen's order, so getFirst and get(i) pick
     * by that order.
     */
    private static <T> List<T> widgets(GameHost host, Class<T> type) {
        return host.client.screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Clicks a widget at an offset from its top-left corner. */
    private static void clickIn(GameHost host, AbstractWidget w, int dx, int dy) {
        host.client.screen.mouseClicked(w.getX() + dx, w.getY() + dy, 0);
        // Three ticks let the packets the click sends be handled and any reply reach the client.
        host.tick(3);
    }

    /** A maid and her editor, opened from her own GUI's precise tab. */
    private static EntityMaid openEditor(GameHost host) {
        EntityMaid maid = spawnMaid(host, "Reimu");
        rightClick(host, maid, false);
        // The maid's own GUI is open after the right-click, so its precise tab is there to click.
        click(host, widgets(host, PreciseTabButton.class).getFirst());
        return maid;
    }


    /** The tab added to the maid GUI opens the editor: six slots a page, two pages, the current slot and task. */
    @Test
    void thePreciseTabOfTheMaidGuiOpensTheEditor() {
        GameHost host = newWorld();
        EntityMaid maid = spawnMaid(host, "Reimu");
        rightClick(host, maid, false);
        assertInstanceOf(MaidContainerGui.class, host.client.screen);
        PreciseTabButton tab = widgets(host, PreciseTabButton.class).getFirst();
        // The tab sits 169 px right of the GUI's left edge, at x 281.
        assertEquals(LEFT + 169, tab.getX());

        click(host, tab);
        assertInstanceOf(PreciseScheduleScreen.class, host.client.screen);
        String drawn = render(host);
        // Page one holds slots 0 to 5, shown 6:00 to 18:00, so 20:00 can only appear on page two.
        assertTrue(drawn.contains("Precise Schedule") && drawn.contains("Current slot: 6:00-8:00")
                && drawn.contains("Current task: Idle") && !drawn.contains("20:00"), drawn);
        assertEquals(6, widgets(host, PreciseSlotButton.class).size());
        assertFalse(widgets(host, PreciseTabButton.class).getFirst().active);

        // This spot, 240 px right and 140 down from the GUI corner, turns to the second page.
        host.client.screen.mouseClicked(LEFT + 240, TOP + 140, 0);
        assertTrue(render(host).contains("20:00"), "page 2");
        assertEquals(6, widgets(host, PreciseSlotButton.class).size());
    }

    /** A slot's +, its task area with the task list, and its anchor picker each change the slot on the server. */
    @Test
    void slotsAreEditedFromTheirButtons() {
        GameHost host = newWorld();
        ServerLevel level = host.overworld();
        // A named work-block spot the anchor picker can offer; no block is placed for it.
        WorkBlockData.get(level).addName(level, new BlockPos(30, 64, 30), "Field", host.player.getUUID());
        EntityMaid maid = openEditor(host);

        // Offset 38 hits slot 0's start +, moving its start from 0 to 1.
        clickIn(host, widgets(host, PreciseSlotButton.class).get(0), 38, 6);
        // Offset 130 opens slot 1's task area; the Farm button then sets its task.
        clickIn(host, widgets(host, PreciseSlotButton.class).get(1), 130, 6);
        click(host, widget(host, "Farm"));
        assertTrue(widgets(host, TaskButton.class).isEmpty(), "the task list closes");
        // Offset 100 opens slot 2's anchor picker.
        clickIn(host, widgets(host, PreciseSlotButton.class).get(2), 100, 6);
        String picker = render(host);
        assertTrue(picker.contains("Dev（跟随）") && picker.contains("Field") && picker.contains("None"), picker);
        // Thirty px below the top, then 12 and 16 more, lands on the entry whose pick leaves Field
        // as the anchor, as the slots below show.
        host.client.screen.mouseClicked(LEFT + 100, TOP + 30 + 12 + 16, 0);
        host.tick(3);

        // Only slot 0's start moved, its end staying at 2, and no slot took another's edit.
        assertEquals(List.of(new PreciseSlot(1, 2, IDLE, ""), new PreciseSlot(2, 4, FARM, ""),
                new PreciseSlot(4, 6, IDLE, "Field")), PreciseScheduleData.getSlots(maid).subList(0, 3));
        String drawn = render(host);
        // 7:00 is slot 0's new start 1 shown with the six-hour shift.
        assertTrue(drawn.contains("7:00") && drawn.contains("Farm") && drawn.contains("Fi"), drawn);
    }

    /** The maid GUI's schedule button steps day, night, all, precise (with its tooltip), then back to day. */
    @Test
    void theScheduleButtonStepsIntoPreciseModeAndBackToDay() {
        GameHost host = newWorld();
        EntityMaid maid = spawnMaid(host, "Reimu");
        rightClick(host, maid, false);
        ScheduleButton<?> button = widgets(host, ScheduleButton.class).getFirst();
        // Three clicks step day, night and all, reaching precise; the maid's schedule itself reads
        // DAY while precise mode is on.
        for (int i = 0; i < 3; i++) click(host, button);
        assertTrue(PreciseScheduleData.isPreciseMode(maid));
        assertEquals(MaidSchedule.DAY, maid.getSchedule());
        String tooltip = String.join("\n", host.client.render(button.getX() + 1, button.getY() + 1));
        assertTrue(tooltip.contains("Precise") && tooltip.contains("6:00-8:00 Idle"), tooltip);
        // Another player joining this world leaves the client's schedules as they are.
        host.addPlayer("Alex");
        assertEquals(tooltip, String.join("\n", host.client.render(button.getX() + 1, button.getY() + 1)));

        // A fourth click leaves precise mode.
        click(host, button);
        assertFalse(PreciseScheduleData.isPreciseMode(maid));
        assertFalse(String.join("\n", host.client.render(button.getX() + 1, button.getY() + 1)).contains("Precise"));
    }

    /** The detail screen's schedule button, on the first row of the dashboard (panel at 69, 7). */
    private static AbstractWidget detailScheduleButton(GameHost host) {
        useItem(host, false);
        // The panel corner is (480 - 342) / 2 = 69 and (270 - 256) / 2 = 7; rows start at y 68, so
        // 10 px further lands inside the first row.
        host.client.screen.mouseClicked(69 + 100, 7 + 68 + 10, 0);
        host.tick(3);
        // The schedule button is picked out by its 61x13 size.
        return widgets(host, AbstractWidget.class).stream()
                .filter(w -> w.getWidth() == 61 && w.getHeight() == 13).findFirst().orElseThrow();
    }

    /** The tablet detail screen's schedule button reaches precise mode as its fourth state, and knows it after a new login. */
    @Test
    void theDetailScreenScheduleButtonTurnsPreciseModeOn() {
        GameHost host = newWorld();
        giveTablet(host);
        EntityMaid maid = spawnMaid(host, "Reimu");
        rightClick(host, maid, false);
        AbstractWidget schedule = detailScheduleButton(host);
        // Three clicks reach precise mode as the fourth state from day.
        for (int i = 0; i < 3; i++) click(host, schedule);
        assertTrue(PreciseScheduleData.isPreciseMode(maid));

        host.restartServer();
        // After the restart the client opens a fresh detail screen; one click takes the maid from
        // precise to day, so the screen knew precise mode was on.
        click(host, detailScheduleButton(host));
        EntityMaid loaded = (EntityMaid) host.overworld().getEntity(maid.getUUID());
        assertFalse(PreciseScheduleData.isPreciseMode(loaded));
        assertEquals(MaidSchedule.DAY, loaded.getSchedule());
    }

    /** Each second the maid takes the slot's task, goes to its anchor and sets her activity; all of it survives a restart. */
    @Test
    void inPreciseModeTheMaidFollowsTheCurrentSlot() {
        GameHost host = newWorld();
        ServerLevel level = host.overworld();
        // Day time 0 falls in slot 0, hours 0 to 2.
        level.setDayTime(0);
        WorkBlockData.get(level).addName(level, new BlockPos(30, 64, 30), "Field", host.player.getUUID());
        EntityMaid maid = spawnMaid(host, "Reimu");
        send(host, new PreciseScheduleModePacket(maid.getId(), true));
        send(host, new PreciseSetTaskPacket(maid.getId(), 0, FARM));
        send(host, new PreciseSetAnchorPacket(maid.getId(), 0, "Field"));
        // 22 ticks cover at least one full second of 20 ticks, so the once-a-second update has
        // run.
        host.tick(22);
        assertEquals(FARM, maid.getTask().getUid().toString());
        assertTrue(maid.getBrain().isActive(Activity.WORK));
        assertEquals(new BlockPos(30, 64, 30), maid.blockPosition());

        // Day time 16000 is hour 16, slot 8, which keeps its default idle task.
        level.setDayTime(16000);
        assertSame(TaskManager.getIdleTask(), ((EntityMaid) clientCopy(host, maid)).getTask(), "the client shows the slot's task");
        host.tick(22);
        assertSame(TaskManager.getIdleTask(), maid.getTask());
        assertTrue(maid.getBrain().isActive(Activity.REST));
        assertEquals(Activity.IDLE, maid.getScheduleDetail());

        host.restartServer();
        EntityMaid loaded = (EntityMaid) host.overworld().getEntity(maid.getUUID());
        assertTrue(PreciseScheduleData.isPreciseMode(loaded));
        assertEquals(new PreciseSlot(0, 2, FARM, "Field"), PreciseScheduleData.getSlot(loaded, 0));

        // An anchor in another dimension: the maid who arrives there gets the home.
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        // Block 8, 8 lies in chunk 0, 0, so forcing that chunk keeps the anchor's area loaded in
        // the nether.
        nether.setChunkForced(0, 0, true);
        WorkBlockData.get(nether).addName(nether, new BlockPos(8, 64, 8), "Forge", host.player.getUUID());
        send(host, new PreciseSetAnchorPacket(loaded.getId(), 0, "Forge"));
        // 24000 is hour 0 of the next day, slot 0 again, now anchored in the nether.
        host.overworld().setDayTime(24000);
        host.tick(22);
        // She is looked up in the nether by UUID, so she must have changed dimension.
        EntityMaid there = (EntityMaid) nether.getEntity(maid.getUUID());
        assertTrue(there.isHomeModeEnable());
        assertEquals(new BlockPos(8, 64, 8), there.getSchedulePos().getWorkPos());
    }

    /** Boundaries stay within 0 <= start < end <= 24; another player's maid can be neither opened nor edited. */
    @Test
    void boundariesStayWithinTheDayAndOnlyTheOwnerEdits() {
        GameHost host = newWorld();
        EntityMaid maid = spawnMaid(host, "Reimu");
        // Arguments are maid id, slot, which boundary (0 start, 1 end) and a step; slot 0's start
        // cannot go below 0.
        send(host, new PreciseAdjustBoundaryPacket(maid.getId(), 0, (byte) 0, (byte) -1));
        // Slot 11's end is already 24 and cannot pass it.
        send(host, new PreciseAdjustBoundaryPacket(maid.getId(), 11, (byte) 1, (byte) 1));
        send(host, new PreciseAdjustBoundaryPacket(maid.getId(), 3, (byte) 0, (byte) 1));
        // Slot 3 runs 6 to 8: the first step takes its start to 7, the second would make it equal
        // the end, so it is refused.
        send(host, new PreciseAdjustBoundaryPacket(maid.getId(), 3, (byte) 0, (byte) 1));
        List<PreciseSlot> slots = PreciseScheduleData.getSlots(maid);
        assertEquals(List.of(new PreciseSlot(0, 2, IDLE, ""), new PreciseSlot(7, 8, IDLE, ""), new PreciseSlot(22, 24, IDLE, "")),
                List.of(slots.get(0), slots.get(3), slots.get(11)));

        EntityMaid other = spawnMaid(host, "Marisa");
        // Re-taming to a second player makes her owner someone other than the host player.
        other.tame(host.addPlayer("Alex"));
        send(host, new OpenPreciseScheduleGuiPacket(other.getId()));
        send(host, new PreciseSetTaskPacket(other.getId(), 0, FARM));
        host.tick(2);
        // Neither the editor screen opened nor the slot changed for a maid the player does not
        // own.
        assertNull(host.client.screen);
        assertEquals(IDLE, PreciseScheduleData.getSlot(other, 0).taskUid());
    }

    /** A stored maid's editor works on her shadow and writes each edit to her slab. */
    @Test
    void aStoredMaidsEditsAreWrittenToHerSlab() {
        GameHost host = newWorld();
        giveTablet(host);
        EntityMaid maid = spawnMaid(host, "Reimu");
        rightClick(host, maid, false);
        // One empty slab gives the store packet somewhere to put her.
        emptySlabs(host, 1);
        send(host, new StoreMaidPacket(maid.getUUID()));
        // Her GUI is opened by UUID while she is stored.
        send(host, new OpenMaidGuiPacket(maid.getUUID()));
        host.tick(2);
        click(host, widgets(host, PreciseTabButton.class).getFirst());
        // Offset 38 is slot 0's start +, as in the editing test.
        clickIn(host, widgets(host, PreciseSlotButton.class).get(0), 38, 6);

        ItemStack slab = PlayerStorageData.getPlayerSlabs(host.overworld(), host.player.getUUID()).getFirst();
        CompoundTag stored = slab.get(InitDataComponent.MAID_INFO).copyTag();
        // NBT list type 10 is compound; the slot's start is now 1 in the slab's maid data.
        assertEquals(1, stored.getList("PreciseSchedule", 10).getCompound(0).getInt("start"));
    }

    /** An anchor is visited again whenever its slot comes round; sitting gives the ride activity, home mode a walk home. */
    @Test
    void anchorsTeleportOnEachSlotChangeAndSittingOrHomeModeShapeTheActivity() {
        GameHost host = newWorld();
        ServerLevel level = host.overworld();
        level.setDayTime(0);
        EntityMaid maid = spawnMaid(host, "Reimu");
        send(host, new PreciseScheduleModePacket(maid.getId(), true));
        // With the @owner anchor she is expected within 4 blocks of the player after the next
        // update, even after the player moves away.
        send(host, new PreciseSetAnchorPacket(maid.getId(), 0, "@owner"));
        host.player.teleportTo(20.5, 64, 20.5);
        host.tick(22);
        assertTrue(maid.distanceTo(host.player) < 4, "with her owner");

        // Day time 2000 moves into slot 1, so slot 0 is left before it comes round again at 24000.
        level.setDayTime(2000);
        host.tick(22);
        // Moved away so the next visit must bring her back to her owner again.
        maid.teleportTo(3.5, 64, 1.5);
        level.setDayTime(24000);
        host.tick(22);
        assertTrue(maid.distanceTo(host.player) < 4, "with her owner again the next day");

        maid.setInSittingPose(true);
        host.tick(22);
        assertTrue(maid.getBrain().isActive(InitEntities.RIDE_IDLE.get()));

        maid.setInSittingPose(false);
        // Home mode at 10, 64, 10, then day time 40000, hour 16 of the next day, falls in slot 8
        // where she rests and walks toward home.
        maid.getSchedulePos().setHomeModeEnable(maid, new BlockPos(10, 64, 10));
        maid.setHomeModeEnable(true);
        level.setDayTime(24000 + 16000);
        host.tick(22);
        assertTrue(maid.getBrain().isActive(Activity.REST));
        assertEquals(new BlockPos(10, 64, 10), maid.getBrain().getMemory(MemoryModuleType.WALK_TARGET).map(WalkTarget::target).orElseThrow());
    }
}
