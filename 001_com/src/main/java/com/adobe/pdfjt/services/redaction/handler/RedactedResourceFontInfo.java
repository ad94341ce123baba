/*
 * Reports a redacted font resource with type FONT, adding its subtype, its name and whether it was
 * fully redacted. The constructor is protected, so instances are built within this package.
 * RedactedResourceInfo.getInstance builds one by passing the font's base font as the name and true
 * for fully redacted.
 */
package com.adobe.pdfjt.services.redaction.handler;

import com.adobe.pdfjt.core.types.ASName;

/**
 * A RedactedResourceFontInfo that gets reported back when a resource font is redacted.
 * 
 *
 */
public class RedactedResourceFontInfo extends RedactedResourceInfo
{
    private ASName subType;
    private ASName name;

    private boolean fullyRedacted;

    public ASName getSubType()
    {
        return subType;
    }
    
    public ASName getName()
    {
        return name;
    }

    protected RedactedResourceFontInfo(int pageNumber, ASName subType, ASName name,
            boolean fullyRedacted, int objectNumber)
    {
        super(pageNumber, RedactedObjectType.FONT, objectNumber);
        this.subType = subType;
        this.name = name;
        this.fullyRedacted = fullyRedacted;
    }

    public boolean isFullyRedacted()
    {
        return fullyRedacted;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder(super.toString());
        // All three fields are appended even when the subtype or name is null.
        sb.append("\nSubType: ").append(getSubType()).append("\nName: ").append(getName())
                .append("\nFullyRedacted: ").append(isFullyRedacted());

        return sb.toString();
    }
}
