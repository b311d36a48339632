/*
 * Registers client screen factories for three menu types on the RegisterMenuScreensEvent, so
 * opening a storage, augment or schedule menu builds the matching screen from its menu, player
 * inventory and title.
 */
package com.bradazo.tlmmaidmanager.client.init;

import com.bradazo.tlmmaidmanager.client.gui.screen.PreciseScheduleScreen;
import com.bradazo.tlmmaidmanager.client.gui.screen.TabletAugmentScreen;
import com.bradazo.tlmmaidmanager.client.gui.screen.TabletStorageScreen;
import com.bradazo.tlmmaidmanager.init.InitContainer;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class InitContainerGui {

    public static void clientSetup(RegisterMenuScreensEvent event) {
        event.register(InitContainer.TABLET_STORAGE_CONTAINER.get(),
                (menu, playerInv, title) -> new TabletStorageScreen(menu, playerInv, title));
        event.register(InitContainer.TABLET_AUGMENT_CONTAINER.get(),
                (menu, playerInv, title) -> new TabletAugmentScreen(menu, playerInv, title));
        event.register(InitContainer.PRECISE_SCHEDULE_CONTAINER.get(),
                (menu, playerInv, title) -> new PreciseScheduleScreen(menu, playerInv, title));
    }
}
