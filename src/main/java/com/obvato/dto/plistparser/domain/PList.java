package com.obvato.dto.plistparser.domain;

/**
 * A parsed property list: the value directly inside the plist element.
 */
public class PList {
    private final PListObject rootElement;

    public PList(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    public PListObject getRootElement() {
        return rootElement;
    }
}
