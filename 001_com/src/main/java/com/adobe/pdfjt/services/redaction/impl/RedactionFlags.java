/*
 * Flags for one content pass; getChanged reports change or removal, and reset leaves pathChanged
 * untouched.
 */
package com.adobe.pdfjt.services.redaction.impl;

class RedactionFlags
{
    // public but not shared :)
    public boolean changed;
    public boolean removed;
    public boolean pathChanged;

    public boolean getChanged()
    {
        return changed || removed;
    }

    public void reset()
    {
        changed = false;
        removed = false;
    }
}
