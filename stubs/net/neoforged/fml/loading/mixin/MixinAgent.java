// Host stand-in: the mixin agent. Stands in for what NeoForge's loader does to apply mod mixins
// (read the [[mixins]] of every neoforge.mods.toml, transform classes as they load); not the real loader.
package net.neoforged.fml.loading.mixin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Java agent that applies the mods' mixins with the real Mixin library as classes load.
 * A failed apply prints its cause and halts the JVM.
 */
public final class MixinAgent {
    /** Classes (internal-name prefixes) never handed to Mixin: the JDK, the libraries and this agent. */
    private static final List<String> SKIPPED = List.of(
            "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
            "com/google/", "com/llamalad7/mixinextras/", "io/netty/", "net/neoforged/bus/", "org/junit/",
            "org/opentest4j/", "org/apiguardian/", "org/apache/maven/", "com/electronwill/", "org/slf4j/",
            "org/apache/logging/", "net/neoforged/fml/loading/mixin/");
    private static Instrumentation instrumentation;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        instrumentation = inst;
        try {
            System.setProperty("mixin.service", HostMixinService.class.getName());
            // Runs MixinEnvironment.init(PREINIT), which wires HostMixinService.Agent.
            MixinBootstrap.init();
            for (String config : mixinConfigs()) {
                Mixins.addConfiguration(config);
                if (Mixins.getConfigs().stream().noneMatch(c -> c.getName().equals(config))) {
                    throw new IllegalStateException("mixin config " + config + " could not be read");
                }
            }
            Mixins.registerErrorHandlerClass(HostMixinService.FailOnError.class.getName());
            HostMixinService.Agent.gotoPhase(Phase.DEFAULT);
            IMixinTransformer transformer = HostMixinService.transformerFactory().createTransformer();
            MixinExtrasBootstrap.init();
            inst.addTransformer(new Transformer(transformer));
        } catch (Throwable t) {
            fail("mixin setup failed", t);
        }
    }

    /** Every class the JVM has loaded so far, so a run can check which mods' classes were touched. */
    public static Class<?>[] loadedClasses() {
        return instrumentation.getAllLoadedClasses();
    }

    /** The {@code [[mixins]] config} entries of every {@code META-INF/neoforge.mods.toml} on the class path. */
    private static Set<String> mixinConfigs() throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mixins = new TomlParser().parse(reader).get("mixins");
                for (Config entry : mixins == null ? List.<Config>of() : mixins) {
                    String config = entry.get("config");
                    if (config != null) {
                        configs.add(config);
                    }
                }
            }
        }
        return configs;
    }

    /**
     * Prints the cause and stops the JVM: the JVM discards exceptions thrown by a transformer. Prints to the
     * process's own stderr, since a test runner's captured {@code System.err} is lost on halt.
     */
    static void fail(String message, Throwable cause) {
        PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
        err.println("[mixin agent] " + message + "; stopping the run.");
        cause.printStackTrace(err);
        err.flush();
        Runtime.getRuntime().halt(1);
    }

    /** Hands every application class to Mixin as it loads. */
    private record Transformer(IMixinTransformer mixin) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                byte[] bytes) {
            if (name == null || redefined != null || loader != ClassLoader.getSystemClassLoader()
                    || SKIPPED.stream().anyMatch(name::startsWith)) {
                return null;
            }
            try {
                String dotted = name.replace('/', '.');
                byte[] result = mixin.transformClassBytes(dotted, dotted, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                fail("mixin transform of " + name.replace('/', '.') + " failed", t);
                return null;
            }
        }
    }
}
