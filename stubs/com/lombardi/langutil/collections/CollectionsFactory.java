/* Stand-in for the Lombardi langutil library: factories for the standard collections. */
package com.lombardi.langutil.collections;

import com.lombardi.langutil.templates.UnaryFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionsFactory {
    private CollectionsFactory() {
    }

    public static <T> List<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> newArrayList(int capacity) {
        return new ArrayList<T>(capacity);
    }

    public static <T> List<T> newArrayList(Collection<? extends T> items) {
        return new ArrayList<T>(items);
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> newHashMap(int capacity) {
        return new HashMap<K, V>(capacity);
    }

    public static <T> Set<T> newHashSet() {
        return new HashSet<T>();
    }

    /** Applies the function to each element, in order. */
    public static <A, B, E extends Exception> List<B> transformCollection(Collection<? extends A> items,
            UnaryFunction<A, B, E> function) throws E {
        List<B> result = new ArrayList<B>(items.size());
        for (A item : items) {
            result.add(function.execute(item));
        }
        return result;
    }
}
