package com.alvilin.utility.ui;

/** A node of the console navigation. */
public abstract class FolderNode {
    private final String name;
    private boolean localizable = true;

    protected FolderNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the name is a UI message key rather than text. */
    public boolean isLocalizable() {
        return localizable;
    }

    public void setLocalizable(boolean localizable) {
        this.localizable = localizable;
    }
}
