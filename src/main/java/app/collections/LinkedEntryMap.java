/*
 * Keeps key/value entries in insertion order as a doubly linked list whose iterators keep working
 * when entries are removed. addEntry appends at the tail. removeEntry looks the key up through
 * findEntry, which subclasses may replace. It then notifies every registered iterator while the
 * node's links are still intact, and only then unlinks the node. Each factory method stores the
 * iterator it creates in a WeakHashMap, so the map holds it only while the caller keeps it
 * reachable.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {
    /**
     * head and tail are both null exactly when the map is empty; addEntry and removeEntry update
     * them together.
     */
    Node head;
    private Node tail;
    /**
     * Incremented for every appended entry and decremented only when removeEntry finds the key, so
     * it stays equal to the number of linked nodes.
     */
    private int size = 0;
    /**
     * Keys are the live iterators that must hear about removals; the Boolean values are
     * placeholders. Weak keys let unreachable iterators drop out without an explicit close.
     */
    private final WeakHashMap listeners = new WeakHashMap();

    /**
     * Walks from the start node toward a fixed end node, including both. Subclasses choose the
     * direction through nextOf and previousOf.
     */
    private static abstract class BaseIterator extends Listener implements Iterator {
        Node last;
        Node next;

        abstract Node nextOf(Node n);

        abstract Node previousOf(Node n);

        /**
         * Arguments are (start, end); a forward walk passes (head, tail) and a reverse walk passes
         * (tail, head).
         */
        BaseIterator(Node node, Node node2) {
            this.last = node2;
            this.next = node;
        }

        /**
         * Stops at the end node captured at construction instead of at a null link, so entries
         * appended afterwards are not reached. Returns null when the end was cleared because the
         * list emptied.
         */
        private Node computeNext() {
            Node node = this.next;
            Node node2 = this.last;
            if (node == node2 || node2 == null) {
                return null;
            }
            return nextOf(node);
        }

        @Override 
        public void onEntryRemoved(Node node) {
            // The only node left in the walk is being removed, so both ends are cleared and
            // hasNext turns false. The two checks below then see null and do nothing.
            if (this.last == node && node == this.next) {
                this.last = null;
                this.next = null;
            }
            // When the end node goes, the end moves one step back against the walking direction,
            // so the walk still stops at a node that stays linked.
            if (this.last == node) {
                this.last = previousOf(node);
            }
            // Runs before removeEntry unlinks the node, so nextOf can still follow the removed
            // node's link to its successor.
            if (this.next == node) {
                this.next = computeNext();
            }
        }

        @Override 
        public Map.Entry next() {
            // Returns the precomputed node and looks one step ahead. Past the end it returns null
            // instead of throwing.
            Node node = this.next;
            this.next = computeNext();
            return node;
        }

        @Override 
        public boolean hasNext() {
            return this.next != null;
        }
    }

    /**
     * Receives each removed node before removeEntry unlinks it.
     */
    public static abstract class Listener {
        abstract void onEntryRemoved(Node node);
    }

    static class ForwardIterator extends BaseIterator {
        @Override 
        Node nextOf(Node node) {
            return node.next;
        }

        @Override 
        Node previousOf(Node node) {
            return node.previous;
        }

        ForwardIterator(Node node, Node node2) {
            super(node, node2);
        }
    }

    private static class ReverseIterator extends BaseIterator {
        @Override 
        Node nextOf(Node node) {
            return node.previous;
        }

        @Override 
        Node previousOf(Node node) {
            return node.next;
        }

        ReverseIterator(Node node, Node node2) {
            super(node, node2);
        }
    }

    public Iterator reverseIterator() {
        ReverseIterator reverseIterator = new ReverseIterator(this.tail, this.head);
        this.listeners.put(reverseIterator, Boolean.FALSE);
        return reverseIterator;
    }

    public Map.Entry firstEntry() {
        return this.head;
    }

    /**
     * Linear scan from the head that returns the first node whose key equals the argument, or null
     * when none matches.
     */
    protected Node findEntry(Object obj) {
        Node node = this.head;
        while (node != null && !node.key.equals(obj)) {
            node = node.next;
        }
        return node;
    }

    public SafeIterator safeIterator() {
        SafeIterator safeIterator = new SafeIterator();
        this.listeners.put(safeIterator, Boolean.FALSE);
        return safeIterator;
    }

    public Map.Entry lastEntry() {
        return this.tail;
    }

    /**
     * Equal only when sizes match and entries are pairwise equal in iteration order, so the same
     * entries in a different order compare unequal. The two iterators created here are also
     * registered as listeners.
     */
    @Override 
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntryMap)) {
            return false;
        }
        LinkedEntryMap linkedEntryMap = (LinkedEntryMap) obj;
        if (size() != linkedEntryMap.size()) {
            return false;
        }
        Iterator it = iterator();
        Iterator it2 = linkedEntryMap.iterator();
        while (it.hasNext() && it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object next = it2.next();
            if (entry == null && next != null) {
                return false;
            }
            if (entry != null && !entry.equals(next)) {
                return false;
            }
        }
        return !it.hasNext() && !it2.hasNext();
    }

    /**
     * Appends without checking for an existing key; callers that need unique keys must look the
     * key up first, as LookupMap.put does.
     */
    Node addEntry(Object obj, Object obj2) {
        Node node = new Node(obj, obj2);
        this.size++;
        Node node2 = this.tail;
        if (node2 == null) {
            this.head = node;
        } else {
            node2.next = node;
            node.previous = node2;
        }
        this.tail = node;
        return node;
    }

    /**
     * Returns the removed value, or null when the key is absent. The order matters: listeners are
     * told first so iterators can step off the node using its still-valid links.
     */
    public Object removeEntry(Object obj) {
        Node findEntry = findEntry(obj);
        if (findEntry == null) {
            return null;
        }
        this.size--;
        if (!this.listeners.isEmpty()) {
            for (Listener listener : (Set<Listener>) this.listeners.keySet()) {
                listener.onEntryRemoved(findEntry);
            }
        }
        Node node = findEntry.previous;
        Node node2 = findEntry.next;
        if (node != null) {
            node.next = node2;
        } else {
            this.head = node2;
        }
        Node node3 = findEntry.next;
        if (node3 != null) {
            node3.previous = node;
        } else {
            this.tail = node;
        }
        // Detaches the removed node so it no longer points into the list.
        findEntry.next = null;
        findEntry.previous = null;
        return findEntry.value;
    }

    /**
     * Sums entry hashes, so equal maps, which hold equal entries, get equal sums.
     */
    @Override 
    public int hashCode() {
        Iterator it = iterator();
        int i = 0;
        while (it.hasNext()) {
            i += ((Map.Entry) it.next()).hashCode();
        }
        return i;
    }

    @Override 
    public Iterator iterator() {
        ForwardIterator forwardIterator = new ForwardIterator(this.head, this.tail);
        this.listeners.put(forwardIterator, Boolean.FALSE);
        return forwardIterator;
    }

    public int size() {
        return this.size;
    }

    @Override 
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            sb.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Immutable entry; setValue always throws. Equality needs another Node with equal key and
     * value, and the hash is key hash XOR value hash, as Map.Entry specifies.
     */
    static class Node implements Map.Entry {
        final Object key;
        Node next;
        Node previous;
        final Object value;

        @Override 
        public Object setValue(Object obj) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        Node(Object obj, Object obj2) {
            this.key = obj;
            this.value = obj2;
        }

        @Override 
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            return this.key.equals(node.key) && this.value.equals(node.value);
        }

        @Override 
        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override 
        public String toString() {
            return this.key + "=" + this.value;
        }

        @Override 
        public Object getKey() {
            return this.key;
        }

        @Override 
        public Object getValue() {
            return this.value;
        }
    }

    /**
     * Starts before the head and reads links only when asked, so it also reaches entries appended
     * after it was created. If its current node is removed it steps back to the previous node.
     * When there is none it returns to the start state, so the next call yields the new head.
     */
    public class SafeIterator extends Listener implements Iterator {
        private Node current;
        private boolean atStart = true;

        SafeIterator() {
        }

        @Override 
        void onEntryRemoved(Node node) {
            if (node == this.current) {
                Node node2 = this.current.previous;
                this.current = node2;
                this.atStart = node2 == null;
            }
        }

        @Override 
        public Map.Entry next() {
            Node node;
            if (this.atStart) {
                this.atStart = false;
                node = LinkedEntryMap.this.head;
            } else {
                Node node2 = this.current;
                node = node2 != null ? node2.next : null;
            }
            this.current = node;
            return this.current;
        }

        @Override 
        public boolean hasNext() {
            if (this.atStart) {
                return LinkedEntryMap.this.head != null;
            }
            Node node = this.current;
            // Past the start state, more remain only if the current node has a successor.
            return node != null && node.next != null;
        }
    }
}
