package com.bradazo.tlmmaidmanager.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradazo.tlmmaidmanager.HostTestSupport;
import java.util.List;
import net.minecraft.gametest.framework.GameTestRegistry;
import org.junit.jupiter.api.Test;

/** The mod's registered game tests, run in the host as a game-test server runs them. */
class GameTestsTest {
    /** The three maid damage game tests are registered from their holder and each passes. */
    @Test
    void registeredGameTestsPass() {
        List<GameTestRegistry.Result> results = HostTestSupport.newWorld().runGameTests();
        assertEquals(List.of("MaidDamageGameTest.genericDamageWorks", "MaidDamageGameTest.ownerPlayerAttackWorks",
                "MaidDamageGameTest.playerAttackWorks"), results.stream().map(GameTestRegistry.Result::name).sorted().toList());
        for (GameTestRegistry.Result result : results) assertEquals("", result.message(), result.name());
        assertEquals(List.of(true, true, true), results.stream().map(GameTestRegistry.Result::passed).toList());
    }
}
