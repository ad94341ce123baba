/*
 * Wraps a low-level Cos document in a page-level document object that is created empty, parsed
 * from a byte reader, or attached to an existing PDFCore. It manages the lifecycle: constructors
 * check the license and bind the Cos document back to this object, then save, finish or close
 * notify the registered listeners and drop the Cos reference. Saving runs in a fixed order: set a
 * producer, notify listeners, apply version extensions, then choose full, incremental or
 * linearized writing from the save options class. Encryption and unlocking are passed through to
 * the Cos layer, with signature strings and embedded-file crypt filters adjusted before writing.
 * Read-only queries cover the document ID, metadata, versions and a recursive transparency scan of
 * page resources.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.agl.util.ULocale;
import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.Version;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosEncryption;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosObjectRefAdapter;
import com.adobe.pdfjt.core.cos.CosSaveParams;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.cos.PDFCore;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.license.LicenseManager;
import com.adobe.pdfjt.core.securityframework.DecryptedState;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;
import com.adobe.pdfjt.core.securityframework.SecurityKey;
import com.adobe.pdfjt.core.securityframework.SecurityLock;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistry;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.filters.PDFFilterCrypt;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.interactive.PDFViewerPreferences;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFileAttachment;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.pdf.page.PDFPageTreeNode;
import com.adobe.pdfjt.pdf.transparency.PDFSoftMask;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xmp.DocumentMetadata;
import com.adobe.pdfjt.services.xmp.XMPService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class PDFDocument
{
  /**
   * The root locale of the locale library, converted to a java.util.Locale so it can be passed to
   * standard library calls.
   */
  public static final Locale ROOT_LOCALE = ULocale.ROOT.toLocale();

    /*
      Fields
    */
  protected DocumentListenerRegistryImpl listenerRegistry;
  /**
   * Set by every constructor and set back to null by clearCosDocument after close, finish, or a
   * save that closes, so any later call through it will fail.
   */
  protected CosDocument mCosDocument;
  protected PDFEncryption mEncryption;

  /**
   * Holds whatever setPDFDocumentType last stored; nothing in this class fills it in, so it is
   * null until a caller sets it.
   */
  private PDFDocumentType documentType;

  /**
   * Weakly keyed, so an entry can be collected once nothing else holds its reference key; the
   * starting capacity is 1 << 10, which is 1024 buckets.
   */
  public final Map<CosObjectRefAdapter, Object> pdfObjectCache;

  /**
   * True only for documents built by the empty-document constructor; save skips the producer check
   * for them and saveIncremental2 rejects them.
   */
  protected boolean newDocument;



  /*
    Static methods
  */

  public static PDFDocument newInstance(PDFOpenOptions pdfOpenOptions)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // The constructor only builds the empty Cos document; initMetadata must run afterwards because
    // it reaches the document through XMPService, which needs this object to exist.
    PDFDocument pdfDocument = new PDFDocument(pdfOpenOptions);
    pdfDocument.initMetadata();
    return pdfDocument;
  }

  public static PDFDocument newInstance(ASRectangle mediaBox, PDFOpenOptions options)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    // Checked before anything is built, so a null box never leaves a half-made document behind.
    if (mediaBox == null)
      throw new PDFInvalidParameterException("A valid media box must be provided");

    PDFDocument pdfDocument = new PDFDocument(options);
    pdfDocument.initMetadata();

    // The first page is made before the page tree and then handed to PDFPageTree.newInstance, so
    // the new document starts with exactly one page of the given size.
    PDFPage page1 = PDFPage.newInstance(pdfDocument, PDFRectangle.newInstance(pdfDocument, mediaBox));
    PDFPageTree.newInstance(pdfDocument, page1);

    return pdfDocument;
  }

  public static PDFDocument newInstance(ByteReader byteReader, PDFOpenOptions pdfOpenOptions)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Unlike the empty-document factories, no creation date or producer is written here; save adds
    // a producer later through ensureProducerSet if none is found.
    return new PDFDocument(byteReader, pdfOpenOptions);
  }

  public static PDFDocument newInstance(PDFCore pdfCore) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFUnsupportedFeatureException {
    return new PDFDocument(pdfCore);
  }

  protected PDFDocument(ByteReader byteReader, PDFOpenOptions pdfOpenOptions)
    throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException{
    
    // The registry is made before the license check and before the Cos document, so finish and
    // close always have a registry to message, even for a partly built object.
    listenerRegistry = new DocumentListenerRegistryImpl(this);
    
    LicenseManager.validateLicense();
    
    mEncryption = null;
    
    // 1 << 10 is 1024, the initial capacity of the weak cache.
    pdfObjectCache = new WeakHashMap<CosObjectRefAdapter, Object>(1 << 10);
    
    // A new PDFOpenOptions is built from the caller's options rather than passing theirs through
    // directly.
    mCosDocument = CosDocument.newDocument(byteReader, new PDFOpenOptions(pdfOpenOptions));
    mCosDocument.setPDFDocument(this);
    newDocument = false;
    // Runs last, once the Cos document is bound to this object, because the signature and font
    // checks read the document through it.
    checkFontSubsetsAfterOpen();
  }
  
  /**
   * Writes the creation date as the current time, then the library's producer string, into the XMP
   * document metadata. Each checked metadata failure is rethrown as PDFInvalidDocumentException,
   * so callers see one exception type for a document whose metadata cannot be set.
   */
  private void initMetadata() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    //
    // Set the creation date and producer in the XMP document metadata.
    //
    DocumentMetadata documentMetadata;
	try {
		documentMetadata = XMPService.getDocumentMetadata(this);
		documentMetadata.setCreationDate(new Date());
	} catch (PDFInvalidXMLException e) {
		throw new PDFInvalidDocumentException(e);
	} catch (PDFUnableToCompleteOperationException e) {
		throw new PDFInvalidDocumentException(e);
	} catch (PDFInvalidParameterException e) {
		throw new PDFInvalidDocumentException(e);
	}
    String producer = Version.getProducer();
    try {
		documentMetadata.setProducer(producer);
	} catch (PDFUnableToCompleteOperationException e) {
		throw new PDFInvalidDocumentException(e);
	} catch (PDFInvalidXMLException e) {
		throw new PDFInvalidDocumentException(e);
	}    
  }

  protected PDFDocument(PDFOpenOptions pdfOpenOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    
    listenerRegistry = new DocumentListenerRegistryImpl(this);
    
    LicenseManager.validateLicense();

    mEncryption = null;
    pdfObjectCache = new WeakHashMap<CosObjectRefAdapter, Object>(1 << 10);
    mCosDocument = CosDocument.newDocument(new PDFOpenOptions(pdfOpenOptions));
    mCosDocument.setPDFDocument(this);
    // Marks the document as new, which later stops incremental saving and skips the producer check
    // during save.
    newDocument = true;
  }
  
  protected PDFDocument(PDFCore pdfCore) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFUnsupportedFeatureException {

    listenerRegistry = new DocumentListenerRegistryImpl(this);
    
    LicenseManager.validateLicense();
    mEncryption = null;
    pdfObjectCache = new WeakHashMap<CosObjectRefAdapter, Object>(1 << 10);
    mCosDocument = CosDocument.newDocument(pdfCore);
    // A PDFCore can back only one PDFDocument; a Cos document that already reports an owner makes
    // this constructor fail before the new owner would replace it.
    if (mCosDocument.getPdfDocument() != null) {
      throw new PDFUnsupportedFeatureException("A PDFDocument has been instantiated from this PDFCore object. Cannot instantiate another one.");
    }
    mCosDocument.setPDFDocument(this);
    newDocument = false;
    checkFontSubsetsAfterOpen();
  }
  
  /**
   * Repairs font subset tags right after opening, unless this is pointless or must be avoided.
   * Encrypted documents return at once, and so do documents with any signature field, because
   * rewriting fonts would change signed content. The repair can also be turned off through the
   * open options.
   */
  protected void checkFontSubsetsAfterOpen() throws PDFIOException, PDFSecurityException {
    // An encrypted document may still be locked at this point, so nothing is read from it.
    if (isEncrypted()) {
      return;
    }
    
    SignatureManager signatureManager = SignatureManager.newInstance(this);
    boolean hasSignatureFields;
    try {
      hasSignatureFields = signatureManager.hasSignatureFields();
    } catch (PDFInvalidDocumentException e) {
      throw new PDFRuntimeException(e);
    } finally {
      // The signature check can leave a cached XFA DOM behind; the finally block releases it
      // whether the check passes or throws.
      XFADOMService.releaseCachedXFADOM(this);
    }

    // Documents with signature fields are left untouched
    if (hasSignatureFields) {
      return;
    }
    if (!getCosDocument().getOptions().getDisableFontTagRepair()) {
      try {
        makeAllFontSubsetTagsUnique();
      } catch (PDFInvalidDocumentException e) {
        throw new PDFRuntimeException(e);
      }
    }
  }

  public void makeAllFontSubsetTagsUnique() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Delegates to the font tag registry kept for this document, which rewrites duplicate subset
    // tags so that each is unique.
    PDFFontTagRegistry.getInstance(this).ensureAllSubsetTagsUnique();
  }
  
  /**
   * Tear down the underlying Cos document and make this PDFDocument unusable.
   * Continued use of this PDFDocument after calling finish may result
   * in unintended consequences.
   */
  public PDFCore finish() throws PDFUnableToCompleteOperationException {
    // Stays null unless a listener reported an error during the FINISH message.
    PDFUnableToCompleteOperationException[] errors = null;
    try {
      // The true argument makes sendMessage return listener failures as an array instead of
      // throwing; any other PDFException from the notification is swallowed so that teardown still
      // happens.
      errors = listenerRegistry.sendMessage(new DocumentMessage(DocumentMessage.FINISH, this), true);
    } catch (PDFException e) {
    }

    try {
      // The Cos document is unbound from this object before it is finished, so the returned
      // PDFCore no longer points back here and can be given to a new PDFDocument.
      mCosDocument.setPDFDocument(null);
      return mCosDocument.finish();
    } finally {
      // Throwing from this finally block replaces the return value, so a listener error means the
      // caller gets an exception rather than the PDFCore, and the Cos document is closed instead
      // of being left usable.
      if (errors != null) {
        // A listener failed: close the Cos document and report the first error.
        try {
          // If closing also fails, that second error is thrown and the listener error reported
          // below is lost.
          mCosDocument.close();
        } catch (PDFException e) {
          throw new PDFUnableToCompleteOperationException("Error within an error during the closing of document listeners.", e);
        }
        clearCosDocument();
        throw new PDFUnableToCompleteOperationException("Error during the closing of document listeners.", errors[0]);
      } else {
        clearCosDocument();
      }
    }
  }

  /**
   * Notifies the document listeners of the close and closes the underlying
   * Cos document if it is open. The reference to the Cos document is cleared
   * afterwards.
   */
  public void close() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
    PDFUnableToCompleteOperationException[] errors = null;
    try {
      // Listener errors are collected as in finish, and the Cos document is closed even when a
      // listener failed.
      errors = listenerRegistry.sendMessage(new DocumentMessage(DocumentMessage.CLOSE, this), true);
    } catch (PDFException e) {
    }

    try {
      // Guards against a second close, or a close after finish or after a save that closed the
      // document, when the reference is already null.
      if (mCosDocument != null) {
        mCosDocument.close();
      }
    } finally {
      // The reference is cleared even if the Cos close throws; only the first listener error is
      // reported, wrapped in the exception thrown after clearing.
      clearCosDocument();
      if (errors != null) {
        throw new PDFUnableToCompleteOperationException("Error during the closing of document listeners.", errors[0]);
      }
    }
  }

  private void clearCosDocument() {
    mCosDocument = null;
  }

  public DocumentListenerRegistry getListenerRegistry () {
    return listenerRegistry;
  }

  public int getNumRevisions() {
    // Passes straight through to the Cos document, so it fails once the document has been closed
    // or finished.
    return mCosDocument.getNumRevisions();
  }

  /**
   * Fetches the catalog from the Cos document root and registers it through PDFCatalog.addToCache.
   * Parse errors and invalid parameters are rethrown as PDFInvalidDocumentException, so each
   * catalog-based accessor below sees a single exception type.
   */
  public PDFCatalog requireCatalog() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    try {
      CosDocument cosDoc = mCosDocument;
      CosDictionary trailer = cosDoc.getRoot();
      return PDFCatalog.addToCache(trailer);
    }
    catch (PDFInvalidParameterException except) {
      throw new PDFInvalidDocumentException("Could not get document catalog", except);
    }
    catch (PDFCosParseException except) {
      throw new PDFInvalidDocumentException(except);
    }
  }

  public PDFDocumentInfo getDocumentInfo()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    CosDictionary infoCosDictionary = mCosDocument.getInfo();
    // The info dictionary may be absent; whatever the Cos document returns, null included, is
    // passed to PDFDocumentInfo.getInstance unchanged.
    return PDFDocumentInfo.getInstance(infoCosDictionary);
  }

  /**
   * Return the first part of the document id, or null.
   * @return
   * @throws PDFCosParseException
   * @throws PDFIOException 
   * @throws PDFSecurityException 
   */
  public byte[] getDocCreationID() throws PDFCosParseException, PDFIOException, PDFSecurityException
  {
    return getDocumentIdBytes(0);
  }

  /**
   * Return the second part of the document id, or null.
   * @return
   * @throws PDFCosParseException
   * @throws PDFSecurityException 
   * @throws PDFIOException 
   */
  public byte[] getDocModificationID() throws PDFCosParseException, PDFIOException, PDFSecurityException
  {
    return getDocumentIdBytes(1);
  }

  private byte[] getDocumentIdBytes(int part) throws PDFCosParseException, PDFIOException,
      PDFSecurityException
  {
    // Reads the trailer /ID array; index 0 is the creation part and index 1 the modification part,
    // as used by the two public getters.
    CosArray id = getCosDocument().getTrailer().getCosArray(ASName.k_ID);

    if (id == null){
      return null;
    }

    // The element is cast straight to CosString, so an ID entry of another type makes this cast
    // throw.
    CosString cosString = (CosString)id.get(part);
    return cosString.byteArrayValue();
  }

  public boolean isDirty() {
    // Internal state is the Cos document's own flag; external state is any listener that reports
    // itself dirty, so an unchanged file with one dirty listener still counts as dirty.
    return isInternalStateDirty() || isExternalStateDirty();
  }
  
  public boolean wasRepaired() {
	  return getCosDocument().wasRepaired();
  }

  public boolean isInternalStateDirty() {
    CosDocument cosDoc = getCosDocument();
    // After close or finish there is no Cos document, and this reports clean instead of throwing.
    if (cosDoc == null) {
      return false;
    }
    return cosDoc.isDirty();
  }
  
  public boolean isExternalStateDirty() {
    return getListenerRegistry().isAnyListenerDirty();
  }
  
  public void markDirty(boolean isDirty) {
    CosDocument cosDoc = getCosDocument();
    // True sets the Cos dirty flag and false clears it; listener dirty state is not touched, so
    // isDirty can still return true after markDirty(false).
    if (isDirty)
      cosDoc.markDirty();
    else
      cosDoc.markNotDirty();
  }
  /**
   * @return true if full save is required
   */
  public boolean requiresFullSave () {
    // use the in-place writer as a proxy for incremental save.
    return canIncrementallySaveInPlace() ? false : true;
  }

  public PDFPageTree requirePages()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Every page-tree caller goes through the catalog, so a document without a readable catalog
    // fails here with PDFInvalidDocumentException.
    return requireCatalog().requirePages();
  }

  public PDFInteractiveForm getInteractiveForm() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return requireCatalog().getInteractiveForm();
  }

  public void setInteractiveForm(PDFInteractiveForm pdfForm)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    requireCatalog().setInteractiveForm(pdfForm);
  }

  public void setDocumentInfo(PDFDocumentInfo docInfo) throws PDFCosParseException, PDFIOException, PDFSecurityException {
    // Passing null removes the /Info entry from the trailer; otherwise the given dictionary's Cos
    // object replaces any existing entry.
    if (docInfo == null) {
      mCosDocument.getTrailer().remove(ASName.k_Info);
    } else {
      mCosDocument.getTrailer().put(ASName.k_Info, docInfo.getCosObject());
    }
  }

  /**
   * Exports the xml stream associated with the document metadata to the supplied OutputStream. 
   * @param ostr
   * @return true if XML data is found and exported, false otherwise
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean exportXMP(OutputStream ostr) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // A null stream and a catalog without metadata both give false, and nothing is written in
    // either case.
    if (ostr != null) {
      PDFCatalog catalog = requireCatalog();
      PDFMetadata md = catalog.getMetadata();
      if (md != null) {
        md.getXMLData(ostr);
        return true;
      }
    }
    return false;
  }

  /**
   * Imports the xml data from the supplied InputStream to this document.
   * 
   * @param istr
   * @throws PDFInvalidXMLException 
   * @throws PDFIOException 
   * @throws PDFInvalidDocumentException 
   * @throws PDFSecurityException 
   */
  public void importXMP(InputStream istr) throws PDFInvalidXMLException,
      PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
    PDFCatalog catalog = requireCatalog();
    PDFMetadata modMeta = catalog.getMetadata();
    // With no existing metadata stream a new one is made from the input and attached to the
    // catalog; otherwise the existing stream's data is replaced. 2048 is passed to both calls
    // alike.
    if (modMeta == null) {
      modMeta = PDFMetadata.newInstance(this,
          istr, 2048);
      catalog.setMetadata(modMeta);
    } else {
      modMeta.setData(istr, 2048);
    }
  }

  public boolean hasXMP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFCatalog catalog = requireCatalog();
    // Only checks for the /Metadata key in the catalog dictionary, without reading or parsing the
    // stream.
    return catalog.dictionaryContains(ASName.k_Metadata);
  }

  public void removeMetadata() 
  	throws  PDFInvalidDocumentException, 
  			PDFIOException, 
  			PDFSecurityException, 
  			PDFInvalidXMLException,
  			PDFUnableToCompleteOperationException,
  			PDFInvalidParameterException {
    // Replaces /Info with a fresh info dictionary and releases the cached XMP metadata before the
    // catalog entry is cleared, so initMetadata below builds new metadata holding only a creation
    // date and producer.
    setDocumentInfo(PDFDocumentInfo.newInstance(this));
    XMPService.releaseDocumentMetadata(this);
    PDFCatalog catalog = requireCatalog();
    catalog.setMetadata(null);
    initMetadata();
  }

  public boolean hasInfo() {
    return getCosDocument().getTrailer().containsKey(ASName.k_Info);
  }

  public PDFViewerPreferences getViewerPreferences()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return requireCatalog().getViewerPreferences();
  }

  public void setViewerPreferences(PDFViewerPreferences pdfViewerPref)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    requireCatalog().setViewerPreferences(pdfViewerPref);
  }

  public PDFViewerPreferences procureViewerPreferences()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return requireCatalog().procureViewerPreferences();
  }
  
  public void freeDuplicateResources()
  	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Delegates to the Cos document.
    getCosDocument().freeDuplicateResources();
  }

  public void saveAndClose(ByteWriter writer, PDFSaveOptions options) throws PDFInvalidParameterException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException {
    // The caller's setting is saved here and restored in the outer finally, so the options object
    // is unchanged afterwards even though this save always runs with close-after-save on.
    boolean closeAfterSave = options.getCloseAfterSave();
    try {
      try {
        // Forcing close-after-save makes preSave send CLOSE to listeners and postSave drop the Cos
        // reference.
        options.setCloseAfterSave(true);
        save(writer, options);
      } finally {
        // Runs even if save throws, so the document is always closed; close then sends the
        // listeners a second CLOSE message and closes the Cos document if it is still referenced.
        close();
      }
    } finally {
      options.setCloseAfterSave(closeAfterSave);
    }
  }

  /**
   * The steps run in a set order: producer check, listener notification, writing, then cleanup.
   * Listeners therefore see SAVE, and CLOSE when requested, before any bytes are written.
   */
  public void save(ByteWriter writer, PDFSaveOptions options) throws PDFInvalidParameterException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException {

    LicenseManager.validateLicense();
    // Documents built by the newInstance factories already received a producer in initMetadata.
    if (!newDocument){ // do not set producer if this is a new PDF file
      ensureProducerSet();
    }

    preSave(options);

    doSave(writer, options);

    postSave(options);
  }

  /**
   * Adds a producer only where none is found. A non-blank /Info producer is enough; otherwise the
   * XMP producer is checked, and if there is no XMP or its producer is null or blank, the library
   * producer string is written to the XMP metadata. For example, an /Info producer of "   " trims
   * to empty and falls through to the XMP check.
   */
  private void ensureProducerSet() throws PDFInvalidParameterException, PDFIOException, PDFInvalidDocumentException,
                                          PDFSecurityException, PDFUnableToCompleteOperationException {
    // Check Info
    if(hasInfo()){
      PDFDocumentInfo pdi = getDocumentInfo();
      String producer = pdi.getProducer();
      if (producer != null && !producer.trim().isEmpty()) {
        return;
      }
    }
    // Check XMP
    boolean needsProducer = false;
    if(!hasXMP()){
      needsProducer = true;
    } else{
      // Check XMP stream
      DocumentMetadata meta = null;
      try {
        meta = XMPService.getDocumentMetadata(this);
      } catch (PDFInvalidXMLException e) {
        throw new PDFInvalidDocumentException(e);
      }
      String producer = meta.getProducer();
      if (producer == null || producer.trim().isEmpty()) {
        needsProducer = true;
      }
    }

    if(needsProducer){
      String producer = Version.getProducer();
      try {
        DocumentMetadata meta = XMPService.getDocumentMetadata(this);
        meta.setProducer(producer);
      } catch (PDFInvalidXMLException pdfie) {
        throw new PDFInvalidDocumentException(pdfie);
      }
    }
  }

  protected void preSave(PDFSaveOptions options) throws PDFUnableToCompleteOperationException {
    // The false argument makes the registry throw on a listener failure instead of collecting
    // errors, so a failing listener stops the save before anything is written.
    listenerRegistry.sendMessage(new DocumentMessage(DocumentMessage.SAVE, this), false);
    if ((options != null) && options.getCloseAfterSave()){
      listenerRegistry.sendMessage(new DocumentMessage(DocumentMessage.CLOSE, this), false);
    }
  }

  protected void postSave(PDFSaveOptions options) {
    // Only with close-after-save is the Cos reference dropped; a plain save leaves the document
    // usable.
    if ((options != null) && options.getCloseAfterSave()){
      clearCosDocument();
    }
  }

  protected void doSave(ByteWriter writer, PDFSaveOptions options) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException {

    // Catalog extensions are settled first, so that whichever save style follows writes the
    // updated catalog.
    applyExtensions(options);

    // The concrete options class alone picks the save style; any other PDFSaveOptions subclass is
    // rejected.
    if (options instanceof PDFSaveFullOptions) {
      saveFull2(writer, (PDFSaveFullOptions) options);
    } else if (options instanceof PDFSaveIncrementalOptions) {
      saveIncremental2(writer, (PDFSaveIncrementalOptions) options);
    } else if (options instanceof PDFSaveLinearOptions) {
      saveLinearized(writer, (PDFSaveLinearOptions) options);
    } else {
      throw new PDFInvalidParameterException("Unrecognized save options.");
    }
  }

  /**
   * Builds full-save parameters, applies any security lock from the options, and prepares
   * signature strings before the Cos document writes everything. Signature preparation comes after
   * the lock because it must know whether the output will be encrypted.
   */
  private void saveFull2(ByteWriter writer, PDFSaveFullOptions options) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException {
    LicenseManager.validateLicense();
    // The returned page tree is not used; the call only makes the catalog and page tree resolve
    // before writing starts.
    requirePages();
    CosSaveParams cosSaveParams;
    // With no options a default full-save style is used and no security lock is applied.
    if (options == null) {
      cosSaveParams = new CosSaveParams(CosSaveParams.SAVE_STYLE_FULL);
    } else {
      cosSaveParams = options.getCosSaveParams();
      applySecurityLock(options);
    }

    prepareSignaturesForSave(options);
    getCosDocument().save(writer, cosSaveParams);
  }

  /**
   * Returns true if the underlying Cos document has an in-place byte writer,
   * so that it can be saved incrementally in place.
   *
   * @return true if the document can be incrementally saved in place.
   */
  public boolean canIncrementallySaveInPlace () {
    // An in-place writer exists only when the Cos document was opened so that it can write back to
    // its source; requiresFullSave uses this as its test.
    return mCosDocument.getInPlaceByteWriter() != null;
  }

  /**
   * Saves the document incrementally.
   * @param writer
   * @param options
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFInvalidParameterException
   * @throws PDFSecurityException
   */
  private void saveIncremental2 (ByteWriter writer, PDFSaveIncrementalOptions options) throws PDFInvalidDocumentException, PDFIOException,
    PDFInvalidParameterException, PDFSecurityException
  {
    // An incremental save appends to an existing file, so a document built empty in memory is
    // rejected.
    if (newDocument) {
      throw new UnsupportedOperationException ("Cannot incrementally save new document");
    }

    LicenseManager.validateLicense();
    requirePages();

    // Unlike full and linear saves, no security lock from the options is applied here; the
    // existing encryption stays in force.
    Map encryptParameters = null;
    CosSaveParams cosSaveParams;
    if (options == null) {
      cosSaveParams = new CosSaveParams(CosSaveParams.SAVE_STYLE_INCREMENTAL);
    } else {
      cosSaveParams = options.getCosSaveParams();
    }

    // An encrypted document must be unlocked to be saved incrementally.
    if(isEncrypted()) {
      // The document's current encryption parameters are reapplied, which puts the crypt filter
      // named by their "EFF" entry onto embedded files before writing.
      encryptParameters = getEncryption().getEncryptParameters();
      if (encryptParameters != null) {
        applyEncryptParameters(encryptParameters);
      }

      // Checked after applying parameters but before writing, so a locked encrypted document fails
      // without writing anything.
      if (!isUnlocked()) {
        throw new UnsupportedOperationException ("Cannot incrementally save non-unlocked, encrypted document");
      }
    }

    try {
      getCosDocument().save(writer, cosSaveParams);
    } catch (PDFInvalidParameterException e) {
      // If the cos save params are internal defaults then throw as an internal exception.
      if (null == options) {
        // With null options the parameters came from this class's own default, so an
        // invalid-parameter error is an internal fault and is rethrown unchecked; with caller
        // options it is rethrown as is.
        throw new RuntimeException("Invalid internal default save options.", e);
      }
      else {
        throw e;
      }
    }
  }

  /**
   * Same steps as a full save, plus an optional temporary writer from the options that the Cos
   * layer can use while building the linearized file.
   */
  private void saveLinearized(ByteWriter writer, PDFSaveLinearOptions options) throws PDFInvalidDocumentException, PDFInvalidParameterException, PDFIOException, PDFSecurityException {
    LicenseManager.validateLicense();
    requirePages();
    ByteWriter tempWriter = null;
    CosSaveParams cosSaveParams;

    if (options == null) {
      cosSaveParams = new CosSaveParams(CosSaveParams.SAVE_STYLE_LINEAR);
    } else {
      cosSaveParams = options.getCosSaveParams();
      tempWriter = options.getTempByteWriter();
      applySecurityLock(options);
    }

    prepareSignaturesForSave(options);
    // Set even when the temporary writer is null, which is the case whenever no options were
    // given.
    cosSaveParams.setTempByteWriter(tempWriter);
    getCosDocument().save(writer, cosSaveParams);
  }

  public CosDocument getCosDocument() {
    return mCosDocument;
  }

  public StreamManager getStreamManager(){
    return getCosDocument().getStreamManager();
  }

  /**
   * The locale the document was opened with (see CosOpenOptions.setDocLocale), used where a
   * language-dependent default is needed, such as a fallback font. Locale.US unless the open
   * options named another.
   */
  public Locale getDocumentLocale(){
    // Read from the open options stored in the Cos document.
    return getCosDocument().getOptions().getDocLocale();
  }

  //-------------------------------------------------------------------
  // Security-related methods
  //-------------------------------------------------------------------

  public boolean unlock(SecurityKey userAuthKey)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
    if (isEncrypted()) {
      if (isUnlocked()) return false;
      getCosDocument().getEncryption().setDecryptionSecurityManager(userAuthKey.getSecurityManager());
      getCosDocument().getEncryption().authenticateDecryption(null);
    }

    return true;
  }

  /**
   * Like the key-based unlock, but the security manager is built from a saved DecryptedState and
   * that state is used for authentication, which allows unlocking again without the original key.
   */
  public boolean unlock (DecryptedState decryptedState)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
    if (isEncrypted()) {
      if (isUnlocked()) return false;
      getCosDocument().getEncryption().setDecryptionSecurityManager(decryptedState.getSecurityManager(getCosDocument()));
      getCosDocument().getEncryption().authenticateDecryption(decryptedState);
    }

    return true;
  }

  public void resetUnlock() {
    // Clears the decryption security manager, after which isUnlocked is false for an encrypted
    // document. The Cos document's encryption object is used directly, so this assumes the
    // document has one.
    getCosDocument().getEncryption().resetDecryptionSecurityManager();
  }

  /**
   * An unencrypted document always counts as unlocked; an encrypted one counts as unlocked once a
   * decryption security manager is installed, whether by unlock or during opening.
   */
  public boolean isUnlocked(){
    boolean result = false;
    if (isEncrypted()) {
      com.adobe.pdfjt.core.securityframework.SecurityManager sManager =
        getCosDocument().getEncryption().getDecryptionSecurityManager();
      if (sManager != null) {
        result = true;
      }
    }
    else {
      result = true;
    }
    return result;
  }

  public boolean isEncrypted(){
    return getCosDocument().isEncrypted();
  }

  /**
   * Not encrypted gives PDFEncryptionType.None rather than null.
   */
  public PDFEncryptionType getEncryptionType()
		  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFEncryption encryption = getEncryption();
    if (encryption == null) {
      return PDFEncryptionType.None;
    }
    return encryption.getEncryptionType();
  }

  public PDFEncryption getEncryption() throws PDFInvalidDocumentException {
	  if (isEncrypted()) {
		  // A new PDFEncryption wrapper is obtained from the Cos encryption dictionary on each
		  // call; null is returned for unencrypted documents.
		  return PDFEncryption.getInstance(getCosDocument().getEncryption().getEncryption());
	  } else {
		  return null;
	  }
  }


  /**
   * Keeps the signature contents and digest values of signature dictionaries
   * unencrypted when the document is, or is about to be, encrypted.
   *
   * @param options the save options, possibly holding a security lock
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  private void prepareSignaturesForSave (PDFSaveOptions options) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Signature strings need work only if the output will be encrypted: either the document
    // already is, or the save's security lock asks for encryption.
    SecurityLock securityLock = (options != null) ? options.getSecurityLock() : null;
    boolean lockedOrShouldBeLocked = isEncrypted() || ((securityLock != null) && securityLock.shouldEncrypt());
    if (!lockedOrShouldBeLocked) {
      return;
    }

    PDFInteractiveForm interactiveForm = getInteractiveForm();
    // With a form present, signature fields are processed only when the bit with value 2 is set in
    // /SigFlags. For example, SigFlags 3 gives 3 & 2 = 2 and processing continues, while SigFlags
    // 1 gives 0 and the method returns before the permissions are checked. A document with no form
    // skips the field loop and still reaches the permissions.
    if ((interactiveForm != null) && ((interactiveForm.getSigFlags() & 2) != 2)) {
      return;
    }

    if (interactiveForm != null) {
      for (Iterator iter = interactiveForm.iterator(); iter.hasNext();) {
        PDFField field = (PDFField)iter.next();
        if (field instanceof PDFFieldSignature) {
          // The signature field's /V value is its signature dictionary; an unsigned field gives
          // null, which processSignatureDictionary ignores.
          CosObject signatureDict = field.getDictionaryCosObjectValue(ASName.k_V);
          processSignatureDictionary(signatureDict);
        }
      }
    }

    // DocMDP and UR3 handling
    PDFCatalog catalog = requireCatalog();
    PDFPermissions permissions = catalog.getPermissions();

    if (permissions != null) {
      // The DocMDP and UR3 entries of the catalog /Perms dictionary are signature dictionaries
      // too, and get the same treatment as field signatures.
      processSignatureDictionary(permissions.getDictionaryCosObjectValue(ASName.k_DocMDP));
      processSignatureDictionary(permissions.getDictionaryCosObjectValue(ASName.k_UR3));
    }
  }

  /**
   * Turns off encryption for the /Contents string of a signature dictionary and for the
   * /DigestValue of each /Reference entry. Null input and anything that is not a dictionary are
   * ignored. Each /Reference element is cast to CosDictionary, so an element of another type
   * throws a ClassCastException.
   */
  private void processSignatureDictionary (CosObject cosObj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if (cosObj == null) {
      return;
    }

    CosDictionary dict = null;
    // 6 is the dictionary type
    if (cosObj.getType() == CosObject.t_Dictionary) {
      dict = (CosDictionary)cosObj;
      CosObject contents = null;
      try {
        contents = dict.get(ASName.k_Contents);
      } catch (PDFCosParseException e) {
        throw new PDFInvalidDocumentException(e);
      }
      disableStringEncryption(contents);

      CosArray cosRefArray = dict.getCosArray(ASName.k_Reference);
      if (cosRefArray != null) {
        for (Iterator iter = cosRefArray.iterator(); iter.hasNext();) {
          CosObject dmRef = null;
          try {
            dmRef = ((CosDictionary)iter.next()).get(ASName.k_DigestValue);
          } catch (PDFCosParseException e) {
            throw new PDFInvalidDocumentException (e);
          }
          disableStringEncryption(dmRef);
        }
      }
    }
  }

  /**
   * Marks a string as not currently encrypted and not to be encrypted on save, and written in hex,
   * so that signature bytes appear in the file as their raw values. Non-string objects and null
   * are ignored.
   */
  private void disableStringEncryption (CosObject cosObj) {
    // 4 is the string type
    if ((cosObj != null) && (cosObj.getType() == CosObject.t_String)) {
      CosString cosString = (CosString)cosObj;
      cosString.setIsEncrypted(false);
      cosString.setToEncrypt(false);
      cosString.setWriteHex(true);
    }
  }

  /**
   * Applies the save options' lock to the Cos encryption. A lock with shouldEncrypt false clears
   * the encryption security manager, so the output is written without encryption; a lock that
   * encrypts installs its manager and parameters. With no lock the current encryption is left as
   * it is.
   */
  private void applySecurityLock (PDFSaveOptions pdfSaveOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    SecurityLock securityLock = pdfSaveOptions.getSecurityLock();

    Map encryptParameters = null;
    if (securityLock != null) {
      encryptParameters = securityLock.getEncryptParameters();
    }
    // Parameters carrying an "EFF" entry first put that crypt filter onto embedded files, before
    // the encryption manager is changed.
    if (encryptParameters != null) {
      applyEncryptParameters(encryptParameters);
    }

    if (securityLock != null) {
      if (!securityLock.shouldEncrypt()) {
        getCosDocument().getEncryption().resetEncryptionSecurityManager();
      } else {
        getCosDocument().getEncryption().setEncryptionSecurityManager(securityLock.getSecurityManager(),
          securityLock.getEncryptParameters());
      }
    }
  }

  /**
   * Uses the "EFF" entry, a crypt filter name, to make a crypt filter and apply it to embedded
   * files. Both the files in the name dictionary's embedded-files tree and those attached through
   * file attachment annotations on the pages get it. A missing or empty name does nothing; a
   * catalog without a name dictionary returns before the annotations are visited.
   */
  private void applyEncryptParameters (Map encryptParameters)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if (!encryptParameters.containsKey("EFF")) {
      return;
    }

    String eff = (String)encryptParameters.get("EFF");
    if ((eff == null) || (eff.length() == 0)) {
      return;
    }

    PDFFilterCrypt crypt = PDFFilterCrypt.newInstance(this, eff);
    PDFNameDictionary names = requireCatalog().getNameDictionary();
    if (names == null) {
      return;
    }
    PDFNamedEmbeddedFiles embeddedFiles = names.getNamedEmbeddedFiles();

    if (embeddedFiles != null) {
      for (Iterator iter = embeddedFiles.iterator(); iter.hasNext();) {
        PDFTree.Entry entry = (PDFTree.Entry)iter.next();
        // Entries of the embedded-files name tree are expected to be file specifications and are
        // cast directly; null values are skipped.
        PDFFileSpecification pdfFS = (PDFFileSpecification)entry.getValue();
        if (pdfFS != null) {
          PDFEmbeddedFile embFile = pdfFS.getEmbeddedFile();
          if (embFile != null) {
            addCryptFilter(embFile, crypt);
          }
        }
      }
    }

    // Walks annotations across all pages; only file attachment annotations that have both a file
    // specification and an embedded file are changed.
    PDFAnnotationIterator annIter = requirePages().getAnnotationsIterator();
    while (annIter.hasNext()) {
      PDFAnnotation annotation = annIter.next();
      if (annotation instanceof PDFAnnotationFileAttachment) {
        PDFFileSpecification pdfFS = ((PDFAnnotationFileAttachment)annotation).getFileSpecification();
        if (pdfFS == null) {
          continue;
        }

        PDFEmbeddedFile embFile = pdfFS.getEmbeddedFile();
        if (embFile != null) {
          addCryptFilter(embFile, crypt);
        }
      }
    }
  }

  /**
   * Puts the crypt filter at the front of an embedded file's output filters, unless the list
   * already holds a crypt filter with the same name. Any other entry named "Crypt" is removed
   * first, so the list ends with only one crypt filter, at index 0.
   */
  private void addCryptFilter (PDFEmbeddedFile embedFile, PDFFilterCrypt crypt)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if (embedFile == null) {
      return;
    }

    PDFFilterList filters = embedFile.procureOutputFilters();
    boolean pass = filters.hasNamedCryptFilter(crypt);
    if (pass) {
      return;
    }

    String cryptString = "Crypt";
    filters.remove(cryptString);
    filters.add(0, crypt);
    // The changed list is written back to the embedded file; changing the procured list alone is
    // not relied on.
    embedFile.setOutputFilters(filters);
  }

  /**
   * Returns the version the document will be saved with, or null if none is set.
   */
  public PDFVersion getToSaveVersion() {
    String version = getCosDocument().getToSaveVersion();    
    // Combines the Cos-level version string with any extensions the Cos document holds for saving.
    return (version != null) ? PDFVersion.getInstance(version, getCosDocument().getToSaveExtensions()) : null;
  }
  
  public PDFVersion procureToSaveVersion() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
    
    // first the version from the Cos document
    PDFVersion coreVersion = PDFVersion.getInstance(getCosDocument().procureToSaveVersion());

    // then, check if extensions have been set in CosDocument
    Map extensions = null;
    // Extensions set for saving take priority over those in the catalog, even when the set value
    // is null.
    if (getCosDocument().isToSaveExtensionsInitialized()) {
      extensions = getCosDocument().getToSaveExtensions();
    } else {
      // read them from the catalog
      extensions = loadCatalogExtensions();
    }
    
    // Finally, combine version and extensions into a PDFVersion
    return PDFVersion.newInstance(coreVersion.getMajorversion(),
                                  coreVersion.getMinorversion(),
                                  extensions);
  }

  /**
   * Null is ignored; otherwise the version string and its extensions both replace the Cos
   * document's save settings.
   */
  public void setToSaveVersion(PDFVersion version) {
    if (version == null) return;
    getCosDocument().setToSaveVersion(version.getVersionValue());
    getCosDocument().setToSaveExtensions(version.getExtensions());
  }

  private Map loadCatalogExtensions () throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // The catalog is fetched twice; null means the catalog has no extensions.
    return (requireCatalog().hasExtensions()) ? requireCatalog().getExtensions().asMap() : null;
  }

    /**
     * Decides the catalog /Extensions before writing. Cos save extensions win; if none are set,
     * the extensions of the version requested in the options are used. If neither supplies any, a
     * requested version clears the catalog's extensions, and no requested version leaves them
     * untouched. For example, options naming a version with no extensions, and no Cos extensions,
     * remove /Extensions from the catalog.
     */
    private void applyExtensions(PDFSaveOptions options) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        Map extensions = getCosDocument().getToSaveExtensions();
        PDFVersion version = options.getVersion();
        // Fall back to the extensions of the requested version.
        if ((extensions == null) && (version != null)) {
            extensions = version.getExtensions();
        }
        if (extensions != null) {
            requireCatalog().setExtensions(PDFExtensions.newInstance(this, extensions));
        } else if (version != null) {
            // A requested version without extensions clears the catalog's extensions.
            requireCatalog().setExtensions(null);
        }
    }

    /**
     * Returns the original version of the document, together with the
     * extensions found in the catalog, or null if there is no original version.
     * @return
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public PDFVersion getOriginalVersion() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        // The version is the one recorded when the file was read, paired with the catalog's
        // current extensions.
        String version = getCosDocument().getOriginalVersion();
        return (version != null) ? PDFVersion.getInstance(version, loadCatalogExtensions()) : null;
    }

    /**
     * Package-private access to the same weak cache held in the public field.
     */
    Map<CosObjectRefAdapter, Object> getPdfObjectCache() {
      return pdfObjectCache;
    }
    
    public SecurityHandler getEncryptionSecurityHandler() throws PDFCosParseException, PDFIOException, PDFSecurityException {
      CosEncryption encryption = getCosDocument().getEncryption();
      if (encryption == null) {
        return null;
      }
      com.adobe.pdfjt.core.securityframework.SecurityManager securityManager = encryption.getEncryptionSecurityManager();
      
      // Null when there is no encryption object or no encryption security manager; otherwise the
      // manager builds a handler from the encryption map.
      return (securityManager != null) ? securityManager.getSecurityHandler(null, encryption.getEncryptionMap()) : null;
    }

    public long getFileSize() throws PDFIOException {
      return getCosDocument().getFileSize();
    }

  /**
   * Returns both parts of the trailer /ID as strings, or null when the array is missing or has
   * fewer than two entries. Entries past the second are ignored.
   */
  public String[] getDocID() throws PDFCosParseException, PDFIOException, PDFSecurityException {
    String[] retVal = new String[2];
    CosArray idArray = getCosDocument().getTrailer().getCosArray(ASName.k_ID);
    if ((idArray != null) && (idArray.size() > 1)) {
      retVal[0] = idArray.getHexString(0).asString();
      retVal[1] = idArray.getHexString(1).asString();
      return retVal;
    } else {
      return null;
    }
  }

  /**
   * Classifies a document as plain, AcroForm, or one of four XFA kinds. Each XFA kind is either
   * dynamic or static, and either a shell or not; Flat and Acroform have all three flags false.
   */
  public enum PDFDocumentType {
        Flat(false, false, false), Acroform(false, false, false), StaticShellXFA(false, true, true), StaticNonShellXFA(false, true, false),
        DynamicShellXFA(true, false, true), DynamicNonShellXFA(true, false, false);

        public boolean isXFA() {
            // True for the four XFA kinds, each of which has exactly one of isDynamic and isStatic
            // set.
            return isDynamic || isStatic;
        }

        private final boolean isDynamic;
        private final boolean isStatic;
        private final boolean isShell;

        /**
         * The second argument is stored as isStatic; for example StaticShellXFA gives isDynamic
         * false, isStatic true and isShell true.
         */
        PDFDocumentType(boolean dynamic, boolean xfa, boolean shell) {
            this.isDynamic = dynamic;
            this.isStatic = xfa;
            this.isShell = shell;
        }

    public boolean isDynamic() {
      return isDynamic;
    }

    public boolean isStatic() {
      return isStatic;
    }

    public boolean isShell() {
            return isShell;
        }
    }

    public PDFDocumentType getPDFDocumentType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return documentType;
    }

    public void setPDFDocumentType(PDFDocumentType documentType) {
        this.documentType = documentType;
    }

    public DecryptedState getDecryptedState() {
        // A decrypted state is looked up only for a document that is both encrypted and unlocked;
        // otherwise, or when the encryption has no security handler, null is returned.
        boolean encrypt = isEncrypted() && isUnlocked();
        DecryptedState decryptedState = null;
        if (encrypt) {
            CosEncryption encryption = getCosDocument().getEncryption();
            SecurityHandler securityHandler = encryption.getEncryptionImpl().getSecurityHandler();
            if (securityHandler != null) {
                decryptedState = securityHandler.getDecryptedState();
            }
        }
        return decryptedState;
    }

    /**
     * Reports whether anything reachable from the page tree's resources uses transparency, such as
     * opacity below 1, soft masks, or transparency groups.
     */
    public boolean hasTransparency() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFPageTree pageTree = requirePages();
    return treeHasTransparency(pageTree);
  }

  /**
   * Checks the resources of this tree node first, then each child: subtrees recursively, pages
   * through their own resources. The scan stops at the first hit.
   */
  private boolean treeHasTransparency(PDFPageTree pageTree) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if (pageTree.getResources() != null) {
      if (dictionaryHasTransparency(pageTree.getResources().getCosDictionary()))
      return true;
    }
    int size = pageTree.size();
    for (int i = 0; i < size; i++) {
      PDFPageTreeNode pageTreeNode = pageTree.getPage(i);
      if (pageTreeNode instanceof PDFPageTree) {
        PDFPageTree subTree = (PDFPageTree)pageTreeNode;
        if (treeHasTransparency(subTree))
        return true;
      }
      else {
        if (pageTreeNode.getResources() != null) {
          if (dictionaryHasTransparency(pageTreeNode.getResources().getCosDictionary()))
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Tests one dictionary by its /Type, then searches every dictionary-valued entry recursively, so
   * nested resource maps such as /ExtGState or /XObject, and the objects inside them, are all
   * reached. It returns at the first match.
   */
  private boolean dictionaryHasTransparency(CosDictionary resourceDict) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if (resourceDict == null) {
      return false;
    }

    //  An ExtGState is checked for opacity and soft masks,
    //  an image XObject for soft masks,
    //  a form XObject for its resources and transparency group.
    if (resourceDict.getTypeName() == ASName.k_ExtGState) {
      PDFExtGState extGState = PDFExtGState.getInstance(resourceDict);
      // An opacity present but set to exactly 1 is opaque; for example a stroke opacity of 0.5
      // makes this return true.
      if (extGState.hasOpacityStroke() && extGState.getOpacityStroke() != 1) {
        return true;
      }
      if (extGState.hasOpacityFill() && extGState.getOpacityFill() != 1) {
        return true;
      }
      // A soft mask entry counts only when its value is a soft mask object, not a name.
      if (extGState.hasSoftMask() && extGState.getSoftMask().getValue() instanceof PDFSoftMask) {
        return true;
      }
    } else if (resourceDict.getTypeName() == ASName.k_XObject) {
      if (resourceDict.getSubTypeName() == ASName.k_Image) {
        PDFXObjectImage image = PDFXObjectImage.getInstance(resourceDict);
        if (image.hasSoftMask()) {
          return true;
        }
        // A nonzero mask-in-data value marks image data that carries its own mask, and is treated
        // as transparency.
        if (image.getMaskInData() != 0)
        {return true;}
      }
      else if (resourceDict.getSubTypeName() == ASName.k_Form) {
        PDFXObjectForm form = PDFXObjectForm.getInstance(resourceDict);
        if (form.getResources() != null) {
          // A form's resources are scanned recursively, and then its group is checked for the
          // Transparency subtype.
          if (dictionaryHasTransparency(form.getResources().getCosDictionary())) {
            return true;
          }
        }
        if (form.isGroupXObject()) {
          if (form.getGroup().getSubType() == ASName.k_Transparency) {
            return true;
          }
        }
      }
    }


    // Flatten all objects from this dictionary, looking for any dictionaries.
    // For the ones that are, recurse on them!
    for (Iterator i = resourceDict.keyIterator(); i.hasNext();)
    {
      // Each key's value is fetched by name; entries that are not dictionaries, including arrays,
      // are not searched.
      CosObject obj = resourceDict.get((ASName)i.next());
      if (obj != null)
      {
        if (obj instanceof CosDictionary)
        {
          if (dictionaryHasTransparency((CosDictionary)obj))
          return true;
        }
      }
    }
    return false;
  }

    public static boolean isSubsetFixupEnabled() {
        // The flag is per thread, so setting it on one thread does not affect others.
        return subsetFixupFlag.get();
    }


    /**
     * Each thread starts with the flag on: initialValue returns initialFlagValue, which gives
     * true.
     */
    private static ThreadLocal<Boolean> subsetFixupFlag = new ThreadLocal<Boolean>() {
        protected Boolean initialFlagValue() { return true; }

        @Override protected Boolean initialValue() {
            return initialFlagValue();
        }
    };


}
