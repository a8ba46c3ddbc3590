package com.ei.utils;

import java.util.ArrayList;

/**
 * Useful methods to operate with collections.
 */
public class CollectionsUtils {

    /**
     * Add the given items to the given collection and avoid duplication.
     * @param allProperties The collection to add to.
     * @param properties The items to add.
     * @return true if none of the items was already in the collection, else false.
     */
    public static <T> boolean addAllAndDedupe(ArrayList<T> allProperties, ArrayList<T> properties) {
        // The result is false as soon as one item is skipped. This includes repeats within
        // properties itself, since the first copy was already added. contains makes this a linear
        // scan per item.
        boolean hasDuplicates = false;
        for (T p : properties) {
            if (!allProperties.contains(p)) {
                allProperties.add(p);
            } else {
                hasDuplicates = true;
            }
        }
        return !hasDuplicates;
    }
}
