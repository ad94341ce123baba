package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFRichMediaCommand extends PDFCosDictionary
{
    protected PDFRichMediaCommand(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * script is checked before the dictionary is created, so a rejected call adds nothing to
     * pdfDoc.
     */
    public static PDFRichMediaCommand newInstance(PDFDocument pdfDoc, ASName script)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if (null == script) {
            throw new PDFInvalidParameterException("script is required when creating newInstance of PDFRichMediaCommand.");
        }
        CosDictionary cosObj = PDFCosObject.newCosDictionary(pdfDoc);
        PDFRichMediaCommand pdfRMc = new PDFRichMediaCommand(cosObj);
        // Type is written first, then the required C entry through setScript.
        pdfRMc.setDictionaryNameValue(ASName.k_Type, ASName.k_RichMediaCommand);
        pdfRMc.setScript(script);
        return pdfRMc;
    }

    /**
     * Returns null when there is no object. Otherwise it reuses a wrapper cached for this class,
     * or builds a new one.
     */
    public static PDFRichMediaCommand getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }             
            PDFRichMediaCommand pdfRMc = PDFCosObject.getCachedInstance(cosObj, PDFRichMediaCommand.class);
       
        if (pdfRMc == null) {        
            pdfRMc = new PDFRichMediaCommand(cosObj);
        }               
        return pdfRMc;
    }     

    /**
     * Returns the type entry of this dictionary.
     *
     * @throws PDFIOException
     *                      If an I/O error occurs.
     * @throws PDFSecurityException
     *                      If a security error occurs.
     * @return Type of the dictionary
     */
    public ASName getType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Sets the script for the command.
     *
     * @throws PDFIOException
     *                      If an I/O error occurs.
     */
    public void setScript(ASName values)
        throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        // C holds the script name; setting it again replaces the earlier value.
        setDictionaryNameValue(ASName.k_C, values);
    }

    /**
     * Returns the script for the command.
     * 
     * @return Script name of the command
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public ASName getScript()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_C);
    }


    /**
     * Sets the arguments for the command.
     */
    public void setArguments(ASName values)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Every setArguments overload writes the same A key, so the last call wins and decides the
        // stored type: name, boolean, integer or real.
        setDictionaryNameValue(ASName.k_A, values);
    }

    /**
     * Sets the arguments for the command.
     */
    public void setArguments(boolean values)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_A, Boolean.valueOf(values));
    }

    /**
     * Sets the arguments for the command.
     */
    public void setArguments(Integer values)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // A null Integer throws NullPointerException on intValue before anything is written.
        setDictionaryIntValue(ASName.k_A, values.intValue());
    }

    /**
     * Sets the arguments for the command.
     */
    public void setArguments(Double values)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // A null Double throws the same way, before anything is written.
        setDictionaryDoubleValue(ASName.k_A, values.doubleValue());
    }

    /**
     * Returns the arguments for the command.
     * 
     * @return Value of the arguments entry
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public Object getArguments()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Returns Object because A may hold any of the types the overloads write; callers must
        // check the type before casting.
        return getDictionaryValue(ASName.k_A);
    }
}
