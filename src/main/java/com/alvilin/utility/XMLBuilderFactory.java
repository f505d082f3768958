package com.alvilin.utility;

import org.jdom.input.SAXBuilder;

/** Creates the XML parsers of the server. */
public final class XMLBuilderFactory {
    private XMLBuilderFactory() {
    }

    /** A non-validating parser that reads no external entities or DTDs. */
    public static SAXBuilder getSAXBuilder() {
        SAXBuilder builder = new SAXBuilder(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }
}
