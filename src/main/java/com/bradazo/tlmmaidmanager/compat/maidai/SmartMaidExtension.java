/*
 * Registers with the maid mod's AI agent the two schedule tools and a "tlm_schedule" context
 * category holding one context entry. On the server, that entry turns a maid into a single line of
 * text for the agent: a fixed lead-in, the maid's non-idle schedule slots, how to use
 * smart_maid_schedule, up to 40 visible task paths and the owner's named anchors. On the client
 * the entry gives an empty string.
 */
package com.bradazo.tlmmaidmanager.compat.maidai;

import com.github.tartaricacid.touhoulittlemaid.ai.agent.context.AbstractMaidContext;
import com.github.tartaricacid.touhoulittlemaid.ai.agent.context.GameContextRegister;
import com.github.tartaricacid.touhoulittlemaid.ai.agent.tool.ToolRegister;
import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

@LittleMaidExtension
public class SmartMaidExtension implements ILittleMaid {

    @Override
    public void registerAITool(ToolRegister register) {
        TouhouLittleMaidManager.LOGGER.info("[SmartMaid] registerAITool invoked");
        // The tool ids registered here are the ones the context text and tool descriptions refer
        // to by name.
        register.register(new SmartMaidScheduleTool());
        register.register(new SmartMaidStartScheduleTool());
    }

    @Override
    public void registerAIMaidContext(GameContextRegister register) {
        register.registerCategory("tlm_schedule", "Maid day schedule and arrangement", true);
        register.registerContext("tlm_schedule", new ScheduleSummaryContext());
    }

    private static final class ScheduleSummaryContext extends AbstractMaidContext {
        private ScheduleSummaryContext() {
            super("tlm_schedule_summary", "Maid day schedule summary");
        }

        @Override
        public String getValue(EntityMaid maid) {
            // Schedule and anchor data are read only on the server, so the client gets nothing.
            if (maid.level().isClientSide) return "";
            StringBuilder sb = new StringBuilder("\u8bf7\u59cb\u7ec8\u7528\u4e2d\u6587\u56de\u590d\u4e3b\u4eba\u3002");
            sb.append("Schedule (12 slots x2h, game-clock; unlisted=idle):");
            List<PreciseScheduleData.PreciseSlot> slots = PreciseScheduleData.getSlots(maid);
            for (int i = 0; i < slots.size(); i++) {
                PreciseScheduleData.PreciseSlot s = slots.get(i);
                ResourceLocation uid = ResourceLocation.tryParse(s.taskUid());
                // Slots whose task uid fails to parse or equals IDLE_UID are skipped, which is
                // what lets the text say that unlisted time is idle.
                if (uid == null || PreciseScheduleData.IDLE_UID.equals(uid)) continue;
                // Each slot becomes e.g. "[<displayHour(start)>:00-<displayHour(end)>:00
                // farm@field]" for task touhou_little_maid:farm at anchor "field"; only the uid
                // path is shown, and "@anchor" only when the anchor name is non-empty.
                sb.append('[').append(PreciseScheduleData.displayHour(s.start())).append(":00-")
                        .append(PreciseScheduleData.displayHour(s.end())).append(":00 ")
                        .append(uid.getPath());
                if (!s.anchorName().isEmpty()) sb.append('@').append(s.anchorName());
                sb.append(']');
            }
            sb.append(" Arrange owner-mentioned tasks ONLY via smart_maid_schedule; rest/sleep/go home=idle; with me/\u8ddf\u6211/\u4e00\u8d77 -> follow=true; pass anchor only if a place is named.");

            sb.append(" Tasks:");
            int count = 0;
            try {
                for (IMaidTask t : TaskManager.getNotHiddenTaskList(maid)) {
                    String path = t.getUid().getPath();
                    if (path == null || path.isEmpty()) continue;
                    // Paths 1 to 40 are appended; on the 41st, count is already 40, so "..." is
                    // added and the loop stops.
                    if (count++ >= 40) { sb.append("..."); break; }
                    sb.append(' ').append(path).append(',');
                }
            } catch (Exception ignored) {}
            // Drops the trailing comma, e.g. " Tasks: farm, feed," becomes " Tasks: farm, feed";
            // after "..." or with no tasks the last char is not a comma and nothing is cut.
            if (sb.charAt(sb.length() - 1) == ',') sb.setLength(sb.length() - 1);

            sb.append(" Anchors:");
            // Anchors need a server level and an owner; without either the text says "none".
            if (maid.level() instanceof ServerLevel serverLevel && maid.getOwnerUUID() != null) {
                List<WorkBlockData.Entry> anchors = WorkBlockData.get(serverLevel).getNamedEntries(maid.getOwnerUUID());
                if (anchors.isEmpty()) {
                    sb.append(" none");
                } else {
                    for (WorkBlockData.Entry e : anchors) sb.append(' ').append(e.name()).append(',');
                    // Cuts the trailing comma; the list is known non-empty here, so a comma is
                    // always last.
                    sb.setLength(sb.length() - 1);
                }
            } else {
                sb.append(" none");
            }
            return sb.toString();
        }
    }
}
