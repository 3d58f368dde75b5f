// Stand-in of Forge 47 for running the add-on here: an event bus. An object registers its instance
// @SubscribeEvent methods, a class its static ones; each gets the events of its parameter's type.
// A listener added as a lambda is tried with each event; the cast in the lambda itself refusing it
// (a hidden frame, so the refusal shows as thrown here, or with no frames once the JVM throws it
// fast after many) means it is of another type.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Object target, Method method) {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final List<Consumer<Event>> lambdas = new ArrayList<>();
    private final List<Object> registered = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass
                    && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                listeners.add(new Listener(isClass ? null : target, method));
            }
        }
        registered.add(target);
    }

    public List<Object> registered() {
        return registered;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        lambdas.add((Consumer<Event>) listener);
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listener.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    listener.method.invoke(listener.target, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (Consumer<Event> lambda : new ArrayList<>(lambdas)) {
            try {
                lambda.accept(event);
            } catch (ClassCastException e) {
                if (e.getStackTrace().length > 0 && !e.getStackTrace()[0].getClassName().equals(EventBus.class.getName())) {
                    throw e;
                }
            }
        }
        return event.isCanceled();
    }
}
