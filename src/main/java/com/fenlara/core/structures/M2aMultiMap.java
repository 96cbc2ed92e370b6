/*
 * HashMap from each key to an insertion-ordered set of values, so one key can hold many distinct
 * values. putElement creates a key's set on first use. putAll merges value by value instead of
 * replacing sets. totalSize counts values across all keys, whereas size() counts keys.
 */
package com.fenlara.core.structures;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class M2aMultiMap<K,T> extends HashMap<K,LinkedHashSet<T>>{

    /**
     * Adding a value that is already in the key's set changes nothing, since the set ignores
     * duplicates.
     */
    public void putElement(K key, T ob){
        LinkedHashSet<T> current = get(key);
        if (current == null) {
            current = new LinkedHashSet<T>();
            super.put(key, current);
        }
        current.add(ob);
    }

    @Override
    public void putAll(Map<? extends K, ? extends LinkedHashSet<T>> externalMap) {
        Set<? extends Map.Entry<? extends K, ? extends HashSet<T>>> externalEntrySet = externalMap.entrySet();

        for (Entry<? extends K, ? extends HashSet<T>> externalEntry: externalEntrySet) {
            HashSet<T> extValue = externalEntry.getValue();
            for (T eV:extValue){
                this.putElement(externalEntry.getKey(),eV);
            }
        }
    }

    /**
     * Sums the set sizes: a mapped to {1,2} and b mapped to {3} gives 3, while size() gives 2.
     */
    public int totalSize() {
        int res = 0;
        Set<Entry<K, LinkedHashSet<T>>> entrySet = entrySet();
        for (Entry<K, LinkedHashSet<T>> entry : entrySet) {
            res += entry.getValue().size();
        }
        return res;
    }
}
