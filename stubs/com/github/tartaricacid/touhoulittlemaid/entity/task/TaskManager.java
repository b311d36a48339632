// Stand-in for the maid mod's TaskManager (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** The maid's tasks by uid, in registration order; the idle task comes first. */
public final class TaskManager {
    private static final Map<ResourceLocation, IMaidTask> TASKS = new LinkedHashMap<>();
    private static final IMaidTask IDLE = add("idle", "Idle");

    static {
        add("attack", "Attack");
        add("farm", "Farm");
        add("feed_owner", "Feed Owner");
    }

    private TaskManager() {
    }

    private static IMaidTask add(String path, String name) {
        IMaidTask task = new Task(ResourceLocation.fromNamespaceAndPath("touhou_little_maid", path), name);
        TASKS.put(task.getUid(), task);
        return task;
    }

    public static IMaidTask getIdleTask() {
        return IDLE;
    }

    public static Optional<IMaidTask> findTask(ResourceLocation uid) {
        return Optional.ofNullable(TASKS.get(uid));
    }

    public static List<IMaidTask> getTaskIndex() {
        return List.copyOf(TASKS.values());
    }

    public static List<IMaidTask> getNotHiddenTaskList(EntityMaid maid) {
        return TASKS.values().stream().filter(t -> !t.isHidden(maid)).toList();
    }

    /** A task known by uid, named by its translation key with a plain English fallback. */
    private record Task(ResourceLocation uid, String plainName) implements IMaidTask {
        @Override
        public ResourceLocation getUid() {
            return uid;
        }

        @Override
        public MutableComponent getName() {
            return Component.translatableWithFallback("task." + uid.getNamespace() + "." + uid.getPath(), plainName);
        }
    }
}
