/*
 * A Set whose elements are held through WeakReference, so being in the set does not keep an object
 * alive. WeakReference compares by identity, so the backing HashSet cannot find equal elements;
 * every lookup is a linear scan that compares live referents with equals. Each scan removes the
 * cleared references it passes, so dead entries are pruned by later calls rather than when they
 * are collected. Null elements are never stored.
 */
package fr.teltaria.android.utils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WeakHashSet<E> implements Set<E> {

    /**
     * One WeakReference per element; entries whose referent was collected stay here until a scan
     * or a WeakIterator reaches them.
     */
    private Set<WeakReference<E>> data;

    //Constructors
    public WeakHashSet() {
        data = new HashSet<WeakReference<E>>();
    }

    public WeakHashSet(int size) {
        data = new HashSet<WeakReference<E>>(size);
    }


    //target methods
    @Override
    public boolean add(E object) {
        // Returns false for null or when an equal live element exists, and true after inserting.
        // Finding a duplicate stops the scan, so references after it are not pruned in that call.
        boolean result = false;
        if (object != null) {
            Iterator<WeakReference<E>> it = data.iterator();
            while (it.hasNext()) {
                WeakReference<E> ref = it.next();
                E element = ref.get();
                if (element == null) {
                    synchronized (data) {
                        it.remove();
                    }
                } else if (element.equals(object)) {
                    return result;
                }
            }
            data.add(new WeakReference<E>(object));
            result = true;
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Returns true for any non-null collection, whether or not anything was added, and false
        // only for a null collection; null items are skipped.
        boolean result = false;
        if (collection != null) {
            // The label lets a found duplicate jump straight to the next input item, skipping the
            // insert below.
            objects:
            for (E object : collection) {
                if (object != null) {
                    Iterator<WeakReference<E>> it = data.iterator();
                    while (it.hasNext()) {
                        WeakReference<E> ref = it.next();
                        E element = ref.get();
                        if (element == null) {
                            synchronized (data) {
                                it.remove();
                            }
                        } else if (element.equals(object)) {
                            // already present, skip to the next object
                            continue objects;
                        }
                    }
                    data.add(new WeakReference<E>(object));
                }
            }
            result = true;
        }
        return result;
    }


    @Override
    public void clear() {
        data.clear();
    }


    @Override
    public boolean contains(Object object) {
        // False for null, since nulls are never stored.
        boolean result = false;
        if (object != null) {
            Iterator<WeakReference<E>> it = data.iterator();
            while (it.hasNext()) {
                WeakReference<E> ref = it.next();
                E element = ref.get();
                if (element == null) {
                    synchronized (data) {
                        it.remove();
                    }
                } else if (element.equals(object)) {
                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        // False for a null collection or any null item, and true for an empty one. The scan for
        // each item runs to the end even after a match, so it prunes every cleared reference.
        boolean result = false;
        if (collection != null) {
            for (Object object : collection) {
                if(object == null) {
                    return false;
                }
                else {
                    boolean hasValue = false;
                    Iterator<WeakReference<E>> it = data.iterator();
                    while (it.hasNext()) {
                        WeakReference<E> ref = it.next();
                        E element = ref.get();
                        if (element == null) {
                            synchronized (data) {
                                it.remove();
                            }
                        } else if (element.equals(object)) {
                           hasValue = true;
                        }
                    }
                    if(!hasValue) {
                        return false;
                    }
                }
            }
            return true;
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        // Like size, this looks at stored references, so a set whose elements were all collected
        // can still report non-empty until a scan prunes them.
        return data.isEmpty();
    }

    @Override
    @Deprecated
    public Iterator<E> iterator() {
        return new WeakIterator();
    }


    @Override
    public boolean remove(Object object) {
        // Because add keeps live elements distinct by equals, at most one entry matches, and the
        // scan stops there.
        boolean result = false;
        if (object != null) {
            Iterator<WeakReference<E>> it = data.iterator();
            while (it.hasNext()) {
                WeakReference<E> ref = it.next();
                E element = ref.get();
                if (element == null) {
                    synchronized (data) {
                        it.remove();
                    }
                } else if (element.equals(object)) {
                    synchronized (data) {
                        it.remove();
                    }
                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // Removes every live element equal to some item and returns true for any non-null
        // collection, even when nothing matched.
        boolean result = false;
        if (collection != null) {
            for (Object object : collection) {
                if (object != null) {
                    Iterator<WeakReference<E>> it = data.iterator();
                    while (it.hasNext()) {
                        WeakReference<E> ref = it.next();
                        E element = ref.get();
                        if (element == null) {
                            synchronized (data) {
                                it.remove();
                            }
                        } else if (element.equals(object)) {
                            synchronized (data) {
                                it.remove();
                            }
                        }
                    }
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    @Deprecated
    public boolean retainAll(Collection<?> collection) {
        return false;
    }

    @Override
    public int size() {
        // Counts stored references, which can include cleared ones not yet pruned, so it may
        // exceed the number of live elements.
        return data.size();
    }

    //object methods
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeakHashSet<?> that = (WeakHashSet<?>) o;

        if (data != null ? !data.equals(that.data) : that.data != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }

    @Override
    @Deprecated
    public Object[] toArray() {
        return new Object[0];
    }

    @Override
    @Deprecated
    public <T> T[] toArray(T[] array) {
        return null;
    }



    //Iterator utility class

    public class WeakIterator implements Iterator<E> {

        private Iterator<WeakReference<E>> iterator;
        /**
         * The next live element, read ahead by hasNext and held until next() gives it; remove()
         * therefore belongs right after next(), with no hasNext between them.
         */
        private E nextElement;

        public WeakIterator() {
            // Walks the backing set itself, so the cleared references it drops are removed from
            // the set.
            iterator = data.iterator();
        }

        @Override
        public boolean hasNext() {
            // Cleared references are skipped before answering, so true always has a live element
            // behind it.
            if (nextElement == null) {
                nextElement = nextWithCheck();
            }
            return nextElement != null;
        }

        @Override
        public E next() {
            // A value read ahead by hasNext is handed out first.
            if (nextElement != null) {
                E element = nextElement;
                nextElement = null;
                return element;
            }
            // With no value read ahead, an exhausted backing iterator throws
            // NoSuchElementException here.
            WeakReference<E> ref = iterator.next();
            E element = ref.get();
            if(element == null) {
                synchronized (data) {
                    iterator.remove();
                }
                // A cleared reference is dropped and the next one is tried. Each consecutive
                // cleared reference adds one level of recursion, and if they run to the end,
                // next() returns null instead of throwing.
                return nextWithCheck();
            }
            else {
                return element;
            }
        }

        private E nextWithCheck() {
            // Returns null once the backing iterator is exhausted, which hasNext turns into false.
            return iterator.hasNext() ? next() : null;
        }

        @Override
        public void remove() {
            iterator.remove();
        }
    }
}
