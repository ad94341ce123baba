package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFText;

import java.io.IOException;

/**
 * JavaScript action; the script sits under JS as either a text string or a stream.
 */
public class PDFActionJavaScript
    extends PDFActionForm
{
    /**
     * Constructor to create a PDFAction from an existing CosObject.
     * <p>
     * This new PDFAction is now attached to the
     * PDF document associated with the CosObject.
     * CosObject should be a valid PDF CosDictionary object and a
     * ValidpdfEntry should be set to a valid pdfAttributeEntry.
     * @param valueEntry  The original CosObject cos entry
     * @exception PDFInvalidDocumentException If the given CosObject
     *            does not represent valid PDF document object.
     *
     */

    private PDFActionJavaScript(CosObject valueEntry)
    throws PDFInvalidDocumentException
    {
        super(valueEntry);
    }

    /**
     * Constructor to create a PDFActionJavaScript from a PDFText object.
     * @param destDoc document associated with the action
     * @param js  JavaScript text
     * @exception PDFIOException Indicates an Input Output Exception
     * @exception PDFInvalidDocumentException IF the input document is invalid
     * @exception PDFSecurityException IF there is a security permission exception.
     *
     */
    private PDFActionJavaScript(PDFDocument destDoc, PDFText js)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(destDoc);
        setSubtype(ASName.k_JavaScript);
        // The text form is written directly under JS, while the stream constructor goes through
        // setJavaScript.
        setDictionaryValue(ASName.k_JS,
                           js);
    }


    /**
     * Constructor to create a PDFActionJavaScript from a PDFStream object.
     * @param destDoc document associated with the action
     * @param js  stream holding the JavaScript
     * @exception  PDFIOException - Indicates an io exception.
     * @exception PDFInvalidDocumentException If the given document
     *            is not valid.
     *
     */
    private PDFActionJavaScript(PDFDocument destDoc, PDFStream js)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(destDoc);
        setSubtype(ASName.k_JavaScript);
        setJavaScript(destDoc,
                      js);
    }

    /**
        Get a pointer to the PDFActionJavascript object
        associated with the given General PDF COS instance.
        @param baseObject must be a valid PDF COS dictionary object.
     */
    public static PDFActionJavaScript getInstance(CosObject baseObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(baseObject) == null)
        {
            return null;
        }

        // A cached wrapper for this COS object is reused; a new one is built only when none is
        // found.
        PDFActionJavaScript thisObj = PDFCosObject.getCachedInstance(baseObject, PDFActionJavaScript.class);
        if (thisObj == null)
        {
            thisObj = new PDFActionJavaScript(baseObject);
        }

        return thisObj;
    }

    public static PDFActionJavaScript newSkeletonInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosDictionary cosDictObj = PDFCosObject.newCosDictionary(pdfDoc);
        cosDictObj.put(ASName.k_Type,
                       ASName.k_Action);
        cosDictObj.put(ASName.k_S,
                       ASName.k_JavaScript);
        // Goes through getInstance rather than the constructor, unlike the other action classes
        // here, so the cache lookup also applies to the new dictionary.
        return getInstance(cosDictObj);
    }



    /*********************************
     * Public Methods.
     *********************************/
    ///////
    // newInstances
    ///////
    public static PDFActionJavaScript newInstance(PDFDocument pdfDoc,
                                                  PDFText js)
        throws PDFIOException,
               PDFInvalidDocumentException,
               PDFSecurityException
    {
        // JS is required, so a null text is refused with PDFInvalidDocumentException.
        if (js == null)
        {
            throw new PDFInvalidDocumentException("JS is a required key");
        }

        return new PDFActionJavaScript(pdfDoc,
                                                 js);
    }


    public static PDFActionJavaScript newInstance(PDFDocument pdfDoc,
                                                  PDFStream js)
        throws PDFIOException,
               PDFInvalidDocumentException,
               PDFSecurityException
    {
        if (js == null)
        {
            throw new PDFInvalidDocumentException("JS is a required key");
        }

        return new PDFActionJavaScript(pdfDoc,
                                       js);
    }


    public static PDFActionJavaScript newInstance(PDFDocument pdfDoc,
                                                  InputByteStream jsStream)
        throws PDFIOException,
               PDFInvalidDocumentException,
               PDFSecurityException
    {
        // Unlike the PDFText and PDFStream overloads, a null byte stream returns null instead of
        // throwing.
        if (jsStream == null)
        {
            return null;
        }

        // The stream object is created in the document before its data is read, so a read failure
        // comes after it exists.
        PDFStream stream = PDFStream.newInstance(pdfDoc);

        try
        {
            stream.setStreamData(jsStream.toInputStream());
        }
        catch (IOException e)
        {
            // The checked IOException is rethrown as the PDFIOException this method declares.
            throw new PDFIOException(e);
        }

        return PDFActionJavaScript.newInstance(pdfDoc,
                                               stream);

    }


    /**
     * JavaScript code to be executed.
     */
    public String getJavaScriptString() throws PDFInvalidDocumentException,
            PDFSecurityException,
            PDFIOException
    {
        // JS is read as either a text string or a stream; only when that gives null is the
        // JavaScript key tried as a text string.
        if (getDictionaryTextStringOrStreamValue(ASName.k_JS) != null)
        {
            return getDictionaryTextStringOrStreamValue(ASName.k_JS);
        }
        else
        {
            return getDictionaryTextStringValue(ASName.k_JavaScript);
        }
    }



    /**
     * Sets the JavaScript code to be executed as a text string;
     * a null string removes it.
     */
    public void setJavaScript(PDFDocument pdfDoc, String str)
        throws PDFInvalidDocumentException,
               PDFSecurityException,
               PDFIOException
    {
        if (str == null)
        {
            // A null string removes JS rather than storing an empty entry.
            removeValue(ASName.k_JS);
        }
        else
        {
            setDictionaryTextValue(ASName.k_JS,
                                   PDFText.newInstance(str,
                                                       true,
                                                       pdfDoc));
        }
    }



    /**
     * Sets the JavaScript code to be executed as a stream;
     * a null stream removes it.
     */
    public void setJavaScript(PDFDocument pdfDoc, PDFStream js)
        throws PDFInvalidDocumentException,
               PDFSecurityException,
               PDFIOException
    {

        if (js == null)
        {
            removeValue(ASName.k_JS);
        }
        else
        {
           // Stores the underlying COS stream, not the PDFStream wrapper.
           setDictionaryStreamValue(ASName.k_JS, js.getCosStream());
        }


    }


    public void removeJavaScript() throws PDFInvalidDocumentException,
                                          PDFIOException,
                                          PDFSecurityException
    {
        removeValue(ASName.k_JS);
    }



    /**
     * Returns the Name entry of this action.
     */

    public String  getName()  throws PDFInvalidDocumentException,
                                                   PDFSecurityException,
                                                   PDFIOException
    {
        return getDictionaryTextStringValue(ASName.k_Name);
    }



    /**
     * Sets the Name entry of this action; a null name is ignored.
     */
    public void  setName(String  name)  throws PDFInvalidDocumentException,
                                                 PDFSecurityException,
                                                 PDFIOException
    {
        // A null name leaves any existing Name entry in place; it is not removed.
        if (name != null)
        {
            setDictionaryStringValue(ASName.k_Name,
                                     name);
        }

    }




}
