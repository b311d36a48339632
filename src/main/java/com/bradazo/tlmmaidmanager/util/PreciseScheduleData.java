package com.bradazo.tlmmaidmanager.util;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.bradazo.tlmmaidmanager.client.data.ClientPreciseScheduleData;
import com.bradazo.tlmmaidmanager.network.MaidTeleporter;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Precise schedule data: 12 slots of 2 game-hours each (24h cycle).
 * Each slot binds a time range to a specific MaidTask UID.
 * Slot index 0 = 0:00-2:00, index 11 = 22:00-24:00.
 */
public final class PreciseScheduleData {

    /**
     * Default slots are two hours each, and getSlot clamps fallback indexes to 0 to SLOT_COUNT -
     * 1.
     */
    public static final int SLOT_COUNT = 12;
    public static final String PRECISE_MODE_TAG = "PreciseScheduleMode";
    public static final String PRECISE_SCHEDULE_TAG = "PreciseSchedule";
    public static final ResourceLocation IDLE_UID = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "idle");

    /**
     * A single schedule slot: time range + task UID + optional location anchor.
     *
     * @param start      start hour (0-23)
     * @param end        end hour (1-24, exclusive)
     * @param taskUid    task registry ID (e.g. "touhou_little_maid:idle")
     * @param anchorName location anchor (work block name or "@owner"), empty = no teleport
     */
    public record PreciseSlot(int start, int end, String taskUid, String anchorName) {
        public static final StreamCodec<ByteBuf, PreciseSlot> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PreciseSlot::start,
                ByteBufCodecs.VAR_INT, PreciseSlot::end,
                ByteBufCodecs.STRING_UTF8, PreciseSlot::taskUid,
                ByteBufCodecs.STRING_UTF8, PreciseSlot::anchorName,
                PreciseSlot::new
        );
    }

    private PreciseScheduleData() {
    }

    /** Default 12 slots all bound to idle task. */
    public static List<PreciseSlot> defaultSlots() {
        List<PreciseSlot> slots = new ArrayList<>(SLOT_COUNT);
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Example: i = 3 gives hours 6 to 8 with the idle task and no anchor.
            slots.add(new PreciseSlot(i * 2, i * 2 + 2, IDLE_UID.toString(), ""));
        }
        return slots;
    }

    public static boolean isPreciseMode(EntityMaid maid) {
        if (maid.level().isClientSide) {
            // The client reads a synced cache keyed by entity id. The server reads the fields
            // mixed into the maid.
            return ClientPreciseScheduleData.isPrecise(maid.getId());
        }
        return ((PreciseScheduleAccessor) maid).tlmmaidmanager$isPreciseMode();
    }

    public static List<PreciseSlot> getSlots(EntityMaid maid) {
        if (maid.level().isClientSide) {
            return ClientPreciseScheduleData.getSlots(maid.getId());
        }
        return ((PreciseScheduleAccessor) maid).tlmmaidmanager$getSlots();
    }

    public static PreciseSlot getSlot(EntityMaid maid, int index) {
        List<PreciseSlot> slots = getSlots(maid);
        // An index outside the list, or a null entry, falls back to a default slot. Example: index
        // 15 gives default slot 11 (22 to 24), and -1 gives slot 0.
        if (index >= 0 && index < slots.size()) {
            PreciseSlot slot = slots.get(index);
            if (slot != null) {
                return slot;
            }
        }
        return defaultSlots().get(Math.max(0, Math.min(index, 11)));
    }

    /**
     * Get current game hour (0-23) from the level time.
     * Minecraft day time: 0 = game hour 6 (dawn), 12000 = game hour 18 (sunset)
     */
    public static int currentHour(EntityMaid maid) {
        // The modulo keeps later days in range. Example: 37500 becomes 13500, which is hour 13.
        long dayTime = maid.level().getDayTime() % 24000L;
        return (int) (dayTime / 1000L);  // 0-23, 0=dawn 6:00
    }

    /**
     * Convert game hour (0-23, 0=dawn) to display hour (0-23, 0=midnight).
     * displayHour = (gameHour + 6) % 24
     */
    public static int displayHour(int gameHour) {
        // Example: game hour 18 is displayed as 0 (midnight), and game hour 13 as 19.
        return (gameHour + 6) % 24;
    }

    /**
     * Get the slot covering the given game-hour, or null if none does.
     */
    @Nullable
    public static PreciseSlot slotForHour(EntityMaid maid, int hour) {
        List<PreciseSlot> slots = getSlots(maid);
        // Slot ranges are game hours from currentHour, where 0 is dawn. The first slot in list
        // order that covers the hour wins. End is exclusive, so hour 2 belongs to a slot starting
        // at 2.
        for (PreciseSlot slot : slots) {
            if (slot == null) continue;
            if (hour >= slot.start() && hour < slot.end()) {
                return slot;
            }
        }
        return null;
    }

    /** Get the current slot's task for a maid based on game-hour. */
    public static IMaidTask taskForHour(EntityMaid maid, int hour) {
        PreciseSlot slot = slotForHour(maid, hour);
        // A missing slot, an unparsable uid, or an unregistered task all fall back to idle.
        if (slot == null) return TaskManager.getIdleTask();

        ResourceLocation uid = ResourceLocation.tryParse(slot.taskUid());
        if (uid == null) return TaskManager.getIdleTask();

        return TaskManager.findTask(uid).orElse(TaskManager.getIdleTask());
    }

    /** Set a slot's task. Returns true on success. Server side only. */
    public static boolean setSlotTask(EntityMaid maid, int index, @Nullable ResourceLocation taskUid) {
        if (maid.level().isClientSide) return false;
        if (index < 0 || index >= SLOT_COUNT || taskUid == null) return false;

        // Validate the task exists
        if (TaskManager.findTask(taskUid).isEmpty()) return false;

        PreciseSlot old = getSlot(maid, index);
        // Only the task changes; the time range and anchor are kept.
        PreciseSlot updated = new PreciseSlot(old.start(), old.end(), taskUid.toString(), old.anchorName());
        ((PreciseScheduleAccessor) maid).tlmmaidmanager$setSlot(index, updated);
        return true;
    }

    /** Set a slot's location anchor. Server side only. */
    public static boolean setSlotAnchor(EntityMaid maid, int index, @Nullable String anchorName) {
        if (maid.level().isClientSide) return false;
        if (index < 0 || index >= SLOT_COUNT) return false;
        // Null and whitespace-only names become empty, which disables teleporting for the slot.
        String val = anchorName != null ? anchorName.trim() : "";
        PreciseSlot old = getSlot(maid, index);
        PreciseSlot updated = new PreciseSlot(old.start(), old.end(), old.taskUid(), val);
        ((PreciseScheduleAccessor) maid).tlmmaidmanager$setSlot(index, updated);
        return true;
    }

    /** Get the slot index matching the current game-hour. -1 if none. */
    public static int currentSlotIndex(EntityMaid maid) {
        int hour = currentHour(maid);
        List<PreciseSlot> slots = getSlots(maid);
        for (int i = 0; i < slots.size(); i++) {
            PreciseSlot s = slots.get(i);
            if (s != null && hour >= s.start() && hour < s.end()) return i;
        }
        // -1 when boundary changes have left the current hour uncovered.
        return -1;
    }

    /** Teleport maid to the current slot's anchor if not already done for that slot. */
    public static void maybeTeleportToSlotAnchor(EntityMaid maid, ServerLevel level) {
        if (maid.level().isClientSide) return;
        int idx = currentSlotIndex(maid);
        if (idx < 0) return;
        PreciseSlot slot = getSlot(maid, idx);
        PreciseScheduleAccessor accessor = ((PreciseScheduleAccessor) maid);
        if (slot.anchorName() == null || slot.anchorName().isEmpty()) {
            // 无锚点的槽位也算换槽：清除记录，之后再进入有锚点的槽位时重新传送
            accessor.tlmmaidmanager$setLastTeleportSlot(-1);
            return;
        }
        // 已传送到此槽位，跳过避免重复传送
        if (accessor.tlmmaidmanager$getLastTeleportSlot() == idx) return;
        UUID owner = maid.getOwnerUUID();
        if (owner == null) return;
        if ("@owner".equals(slot.anchorName())) {
            ServerPlayer ownerPlayer = level.getServer().getPlayerList().getPlayer(owner);
            if (ownerPlayer == null) return;
            MaidTeleporter.teleportMaidToPlayer(maid, ownerPlayer);
            // After joining the owner the maid stands up and leaves home mode, so she is not held
            // at her home position.
            maid.setInSittingPose(false);
            maid.setHomeModeEnable(false);
            accessor.tlmmaidmanager$setLastTeleportSlot(idx);
            return;
        }
        WorkBlockData.Entry entry = null;
        for (WorkBlockData.Entry e : WorkBlockData.get(level).getNamedEntries(owner)) {
            // The first named work block of the owner whose name matches is used.
            if (slot.anchorName().equals(e.name())) { entry = e; break; }
        }
        if (entry == null) return;
        if (MaidTeleporter.teleportMaidToWorkBlockForTask(maid, entry)) {
            accessor.tlmmaidmanager$setLastTeleportSlot(idx);
        }
    }

    /** Adjust boundary by one hour. delta must be +1 or -1. startBoundary = true adjusts start, false adjusts end. */
    public static boolean adjustBoundary(EntityMaid maid, int index, boolean startBoundary, int delta) {
        if (maid.level().isClientSide) return false;
        if (index < 0 || index >= SLOT_COUNT) return false;
        if (delta != 1 && delta != -1) return false;

        PreciseSlot slot = getSlot(maid, index);
        // Only one edge moves, and neighbouring slots are not adjusted. Ranges may therefore
        // overlap, where the first match wins, or leave hours uncovered.
        int newStart = startBoundary ? slot.start() + delta : slot.start();
        int newEnd = startBoundary ? slot.end() : slot.end() + delta;

        // Range constraints
        if (newStart < 0 || newEnd > 24 || newStart >= newEnd) return false;

        PreciseSlot updated = new PreciseSlot(newStart, newEnd, slot.taskUid(), slot.anchorName());
        ((PreciseScheduleAccessor) maid).tlmmaidmanager$setSlot(index, updated);
        return true;
    }

    /** Enable or disable precise mode and resync the maid's brain. */
    public static void setMode(EntityMaid maid, boolean precise, ServerLevel level) {
        if (maid.level().isClientSide) return;
        PreciseScheduleAccessor accessor = ((PreciseScheduleAccessor) maid);
        // The mode flag is stored before the brain is rebuilt, so either path below runs with the
        // new mode already set.
        accessor.tlmmaidmanager$setPreciseMode(precise);
        if (precise) {
            // 切入精细：大脑立刻跟到当前槽位
            accessor.tlmmaidmanager$syncBrainToPrecise(level);
        } else {
            // 还原小时计划：大脑跟回当前小时计划
            maid.refreshBrain(level);
        }
    }
}
