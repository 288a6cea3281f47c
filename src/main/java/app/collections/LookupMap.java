/*
 * Adds a HashMap index from key to node so lookups, contains and removal skip the linear scan. put
 * keeps the first value stored for a key: for an existing key it returns that value and changes
 * nothing.
 */
package app.collections;

import java.util.HashMap;
import java.util.Map;

public class LookupMap extends LinkedEntryMap {
    private final HashMap index = new HashMap();

    @Override
    protected Node findEntry(Object obj) {
        return (Node) this.index.get(obj);
    }

    public boolean contains(Object obj) {
        return this.index.containsKey(obj);
    }

    @Override 
    public Object removeEntry(Object obj) {
        // Calls super first, because super.removeEntry finds the node through the index.
        Object removeEntry = super.removeEntry(obj);
        this.index.remove(obj);
        return removeEntry;
    }

    public Map.Entry getEntry(Object obj) {
        return contains(obj) ? ((Node) this.index.get(obj)).previous : null;
    }

    public Object put(Object obj, Object obj2) {
        Node findEntry = findEntry(obj);
        if (findEntry != null) {
            return findEntry.value;
        }
        this.index.put(obj, addEntry(obj, obj2));
        return null;
    }
}
