package com.bradazo.tlmmaidmanager.client.gui.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.HostTestSupport;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.OptionsList;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The mod's config screen, opened from the dashboard's gear and from the mod list, and what its rows change. */
class ConfigScreenTest {
    private GameHost host;

    @BeforeEach
    void world() {
        host = HostTestSupport.newWorld();
    }

    private OptionsList list() {
        return (OptionsList) host.client.screen.children().stream().filter(OptionsList.class::isInstance).findFirst().orElseThrow();
    }

    private static String text(AbstractWidget widget) {
        return widget instanceof EditBox box ? box.getValue() : widget.getMessage().getString();
    }

    /** Each row of the open list as its widgets' texts, "label | value". */
    private List<String> rows() {
        return list().children().stream()
                .map(e -> e.children().stream().map(ConfigScreenTest::text).collect(Collectors.joining(" | "))).toList();
    }

    /** The widget in the last column of the row whose first widget reads {@code label}. */
    private AbstractWidget row(String label) {
        for (OptionsList.Entry e : list().children()) {
            if (text(e.children().get(0)).equals(label)) return e.children().get(e.children().size() - 1);
        }
        throw new AssertionError("no row " + label + " among " + rows());
    }

    /** The dashboard's gear: the label-less button that shows the "Settings" tooltip when hovered. */
    private AbstractWidget gear() {
        for (var child : host.client.screen.children()) {
            if (child instanceof Button b && b.getMessage().getString().isEmpty()
                    && host.client.render(b.getX() + 2, b.getY() + 2).contains("Settings")) return b;
        }
        throw new AssertionError("no gear button");
    }

    /** The mod list's config button: the mod's factory makes the screen, then the common config is chosen. */
    private void openFromModList() {
        ModContainer mod = ModList.get().getModContainerById("tlm_maid_manager").orElseThrow();
        host.client.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        assertInstanceOf(ConfigurationScreen.class, host.client.screen);
        HostTestSupport.click(host, row("tlm_maid_manager-common.toml"));
    }

    /** The gear opens the config screen; its common config shows grouped, labelled rows, and a change there shows on the dashboard. */
    @Test
    void gearOpensTheConfigAndChangesApply() {
        HostTestSupport.giveTablet(host);
        EntityMaid maid = HostTestSupport.spawnMaid(host, "Sakuya");
        HostTestSupport.rightClick(host, maid, false);
        HostTestSupport.useItem(host, false);
        assertTrue(HostTestSupport.render(host).contains("· Online"));

        HostTestSupport.click(host, gear());
        HostTestSupport.click(host, row("tlm_maid_manager-common.toml"));
        assertInstanceOf(TabletConfigSectionScreen.class, host.client.screen);
        assertEquals(List.of("General", "Cross-Dimension Summoning | OFF", "Cross-Dimension Scan | ON",
                "Scan Unloaded Maids | ON", "Unregister on Right-Click | OFF", "Teleport Particles | ON",
                "Max Registered Maids | 16", "Boot Animation | OFF",
                "Monitoring", "Health Warning | ON", "Health Warning Threshold | 30", "Backpack Warning | ON",
                "Backpack Warning Threshold | 90", "Auto Recover | OFF", "Auto Recover Threshold | 20",
                "Maid List", "Show Health | ON", "Show Armor | OFF", "Show Experience | OFF", "Show Favorability | OFF",
                "Show Task | ON", "Show Dimension | OFF", "Show Sit/Stand | OFF", "Show Distance | ON",
                "Status Mode | Default"), rows());

        HostTestSupport.click(host, row("Status Mode"));
        assertEquals("Follow Name", text(row("Status Mode")));
        HostTestSupport.click(host, row("Status Mode"));
        assertEquals(Config.ListStatusMode.OFF, Config.LIST_STATUS_MODE.get());
        HostTestSupport.click(host, HostTestSupport.widget(host, "Done"));
        HostTestSupport.click(host, HostTestSupport.widget(host, "Done"));
        assertInstanceOf(TabletDashboardScreen.class, host.client.screen);
        String dashboard = HostTestSupport.render(host);
        assertTrue(dashboard.contains("Sakuya") && !dashboard.contains("· Online"), dashboard);
    }

    /** The mod list opens the same screen through the mod's config screen factory. */
    @Test
    void modListOpensTheConfig() {
        openFromModList();
        assertInstanceOf(TabletConfigSectionScreen.class, host.client.screen);
        assertEquals("Default", text(row("Status Mode")));
    }

    /** Typed numbers set integer values; undo puts every changed value back and the rebuilt screen keeps one row per entry. */
    @Test
    void numbersAndUndo() {
        openFromModList();
        HostTestSupport.click(host, row("Max Registered Maids"));
        host.client.keyPress(GLFW.GLFW_KEY_BACKSPACE);
        host.client.keyPress(GLFW.GLFW_KEY_BACKSPACE);
        host.client.charTyped('3');
        host.client.charTyped('2');
        HostTestSupport.click(host, row("Show Armor"));
        assertEquals(32, Config.MAX_RECORDS.get());
        assertTrue(Config.LIST_SHOW_ARMOR.get());

        List<String> before = rows();
        HostTestSupport.click(host, HostTestSupport.widget(host, "Undo"));
        assertEquals(16, Config.MAX_RECORDS.get());
        assertFalse(Config.LIST_SHOW_ARMOR.get());
        assertEquals(before.size(), rows().size());
        assertEquals("16", text(row("Max Registered Maids")));
        assertEquals(1, host.client.screen.children().stream()
                .filter(c -> c instanceof Button b && b.getMessage().getString().equals("Reset")).count());
    }
}
