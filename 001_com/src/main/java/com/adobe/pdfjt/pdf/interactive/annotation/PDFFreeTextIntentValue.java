/*
 * Defines the two intent values a FreeText annotation can carry, each a single shared instance
 * that wraps a name, and maps an intent string back to one of them.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.types.ASName;

/**
 * <p>
 * FreeText Annotations Intent Values.
 * </p>
 */
public final class PDFFreeTextIntentValue extends PDFIntentValue
{
    private PDFFreeTextIntentValue(ASName name){
        super(name);
    }
    
    static PDFFreeTextIntentValue getInstance(String name){
        if (name.equals(FreeTextCallout.getName().asString(true))) {
            return FreeTextCallout;
        }
        else if (name.equalsIgnoreCase(FreeTextTypeWriter.getName().asString(true)))  { 
            return FreeTextTypeWriter;
        }
        // Any other string yields null.
        return null;
    }
    
    /** Free Text Callout Intent. */
    public static final PDFFreeTextIntentValue FreeTextCallout = 
        new PDFFreeTextIntentValue(ASName.create("FreeTextCallout"));
    
    /** Free Text TypeWriter Intent. */
    public static final PDFFreeTextIntentValue FreeTextTypeWriter = 
        new PDFFreeTextIntentValue(ASName.create("FreeTextTypeWriter"));
}
