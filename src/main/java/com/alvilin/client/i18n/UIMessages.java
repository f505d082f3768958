/*
 * Looks up a UI message by key in the locale's UIMessages bundle and fills its placeholders from
 * the arguments.
 */
package com.alvilin.client.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/** Messages of the user interface, bundle {@code UIMessages}. */
public final class UIMessages {
    private UIMessages() {
    }

    public static String getMessage(String key, Locale locale, Object[] args) {
        // ResourceBundle throws MissingResourceException for a missing bundle or key;
        // MessageFormat gets the same locale, so numbers and dates in args are formatted for it.
        return new MessageFormat(ResourceBundle.getBundle("UIMessages", locale).getString(key), locale).format(args);
    }
}
