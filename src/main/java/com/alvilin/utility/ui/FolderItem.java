package com.alvilin.utility.ui;

/** An entry of the console navigation that opens a page. */
public class FolderItem extends FolderNode {
    private final String link;
    private String type;
    private String codeType;
    private String gwtClass;

    public FolderItem(String name, String link) {
        super(name);
        this.link = link;
    }

    FolderItem(String name, String link, String type, String codeType, String gwtClass) {
        this(name, link);
        this.type = type;
        this.codeType = codeType;
        this.gwtClass = gwtClass;
    }

    public String getLink() {
        return link;
    }

    /** E.g. gwt or url. */
    public String getType() {
        return type;
    }

    /** E.g. panel. */
    public String getCodeType() {
        return codeType;
    }

    public String getGwtClass() {
        return gwtClass;
    }
}
