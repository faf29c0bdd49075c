/*
 * Read-only iterator that yields only the source elements the predicate accepts, keeping one
 * matching element fetched ahead. The constructor pulls the first match, and each next returns the
 * held element and then pulls the following one, so the predicate runs one element before the
 * caller asks for it. A null held value marks exhaustion.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class FilteringIterator implements Iterator, IteratorMarker {
   public final Iterator source;
   public final ElementPredicate predicate;
   public Object nextElement;

   public FilteringIterator(Iterator source, ElementPredicate predicate) {
      super();
      this.source = source;
      this.predicate = predicate;

      while(this.source.hasNext()) {
         this.nextElement = this.source.next();
         if (this.predicate.test(this.nextElement)) {
            return;
         }
      }

      // No match found: hasNext will report false from the start.
      this.nextElement = null;
   }

   @Override
   public final boolean hasNext() {
      return this.nextElement != null;
   }

   @Override
   public final Object next() {
      Object next = this.nextElement;
      // Calling next after exhaustion throws here instead of returning null.
      Intrinsics.checkNotNull(next);

      while(this.source.hasNext()) {
         this.nextElement = this.source.next();
         // The next match is stored for the following call while the current one is returned.
         if (this.predicate.test(this.nextElement)) {
            return next;
         }
      }

      this.nextElement = null;
      return next;
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
