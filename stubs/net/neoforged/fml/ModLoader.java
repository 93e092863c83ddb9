// Stand-in for NeoForge 21.1's loader: finds each mod by its META-INF/neoforge.mods.toml, constructs its @Mod
// class with a mod bus of its own, posts RegisterPayloadHandlersEvent there, and registers the mod's
// @EventBusSubscriber classes (client ones too: this is one process) on NeoForge.EVENT_BUS.
package net.neoforged.fml;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {}

    public static synchronized void loadMods() throws Exception {
        if (loaded) return;
        loaded = true;
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            List<Class<?>> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class"))
                        .map(n -> n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.'))
                        .<Class<?>>map(n -> load(n, loader)).toList();
            }
            for (Class<?> modClass : classes) {
                Mod mod = modClass.getAnnotation(Mod.class);
                if (mod == null) continue;
                IEventBus modBus = BusBuilder.builder().build();
                // Only a public constructor taking just the IEventBus is used, while NeoForge also
                // accepts ones taking the ModContainer or Dist.
                modClass.getConstructor(IEventBus.class).newInstance(modBus);
                modBus.post(new RegisterPayloadHandlersEvent());
                for (Class<?> c : classes) {
                    EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                    // Every matching subscriber goes to NeoForge.EVENT_BUS whatever its bus
                    // setting, where NeoForge puts MOD-bus subscribers on the mod bus.
                    if (sub != null && sub.modid().equals(mod.value())) NeoForge.EVENT_BUS.register(c);
                }
            }
        }
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
