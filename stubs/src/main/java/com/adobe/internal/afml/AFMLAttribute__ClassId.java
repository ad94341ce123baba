// Stand-in for com.adobe.internal.afml.AFMLAttribute__ClassId (the AFML text layout engine of Adobe, not served by any
// registry): the value classes of attributes.
package com.adobe.internal.afml;

public enum AFMLAttribute__ClassId {
    AttributeClassId_Unset, AttributeClassId_Length, AttributeClassId_EMLength, AttributeClassId_Percentage,
    AttributeClassId_Integer, AttributeClassId_Number, AttributeClassId_Keyword, AttributeClassId_String,
    AttributeClassId_Color;
}
