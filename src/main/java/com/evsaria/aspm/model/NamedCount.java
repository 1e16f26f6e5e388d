package com.evsaria.aspm.model;

/**
 * Read-only after construction; the label has no getter.
 */
public class NamedCount {

    String name,label;
    int count;

    public NamedCount(String name, String label, int count) {
        this.name=name;
        this.label=label;
        this.count=count;
    }

    public String getName() {
        return name;
    }
    public int getCount() {
        return count;
    }
}
