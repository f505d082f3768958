/*
 * A navigation node that holds its child nodes in insertion order. getElements returns the live
 * list, so any changes made to it show in the folder.
 */
package com.alvilin.utility.ui;

import java.util.ArrayList;
import java.util.List;

/** A folder of the console navigation. */
public class Folder extends FolderNode {
    private final List<FolderNode> elements = new ArrayList<FolderNode>();

    public Folder(String name) {
        super(name);
    }

    public List<FolderNode> getElements() {
        return elements;
    }

    public void addElement(FolderNode node) {
        elements.add(node);
    }

    public void addElements(List<? extends FolderNode> nodes) {
        // Appends all the nodes in their order, keeping duplicates.
        elements.addAll(nodes);
    }
}
