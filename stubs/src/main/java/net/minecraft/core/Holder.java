// Stand-in for Minecraft: a reference to a registry value, with its key when it has one.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();
    Optional<ResourceKey<T>> unwrapKey();

    static <T> Holder<T> direct(T value) { return new Direct<>(value, null); }
    static <T> Holder<T> of(ResourceKey<T> key, T value) { return new Direct<>(value, key); }

    record Direct<T>(T value, ResourceKey<T> key) implements Holder<T> {
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
    }
}
