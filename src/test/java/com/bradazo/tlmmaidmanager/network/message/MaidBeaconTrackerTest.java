package com.bradazo.tlmmaidmanager.network.message;

import static com.bradazo.tlmmaidmanager.HostTestSupport.emptySlabs;
import static com.bradazo.tlmmaidmanager.HostTestSupport.giveTablet;
import static com.bradazo.tlmmaidmanager.HostTestSupport.messages;
import static com.bradazo.tlmmaidmanager.HostTestSupport.newWorld;
import static com.bradazo.tlmmaidmanager.HostTestSupport.rightClick;
import static com.bradazo.tlmmaidmanager.HostTestSupport.spawnMaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mastermarisa.maidbeacon.event.MaidTracker;
import java.util.List;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.GameHost;
import org.junit.jupiter.api.Test;

/** With the maid beacon mod present (its own JVM, so the mods present differ). */
class MaidBeaconTrackerTest {
    static {
        System.setProperty("host.mods", "touhou_little_maid,curios,sable,maidbeacon");
    }

    /** Storing a maid whose beacon marker the tracker discards while walking the level's entities doesn't throw. */
    @Test
    void maidLeavingWhileTheTrackerWalksTheLevel() {
        GameHost host = newWorld();
        giveTablet(host);
        emptySlabs(host, 1);
        // The marker comes before other entities in the level, so the walk goes on after discarding it.
        ItemEntity marker = new ItemEntity(host.overworld(), 5, 64, 5, new ItemStack(Items.APPLE));
        host.overworld().addFreshEntity(marker);
        EntityMaid maid = spawnMaid(host, "Reimu");
        spawnMaid(host, "Marisa");
        marker.getPersistentData().putUUID(MaidTracker.MAID_KEY, maid.getUUID());

        rightClick(host, maid, true);

        assertTrue(maid.isRemoved() && marker.isRemoved());
        assertEquals(List.of("Reimu has been stored in a slab"), messages(host.player));
    }
}
