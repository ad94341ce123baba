/*
 * Base class for markup annotations that maps typed getters and setters onto entries of the
 * annotation dictionary. Some getters return a default when their entry is missing: opacity 1.0
 * and reply type "R". Passing null to those setters removes the entry, which brings the default
 * back. Intent writes pass through isIntentTypeValid, which subclasses may override to reject
 * values. applyRotation rotates the annotation rectangle, and the popup rectangle when a popup
 * exists, using one page size and one rotation.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

/**
 * Abstract; the PDFAnnotationWithIntent contract is met by getIntent, setIntent and hasIntent
 * below.
 */
public abstract class PDFAnnotationMarkup extends PDFAnnotation implements PDFAnnotationWithIntent
{
    protected PDFAnnotationMarkup(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        super(cosObj);
    }

    protected PDFAnnotationMarkup(PDFDocument pdfDoc) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        super(pdfDoc);
    }

    public String getTitle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryTextStringValue(ASName.k_T);
    }


    public void setTitle(String value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The value is wrapped as a text string of this document before being stored under T.
        PDFText text = PDFText.createString(getPDFDocument(), value);
        setDictionaryTextValue(ASName.k_T, text);
    }

    public boolean hasPopup() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Popup);
    }

    public PDFAnnotationPopup getPopup() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return PDFAnnotationPopup.getInstance(getDictionaryCosObjectValue(ASName.k_Popup));
    }

    public void setPopup(PDFAnnotationPopup popupAnnot) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        this.setDictionaryValue(ASName.k_Popup, popupAnnot);
    }

    public boolean hasOpacity() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_CA);
    }

    /**
     * A missing CA entry reads as 1.0, so this never returns null; use hasOpacity to tell a stored
     * value from the default.
     */
    public Number getOpacity() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Number retNum = getDictionaryNumericValue(ASName.k_CA);
        if (retNum == null)
        {
            retNum = 1.0;
        }
        return retNum;
    }


    /**
     * Null removes CA, so getOpacity reports 1.0 again; any other Number is stored as a double, so
     * an Integer 1 is written as 1.0.
     */
    public void setOpacity(final Number value) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        if (value == null)
        {
            removeValue(ASName.k_CA);
        }
        else
        {
            setDictionaryDoubleValue(ASName.k_CA, value.doubleValue());
        }
    }


    public String getRichContents() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
       // RC may hold either a text string or a stream, and this read accepts both forms.
       return getDictionaryTextStringOrStreamValue(ASName.k_RC);
    }

    public void setRichContents(String value) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryStringOrStreamValue(ASName.k_RC, value);
    }

    public boolean hasCreationDate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_CreationDate);
    }

    public ASDate getCreationDate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_CreationDate);
    }

    public void setCreationDate(String value) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // The value is written as text exactly as given, without date formatting;
        // getCreationDateAsString reads it back whether or not it parses as a date.
        PDFText text = PDFText.createString(getPDFDocument(), value);
        setDictionaryTextValue(ASName.k_CreationDate, text);
    }

    /**
     * Get CreationDate as string.
     *
     * PDF spec allows both string and date. This method handles both cases.
     *
     * @return String  the creation date.
     */
    public String getCreationDateAsString() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The empty string is what callers get when no date or string value can be read.
        String strRetVal = "";

        try
        {
            // it is can be date value
            ASDate dtValue = getCreationDate();
            // A null date leaves the empty-string result in place.
            if (dtValue != null)
            {
                strRetVal = dtValue.asString();
            }
        }
        catch (Exception e)
        {
            // it can be a string value
            CosString cosString = (CosString) this.getDictionaryCosObjectValue(ASName.k_CreationDate);
            // Reached after any exception from the date read; the raw string is then returned as
            // stored.
            if (cosString != null)
            {
                strRetVal = cosString.asString();
            }
        }

        return strRetVal;
    }


    public boolean hasSubject() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Subj);
    }

    public String getSubject() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryTextStringValue(ASName.k_Subj);
    }

    public void setSubject(String value) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Written with setDictionaryStringValue, unlike the title, which goes through PDFText; it
        // is read back with getDictionaryTextStringValue.
        setDictionaryStringValue(ASName.k_Subj, value);
    }

    public PDFAnnotation getInReplyTo() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Resolved through the factory, so the result is whatever annotation class the factory
        // picks for the IRT dictionary.
        return PDFAnnotationFactory.getInstance(getDictionaryCosObjectValue(ASName.k_IRT));
    }

    public void setInReplyTo(PDFAnnotation pdfAnnot) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryValue(ASName.k_IRT, pdfAnnot);
    }

    public String getReplyType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // "R" is the default when RT is absent; otherwise the stored name's string form is
        // returned.
        String typeStr = "R";
        ASName typeName = getDictionaryNameValue(ASName.k_RT);
        if (typeName != null)
        {
            typeStr = typeName.asString(true);
        }
        return typeStr;
    }

    public void setReplyType(String value) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Null removes RT, so getReplyType falls back to "R".
        if (value == null)
        {
            removeValue(ASName.k_RT);
        }
        else
        {
            setDictionaryNameValue(ASName.k_RT, ASName.create(value));
        }
    }

    @Override
    public String getIntent()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASName intentAsName = getDictionaryNameValue(ASName.k_IT);
        // No default here: an absent IT gives null.
        if (intentAsName == null)
        {
            return null;
        }
        else
        {
            return intentAsName.asString(true);
        }
    }

    /**
     * Hook for subclasses to restrict intents; this base version accepts every value, including
     * null.
     */
    protected boolean isIntentTypeValid(String value)
    {
        // So far there are no validation constraint for Markup annotation.
        return true;
    }

    @Override
    public void setIntent(String value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A rejected value leaves IT unchanged and raises no exception.
        if (isIntentTypeValid(value) == true)
        {
            setDictionaryNameValue(ASName.k_IT, ASName.create(value));
        }
    }

    @Override
    public boolean hasIntent()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_IT);
    }

    public PDFExData getExData() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The result of PDFExData.getInstance is cast to PDFExData.
        return (PDFExData) PDFExData.getInstance(getDictionaryDictionaryValue(ASName.k_ExData));
    }

    public void setExData(PDFExData value) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryValue(ASName.k_ExData, value);
    }

    public boolean hasExData() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_ExData);
    }

    /**
     * Rotates this annotation's rectangle, and the popup's rectangle when one exists, within a
     * page of ownerPageSize. The rectangle values go to PDFAnnotationUtils.rotatePoints, and the
     * first four results become the new lower-left and upper-right corners.
     */
    @Override
    public void applyRotation(PDFRectangle ownerPageSize, int rotation) throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFInvalidParameterException
    {
        double ownerPageHeight;
        double ownerPageWidth;
        double[] newLLURVertices;
        double[] newLLURVertices0 = null;
        int oldRotation;
        PDFAnnotationPopup popupAnn;

        // A rotation of 0 means "use the annotation's stored rotation", so an explicit 0 cannot
        // override a nonzero stored value; any other rotation is used as given.
        if (rotation == 0)
        {
            oldRotation = this.getRotation();
        }
        else
        {
            oldRotation = rotation;
        }

        ownerPageHeight = ownerPageSize.height();
        ownerPageWidth = ownerPageSize.width();

        // The popup is fetched before either rectangle is replaced, so both new rectangles are
        // computed from the original values.
        popupAnn = this.getPopup();
        newLLURVertices = PDFAnnotationUtils.rotatePoints(this.getRect().getValues(), ownerPageWidth, ownerPageHeight, oldRotation);
        if (popupAnn != null)
        {
            // Uses the same page width, height and rotation as the annotation's own rectangle, so
            // the two stay aligned.
            newLLURVertices0 =
                PDFAnnotationUtils.rotatePoints(this.getPopup().getRect().getValues(), ownerPageWidth, ownerPageHeight, oldRotation);
        }
        // Replaces the rectangle with a new one created in this document.
        this.setRect(PDFRectangle.newInstance(getPDFDocument(), newLLURVertices[0], newLLURVertices[1],
                newLLURVertices[2], newLLURVertices[3]));
        if (popupAnn != null)
        {
            this.getPopup().setRect(PDFRectangle.newInstance(getPDFDocument(), newLLURVertices0[0],
                    newLLURVertices0[1], newLLURVertices0[2], newLLURVertices0[3]));
        }
    }
}
