/*
 * Carries the user's preference values, keyed by PropertyName, together with the list of locales
 * the user may choose, between client and server over GWT RPC.
 */
package com.alvilin.gwtcommon.client.preferences;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's preference values and the locales the user may choose. */
public class PreferencesDataObject implements IsSerializable {

    private List<DisplayLocale> supportedLocales;
    private Map<UserPreferences.PropertyName, String> preferences = new HashMap<UserPreferences.PropertyName, String>();

    public PreferencesDataObject() {
    }

    public void setSupportedLocales(List<DisplayLocale> supportedLocales) {
        this.supportedLocales = supportedLocales;
    }

    /**
     * A second put for the same name replaces the first value.
     */
    public void putPreference(UserPreferences.PropertyName name, String value) {
        preferences.put(name, value);
    }

    /**
     * Returns null when no value was put for that name.
     */
    public String getPreferenceValue(UserPreferences.PropertyName name) {
        return preferences.get(name);
    }
}
