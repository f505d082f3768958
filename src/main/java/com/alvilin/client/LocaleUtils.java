package com.alvilin.client;

import com.alvilin.client.delegate.SecurityDelegateFactory;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/** The locale of the signed-in user. */
public final class LocaleUtils {
    private static final String LOCALE_COOKIE = "locale";

    private static final ThreadLocal<Locale> PER_THREAD = new ThreadLocal<Locale>();

    private LocaleUtils() {
    }

    /** The locale cached for this thread, else the user's preference (then cached), else the default. Never throws. */
    public static Locale getCurrentUserLocale() {
        Locale locale = PER_THREAD.get();
        if (locale == null) {
            try {
                locale = parseLocale(SecurityDelegateFactory.getInstance().newInstance()
                    .getUserLocalePreferences(null).getLocale());
            } catch (Exception e) {
                locale = null;
            }
            if (locale == null) {
                return Locale.getDefault();
            }
            PER_THREAD.set(locale);
        }
        return locale;
    }

    /** Parses "en", "en_US" or "en-US" (with an optional variant); null for null or empty. */
    public static Locale parseLocale(String locale) {
        if (locale == null || locale.trim().isEmpty()) {
            return null;
        }
        String[] parts = locale.trim().split("[_-]", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    /** For a year. */
    public static void saveLocaleToCookies(String locale, HttpServletResponse response) {
        if (response == null || locale == null) {
            return;
        }
        Cookie cookie = new Cookie(LOCALE_COOKIE, locale);
        cookie.setPath("/");
        cookie.setMaxAge(365 * 24 * 3600);
        response.addCookie(cookie);
    }

    public static void resetPerThreadUserLocale() {
        PER_THREAD.remove();
    }
}
