/*
 * Wraps an int of item bits and offers a subset test plus value-based equality. Both constructors
 * are protected, so instances come only from subclasses or this package.
 */
package com.adobe.pdfjt.services.digsig;

/**
 * One or more items that a signature appearance can show, as the bits of a value.
 * The single items are the constants of SignatureAppearanceDisplayItemsSet.
 */
public class SignatureAppearanceDisplayItems
{
    /**
     * The bits of the items.
     */
    protected int value;

    protected SignatureAppearanceDisplayItems(int value)
    {
        this.value = value;
    }

    /**
     * Copies the items of val.
     */
    protected SignatureAppearanceDisplayItems(SignatureAppearanceDisplayItems val)
    {
        this.value = val.value;
    }

    /**
     * Whether every item of the given items is among these.
     */
    public boolean contains(SignatureAppearanceDisplayItems item)
    {
        // Subset test. With this value 0b0110, an item of 0b0100 gives 0b0100, which is true, and
        // an item of 0b1001 gives 0b0000, which is false. An item of value 0 is always contained.
        return (this.value & item.value) == item.value;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Any instance of this class or a subclass with the same bits is equal, so hashCode
        // returns the bits to stay consistent with it.
        return obj instanceof SignatureAppearanceDisplayItems && ((SignatureAppearanceDisplayItems) obj).value == value;
    }

    @Override
    public int hashCode()
    {
        return value;
    }
}
