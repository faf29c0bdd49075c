package unnamed;

import java.util.LinkedList;

public class BoundedQueue {

    public final int capacity;
    public final LinkedList items;
    public int size;

    /**
     * @param itemSize the size of each item; must be positive
     * @param capacity the maximum number of element allowed in the queue
     * @param size the initial number of elements to count for the queue size
     */
    public BoundedQueue(int itemSize, int capacity, int size) {
        // itemSize is only checked, never stored.
        ListFirstUtils.checkArgument(itemSize > 0);
        ListFirstUtils.checkArgument(capacity >= 0);
        ListFirstUtils.checkArgument(size >= 0);
        this.capacity = capacity;
        this.items = new LinkedList();
        this.size = size;
    }

    public void add(Object item) {
        // Leaves size unchanged.
        items.add(item);
    }

    public Object poll() {
        // Returns null on an empty queue; size stays unchanged.
        return items.poll();
    }
}
