package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationScreen;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFMultimediaUtil;

/** A rendition action.
 */
public class PDFActionRendition extends PDFAction {
    /**
     * Wraps an existing rendition action dictionary. No subtype is written here, unlike the
     * document constructor.
     */
    private PDFActionRendition(final CosObject cosObject) throws PDFInvalidDocumentException {
        super(cosObject);
    }

    private PDFActionRendition(final PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(document);
        setSubtype(ASName.k_Rendition);
    }

    /**
     * Returns a PDFActionRendition instance from a cosObject.
     * @param cosObject CosObject
     * @return Cached instance of PDFActionRendition or a new one
     * @exception PDFInvalidDocumentException
     */
    public static PDFActionRendition getInstance(final CosObject cosObject) throws PDFInvalidDocumentException {
        // Null input returns null. A cached wrapper is reused before a new one is built.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }
        final PDFActionRendition j = getCachedInstance(cosObject, PDFActionRendition.class);
        return (j != null) ? j : new PDFActionRendition(cosObject);
    }

    /**
     * Returns a new PDFActionRendition instance.
     * @param document PDFDocument
     * @return New instance of PDFActionRendition
     * @exception PDFIOException, PDFInvalidDocumentException, PDFSecurityException
     */
    public static PDFActionRendition newInstance(final PDFDocument document)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        return new PDFActionRendition(document);
    }

    /**
     * Does this PDFActionRendition object have rendition?
     *
     * @return <tt>true</tt> if rendition was found otherwise false.
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasRendition() throws PDFInvalidDocumentException,
                                         PDFIOException,
                                         PDFSecurityException{
        return dictionaryContains(ASName.k_R);
    }

    /**
     * Returns the rendition value.
     * @return PDFRendition
     */
    public PDFCosDictionary getRendition() throws PDFInvalidDocumentException,
                                                  PDFIOException,
                                                  PDFSecurityException {
        // The R entry is passed to PDFMultimediaUtil under the kind "PDFRendition". The result is
        // typed only as PDFCosDictionary.
        return PDFMultimediaUtil
            .createPDFMultimediaObject("PDFRendition",
                    getDictionaryCosObjectValue(ASName.k_R));
    }

    /**
     * Returns the JS value as a String.
     * @return String
     */
    public String getJavaScriptString()
        throws PDFInvalidDocumentException,
               PDFSecurityException,
               PDFIOException {
        // JS is tried first, as either a text string or a stream. The JavaScript key is read only
        // when JS gives null.
        String jsString = getDictionaryTextStringOrStreamValue(ASName.k_JS);
        if (jsString != null){
            return jsString;
        }else{
            // The setters and removeJavaScript change only JS. A value under JavaScript therefore
            // survives removeJavaScript and is then returned here.
            return getDictionaryTextStringValue(ASName.k_JavaScript);
        }
    }

    /**
     * Sets the JS value of this PDFActionRendition.
     * @param document PDFDocument
     * @param js String JavaScript
     * @exception PDFInvalidDocumentException, PDFSecurityException, PDFIOException
     */
    public void setJavaScript(final PDFDocument document, String js)
        throws PDFInvalidDocumentException,
               PDFSecurityException,
               PDFIOException {
        // Null clears JS instead of throwing, unlike the required keys in other actions.
        if(js == null) {
            removeValue(ASName.k_JS);
        } else {
            final PDFText jsText = PDFText.newInstance(js, true, document);
            setDictionaryTextValue(ASName.k_JS, jsText);
        }
    }

    /**
     * Sets the JS value of this PDFActionRendition to a stream of JavaScript.
     * @param document PDFDocument
     * @param stream PDFStream
     * @exception PDFInvalidDocumentException, PDFSecurityException, PDFIOException
     */
    public void setJavaScript(final PDFDocument document, PDFStream stream)
        throws PDFInvalidDocumentException,
               PDFSecurityException,
               PDFIOException {
        if (stream == null)
            removeValue(ASName.k_JS);
        else
            setDictionaryStreamValue(ASName.k_JS, stream.getCosStream());
    }

    /**
     * Removes the JS value of this PDFActionRendition.
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void removeJavaScript()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException {
        removeValue(ASName.k_JS);
    }

    /**
     * Gets the OP value as an int.
     * @return int operation
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public int getOperation()
        throws PDFInvalidDocumentException,
               PDFSecurityException,
               PDFIOException {
        return getDictionaryIntValue(ASName.k_OP);
    }

    /**
     * Sets the OP value of this PDFActionRendition.
     * @param operation int
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public void setOperation(final int operation)
        throws PDFInvalidDocumentException,
               PDFSecurityException,
               PDFIOException {
        setDictionaryIntValue(ASName.k_OP, operation);
    }

    /**
     * Gets the AN value as an PDFAnnotationScreen.
     * @return PDFAnnotationScreen
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public PDFAnnotationScreen getAN()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException {
        // AN is wrapped as a screen annotation. Use hasAN to find out whether the key is present
        // at all.
        return PDFAnnotationScreen.getInstance(getDictionaryCosObjectValue(ASName.k_AN));
    }

    /**
     * Sets the AN value of the PDFActionRendition to the PDFAnnotationScreen.
     * @param an PDFAnnotationScreen
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     */
    public void setAN(final PDFAnnotationScreen an)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException {
        // The wrapper is passed on as given. No null check is made here, unlike the explicit null
        // branch in setJavaScript.
        setDictionaryValue(ASName.k_AN, an);
    }

    /**
     * Does this PDFActionRendition object have AN?
     *
     * @return <tt>true</tt> if AN was found otherwise false.
     * @exception PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     */
    public boolean hasAN() throws PDFInvalidDocumentException,
                                  PDFIOException,
                                  PDFSecurityException{
        return dictionaryContains(ASName.k_AN);
    }
}
