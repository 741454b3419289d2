/*
 * Walks an ArrayStore's slots in index order, returning a MapEntryView, the key or the value
 * depending on kind. The constructor records the store's modCount so checkForComodification can
 * detect changes made during iteration, and advance() runs once at construction and after every
 * returned element.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ContainerIterator extends IteratorBase implements Iterator, IndexedIterable {
   public final int kind;

   public ContainerIterator(ArrayStore storage, int kind) {
      super(0);
      this.kind = kind;
      this.store = storage;
      // lastIndex -1 marks that no element has been returned yet.
      this.lastIndex = -1;
      this.expectedModCount = storage.modCount;
      this.advance();
   }

   @Override
   public final Object next() {
      switch (this.kind) {
         case 0:
            {
               this.checkForComodification();
               int index = this.index;
               ArrayStore store = (ArrayStore) this.store;
               // Reaching store.size ends iteration with NoSuchElementException, in every branch.
               if (index >= store.size) {
                  throw new NoSuchElementException();
               }
               this.index = index + 1;
               this.lastIndex = index;
               // The entry is built before advance(), so it refers to the index just returned.
               MapEntryView entry = new MapEntryView(store, index);
               this.advance();
               return entry;
            }
         case 1:
            {
               this.checkForComodification();
               int index = this.index;
               ArrayStore store = (ArrayStore) this.store;
               if (index >= store.size) {
                  throw new NoSuchElementException();
               }
               this.index = index + 1;
               this.lastIndex = index;
               Object key = store.keys[index];
               this.advance();
               return key;
            }
         default:
            {
               this.checkForComodification();
               int index = this.index;
               ArrayStore store = (ArrayStore) this.store;
               if (index >= store.size) {
                  throw new NoSuchElementException();
               }
               this.index = index + 1;
               this.lastIndex = index;
               Object[] values = store.values;
               Object value = values[this.lastIndex];
               this.advance();
               return value;
            }
      }
   }
}
