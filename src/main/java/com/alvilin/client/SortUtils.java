package com.alvilin.client;

import com.ibm.icu.text.Collator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Sorts lists by text in the signed-in user's collation order. */
public final class SortUtils {
    private SortUtils() {
    }

    /** Stable; null values go last. */
    public static <T> void sort(List<T> list, FieldSelector<T> selector) {
        Collator collator = Collator.getInstance(LocaleUtils.getCurrentUserLocale());
        Collections.sort(list, Comparator.comparing(selector::getValue, Comparator.nullsLast(collator)));
    }

    public abstract static class FieldSelector<T> {
        public abstract String getValue(T item);
    }
}
