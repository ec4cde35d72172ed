/*
 * Maps int keys to objects, chaining HashEntry lists in a bucket array. put inserts or replaces a
 * value, and grows the table to 2n+1 buckets once size reaches three quarters of the bucket count.
 * hasItems, first and clear look only at key 0.
 */
package unnamed;

public final class ObjectMap {
    private HashEntry[] buckets;
    private int size;
    private int threshold;

    public ObjectMap(int initialCapacity) {
        // Capacities below 1 become 1. Capacity 1 gives threshold 0, so the first insert grows the
        // table to 3 buckets.
        int initialSize = Math.max(1, initialCapacity);
        buckets = new HashEntry[initialSize];
        threshold = (initialSize * 3) >> 2;
    }

    /** True when the map holds the key-0 entry (Player keeps its one frame there). */
    public final boolean hasItems() {
        HashEntry[] currentBuckets = buckets;
        // Key 0 always lands in bucket 0, so only that chain is scanned.
        for (HashEntry iterator = currentBuckets[(0 % currentBuckets.length)]; iterator != null; iterator = iterator.next) {
            if (iterator.key == 0) {
                return true;
            }
        }
        return false;
    }

    /** Value of the key-0 entry, or null. */
    public final Object first() {
        HashEntry[] currentBuckets = buckets;
        for (HashEntry iterator = currentBuckets[(0 % currentBuckets.length)]; iterator != null; iterator = iterator.next) {
            if (iterator.key == 0) {
                return iterator.value;
            }
        }
        return null;
    }

    public final Object put(int key, Object value) {
        HashEntry[] currentBuckets;
        int index;
        do {
            currentBuckets = buckets;
            // Masking the sign bit gives negative keys a non-negative index.
            index = (key & 2147483647) % currentBuckets.length;
            for (HashEntry e = currentBuckets[index]; (e != null); e = e.next) {
                // An existing key has its value replaced and the old value returned; size is
                // unchanged.
                if (e.key == key) {
                    Object result = e.value;
                    e.value = value;
                    return result;
                }
            }

            // The check runs before inserting. With 4 buckets (threshold 3), the fourth new key
            // first grows the table to 9 buckets with threshold 6, then loops to recompute its
            // index there.
            if (size < threshold)
                break;

            int oldLength = buckets.length;
            HashEntry[] oldMap = buckets;
            int newLength = (oldLength << 1) + 1;
            HashEntry[] newMap = new HashEntry[newLength];
            threshold = (newLength * 3) >> 2;
            buckets = newMap;

            for (int i = oldLength; (i-- > 0);) {
                HashEntry old = oldMap[i];
                while (old != null) {
                    HashEntry e = old;
                    old = old.next;

                    index = (e.key & 2147483647) %
                            newLength;
                    // Entries are moved and prepended, which reverses each chain's order.
                    e.next = newMap[index];
                    newMap[index] = e;
                }
            }
        } while (true);
        HashEntry e;

        e = new HashEntry();
        e.key = key;
        e.value = value;
        e.next = currentBuckets[index];
        currentBuckets[index] = e;
        size++;
        return null;
    }

    /** Removes the key-0 entry; returns its value, or null. */
    public final synchronized Object clear() {
        HashEntry[] currentBuckets = buckets;
        int index = 0 % currentBuckets.length;
        HashEntry e = currentBuckets[index];
        HashEntry prev = null;
        while (e != null) {
            if (e.key == 0) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    currentBuckets[index] = e.next;
                }
                size--;
                return e.value;
            }

            prev = e;
            e = e.next;
        }
        return null;
    }
}
