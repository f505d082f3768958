package com.alvilin.gwtcommon.client.preferences;

import com.google.gwt.user.client.rpc.IsSerializable;

/** A locale the user may choose, with its name in that locale. */
public class DisplayLocale implements IsSerializable {

    private String locale;
    private String displayName;

    public DisplayLocale() {
    }

    public DisplayLocale(String locale, String displayName) {
        this.locale = locale;
        this.displayName = displayName;
    }
}
