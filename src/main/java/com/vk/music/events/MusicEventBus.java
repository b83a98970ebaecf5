package com.vk.music.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted music event to the listeners subscribed to its type or to a type it extends (a listener of
 * MusicEvent hears them all), in the poster's thread.
 */
public final class MusicEventBus {
    private static final Map<Class<?>, List<MusicEventListener<?>>> listeners = new ConcurrentHashMap<>();

    private MusicEventBus() {
    }

    public static <E extends MusicEvent> void subscribe(Class<E> type, MusicEventListener<? super E> listener) {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static <E extends MusicEvent> void unsubscribe(Class<E> type, MusicEventListener<? super E> listener) {
        List<MusicEventListener<?>> list = listeners.get(type);
        if (list != null) list.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public static void post(MusicEvent event) {
        List<MusicEventListener<?>> heard = new ArrayList<>();
        for (Class<?> type = event.getClass(); MusicEvent.class.isAssignableFrom(type); type = type.getSuperclass()) {
            List<MusicEventListener<?>> list = listeners.get(type);
            if (list != null) heard.addAll(list);
        }
        for (MusicEventListener<?> listener : heard) ((MusicEventListener<MusicEvent>) listener).onEvent(event);
    }
}
