/*
 * Holds one struct field's name, value type and array kind; there are no setters, so all three are
 * fixed once the constructor returns.
 */
package com.adobe.pdfjt.services.pdfa2.xmp;

/**
 * One named field of a struct type. arrayType stays NONE unless the three-argument constructor
 * sets it, e.g. SEQ for a list field.
 */
public class XMPField
{
    private String fieldName;
    private RDFArrayTypes arrayType = RDFArrayTypes.NONE;
    private XMPValueType valueType;

    public XMPField(String fieldName, XMPValueType valueType)
    {
        this.fieldName = fieldName;
        this.valueType = valueType;
    }

    public XMPField(String fieldName, XMPValueType valueType, RDFArrayTypes arrayType)
    {
        // Chained first so the name and value type are set before the array kind replaces the NONE
        // default.
        this(fieldName, valueType);
        this.arrayType = arrayType;
    }

    public String getFieldName()
    {
        return fieldName;
    }
    
    public XMPValueType getValueType()
    {
    	return valueType;
    }
    
    public RDFArrayTypes getArrayType()
    {
    	return arrayType;
    }
}
