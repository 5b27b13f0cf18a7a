package com.obvato.dto.plistparser.domain;

/**
 * A value of a property list: a dict, an array or a string.
 */
public abstract class PListObject {
}
