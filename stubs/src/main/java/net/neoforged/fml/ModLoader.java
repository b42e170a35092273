// Stand-in for the mod loader: finds the mods on the classpath, builds them and posts the start events.
package net.neoforged.fml;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import mezz.jei.library.load.PluginLoader;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final ClassLoader LOADER = ModLoader.class.getClassLoader();
    private static Map<String, List<String>> index;

    private ModLoader() {}

    public static void load(Path gameDir, Dist dist) {
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        Map<String, IEventBus> buses = new LinkedHashMap<>();
        for (Class<?> type : scan(Mod.class)) {
            ModContainer mod = new ModContainer(type.getAnnotation(Mod.class).value(),
                    BusBuilder.builder().markerType(IModBusEvent.class).build(), gameDir);
            buses.put(mod.modId(), mod.bus());
            try {
                // Only an (IEventBus, ModContainer) constructor works here; NeoForge also takes
                // constructors with fewer of these or with a Dist, in any order.
                Constructor<?> constructor = type.getDeclaredConstructor(IEventBus.class, ModContainer.class);
                constructor.setAccessible(true);
                constructor.newInstance(mod.bus(), mod);
            } catch (ReflectiveOperationException e) {
                throw failure(e);
            }
        }
        for (Class<?> type : scan(EventBusSubscriber.class)) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (!Arrays.asList(subscriber.value()).contains(dist)) continue;
            IEventBus modBus = buses.getOrDefault(subscriber.modid(), buses.values().iterator().next());
            // Instance methods are subscribed too and fail only when their event fires; NeoForge
            // rejects them when the class is registered.
            for (Method method : type.getDeclaredMethods())
                if (method.isAnnotationPresent(SubscribeEvent.class)) subscribe(method, modBus);
        }
        // One RegisterEvent reaches every bus here; NeoForge posts one per registry, along with
        // many other setup events.
        List<Event> events = new ArrayList<>(List.of(new RegisterEvent(), new RegisterPayloadHandlersEvent()));
        if (dist == Dist.CLIENT) events.add(new RegisterMenuScreensEvent());
        events.forEach(event -> buses.values().forEach(bus -> bus.post(event)));
        if (dist == Dist.CLIENT) PluginLoader.load();
    }

    // A static @SubscribeEvent method goes to the mod bus for mod-bus events, else to the game bus.
    @SuppressWarnings("unchecked")
    private static <T extends Event> void subscribe(Method method, IEventBus modBus) {
        Class<T> event = (Class<T>) method.getParameterTypes()[0];
        SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
        IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? modBus : NeoForge.EVENT_BUS;
        method.setAccessible(true);
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), event, value -> {
            try {
                method.invoke(null, value);
            } catch (ReflectiveOperationException e) {
                throw failure(e);
            }
        });
    }

    private static RuntimeException failure(ReflectiveOperationException e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        return cause instanceof RuntimeException runtime ? runtime : new IllegalStateException(cause);
    }

    public static List<Class<?>> scan(Class<? extends Annotation> annotation) {
        List<Class<?>> classes = new ArrayList<>();
        try {
            for (String name : index().getOrDefault("L" + annotation.getName().replace('.', '/') + ";", List.of()))
                classes.add(Class.forName(name, false, LOADER));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    // Annotation descriptor -> names of the mods' classes carrying it, read once with ASM.
    private static synchronized Map<String, List<String>> index() {
        if (index != null) return index;
        index = new HashMap<>();
        try {
            for (URL url : Collections.list(LOADER.getResources("META-INF/neoforge.mods.toml"))) {
                URI uri = url.toURI();
                if (!uri.getScheme().equals("jar")) index(Path.of(uri).getParent().getParent());
                else try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                    index(jar.getPath("/"));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return index;
    }

    private static void index(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class")).sorted()::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        index.computeIfAbsent(descriptor, key -> new ArrayList<>()).add(reader.getClassName().replace('/', '.'));
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
    }
}
