package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * PDF Variable Text represents the common variable text properties of
 * form fields: default appearance, default style, quadding and rich text.
 */
public class PDFVariableText extends PDFCosDictionary
{
    /**
     * Private constructor.
     *
     * @param cosObj  a Cos object such as a dictionary or reference, which will be the base.
     * @throws PDFInvalidDocumentException
     *           if cosObj is not a dictionary or reference.
     */
    private PDFVariableText(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

     /**
      * Create a variable text object from a Cos Object.
      *
      * @param cosObj  a Cos object such as a dictionary or reference
      * @return A variable text object based on cosObj -- returns null if cosObj is null.
      *
      * @throws PDFInvalidDocumentException
      *        if specified object is not a dictionary or reference
      */
    public static PDFVariableText getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
    	// A null Cos object, or one that is null-valued, returns null instead of throwing.
    	if (PDFCosObject.checkNullCosObject(cosObj) == null)
    	{
        	return null;
    	}
    	// The cached wrapper for this Cos object is reused when present. A new one is built only
    	// when none is cached.
    	PDFVariableText instance = PDFCosObject.getCachedInstance(cosObj,
                                                PDFVariableText.class);
    	if (instance == null)
    	{
        	instance = new PDFVariableText(cosObj);
    	}
    	return instance;
    }

    /**
     * Create a new PDF variable text from a PDFDocument object and provided parameters.
     *
     * @param doc          the PDFDocument owning the PDFVariableText
     * @param defaultAppearance the default appearance string.
     * @param defaultStyle    the default style entry string.
     * @param quadding the justified setting.
     * @param richText         the rich text string.
     *
     * @return PDFVariableText a new instance of a PDFVariableText.
     *
     * @throws PDFInvalidDocumentException
     *             if the specified object is not a dictionary or reference.
     *
     */
    public static PDFVariableText newInstance(PDFDocument doc,
                                              String defaultAppearance,
                                              String defaultStyle,
                                              int quadding,
                                              String richText)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary must exist before the setters below, since each of them writes into it.
        CosDictionary cosObj = PDFCosObject.newCosDictionary(doc);

        PDFVariableText instance = new PDFVariableText(cosObj);
        
        // Each setter skips a null value, and setQuadding skips a negative one. Those entries are
        // then left out of the new dictionary rather than written empty.
        instance.setDefaultAppearance (defaultAppearance);
        instance.setDefaultStyle (defaultStyle);
        instance.setQuadding(quadding);
        instance.setRichText(richText);
        
        return instance;
    }

    /**
     * Search for the default appearance, inherited from parent fields or
     * taken from the interactive form.
     *
     * @return implementation of a PDFDefaultAppearance.
     * @throws PDFInvalidDocumentException if not valid PDF
     * @throws PDFIOException if there's a problem reading in the contents of a dictionary
     * @throws PDFSecurityException if there's a security problem
     */
    public PDFDefaultAppearance getDefaultAppearance()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // DA is looked up on this node first and then up the Parent chain, and the nearest value
        // wins.
        CosObject cosObj =
            PDFCosUtils.getInheritableValue(ASName.k_DA, ASName.k_Parent, this);

        // The form-wide DA is used only when no node in the chain has one. With no interactive
        // form in the document, there is no default appearance.
        if(cosObj==null) // try from acroform...
        {
        	PDFInteractiveForm iForm = getPDFDocument().getInteractiveForm();
        	if(iForm==null)
        	{
        		return null;
        	}
        	cosObj = iForm.getDictionaryCosObjectValue(ASName.k_DA);
        	if(cosObj == null)
        	{
        		return null;
        	}
        }
        
        // A DA of the wrong type returns null here. It does not fall back to the form's DA.
        int objType = cosObj.getType();
        
        // only a string object holds a default appearance
        if (objType != CosObject.t_String)
        {
        	return null;
        }
        
        return PDFDefaultAppearance.getInstance(cosObj);
    }

    /**
     * Set the default appearance as a string.
     *
     * @param value a valid string that can be used to construct a PDFDefaultAppearance.
     * @throws PDFInvalidDocumentException if not valid PDF
     * @throws PDFIOException if there's a problem reading in the contents of a dictionary
     * @throws PDFSecurityException if there's a security problem
     */
    public void setDefaultAppearance(String value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null value leaves any existing DA untouched; it does not remove the entry.
        if ( value == null )
        {
            return;
        }

        setDictionaryStringValue(ASName.k_DA, value);
    }

    /**
     * Set the default appearance
     * @param da default appearance
     * @throws PDFInvalidDocumentException if not valid PDF
     * @throws PDFIOException if there's a problem reading in the contents of a dictionary
     * @throws PDFSecurityException if there's a security problem
     */
    public void setDefaultAppearance(PDFDefaultAppearance da)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ( da == null )
        {
            return;
        }

        setDictionaryValue (ASName.k_DA, da);
    }

    /**
     * Get the rich text string of an annotation; be mindful it could be a stream,
     * not just a string, as it's implemented as a textstring/stream.
     * If this is a widget annotation without its own value, the parent field's
     * value is used.
     *
     * @return the rich text string as read from the "RV" entry, or null
     * @throws PDFInvalidDocumentException document is not valid
     * @throws PDFIOException there's a problem reading the rich text string
     * @throws PDFSecurityException there's a security exception reading the rich text string
     */
    public String getRichText()
    		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	// RV on this dictionary takes precedence. The parent is consulted only when this node is
    	// an annotation without its own RV.
    	String richTextString = getDictionaryTextStringOrStreamValue(ASName.k_RV);
    	if(richTextString == null)
    	{
    		PDFFieldNode node = PDFFieldNode.getInstance(this.getCosObject());
    		
    		if (node.isAcrobatAnnotation())
    		{
    			node = node.getParent();
    			if(node != null)
    			{
    				richTextString = node.getDictionaryTextStringOrStreamValue(ASName.k_RV);
    			}
    		}
    	}
    	return richTextString;
    }
    
    /**
     * Set the rich text string on the field
     * @param richText
     * @throws PDFInvalidDocumentException, PDFIOException and PDFSecurityException
     */
    public void setRichText(String richText)
    		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	// A null richText is ignored, and any existing RV is kept.
    	if(richText != null)
    	{
    		// For an annotation, the value is written to the parent field instead, which is where
    		// getRichText falls back to. If the annotation has no parent, nothing is written.
    		PDFFieldNode node = PDFFieldNode.getInstance(getCosObject());
    		if(node.isAcrobatAnnotation())
    		{
    			node = node.getParent();
    		}
    		if(node != null)
    		{
    			node.setDictionaryStringOrStreamValue(ASName.k_RV, richText);
    		}
    	}
    }
    
    /**
     * Get the string denoting default styling.
     *
     * @return the default style, or null
     * @throws PDFInvalidDocumentException document is not valid
     * @throws PDFIOException there's a problem reading the default style
     * @throws PDFSecurityException there's a security exception reading the default style
     */
    public String getDefaultStyle()
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	return this.getDictionaryTextStringValue(ASName.k_DS);

    }
    
    /**
     *  Sets the default style string for this node.
     *  @param defaultStyleString the default style as a string
     *  @see #getDefaultStyle
     *  @throws PDFInvalidDocumentException
     */
    public void setDefaultStyle(String defaultStyleString)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null style leaves any existing DS entry unchanged.
        if(defaultStyleString != null)
        {
            this.setDictionaryStringValue(ASName.k_DS, defaultStyleString);
        }
    }
    
    /**
     * Get the quadding, or justification, applied to the contents of the
     * field.
     *
     * @return  Quaddingstate
     * @throws PDFInvalidDocumentException if not valid PDF
     * @throws PDFIOException if there's a problem reading in the contents of a dictionary
     * @throws PDFSecurityException if there's a security problem
     */
    public int getQuadding()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Q is inherited: this node first, then up the Parent chain.
        CosObject cosObj =
            PDFCosUtils.getInheritableValue(ASName.k_Q,
                                             ASName.k_Parent, this);
        // The form's default quadding applies only when no node in the chain has Q. With no
        // interactive form, the result is 0.
        if(cosObj==null) // read from acroform...
        {
        	PDFInteractiveForm iForm = getPDFDocument().getInteractiveForm();
        	if(iForm==null)
        	{
        		return 0;
        	}
        	return iForm.getDefaultQuadding();
        }
        
        // A Q of the wrong type returns 0. It does not fall back to the form default.
        int objType = cosObj.getType();

        // only a numeric object holds a quadding value
        if ( objType != CosObject.t_Numeric )
        {
            return 0;
        }

        // Fractional values are truncated, so 2.9 gives 2.
        Number num = cosObj.numberValue();
        return ( num == null ) ? 0 : num.intValue();
    }

    /**
     * Set the quadding, or justification, applied to the contents of the
     * field. Negative values are ignored.
     *
     * @param quadState the new quadding state to be set.
     * @throws PDFInvalidDocumentException if not valid PDF
     * @throws PDFIOException if there's a problem reading in the contents of a dictionary
     * @throws PDFSecurityException if there's a security problem
     */
    public void setQuadding(int quadState)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Negative values leave the current Q unchanged, while 0 is written. No upper bound is
        // checked, so a value such as 5 is stored as given.
        if ( quadState < 0 )
        {
            return;
        }

        setDictionaryIntValue(ASName.k_Q, quadState);
    }
}
