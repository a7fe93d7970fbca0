package com.netease.mpay.widget;

import java.util.HashMap;

/**
 * Hands out ids for objects that cannot travel in an Intent. Ids start at 1; a negative id means
 * none, and a null id finds nothing.
 */
public class CallbackRegistry {

    private final HashMap<Long, Object> objects = new HashMap<Long, Object>();
    private long nextId = 1;

    public synchronized long register(Object object) {
        long id = nextId++;
        objects.put(id, object);
        return id;
    }

    public synchronized Object get(Long id) {
        return objects.get(id);
    }

    public synchronized void remove(Long id) {
        objects.remove(id);
    }
}
