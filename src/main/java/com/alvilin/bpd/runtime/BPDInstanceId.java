/*
 * Wraps the BigDecimal database id of a BPD instance; toString gives BigDecimal's own text, or
 * "null" when the id is null.
 */
package com.alvilin.bpd.runtime;

import java.math.BigDecimal;

/** The id of a BPD instance. */
public class BPDInstanceId {
    private final BigDecimal id;

    public BPDInstanceId(BigDecimal id) {
        this.id = id;
    }

    public BigDecimal getId() {
        return id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
