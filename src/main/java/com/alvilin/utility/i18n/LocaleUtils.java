/*
 * Passes locale parsing to the client LocaleUtils, so server and client parse locale strings the
 * same way.
 */
package com.alvilin.utility.i18n;

import java.util.Locale;

/** Locale helpers of the server. */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    public static Locale parseLocale(String locale) {
        return com.alvilin.client.LocaleUtils.parseLocale(locale);
    }
}
