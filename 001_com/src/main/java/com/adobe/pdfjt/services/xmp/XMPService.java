/*
 * Gives access to XMP metadata objects for a PDF document's catalog, pages, font files, form
 * XObjects, ICC profiles and images. A per-document XMPServiceListener is kept in the document's
 * listener registry under LISTENER_KEY and holds the default MetadataOptions. Each getter first
 * asks that listener, via getListener, for an existing metadata object, keyed by the dictionary
 * itself or by DocumentMetadataImpl.listenerKey for the document. It only builds a new one,
 * passing the listener, when none is found. releaseDocumentMetadata undoes the document-level part
 * of this, and a static initializer fixes the shared XMPCore parse options.
 */
package com.adobe.pdfjt.services.xmp;

import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.options.ParseOptions;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistry;
import com.adobe.pdfjt.pdf.document.listener.GroupDocumentListener;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * XMPService is a service that allows access to XMPToolkit library for
 * XML Metadata Platform. This service provides methods that allow obtaining
 * references to XMP Metadata objects that encapsulate and expose the
 * Metadata information.
 */

public final class XMPService
{
    /**
     * Per-document holder of the default MetadataOptions, registered under LISTENER_KEY; as a
     * GroupDocumentListener it is also the object the getters query for metadata objects already
     * built for this document.
     */
    protected static final class XMPServiceListener extends GroupDocumentListener
    {
        /**
         * Starts as the builder's unmodified defaults; it is read only when a getter builds a new
         * metadata object with null options, so replacing it never changes objects that already
         * exist.
         */
        private MetadataOptions defaultOptions =
                MetadataOptions.MetadataOptionsBuilder.newInstance().build();

        protected XMPServiceListener(final PDFDocument doc)
        {
            // Uses the same key that getOrCreateListener registers it under, so the listener's own
            // key and its registry entry match.
            super(doc, LISTENER_KEY);
        }

        protected MetadataOptions getDefaultOptions()
        {
            return defaultOptions;
        }

        protected void setDefaultOptions(final MetadataOptions ro)
        {
            // No null check: a null stored here is handed on as the options of every metadata
            // object later created with null options.
            defaultOptions = ro;
        }
    }

    /**
     * The class object serves as the key, giving at most one XMPServiceListener per document
     * registry.
     */
    protected static final Object LISTENER_KEY = XMPServiceListener.class;

    /**
     * Do not allow the creation of instances of this utility class.
     */
    private XMPService()
    {
    }

    /**
     * The first call for a document creates and registers the listener; later calls return that
     * same instance, so defaults set through it persist between calls. The cast expects whatever
     * sits under LISTENER_KEY to be an XMPServiceListener.
     */
    private static XMPServiceListener getOrCreateListener(final PDFDocument
                                                                  doc)
    {
        final DocumentListenerRegistry reg =
                doc.getListenerRegistry();
        XMPServiceListener result =
                (XMPServiceListener)reg.getListener(LISTENER_KEY);
        if (result == null)
        {
            result = new XMPServiceListener(doc);
            reg.registerListener(LISTENER_KEY, result);
        }
        return (result);
    }

    public static MetadataOptions getDefaultOptions(final PDFDocument doc)
    {
        // Even a read creates and registers the listener if the document has none yet.
        return (getOrCreateListener(doc).getDefaultOptions());
    }

    public static void setDefaultOoptions(final PDFDocument doc,
                                          final MetadataOptions ro)
    {
        // Only metadata objects created after this call, and only those requested with null
        // options, pick up the new defaults.
        getOrCreateListener(doc).setDefaultOptions(ro);
    }

    /**
     * Retrieve an instance of the DocumentMetadata object associated with
     * <code>doc</code>. This object retains information about the XMP Metadata
     * associated with the given document.
     *
     * @param doc the PDFDocument with which the metadata is associated
     *
     * @return an object of type DocumentMetadata associated with
     *         <code>doc</code>
     *
     * @throws PDFInvalidXMLException               If there is a problem with
     *                                              the XML syntax from the
     *                                              metadata stream.
     * @throws PDFInvalidDocumentException          If the underlying document
     *                                              is invalid.
     * @throws PDFIOException                       If there is an I/O error
     * @throws PDFSecurityException                 If a security handler
     *                                              prevents obtaining
     *                                              decrypted data from the
     *                                              metadata stream.
     * @throws PDFUnableToCompleteOperationException If an operation could not
     *                                               be completed with success.
     * @throws PDFInvalidParameterException When an invalid parameter has been
     * detected and processing cannot continue.
     */
    public static DocumentMetadata getDocumentMetadata(final PDFDocument doc)
            throws PDFInvalidXMLException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException
    {
        // Passing null keeps an existing object's options unchanged, or gives a newly built object
        // the document defaults.
        return (getDocumentMetadata(doc, null));
    }

    public static DocumentMetadata getDocumentMetadata(final PDFDocument doc,
                                                 final MetadataOptions ro)
            throws PDFInvalidXMLException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException
    {
        // Example: a first call with null options builds a DocumentMetadataImpl using the
        // defaults; a second call with options X returns that same object after setOptions(X); a
        // third call with null returns it again, still using X.
        final XMPServiceListener l = getOrCreateListener(doc);
        DocumentMetadataImpl result = (DocumentMetadataImpl)l.getListener
                                      (DocumentMetadataImpl.listenerKey);
        if (result == null)
        {
            // Explicit options win; the defaults are consulted only at creation time.
            final MetadataOptions opts = ro == null? l.getDefaultOptions():ro;
            result = new DocumentMetadataImpl(l, doc, opts);
        }
        else if (ro != null)
        {
            result.setOptions(ro);
        }
        return(result);
    }

    /**
     * Chooses the kind of metadata object from the runtime type of dict, testing the types in the
     * order shown; a dictionary of any other type yields null. A catalog is not used as a key
     * itself: its document's metadata is returned instead.
     */
    public static PDFDictionaryMetadata getPDFDictionaryMetadata
        (final PDFCosDictionary dict, final MetadataOptions ro) throws
                   PDFInvalidXMLException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException {
        PDFDictionaryMetadata result = null;
        // Goes through getDocumentMetadata, so catalog metadata is the same object that call
        // returns for the document.
        if (dict instanceof PDFCatalog)
        {
            result = getDocumentMetadata(dict.getPDFDocument(), ro);
        }
        else if (dict instanceof PDFPage)
        {
            result = getPageMetadata(dict, ro);
        }
        else if (dict instanceof PDFFontFile)
        {
            result = getFontMetadata(dict, ro);
        }
        else if (dict instanceof PDFXObjectForm)
        {
            result = getType1FormMetadata(dict, ro);
        }
        else if (dict instanceof PDFICCProfile)
        {
            result = getICCProfileMetadata(dict, ro);
        }
        else if (dict instanceof PDFXObjectImage)
        {
            result = getImageMetadata(dict, ro);
        }
        return(result);
    }

    private static PDFDictionaryMetadata getPageMetadata
        (final PDFCosDictionary dict, final MetadataOptions ro) throws
                   PDFInvalidXMLException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException {
        // Page metadata is keyed by the page dictionary itself, so repeated calls for the same
        // page return one object.
        final PDFDocument doc = dict.getPDFDocument();
        final XMPServiceListener l = getOrCreateListener(doc);
        PDFDictionaryMetadataImpl result = (PDFDictionaryMetadataImpl)l.getListener
                                      (dict);
        if (result == null)
        {
            final MetadataOptions opts = ro == null? l.getDefaultOptions():ro;
            // The new object receives the listener, the document, the chosen options and the
            // dictionary it describes.
            result = new PDFPageMetadataImpl(l, doc, opts, dict);
        }
        else if (ro != null)
        {
            // A reused object only has its options replaced when the caller supplies some.
            result.setOptions(ro);
        }
        return(result);
    }

    private static PDFDictionaryMetadata getFontMetadata(final PDFCosDictionary
                                                         dict, final
                                                         MetadataOptions ro)
            throws
                   PDFInvalidXMLException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException {
        // Follows the same lookup-or-create pattern as getPageMetadata, with the font file
        // dictionary as key.
        final PDFDocument doc = dict.getPDFDocument();
        final XMPServiceListener l = getOrCreateListener(doc);
        PDFDictionaryMetadataImpl result = (PDFDictionaryMetadataImpl)l.getListener
                                      (dict);
        if (result == null)
        {
            final MetadataOptions opts = ro == null? l.getDefaultOptions():ro;
            // Null options fall back to the listener's defaults here as well.
            result = new PDFFontMetadataImpl(l, doc, opts, dict);
        }
        else if (ro != null)
        {
            result.setOptions(ro);
        }
        return(result);
    }

    private static PDFDictionaryMetadata getType1FormMetadata
        (final PDFCosDictionary dict, final MetadataOptions ro) throws
                   PDFInvalidXMLException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException {
        final PDFDocument doc = dict.getPDFDocument();
        final XMPServiceListener l = getOrCreateListener(doc);
        // Here the lookup result is cast straight to PDFType1FormMetadataImpl, so an object stored
        // under this dictionary must be of that type.
        PDFType1FormMetadataImpl result = (PDFType1FormMetadataImpl)l.getListener
                                      (dict);
        if (result == null)
        {
            final MetadataOptions opts = ro == null? l.getDefaultOptions():ro;
            result = new PDFType1FormMetadataImpl(l, doc, opts, dict);
        }
        else if (ro != null)
        {
            result.setOptions(ro);
        }
        return(result);
    }

    private static PDFDictionaryMetadata getICCProfileMetadata
        (final PDFCosDictionary dict, final MetadataOptions ro) throws
                   PDFInvalidXMLException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException {
        final PDFDocument doc = dict.getPDFDocument();
        final XMPServiceListener l = getOrCreateListener(doc);
        // The ICC profile dictionary is the lookup key; the cast expects a
        // PDFICCProfileMetadataImpl under it.
        PDFICCProfileMetadataImpl result = (PDFICCProfileMetadataImpl)l.getListener
                                      (dict);
        if (result == null)
        {
            final MetadataOptions opts = ro == null? l.getDefaultOptions():ro;
            result = new PDFICCProfileMetadataImpl(l, doc, opts, dict);
        }
        else if (ro != null)
        {
            result.setOptions(ro);
        }
        return(result);
    }

    private static PDFDictionaryMetadata getImageMetadata
        (final PDFCosDictionary dict, final MetadataOptions ro) throws
                   PDFInvalidXMLException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException {
        final PDFDocument doc = dict.getPDFDocument();
        final XMPServiceListener l = getOrCreateListener(doc);
        // Image metadata is cached per image dictionary in the same way, cast to
        // PDFImageMetadataImpl.
        PDFImageMetadataImpl result = (PDFImageMetadataImpl)l.getListener
                                      (dict);
        if (result == null)
        {
            final MetadataOptions opts = ro == null? l.getDefaultOptions():ro;
            result = new PDFImageMetadataImpl(l, doc, opts, dict);
        }
        else if (ro != null)
        {
            result.setOptions(ro);
        }
        return(result);
    }

    /**
     * Removes the document metadata from the listener, then the listener from the registry.
     * Because && short-circuits, the listener stays registered when the first removal returns
     * false. The result is true only when both removals report true. On a document without a
     * listener, getOrCreateListener builds and registers one first.
     */
    public static boolean releaseDocumentMetadata(final PDFDocument doc)
                 throws PDFInvalidXMLException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFUnableToCompleteOperationException,
                   PDFInvalidParameterException {
        final XMPServiceListener l = getOrCreateListener(doc);
        final DocumentListenerRegistry reg =
                doc.getListenerRegistry();
        return(l.deregisterListener(DocumentMetadataImpl.listenerKey) &&
                   reg.deregisterListener(LISTENER_KEY));
    }

    public static void resetXMPSchemaRegistry ()
    {
        // XMPMetaFactory holds the XMPCore schema registry statically, so this reset affects every
        // document in the process, not one.
        XMPMetaFactory.reset();
    }

    /**
     * One public, mutable ParseOptions instance shared by all callers; its flags are set once when
     * the class is initialised.
     */
    public static final ParseOptions XMPCORE_PARSE_OPTIONS = new ParseOptions();

    static {
        // Input that is not valid UTF-8 is not reinterpreted as Latin-1.
        XMPCORE_PARSE_OPTIONS.setAcceptLatin1(false);
        // Invalid control characters in the XML are left as they are rather than replaced.
        XMPCORE_PARSE_OPTIONS.setFixControlChars(false);
        // The parser skips its normalization step, leaving the parsed metadata as written.
        XMPCORE_PARSE_OPTIONS.setOmitNormalization(true);
    }
}
