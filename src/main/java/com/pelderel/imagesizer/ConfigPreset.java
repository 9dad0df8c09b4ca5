/*
 * Holds one named size preset and orders presets by their order number, so sorting puts lower
 * numbers first.
 */
package com.pelderel.imagesizer;

public class ConfigPreset implements Comparable {

    public String name;

    public int order;

    public float height;

    public float width;

    public boolean editable;

    public String mask;
    
    public String toString() {
        return name;
    }

    public int compareTo(Object o) {
        ConfigPreset other = (ConfigPreset) o;
        // The sign decides the order: orders 2 and 5 give -3, so 2 sorts first.
        return this.order - other.order;
    }
}
