/*
 * Holds a name, a label and an Android icon resource id, all set once by the constructor.
 */
package com.evsaria.aspm.model;

public class NamedCount {

    String name,label;
    int iconResId;

    public NamedCount(String name, String label, int iconResId) {
        this.name=name;
        this.label=label;
        this.iconResId=iconResId;
    }

    public String getName() {
        return name;
    }
    public int getIconResId() {
        return iconResId;
    }
}
