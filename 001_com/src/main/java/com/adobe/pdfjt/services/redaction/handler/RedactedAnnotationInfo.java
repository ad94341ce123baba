/*
 * Reports a redacted annotation. The base class carries the page and object numbers with the type
 * fixed to ANNOTATION, and this subclass adds the annotation subtype, which toString appends after
 * the base lines.
 */
package com.adobe.pdfjt.services.redaction.handler;

import com.adobe.pdfjt.core.types.ASName;

/**
 * A RedactedObjectInfo that gets reported back when an annotation is redacted.
 * 
 *
 */
public class RedactedAnnotationInfo extends RedactedObjectInfo
{
    private ASName subType;

    public RedactedAnnotationInfo(ASName subType, int pageNumber, int objectNumber)
    {
        super(pageNumber, RedactedObjectType.ANNOTATION, objectNumber);
        this.subType = subType;
    }

    public ASName getSubType()
    {
        return subType;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("\nSubType: ").append(getSubType());

        return sb.toString();
    }
}
