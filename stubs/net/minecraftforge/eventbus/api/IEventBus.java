// Stand-in for Forge's IEventBus: listeners by event type, and posting an event to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is the listener's parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Adds the object's public @SubscribeEvent methods as listeners. */
    void register(Object target);

    void post(Event event);
}
