// Stand-in for Minecraft's Activity (plain host stand-in written from the mod's callers).
package net.minecraft.world.entity.schedule;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Activity {
    public static final Activity CORE = register("core");
    public static final Activity IDLE = register("idle");
    public static final Activity WORK = register("work");
    public static final Activity REST = register("rest");

    private final String name;

    public Activity(String name) {
        this.name = name;
    }

    private static Activity register(String name) {
        Activity a = new Activity(name);
        BuiltInRegistries.ACTIVITY.register(ResourceLocation.withDefaultNamespace(name), a);
        return a;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
