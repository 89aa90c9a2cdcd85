// Stand-in for Forge's AttachCapabilitiesEvent, posted for a block entity once it is in its level.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final T object;

    public AttachCapabilitiesEvent(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }
}
