/*
 * Names a filter of a data query as a plain string, with shared constants for the known names.
 * equals and hashCode use only the name. A Filter built by deserialization or by new
 * Filter("UCAS") therefore equals Filter.UCAS and matches it in hash collections.
 */
package com.alvilin.gwtcommon.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Objects;

/** A named filter of a data query. */
public class Filter implements IsSerializable {

    public static final Filter FAVORITES = new Filter("FAVORITES");
    public static final Filter ARCHIVED = new Filter("ARCHIVED");
    public static final Filter INSTALLED = new Filter("INSTALLED");
    public static final Filter ACTIVE = new Filter("ACTIVE");
    public static final Filter DEFAULT = new Filter("DEFAULT");
    public static final Filter RELEASED = new Filter("RELEASED");
    public static final Filter BPDS = new Filter("BPDS");
    public static final Filter SERVICES = new Filter("SERVICES");
    public static final Filter UCAS = new Filter("UCAS");
    public static final Filter WEBSERVICES = new Filter("WEBSERVICES");
    public static final Filter EPVS = new Filter("EPVS");

    private String name;

    public Filter() {
    }

    public Filter(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equals makes two filters with null names equal.
        return obj instanceof Filter && Objects.equals(name, ((Filter) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
