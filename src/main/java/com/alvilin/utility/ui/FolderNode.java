package com.alvilin.utility.ui;

/**
 * A node of the console navigation: a folder or an item.
 */
public abstract class FolderNode {
    private final String name;
    private boolean localizable = true;

    protected FolderNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the name is a key of the UI messages rather than text to show as is. */
    public boolean isLocalizable() {
        return localizable;
    }

    public void setLocalizable(boolean localizable) {
        this.localizable = localizable;
    }
}
