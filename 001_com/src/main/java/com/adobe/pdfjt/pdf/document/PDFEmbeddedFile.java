/*
 * Wraps a CosStream as an embedded file stream. newInstance creates an empty stream, marks its
 * Type as EmbeddedFile and optionally stores the content and a file-info dictionary under Params,
 * while getInstance reuses a wrapper already in the per-document cache. The content is read back
 * through the inherited stream-data methods, the MIME type is kept as the stream's Subtype, and
 * setFilter appends to the output filter list used when the stream is written.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.filters.PDFFilter;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;

import java.io.OutputStream;

/**
 * This class represents the data embedded in a PDF document.
 * <br/>
 * An embedded file has basic properties which are represented by
 * a PDFEmbeddedFileInfo instance, as well as the actual file stream. The file
 * stream is represented as a CosStream.
 * 
 */
public class PDFEmbeddedFile extends PDFCosStream
{
    // Constructors
    private PDFEmbeddedFile(CosObject cosObject) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The base constructor registers this wrapper in the document cache.
        super(cosObject);
    }
    
    public static PDFEmbeddedFile getInstance(CosObject cosObject) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A Java null or a Cos null both give null rather than a wrapper.
        cosObject = PDFCosObject.checkNullCosObject(cosObject);
        if (cosObject == null)
        {
            return null;
        }
        
        // Lookup matches the exact class, so a wrapper of another class over the same stream is
        // not reused here.
        PDFEmbeddedFile instance = PDFCosObject.getCachedInstance(cosObject, PDFEmbeddedFile.class);
        if (instance == null)
        {
            instance = new PDFEmbeddedFile(cosObject);
        }
        return instance;
    }
    
    public static PDFEmbeddedFile newInstance(PDFDocument doc) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosStream cosStream = PDFCosObject.newCosStream(doc);
        PDFEmbeddedFile file = new PDFEmbeddedFile(cosStream);
        // With no file info and compression off, initialization only sets the Type entry.
        file.initialize(null, false);
        return file;
    }
    
    /**
     * Create a new embedded file based on a stream.
     * @param doc - the document that will own the file.
     * @param fileInfo - holds the embedded file information.
     * @param data - the raw data to stream.
     */
    public static PDFEmbeddedFile newInstance(final PDFDocument doc,
                                              final PDFEmbeddedFileInfo fileInfo,
                                              final ByteReader data) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Data is stored before the info dictionary, and either step is skipped when its argument
        // is null, so passing both null gives the same result as newInstance(doc).
        PDFEmbeddedFile file = newInstance(doc);
        if (data != null) {
            file.setStreamData(data);
        }
        if (fileInfo != null) {
            file.setFileInfo(fileInfo);
        }
        return file;
    }

    private void initialize(final PDFEmbeddedFileInfo fileInfo, 
        final boolean compress) 
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        setType(ASName.create("EmbeddedFile"));

        if (fileInfo != null) {
            setParams(fileInfo);
        }
        // When requested, a list holding one Flate filter, created with null parameters, becomes
        // the stream's output filters.
        if (compress) {
            PDFFilterFlate filterFlate = PDFFilterFlate.newInstance(
                    this.getPDFDocument(), null);

            PDFFilterList filterList = PDFFilterList.newInstance(
                    this.getPDFDocument());
            filterList.add(filterFlate);
            setOutputFilters(filterList);
        }
    }
    
    private void setParams(PDFCosObject paramsObject) 
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // A null argument leaves any existing Params entry unchanged, so setFileInfo(null) does
        // not remove earlier info.
        if (paramsObject != null)
            super.setDictionaryValue(ASName.k_Params, paramsObject);
    }

    /**
     * Writes the embedded file data to the given stream.
     */
    public void getFileData(OutputStream stream)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        super.getStreamData(stream);
    }

    public void getFileData(ByteWriter writer)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        super.getStreamData(writer);
    }
    
    /**
     * Test if this embedded file has file info.
     * @return true if file info is present, false otherwise.
     */
    public boolean hasFileInfo()
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // Checks only that the Params key is present, not what kind of object it holds.
        return containsKey(ASName.k_Params);
    }

    public PDFEmbeddedFileInfo getFileInfo()
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        CosObject cosObject = 
            super.getDictionaryCosObjectValue(
                                    ASName.k_Params);
        return PDFEmbeddedFileInfo.getInstance(cosObject);
    }

    public PDFEmbeddedFileInfo procureFileInfo()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFEmbeddedFileInfo fileInfo = null;
        // Creates and attaches an empty dictionary only when Params is absent, so later calls
        // return the same info object instead of making another.
        if (hasFileInfo()) {
            fileInfo = getFileInfo();
        }
        else {
            fileInfo = PDFEmbeddedFileInfo.getInstance(
                    PDFCosObject.newCosDictionary(this.getPDFDocument()));
            setFileInfo(fileInfo);
        }
        return fileInfo;
    }

    public void setFileInfo(PDFEmbeddedFileInfo fileInfo)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        setParams(fileInfo);
    }
    
    /**
     * Returns true if the MIME type of the embedded file is defined.
     */
    public boolean hasMIMEType()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (getSubtype() != null);
    }
    
    /**
     * Returns the MIME type of the embedded file.
     */
    public String getMIMEType()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        ASName nameString = getSubtype();
        // A missing Subtype gives null, matching hasMIMEType.
        return (nameString == null ? null : nameString.asString(true));
    }
    
    public void setMIMEType(ASName asName)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
    {
        setSubtype(asName);
    }

    public CosStream getFileStream()
    {
        return getCosStream();
    }

    public void setFilter(final PDFFilter filter)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Appends to the current output filter list rather than replacing it, so each call adds
        // one more filter after any already set.
        PDFFilterList filterList = procureOutputFilters();
        filterList.add(filter);
        setOutputFilters(filterList);
    }
}
