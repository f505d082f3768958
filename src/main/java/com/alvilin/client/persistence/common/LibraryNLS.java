package com.alvilin.client.persistence.common;

import java.util.Locale;
import java.util.ResourceBundle;

/** Localized display names of library items: bundle LibraryNLS keyed by external id. */
public final class LibraryNLS {
    private LibraryNLS() {
    }

    /** Null when the bundle has none. */
    public static String getDisplayName(ID<?> id, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle("LibraryNLS", locale == null ? Locale.getDefault() : locale);
        String key = ID.toExternalString(id);
        return key != null && bundle.containsKey(key) ? bundle.getString(key) : null;
    }
}
