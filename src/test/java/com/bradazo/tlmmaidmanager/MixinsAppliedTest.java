/*
 * Two checks run against the started host. One keeps a maid's precise schedule through a server
 * restart, which relies on EntityMaid carrying the PreciseScheduleAccessor interface. The other
 * reads the mixin config from the classpath, takes each listed mixin's targets from its bytecode
 * with ASM, loads those targets so the transformer runs, then asks Mixin's ClassInfo whether the
 * mixin was applied, gathering every failure into one assertion.
 */
package com.bradazo.tlmmaidmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmmaidmanager.util.PreciseScheduleAccessor;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.GameHost;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/** The host applies the mod's mixins as NeoForge does. */
class MixinsAppliedTest {
    private static final String CONFIG = "tlm_maid_manager.mixins.json";

    /** A maid with precise mode on and a changed slot keeps both through the world's save and load. */
    @Test
    void preciseScheduleSurvivesSaveAndLoad() {
        GameHost host = HostTestSupport.newWorld();
        EntityMaid maid = HostTestSupport.spawnMaid(host, "Reimu");
        assertInstanceOf(PreciseScheduleAccessor.class, maid);
        PreciseScheduleData.setMode(maid, true, host.overworld());
        assertTrue(PreciseScheduleData.setSlotTask(maid, 3,
                ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "farm")));
        PreciseScheduleData.PreciseSlot changed = PreciseScheduleData.getSlot(maid, 3);

        host.restartServer();
        EntityMaid loaded = (EntityMaid) host.overworld().getEntity(maid.getUUID());
        // A different instance proves the maid was read back from the save rather than kept in
        // memory.
        assertNotSame(maid, loaded);
        assertTrue(PreciseScheduleData.isPreciseMode(loaded));
        assertEquals(changed, PreciseScheduleData.getSlot(loaded, 3));
        // The slot holds the farm task, so the equality above compares a changed slot, not two
        // defaults.
        assertEquals("touhou_little_maid:farm", changed.taskUid());
    }

    /** Every mixin the config lists, common and client, is applied to each target it names once that loads. */
    @Test
    void everyListedMixinIsApplied() throws Exception {
        JsonObject json;
        try (Reader reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream(CONFIG), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Listed mixin names are relative to this package prefix.
        String pkg = json.get("package").getAsString();
        List<String> missing = new ArrayList<>();
        for (String side : new String[] {"mixins", "client"}) {
            for (JsonElement name : json.getAsJsonArray(side)) {
                String mixin = pkg + "." + name.getAsString();
                for (String target : targets(mixin)) {
                    // Initialising the target class is what makes the transformer apply its
                    // mixins; a target that can't be found throws and fails the test.
                    Class.forName(target, true, ClassLoader.getSystemClassLoader());
                }
                // Mixin records an applied mixin on the mixin's own class info.
                if (ClassInfo.forName(mixin).getAppliedMixins().stream().noneMatch(m -> m.getClassName().equals(mixin))) {
                    // Failures are collected rather than asserted one by one, so the final check
                    // names all of them.
                    missing.add(mixin);
                }
            }
        }
        assertEquals(List.of(), missing);
    }

    /** The classes a mixin's {@code @Mixin} annotation names, read from its bytecode (mixins are never loaded). */
    private static List<String> targets(String mixin) throws Exception {
        // SKIP_CODE leaves out method bodies; only the class header and its annotations are
        // needed.
        ClassNode node = new ClassNode();
        try (InputStream in = ClassLoader.getSystemResourceAsStream(mixin.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        // @Mixin is retained in bytecode but not at run time, so it sits among the invisible
        // annotations.
        for (AnnotationNode a : node.invisibleAnnotations) {
            if (!a.desc.equals(Type.getDescriptor(Mixin.class))) continue;
            // ASM keeps annotation values as a flat name, value list, so i + 1 is each value; both
            // value (class literals, read as Type) and targets (strings) are lists, e.g.
            // SableAssemblyMixin yields the one class name of ServerSubLevelContainer.
            for (int i = 0; i < a.values.size(); i += 2) {
                for (Object v : (List<?>) a.values.get(i + 1)) {
                    targets.add(v instanceof Type t ? t.getClassName() : (String) v);
                }
            }
        }
        assertFalse(targets.isEmpty(), mixin + " names a target");
        return targets;
    }
}
