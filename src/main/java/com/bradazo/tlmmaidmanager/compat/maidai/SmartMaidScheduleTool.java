/*
 * Lets the AI agent write a whole day schedule onto a maid. The agent's arguments are decoded by
 * CODEC into ScheduleData, matching the schema built in parameters. onCall checks every entry
 * (time range and task) before changing anything, so one bad entry leaves the maid's slots
 * untouched; only then does it reset all slots to defaults and overwrite the slots each entry
 * covers. Game-clock hours are shifted to hours since 06:00 and split into two-hour slots,
 * wrapping past the end of the day. Where entries overlap, the later entry wins. Task names and
 * anchor names are matched loosely against the maid's visible tasks and the owner's named work
 * blocks.
 */
package com.bradazo.tlmmaidmanager.compat.maidai;

import com.github.tartaricacid.touhoulittlemaid.ai.agent.tool.ITool;
import com.github.tartaricacid.touhoulittlemaid.ai.manager.entity.LLMCallback;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.ArrayParameter;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.BoolParameter;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.IntegerParameter;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.ObjectParameter;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.Parameter;
import com.github.tartaricacid.touhoulittlemaid.ai.service.function.schema.parameter.StringParameter;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleAccessor;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class SmartMaidScheduleTool implements ITool<SmartMaidScheduleTool.ScheduleData> {
    public static final String TOOL_ID = "smart_maid_schedule";

    /**
     * Returned by summary as the text the agent reads to decide when to call the tool.
     */
    private static final String TOOL_DESC = """
            Schedule the maid's day: call when the owner assigns tasks at times/places or asks to plan a day.
            Pass the whole task list ONCE in "tasks". Schedule ONLY owner-mentioned tasks; rest/sleep/go home = idle
            (no task). Each entry: task = name from the available list; start_hour/end_hour = game-clock 24h
            (0=midnight, end=0 means 24:00); anchor = place only if the owner names one; if the owner says
            with me/跟我/一起, set follow=true (the maid follows the owner). Ask whether to start after arranging.
            """.trim();

    /**
     * Component names are snake_case because they mirror the JSON keys the codec and schema use.
     */
    public record TaskItem(String task, int start_hour, int end_hour, String anchor, boolean follow) {}
    public record ScheduleData(List<TaskItem> tasks) {}

    /**
     * task, start_hour and end_hour are required, so decoding fails if any is absent; anchor
     * defaults to "" and follow to false.
     */
    private static final Codec<TaskItem> ITEM_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("task").forGetter(TaskItem::task),
            Codec.INT.fieldOf("start_hour").forGetter(TaskItem::start_hour),
            Codec.INT.fieldOf("end_hour").forGetter(TaskItem::end_hour),
            Codec.STRING.optionalFieldOf("anchor", "").forGetter(TaskItem::anchor),
            Codec.BOOL.optionalFieldOf("follow", false).forGetter(TaskItem::follow)
    ).apply(inst, TaskItem::new));

    private static final Codec<ScheduleData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            ITEM_CODEC.listOf().fieldOf("tasks").forGetter(ScheduleData::tasks)
    ).apply(inst, ScheduleData::new));

    @Override public String id() { return TOOL_ID; }
    @Override public String summary(EntityMaid maid) { return TOOL_DESC; }

    @Override
    public Parameter parameters(ObjectParameter root, EntityMaid maid) {
        ObjectParameter item = ObjectParameter.create();
        StringParameter task = StringParameter.create();
        task.setDescription("Task name or uid (from the available-task list).");
        item.addProperties("task", task, true);
        // The schema limits are only hints to the agent; onCall checks the range again itself,
        // since end_hour 0 is remapped to 24 there.
        IntegerParameter start = IntegerParameter.create().setMinimum(0).setMaximum(23);
        start.setDescription("Start hour, game-clock, 0=midnight.");
        item.addProperties("start_hour", start, true);
        IntegerParameter end = IntegerParameter.create().setMinimum(0).setMaximum(24);
        end.setDescription("End hour (exclusive), 0=24:00, must be > start.");
        item.addProperties("end_hour", end, true);
        StringParameter anchor = StringParameter.create();
        anchor.setDescription("Place name if named, else empty (or when follow=true).");
        item.addProperties("anchor", anchor, false);
        BoolParameter follow = BoolParameter.create();
        follow.setDescription("true if with me/跟我/一起 (follows owner, ignores anchor).");
        item.addProperties("follow", follow, false);

        // At most SLOT_COUNT entries, one per schedule slot.
        ArrayParameter tasks = ArrayParameter.create().setItems(item).setMinItems(1).setMaxItems(PreciseScheduleData.SLOT_COUNT);
        tasks.setDescription("The whole task list, one entry per task.");
        root.addProperties("tasks", tasks, true);
        return root;
    }

    @Override public Codec<ScheduleData> codec() { return CODEC; }

    @Override
    public LLMCallback onCall(String toolCallId, ScheduleData result, LLMCallback callback) {
        EntityMaid maid = callback.getMaid();
        // An empty or absent list is reported back to the agent as an invalid parameter instead of
        // clearing the schedule.
        if (result.tasks() == null || result.tasks().isEmpty()) {
            return callback.addToolResult(ITool.invalidParam("tasks", List.of("an array with at least one task"),
                    "tasks array is empty"), toolCallId);
        }
        // The anchor lookup needs WorkBlockData from a ServerLevel, so nothing is done on the
        // client.
        if (!(maid.level() instanceof ServerLevel serverLevel)) {
            return callback.addToolResult("Cannot arrange on client side.", toolCallId);
        }

        // endSlot is exclusive and may exceed SLOT_COUNT when a range wraps; the write loop takes
        // it modulo SLOT_COUNT.
        record Resolved(ResourceLocation uid, int startSlot, int endSlot, String anchor, String range) {}
        List<Resolved> resolved = new ArrayList<>();
        for (TaskItem item : result.tasks()) {
            // end_hour 0 means 24:00, so start 22 with end 0 gives the range 22 to 24.
            int end = item.end_hour() == 0 ? 24 : item.end_hour();
            // Rejects e.g. start 10 with end 8, or start 24; start 0 with end 0 passes as the full
            // day.
            if (item.start_hour() < 0 || item.start_hour() >= 24 || end <= item.start_hour() || end > 24) {
                return callback.addToolResult(ITool.invalidParam("tasks[].start_hour/end_hour",
                        List.of("0-23 / 1-24, end>start, end=0 means 24"),
                        "invalid time range [%d, %d)".formatted(item.start_hour(), item.end_hour())), toolCallId);
            }
            ResourceLocation uid = resolveTaskId(item.task(), maid);
            if (uid == null) {
                return callback.addToolResult(ITool.invalidParam("tasks[].task",
                        List.of("a valid task name or uid, see the available-task list in context"),
                        "unknown task '%s'".formatted(item.task())), toolCallId);
            }
            // Shifts game-clock hours so 06:00 becomes 0: start 6 gives 0, start 8 gives 2, start
            // 0 gives 18.
            int dayStart = (item.start_hour() + 18) % 24;
            int dayEnd = (end + 18) % 24;
            int startSlot = dayStart / 2;
            // (dayEnd + 1) / 2 rounds up, so a slot partly covered is included: start 7, end 10
            // gives dayStart 1, dayEnd 4, startSlot 0, endSlot 2, i.e. slots 0 and 1.
            int endSlot = Math.min((dayEnd + 1) / 2, PreciseScheduleData.SLOT_COUNT);
            // Ranges crossing the end of the game day continue in the first slots
            if (endSlot <= startSlot) endSlot += PreciseScheduleData.SLOT_COUNT;
            // follow=true replaces any named place with the "@owner" marker.
            String anchor = item.follow() ? "@owner" : resolveAnchor(serverLevel, maid, item.anchor());
            // The range text for the agent uses the shifted hours, not the hours the agent sent.
            String range = PreciseScheduleData.displayHour(dayStart) + ":00-"
                    + PreciseScheduleData.displayHour(dayEnd) + ":00";
            resolved.add(new Resolved(uid, startSlot, endSlot, anchor, range));
        }

        PreciseScheduleAccessor accessor = (PreciseScheduleAccessor) maid;
        List<PreciseScheduleData.PreciseSlot> defs = PreciseScheduleData.defaultSlots();
        // Every slot is first reset to defaultSlots(), so slots no entry covers lose any earlier
        // assignment.
        for (int i = 0; i < defs.size(); i++) {
            accessor.tlmmaidmanager$setSlot(i, defs.get(i));
        }
        StringBuilder arranged = new StringBuilder();
        for (Resolved r : resolved) {
            for (int i = r.startSlot(); i < r.endSlot(); i++) {
                int slot = i % PreciseScheduleData.SLOT_COUNT;
                // Keeps the slot's own start and end and replaces only its task uid and anchor.
                PreciseScheduleData.PreciseSlot old = PreciseScheduleData.getSlot(maid, slot);
                accessor.tlmmaidmanager$setSlot(slot, new PreciseScheduleData.PreciseSlot(
                        old.start(), old.end(), r.uid().toString(), r.anchor()));
            }
            arranged.append("| ").append(r.uid()).append(" at ").append(r.range());
            if (r.anchor().isEmpty()) arranged.append(", no anchor");
            else arranged.append(", anchor '").append(r.anchor()).append('\'');
            arranged.append('\n');
        }

        // Tells the agent to ask the owner before SmartMaidStartScheduleTool is called.
        return callback.addToolResult("Arranged schedule (unlisted time slots are now idle):\n" + arranged
                + "Ask the owner whether to start the schedule now.", toolCallId);
    }

    /**
     * Tries in order: an existing full uid, a case-insensitive path match among visible tasks, the
     * path under the touhou_little_maid namespace, an exact display name, then a display name
     * containing the input or contained in it; the first hit wins, and null means no match or a
     * failure while listing tasks.
     */
    private static ResourceLocation resolveTaskId(String task, EntityMaid maid) {
        if (task == null || task.isEmpty()) return null;
        String raw = task.trim();
        ResourceLocation full = ResourceLocation.tryParse(raw);
        if (full != null && TaskManager.findTask(full).isPresent()) return full;
        try {
            List<IMaidTask> tasks = TaskManager.getNotHiddenTaskList(maid);
            for (IMaidTask t : tasks) {
                if (t.getUid().getPath().equalsIgnoreCase(raw)) return t.getUid();
            }
            if (ResourceLocation.isValidPath(raw)) {
                ResourceLocation tlm = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", raw);
                if (TaskManager.findTask(tlm).isPresent()) return tlm;
            }
            String lower = raw.toLowerCase(Locale.ROOT);
            for (IMaidTask t : tasks) {
                if (t.getName().getString().equalsIgnoreCase(raw)) return t.getUid();
            }
            for (IMaidTask t : tasks) {
                String name = t.getName().getString().toLowerCase(Locale.ROOT);
                if (name.contains(lower) || lower.contains(name)) return t.getUid();
            }
        } catch (Exception ignored) {}
        return null;
    }

    private static String resolveAnchor(ServerLevel level, EntityMaid maid, String requested) {
        if (requested == null || requested.isEmpty()) return "";
        String raw = requested.trim();
        String lower = raw.toLowerCase(Locale.ROOT);
        if (lower.contains("跟我") || lower.contains("陪我") || lower.contains("一起")
                || lower.contains("和我") || lower.contains("跟随")
                || lower.contains("主人") || lower.equals("owner")) {
            return "@owner";
        }
        UUID owner = maid.getOwnerUUID();
        if (owner == null) return "";
        List<WorkBlockData.Entry> entries = WorkBlockData.get(level).getNamedEntries(owner);
        for (WorkBlockData.Entry e : entries) {
            if (e.name().equalsIgnoreCase(raw)) return e.name();
        }
        for (WorkBlockData.Entry e : entries) {
            String name = e.name().toLowerCase(Locale.ROOT);
            if (name.contains(lower) || lower.contains(name)) return e.name();
        }
        return "";
    }
}
