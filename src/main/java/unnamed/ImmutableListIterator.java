package unnamed;

import java.util.ListIterator;

/**
 * Read-only iterator whose size is fixed at construction. `position` is the index next() will
 * return and stays within 0..size.
 */
public final class ImmutableListIterator extends BaseIterator implements ListIterator {
  public final int size;
  
  public int position;
  
  public final ImmutableArrayBase list;
  
  public ImmutableListIterator(ImmutableArrayBase list, int position) {
    super(2);
    int size = list.size();
    // The start position may equal size, which puts the iterator at the end, but it may not exceed
    // it.
    IndexChecks.checkPositionIndex(position, size);
    this.size = size;
    this.position = position;
    this.list = list;
  }
  
  public final Object elementAt(int index) {
    return this.list.get(index);
  }
  
  /**
   * Both add and set always throw.
   */
  @Override
  public final void add(Object element) {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final boolean hasNext() {
    boolean bool;
    if (this.position < this.size) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  @Override
  public final boolean hasPrevious() {
    boolean bool;
    if (this.position > 0) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  @Override
  public final Object next() {
    if (hasNext())
      return elementAt(this.position++); 
    // Past either end Logs.noSuchElement is called; null comes back only if that call returns.
    Logs.noSuchElement();
    return null;
  }
  
  @Override
  public final int nextIndex() {
    return this.position;
  }
  
  @Override
  public final Object previous() {
    if (hasPrevious())
      return elementAt(--this.position); 
    Logs.noSuchElement();
    return null;
  }
  
  @Override
  public final int previousIndex() {
    return this.position - 1;
  }
  
  @Override
  public final void set(Object element) {
    throw new UnsupportedOperationException();
  }
}
