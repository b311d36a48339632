/*
 * Registers three menu types in the tlm_maid_manager menu registry: tablet storage, tablet
 * augments and precise schedules.
 */
package com.bradazo.tlmmaidmanager.init;

import com.bradazo.tlmmaidmanager.inventory.PreciseScheduleContainer;
import com.bradazo.tlmmaidmanager.inventory.TabletAugmentContainer;
import com.bradazo.tlmmaidmanager.inventory.TabletStorageContainer;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class InitContainer {
    public static final DeferredRegister<MenuType<?>> CONTAINER_TYPE =
            DeferredRegister.create(Registries.MENU, "tlm_maid_manager");

    /**
     * Each supplier hands back the static TYPE that the container class already holds, so the
     * registered entry and the instance that class uses are the same object. Each registry id
     * comes only from the string given here.
     */
    public static final Supplier<MenuType<TabletStorageContainer>> TABLET_STORAGE_CONTAINER =
            CONTAINER_TYPE.register("tablet_storage_container", () -> TabletStorageContainer.TYPE);
    public static final Supplier<MenuType<TabletAugmentContainer>> TABLET_AUGMENT_CONTAINER =
            CONTAINER_TYPE.register("tablet_augment_container", () -> TabletAugmentContainer.TYPE);
    public static final Supplier<MenuType<PreciseScheduleContainer>> PRECISE_SCHEDULE_CONTAINER =
            CONTAINER_TYPE.register("precise_schedule_container", () -> PreciseScheduleContainer.TYPE);
}
