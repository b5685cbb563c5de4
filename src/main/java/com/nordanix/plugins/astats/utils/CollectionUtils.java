/*
 * Map helpers: putAll loads an alternating key/value array into a map, and putFirstN copies the
 * first n entries in the source map's iteration order.
 */
package com.nordanix.plugins.astats.utils;

import java.util.Map;

public class CollectionUtils {

    public static <K> void putAll(Map<K,K> container, K[] pairs) {
        if (pairs != null) {
            // An odd trailing element is ignored: a length of 5 gives 4, so two pairs are stored.
            int filteredLength = pairs.length - pairs.length % 2;
            for (int i=0; i < filteredLength; i+=2) {
                container.put(pairs[i], pairs[i+1]);
            }
        }
    }

    public static <K, V> void putFirstN(Map<K, V> newContainer, Map<K, V> container, int n) {
        // An n of zero, a negative n, or a null source copies nothing.
        if (n != 0 && container != null) {
            int i = 0;
            for (Map.Entry<K, V> next : container.entrySet()) {
                if (i < n) {
                    newContainer.put(next.getKey(), next.getValue());
                    i++;
                } else {
                    break;
                }
            }
        }
    }

}
