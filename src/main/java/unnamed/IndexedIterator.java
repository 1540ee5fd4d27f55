/*
 * Walks an ArrayMap2's keys or values, or an ArrayHolder's array, by position, up to a size taken
 * at construction. next returns the element at index and allows one remove. remove deletes the
 * element just returned, steps index back and shrinks size, so iteration carries on at the same
 * position.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Итератор по ArrayMap2 и ArrayHolder
 */
public final class IndexedIterator implements Iterator {
    // данные
    public Object source;
    /**
     * 0 reads map keys, 1 reads map values, and any other value reads the holder's array.
     */
    public byte kind;
    public int index;      // текущий индекс
    /**
     * Copied from the source once and lowered only by this iterator's own remove.
     */
    public int size;       // размер
    /**
     * Set by next and cleared by remove, so each next permits at most one removal.
     */
    public boolean canRemove;  // флаг удаления

    /**
     * Конструктор итератора
     *
     * @param values - массив значений
     */

    public IndexedIterator(ArrayHolder values) {
        this (values.size) ;
        kind = 2 ;
        source = values ;
    }

    public IndexedIterator (ArrayMap2 map, byte keys) {
        this (map.size) ;
        this.kind = keys ;
        switch (keys) {
            case 1 : source = map ;
                break ;
            default : source = map ;
                break ;
        }
    }


    // Конструктор
    public IndexedIterator(int size) {
        this.size = size ;
    }
    /**
     * Есть ли следующий
     *
     * @return true, если есть
     */
    @Override
    public final boolean hasNext() {
        return index < size;
    }

    /**
     * Следующий
     *
     * @return следующее значение
     */
    @Override
    public final Object next() {
        if (!hasNext())
            throw new NoSuchElementException();
        int i = index ;
        byte k = kind ;
        Object o = source ;
        Object r ;
        switch (k) {
            case 1 :
                r = ((ArrayMap2)o).valueAt(i) ;
                break ;
            case 0 :
                r = ((ArrayMap2)o).keyAt(i) ;
                break ;
            default :
                r = ((ArrayHolder)o).array[i];
        }
        index++;
        canRemove = true;

        return r;
    }

    /**
     * Удаление текущего элемента
     */
    @Override
    public final void remove() {
        if (canRemove) {
            // After next returns position 2, index is 3; remove deletes position 2 and sets index
            // back to 2, so the next call reads position 2 again.
            int n = index - 1;
            index = n ;
            byte k = kind ;
            Object o = source ;
            switch (k) {
                case 1 : ((ArrayMap2)o).removeAt(n) ;
                    break ;
                case 0 : ((ArrayMap2)o).removeAt(n) ;
                    break ;
                default : ((ArrayHolder)o).removeAt(n) ;
            }
            // Keeps hasNext in step with the source, which now holds one element fewer.
            size--;
            canRemove = false;
        } else
            Logger2.fail("Call next() before removing an element.");
    }

}
