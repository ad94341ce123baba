package com.adobe.pdfjt.pdf.digsig;

/**
 * A pre-defined set of supported digital signature filter values.
 *
 * <p>A digital signature filter value is an acceptable value of the
 * <code>/Filter</code> entry in the signature dictionary.</p>
 *
 * <p>This is an enumeration of PDFJT-supported digital signature
 * filter values. However a signature consumer application may accept
 * other values.</p>
 *
 * @see PDFSignatureDictionary
 * @see PDFSignatureSubFilter
 */
public enum PDFSignatureFilter
{
    /**
     * Adobe.PPKLite signature handler.
     */
    AdobePPKLite(PDFSignature.k_Adobe_PPKLite.asString(true));

    private String filter;

    private PDFSignatureFilter(String filter)
    {
        this.filter = filter;
    }

    /**
     * getValue and toString return the same string, so printing a constant gives the /Filter value
     * rather than the enum name AdobePPKLite.
     */
    public String getValue()
    {
        return this.filter;
    }

    @Override
    public String toString()
    {
        return this.filter;
    }
}
// End of file.
