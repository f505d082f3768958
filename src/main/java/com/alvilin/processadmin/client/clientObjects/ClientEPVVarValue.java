/*
 * Holds one stored value of an EPV variable for the GWT client: the value, who modified it, and
 * two timestamps, effective and modified. Each timestamp is kept both as a long and as separate
 * localized date and time strings. The fields have only setters and reach the client through GWT's
 * field serialization. Nothing here derives the localized strings from the longs, so each must be
 * set on its own.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

/** A stored value of an EPV variable. */
public class ClientEPVVarValue extends AbstractClientObject {

    private String value;
    /**
     * Set independently of the two localized effective-date strings, which may disagree with it if
     * only one side is updated.
     */
    private long effectiveDate;
    private String localizedDateEffectiveDate;
    private String localizedTimeEffectiveDate;
    private String modifiedBy;
    /**
     * Set independently of the two localized modified-date strings.
     */
    private long modifiedDate;
    private String localizedDateModifiedDate;
    private String localizedTimeModifiedDate;

    public ClientEPVVarValue() {
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setEffectiveDate(long effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setLocalizedDateEffectiveDate(String localizedDateEffectiveDate) {
        this.localizedDateEffectiveDate = localizedDateEffectiveDate;
    }

    public void setLocalizedTimeEffectiveDate(String localizedTimeEffectiveDate) {
        this.localizedTimeEffectiveDate = localizedTimeEffectiveDate;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setLocalizedDateModifiedDate(String localizedDateModifiedDate) {
        this.localizedDateModifiedDate = localizedDateModifiedDate;
    }

    public void setLocalizedTimeModifiedDate(String localizedTimeModifiedDate) {
        this.localizedTimeModifiedDate = localizedTimeModifiedDate;
    }
}
