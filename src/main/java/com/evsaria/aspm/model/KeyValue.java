/*
 * Mutable string pair: the constructor fixes the key, while setValue replaces the value in place.
 */
package com.evsaria.aspm.model;

public class KeyValue {

    String key;
    String value;

    public KeyValue(String key, String value) {
        this.key=key;
        this.value=value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value){
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
