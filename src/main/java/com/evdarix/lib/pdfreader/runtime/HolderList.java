/*
 * A set whose elements are held only weakly, as keys of a WeakHashMap. An element drops out of the
 * set, of size() and of iteration once it is garbage collected.
 */
package com.evdarix.lib.pdfreader.runtime;

import androidx.annotation.NonNull;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public final class HolderList<E> extends AbstractSet<E> implements Set<E> {

    @NonNull
    private final WeakHashMap<E, Void> map = new WeakHashMap<>();

    @Override
    public boolean add(E e) {
        // Duplicates are found by equals and hashCode. Adding one leaves the set unchanged and
        // returns false.
        if (map.containsKey(e)) return false;
        map.put(e, null);
        return true;
    }

    @Override
    @NonNull
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {return map.size();}
}
