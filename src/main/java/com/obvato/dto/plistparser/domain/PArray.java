/*
 * Keeps a plist array's values in the order add is called, which the handler makes document order;
 * get follows List indexing, from 0.
 */
package com.obvato.dto.plistparser.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist array: its values in document order.
 */
public class PArray extends PListObject {
    private final List<PListObject> values = new ArrayList<PListObject>();

    public void add(PListObject value) {
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    public PListObject get(int index) {
        return values.get(index);
    }
}
