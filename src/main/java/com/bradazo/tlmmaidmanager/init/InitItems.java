/*
 * Registers the maid manager item and the augment items in a deferred item register under
 * tlm_maid_manager. Each item is built through a no-argument constructor reference.
 */
package com.bradazo.tlmmaidmanager.init;

import com.bradazo.tlmmaidmanager.item.ItemEmergencyChip;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.item.ItemProjector;
import com.bradazo.tlmmaidmanager.item.ItemSatchel;
import com.bradazo.tlmmaidmanager.item.ItemShrineModule;
import com.bradazo.tlmmaidmanager.item.ItemSpiritAnchor;

import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Curios check for AUGMENT_SATCHEL runs once, when this class is initialised, so the field
 * stays null for the whole session if Curios is absent. Every reader must check it for null, as
 * the creative tab does.
 */
public final class InitItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("tlm_maid_manager");

    /**
     * Ids become tlm_maid_manager:maid_manager and so on, and renaming one changes the id that
     * saved stacks refer to.
     */
    public static final DeferredItem<Item> MAID_MANAGER =
            ITEMS.register("maid_manager", ItemMaidManager::new);

    // Only registered when Curios is loaded; null otherwise.
    public static final DeferredItem<Item> AUGMENT_SATCHEL =
            ModList.get().isLoaded("curios") ? ITEMS.register("augment_satchel", ItemSatchel::new) : null;

    public static final DeferredItem<Item> AUGMENT_PROJECTOR =
            ITEMS.register("augment_projector", ItemProjector::new);

    public static final DeferredItem<Item> AUGMENT_EMERGENCY_CHIP =
            ITEMS.register("augment_emergency_chip", ItemEmergencyChip::new);

    public static final DeferredItem<Item> AUGMENT_SPIRIT_ANCHOR =
            ITEMS.register("augment_spirit_anchor", ItemSpiritAnchor::new);

    public static final DeferredItem<Item> AUGMENT_SHRINE_MODULE =
            ITEMS.register("augment_shrine_module", ItemShrineModule::new);
}
