/*
 * Keeps a PDF document's XMP metadata packet and its Info dictionary in step, and exposes getters
 * and setters that work on an in-memory XMP tree. On construction and after every commit,
 * reconcile re-reads the catalog's metadata stream and records how each Info entry compares with
 * XMP. It then decides from the modification dates which side is newer, and copies Info values
 * into XMP when Info wins. Setters raise an XMP dirty flag that is reported to the document
 * listener. FINISH or SAVE messages, or an explicit commit, copy XMP values back into the Info
 * dictionary and rewrite the metadata stream. Keywords are held twice, as a dc:subject array and a
 * pdf:Keywords string, and the keyword methods keep both in step.
 */
package com.adobe.pdfjt.services.xmp;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.xmp.XMPConst;
import com.adobe.internal.xmp.XMPDateTime;
import com.adobe.internal.xmp.XMPDateTimeFactory;
import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.XMPUtils;
import com.adobe.internal.xmp.options.IteratorOptions;
import com.adobe.internal.xmp.options.ParseOptions;
import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.internal.xmp.options.SerializeOptions;
import com.adobe.internal.xmp.properties.XMPProperty;
import com.adobe.internal.xmp.properties.XMPPropertyInfo;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFDocumentInfo;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves both as the public metadata API and as a DocumentListener. message() drives commits, and
 * updateDirtyState reports the combined dirty state back to the listener under listenerKey.
 */
class DocumentMetadataImpl implements XMPConst, DocumentListener, DocumentMetadata {
    /**
     * The class object itself is the key, so registration, holdStrongly and markDirty all refer to
     * the same entry in the listener.
     */
    static final Object listenerKey = DocumentMetadataImpl.class;
    MetadataOptions options;
    /**
     * Parsed XMP tree. After reconcile it is never null, because an empty tree is created when
     * nothing could be parsed; the getters still guard against null and return null or an empty
     * collection.
     */
    private XMPMeta xmpMeta;
    /**
     * Byte count of the last metadata stream read by parseXmp; writeXmpStream adds 2048 to it when
     * sizing its output buffer.
     */
    private long xmpLength;
    private XMPService.XMPServiceListener listener;
    private PDFDocument document;
    /**
     * False when the stored packet could not be read or parsed, or when reading an entry failed
     * with PDFUnableToCompleteOperationException during the conformance check.
     */
    private boolean initialXmpValid;
    /**
     * Snapshot of which side reconcile judged newer; it is recomputed by the reconcile that ends
     * every doCommit.
     */
    private SynchronizationSource initialSyncSource;
    private DocInfoConformanceState initialDocInfoState;
    /**
     * xmpDirty means the XMP tree has changes that are not yet in the stream. docInfoDirty means
     * every Info entry must be rewritten from XMP. dirty is their OR, kept separately so the
     * listener is told only when the combined value changes.
     */
    private boolean xmpDirty;
    private boolean docInfoDirty;
    private boolean dirty;
    private DocumentListenerProperties listenerProperties;

    DocumentMetadataImpl(
            XMPService.XMPServiceListener listener,
            PDFDocument document, MetadataOptions options)
            throws PDFInvalidXMLException, PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException,
            PDFUnableToCompleteOperationException,
            PDFInvalidParameterException {
        // Order matters: the listener must be set before setOptions, which calls holdStrongly on
        // it, and the options must be set before reconcile, which reads the parse and comparison
        // options.
        this.listener = listener;
        this.listener.registerListener(listenerKey, this);
        this.document = document;
        this.setOptions(options);
        this.reconcile();
    }

    public MetadataOptions getOptions() {
        return this.options;
    }

    public void setOptions(MetadataOptions options) {
        this.options = options;
        // Both conditions make doCommit do work that does not depend on any setter call: a new
        // ModDate and new IDs, or rewriting a filtered stream. In those cases holdStrongly is
        // passed true, and otherwise false.
        if (this.options.getAutoUpdate() || this.options.getRemoveFiltersFromXMP() && this.options.getFilterRemovalMarksXMPDirty()) {
            this.listener.holdStrongly(DocumentMetadataImpl.listenerKey, true);
        } else {
            this.listener.holdStrongly(DocumentMetadataImpl.listenerKey, false);
        }

    }

    public DocumentListenerProperties getProperties() {
        // Created lazily on first request; the same instance is returned afterwards.
        if (this.listenerProperties == null) {
            this.listenerProperties = new DocumentListenerProperties();
        }

        return this.listenerProperties;
    }

    public void message(DocumentMessage message)
            throws PDFUnableToCompleteOperationException {
        DocumentMessage.MessageType messageType = message.getMessageType();
        // CLOSE, and every type other than FINISH and SAVE, does nothing. For FINISH or SAVE, the
        // saving flag passed to doCommit is true only when the message reports the document or its
        // listeners dirty, and that flag decides whether updateOnSave stamps a new modification
        // date.
        if (messageType != DocumentMessage.CLOSE) {
            if (messageType == DocumentMessage.FINISH || messageType == DocumentMessage.SAVE) {
                try {
                    this.doCommit(message.documentDirty() || message.listenersDirty());
                } catch (PDFException e) {
                    // Every checked PDF failure during commit is wrapped so that message() only
                    // needs to declare PDFUnableToCompleteOperationException.
                    throw new PDFUnableToCompleteOperationException("Error during commit of XMP data to PDF document.", e);
                }
            }

        }
    }

    private void setXmpDirty(boolean b) {
        // The listener is notified only when the value actually changes, so repeated setter calls
        // cost a single comparison.
        if (this.xmpDirty != b) {
            this.xmpDirty = b;
            this.updateDirtyState();
        }
    }

    private boolean isXmpDirty() {
        return this.xmpDirty;
    }

    private void setDocInfoDirty(boolean b) {
        if (this.docInfoDirty != b) {
            // When the document had no Info dictionary at the last reconcile, docInfoDirty is left
            // untouched in both directions, so a request to rewrite Info is dropped.
            if (!this.initialDocInfoState.docInfoExists()) {
                return;
            }

            this.docInfoDirty = b;
            this.updateDirtyState();
        }
    }

    private boolean isDocInfoDirty() {
        return this.docInfoDirty;
    }

    private void updateDirtyState() {
        // Example: xmpDirty false and docInfoDirty true gives dirty true; markDirty is called only
        // if dirty was false before.
        boolean newDirty = this.docInfoDirty || this.xmpDirty;
        if (this.dirty != newDirty) {
            this.dirty = newDirty;
            this.listener.markDirty(DocumentMetadataImpl.listenerKey, this.dirty);
        }

    }

    private boolean isDirty() {
        return this.dirty;
    }

    private void reconcile() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        // Runs at construction and at the end of every doCommit. The stream is parsed first so the
        // conformance check compares real XMP values. determineSyncSource must still see xmpMeta
        // as null when no packet was parsed, which is why the empty tree is created only after it
        // runs.
        PDFMetadata metadata = this.document.requireCatalog().getMetadata();

        try {
            // parseXmp swallows its own parse failures; only an IOException escaping it (while
            // closing its streams) reaches this catch.
            this.parseXmp(metadata);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }

        PDFDocumentInfo docInfo = this.document.getDocumentInfo();
        this.initialDocInfoState = this.computeConformanceState(docInfo);
        // Any entry that differs, is missing on one side, or failed to read makes the XMP side
        // dirty, so the next commit rewrites the stream and runs syncToDocInfo.
        if (!this.initialDocInfoState.everythingConforms()) {
            this.setXmpDirty(true);
        }

        this.initialSyncSource = this.determineSyncSource(docInfo);
        if (this.xmpMeta == null) {
            this.xmpMeta = XMPMetaFactory.create();
        }

        // DOCINFO (Info newer, or no XMP): bothExist is true, so each entry is either copied from
        // Info or removed from XMP. EQUAL with getCompareMoreThanModDate: entries are merged, and
        // getXMPIsMasterSourceIfModDatesEqual chooses which side wins on conflicts. XMP newer:
        // only the Info side is flagged for a full rewrite. NEW, and EQUAL without the option,
        // change nothing here.
        if (this.initialSyncSource == SYNCHRONIZATION_SOURCE_DOCINFO) {
            this.syncFromDocInfo(this.initialDocInfoState, docInfo, true, true);
        } else if (this.options.getCompareMoreThanModDate() && this.initialSyncSource == SYNCHRONIZATION_SOURCE_EQUAL) {
            this.syncFromDocInfo(this.initialDocInfoState, docInfo, false, !this.options.getXMPIsMasterSourceIfModDatesEqual());
        } else if (this.initialSyncSource == SYNCHRONIZATION_SOURCE_XMP) {
            // When there is no Info dictionary, this call does nothing, because setDocInfoDirty
            // ignores documents that had no Info at reconcile time.
            this.setDocInfoDirty(true);
        }

        try {
            // Runs last so it sees any keywords just copied from Info. A failure here marks the
            // initial XMP invalid before it surfaces as PDFUnableToCompleteOperationException.
            this.reconcileKeywords();
        } catch (XMPException e) {
            this.initialXmpValid = false;
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    /**
     * Reads the whole stream into memory before parsing. Any exception, parse errors included, is
     * swallowed and only sets initialXmpValid to false, leaving xmpMeta as it was. When m is null,
     * neither xmpMeta nor initialXmpValid is touched.
     */
    private boolean parseXmp(PDFMetadata m)
            throws IOException {
        boolean ret = false;
        Object metaStream = null;
        ByteArrayOutputStream bos = null;

        try {
            if (m != null) {
                // A stream length above Integer.MAX_VALUE is clamped to 2147483647 for the initial
                // capacity only; the buffer still grows as data is written.
                bos = new ByteArrayOutputStream(m.getLength() > 2147483647L ? 2147483647 : (int) m.getLength());
                m.getStreamData(bos);
                metaStream = new ByteArrayInputStream(bos.toByteArray());
                this.xmpLength = (long) bos.size();
                // Set before parsing, so only the catch below can turn it false for this read.
                this.initialXmpValid = true;
                ParseOptions parseOptions = this.options.getXMPParseOptions();
                // Falls back to default parse options when none are configured.
                if (parseOptions == null) {
                    parseOptions = new ParseOptions();
                }

                this.xmpMeta = XMPMetaFactory.parse((InputStream) metaStream, parseOptions);
            }
        } catch (Exception e) {
            this.initialXmpValid = false;
        } finally {
            // The nested finally blocks close the byte buffer even if closing the input stream
            // throws.
            try {
                if (metaStream != null) {
                    ((InputStream) metaStream).close();
                }
            } finally {
                if (bos != null) {
                    bos.close();
                }

            }

        }

        return ret;
    }

    /**
     * Visits each Info entry in a fixed order, asks syncAction what to do based on that entry's
     * conformance state, and applies the answer to the XMP tree through the public setters, which
     * also raise xmpDirty. Title, author, subject, keywords, creator and producer are removed from
     * XMP on -1. Creation date, trapped, modification date and custom properties are only ever
     * copied, on 1.
     */
    private void syncFromDocInfo(DocInfoConformanceState dicState, PDFDocumentInfo docInfo, boolean bothExist, boolean preferDocInfo) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        if (docInfo != null) {
            int act = this.entrySyncAction(dicState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.TITLE), bothExist, preferDocInfo);
            if (act > 0) {
                this.setTitle(docInfo.getTitle());
            } else if (act < 0) {
                this.removeTitle();
            }

            act = this.entrySyncAction(dicState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.AUTHOR), bothExist, preferDocInfo);
            if (act > 0) {
                // setAuthor replaces the whole dc:creator array with a single item holding the
                // Info Author string.
                this.setAuthor(docInfo.getAuthor());
            } else if (act < 0) {
                this.removeAuthors();
            }

            act = this.entrySyncAction(dicState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.SUBJECT), bothExist, preferDocInfo);
            if (act > 0) {
                this.setSubject(docInfo.getSubject());
            } else if (act < 0) {
                this.removeSubject();
            }

            act = this.entrySyncAction(dicState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.KEYWORDS), bothExist, preferDocInfo);
            if (act > 0) {
                // The String overload fills both dc:subject and pdf:Keywords from the single Info
                // value.
                this.setKeywords(docInfo.getKeywords());
            } else if (act < 0) {
                this.removeKeywords();
            }

            act = this.entrySyncAction(dicState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.CREATOR), bothExist, preferDocInfo);
            if (act > 0) {
                this.setCreator(docInfo.getCreator());
            } else if (act < 0) {
                this.removeCreator();
            }

            act = this.entrySyncAction(dicState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.PRODUCER), bothExist, preferDocInfo);
            if (act > 0) {
                this.setProducer(docInfo.getProducer());
            } else if (act < 0) {
                this.removeProducer();
            }

            act = this.entrySyncAction(dicState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.CREATION_DATE), bothExist, preferDocInfo);
            if (act > 0) {
                this.setCreationDate(docInfo.getCreationDate());
            }

            act = this.entrySyncAction(dicState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.TRAPPED), bothExist, preferDocInfo);
            if (act > 0) {
                this.setTrapped(docInfo.getTrapped());
            }

            act = this.entrySyncAction(dicState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.MODIFICATION_DATE), bothExist, preferDocInfo);
            if (act > 0) {
                ASDate d = docInfo.getModificationDate();
                // After this, both pdf:ModDate and xmp:MetadataDate equal the Info modification
                // date.
                this.setModificationDate(d);
                this.setMetadataDate(d);
            }

            // Custom properties are checked one by one against the pdfx namespace rather than
            // through the precomputed state, and they are only added or overwritten, never
            // removed. Each list element is a two-item array of name and value.
            List list = docInfo.getCustomProperties();
            if (list != null) {
                for (int i = 0; i < list.size(); ++i) {
                    String[] nameValuePair = ((String[]) list.get(i));
                    String name = nameValuePair[0];
                    String value = nameValuePair[1];
                    String xmpValue = this.getCustomProperty(name);
                    // The equal flag is null-safe. Example: XMP value null and Info value "x"
                    // gives xmpExists false, ddiExists true and equal false, which is index 2 or
                    // 3, so the value is copied.
                    act = this.syncAction(xmpValue != null, value != null, xmpValue != null ? xmpValue.equals(value) : null == value, bothExist, preferDocInfo);
                    if (act > 0) {
                        this.addCustomProperty(name, value);
                    }
                }

            }
        }
    }

    /**
     * Adapts a precomputed entry state to syncAction's flags.
     */
    private int entrySyncAction(DocInfoConformanceState.EntryConformanceState state, boolean bothExist, boolean preferDocInfo) {
        return this.syncAction(state.getXMPEntryExists(), state.getDocInfoEntryExists(), state.getBothEqual(), bothExist, preferDocInfo);
    }

    // Returns 1 to copy the Info entry into XMP, -1 to remove the XMP entry, 0 to leave it as is.
    private int syncAction(boolean xmpExists, boolean ddiExists, boolean equal, boolean bothExist, boolean preferDocInfo) {
        // bothExist makes Info win outright: an entry present in Info is copied and an absent one
        // is removed from XMP, whatever XMP holds. No dirty flag is set on this path; the setters
        // called by the caller set it.
        if (bothExist) {
            return ddiExists ? 1 : -1;
        } else {
            // Packs three flags into a 3-bit index: XMP present adds 4, Info present adds 2, Info
            // preferred adds 1. Example: both present with XMP preferred gives 4+2+0 = 6; only
            // Info present with Info preferred gives 0+2+1 = 3.
            int actionTable = (xmpExists ? 4 : 0) + (ddiExists ? 2 : 0) + (preferDocInfo ? 1 : 0);
            switch (actionTable) {
                // Neither side has the entry, whatever the preference, so there is nothing to do.
                case 0:
                    return 0;
                case 1:
                    return 0;
                // Only Info has the entry: it is copied into XMP whatever the preference, and XMP
                // is marked dirty.
                case 2:
                    this.setXmpDirty(true);
                    return 1;
                case 3:
                    this.setXmpDirty(true);
                    return 1;
                // Only XMP has the entry: XMP keeps it, but marking XMP dirty makes the next
                // doCommit run syncToDocInfo, which writes the XMP value into Info.
                case 4:
                    this.setXmpDirty(true);
                    return 0;
                case 5:
                    this.setXmpDirty(true);
                    return 0;
                // Both sides present, XMP preferred. XMP is kept; a mismatch marks XMP dirty so
                // that commit copies the XMP value over the Info one.
                case 6:
                    if (equal) {
                        return 0;
                    } else {
                        this.setXmpDirty(true);
                        return 0;
                    }
                // Both sides present, Info preferred. A mismatch copies the Info value into XMP.
                case 7:
                    if (equal) {
                        return 0;
                    } else {
                        this.setXmpDirty(true);
                        return 1;
                    }
                default:
                    return 0;
            }
        }
    }

    /**
     * Neither side: NEW. Only Info: DOCINFO. Only XMP, or Info without a ModDate: XMP. XMP without
     * a ModDate: DOCINFO. Equal dates: EQUAL. Otherwise the later date wins, so an Info date one
     * second after the XMP date gives DOCINFO.
     */
    private SynchronizationSource determineSyncSource(PDFDocumentInfo docInfo) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return docInfo != null ? SYNCHRONIZATION_SOURCE_DOCINFO : SYNCHRONIZATION_SOURCE_NEW;
        } else if (docInfo == null) {
            return SYNCHRONIZATION_SOURCE_XMP;
        } else {
            // The XMP date is read with its milliseconds dropped, so an XMP value of 10:00:00.500
            // is compared as 10:00:00.
            ASDate xmpModDate = this.readModDate(true);
            ASDate docInfoModDate = docInfo.getModificationDate();
            if (docInfoModDate == null) {
                return SYNCHRONIZATION_SOURCE_XMP;
            } else if (xmpModDate == null) {
                return SYNCHRONIZATION_SOURCE_DOCINFO;
            } else if (docInfoModDate.equals(xmpModDate)) {
                return SYNCHRONIZATION_SOURCE_EQUAL;
            } else {
                return docInfoModDate.after(xmpModDate) ? SYNCHRONIZATION_SOURCE_DOCINFO : SYNCHRONIZATION_SOURCE_XMP;
            }
        }
    }

    /**
     * Builds a fresh state object and fills one entry per Info key. Each entry is read in its own
     * try block, so a failure leaves the other entries intact. A
     * PDFUnableToCompleteOperationException also marks the initial XMP invalid; any other
     * exception only flags that entry with an error. Existence means non-null on each side, and
     * equality is null-safe, so two absent values count as equal.
     */
    private DocInfoConformanceState computeConformanceState(PDFDocumentInfo docInfo)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException,
            PDFUnableToCompleteOperationException,
            PDFInvalidXMLException {
        boolean docInfoExists = docInfo != null;
        // Passes the validity that parseXmp just recorded; the catch blocks below can still change
        // initialXmpValid afterwards.
        DocInfoConformanceState ret = new DocInfoConformanceState(this.initialXmpValid, docInfoExists);
        DocInfoConformanceState.EntryConformanceState entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.TITLE);

        try {
            String title = this.getTitle();
            String docInfoTitle = docInfo == null ? null : docInfo.getTitle();
            entryState.setXMPEntryExists(title != null);
            entryState.setDocInfoEntryExists(docInfoTitle != null);
            entryState.setBothEqual(stringsEqual(docInfoTitle, title));
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.AUTHOR);

        try {
            String authors = this.getAuthor();
            String docInfoAuthors = docInfo == null ? null : docInfo.getAuthor();
            entryState.setXMPEntryExists(authors != null);
            entryState.setDocInfoEntryExists(docInfoAuthors != null);
            // Whatever the first dc:creator item holds, authors count as unequal when dc:creator has more than
            // one item.
            if (!this.hasMultipleCreators()) {
                entryState.setBothEqual(stringsEqual(docInfoAuthors, authors));
            } else {
                entryState.setBothEqual(false);
            }
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.SUBJECT);

        try {
            String subject = this.getSubject();
            String docInfoSubject = docInfo == null ? null : docInfo.getSubject();
            entryState.setXMPEntryExists(subject != null);
            entryState.setDocInfoEntryExists(docInfoSubject != null);
            entryState.setBothEqual(stringsEqual(docInfoSubject, subject));
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.KEYWORDS);

        try {
            // Keywords are compared through the raw pdf:Keywords string, not the dc:subject array.
            String keywords = this.getKeywordsAsString();
            String docInfoKeywords = docInfo == null ? null : docInfo.getKeywords();
            entryState.setXMPEntryExists(keywords != null);
            entryState.setDocInfoEntryExists(docInfoKeywords != null);
            entryState.setBothEqual(stringsEqual(docInfoKeywords, keywords));
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.CREATOR);

        try {
            String creator = this.getCreator();
            String docInfoCreator = docInfo == null ? null : docInfo.getCreator();
            entryState.setXMPEntryExists(creator != null);
            entryState.setDocInfoEntryExists(docInfoCreator != null);
            entryState.setBothEqual(stringsEqual(docInfoCreator, creator));
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.PRODUCER);

        try {
            String producer = this.getProducer();
            String docInfoProducer = docInfo == null ? null : docInfo.getProducer();
            entryState.setXMPEntryExists(producer != null);
            entryState.setDocInfoEntryExists(docInfoProducer != null);
            entryState.setBothEqual(stringsEqual(docInfoProducer, producer));
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.TRAPPED);

        try {
            // Trapped is compared as a plain string on both sides.
            String trapped = this.getTrapped();
            String docInfoTrapped = docInfo == null ? null : docInfo.getTrapped();
            entryState.setXMPEntryExists(trapped != null);
            entryState.setDocInfoEntryExists(docInfoTrapped != null);
            entryState.setBothEqual(stringsEqual(docInfoTrapped, trapped));
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.CREATION_DATE);

        try {
            // Dates are read with milliseconds kept here, unlike the truncated read in
            // determineSyncSource.
            ASDate creationDate = this.getCreationASDate();
            ASDate docInfoCreationDate = docInfo == null ? null : docInfo.getCreationDate();
            entryState.setXMPEntryExists(creationDate != null);
            entryState.setDocInfoEntryExists(docInfoCreationDate != null);
            entryState.setBothEqual(datesEqual(docInfoCreationDate, creationDate));
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.MODIFICATION_DATE);

        try {
            ASDate modDate = this.getModificationASDate();
            ASDate docInfoModDate = docInfo == null ? null : docInfo.getModificationDate();
            entryState.setXMPEntryExists(modDate != null);
            entryState.setDocInfoEntryExists(docInfoModDate != null);
            entryState.setBothEqual(datesEqual(docInfoModDate, modDate));
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        // Custom properties are compared as a whole: names from the pdfx namespace against Info
        // custom property names, then values.
        entryState = ret.getEntryConformanceState(DocInfoConformanceState.DocInfoEntry.CUSTOM_PROPERTIES);

        try {
            List cpnList = this.getCustomPropertyNames();
            List docInfoCustomProperties = docInfo == null ? null : docInfo.getCustomProperties();
            entryState.setXMPEntryExists(cpnList != null && !cpnList.isEmpty());
            entryState.setDocInfoEntryExists(docInfoCustomProperties != null && !docInfoCustomProperties.isEmpty());
            // Names are compared as ordered lists, so the same names in a different order do not
            // count as equal. When the name lists differ, nothing further is set for this entry.
            if (docInfoCustomProperties != null && cpnList != null) {
                List docInfoCpnList = new ArrayList(docInfoCustomProperties.size());

                for (int i = 0; i < docInfoCustomProperties.size(); ++i) {
                    String[] pair = ((String[]) docInfoCustomProperties.get(i));
                    docInfoCpnList.add(pair[0]);
                }

                // Names match, so each Info value is checked against the XMP value of the same
                // name; the first mismatch stops the loop.
                if (docInfoCpnList.equals(cpnList)) {
                    boolean everythingEqual = true;

                    for (int i = 0; i < docInfoCpnList.size(); ++i) {
                        String[] pair = ((String[]) docInfoCustomProperties.get(i));
                        String cpn = pair[0];
                        String value = pair[1];
                        if (!stringsEqual(this.getCustomProperty(cpn), value)) {
                            everythingEqual = false;
                            break;
                        }
                    }

                    entryState.setBothEqual(everythingEqual);
                    return ret;
                }
            } else if ((docInfoCustomProperties == null || docInfoCustomProperties.isEmpty()) && (cpnList == null || cpnList.isEmpty())) {
                entryState.setBothEqual(true);
            }
        } catch (PDFUnableToCompleteOperationException e) {
            this.initialXmpValid = false;
            entryState.setError(true);
        } catch (Exception e) {
            entryState.setError(true);
        }

        return ret;
    }

    /**
     * Null-safe equality: (null, null) is true, while (null, "") and ("a", "b") are false.
     */
    private static final boolean stringsEqual(String s1, String s2) {
        if (s1 != null && s2 != null) {
            return s1.equals(s2);
        } else {
            return s1 == null && s2 == null;
        }
    }

    /**
     * Same null handling as stringsEqual, using ASDate.equals for two non-null dates.
     */
    private static final boolean datesEqual(ASDate d1, ASDate d2) {
        if (d1 != null && d2 != null) {
            return d1.equals(d2);
        } else {
            return d1 == null && d2 == null;
        }
    }

    public SynchronizationSource getInitialSynchronizationSource() {
        return this.initialSyncSource;
    }

    public DocInfoConformanceState initialDocInfoConformanceState() {
        return this.initialDocInfoState;
    }

    public boolean wasInitialXMPValid() {
        return this.initialXmpValid;
    }

    public void commit() throws PDFInvalidXMLException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException {
        // An explicit commit always counts as saving, so with auto-update on it always stamps a
        // new modification date.
        this.doCommit(true);
    }

    /**
     * Steps run in order: stamp ModDate and IDs if configured; copy XMP into Info when anything is
     * dirty; then rewrite the metadata stream if XMP changed, or if filter removal is requested on
     * a filtered stream. The finally block runs even after a failure: it clears xmpDirty and calls
     * reconcile, which re-reads the catalog stream and rebuilds the initial state and sync source.
     */
    private void doCommit(boolean saving) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        try {
            // The exception is still followed by the finally block, so reconcile runs even here.
            if (this.xmpMeta == null) {
                throw new PDFUnableToCompleteOperationException("Internal XMP representation is empty.");
            }

            // Runs before the Info sync so a freshly stamped ModDate also reaches the Info
            // dictionary.
            this.updateOnSave(saving);
            if (this.isDirty()) {
                try {
                    // isDocInfoDirty becomes bothExist: when Info was flagged at reconcile, every
                    // Info entry is rewritten; otherwise only entries that differ from XMP.
                    this.syncToDocInfo(this.document.getDocumentInfo(), this.isDocInfoDirty());
                } catch (PDFInvalidParameterException e) {
                    throw new PDFUnableToCompleteOperationException("XMP data could not be retrieved.", e);
                }
            }

            PDFMetadata pdfXmpMetadata = this.document.requireCatalog().getMetadata();
            // The stream is rewritten either for XMP changes or, when both filter options are on,
            // for an existing stream with input or output filters, even if XMP itself is
            // unchanged.
            if (this.isXmpDirty() || this.options.getRemoveFiltersFromXMP() && this.options.getFilterRemovalMarksXMPDirty() && pdfXmpMetadata != null && (pdfXmpMetadata.hasOutputFilters() || pdfXmpMetadata.hasInputFilters())) {
                this.writeXmpStream(pdfXmpMetadata);
            }
        } finally {
            // Clearing the flag first lets reconcile raise it again only if the re-read stream and
            // Info still disagree.
            this.setXmpDirty(false);
            this.reconcile();
        }

    }

    /**
     * Serializes the XMP tree in canonical form with three-space indentation, appends padding, and
     * stores the bytes in the existing metadata stream or in a new one attached to the catalog.
     */
    private void writeXmpStream(PDFMetadata pdfXmpMetadata) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidXMLException {
        OutputByteStream outputByteStream = null;
        OutputStream outputStream = null;
        InputByteStream inputByteStream = null;

        try {
            // Initial capacity is the previous packet size plus room for the padding; a
            // 10,000-byte packet gives 12,048 bytes. The growable writer extends beyond that if
            // the new packet is larger.
            outputByteStream = this.document.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, this.xmpLength + 2048L);
            outputStream = outputByteStream.toOutputStream();
            XMPMetaFactory.serialize(this.xmpMeta, outputStream, (new SerializeOptions()).setIndent("   ").setUseCanonicalFormat(true));

            // append 2048 bytes of space padding after the packet
            for (int i = 0; i < 2048L; ++i) {
                outputStream.write(32);
            }

            // Once ownership of the bytes moves on, each local is set to null, so the finally
            // block closes only what is still held.
            outputStream.close();
            outputStream = null;
            inputByteStream = outputByteStream.closeAndConvert();
            outputByteStream = null;
            if (pdfXmpMetadata != null) {
                pdfXmpMetadata.setStreamData(inputByteStream.toInputStream());
                // Filters are removed only after the new data is set, and only when the option
                // asks for it.
                if (this.options.getRemoveFiltersFromXMP()) {
                    pdfXmpMetadata.removeOutputFilters();
                }

                inputByteStream = null;
            } else {
                // With no metadata stream yet, a new one is built from the bytes and attached to
                // the catalog.
                PDFMetadata newMetadata = PDFMetadata.newInstance(this.document, inputByteStream);
                inputByteStream = null;
                this.document.requireCatalog().setMetadata(newMetadata);
            }
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException("Could not serialize XMP", e);
        } catch (IOException e) {
            throw new PDFIOException("Unable to serialize XMP data.", e);
        } finally {
            // The nested finally blocks make sure each close is attempted even if an earlier one
            // throws; an IOException from closing becomes PDFIOException.
            try {
                try {
                    if (outputByteStream != null) {
                        outputByteStream.close();
                    }
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } finally {
                        if (inputByteStream != null) {
                            inputByteStream.close();
                        }
                    }
                }
            } catch (IOException e) {
                throw new PDFIOException("Error trying to close streams.", e);
            }
        }
    }

    private void updateOnSave(boolean saving) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        // Acts only with auto-update on, and then only when saving or when getForceUpdateOnSave is
        // set. setModificationDate also stamps MetadataDate, and the IDs are renewed only when a
        // generator is configured.
        if (this.options.getAutoUpdate() && (saving || this.options.getForceUpdateOnSave())) {
            this.setModificationDate(new ASDate());
            if (this.options.getDocumentIdGenerator() != null) {
                this.updateIDs(this.options.getDocumentIdGenerator());
            }
        }

    }

    /**
     * Replaces the whole tree, using default parse options rather than the configured ones. A
     * parse failure leaves the old tree and the dirty flags unchanged.
     */
    public void importXMP(InputStream xmp) throws PDFInvalidXMLException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException {
        try {
            this.xmpMeta = XMPMetaFactory.parse(xmp, new ParseOptions());
            this.setXmpDirty(true);
        } catch (XMPException e) {
            throw new PDFInvalidXMLException("Unable to parse XMP", e);
        }
    }

    /**
     * Uses the same serialization settings as writeXmpStream but adds no padding.
     */
    public void exportXMP(OutputStream xmp) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        try {
            XMPMetaFactory.serialize(this.xmpMeta, xmp, (new SerializeOptions()).setIndent("   ").setUseCanonicalFormat(true));
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public String getHeaderAttributesAsString() {
        return this.xmpMeta.getPacketHeader();
    }

    public String[] getHeaderAttributesAsArray() {
        String headerAttrib = this.getHeaderAttributesAsString();
        // Splits on single spaces, so "a  b" (two spaces) yields "a", "" and "b"; a null header
        // yields an empty array.
        return headerAttrib == null ? new String[0] : headerAttrib.split(" ");
    }

    private static String newUuidString() {
        // Produces "uuid:" followed by the 36-character form of a random UUID.
        return "uuid:" + UUID.randomUUID().toString();
    }

    /**
     * DocumentID is created only when absent and kept afterwards; InstanceID is replaced on every
     * call; dc:format is set to application/pdf each time. XMP is marked dirty before any write,
     * even if a write then fails.
     */
    public void updateIDs(Random rand) throws PDFUnableToCompleteOperationException, PDFInvalidXMLException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        this.setXmpDirty(true);

        try {
            if (!this.xmpMeta.doesPropertyExist("http://ns.adobe.com/xap/1.0/mm/", "DocumentID")) {
                this.xmpMeta.setProperty("http://ns.adobe.com/xap/1.0/mm/", "DocumentID", newUuidString(), new PropertyOptions());
            }

            this.xmpMeta.setProperty("http://ns.adobe.com/xap/1.0/mm/", "InstanceID", newUuidString(), new PropertyOptions());
            this.xmpMeta.setProperty("http://purl.org/dc/elements/1.1/", "format", "application/pdf", new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    /**
     * Null when there is no tree or the property is absent; XMP errors are wrapped rather than
     * swallowed.
     */
    public String getDocumentID() throws PDFUnableToCompleteOperationException, PDFInvalidXMLException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                return this.xmpMeta.getPropertyString("http://ns.adobe.com/xap/1.0/mm/", "DocumentID");
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    public String getInstanceID() throws PDFUnableToCompleteOperationException, PDFInvalidXMLException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                return this.xmpMeta.getPropertyString("http://ns.adobe.com/xap/1.0/mm/", "InstanceID");
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    /**
     * Clears both keyword forms, then appends each item. Only the last append rebuilds
     * pdf:Keywords, so the array is joined once. An empty list leaves both forms removed, and null
     * or empty items are skipped by addKeywordItem.
     */
    public void setKeywords(List value) throws PDFInvalidXMLException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException {
        Iterator it;
        this.setXmpDirty(true);
        this.removeKeywords();
        it = value.iterator();

        while (it.hasNext()) {
            String keyword = (String) it.next();
            this.addKeywordItem(keyword, !it.hasNext());
        }

    }

    /**
     * Splits the string into dc:subject items with XMPUtils.separateArrayItems and stores it
     * unchanged as pdf:Keywords, so the two forms can differ in spacing or quoting. An empty
     * string leaves dc:subject removed but still stores an empty pdf:Keywords.
     */
    public void setKeywords(String value) throws PDFInvalidXMLException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException {
        this.setXmpDirty(true);
        this.removeKeywords();

        try {
            if (value.length() != 0) {
                XMPUtils.separateArrayItems(this.xmpMeta, "http://purl.org/dc/elements/1.1/", "subject", value, new PropertyOptions(), false);
            }

            this.xmpMeta.setProperty("http://ns.adobe.com/pdf/1.3/", "Keywords", value, new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public List getKeywordsAsList() throws PDFUnableToCompleteOperationException {
        return this.readSubjectArray(this.xmpMeta);
    }

    /**
     * Works on any tree, not only xmpMeta, so keywordsMatch2 can read its temporary trees through
     * it. A null tree gives an empty list.
     */
    private List readSubjectArray(XMPMeta meta) throws PDFUnableToCompleteOperationException {
        List list = new LinkedList();
        if (meta == null) {
            return list;
        } else {
            try {
                int len = meta.countArrayItems("http://purl.org/dc/elements/1.1/", "subject");

                // XMP array indices start at 1, so the loop runs from 1 to len inclusive.
                for (int i = 1; i <= len; ++i) {
                    XMPProperty keywordNode = meta.getArrayItem("http://purl.org/dc/elements/1.1/", "subject", i);
                    list.add(keywordNode.getValue());
                }

                return list;
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    /**
     * Returns the raw pdf:Keywords string, which may differ from what joining dc:subject would
     * give.
     */
    public String getKeywordsAsString() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                XMPProperty keywordsNode = this.xmpMeta.getProperty("http://ns.adobe.com/pdf/1.3/", "Keywords");
                return keywordsNode == null ? null : keywordsNode.getValue();
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    public void addKeyword(String keyword) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        this.addKeywordItem(keyword, true);
    }

    /**
     * Appends to dc:subject, creating it as an unordered array if needed. When asked, it rebuilds
     * pdf:Keywords by joining all items with "; " and '"' as the quote character; for example,
     * items "a" and "b" give "a; b". Null or empty keywords are ignored and do not mark XMP dirty.
     */
    void addKeywordItem(String keyword, boolean updateWholeKeywordsNode) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        try {
            if (keyword != null && !keyword.equals("")) {
                this.setXmpDirty(true);
                this.xmpMeta.appendArrayItem("http://purl.org/dc/elements/1.1/", "subject", (new PropertyOptions()).setArray(true), keyword, new PropertyOptions());
                if (updateWholeKeywordsNode) {
                    String newKeywordsNode = XMPUtils.catenateArrayItems(this.xmpMeta, "http://purl.org/dc/elements/1.1/", "subject", "; ", "\"", false);
                    this.xmpMeta.setProperty("http://ns.adobe.com/pdf/1.3/", "Keywords", newKeywordsNode, new PropertyOptions());
                }

            }
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    /**
     * Deletes both keyword forms so neither can keep stale values.
     */
    public void removeKeywords() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        this.setXmpDirty(true);
        this.xmpMeta.deleteProperty("http://ns.adobe.com/pdf/1.3/", "Keywords");
        this.xmpMeta.deleteProperty("http://purl.org/dc/elements/1.1/", "subject");
    }

    /**
     * Removes every occurrence equal to keyword, then rewrites both forms through
     * setKeywords(List). Removing a keyword that is not present still marks XMP dirty and rebuilds
     * pdf:Keywords.
     */
    public void removeKeyword(String keyword) throws PDFUnableToCompleteOperationException, PDFInvalidXMLException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        this.setXmpDirty(true);
        List keywords = this.getKeywordsAsList();

        Iterator it = keywords.iterator();
        while (it.hasNext()) {
            String testKeyword = (String) it.next();
            if (testKeyword.equals(keyword)) {
                it.remove();
            }
        }

        this.setKeywords(keywords);
    }

    /**
     * Normalizes both keyword forms through the same split routine before comparing them.
     * pdf:Keywords is split into one temporary tree; dc:subject is joined with "; " and then split
     * into another. Example: pdf:Keywords "a; b" and dc:subject [a, b] both give [a, b], so they
     * match.
     */
    private boolean keywordsMatch2() throws XMPException, PDFUnableToCompleteOperationException {
        XMPMeta ppxmp = XMPMetaFactory.create();
        XMPMeta metaxmp = XMPMetaFactory.create();
        String parsableKeywords = this.getKeywordsAsString();
        if (parsableKeywords != null && parsableKeywords.length() != 0) {
            XMPUtils.separateArrayItems(ppxmp, "http://purl.org/dc/elements/1.1/", "subject", this.getKeywordsAsString(), new PropertyOptions(), false);
        }

        String metaKeywords = XMPUtils.catenateArrayItems(this.xmpMeta, "http://purl.org/dc/elements/1.1/", "subject", "; ", "\"", false);
        if (metaKeywords != null && metaKeywords.length() != 0) {
            XMPUtils.separateArrayItems(metaxmp, "http://purl.org/dc/elements/1.1/", "subject", metaKeywords, new PropertyOptions(), false);
        }

        List ppList = this.readSubjectArray(ppxmp);
        List metaList = this.readSubjectArray(metaxmp);
        return ppList.equals(metaList);
    }

    /**
     * When the forms disagree, the pdf:Keywords string is appended as a single dc:subject item,
     * then the earlier dc:subject items follow, and the last append rebuilds pdf:Keywords from the
     * whole array. Example: pdf:Keywords "x" and dc:subject [a] become dc:subject [x, a] and
     * pdf:Keywords "x; a". A null string is skipped by addKeywordItem.
     */
    private void reconcileKeywords() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidXMLException, XMPException {
        if (this.xmpMeta != null) {
            if (!this.keywordsMatch2()) {
                List xmpList = this.getKeywordsAsList();
                String pdfString = this.getKeywordsAsString();
                this.removeKeywords();
                this.addKeyword(pdfString);

                Iterator it;
                String keyword;
                // The update clause runs after the body has called next(), so !it.hasNext() is
                // true only for the final item, and only that append rebuilds pdf:Keywords.
                for (it = xmpList.iterator(); it.hasNext(); this.addKeywordItem(keyword, !it.hasNext())) {
                    keyword = (String) it.next();
                }

            }
        }
    }

    /**
     * True only when dc:creator has two or more items; an XMP error gives false.
     */
    public boolean hasMultipleCreators() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return false;
        } else {
            try {
                int len = this.xmpMeta.countArrayItems("http://purl.org/dc/elements/1.1/", "creator");
                return len > 1;
            } catch (XMPException e) {
                return false;
            }
        }
    }

    /**
     * Returns the first dc:creator item, or null when there is no tree, no such item, or an XMP
     * error.
     */
    public String getAuthor() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                XMPProperty authorNode = this.xmpMeta.getArrayItem("http://purl.org/dc/elements/1.1/", "creator", 1);
                return authorNode == null ? null : authorNode.getValue();
            } catch (XMPException e) {
                return null;
            }
        }
    }

    /**
     * Lists every dc:creator item in order; the result is empty when the array is absent, and null
     * when there is no tree or on an XMP error.
     */
    public List getAuthors() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            List ret = new LinkedList();

            try {
                int len = this.xmpMeta.countArrayItems("http://purl.org/dc/elements/1.1/", "creator");

                for (int i = 1; i <= len; ++i) {
                    XMPProperty prop = this.xmpMeta.getArrayItem("http://purl.org/dc/elements/1.1/", "creator", i);
                    ret.add(prop.getValue());
                }
            } catch (XMPException e) {
                return null;
            }

            return ret;
        }
    }

    /**
     * Replaces all authors with the single given value.
     */
    public void setAuthor(String value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        this.setXmpDirty(true);
        this.removeAuthors();
        this.addAuthor(value);
    }

    public void addAuthor(String author) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        try {
            this.setXmpDirty(true);
            // The array is created as ordered when missing, so authors keep their sequence.
            this.xmpMeta.appendArrayItem("http://purl.org/dc/elements/1.1/", "creator", (new PropertyOptions()).setArray(true).setArrayOrdered(true), author, new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public void removeAuthors() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        this.setXmpDirty(true);
        this.xmpMeta.deleteProperty("http://purl.org/dc/elements/1.1/", "creator");
    }

    /**
     * Stores the value as the x-default entry of dc:description's language alternatives, creating
     * the property if needed.
     */
    public void setSubject(String value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        this.setXmpDirty(true);

        try {
            this.xmpMeta.setLocalizedText("http://purl.org/dc/elements/1.1/", "description", null, "x-default", value, new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public String getSubject() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                // Looks up the x-default alternative with an empty generic language; errors give
                // null.
                XMPProperty langAlternative = this.xmpMeta.getLocalizedText("http://purl.org/dc/elements/1.1/", "description", "", "x-default");
                return langAlternative == null ? null : langAlternative.getValue();
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public void removeSubject() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        this.setXmpDirty(true);
        this.xmpMeta.deleteProperty("http://purl.org/dc/elements/1.1/", "description");
    }

    /**
     * Stores the value as the x-default entry of dc:title, creating the property if needed.
     */
    public void setTitle(String value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        this.setXmpDirty(true);

        try {
            this.xmpMeta.setLocalizedText("http://purl.org/dc/elements/1.1/", "title", null, "x-default", value, new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public String getTitle() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                // Same lookup as getSubject, against dc:title.
                XMPProperty langAlternative = this.xmpMeta.getLocalizedText("http://purl.org/dc/elements/1.1/", "title", "", "x-default");
                return langAlternative == null ? null : langAlternative.getValue();
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public void removeTitle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        this.setXmpDirty(true);
        this.xmpMeta.deleteProperty("http://purl.org/dc/elements/1.1/", "title");
    }

    /**
     * Writes pdf:Producer as a simple property, overwriting any previous value.
     */
    public void setProducer(String value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        this.setXmpDirty(true);

        try {
            this.xmpMeta.setProperty("http://ns.adobe.com/pdf/1.3/", "Producer", value, new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public String getProducer() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                XMPProperty pdfProducerProperty = this.xmpMeta.getProperty("http://ns.adobe.com/pdf/1.3/", "Producer");
                return pdfProducerProperty == null ? null : pdfProducerProperty.getValue();
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public void removeProducer() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        this.setXmpDirty(true);
        this.xmpMeta.deleteProperty("http://ns.adobe.com/pdf/1.3/", "Producer");
    }

    /**
     * Writes the Creator property in the same PDF namespace as Producer, which is separate from
     * the dc:creator array used for authors.
     */
    public void setCreator(String value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        this.setXmpDirty(true);

        try {
            this.xmpMeta.setProperty("http://ns.adobe.com/pdf/1.3/", "Creator", value, new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public String getCreator() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                XMPProperty xmpCreatorProperty = this.xmpMeta.getProperty("http://ns.adobe.com/pdf/1.3/", "Creator");
                return xmpCreatorProperty == null ? null : xmpCreatorProperty.getValue();
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public void removeCreator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        this.setXmpDirty(true);
        this.xmpMeta.deleteProperty("http://ns.adobe.com/pdf/1.3/", "Creator");
    }

    private XMPDateTime toXmpDateTime(Date date) {
        return this.toXmpDateTime(new ASDate(date));
    }

    /**
     * Converts to an XMP date in the ASDate's own time zone, with milliseconds cleared. Returns
     * null when the ASDate holds no Date, and callers then skip the write.
     */
    private XMPDateTime toXmpDateTime(ASDate date) {
        Date utilDate = date.toDate();
        if (utilDate == null) {
            return null;
        } else {
            GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance(Locale.US);
            // Setting the Gregorian cutover to the earliest possible instant makes the calendar
            // purely Gregorian, so very old dates are not switched to Julian rules.
            gc.setGregorianChange(new Date(Long.MIN_VALUE));
            gc.setTimeZone(date.getTimeZone());
            gc.setTime(utilDate);
            // Field 14 is Calendar.MILLISECOND; clearing it stores whole seconds, so 10:15:30.750
            // is written as 10:15:30.
            gc.set(14, 0);
            XMPDateTime xmpDate = XMPDateTimeFactory.createFromCalendar(gc);
            // A date without its own zone is labelled UTC, so the XMP value always carries a zone.
            if (!date.hasTimeZone()) {
                xmpDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            return xmpDate;
        }
    }

    /**
     * Rebuilds a date from the XMP fields in the XMP zone, or in GMT+00:00 when the value has
     * none, and returns an ASDate carrying that zone.
     */
    private ASDate fromXmpDateTime(XMPDateTime date, boolean truncateMillis) {
        GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance(Locale.US);
        gc.setGregorianChange(new Date(Long.MIN_VALUE));
        TimeZone timezone;
        if (date.hasTimeZone()) {
            timezone = date.getTimeZone();
        } else {
            timezone = new SimpleTimeZone(0, "GMT+00:00");
        }

        gc.setTimeZone(timezone);
        // XMP months run from 1 while Calendar months run from 0, so an XMP month of 3 becomes 2.
        gc.set(date.getYear(), date.getMonth() - 1, date.getDay(), date.getHour(), date.getMinute(), date.getSecond());
        if (!truncateMillis) {
            // Nanoseconds are converted to milliseconds only when truncateMillis is false;
            // 250,000,000 ns becomes 250 ms.
            gc.set(14, date.getNanoSecond() / 1000000);
        }

        return new ASDate(gc.getTime(), timezone);
    }

    public Date getCreationDate() throws PDFUnableToCompleteOperationException {
        ASDate date = this.getCreationASDate();
        return date == null ? null : date.toDate();
    }

    public void setCreationDate(Date value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        // A date that cannot be converted leaves the property unchanged and does not mark XMP
        // dirty.
        XMPDateTime xmpDate = this.toXmpDateTime(value);
        if (xmpDate != null) {
            this.setXmpDirty(true);

            try {
                this.xmpMeta.setPropertyDate("http://ns.adobe.com/pdf/1.3/", "CreationDate", xmpDate, new PropertyOptions());
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    /**
     * Reads pdf:CreationDate with milliseconds kept; a missing property or an XMP error gives
     * null.
     */
    public ASDate getCreationASDate() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                XMPDateTime xmpDate = this.xmpMeta.getPropertyDate("http://ns.adobe.com/pdf/1.3/", "CreationDate");
                return xmpDate == null ? null : this.fromXmpDateTime(xmpDate, false);
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public void setCreationDate(ASDate value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        XMPDateTime xmpDate = this.toXmpDateTime(value);
        if (xmpDate != null) {
            this.setXmpDirty(true);

            try {
                this.xmpMeta.setPropertyDate("http://ns.adobe.com/pdf/1.3/", "CreationDate", xmpDate, new PropertyOptions());
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    public Date getModificationDate() throws PDFUnableToCompleteOperationException {
        // Milliseconds are kept here, unlike the truncated read used for sync-source decisions.
        ASDate date = this.readModDate(false);
        return date == null ? null : date.toDate();
    }

    public void setModificationDate(Date value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        XMPDateTime xmpDate = this.toXmpDateTime(value);
        if (xmpDate != null) {
            this.setXmpDirty(true);

            try {
                this.xmpMeta.setPropertyDate("http://ns.adobe.com/pdf/1.3/", "ModDate", xmpDate, new PropertyOptions());
                // Every ModDate change also stamps xmp:MetadataDate with the same value.
                this.setMetadataDate(value);
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    public ASDate getModificationASDate() throws PDFUnableToCompleteOperationException {
        return this.readModDate(false);
    }

    /**
     * Shared by the public getters (milliseconds kept) and determineSyncSource (milliseconds
     * dropped); a missing property or an XMP error gives null.
     */
    private ASDate readModDate(boolean truncateMillis) throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                XMPDateTime xmpDate = this.xmpMeta.getPropertyDate("http://ns.adobe.com/pdf/1.3/", "ModDate");
                return xmpDate == null ? null : this.fromXmpDateTime(xmpDate, truncateMillis);
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public void setModificationDate(ASDate value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        XMPDateTime xmpDate = this.toXmpDateTime(value);
        if (xmpDate != null) {
            this.setXmpDirty(true);

            try {
                this.xmpMeta.setPropertyDate("http://ns.adobe.com/pdf/1.3/", "ModDate", xmpDate, new PropertyOptions());
                this.setMetadataDate(value);
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    /**
     * Does not mark XMP dirty itself; every caller in this class has already done so.
     */
    private void setMetadataDate(Date xmpModDate) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
        XMPDateTime xmpDate = this.toXmpDateTime(xmpModDate);
        if (xmpDate != null) {
            try {
                this.xmpMeta.setPropertyDate("http://ns.adobe.com/xap/1.0/", "MetadataDate", xmpDate, new PropertyOptions());
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    private void setMetadataDate(ASDate value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
        XMPDateTime xmpDate = this.toXmpDateTime(value);
        if (xmpDate != null) {
            try {
                this.xmpMeta.setPropertyDate("http://ns.adobe.com/xap/1.0/", "MetadataDate", xmpDate, new PropertyOptions());
            } catch (XMPException e) {
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    public ASDate getMetadataASDate() throws PDFUnableToCompleteOperationException {
        return this.readMetadataDate(false);
    }

    /**
     * Same conversion as readModDate, applied to xmp:MetadataDate.
     */
    private ASDate readMetadataDate(boolean truncateMillis) throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                XMPDateTime xmpDate = this.xmpMeta.getPropertyDate("http://ns.adobe.com/xap/1.0/", "MetadataDate");
                return xmpDate == null ? null : this.fromXmpDateTime(xmpDate, truncateMillis);
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public String getTrapped() throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                // Trapped is read as a plain string, with no check on its value.
                XMPProperty trappedNode = this.xmpMeta.getProperty("http://ns.adobe.com/pdf/1.3/", "Trapped");
                return trappedNode == null ? null : trappedNode.getValue();
            } catch (XMPException e) {
                return null;
            }
        }
    }

    /**
     * Writes pdf:Trapped as given, overwriting any previous value.
     */
    public void setTrapped(String value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        this.setXmpDirty(true);

        try {
            this.xmpMeta.setProperty("http://ns.adobe.com/pdf/1.3/", "Trapped", value, new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    /**
     * Lists the names of the leaf properties directly under the pdfx namespace, without
     * qualifiers. The result is empty when there is no tree and null on an XMP error.
     */
    public List getCustomPropertyNames() throws PDFUnableToCompleteOperationException {
        List ret = new LinkedList();
        if (this.xmpMeta == null) {
            return ret;
        } else {
            IteratorOptions iteratorOptions = (new IteratorOptions()).setJustLeafnodes(true).setJustChildren(true).setOmitQualifiers(true);

            try {
                Iterator it = this.xmpMeta.iterator("http://ns.adobe.com/pdfx/1.3/", null, iteratorOptions);
                while (it.hasNext()) {
                    XMPPropertyInfo prop = (XMPPropertyInfo) it.next();
                    String path = prop.getPath();
                    // 58 is the code of ':', so the namespace prefix is dropped and "pdfx:Company"
                    // becomes "Company".
                    ret.add(path.substring(path.indexOf(58) + 1));
                }

                return ret;
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public String getCustomProperty(String name) throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                // Custom properties live in the pdfx namespace; a missing name or an XMP error
                // gives null.
                XMPProperty prop = this.xmpMeta.getProperty("http://ns.adobe.com/pdfx/1.3/", name);
                return prop == null ? null : prop.getValue();
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public void addCustomProperty(String name, String value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        try {
            this.setXmpDirty(true);
            // setProperty overwrites any existing value of the same name.
            this.xmpMeta.setProperty("http://ns.adobe.com/pdfx/1.3/", name, value, new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public void removeCustomProperty(String name) {
        this.setXmpDirty(true);
        this.xmpMeta.deleteProperty("http://ns.adobe.com/pdfx/1.3/", name);
    }

    public String getProperty(String namespace, String property)
            throws PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            return null;
        } else {
            try {
                // Generic read for any namespace; a missing property or an XMP error gives null.
                XMPProperty prop = this.xmpMeta.getProperty(namespace, property);
                return prop == null ? null : prop.getValue();
            } catch (XMPException e) {
                return null;
            }
        }
    }

    public void addProperty(String namespace, String property, String value) throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        try {
            this.setXmpDirty(true);
            // Generic write for any namespace; XMP is marked dirty before the write, even if the
            // write then fails.
            this.xmpMeta.setProperty(namespace, property, value, new PropertyOptions());
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }
    }

    public void removeProperty(String namespace, String property) {
        this.setXmpDirty(true);
        this.xmpMeta.deleteProperty(namespace, property);
    }

    public String registerNameSpace(String namespace, String suggestedPrefix) throws PDFUnableToCompleteOperationException {
        Object registeredPrefix = null;

        String actualPrefix;
        try {
            // The registry behind XMPMetaFactory may return a different prefix than the one
            // suggested if that prefix is already taken.
            actualPrefix = XMPMetaFactory.getSchemaRegistry().registerNamespace(namespace, suggestedPrefix);
        } catch (XMPException e) {
            throw new PDFUnableToCompleteOperationException(e);
        }

        // The registry returns prefixes with a trailing colon, which is dropped; "ex:" becomes
        // "ex".
        return actualPrefix.substring(0, actualPrefix.length() - 1);
    }

    /**
     * Keeps only the registered namespaces that have at least one leaf property directly in the
     * tree, mapping each URI to its prefix without the colon. Any XMP error makes the whole result
     * null.
     */
    public Map<String, String> getAllNamespaces() throws XMPException {
        Map<String, String> registeredNamespaces = XMPMetaFactory.getSchemaRegistry().getNamespaces();
        Map<String, String> usedNamespaces = new HashMap();
        Iterator it = registeredNamespaces.entrySet().iterator();
        IteratorOptions iteratorOptions = (new IteratorOptions()).setJustLeafnodes(true).setJustChildren(true).setOmitQualifiers(true);

        try {
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) it.next();
                String uri = entry.getKey();
                String nsp = entry.getValue();
                // Drops the trailing colon that the registry adds to every prefix.
                nsp = nsp.substring(0, nsp.length() - 1);
                Iterator piIterator = this.xmpMeta.iterator(uri, null, iteratorOptions);
                if (piIterator.hasNext()) {
                    usedNamespaces.put(uri, nsp);
                }
            }
        } catch (XMPException e) {
            return null;
        }

        return usedNamespaces;
    }

    /**
     * Maps each direct leaf property of the namespace, by local name, to its value. The map is
     * empty when there is no tree and null on an XMP error.
     */
    public Map<String, String> getPropertiesForNamespace(String namespace)
            throws PDFUnableToCompleteOperationException {
        Map<String, String> ret = new HashMap();
        if (this.xmpMeta == null) {
            return ret;
        } else {
            IteratorOptions iteratorOptions = (new IteratorOptions()).setJustLeafnodes(true).setJustChildren(true).setOmitQualifiers(true);

            try {
                Iterator propItr = this.xmpMeta.iterator(namespace, null, iteratorOptions);
                while (propItr.hasNext()) {
                    XMPPropertyInfo prop = (XMPPropertyInfo) propItr.next();
                    String path = prop.getPath();
                    // As in getCustomPropertyNames, everything up to and including the first colon
                    // is cut from the path.
                    ret.put(path.substring(path.indexOf(58) + 1), prop.getValue());
                }

                return ret;
            } catch (XMPException e) {
                return null;
            }
        }
    }

    /**
     * Gathers the used namespaces first, then collects the properties of each one under its URI.
     */
    public Map<String, Map<String, String>> getPropertiesForAllRegisteredNamespaces() throws PDFUnableToCompleteOperationException, XMPException {
        Map<String, String> namespaces = this.getAllNamespaces();
        Map<String, Map<String, String>> ret = new HashMap();
        if (this.xmpMeta == null) {
            return ret;
        } else {
            for (Map.Entry<String, String> nameSpaceEntry : namespaces.entrySet()) {
                String nameSpaceUri = nameSpaceEntry.getKey();
                Map<String, String> propertiesForNamespace = this.getPropertiesForNamespace(nameSpaceUri);
                ret.put(nameSpaceUri, propertiesForNamespace);
            }

            return ret;
        }
    }

    /**
     * Copies each XMP value into the Info dictionary when bothExist is set or the two values
     * differ, so an absent XMP value clears the Info entry. With no Info dictionary it does
     * nothing and leaves docInfoDirty unchanged.
     */
    private void syncToDocInfo(PDFDocumentInfo docInfo, boolean bothExist) throws PDFInvalidParameterException, PDFInvalidXMLException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
        if (this.xmpMeta == null) {
            throw new PDFInvalidParameterException("Metadata is Null or parsed meta data is Null.");
        } else if (docInfo != null) {
            String xmpTitle = this.getTitle();
            if (bothExist || !stringsEqual(xmpTitle, docInfo.getTitle())) {
                docInfo.setTitle(xmpTitle);
            }

            // Several creators cannot fit one Info Author string, so the Info entry is cleared
            // rather than holding only the first creator.
            if (this.hasMultipleCreators()) {
                docInfo.setAuthor(null);
            } else {
                String xmpAuthor = this.getAuthor();
                if (bothExist || !stringsEqual(xmpAuthor, docInfo.getAuthor())) {
                    docInfo.setAuthor(xmpAuthor);
                }
            }

            String xmpSubject = this.getSubject();
            if (bothExist || !stringsEqual(xmpSubject, docInfo.getSubject())) {
                docInfo.setSubject(this.getSubject());
            }

            String xmpKeywords = this.getKeywordsAsString();
            if (bothExist || !stringsEqual(xmpKeywords, docInfo.getKeywords())) {
                docInfo.setKeywords(this.getKeywordsAsString());
            }

            String xmpCreator = this.getCreator();
            if (bothExist || !stringsEqual(xmpCreator, docInfo.getCreator())) {
                docInfo.setCreator(this.getCreator());
            }

            String xmpProducer = this.getProducer();
            if (bothExist || !stringsEqual(xmpProducer, docInfo.getProducer())) {
                docInfo.setProducer(this.getProducer());
            }

            ASDate xmpCreationDate = this.getCreationASDate();
            if (bothExist || !datesEqual(xmpCreationDate, docInfo.getCreationDate())) {
                docInfo.setCreationDate(xmpCreationDate);
            }

            String xmpTrapped = this.getTrapped();
            if (bothExist || !stringsEqual(xmpTrapped, docInfo.getTrapped())) {
                docInfo.setTrapped(xmpTrapped);
            }

            ASDate xmpModDate = this.getModificationASDate();
            if (bothExist || !datesEqual(xmpModDate, docInfo.getModificationDate())) {
                docInfo.setModificationDate(xmpModDate);
            }

            // Builds name/value pairs from the pdfx properties and passes them to the Info
            // dictionary together with a name-to-value map of the entries it held before. A null
            // name list, caused by an XMP error, clears the Info custom properties.
            List xmpCPNList = this.getCustomPropertyNames();
            if (xmpCPNList == null) {
                docInfo.setCustomProperties(null);
            } else {
                List newDocInfoList = new ArrayList();

                int i;
                for (i = 0; i < xmpCPNList.size(); ++i) {
                    String cpn = (String) xmpCPNList.get(i);
                    String value = this.getCustomProperty(cpn);
                    String[] entry = new String[]{cpn, value};
                    newDocInfoList.add(entry);
                }

                List oldDocInfoList = docInfo.getCustomProperties();
                Map<String, String> objectMap = new HashMap();

                for (i = 0; i < oldDocInfoList.size(); ++i) {
                    String[] pair = ((String[]) oldDocInfoList.get(i));
                    objectMap.put(pair[0], pair[1]);
                }

                if (bothExist || !newDocInfoList.equals(oldDocInfoList)) {
                    docInfo.setCustomProperties(newDocInfoList, objectMap);
                }
            }

            // The Info side now mirrors XMP, so its dirty flag is cleared; this updates the
            // combined dirty state too.
            this.setDocInfoDirty(false);
        }
    }
}
