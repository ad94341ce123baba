package com.adobe.pdfjt.services.digsig;

/**
 * <p>The ObjectDigestMode can either be<br><br>
 *
 * Real<br>
 * Dummy<br>
 * None</p>
 * 
 */
public final class ObjectDigestMode
{
    private final String label;

    /**
     * The constructor is private, so Real, Dummy and None are the only instances and can be
     * compared by reference.
     */
    private ObjectDigestMode(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        // Returns the same text as the constant's field name, for example "Dummy".
        return label;
    }

    /**
     * <p>A real digest of the content of each external object is used.</p>
     */
    public static final ObjectDigestMode Real = new ObjectDigestMode("Real");
    /**
     * <p>A dummy digest is used for each external object.</p>
     */
    public static final ObjectDigestMode Dummy = new ObjectDigestMode("Dummy");
    /**
     * <p>No object digest is used.</p>
     */
    public static final ObjectDigestMode None = new ObjectDigestMode("None");
}
