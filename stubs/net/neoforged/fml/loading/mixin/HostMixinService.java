// Host stand-in: the mixin agent's Mixin service. Stands in for the service NeoForge's loader gives Mixin
// (classes read from the class path, client side); not the real loader.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Mixin service over the system class loader, on the client side. Chosen through the {@code mixin.service}
 * system property.
 */
public final class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static volatile IMixinTransformerFactory transformerFactory;

    /** The factory Mixin offered during bootstrap. */
    static IMixinTransformerFactory transformerFactory() {
        return transformerFactory;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
        super.offer(internal);
    }

    @Override
    public String getName() {
        return "NeoForge host stand-in";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        // Returns null here, as getClassTracker and getAuditTrail do, so this service gives Mixin
        // no transformer list, no class tracker and no audit trail.
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of(Agent.class.getName());
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return ClassLoader.getSystemResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new Log(name);
    }

    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, ClassReader.EXPAND_FRAMES);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
    }

    /** Reads the class file through the system class loader (JDK classes included); no transformers run. */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    /** The one platform agent: says the side is the client and keeps Mixin's phase setter. */
    public static final class Agent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
        private static IConsumer<Phase> phaseSetter;

        static void gotoPhase(Phase phase) {
            // phaseSetter stays null until Mixin has called wire, so calling this before
            // MixinBootstrap.init has run throws NullPointerException.
            phaseSetter.accept(phase);
        }

        @Override
        public void init() {
        }

        @Override
        public String getSideName() {
            return "CLIENT";
        }

        @Override
        public Collection<IContainerHandle> getMixinContainers() {
            return null;
        }

        @Override
        @Deprecated
        public void wire(Phase phase, IConsumer<Phase> setter) {
            phaseSetter = setter;
        }
    }

    /** Makes every prepare or apply error fatal, whether or not the config is {@code required}. */
    public static final class FailOnError implements IMixinErrorHandler {
        @Override
        public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }

        @Override
        public ErrorAction onApplyError(String target, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }
    }

    /** Mixin's warnings and errors to stderr; the default adapter drops everything. */
    private static final class Log extends LoggerAdapterConsole {
        Log(String name) {
            super(name);
        }

        @Override
        public void catching(Level level, Throwable t) {
            log(level, "Catching {}: {}", t.getClass().getName(), t.getMessage(), t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            // Mixin's Level enum runs FATAL, ERROR, WARN, INFO, DEBUG, TRACE, so compareTo(WARN)
            // <= 0 passes FATAL, ERROR and WARN and drops INFO and below; the Throwable overload
            // filters the same way.
            if (level.compareTo(Level.WARN) <= 0) {
                super.log(level, message, params);
            }
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            if (level.compareTo(Level.WARN) <= 0) {
                super.log(level, message, t);
            }
        }
    }
}
