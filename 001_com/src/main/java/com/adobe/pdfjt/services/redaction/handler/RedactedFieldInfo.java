/*
 * Reports a redacted form field by subtype and an optional name. The page number is fixed at -1,
 * which fails the base toString's zero check, so no page line is ever printed for a field.
 */
package com.adobe.pdfjt.services.redaction.handler;

import com.adobe.pdfjt.core.types.ASName;

/**
 * A RedactedObjectInfo that gets reported back when a field is redacted.
 *
 */
public class RedactedFieldInfo extends RedactedObjectInfo {
    private ASName subType;
    private String name;

    public String getName() {
        return name;
    }

    public RedactedFieldInfo(ASName subType, String name, int objectNumber) {
        super(-1, RedactedObjectType.FIELD, objectNumber);

        this.subType = subType;
        this.name = name;
    }

    public ASName getSubType() {
        return subType;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("\nSubType: ").append(getSubType());
        // A null name is left out instead of printed as "null", while the subtype line is always
        // written.
        if (name != null) {
            sb.append("\nName: ").append(getName());
        }

        return sb.toString();
    }
}
