package com.adobe.pdfjt.services.xmp;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The XMP metadata of a PDF dictionary (the document catalog, a page, a font, an
 * image, an ICC profile or a form XObject): reading, replacing and writing it back
 * to the dictionary's Metadata stream.
 */
public interface PDFDictionaryMetadata
{
    /**
     * @return the options the metadata is handled with
     */
    public MetadataOptions getOptions();

    /**
     * @param options the options to handle the metadata with
     */
    public void setOptions(MetadataOptions options);

    /**
     * Replaces the metadata with the XMP read from the stream.
     * @param in the XMP packet
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFIOException An input/output error occurred
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFUnableToCompleteOperationException Unable to complete the action
     * @exception PDFInvalidParameterException The stream is not usable
     */
    public void importXMP(InputStream in)
        throws PDFInvalidXMLException, PDFIOException,
        PDFInvalidDocumentException, PDFSecurityException,
        PDFUnableToCompleteOperationException, PDFInvalidParameterException;

    /**
     * Writes the metadata as an XMP packet to the stream.
     * @param out where the packet goes
     * @exception PDFUnableToCompleteOperationException Unable to complete the action
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     */
    public void exportXMP(OutputStream out)
        throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException;

    /**
     * @return the attributes of the XMP packet header as one string
     */
    public String getHeaderAttributesAsString();

    /**
     * @return the attributes of the XMP packet header, one per entry
     */
    public String[] getHeaderAttributesAsArray();

    /**
     * Writes the metadata back to the dictionary's Metadata stream.
     * @exception PDFUnableToCompleteOperationException Unable to complete the action
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void commit()
        throws PDFUnableToCompleteOperationException,
        PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidXMLException;

    /**
     * @return whether the XMP the dictionary held when it was read could be parsed
     */
    public boolean wasInitialXMPValid();
}
