package com.alvilin.core;

/** A user's locale preference (table user_pref), such as {@code de} or {@code pt_BR}. */
public class UserLocalePreferences {
    private String locale;

    public UserLocalePreferences(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
