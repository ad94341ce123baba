/*
 * Groups the TextObject instances inside one marked-content section together with its identifier.
 * The TextObjectList takes its error-ignoring flag from the first text object or from the caller.
 * mcid stays -1 until setMcid is called.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

public class MarkedContentObject
{
    public MarkedContentObject(final TextObject textObject)
        throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
    {
        // The list is created with the text object's ignoreErrors setting before that object is
        // added.
        this (textObject.ignoreErrors());
        textObjects.add(textObject);
    }

    public MarkedContentObject(boolean ignoreErrors)
    {
        textObjects = new TextObjectList(ignoreErrors);
    }
    
    public MarkedContentObject()
    {
    	textObjects = new TextObjectList(false);	
    }

    public void addTextObject(final TextObject textObject)
    {
        // Appends to whichever list is current, including one installed by setTextObjects.
        textObjects.add(textObject);
    }
    
    public String toString()
    {
        return textObjects.toString();
    }

    // Clients are responsible for increments as needed
    public int getMcid()
    {
		return mcid;
	}

    // Clients responsible for sane values
	public void setMcid(final int mcIdValue)
	{
		this.mcid = mcIdValue;
        return;
	}
    
    /**
     * 
     * @return Modifiable list of text objects
     */
    public TextObjectList getTextObjects()
    {
        return textObjects;
    }

    public void setTextObjects(final TextObjectList objectList)
    {
        this.textObjects = objectList;
        return;
    }
   
    /**
     * -1 remains the value until a caller assigns one.
     */
    private int mcid = -1;
    private TextObjectList textObjects;
}
