/*
 * Keeps an in-memory XMP model for the metadata stream of one PDF dictionary, reads it once at
 * construction and writes it back on commit. The constructor parses the existing stream into an
 * XMPMeta, or creates an empty one, then registers with the service listener under the dictionary
 * as key; setOptions decides whether that listener holds this object strongly. importXMP replaces
 * the model and marks it dirty, and each dirty-flag change is reported to the listener. A SAVE or
 * FINISH message triggers commit, which writes only when needed and always clears the dirty flag
 * afterwards.
 */
package com.adobe.pdfjt.services.xmp;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.xmp.XMPConst;
import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.options.ParseOptions;
import com.adobe.internal.xmp.options.SerializeOptions;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class PDFDictionaryMetadataImpl implements XMPConst,
        DocumentListener, PDFDictionaryMetadata
{
    private PDFCosDictionary cosDictionary;
    /**
     * True only when a metadata stream existed at construction and parsed; stays false when the
     * dictionary had no stream.
     */
    private boolean xmpValid;
    /**
     * Byte size of the stream read at construction, zero if there was none; writeMetadata uses it
     * to size its output buffer.
     */
    private int xmpLength;
    private XMPMeta xmpMeta;
    private PDFDocument document;
    MetadataOptions options;
    private DocumentListenerProperties properties;
    private XMPService.XMPServiceListener listener;
    /**
     * Whether the in-memory model has changes not yet written; setDirty keeps the listener
     * informed of every change to it.
     */
    private boolean dirty;
    private boolean markDirtyFlag;
    
    PDFDictionaryMetadataImpl(XMPService.XMPServiceListener listener, PDFDocument document,
            MetadataOptions options, PDFCosDictionary cosDict)
            throws PDFInvalidXMLException, PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException,
            PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        this.document = document;
        this.cosDictionary = cosDict;
        // Runs before the listener is assigned, so a stream that fails to parse throws before
        // anything is registered.
        loadInitialXMP();
        this.listener = listener;
        this.listener.registerListener(getListenerKey(), this);
        // Must follow the listener assignment because setOptions calls listener.holdStrongly.
        setOptions(options);
    }

    public MetadataOptions getOptions()
    {
        return options;
    }

    /**
     * Changes the auto-commit behavior of the metadata or whether the
     * removal of filters from the PDF's representation of the metadata should
     * mark the XMP representation as dirty.
     *
     * @param options The new options
     */
    public void setOptions(MetadataOptions options)
    {
        this.options = options;
        
        // The listener is held strongly when:
        // 1) Auto Update is true.
        // 2) Filters are removed from XMP and the XMP is to be marked as dirty.
        if (this.options.getAutoUpdate() || (this.options.getRemoveFiltersFromXMP()
                && this.options.getFilterRemovalMarksXMPDirty()))
        {
            listener.holdStrongly(getListenerKey(), true);
        }
        else
        {
            listener.holdStrongly(getListenerKey(), false);
        }
    }

    public DocumentListenerProperties getProperties()
    {
        if (null == properties)
        {
            properties = new DocumentListenerProperties();
        }
        return properties;
    }

    public void message(DocumentMessage msg)
        throws PDFUnableToCompleteOperationException
    {
        DocumentMessage.MessageType type = msg.getMessageType();
        // Only FINISH and SAVE lead to a commit; every other message type is ignored.
        if (type != DocumentMessage.CLOSE
                && (type == DocumentMessage.FINISH ||
                type == DocumentMessage.SAVE))
        {
            try
            {
                commit();
            }
            catch (PDFException e)
            {
                // Commit can throw several PDF exception types, but message may only throw this
                // one, so they are wrapped.
                throw new PDFUnableToCompleteOperationException
                    ("Error during commit of XMP data to PDF document.", e);
            }
        }
    }
    
    private void setDirty(boolean flag)
    {
        // Returning early means the listener hears only real transitions; two imports in a row
        // send one markDirty(true).
        if (dirty == flag)
        {
            return;
        }
        dirty = flag;
        notifyListener();
    }
    
    private void notifyListener()
    {
        listener.markDirty(getListenerKey(), dirty);
    }
    
    private boolean isDirty()
    {
        return dirty;
    }
    
    /**
     * Internal use, loads the XMP for the object upon construction.
     */
    private void loadInitialXMP()
        throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFInvalidXMLException,
        PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        PDFMetadata metadata = cosDictionary.getMetadata();
        try
        {
            parseMetadata(metadata);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        // A missing stream is allowed and yields an empty model, but a stream that is present and
        // fails to parse is rejected.
        if (metadata != null && !xmpValid)
        {
            throw new PDFInvalidXMLException("XML is not valid");
        }
        // Guarantees a non-null model after construction when the dictionary had no stream.
        if (null == xmpMeta)
        {
            xmpMeta = XMPMetaFactory.create();
        }
    }
    
    private boolean parseMetadata(PDFMetadata metadata) throws IOException
    {
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try
        {
            if (metadata != null)
            {
                // The declared length only sets the initial capacity; a length above
                // Integer.MAX_VALUE is clamped, since the capacity is an int.
                bos = new ByteArrayOutputStream((metadata.getLength() > Integer.MAX_VALUE) ?
                    Integer.MAX_VALUE : (int) metadata.getLength());
                metadata.getStreamData(bos);
                bis = new ByteArrayInputStream(bos.toByteArray());
                xmpLength = bos.size();
                // Set before parsing so that any exception, from reading the stream or from the
                // parser, drops into the catch and turns it back to false.
                xmpValid = true;

                xmpMeta = XMPMetaFactory.parse(bis, XMPService.XMPCORE_PARSE_OPTIONS);
            }
        }
        catch (Exception e)
        {
            // The exception is not rethrown; loadInitialXMP reads xmpValid instead of the return
            // value to decide whether to fail.
            xmpValid = false;
        }
        finally
        {
            try
            {
                if (null != bis)
                {
                    bis.close();
                }
            }
            finally
            {
                if (null != bos)
                {
                    bos.close();
                }
            }
        }
        return xmpValid;
    }

    public void importXMP(InputStream in)
        throws PDFInvalidXMLException, PDFIOException,
        PDFInvalidDocumentException, PDFSecurityException,
        PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        try
        {
            // Uses default ParseOptions, not the XMPService.XMPCORE_PARSE_OPTIONS used for the
            // initial load; on a parse error the model and dirty flag stay unchanged.
            xmpMeta = XMPMetaFactory.parse(in, new ParseOptions());
            setDirty(true);
        }
        catch (XMPException e)
        {
            throw new PDFInvalidXMLException("Unable to parse XMP", e);
        }
    }

    public void exportXMP(OutputStream out)
        throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        try
        {
            // Same serialization settings as writeMetadata, but without the trailing space
            // padding; the caller's stream is left open.
            SerializeOptions sOptions = new SerializeOptions()
                .setIndent("   ").setUseCanonicalFormat(true);

            XMPMetaFactory.serialize(xmpMeta, out, sOptions);
        }
        catch (XMPException e)
        {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public String getHeaderAttributesAsString()
    {
        // A null may be returned here.
        return xmpMeta.getPacketHeader();        
    }

    public String[] getHeaderAttributesAsArray()
    {
        String attrs = getHeaderAttributesAsString();
        if (null == attrs)
        {
            return new String[0];
        }
        // Splits on single spaces, so a header such as "a=1 b=2" gives two entries, while doubled
        // spaces produce empty strings.
        return attrs.split(" ");
    }
    
    public void commit()
        throws PDFUnableToCompleteOperationException,
        PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidXMLException
    {
        try
        {
            if (null == xmpMeta)
            {
                throw new PDFUnableToCompleteOperationException("Internal XMP representation is empty.");
            } 
            PDFMetadata metadata = cosDictionary.getMetadata();
            boolean commit = isDirty();
            // Even a clean model is rewritten when filter removal is set to mark XMP dirty and the
            // stored stream still has filters, so the rewrite can drop them.
            if (options.getRemoveFiltersFromXMP() && options.getFilterRemovalMarksXMPDirty() 
                    && metadata != null)
            {
                if (metadata.hasOutputFilters() || metadata.hasInputFilters())
                {
                    commit = true;
                }
            }
            if (commit)
            {
                writeMetadata(metadata);
            }
        }
        finally
        {
            // Runs even when writing throws, so a failed commit is not retried by a later SAVE
            // unless the model is changed again.
            setDirty(false);
        }
    }
    
    /**
     * Writes out the metadata.
     */
    private void writeMetadata(PDFMetadata metadata) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidXMLException
    {
        OutputByteStream out = null;
        OutputStream os = null;
        InputByteStream in = null;
        try
        {
            // Capacity is the original packet size plus the 2048 padding bytes written below; the
            // growable writer can extend beyond that.
            out = document.getStreamManager().getOutputByteStreamClearDocument(
                    ByteWriterFactory.Fixed.GROWABLE, xmpLength + 2048L);
            os = out.toOutputStream();
            SerializeOptions sOptions = new SerializeOptions()
                .setIndent("   ").setUseCanonicalFormat(true);
            XMPMetaFactory.serialize(xmpMeta, os, sOptions);
            // Pad the packet with spaces.
            for (long k = 0; k < 2048L; k++)
            {
                os.write(' ');
            }
            // Closing and nulling here keeps the finally block from closing os again; out is
            // nulled the same way once closeAndConvert hands back the input stream.
            os.close();
            os = null;
            in = out.closeAndConvert();
            out = null;
            if (metadata != null)
            {
                // An existing stream keeps its object and only has its data replaced; output
                // filters are removed only when the option asks for it.
                metadata.setStreamData(in.toInputStream());
                if (options.getRemoveFiltersFromXMP())
                {
                    metadata.removeOutputFilters();
                }
                in = null;
            }
            else
            {
                // Create the metadata and set it on the document.
                PDFMetadata pdfMetadata = PDFMetadata.newInstance(document, in);
                in = null;

                cosDictionary.setMetadata(pdfMetadata);
            }
        }
        catch (XMPException e)
        {
            throw new PDFUnableToCompleteOperationException
                ("Could not serialize XMP", e);
        }
        catch (IOException e)
        {
            throw new PDFIOException("Unable to serialize XMP data.", e);
        }
        finally
        {
            // The nested finally blocks make sure each remaining stream gets a close attempt even
            // if an earlier close throws.
            try
            {
                try
                {
                    if (null != out)
                    {
                        out.close();
                    }
                }
                finally
                {
                    try
                    {
                        if (null != os)
                        {
                            os.close();
                        }
                    }
                    finally
                    {
                        if (null != in)
                        {
                            in.close();
                        }
                    }
                }
            }
            catch (IOException e)
            {
                throw new PDFIOException("Error trying to close streams.", e);
            }
        }
    }

    /**
     * Reflects only the parse at construction; importXMP does not change it, and it is false when
     * no stream existed.
     */
    public boolean wasInitialXMPValid()
    {
        return xmpValid;
    }

    /**
     * The dictionary serves as the registration key for registerListener, holdStrongly and
     * markDirty, so all three calls refer to the same entry.
     */
    protected Object getListenerKey()
    {
        return cosDictionary;
    }
}
