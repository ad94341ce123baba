/*
 * Holds one mutable boolean, changed, which starts false; getChanged reads it and setChanged
 * writes it.
 */
package com.adobe.pdfjt.services.redaction.impl;

/**
 * The RedactionAdditionalInfo stores additional redaction information.
 */
class RedactionAdditionalInfo
{
    private boolean changed;

    boolean getChanged()
    {
        return changed;
    }

    void setChanged(boolean changed)
    {
        this.changed = changed;
    }
}
