/*
 * Holds channel settings as string pairs and parses them into typed values on each read. Every
 * typed getter returns null for an absent key.
 */
package com.mw.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {

    private Map<String, String> values;

    public SDKParams() {
        this.values = new HashMap<String, String>();
    }

    /**
     * Entries are copied into this object's own HashMap, so later changes to the passed map do not
     * show here; a null map gives empty params.
     */
    public SDKParams(Map<String, String> values) {
        this();
        if (values != null) {
            for (String key : values.keySet()) {
                put(key, values.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void put(String key, String value) {
        this.values.put(key, value);
    }

    public String getString(String key) {
        // An absent key gives null, and so does a key that was stored with a null value.
        if (values.containsKey(key)) {
            return values.get(key);
        } else {
            return null;
        }
    }

    public Integer getInt(String key) {
        String val = getString(key);
        // A non-numeric value throws NumberFormatException: "12" gives 12, but "abc" throws. The
        // float, double, long, short and byte getters behave the same way.
        return val == null ? null : Integer.parseInt(val);
    }

    public Float getFloat(String key) {
        String val = getString(key);
        return val == null ? null : Float.parseFloat(val);
    }

    public Double getDouble(String key) {
        String val = getString(key);
        return val == null ? null : Double.parseDouble(val);
    }

    public Long getLong(String key) {
        String val = getString(key);
        return val == null ? null : Long.parseLong(val);
    }

    public Boolean getBoolean(String key) {
        String val = getString(key);
        // Never throws for a present value: "TRUE" gives true, and any text other than "true" (in
        // any case) gives false.
        return val == null ? null : Boolean.parseBoolean(val);
    }

    public Short getShort(String key) {
        String val = getString(key);
        return val == null ? null : Short.parseShort(val);
    }

    public Byte getByte(String key) {
        String val = getString(key);
        return val == null ? null : Byte.parseByte(val);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // One "key=value" line per entry, in HashMap order rather than insertion order.
        for (String key : values.keySet()) {
            sb.append(key);
            sb.append("=");
            sb.append(values.get(key));
            sb.append("\n");
        }
        return sb.toString();
    }

}
