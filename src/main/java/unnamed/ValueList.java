/*
 * Growable object list with bounds-checked reads.
 */
package unnamed;

public final class ValueList
{
  public Object[] items;
  public int size;

  public ValueList()
  {
    this(8);
  }

  public ValueList(int capacity, byte tag)
  {
    this(capacity);
  }

  private ValueList(int capacity) {
    // A negative capacity is rejected; capacity 0 is allowed and grows on the first add.
    if (capacity < 0) throw new IllegalArgumentException("Illegal Capacity: " + capacity);
    this.items = new Object[capacity];
  }

  public final Object get(int index) {
    checkIndex(index);
    return this.items[index];
  }

  public final void add(Object item)
  {
    // When the list is full, the new capacity is the larger of half the old length and size + 1.
    // With 8 slots full, max(4, 9) gives 9, so every later add past capacity adds one slot and
    // copies the array.
    if (this.size + 1 > this.items.length) {
      Object[] oldItems = this.items;
      int i = this.items.length >> 1;
      if (i < this.size + 1) i = this.size + 1;
      this.items = new Object[i];
      System.arraycopy(oldItems, 0, this.items, 0, this.size);
    }
    this.items[(this.size++)] = item;
  }

  /**
   * Nulls the used slots so the dropped items are no longer referenced; the capacity stays the
   * same.
   */
  public final void clear() {
    for (int i = 0; i < this.size; i++)
      this.items[i] = null;
    this.size = 0;
  }

  public final void checkIndex(int index) {
    if ((index < 0) || (index >= this.size))
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
  }
}
