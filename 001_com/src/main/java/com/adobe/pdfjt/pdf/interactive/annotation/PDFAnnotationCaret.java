package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Caret markup annotation. It can carry a symbol (/Sy), a default appearance string (/DA) and a
 * fringe (/RD), which holds the insets between /Rect and the drawn caret.
 */
public class PDFAnnotationCaret extends PDFAnnotationMarkup
                                implements PDFAnnotationWithFringe
{
    /**
     * Wraps an existing annotation dictionary as it is and writes no /Subtype. Callers reach it
     * only through getInstance.
     */
    private PDFAnnotationCaret(CosObject cosObj)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObj);
    }

    /**
     * Factory method for creating a new PDFAnnotationCaret on the specified PDFDocument.
     * @param doc The new PDFAnnotationCaret <code>doc</code>.
     * @return Returns the new PDFAnnotationCaret that was created.
     */
    public static PDFAnnotationCaret newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationCaret(doc);
    }

    /**
     * Only newInstance uses this constructor. Writing /Subtype here marks the new dictionary as a
     * caret annotation.
     */
    private PDFAnnotationCaret(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(doc);
        setSubtype(ASName.k_Caret);
    }

    /**
     * Get the PDFAnnotationCaret instance for the given PDF COS object. If there
     * is no cached PDFAnnotationCaret with equivalent COS objects, a new 
     * PDFAnnotationCaret is instantiated and returned.
     * @param cosObject The inner PDF COS object
     */
    public static PDFAnnotationCaret getInstance(CosObject cosObject)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // No wrapper is built when checkNullCosObject gives null, so null input yields null rather
        // than an exception.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        // A cached wrapper is reused, so repeated lookups of one COS object give the same
        // PDFAnnotationCaret instance.
        PDFAnnotationCaret annoInstance = PDFCosObject.getCachedInstance(cosObject, PDFAnnotationCaret.class);
        if (annoInstance == null)
            annoInstance = new PDFAnnotationCaret(cosObject);

        return annoInstance;
    }

    /**
     * Returns whether the annotation has a /Sy key, the optional symbol
     * associated with the caret.
     * @return true if the annotation has a /Sy entry, false otherwise
     */
    public boolean hasSymbol() throws PDFInvalidDocumentException, PDFIOException,
                     PDFSecurityException
    {
        return dictionaryContains(ASName.k_Sy);
    }

    /**
     * Get the caret symbol.
     * @return The caret symbol or ASName.k_None if no symbol is defined.
     */
    public ASName getSymbol() throws PDFInvalidDocumentException, PDFIOException,
                                     PDFSecurityException
    {
        // Defaults to /None, so a missing /Sy reads the same as one that is not a name. Use
        // hasSymbol to tell them apart.
        ASName ret = ASName.k_None;
        CosObject value = getDictionaryCosObjectValue(ASName.k_Sy);
        if (value instanceof CosName)
            ret = ((CosName) value).nameValue();
        return ret;
    }

    /**
     * Set the caret symbol.
     *
     * @param symbol The caret symbol
     */
    public void setSymbol(ASName symbol)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_Sy, symbol);
    }

    /**
     * Reads /DA as a text string. The setter below stores it as a plain string.
     */
    public String getDefaultAppearance()
        throws 
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_DA);
    }

    public void setDefaultAppearance(String DA)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_DA, DA);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException {@inheritDoc}
     * @throws PDFIOException              {@inheritDoc}
     * @throws PDFSecurityException        {@inheritDoc}
     */
    @Override
    public double[] getFringe() throws
                                PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException
    {
        return FringeGetterSetter.getFringe(this);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException   {@inheritDoc}
     * @throws PDFIOException                {@inheritDoc}
     * @throws PDFInvalidParameterException  {@inheritDoc}
     * @throws PDFSecurityException          {@inheritDoc}
     */
    @Override
    public void setFringe(String inner, String outer) throws
                                                      PDFInvalidDocumentException,
                                                      PDFIOException,
                                                      PDFInvalidParameterException,
                                                      PDFSecurityException
    {
        FringeGetterSetter.setFringe(this, inner, outer);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException  {@inheritDoc}
     * @throws PDFIOException               {@inheritDoc}
     * @throws PDFInvalidParameterException {@inheritDoc}
     * @throws PDFSecurityException         {@inheritDoc}
     */
    @Override
    public void setFringe(double[] rDBorderInset) throws
                                                  PDFInvalidDocumentException,
                                                  PDFIOException,
                                                  PDFInvalidParameterException,
                                                  PDFSecurityException
    {
        FringeGetterSetter.setFringe(this, rDBorderInset);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException {@inheritDoc}
     * @throws PDFIOException              {@inheritDoc}
     * @throws PDFSecurityException        {@inheritDoc}
     */
    @Override
    public boolean hasFringe() throws PDFInvalidDocumentException, PDFIOException,
                                      PDFSecurityException
    {
        // Checks only that /RD is present, not that it holds valid insets.
        return dictionaryContains(ASName.k_RD);
    }

    /**
     * {@inheritDoc}
     *
     * @param matrix     {@inheritDoc}
     * @param brushWidth {@inheritDoc}
     * @throws PDFInvalidDocumentException   {@inheritDoc}
     * @throws PDFIOException                {@inheritDoc}
     * @throws PDFSecurityException          {@inheritDoc}
     * @throws PDFInvalidParameterException  {@inheritDoc}
     */
    @Override
    public void transformFringe(ASMatrix matrix, double brushWidth)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // The stored insets feed computeContentInsets, and its result replaces /RD.
        double[] fringe = this.getFringe();
        double[] newFringe = PDFAnnotationUtils.computeContentInsets(this, matrix, brushWidth, fringe);
        this.setFringe(newFringe);
    }

    @Override
    public void transform(ASMatrix transformationMatrix, double uniformScale)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // The fringe is transformed first, while /Rect is still untransformed, because
        // computeContentInsets is handed this annotation. The rectangle comes next, then the
        // appearances with the same scale.
        this.transformFringe(transformationMatrix, uniformScale);
        this.transformRect(transformationMatrix);
        this.transformAppearances(transformationMatrix, uniformScale);
    }
}
