/*
 * Stand-in for an obfuscated analytics class, under its given name: it collects the fields of
 * one hit, which a() hands back as a map for p.a(Map).
 */
package com.google.b.a.a;

import java.util.HashMap;
import java.util.Map;

public final class au {
    private final Map<String, String> fields = new HashMap<String, String>();

    private au() {
    }

    public static au a(String category, String action, String label, Long value) {
        au hit = new au();
        hit.fields.put("category", category);
        hit.fields.put("action", action);
        hit.fields.put("label", label);
        hit.fields.put("value", value == null ? null : value.toString());
        return hit;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
