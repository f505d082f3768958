/*
 * Recursively converts a console.xml element tree into Folder and FolderItem nodes, keeping only
 * children whose roles attribute matches one of the roles given at construction. Child elements
 * named anything other than folder or item are ignored, and the root element itself is never
 * role-checked.
 */
package com.alvilin.utility.ui;

import java.util.List;

import org.jdom.Element;

/**
 * Builds a user's console navigation from console.xml. An element with roles (comma separated group names)
 * is shown only to members of one of them; a folder left empty is dropped.
 */
public class NavigationUtil {
    private final List<String> roles;

    public NavigationUtil(String userName, List<String> roles) {
        this.roles = roles;
    }

    public Folder parseNavigationXML(Element root) {
        Folder folder = new Folder(root.getAttributeValue("name"));
        folder.setLocalizable(isLocalizable(root));
        for (Object o : root.getChildren()) {
            Element e = (Element) o;
            if (!isVisible(e)) {
                continue;
            }
            if ("folder".equals(e.getName())) {
                Folder child = parseNavigationXML(e);
                // Emptiness is tested after the child's own filtering, so a folder whose items are
                // all hidden disappears too.
                if (!child.getElements().isEmpty()) {
                    folder.addElement(child);
                }
            } else if ("item".equals(e.getName())) {
                FolderItem item = new FolderItem(e.getAttributeValue("name"), e.getAttributeValue("link"),
                    e.getAttributeValue("type"), e.getAttributeValue("codeType"), e.getAttributeValue("gwtClass"));
                item.setLocalizable(isLocalizable(e));
                folder.addElement(item);
            }
        }
        return folder;
    }

    private boolean isVisible(Element e) {
        String allowed = e.getAttributeValue("roles");
        if (allowed == null) {
            return true;
        }
        // Names are trimmed before matching, so "admin, ops" matches a user holding ops.
        for (String role : allowed.split(",")) {
            if (roles.contains(role.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLocalizable(Element e) {
        // A missing attribute or any value other than exactly "false", such as "False", leaves the
        // node localizable.
        return !"false".equals(e.getAttributeValue("localizable"));
    }
}
