package com.alvilin.utility.ui;

import java.util.List;

import org.jdom.Element;

/**
 * Builds the console navigation of a user from console.xml: {@code folder} and {@code item}
 * elements with the attributes name, link, type, codeType, gwtClass, localizable, and an optional
 * roles attribute (comma separated group names). An element with roles is shown only to members of
 * one of those groups; a folder left empty is dropped.
 */
public class NavigationUtil {
    private final List<String> roles;

    public NavigationUtil(String userName, List<String> roles) {
        this.roles = roles;
    }

    /** The root folder with the folders and items the user may see. */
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
        for (String role : allowed.split(",")) {
            if (roles.contains(role.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLocalizable(Element e) {
        return !"false".equals(e.getAttributeValue("localizable"));
    }
}
