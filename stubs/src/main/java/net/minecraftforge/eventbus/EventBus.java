// Stand-in for Forge's event bus: a registered class's static @SubscribeEvent methods receive the
// events whose type fits their parameter.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final Set<Method> listeners = new LinkedHashSet<>();

    @Override
    public void register(Object target) {
        // A Class only: an instance fails the cast, though Forge registers its non-static methods.
        for (Method method : ((Class<?>) target).getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                listeners.add(method);
            }
        }
    }

    @Override
    public boolean post(Event event) {
        for (Method listener : listeners) {
            if (!listener.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                listener.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Always false; Forge returns whether the event was cancelled.
        return false;
    }
}
