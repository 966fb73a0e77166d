/*
 * Resolves ids to the elements already loaded from a map file, so that an element can link to the
 * elements it refers to. Every lookup answers null for an unknown id or an element of another
 * class.
 */
package se.storage.data.io;

import java.util.HashMap;
import java.util.Map;

public class DataReader<K> {

    private final Map<K, Object> elements = new HashMap<>();

    public void put(K id, Object element) {
        elements.put(id, element);
    }

    public Object get(K id) {
        return elements.get(id);
    }

    public <T> T resolve(K id, Class<T> type) {
        Object element = elements.get(id);
        return type.isInstance(element) ? type.cast(element) : null;
    }
}
