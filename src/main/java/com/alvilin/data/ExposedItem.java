/*
 * Carries one library item of a snapshot together with the way a favorite exposes it. Only the
 * item id is fixed, at creation through newInstance. Everything else is filled in afterwards
 * through plain setters that do no checking. The type parameter ties the id to the item's kind.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** A library item exposed by a favorite of a snapshot. */
public class ExposedItem<T> {
    /**
     * The only final field. Every other field starts as null, or false for the flag, until its
     * setter runs.
     */
    private final ID<T> itemId;
    private String name;
    private String exposedType;
    /**
     * Stays false unless setExposed(true) is called.
     */
    private boolean exposed;
    /**
     * Null until setFavoriteId runs, so readers must not assume a favorite is attached.
     */
    private ID<POType.Favorite> favoriteId;
    private String participantGroupName;
    private String participantDisplayName;
    private String ucaDetail;
    private String wsdlURI;

    private ExposedItem(ID<T> itemId) {
        this.itemId = itemId;
    }

    /**
     * Static factory that infers the type argument from the id: passing an ID<X> yields an
     * ExposedItem<X>.
     */
    public static <T> ExposedItem<T> newInstance(ID<T> itemId) {
        return new ExposedItem<T>(itemId);
    }

    public ID<T> getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExposedType() {
        return exposedType;
    }

    public void setExposedType(String exposedType) {
        this.exposedType = exposedType;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public ID<POType.Favorite> getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(ID<POType.Favorite> favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getParticipantGroupName() {
        return participantGroupName;
    }

    public void setParticipantGroupName(String participantGroupName) {
        this.participantGroupName = participantGroupName;
    }

    public String getParticipantDisplayName() {
        return participantDisplayName;
    }

    public void setParticipantDisplayName(String participantDisplayName) {
        this.participantDisplayName = participantDisplayName;
    }

    /** For a UCA: its event name, or "Scheduled". */
    public String getUcaDetail() {
        return ucaDetail;
    }

    public void setUcaDetail(String ucaDetail) {
        this.ucaDetail = ucaDetail;
    }

    public String getWsdlURI() {
        return wsdlURI;
    }

    public void setWsdlURI(String wsdlURI) {
        this.wsdlURI = wsdlURI;
    }
}
