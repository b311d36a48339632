package com.bradazo.tlmmaidmanager.compat.maidai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmmaidmanager.HostTestSupport;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;
import com.github.tartaricacid.touhoulittlemaid.TouhouLittleMaid;
import com.github.tartaricacid.touhoulittlemaid.ai.agent.context.AbstractMaidContext;
import com.github.tartaricacid.touhoulittlemaid.ai.agent.context.GameContextRegister;
import com.github.tartaricacid.touhoulittlemaid.ai.agent.tool.ToolRegister;
import com.github.tartaricacid.touhoulittlemaid.ai.manager.entity.LLMCallback;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.GameHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The maid agent's schedule tools and context, called as the agent calls them after a model's tool call. */
class MaidAiToolTest {
    private static final String ARRANGE = "smart_maid_schedule";
    private static final String START = "smart_maid_start_schedule";
    private static final String DAY = """
            {"tasks":[{"task":"farm","start_hour":6,"end_hour":10,"anchor":"kitchen"},
                      {"task":"Feed Owner","start_hour":12,"end_hour":14,"anchor":"Kitchen","follow":true}]}""";

    private GameHost host;
    private EntityMaid maid;

    @BeforeEach
    void world() {
        host = HostTestSupport.newWorld();
        host.overworld().setDayTime(0);
        maid = HostTestSupport.spawnMaid(host, "Sakuya");
        WorkBlockData.get(host.overworld()).addName(host.overworld(), new BlockPos(8, 64, 8), "Kitchen", host.player.getUUID());
    }

    /** What the tool answered to one call. */
    private String call(String tool, String json) {
        List<LLMCallback.ToolResult> results = ToolRegister.call(tool, json, maid).getToolResults();
        assertEquals(1, results.size());
        return results.get(0).result();
    }

    /** Each slot as "task path@anchor", in slot order (slot 0 is 6:00-8:00). */
    private List<String> slots() {
        return PreciseScheduleData.getSlots(maid).stream()
                .map(s -> ResourceLocation.parse(s.taskUid()).getPath() + "@" + s.anchorName()).toList();
    }

    /** The maid mod finds the extension at start; its tools, with their schemas, and its context are registered. */
    @Test
    void extensionIsFoundAndRegistered() {
        assertTrue(TouhouLittleMaid.getExtensions().stream().anyMatch(SmartMaidExtension.class::isInstance));
        JsonObject schema = ToolRegister.describe(ToolRegister.getTools().get(ARRANGE), maid).getAsJsonObject("parameters");
        assertEquals("[\"tasks\"]", schema.get("required").toString());
        JsonObject tasks = schema.getAsJsonObject("properties").getAsJsonObject("tasks");
        assertEquals(12, tasks.get("maxItems").getAsInt());
        JsonObject item = tasks.getAsJsonObject("items");
        assertEquals("[\"task\",\"start_hour\",\"end_hour\"]", item.get("required").toString());
        assertEquals(Set.of("task", "start_hour", "end_hour", "anchor", "follow"), item.getAsJsonObject("properties").keySet());
        JsonObject start = ToolRegister.describe(ToolRegister.getTools().get(START), maid).getAsJsonObject("parameters");
        assertEquals(0, start.getAsJsonObject("properties").size());

        GameContextRegister.Category category = GameContextRegister.getCategories().get("tlm_schedule");
        assertTrue(category.enabled());
        assertEquals(List.of("tlm_schedule_summary"), category.contexts().stream().map(AbstractMaidContext::getId).toList());
    }

    /** Arranging a day resets every slot to idle and writes each task with its anchor over the slots it covers. */
    @Test
    void arrangeADay() {
        PreciseScheduleData.setSlotTask(maid, 9, ResourceLocation.parse("touhou_little_maid:attack"));
        String reply = call(ARRANGE, DAY);
        assertEquals(List.of("farm@Kitchen", "farm@Kitchen", "idle@", "feed_owner@@owner", "idle@", "idle@",
                "idle@", "idle@", "idle@", "idle@", "idle@", "idle@"), slots());
        assertTrue(reply.contains("| touhou_little_maid:farm at 6:00-10:00, anchor 'Kitchen'\n"
                + "| touhou_little_maid:feed_owner at 12:00-14:00, anchor '@owner'\n"), reply);
    }

    /** Bad hours, an unknown task or an empty list are answered as invalid parameters and change no slot. */
    @Test
    void rejectedArgumentsChangeNothing() {
        call(ARRANGE, DAY);
        List<String> arranged = slots();
        assertTrue(call(ARRANGE, "{\"tasks\":[{\"task\":\"farm\",\"start_hour\":8,\"end_hour\":8}]}")
                .startsWith("Invalid parameter 'tasks[].start_hour/end_hour'"));
        assertTrue(call(ARRANGE, "{\"tasks\":[{\"task\":\"farm\",\"start_hour\":24,\"end_hour\":0}]}")
                .startsWith("Invalid parameter 'tasks[].start_hour/end_hour'"));
        assertTrue(call(ARRANGE, "{\"tasks\":[{\"task\":\"attack\",\"start_hour\":0,\"end_hour\":2},"
                + "{\"task\":\"dance\",\"start_hour\":2,\"end_hour\":4}]}").startsWith("Invalid parameter 'tasks[].task'"));
        assertTrue(call(ARRANGE, "{\"tasks\":[]}").startsWith("Invalid parameter 'tasks'"));
        assertEquals(arranged, slots());
    }

    /** Hours map onto slots across dawn and midnight, later tasks win, and tasks and anchors resolve loosely. */
    @Test
    void slotMappingAndNameResolution() {
        call(ARRANGE, """
                {"tasks":[{"task":"touhou_little_maid:attack","start_hour":7,"end_hour":9,"anchor":"nowhere"},
                          {"task":"FARM","start_hour":4,"end_hour":8,"anchor":"主人"},
                          {"task":"feed","start_hour":22,"end_hour":0},
                          {"task":"attack now","start_hour":0,"end_hour":2,"anchor":"kitch"}]}""");
        assertEquals(List.of("farm@@owner", "attack@", "idle@", "idle@", "idle@", "idle@",
                "idle@", "idle@", "feed_owner@", "attack@Kitchen", "idle@", "farm@@owner"), slots());
    }

    /** Starting turns precise mode on and the maid takes up the task of the current slot. */
    @Test
    void startTheSchedule() {
        call(ARRANGE, DAY);
        assertFalse(PreciseScheduleData.isPreciseMode(maid));
        assertTrue(call(START, "{}").startsWith("Precise schedule mode started"));
        assertTrue(PreciseScheduleData.isPreciseMode(maid));
        host.tick(3);
        assertEquals("touhou_little_maid:farm", maid.getTask().getUid().toString());
        assertEquals("Precise schedule mode is already on.", call(START, "{}"));
    }

    /** The context lists the non-idle slots with anchors, the task ids and the owner's named work blocks. */
    @Test
    void contextSummarisesTheSchedule() {
        call(ARRANGE, DAY);
        AbstractMaidContext context = GameContextRegister.getCategories().get("tlm_schedule").contexts().get(0);
        String value = context.getValue(maid);
        assertTrue(value.contains("unlisted=idle):[6:00-8:00 farm@Kitchen][8:00-10:00 farm@Kitchen][12:00-14:00 feed_owner@@owner] Arrange"), value);
        assertTrue(value.endsWith(" Tasks: idle, attack, farm, feed_owner Anchors: Kitchen"), value);
        assertEquals("", context.getValue((EntityMaid) HostTestSupport.clientCopy(host, maid)));
    }
}
