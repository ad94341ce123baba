/*
 * Mutable box around one boolean, so code sharing an instance sees every setValue change.
 */
package com.adobe.pdfjt.core.util;

/**
 * <p>
 * BooleanHolder wraps a mutable boolean value.
 */
public class BooleanHolder {
    private boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return this.value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
