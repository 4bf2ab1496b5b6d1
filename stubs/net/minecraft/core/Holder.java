// Stand-in for Minecraft's Holder: a registry entry known by its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface Holder<T> {
    Optional<ResourceKey<T>> m_203543_();

    record Reference<T>(ResourceKey<T> key) implements Holder<T> {
        public ResourceKey<T> m_205785_() { return key; }

        @Override
        public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
    }
}
