/*
 * Wraps a CosStream. The dictionary entries go through the inherited accessors, and the data and
 * filters go through getCosStream. Incoming data, whether an InputStream, a ByteReader or an
 * InputByteStream, becomes an InputByteStream. It is given to newDataDecoded so it is encoded on
 * output, or, when it is already Flate-encoded, to newDataEncoded. Reads always yield decoded
 * data. Output filters are kept on the CosStream apart from the Filter entry. For that reason
 * hasInputFilters and hasOutputFilters can disagree until the document is written.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.filters.PDFFilter;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The base of the wrappers of stream objects: the stream dictionary's entries through the
 * PDFCosDictionary accessors, and the stream's data and filters. The input filters are those
 * the data is stored with (Filter and DecodeParms); the output filters are those it will be
 * written with when the document is saved.
 */
public abstract class PDFCosStream extends PDFCosDictionary
{
    protected PDFCosStream(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Sets the Length entry of a stream whose data is given encoded.
     */
    public static void setStreamLength(CosStream cosStream, int length)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This is static and works on a bare CosStream, so it can be used before any wrapper
        // exists. The number is created by the stream's own document. The int parameter limits the
        // length that can be described to Integer.MAX_VALUE.
        cosStream.put(ASName.k_Length, cosStream.getDocument().createCosNumeric(length));
    }

    /**
     * The Subtype entry, or null.
     */
    public ASName getSubtype()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getName(ASName.k_Subtype);
    }

    /**
     * Sets the Type entry; null removes it.
     */
    public void setType(ASName type)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The null branch removes Type instead of writing a null name; setSubtype below follows
        // the same rule.
        if (type == null)
            removeValue(ASName.k_Type);
        else
            setDictionaryNameValue(ASName.k_Type, type);
    }

    /**
     * Sets the Subtype entry; null removes it.
     */
    public void setSubtype(ASName subtype)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (subtype == null)
            removeValue(ASName.k_Subtype);
        else
            setDictionaryNameValue(ASName.k_Subtype, subtype);
    }

    /**
     * The length of the stored (encoded) data.
     */
    public long getLength()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // This is the encoded size, so it differs from the decoded size; for example, 1000 decoded
        // bytes stored with Flate may report 200.
        return getCosStream().getLength();
    }

    // data

    /**
     * The decoded data.
     */
    public InputByteStream getStreamData()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return getCosStream().getStreamDecoded();
    }

    /**
     * Copies the decoded data to the stream; false when there was none.
     */
    public boolean getStreamData(OutputStream destination)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return getCosStream().copyStream(destination, false);
    }

    /**
     * Writes the decoded data to the writer from position 0; false when there was none.
     */
    public boolean getStreamData(ByteWriter destination)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // The whole decoded data is buffered in memory first, because ByteWriter takes positioned
        // byte arrays rather than a stream.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean copied = getCosStream().copyStream(bytes, false);
        try
        {
            // Writing starts at position 0, so it overwrites the writer's leading bytes. When
            // nothing was copied, zero bytes are written. The writer's IOException is wrapped so
            // that only the declared exceptions escape.
            destination.write(0, bytes.toByteArray(), 0, bytes.size());
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        return copied;
    }

    /**
     * Replaces the data with the given decoded data; the stream is read to its end.
     */
    public void setStreamData(InputStream data)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The input is buffered fully in memory by toInputByteStream and is not closed here.
        getCosStream().newDataDecoded(toInputByteStream(data));
    }

    /**
     * As setStreamData(InputStream); with isFlated the data is already Flate-encoded and is
     * stored as it is under the FlateDecode filter.
     */
    public void setStreamData(InputStream data, boolean isFlated)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (!isFlated)
        {
            setStreamData(data);
            return;
        }
        CosStream cosStream = getCosStream();
        // DecodeParms is removed first so that parameters belonging to an earlier filter are not
        // applied to the Flate data. Filter is then replaced by the single name FlateDecode.
        cosStream.remove(ASName.k_DecodeParms);
        cosStream.put(ASName.k_Filter, getPDFDocument().getCosDocument().createCosName(ASName.k_FlateDecode));
        // newDataEncoded stores the bytes as given with no re-encoding, so they must already be
        // valid Flate data.
        cosStream.newDataEncoded(toInputByteStream(data));
    }

    /**
     * Replaces the data with the decoded data the reader holds.
     */
    public void setStreamData(ByteReader data)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // The stream manager turns the reader into an InputByteStream; its IOException is
            // wrapped as PDFIOException.
            getCosStream().newDataDecoded(getStreamManager().getInputByteStream(data));
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    public void setStreamData(InputByteStream data)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        getCosStream().newDataDecoded(data);
    }

    /**
     * Reads 8192-byte chunks until read returns a count of zero or less, then hands the collected
     * array to the stream manager. For example, 20000 bytes arrive as 8192, 8192 and 3616, and
     * then -1 ends the loop.
     */
    private InputByteStream toInputByteStream(InputStream data) throws PDFIOException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = data.read(buffer)) > 0)
            {
                bytes.write(buffer, 0, n);
            }
            return getStreamManager().getInputByteStream(bytes.toByteArray());
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    // filters

    public boolean hasInputFilters()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only checks that a Filter key exists, so an empty filter array still counts as having
        // filters.
        return dictionaryContains(ASName.k_Filter);
    }

    /**
     * True when output filters have been set for the next write, even an empty list.
     */
    public boolean hasOutputFilters()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The output list is held on the CosStream, not in the dictionary, so this can differ from
        // hasInputFilters.
        return getCosStream().getOutputFiltersList() != null;
    }

    /**
     * Drops the output filters, so the data is written unencoded.
     */
    public void removeOutputFilters()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null is not the same as an empty list: after this call hasOutputFilters is false,
        // whereas an empty list keeps it true.
        setOutputFilters(null);
    }

    /**
     * The filters the data is stored with, as [name parameters] pairs.
     */
    public PDFFilterList getInputFilters()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFFilterList.getInstance(getCosStream().getInputFiltersList());
    }

    /**
     * The filters the data will be written with, or null when none were set.
     */
    public PDFFilterList getOutputFilters()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFFilterList.getInstance(getCosStream().getOutputFiltersList());
    }

    public void setOutputFilters(PDFFilterList filters)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            getCosStream().setOutputFiltersList(filters == null ? null : filters.getCosArray());
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * The output filter list, made empty and set when there is none.
     */
    public PDFFilterList procureOutputFilters()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new empty list is set on the stream before it is returned, so a later call finds a
        // list already there and does not make another.
        PDFFilterList filters = getOutputFilters();
        if (filters == null)
        {
            filters = PDFFilterList.newInstance(getPDFDocument());
            setOutputFilters(filters);
        }
        return filters;
    }

    /**
     * Makes the named filter, without parameters, the only output filter.
     */
    public void setOutputFilter(ASName filterName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces all previous output filters. For example, calling this with FlateDecode on a
        // stream already set for two filters leaves only FlateDecode.
        PDFFilterList filters = PDFFilterList.newInstance(getPDFDocument());
        filters.add(PDFFilter.newInstance(getPDFDocument(), filterName, null));
        setOutputFilters(filters);
    }
}
