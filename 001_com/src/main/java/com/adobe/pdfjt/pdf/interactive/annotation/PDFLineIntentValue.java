/*
 * Defines the two intent values a Line annotation can carry, each a single shared instance that
 * wraps a name, and maps an intent string back to one of them.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.types.ASName;

/**
 * <p>
 * Line Annotations Intent Values.
 * </p>
 */
public final class PDFLineIntentValue extends PDFIntentValue
{
    private PDFLineIntentValue(ASName name){
        super(name);
    }
    
    /**
     * Matching is case-sensitive. Any other string yields null, and a null string throws
     * NullPointerException.
     */
    static PDFLineIntentValue getInstance(String name){
        if (name.equals(LineArrow.getName().asString(true))) {
            return LineArrow;
        }
        else if (name.equals(LineDimension.getName().asString(true)))  { 
            return LineDimension;
        }
        return null;
    }
    
    /** Line Arrow Intent. */
    public static final PDFLineIntentValue LineArrow = 
        new PDFLineIntentValue(ASName.create("LineArrow"));
    
    /** Line Dimension Intent. */
    public static final PDFLineIntentValue LineDimension = 
        new PDFLineIntentValue(ASName.create("LineDimension"));
}
