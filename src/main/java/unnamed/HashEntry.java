package unnamed;

/**
 * HashEntry - one key/value link in an ObjectMap bucket chain.
 */
public final class HashEntry {
    public int key;
    public Object value;
    /**
     * The next entry in the same bucket; null ends the chain.
     */
    public HashEntry next;
}
