/*
 * Formats localized server messages by loading the key's pattern from the Messages bundle for the
 * locale and filling its placeholders from args.
 */
package com.alvilin.server.core;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/** Messages of the server, bundle {@code Messages}. */
public final class Messages {
    private Messages() {
    }

    public static String getMessage(String key, Locale locale, Object[] args) {
        // An unknown key makes getString throw MissingResourceException.
        return new MessageFormat(ResourceBundle.getBundle("Messages", locale).getString(key), locale).format(args);
    }
}
