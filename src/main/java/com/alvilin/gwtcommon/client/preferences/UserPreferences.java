package com.alvilin.gwtcommon.client.preferences;

import com.google.gwt.user.client.rpc.IsSerializable;

/** The user preferences known to the console. */
public interface UserPreferences {
    enum PropertyName implements IsSerializable {
        LOCALE
    }
}
