// Stand-in for Minecraft 1.21.1: a registry of entries, each with a key, an id and a holder.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder<T>> byId = new ArrayList<>();
    private final Map<T, Integer> ids = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();
    private final Map<ResourceLocation, Holder<T>> byKey = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @SafeVarargs
    public final Holder<T> register(ResourceKey<T> id, T value, TagKey<T>... tags) {
        // Tags come with the entry here, while the game binds them to entries later from loaded
        // tag data.
        Holder<T> holder = new Holder<>(id, value, Set.of(tags));
        ids.put(value, byId.size());
        byId.add(holder);
        keys.put(value, id.location());
        byKey.put(id.location(), holder);
        return holder;
    }

    public ResourceLocation getKey(T value) { return keys.get(value); }

    public int getId(T value) { return ids.getOrDefault(value, -1); }

    public Holder<T> getHolderOrThrow(ResourceKey<T> id) {
        Holder<T> h = byKey.get(id.location());
        if (h == null) throw new IllegalStateException("Missing key in " + key.location() + ": " + id.location());
        return h;
    }

    public IdMap<Holder<T>> asHolderIdMap() {
        return id -> id >= 0 && id < byId.size() ? byId.get(id) : null;
    }
}
