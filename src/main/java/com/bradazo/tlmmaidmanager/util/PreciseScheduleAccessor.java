package com.bradazo.tlmmaidmanager.util;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Precise schedule accessor interface, injected into EntityMaid via Mixin.
 * Allows TLMMaidManager code to call precise schedule methods directly.
 */
public interface PreciseScheduleAccessor {
    /**
     * Server-side state. On the client, mode and slots come from ClientPreciseScheduleData
     * instead.
     */
    boolean tlmmaidmanager$isPreciseMode();
    void tlmmaidmanager$setPreciseMode(boolean precise);
    List<PreciseScheduleData.PreciseSlot> tlmmaidmanager$getSlots();
    void tlmmaidmanager$setSlot(int index, PreciseScheduleData.PreciseSlot slot);

    void tlmmaidmanager$maybeApplySlotTask(ServerLevel level);

    /** 把大脑 Schedule 同步到精细日程的当前槽位 */
    void tlmmaidmanager$syncBrainToPrecise(ServerLevel level);

    /** 上次传送到锚点的槽位（防重复传送） */
    int tlmmaidmanager$getLastTeleportSlot();
    /**
     * Compared with the current slot index. Storing a slot index suppresses further anchor
     * teleports until a different slot becomes current.
     */
    void tlmmaidmanager$setLastTeleportSlot(int slot);
}
