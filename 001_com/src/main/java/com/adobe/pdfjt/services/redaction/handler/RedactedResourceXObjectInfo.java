/*
 * Reports a redacted XObject resource with type XOBJECT, adding the XObject subtype and a flag
 * saying whether it was fully redacted.
 */
package com.adobe.pdfjt.services.redaction.handler;

import com.adobe.pdfjt.core.types.ASName;

/**
 * A RedactedResourceXObjectInfo that gets reported back when a resource xobject is redacted.
 * 
 *
 */
public class RedactedResourceXObjectInfo extends RedactedResourceInfo
{
    private ASName subType;
    private boolean fullyRedacted;

    /**
     * Unlike the font report, this constructor is public, and the caller chooses fullyRedacted.
     */
    public RedactedResourceXObjectInfo(ASName subType, int pageNumber, boolean fullyRedacted, int objectNumber)
    {
        super(pageNumber, RedactedObjectType.XOBJECT, objectNumber);
        this.subType = subType;
        this.fullyRedacted = fullyRedacted;
    }

    public ASName getSubType()
    {
        return subType;
    }
    
    public boolean isFullyRedacted()
    {
        return fullyRedacted;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder(super.toString());
        // The subtype and flag follow the base lines, so output reads: type, then the page and
        // object numbers when set, then these two.
        sb.append("\nSubType: ").append(getSubType()).append("\nFullyRedacted: ").append(isFullyRedacted());

        return sb.toString();
    }
}
