/*
 * Adds a precise schedule to each maid: a mode flag plus a list of slots, each holding a start, an
 * end, a task uid and an anchor name, all saved to and loaded from the maid's NBT. While the mode
 * is on, getScheduleDetail reports WORK or IDLE from the current hour's slot task. On the client,
 * getTask also returns that slot task, while the server keeps returning the stored task field. On
 * the server, maybeApplySlotTask and syncBrainToPrecise bring the stored task in line with the
 * slot. The first defers the change to the server queue and guards against queuing it twice; the
 * second applies it at once. MaidUpdateActivityFromScheduleMixin calls maybeApplySlotTask on its
 * throttled update.
 */
package com.bradazo.tlmmaidmanager.mixin;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleAccessor;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.schedule.Activity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityMaid.class)
public abstract class EntityMaidPreciseScheduleMixin implements PreciseScheduleAccessor {

    @Shadow
    private IMaidTask task;

    @Unique
    private boolean tlmmaidmanager$preciseMode = false;

    /**
     * The list length is set by defaultSlots: setSlot only replaces existing positions and loading
     * only overwrites indices that already exist.
     */
    @Unique
    private List<PreciseScheduleData.PreciseSlot> tlmmaidmanager$preciseSlots = PreciseScheduleData.defaultSlots();

    /**
     * True while a deferred task change is queued, so at most one is queued at a time; the queued
     * runnable clears it.
     */
    @Unique
    private boolean tlmmaidmanager$pendingTaskApply = false;

    /**
     * -1 until a value is stored through the accessor.
     */
    @Unique
    private int tlmmaidmanager$lastTeleportSlot = -1;

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"), remap = false)
    private void tlmmaidmanager$savePreciseSchedule(CompoundTag compound, CallbackInfo ci) {
        // Every slot is written, defaults included, and loading matches entries back by index.
        compound.putBoolean("PreciseScheduleMode", tlmmaidmanager$preciseMode);
        ListTag list = new ListTag();
        for (PreciseScheduleData.PreciseSlot slot : tlmmaidmanager$preciseSlots) {
            CompoundTag t = new CompoundTag();
            t.putInt("start", slot.start());
            t.putInt("end", slot.end());
            t.putString("task", slot.taskUid());
            t.putString("anchor", slot.anchorName());
            list.add(t);
        }
        compound.put("PreciseSchedule", list);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"), remap = false)
    private void tlmmaidmanager$loadPreciseSchedule(CompoundTag compound, CallbackInfo ci) {
        // A save without this key loads with precise mode off.
        tlmmaidmanager$preciseMode = compound.getBoolean("PreciseScheduleMode");

        // Without a slot list the current slots are kept unchanged.
        if (compound.contains("PreciseSchedule", Tag.TAG_LIST)) {
            ListTag list = compound.getList("PreciseSchedule", Tag.TAG_COMPOUND);
            // Extra saved entries are dropped and missing ones keep their defaults; for example,
            // with five default slots and three saved entries, indices 0–2 are overwritten and 3–4
            // stay default.
            List<PreciseScheduleData.PreciseSlot> slots = new ArrayList<>(PreciseScheduleData.defaultSlots());
            for (int i = 0; i < slots.size() && i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                // Entries saved without an anchor load with an empty anchor name.
                String anchor = t.contains("anchor") ? t.getString("anchor") : "";
                slots.set(i, new PreciseScheduleData.PreciseSlot(
                    t.getInt("start"), t.getInt("end"), t.getString("task"), anchor));
            }
            tlmmaidmanager$preciseSlots = slots;
        }
    }

    @ModifyReturnValue(method = "getTask", at = @At("RETURN"), remap = false)
    private IMaidTask tlmmaidmanager$preciseGetTask(IMaidTask original) {
        EntityMaid maid = (EntityMaid) (Object) this;
        // Only the client side reports the slot task; the server keeps the stored task.
        if (!maid.level().isClientSide) return original;
        if (!PreciseScheduleData.isPreciseMode(maid)) return original;

        return PreciseScheduleData.taskForHour(maid, PreciseScheduleData.currentHour(maid));
    }

    @ModifyReturnValue(method = "getScheduleDetail", at = @At("RETURN"), remap = false)
    private Activity tlmmaidmanager$preciseGetScheduleDetail(Activity original) {
        // Applies on both sides, unlike getTask.
        if (!PreciseScheduleData.isPreciseMode((EntityMaid) (Object) this)) return original;

        IMaidTask task = PreciseScheduleData.taskForHour((EntityMaid) (Object) this,
            PreciseScheduleData.currentHour((EntityMaid) (Object) this));
        // Any non-idle slot task maps to WORK; this never reports REST, unlike the brain update in
        // MaidUpdateActivityFromScheduleMixin.
        return task == TaskManager.getIdleTask() ? Activity.IDLE : Activity.WORK;
    }

    @Override
    public boolean tlmmaidmanager$isPreciseMode() {
        return this.tlmmaidmanager$preciseMode;
    }

    @Override
    public void tlmmaidmanager$setPreciseMode(boolean mode) {
        this.tlmmaidmanager$preciseMode = mode;
    }

    @Override
    public List<PreciseScheduleData.PreciseSlot> tlmmaidmanager$getSlots() {
        // Returns a copy, so changes to the stored slots go only through setSlot.
        return new ArrayList<>(this.tlmmaidmanager$preciseSlots);
    }

    @Override
    public void tlmmaidmanager$setSlot(int index, PreciseScheduleData.PreciseSlot slot) {
        // Out-of-range indices are ignored without error.
        if (index >= 0 && index < this.tlmmaidmanager$preciseSlots.size()) {
            this.tlmmaidmanager$preciseSlots.set(index, slot);
        }
    }

    @Override
    public int tlmmaidmanager$getLastTeleportSlot() {
        return this.tlmmaidmanager$lastTeleportSlot;
    }

    @Override
    public void tlmmaidmanager$setLastTeleportSlot(int index) {
        this.tlmmaidmanager$lastTeleportSlot = index;
    }

    @Override
    public void tlmmaidmanager$maybeApplySlotTask(ServerLevel level) {
        // A change is already queued, and it re-reads the slot when it runs.
        if (this.tlmmaidmanager$pendingTaskApply) return;

        EntityMaid maid = (EntityMaid) (Object) this;
        IMaidTask slotTask = PreciseScheduleData.taskForHour(maid, PreciseScheduleData.currentHour(maid));
        // Compares against the stored field by reference, which is the server's task no matter
        // what the getTask hook does.
        if (this.task == slotTask) return;

        this.tlmmaidmanager$pendingTaskApply = true;
        // The task change is deferred to the server's task queue instead of running during the tick.
        level.getServer().execute(() -> {
            this.tlmmaidmanager$pendingTaskApply = false;
            EntityMaid maidNow = (EntityMaid) (Object) this;
            // The maid may have been removed or left precise mode between queuing and running.
            if (maidNow.isRemoved() || !PreciseScheduleData.isPreciseMode(maidNow)) return;

            // The slot is read again because the hour may have moved on since queuing.
            IMaidTask slotTaskNow = PreciseScheduleData.taskForHour(maidNow, PreciseScheduleData.currentHour(maidNow));
            maidNow.setTask(slotTaskNow);
        });
    }

    @Override
    public void tlmmaidmanager$syncBrainToPrecise(ServerLevel level) {
        EntityMaid maid = (EntityMaid) (Object) this;
        IMaidTask slotTask = PreciseScheduleData.taskForHour(maid, PreciseScheduleData.currentHour(maid));
        // Unlike maybeApplySlotTask, this acts immediately and without a precise-mode check; when
        // the task already matches, refreshBrain is called instead of setTask.
        if (this.task != slotTask) {
            maid.setTask(slotTask);
        } else {
            maid.refreshBrain(level);
        }
    }
}
