package unnamed;

/**
 * IntList - Dynamic array of ints.
 *
 * <p>Uses a directly backed int[] array instead of object wrappers. Grows dynamically by
 * doubling capacity as needed.</p>
 */
public final class IntList {
    /** Backing array storing the integer values. */
    public int[] items;

    /** Number of valid items currently in the list. */
    public int size;

    /**
     * Default constructor - creates empty list with capacity 16.
     */
    public IntList() {
        this(16, (byte)0);
    }

    /**
     * Constructor with capacity and an unused byte parameter.
     *
     * @param capacity initial capacity hint
     * @param dummy unused byte parameter
     */
    public IntList(int capacity, byte dummy) {
        // Capacity must be at least 1 to hold element
        this(Math.max(1, capacity));
    }

    /**
     * Private constructor that creates list with specified initial capacity.
     *
     * <p>Validates capacity and allocates backing array.</p>
     *
     * @param initialCapacity number of int slots to pre-allocate
     */
    private IntList(int initialCapacity) {
        if (initialCapacity < 0) {
            // Invalid capacity parameter must throw exception
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        }
        // Pre-allocate array with specified capacity
        this.items = new int[initialCapacity];
        this.size = 0;
    }

    /**
     * Returns the number of items currently in the list.
     *
     * @return current item count
     */
    public final int count() {
        return this.size;
    }

    /**
     * Retrieves the value at a specific index.
     *
     * <p>Direct array access - no bounds checking except array's own checks.</p>
     *
     * @param index position of item to get (0 to size-1)
     * @return integer value at that index
     */
    public final int get(int index) {
        // Indexes from size up to capacity read stale or zero slots without an exception.
        return this.items[index];
    }

    /**
     * Adds an integer to the end of the list.
     *
     * <p>Grows the backing array if needed. Grows by doubling current capacity.</p>
     *
     * @param value the integer to add
     */
    public final void add(int value) {
        // Grow array if needed - check if we need more space
        while (this.size >= this.items.length) {
            // If next size exceeds capacity, allocate new larger array
            if (this.size + 1 > this.items.length) {
                // Calculate new capacity (double current or match needed size)
                int newCapacity = this.items.length << 1;  // Double capacity
                if (newCapacity < this.size + 1) {
                    newCapacity = this.size + 1;  // Ensure minimum capacity
                }

                // Create new larger array
                int[] newItems = new int[newCapacity];

                // Copy existing items to new array
                System.arraycopy(this.items, 0, newItems, 0,
                        Math.min(this.items.length, newCapacity));

                // Point to new array
                this.items = newItems;
            }
        }

        // Place new value at end position and increment size
        this.items[this.size++] = value;
    }

    /**
     * Removes the item at a specific index and shifts subsequent items down.
     *
     * <p>Returns the removed value. Items after the index are shifted left
     * to fill the gap. Size is decremented.</p>
     *
     * @param index position of item to remove
     * @return the value that was removed
     */
    public final int removeAt(int index) {
        // Get value before removing
        int removedValue = this.items[index];

        // Decrement size
        --this.size;

        // Shift all items after removed index down by one position
        System.arraycopy(this.items, index + 1, this.items, index,
                this.size - index);

        // Return removed value
        return removedValue;
    }

    /**
     * Clears all items from the list.
     *
     * <p>Sets size to zero but keeps the backing array allocated for reuse.</p>
     */
    public final void clear() {
        // Old values stay in the array, and get() only checks against capacity, so it can still
        // return them.
        this.size = 0;  // Just reset size, keep array capacity
    }

    /**
     * Compares this IntList to another object for equality.
     *
     * <p>Two IntLists are equal if their backing arrays have the same length
     * and the same contents.</p>
     *
     * @param obj the object to compare to
     * @return true if both are IntLists with identical backing arrays
     */
    public final boolean equals(Object obj) {
        // Compares whole backing arrays, including slots past size. Equal items with different
        // capacities, or different stale slots, make two lists unequal.
        if (obj instanceof IntList) {
            IntList other = (IntList)obj;

            // Get direct references to both backing arrays
            int[] thisArray = this.items;
            int[] otherArray = other.items;

            // Check if both reference the same array (identity check)
            if (thisArray == otherArray) {
                return true;
            }

            // Check for null arrays
            if (thisArray == null) {
                return false;
            }
            if (otherArray == null) {
                return false;
            }

            // Compare array lengths
            int lengthDiff = thisArray.length - otherArray.length;
            if (lengthDiff != 0) {
                return false;
            }

            // Compare each element
            for (int i = 0; i < thisArray.length; ++i) {
                // The int subtraction may wrap, but it is zero exactly when the two values are
                // equal.
                int elementDiff = thisArray[i] - otherArray[i];
                if (elementDiff != 0) {
                    return false;
                }
            }

            // All elements match
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a string representation of this IntList.
     *
     * <p>Format: [val0, val1, val2, ...] or [] if empty</p>
     *
     * @return formatted string representation
     */
    public final String toString() {
        // Empty list representation
        if (this.size == 0) {
            return "[]";
        } else {
            // Build string with all elements
            StringBuffer sb = new StringBuffer();
            sb.append('[');

            // Append each element with comma separation
            for (int i = 0; i < this.size; ++i) {
                if (i != 0) {
                    sb.append(", ");
                }
                sb.append(this.items[i]);
            }

            // Close bracket
            sb.append(']');
            return sb.toString();
        }
    }
}
