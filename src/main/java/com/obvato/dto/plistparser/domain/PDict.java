package com.obvato.dto.plistparser.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist dict: its keys mapped to their values, in document order.
 */
public class PDict extends PListObject {
    private final Map<String, PListObject> configMap = new LinkedHashMap<String, PListObject>();

    public void put(String key, PListObject value) {
        configMap.put(key, value);
    }

    public Map<String, PListObject> getConfigMap() {
        return configMap;
    }

    /** The array stored under the key, or null when there is none. */
    public PArray getConfigurationArray(String key) {
        PListObject value = configMap.get(key);
        return value instanceof PArray ? (PArray) value : null;
    }
}
