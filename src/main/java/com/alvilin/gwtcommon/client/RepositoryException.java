package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/** Failure of a repository operation, reported to the client. */
public class RepositoryException extends Exception implements IsSerializable {

    public RepositoryException() {
    }

    public RepositoryException(String message) {
        super(message);
    }
}
