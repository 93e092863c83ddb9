// Stand-in for Minecraft 1.21.1: a registry entry's holder, with its key and tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Minecraft's Holder is an interface; this stub is one final class.
 */
public final class Holder<T> {
    private final ResourceKey<T> key;
    private final T value;
    private final Set<TagKey<T>> tags;

    public Holder(ResourceKey<T> key, T value, Set<TagKey<T>> tags) {
        this.key = key;
        this.value = value;
        this.tags = tags;
    }

    public T value() { return value; }

    public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }

    public boolean is(TagKey<T> tag) { return tags.contains(tag); }
}
