/*
 * Connects Mixin to the host's GameClassLoader. transformerFor points the static loader at the
 * newest game loader, starts Mixin on its first call only, and returns a lambda around the one
 * shared transformer. Mixin calls back through getClassProvider, getBytecodeProvider and
 * getClassTracker, which all return this instance. Class lookups therefore go through the current
 * loader, and bytecode reads go through its readClass, which honours its hidden prefixes. offer
 * must have stored the transformer factory before the first transformerFor reaches
 * createTransformer.
 */
package com.meltato.example.boot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * The Mixin service of the example host, in the place Fabric Loader's is: Mixin reads the targets' bytes
 * through it, and the game loader passes every class through the transformer it creates. One transformer
 * serves the whole JVM; each game loader in turn is the one classes are read and found through. The side
 * is CLIENT, so the "client" lists apply too (this host runs both sides in one JVM).
 */
public final class HostMixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, IClassTracker {
    /**
     * Set by offer; transformerFor reads it only once, after init and the phase changes.
     */
    private static IMixinTransformerFactory transformerFactory;
    /**
     * Null until the first transformerFor. After that the bootstrap is skipped, so configs passed
     * on later calls are not added.
     */
    private static IMixinTransformer transformer;
    /**
     * Volatile so that lookups on other threads see the loader that the latest host set.
     */
    private static volatile GameClassLoader loader;

    private final ReEntranceLock lock = new ReEntranceLock(1);

    /** Starts Mixin once with the given configs and returns the transformer for this game loader. */
    static synchronized GameClassLoader.Transformer transformerFor(GameClassLoader gameLoader, List<String> configs) {
        // Set before the bootstrap, so any class Mixin finds during init already goes through this
        // loader.
        loader = gameLoader;
        if (transformer == null) {
            // Mixin chooses its service from this system property, so the property must be set
            // before init.
            System.setProperty("mixin.service", HostMixinService.class.getName());
            MixinBootstrap.init();
            configs.forEach(Mixins::addConfiguration);
            try {
                // gotoPhase is private, hence the reflection. Stepping from the PREINIT that
                // getInitialPhase reports through INIT to DEFAULT, in that order, puts Mixin in
                // the phase that game classes are transformed in.
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, Phase.INIT);
                gotoPhase.invoke(null, Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not move Mixin to its DEFAULT phase", e);
            }
            transformer = transformerFactory.createTransformer();
        }
        // The lambda reads the static transformer when it runs. The name is passed as both the
        // name and the transformed name, since no remapping is done.
        return (name, bytes) -> transformer.transformClassBytes(name, name, bytes);
    }

    @Override
    public String getName() {
        return "MeltaTo example host";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void prepare() {
    }

    @Override
    public Phase getInitialPhase() {
        return Phase.PREINIT;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void beginPhase() {
    }

    @Override
    public void checkEnv(Object bootSource) {
    }

    @Override
    public ReEntranceLock getReEntranceLock() {
        return lock;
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
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        // A virtual container named after this service, with no files behind it.
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        // Resources, such as the mixin config files, come from the parent loader rather than the
        // game loader.
        return HostMixinService.class.getClassLoader().getResourceAsStream(name);
    }

    @Override
    public String getSideName() {
        return "CLIENT";
    }

    @Override
    public CompatibilityLevel getMinCompatibilityLevel() {
        return CompatibilityLevel.JAVA_8;
    }

    @Override
    public CompatibilityLevel getMaxCompatibilityLevel() {
        return CompatibilityLevel.JAVA_22;
    }

    @Override
    public ILogger getLogger(String name) {
        return new LoggerAdapterConsole(name);
    }

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        // Lookups go through the current game loader, so classes found here are transformed, and
        // hidden ones raise ClassNotFoundException.
        return Class.forName(name, true, loader);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        // Agent classes come from the loader of this bootstrap, not the game loader.
        return Class.forName(name, initialize, HostMixinService.class.getClassLoader());
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        // Delegates with runTransformers true and reader flags 0.
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
        // Mixin may pass internal names with slashes: com/x/Foo becomes com.x.Foo for the loader.
        String className = name.replace('/', '.');
        byte[] bytes = loader.isHidden(className) ? null : loader.readClass(className);
        if (bytes == null) {
            throw new ClassNotFoundException(className);
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    @Override
    public void registerInvalidClass(String className) {
    }

    @Override
    public boolean isClassLoaded(String className) {
        // The tracker keeps no record, so no class is ever reported as loaded.
        return false;
    }

    @Override
    public String getClassRestrictions(String className) {
        // The empty string is returned for every class.
        return "";
    }
}
