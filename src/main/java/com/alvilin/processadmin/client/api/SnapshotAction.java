package com.alvilin.processadmin.client.api;

import com.google.gwt.user.client.rpc.IsSerializable;

/** Modification of an installed snapshot requested by the console. */
public enum SnapshotAction implements IsSerializable {
    MAKE_DEFAULT, FLIP_ACTIVATION_STATE
}
