package com.adobe.pdfjt.pdf.graphics.shading;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFFunction;
import com.adobe.pdfjt.pdf.graphics.PDFFunctionsArray;

/**
 * The PDFShadingLattice Class encapsulates a PDF Shading Stream of type 5
 * (Lattice-Form Triangle Mesh). Lattice shadings render a color for all pixels
 * that fall inside a lattice-form triangle mesh.
 * <p><b>CosObject Type:</b> CosStream - (see also PDFShadingMeshes).</p>
 */
public class PDFShadingLattice extends PDFShadingMeshes
{

    /**
     * The private class constructor used for constructing a PDFShadingLattice
     * instance from an underlying CosObject.
     *
     *
     * @param cosObj a CosObject instance containing an underlying CosDictionary
     * that is used to create a PDFShadingLattice instance
     *
     * @throws PDFInvalidDocumentException if <code>cosObj</code> is null or of
     * an invalid type (i.e. not a CosDictionary)
     * @throws PDFIOException if <code>cosObj</code> is invalid
     * @throws PDFSecurityException if <code>cosObj</code> cannot be manipulated
     * due to an encryption error.
     *
     */
    private PDFShadingLattice(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Used only by getInstance after a cache miss. It sets no keys, so an existing stream
        // keeps whatever VerticesPerRow it has.
        super(cosObj);
    }

    /**
     * Creates a new PDFShadingLattice instance inside <code>pdfDoc</code>.
     *
     *
     * @param pdfDoc instance of the PDFDocument to contain the newly created
     * PDFShadingLattice
     *
     * @param bitsPerComponent BitsPerComponent (required) see
     * PDFShadingStream
     * @param decodeArray Decode (required) see PDFShadingStream
     * @param bitsPerCoordinate BitsPerCoordinate (required) see PdfShadingMesh
     * @param verticesPerRow The number of vertices in each row of the lattice.
     * valid values shall be greater than or equal to 2.
     *
     * @return a new PDFShadingLattice instance with shading type value of 5
     *
     * @throws PDFInvalidDocumentException if <code>pdfDoc</code> is invalid
     * @throws PDFIOException if <code>pdfDoc</code> is invalid
     * @throws PDFSecurityException if <code>pdfDoc</code> cannot be
     * manipulated due to an encryption error.
     * @throws PDFInvalidParameterException if <code>decodeArray</code> is null.
     */
    private PDFShadingLattice(PDFDocument pdfDoc, int bitsPerComponent, CosArray decodeArray, int bitsPerCoordinate, int verticesPerRow)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // A new CosStream is created in pdfDoc before any key is set. If a setter below throws,
        // the stream is left partly filled.
        super(PDFCosObject.newCosStream(pdfDoc));
        // The int arguments are stored without range checks. Together with Decode, they describe
        // how the stream data must be read.
        setBitsPerComponent(bitsPerComponent);
        setDecode(decodeArray);
        // SHADING_TYPE_LATTICE writes 5 as ShadingType. This constructor sets no Function key.
        setShadingType(PDFShadingType.SHADING_TYPE_LATTICE.getValue());
        setBitsPerCoordinate(bitsPerCoordinate);
        // The documented minimum of 2 is not enforced here, so 0, 1 or a negative count is stored
        // as given.
        setVerticesPerRow(verticesPerRow);
    }

    /**
     * Creates a new PDFShadingLattice instance inside <code>pdfDoc</code>.
     *
     *
     * @param pdfDoc instance of the PDFDocument to contain the newly created
     * PDFShadingLattice
     *
     * @param bitsPerComponent BitsPerComponent (required) see
     * PDFShadingStream
     * @param decodeArray Decode (required) see PDFShadingStream
     * @param bitsPerCoordinate BitsPerCoordinate (required) see PdfShadingMesh
     * @param verticesPerRow The number of vertices in each row of the lattice.
     * valid values shall be greater than or equal to 2.
     *
     * @return a new PDFShadingLattice instance with shading type value of 5
     *
     * @throws PDFInvalidDocumentException if <code>pdfDoc</code> is invalid
     * @throws PDFIOException if <code>pdfDoc</code> is invalid
     * @throws PDFSecurityException if <code>pdfDoc</code> cannot be
     * manipulated due to an encryption error.
     * @throws PDFInvalidParameterException if <code>decodeArray</code> is null.
     */
    public static PDFShadingLattice newInstance(PDFDocument pdfDoc, int bitsPerComponent, CosArray decodeArray, int bitsPerCoordinate, int verticesPerRow)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The null check runs before the constructor, so a null Decode never leaves a new stream
        // in pdfDoc. pdfDoc itself is not checked here.
        if (decodeArray == null)
            throw new PDFInvalidParameterException("Decode is required when creating newInstance of PDFShadingLattice.");
        return new PDFShadingLattice(pdfDoc, bitsPerComponent, decodeArray, bitsPerCoordinate, verticesPerRow);
    }

    /**
     * A factory method to create a PDFShadingLattice instance from an
     * underlying CosObject.
     *
     *
     * @param cosObj a CosObject instance a containing a CosDictionary
     *
     * @return an instance of PDFShadingLattice representing the CosObject. If
     * the <code>cosObj</code> is null returns null otherwise returns new
     * PDFShadingLattice instance.
     *
     * @throws PDFIOException if <code>cosObj</code> is invalid
     * @throws PDFSecurityException if <code>cosObj</code> cannot be manipulated
     * due to an encryption error.
     */
    public static PDFShadingLattice getInstance(CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null cosObj, as judged by checkNullCosObject, gives null. A cached wrapper is returned
        // unchanged, and only on a miss is a new one built. The ShadingType value is not checked.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;
        PDFShadingLattice ret = PDFCosObject.getCachedInstance(cosObj, PDFShadingLattice.class);
        if (ret == null)
            ret = new PDFShadingLattice(cosObj);
        return ret;
    }

    /**
     * Sets a single function in the Function(s) key of
     * <code>this</code>.
     *
     *
     * @param function the function to be set (must be associated with the same
     * PDFDocument as <code>this</code> if an indirect object is to be created).
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     * @throws PDFInvalidParameterException if <code>function</code> is null.
     */
    @Override
    public void setFunctionArray(PDFFunction function) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Passes false, as the Coons and radial types do. Only the axial type passes true.
        setFunctionArray(function, false);
    }

    /**
     * Sets the Function(s) key of <code>this</code>.
     *
     *
     * @param functionsArray the array of functions (must be associated with the
     * same PDFDocument as <code>this</code> if an indirect object is to be
     * created).
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     * @throws PDFInvalidParameterException if <code>functionsArray</code> is
     * null.
     */
    @Override
    public void setFunctionArray(PDFFunctionsArray functionsArray) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        setFunctionArray(functionsArray, false);
    }

    /**
     * VerticesPerRow (Required) The number of vertices in each row of the
     * lattice. valid values shall be greater than or equal to 2.
     *
     *
     * @return an int representing the value of VerticesPerRow
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public int getVerticesPerRow() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns the stored value with no range check. To tell an absent key apart, use
        // hasVerticesPerRow or requireVerticesPerRow.
        return getDictionaryIntValue(ASName.k_VerticesPerRow);
    }

    /**
     * Sets the value of VerticesPerRow. VerticesPerRow (Required) The number of
     * vertices in each row of the lattice. valid values shall be greater than
     * or equal to 2.
     *
     *
     * @param verticesPerRow an int representing the value of VerticesPerRow
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public void setVerticesPerRow(int verticesPerRow) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // No check that verticesPerRow is at least 2. For example, 1 is written as is.
        setDictionaryIntValue(ASName.k_VerticesPerRow, verticesPerRow);
    }

    /**
     * Like <code>getVerticesPerRow()</code>, but throws a
     * PDFInvalidDocumentException if no value exists for VerticesPerRow. VerticesPerRow (Required) The number of vertices in each row of the
     * lattice. valid values shall be greater than or equal to 2.
     *
     *
     * @return an int representing the value of VerticesPerRow
     *
     * @throws PDFInvalidDocumentException if VerticesPerRow does not exist
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public int requireVerticesPerRow() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only a missing key becomes PDFInvalidDocumentException. A stored value below 2 is
        // returned unchanged.
        CosObject cosValue = getDictionaryCosObjectValue(ASName.k_VerticesPerRow);
        if (cosValue == null)
            throw new PDFInvalidDocumentException("Unable to get VerticesPerRow.");
        // A non-numeric value fails this cast with ClassCastException rather than
        // PDFInvalidDocumentException.
        CosNumeric cosNumeric = (CosNumeric)cosValue;
        return cosNumeric.intValue();
    }

    /**
     * Returns true is <code>this</code> contains a key-value pair for
     * VerticesPerRow.
     *
     *
     * @return true if <code>this</code> contains a key-value pair for
     * VerticesPerRow.
     *
     * @throws PDFIOException if <code>this</code> is invalid
     * @throws PDFSecurityException if <code>this</code> cannot be manipulated
     * due to an encryption error.
     */
    public boolean hasVerticesPerRow() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_VerticesPerRow);
    }
}
