/*
 * Walks a tree in depth-first pre-order. Each element from next goes to the mapper, and a
 * non-empty child iterator it returns becomes current while the parent is pushed onto the stack.
 * Otherwise, exhausted iterators are popped until one has elements or the stack is empty, so
 * hasNext only asks current.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;

public final class NestedIterator implements Iterator {
    public Iterator current;
    public final ArrayList stack;
    public final Function1 mapper;

    public NestedIterator(Iterator tree, Function1 mapper) {
        this.mapper = mapper;
        this.stack = new ArrayList();
        this.current = tree;
    }

    @Override
    public final boolean hasNext() {
        return this.current.hasNext();
    }

    @Override
    public final Object next() {
        // Example: for a root of A and B where A has child a1, next gives A and switches to a1's
        // iterator. The next call gives a1, finds that iterator done and pops back to the root.
        // The call after that gives B.
        Object element = this.current.next();
        Iterator children = (Iterator)this.mapper.invoke(element);
        if (children != null && children.hasNext()) {
            this.stack.add(this.current);
            this.current = children;
        } else {
            while(!this.current.hasNext() && !this.stack.isEmpty()) {
                if (this.stack.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }

                this.current = (Iterator)this.stack.get(stack.size() - 1);
                if (this.stack.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }

                this.stack.remove(stack.size() - 1);
            }
        }

        return element;
    }

    @Override
    public final void remove() {
        // The walk is read-only; removal is never supported.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

}
