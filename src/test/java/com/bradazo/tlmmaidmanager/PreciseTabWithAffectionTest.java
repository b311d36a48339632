package com.bradazo.tlmmaidmanager;

import static com.bradazo.tlmmaidmanager.HostTestSupport.newWorld;
import static com.bradazo.tlmmaidmanager.HostTestSupport.rightClick;
import static com.bradazo.tlmmaidmanager.HostTestSupport.spawnMaid;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradazo.tlmmaidmanager.client.gui.screen.PreciseTabButton;
import net.neoforged.fml.loading.GameHost;
import org.junit.jupiter.api.Test;

/** With touhou_maid_affection present (its own JVM, so the mods present differ). */
class PreciseTabWithAffectionTest {
    static {
        System.setProperty("host.mods", "touhou_little_maid,curios,sable,touhou_maid_affection");
    }

    /** The precise tab moves right of the affection mod's own tab: x +194 instead of +169. */
    @Test
    void preciseTabMovesRight() {
        GameHost host = newWorld();
        rightClick(host, spawnMaid(host, "Reimu"), false);
        PreciseTabButton tab = host.client.screen.children().stream().filter(PreciseTabButton.class::isInstance)
                .map(PreciseTabButton.class::cast).findFirst().orElseThrow();
        // The maid GUI's 256-wide image is centred on the 480-wide screen, so its left edge is 112.
        assertEquals(112 + 194, tab.getX());
    }
}
