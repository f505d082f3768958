package com.alvilin.client;

/** Registry names of the client side lookups. */
public interface PsRegistryConstants {
    String CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP = "ps.contextAndTypeTreeElementsLookup";
}
