/*
 * Base record for every redaction report passed to a handler. It holds the object type, page
 * number and object number, and its toString prints the type plus only those numbers that look
 * set. Subclasses use the three-argument constructor and append their own lines to
 * super.toString().
 */
package com.adobe.pdfjt.services.redaction.handler;

/**
 * A RedactedObjectInfo that gets reported back for all redacted objects.
 * 
 *
 */
public abstract class RedactedObjectInfo
{
    private RedactedObjectType redactedObjectType;

    private int pageNumber = -1;
    //This is the number used in things like "35 0 obj".
    private int objectNumber;

    protected RedactedObjectInfo(int pageNumber, RedactedObjectType redactedObjectType, int objectNumber)
    {
        // Chains to the one-argument constructor to set the type, then overwrites the page default
        // of -1.
        this(redactedObjectType);
        this.pageNumber = pageNumber;
        this.objectNumber = objectNumber;
    }

    /**
     * Leaves the page at -1 and the object number at 0, and toString skips both values.
     */
    protected RedactedObjectInfo(RedactedObjectType redactedObjectType)
    {
        this.redactedObjectType = redactedObjectType;
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    public int getObjectNumber()
    {
        return objectNumber;
    }

    public RedactedObjectType getRedactedObjectType()
    {
        return redactedObjectType;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("RedactedObjectType: ");
        sb.append(getRedactedObjectType());
        // A page of 0 is printed but an object number of 0 is not, because the tests are >= 0 and
        // > 0.
        if (pageNumber >= 0)
            sb.append("\nPage number: ").append(getPageNumber());
        if (objectNumber > 0)
            sb.append("\nObject number: ").append(getObjectNumber());

        return sb.toString();
    }
}
