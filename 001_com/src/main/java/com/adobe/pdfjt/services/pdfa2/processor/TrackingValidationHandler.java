/*
 * Wraps a client PDFA2ValidationHandler and forwards each callback to it unchanged, while
 * recording whether any error callback has fired. Begin and end callbacks never touch the flag.
 * hasErrorSeen therefore reports whether at least one error set, namespace or type usage report,
 * or XMP error collector reached the client. The two embedded-file handler getters are the only
 * members that do not forward to the client.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfa2.EmbeddedFilePDFA1ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.EmbeddedFilePDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2InvalidNamespaceUsage;
import com.adobe.pdfjt.services.pdfa2.PDFA2SaveTypes;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractAnnotationErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractBookmarkErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractCatalogErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractColorSpaceErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractContentStreamErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractDocumentMetadataErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractExtGStateErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFieldErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractOutputIntentErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractPageErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractPatternErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractXObjectErrorCode;
import com.adobe.pdfjt.xml.XMLElement;

import java.util.Collection;
import java.util.Map;

public class TrackingValidationHandler implements PDFA2ValidationHandler {
   /**
    * The wrapped handler, set by the constructor. Every decision to continue or stop a scan comes
    * from its return values.
    */
   protected PDFA2ValidationHandler clientHandler;
   /**
    * Only ever set to true, and never cleared in this class, so a reused instance keeps reporting
    * errors from earlier calls.
    */
   private boolean errorSeen;

   /**
    * clientHandler is not checked here; if it is null, the first forwarded callback throws
    * NullPointerException.
    */
   TrackingValidationHandler(PDFA2ValidationHandler clientHandler) {
      this.clientHandler = clientHandler;
   }

   /**
    * True once any error callback has run, whatever the client returned from that callback.
    */
   boolean hasErrorSeen() {
      return this.errorSeen;
   }

   /**
    * The flag is set before forwarding, so it stays true even if the client returns false to stop
    * or throws.
    */
   public boolean annotationError(PDFA2ErrorSet<PDFA2AbstractAnnotationErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.annotationError(set);
   }

   /**
    * Begin callbacks pass the client's answer straight through. A false answer lets a scanner
    * abort before it does any work on that object.
    */
   public boolean beginAnnotationScan(PDFAnnotation annotation) {
      return this.clientHandler.beginAnnotationScan(annotation);
   }

   public boolean beginAnnotationsScan() {
      return this.clientHandler.beginAnnotationsScan();
   }

   public boolean beginColorSpaceScan(ASName name, PDFColorSpace space) {
      return this.clientHandler.beginColorSpaceScan(name, space);
   }

   public boolean beginContentScan(PDFContents contents, PDFResources resources) {
      return this.clientHandler.beginContentScan(contents, resources);
   }

   public boolean beginDocMetadataScan() {
      return this.clientHandler.beginDocMetadataScan();
   }

   public boolean beginDocumentScan() {
      return this.clientHandler.beginDocumentScan();
   }

   public boolean beginFileStructureScan() {
      return this.clientHandler.beginFileStructureScan();
   }

   public boolean beginFontScan(ASName name, PDFFont font) {
      return this.clientHandler.beginFontScan(name, font);
   }

   /**
    * FormFieldScanner.scanField calls this before each field; returning false stops that field
    * and, through scanForm, the whole form scan.
    */
   public boolean beginFormFieldScan(PDFField field) {
      return this.clientHandler.beginFormFieldScan(field);
   }

   public boolean beginFormFieldTreeScan() {
      return this.clientHandler.beginFormFieldTreeScan();
   }

   public boolean beginOutputIntentScan() {
      return this.clientHandler.beginOutputIntentScan();
   }

   public boolean beginPageScan(PDFPage page, int pageIndex) {
      return this.clientHandler.beginPageScan(page, pageIndex);
   }

   public boolean beginPageTreeScan() {
      return this.clientHandler.beginPageTreeScan();
   }

   public boolean beginPatternScan(ASName name, PDFPattern pattern) {
      return this.clientHandler.beginPatternScan(name, pattern);
   }

   public boolean beginXObjectScan(ASName name, PDFXObject object) {
      return this.clientHandler.beginXObjectScan(name, object);
   }

   /**
    * Unlike most error callbacks, this one also receives the bookmark the errors belong to.
    */
   public boolean bookmarkError(PDFBookmark bookmark, PDFA2ErrorSet<PDFA2AbstractBookmarkErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.bookmarkError(bookmark, set);
   }

   public boolean catalogError(PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.catalogError(set);
   }

   public boolean colorSpaceError(PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.colorSpaceError(set);
   }

   public boolean contentError(ASName name, PDFA2ErrorSet<PDFA2AbstractContentStreamErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.contentError(name, set);
   }

   public boolean docMetadataError(PDFA2ErrorSet<PDFA2AbstractDocumentMetadataErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.docMetadataError(set);
   }

   public boolean endAnnotationScan() {
      return this.clientHandler.endAnnotationScan();
   }

   public boolean endAnnotationsScan() {
      return this.clientHandler.endAnnotationsScan();
   }

   public boolean endColorSpaceScan() {
      return this.clientHandler.endColorSpaceScan();
   }

   public boolean endContentScan() {
      return this.clientHandler.endContentScan();
   }

   public boolean endDocMetadataScan() {
      return this.clientHandler.endDocMetadataScan();
   }

   /**
    * The overall result is passed on as given and errorSeen is not folded into it; callers that
    * need the tracked state must call hasErrorSeen.
    */
   public boolean endDocumentScan(boolean result) {
      return this.clientHandler.endDocumentScan(result);
   }

   public boolean endFileStructureScan(PDFA2SaveTypes types) {
      return this.clientHandler.endFileStructureScan(types);
   }

   public boolean endFontScan() {
      return this.clientHandler.endFontScan();
   }

   /**
    * FormFieldScanner returns this value as the result for one field, so the client's answer here
    * decides whether the next field is scanned.
    */
   public boolean endFormFieldScan() {
      return this.clientHandler.endFormFieldScan();
   }

   public boolean endFormFieldTreeScan() {
      return this.clientHandler.endFormFieldTreeScan();
   }

   public boolean endOutputIntentScan() {
      return this.clientHandler.endOutputIntentScan();
   }

   public boolean endPageScan() {
      return this.clientHandler.endPageScan();
   }

   public boolean endPageTreeScan() {
      return this.clientHandler.endPageTreeScan();
   }

   public boolean endPatternScan() {
      return this.clientHandler.endPatternScan();
   }

   public boolean endXObjectScan() {
      return this.clientHandler.endXObjectScan();
   }

   public boolean extGStateError(PDFExtGState state, PDFA2ErrorSet<PDFA2AbstractExtGStateErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.extGStateError(state, set);
   }

   public boolean fileStructureError(PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.fileStructureError(set);
   }

   public boolean fontError(PDFA2ErrorSet<PDFA2AbstractFontErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.fontError(set);
   }

   /**
    * Receives the single batched set that FormFieldScanner builds for a whole form, so one call
    * can cover many fields.
    */
   public boolean formFieldError(PDFA2ErrorSet<PDFA2AbstractFieldErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.formFieldError(set);
   }

   public boolean outputIntentsError(PDFOutputIntent intent, PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.outputIntentsError(intent, set);
   }

   public boolean pageError(PDFA2ErrorSet<PDFA2AbstractPageErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.pageError(set);
   }

   public boolean patternError(PDFA2ErrorSet<PDFA2AbstractPatternErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.patternError(set);
   }

   public boolean xObjectError(PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> set) {
      this.errorSeen = true;
      return this.clientHandler.xObjectError(set);
   }

   /**
    * Namespace and type usage reports also set the flag, even though they are plain collections
    * rather than PDFA2ErrorSet instances.
    */
   public boolean invalidNamespaceUsage(Collection<PDFA2InvalidNamespaceUsage> usages) {
      this.errorSeen = true;
      return this.clientHandler.invalidNamespaceUsage(usages);
   }

   public boolean invalidTypeUsage(Map<XMLElement, PropertyOptions> usages) {
      this.errorSeen = true;
      return this.clientHandler.invalidTypeUsage(usages);
   }

   /**
    * Creates a new default handler on every call instead of asking clientHandler. The handler is
    * built with no reference to this wrapper, so whatever it reports bypasses errorSeen.
    */
   public EmbeddedFilePDFA1ValidationHandler getEmbeddedFilePDFA1ValidationHandler() {
      return new DefaultEmbeddedFilePDFA1ValidationHandler();
   }

   /**
    * Works like the PDF/A-1 getter: a new default instance on each call, built with no reference
    * to this wrapper or its client.
    */
   public EmbeddedFilePDFA2ValidationHandler getEmbeddedFilePDFA2ValidationHandler() {
      return new DefaultEmbeddedFilePDFA2ValidationHandler();
   }

   /**
    * The XMP error callbacks from here down each set errorSeen and forward the collector
    * unchanged.
    */
   public boolean fontXMPError(PDFA2XMPErrorCollector collector) {
      this.errorSeen = true;
      return this.clientHandler.fontXMPError(collector);
   }

   public boolean pageXMPError(PDFA2XMPErrorCollector collector) {
      this.errorSeen = true;
      return this.clientHandler.pageXMPError(collector);
   }

   public boolean docXMPError(PDFA2XMPErrorCollector collector) {
      this.errorSeen = true;
      return this.clientHandler.docXMPError(collector);
   }

   public boolean type1FormXMPError(PDFA2XMPErrorCollector collector) {
      this.errorSeen = true;
      return this.clientHandler.type1FormXMPError(collector);
   }

   public boolean iccProfileXMPError(PDFA2XMPErrorCollector collector) {
      this.errorSeen = true;
      return this.clientHandler.iccProfileXMPError(collector);
   }

   /**
    * Like the other XMP callbacks, it returns the client's answer, so the client can still stop
    * the scan at this point.
    */
   public boolean imageXMPError(PDFA2XMPErrorCollector collector) {
      this.errorSeen = true;
      return this.clientHandler.imageXMPError(collector);
   }
}
