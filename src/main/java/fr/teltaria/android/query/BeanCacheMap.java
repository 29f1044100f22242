package fr.teltaria.android.query;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of parsed beans keyed by request URL; entries never expire.
 */
public class BeanCacheMap {

    private static BeanCacheMap instance;

    /**
     * Keyed by the exact URL string, so the same query with its parameters in another order is a
     * separate entry.
     */
    private final Map<String, Object> beans = new HashMap<String, Object>();

    private BeanCacheMap() {
    }

    public static synchronized BeanCacheMap get() {
        if (instance == null) {
            instance = new BeanCacheMap();
        }
        return instance;
    }

    /**
     * Returns the bean stored for url, or null.
     */
    public synchronized Object get(String url) {
        return beans.get(url);
    }

    /**
     * A later put for the same url replaces the bean.
     */
    public synchronized void put(String url, Object bean) {
        beans.put(url, bean);
    }
}
