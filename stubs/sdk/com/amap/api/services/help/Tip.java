package com.amap.api.services.help;

/**
 * Stand-in for AMap's input tip: the name of a matching place.
 */
public class Tip {
    private final String name;

    Tip(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
