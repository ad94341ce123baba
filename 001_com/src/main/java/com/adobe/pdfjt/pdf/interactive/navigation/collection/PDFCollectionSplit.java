/*
 * Wraps a collection split dictionary with typed access to its Direction and Position entries. The
 * k_ constants are the keys it reads and writes and the Type value that newInstance writes. Each
 * setter writes only its own entry and never looks at the other, so a Direction may exist without
 * a Position and the reverse. Reads give what is stored, without checking it against the allowed
 * values.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * How a portable collection's window is split between the file list and the preview: the
 * Direction (H, V or N for none) and the Position of the split, in percent.
 */
public class PDFCollectionSplit extends PDFCosDictionary
{
    /**
     * The Type value written by newInstance.
     */
    public static final ASName k_CollectionSplit = ASName.create("CollectionSplit");
    /**
     * Key of the split direction name.
     */
    public static final ASName k_Direction = ASName.create("Direction");
    /**
     * Key of the split position number.
     */
    public static final ASName k_Position = ASName.create("Position");

    private PDFCollectionSplit(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFCollectionSplit getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFCollectionSplit instance = PDFCosObject.getCachedInstance(cosObject, PDFCollectionSplit.class);
        if (instance == null)
        {
            instance = new PDFCollectionSplit(cosObject);
        }
        return instance;
    }

    /**
     * A new split dictionary with its Type.
     */
    public static PDFCollectionSplit newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfDocument);
        PDFCollectionSplit split = new PDFCollectionSplit(dict);
        // Written as a name value, so a new split carries its Type from the start.
        split.setDictionaryNameValue(ASName.k_Type, k_CollectionSplit);
        return split;
    }

    public ASName getDirection() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The stored name is returned as it is, with no check that it is one of H, V or N.
        return getDictionaryNameValue(k_Direction);
    }

    public void setDirection(ASName direction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Any name is accepted and replaces the one there was.
        setDictionaryNameValue(k_Direction, direction);
    }

    public boolean hasPosition() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Tests only for the key, so an entry of any kind counts as present.
        return dictionaryContains(k_Position);
    }

    /**
     * The split position, or null when absent.
     */
    public Double getPostion() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Presence is tested first, so an absent entry gives null instead of being read as a
        // double.
        return hasPosition() ? Double.valueOf(getDictionaryDoubleValue(k_Position)) : null;
    }

    public void setPosition(double position) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // No range check is made: a value outside 0 to 100 is stored as given.
        setDictionaryDoubleValue(k_Position, position);
    }
}
