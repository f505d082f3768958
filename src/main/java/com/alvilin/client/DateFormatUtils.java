package com.alvilin.client;

import com.ibm.icu.text.DateFormat;

/** Date and time formats in the signed-in user's locale; style short, medium, long or full (else medium). */
public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    public static DateFormat getDateFormat(String style) {
        return DateFormat.getDateInstance(toStyle(style), LocaleUtils.getCurrentUserLocale());
    }

    public static DateFormat getTimeFormat(String style) {
        return DateFormat.getTimeInstance(toStyle(style), LocaleUtils.getCurrentUserLocale());
    }

    private static int toStyle(String style) {
        if ("short".equalsIgnoreCase(style)) {
            return DateFormat.SHORT;
        } else if ("long".equalsIgnoreCase(style)) {
            return DateFormat.LONG;
        } else if ("full".equalsIgnoreCase(style)) {
            return DateFormat.FULL;
        }
        return DateFormat.MEDIUM;
    }
}
