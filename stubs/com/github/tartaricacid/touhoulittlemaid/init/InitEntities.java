// Stand-in for the maid mod's InitEntities (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.init;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityBroom;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntitySit;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.schedule.Activity;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class InitEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "touhou_little_maid");
    public static final DeferredRegister<Activity> ACTIVITIES = DeferredRegister.create(Registries.ACTIVITY, "touhou_little_maid");

    public static final Supplier<EntityType<EntityMaid>> MAID = ENTITY_TYPES.register("maid", () -> EntityMaid.TYPE);
    /**
     * These types are made from the constructor alone here, with no size or tracking range, while
     * the maid mod builds them with EntityType.Builder.
     */
    public static final Supplier<EntityType<EntityTombstone>> TOMBSTONE = ENTITY_TYPES.register("tombstone", () -> new EntityType<>(EntityTombstone::new));
    public static final Supplier<EntityType<EntitySit>> SIT = ENTITY_TYPES.register("sit", () -> new EntityType<>(EntitySit::new));
    public static final Supplier<EntityType<EntityBroom>> BROOM = ENTITY_TYPES.register("broom", () -> new EntityType<>(EntityBroom::new));

    /** What a sitting or riding maid does, by her schedule's activity. */
    public static final Supplier<Activity> RIDE_IDLE = ACTIVITIES.register("ride_idle", () -> new Activity("ride_idle"));
    public static final Supplier<Activity> RIDE_WORK = ACTIVITIES.register("ride_work", () -> new Activity("ride_work"));
    public static final Supplier<Activity> RIDE_REST = ACTIVITIES.register("ride_rest", () -> new Activity("ride_rest"));

    private InitEntities() {
    }
}
