/*
 * Pairs a POType with a string value and converts it to and from the prefix-dot-value form. The
 * static accessors take null and return null, so callers can pass absent ids straight through.
 */
package com.alvilin.client.persistence.common;

import java.io.Serializable;
import java.math.BigDecimal;

/** The identity of a persistent object: type and value. External form {@code <type prefix>.<value>}. */
public final class ID<T> implements Serializable {

    private final POType<T> type;
    private final String value;

    private ID(POType<T> type, String value) {
        this.type = type;
        this.value = value;
    }

    /** Null for a null value. */
    public static <T> ID<T> get(POType<T> type, String value) {
        return value == null ? null : new ID<T>(type, value);
    }

    public static <T> ID<T> get(POType<T> type, BigDecimal value) {
        // toPlainString avoids exponent notation, so a value of 1E+3 is kept as "1000".
        return value == null ? null : new ID<T>(type, value.toPlainString());
    }

    public POType<T> getType() {
        return type;
    }

    public static String getUUID(ID<?> id) {
        return id == null ? null : id.value;
    }

    public static Object getDBValue(ID<?> id) {
        return id == null ? null : id.value;
    }

    public static String toExternalString(ID<?> id) {
        return id == null ? null : id.type.getPrefix() + "." + id.value;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> ID<T> fromExternalString(String external) {
        if (external == null) {
            return null;
        }
        // The first dot splits: "25.a.b" gives prefix "25" and value "a.b". No dot, or an unknown
        // prefix, throws IllegalArgumentException.
        int dot = external.indexOf('.');
        POType type = dot < 0 ? null : POType.fromPrefix(external.substring(0, dot));
        if (type == null) {
            throw new IllegalArgumentException("Not an external ID: " + external);
        }
        return new ID<T>(type, external.substring(dot + 1));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ID)) {
            return false;
        }
        ID<?> other = (ID<?>) o;
        // Types compare by identity, which works because POType keeps one instance per type, also
        // after deserialization.
        return type == other.type && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        // Uses the same two parts as equals, so equal ids hash alike.
        return type.hashCode() * 31 + value.hashCode();
    }

    @Override
    public String toString() {
        return toExternalString(this);
    }
}
