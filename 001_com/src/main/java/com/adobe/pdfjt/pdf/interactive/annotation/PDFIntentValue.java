package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.types.ASName;

/**
 * <p>
 * Base Abstract class for different Annotations intents.
 * </p>
 * <p>
 * <p>
 * Note: Currently supported subclasses are:<br>
 * <ul>
 * <li> {@link PDFFreeTextIntentValue}: Intent values for FreeText Annotation
 * <li> {@link PDFLineIntentValue}: Intent values for Line Annotation
 * </ul><br>
 * @see PDFFreeTextIntentValue 
 * @see PDFLineIntentValue 
 */

public abstract class PDFIntentValue 
{
    /** Name of the Intent . */
    private final ASName name;
    
    /**
     * Constructor accepting name of the Intent.
     * @param name name of the Intent.
     */
    protected PDFIntentValue(ASName name)
    {
        // The name is final, so an intent value never changes after construction.
        this.name = name;
    }

    /**
     * Return the name of the intent value.
     * @return the name of the intent value.
     */
    ASName getName()
    {
        return this.name;
    }

    /**
     * Return the intent value in string format.
     * @return the intent value in string format.
     */
    @Override
    public String toString()
    {
        // Gives the same string that the subclasses' getInstance methods match, so toString output
        // can be fed back to them.
        return getName().asString(true);
    }
}
