/*
 * Holds one plist string's text exactly as gathered between its tags, with no trimming.
 */
package com.obvato.dto.plistparser.domain;

/**
 * A plist string value.
 */
public class PString extends PListObject {
    private final String value;

    public PString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
