package com.alvilin.client.persistence.common.mixin;

/** A persistent object that has a name. */
public interface NamedPO {
    String getName();
}
