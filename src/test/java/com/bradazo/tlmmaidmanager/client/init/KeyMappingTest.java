/*
 * Checks the mod's key bindings on the client by counting the packets their presses deliver. A
 * fresh world is built before each test and the shared delivery log is cleared, so counts start
 * from zero. The tests cover the key layout and category, the need for a tablet in the main hand,
 * off hand or Curios slot, a held key firing once, and the B key toggling the dashboard without
 * reopening it on the same press.
 */
package com.bradazo.tlmmaidmanager.client.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bradazo.tlmmaidmanager.HostTestSupport;
import com.bradazo.tlmmaidmanager.client.gui.screen.TabletDashboardScreen;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.network.message.AnchorSpiritPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenTabletFromCuriosPacket;
import com.bradazo.tlmmaidmanager.network.message.RecallAllMaidsPacket;
import com.bradazo.tlmmaidmanager.network.message.SummonAllMaidsPacket;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import top.theillusivec4.curios.api.CuriosApi;

/** The mod's keys, pressed on the client: which presses send their packet to the server. */
class KeyMappingTest {
    private GameHost host;

    @BeforeEach
    void world() {
        host = HostTestSupport.newWorld();
        // NetworkRegistry.DELIVERED is a static list shared across tests, so it is cleared here or
        // counts would pile up from earlier tests.
        NetworkRegistry.DELIVERED.clear();
    }

    private static int sent(CustomPacketPayload.Type<?> type) {
        // Counts how many times the type's id appears in the delivery log; for example, one summon
        // press after a tablet is given gives 1.
        return Collections.frequency(NetworkRegistry.DELIVERED, type.id());
    }

    private void pressNKM() {
        HostTestSupport.press(host, GLFW.GLFW_KEY_N);
        HostTestSupport.press(host, GLFW.GLFW_KEY_K);
        HostTestSupport.press(host, GLFW.GLFW_KEY_M);
    }

    /** A tablet with a satchel, worn in the player's Curios tablet slot. */
    private void wearTablet() {
        // The satchel augment is what makes the Curios slot accept the tablet.
        ItemStack tablet = new ItemStack(InitItems.MAID_MANAGER.get());
        tablet.set(InitDataComponent.AUGMENTS, List.of(new ItemStack(InitItems.AUGMENT_SATCHEL.get())));
        CuriosApi.getCuriosInventory(host.player).orElseThrow().equip("tablet", 0, tablet);
        host.tick();
    }

    /** N, K and M are registered in the mod's category and send summon, recall and anchor only with a tablet in hand. */
    @Test
    void summonRecallAnchorKeysNeedATablet() {
        // The key codes of GLFW's letter keys equal their uppercase ASCII characters, so the cast
        // prints them as N, K, B and M in registration order.
        assertEquals(List.of("N:key.tlm_maid_manager.summon_all", "K:key.tlm_maid_manager.recall_all",
                        "B:key.tlm_maid_manager.open_tablet_from_curios", "M:key.tlm_maid_manager.spirit_anchor"),
                host.client.options.keyMappings.stream().filter(k -> k.getCategory().equals("key.category.tlm_maid_manager"))
                        .map(k -> (char) k.getKey().getValue() + ":" + k.getName()).toList());
        pressNKM();
        // Without a tablet, no press sends anything.
        assertEquals(List.of(0, 0, 0), List.of(sent(SummonAllMaidsPacket.TYPE), sent(RecallAllMaidsPacket.TYPE), sent(AnchorSpiritPacket.TYPE)));
        HostTestSupport.giveTablet(host);
        pressNKM();
        assertEquals(List.of(1, 1, 1), List.of(sent(SummonAllMaidsPacket.TYPE), sent(RecallAllMaidsPacket.TYPE), sent(AnchorSpiritPacket.TYPE)));
    }

    /** B opens the Curios tablet; B on the open dashboard closes it without the same press reopening it. */
    @Test
    void tabletKeyOpensAndClosesTheDashboard() {
        // B needs a satchel tablet in the Curios slot to open the dashboard.
        wearTablet();
        HostTestSupport.press(host, GLFW.GLFW_KEY_B);
        assertInstanceOf(TabletDashboardScreen.class, host.client.screen);
        // The second press happens while the dashboard is open, which closes it.
        host.client.keyPress(GLFW.GLFW_KEY_B);
        host.tick(3);
        assertNull(host.client.screen);
        // Releasing B must not reopen the screen, so only the first press ever sent the open
        // packet; the count below is 1.
        host.client.keyRelease(GLFW.GLFW_KEY_B);
        host.tick();
        assertEquals(1, sent(OpenTabletFromCuriosPacket.TYPE));
        // A later, separate press opens the dashboard again.
        HostTestSupport.press(host, GLFW.GLFW_KEY_B);
        assertInstanceOf(TabletDashboardScreen.class, host.client.screen);
    }

    /** A held key acts once, a key already held when the tablet arrives does not, and off hand or Curios count as holding. */
    @Test
    void tabletHoldingRules() {
        // N is already down when the tablet arrives, so releasing it must send nothing.
        host.client.keyPress(GLFW.GLFW_KEY_N);
        host.tick();
        HostTestSupport.giveTablet(host);
        host.tick(3);
        host.client.keyRelease(GLFW.GLFW_KEY_N);
        host.tick();
        assertEquals(0, sent(SummonAllMaidsPacket.TYPE));
        // A fresh press held for five ticks sends exactly one summon, not one per tick.
        host.client.keyPress(GLFW.GLFW_KEY_N);
        host.tick(5);
        host.client.keyRelease(GLFW.GLFW_KEY_N);
        host.tick();
        assertEquals(1, sent(SummonAllMaidsPacket.TYPE));

        // Moves the tablet to the off hand, which must count as holding it for K.
        host.player.setItemInHand(InteractionHand.OFF_HAND, host.player.getMainHandItem());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick();
        HostTestSupport.press(host, GLFW.GLFW_KEY_K);
        host.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // With both hands empty, the tablet worn in the Curios slot must count as holding it for
        // M.
        wearTablet();
        HostTestSupport.press(host, GLFW.GLFW_KEY_M);
        assertEquals(List.of(1, 1), List.of(sent(RecallAllMaidsPacket.TYPE), sent(AnchorSpiritPacket.TYPE)));
    }
}
