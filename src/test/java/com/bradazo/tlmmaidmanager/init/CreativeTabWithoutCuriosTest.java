package com.bradazo.tlmmaidmanager.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Without Curios (its own JVM, so the mods present differ) the main tab leaves out the satchel. */
class CreativeTabWithoutCuriosTest {
    static {
        System.setProperty("host.mods", "touhou_little_maid,sable");
    }

    /** The tab lists the tablet, the work block and the augments except the satchel. */
    @Test
    void mainTabSkipsTheSatchel() {
        assertEquals(List.of("tlm_maid_manager:maid_manager", "tlm_maid_manager:work_block",
                "tlm_maid_manager:augment_projector", "tlm_maid_manager:augment_emergency_chip",
                "tlm_maid_manager:augment_spirit_anchor", "tlm_maid_manager:augment_shrine_module"),
                CreativeTabAndEffectTest.mainTab());
    }
}
