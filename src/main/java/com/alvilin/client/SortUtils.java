package com.alvilin.client;

import com.ibm.icu.text.Collator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts lists by text in the signed-in user's collation order.
 */
public final class SortUtils {
    private SortUtils() {
    }

    /** Sorts the list (stably) by the selected text; null values go last. */
    public static <T> void sort(List<T> list, final FieldSelector<T> selector) {
        final Collator collator = Collator.getInstance(LocaleUtils.getCurrentUserLocale());
        Collections.sort(list, new Comparator<T>() {
            public int compare(T a, T b) {
                String x = selector.getValue(a);
                String y = selector.getValue(b);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : 1) : -1;
                }
                return collator.compare(x, y);
            }
        });
    }

    /** Selects the text to sort an item by. */
    public abstract static class FieldSelector<T> {
        public abstract String getValue(T item);
    }
}
