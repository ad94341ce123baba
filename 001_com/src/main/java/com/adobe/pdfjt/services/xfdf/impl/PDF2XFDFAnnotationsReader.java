/*
 * Produces a document's annotations as XFDF SAX events: an xfdf root that holds an annots element,
 * followed by an ids element built from the document. parse wraps HandleAnnotations in
 * startDocument and endDocument. writeAnnotations walks the pages in order, wraps each annotation
 * in an XFDFAnnotation and has it write itself along with its zero-based page index. When the
 * reader is built from an annotation list, it exports only those annotations and stops as soon as
 * all of them have been handled. A content handler must be set before parse is called.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class PDF2XFDFAnnotationsReader implements XMLReader {
    ContentHandler contentHandler = null;
    private PDFDocument document = null;
    /**
     * When null, every annotation is exported. Otherwise it holds a working copy of the requested
     * annotations, and entries are removed from the copy as they are handled.
     */
    private java.util.ArrayList annotations = null;
    /**
     * Applied to every wrapped annotation. It stays NoRotate unless the rotation constructor sets
     * it; the list constructor leaves it at NoRotate.
     */
    private PDFAnnotationRotationEnum rotation = PDFAnnotationRotationEnum.NoRotate;

    /**
     * Shared attribute set with no attributes, used for the annots element.
     */
    static final Attributes emptyAttributes = new AttributesImpl();

    public PDF2XFDFAnnotationsReader(PDFDocument doc) {
        this.document = doc;
        this.annotations = null;
    }

    public PDF2XFDFAnnotationsReader(PDFDocument doc, PDFAnnotationRotationEnum rotationEnum) {
        this.document = doc;
        this.annotations = null;
        this.rotation = rotationEnum;
    }

    public PDF2XFDFAnnotationsReader(PDFAnnotationList annotationlist) {
        this.document = annotationlist.getPDFDocument();
        this.annotations = new java.util.ArrayList(annotationlist.getArrayList());
    }

    /**
     * The input is ignored. A PDFIOException becomes an IOException with its cause, and any other
     * PDFException becomes a SAXException. endDocument is sent only when no error occurs.
     */
    public void parse(InputSource input) throws IOException, SAXException {
        if (this.contentHandler == null)
            throw new SAXException("No content handler");
        this.contentHandler.startDocument();
        try {
            HandleAnnotations(true);
        } catch (PDFIOException e) {
            IOException ex = new IOException("Annotations parsing error");
            ex.initCause(e);
            throw ex;
        } catch (PDFException e) {
            throw new SAXException("Annotations parsing error", e);
        }
        this.contentHandler.endDocument();
    }

    /**
     * Opens xfdf, with attributes from DocStringDecoder, and then annots. Both stay open until
     * writeFooter closes them.
     */
    private void writeHeader() throws PDFInvalidXMLException {
        try {
            this.contentHandler.startElement("http://ns.adobe.com/xfdf/", "xfdf", "xfdf", DocStringDecoder.xfdfAttributes());
            this.contentHandler.startElement("http://ns.adobe.com/xfdf/", "annots", "annots", emptyAttributes);
        } catch (SAXException e) {
            throw new PDFInvalidXMLException("Annotations parsing error", e);
        }
    }

    /**
     * Closes annots, writes an empty ids element whose attributes come from the document, and then
     * closes xfdf.
     */
    private void writeFooter() throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException {
        try {
            this.contentHandler.endElement("http://ns.adobe.com/xfdf/", "annots", "annots");
            this.contentHandler.startElement("http://ns.adobe.com/xfdf/", "ids", "ids", DocStringDecoder.idsAttributes(this.document));
            this.contentHandler.endElement("http://ns.adobe.com/xfdf/", "ids", "ids");
            this.contentHandler.endElement("http://ns.adobe.com/xfdf/", "xfdf", "xfdf");
        } catch (SAXException e) {
            throw new PDFInvalidXMLException("Annotations parsing error", e);
        }
    }

    /**
     * The footer is written only when the header was written, which keeps the start and end tags
     * balanced. With exportMode true, as parse passes, the header is written even when there are
     * no annotations.
     */
    public void HandleAnnotations(boolean exportMode) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException {
        if (writeAnnotations(this.document, exportMode))
            writeFooter();
    }

    /**
     * Returns whether the header was written. When exportMode is false, the header is written only
     * on reaching the first page that has an annotation list, so a document without such a page
     * produces no elements.
     */
    private boolean writeAnnotations(PDFDocument document, boolean exportMode) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException {
        boolean header_written = false;
        try {
            PDFPageTree pdfPageTree = document.requirePages();
            PDFPage nextPage;
            int nPage = 0;
            if (exportMode) {
                writeHeader();
                header_written = true;
            }
            // The loop stops at the first index for which getPage yields null. Because nPage is
            // incremented in the loop condition, nPage - 1 is the current zero-based page index
            // inside the loop; the first page, for example, is written with 0.
            while ((nextPage = pdfPageTree.getPage(nPage++)) != null) {
                PDFAnnotationList annotations = nextPage.getAnnotationList();
                // A new list is created for each page and grows as 3D annotations are found, so
                // each wrapped annotation receives the 3D annotations of its page up to and
                // including itself.
                List annot3DList = new ArrayList();
                if (annotations != null) {
                    if (!header_written) {
                        writeHeader();
                        header_written = true;
                    }
                    for (int j = 0; j < annotations.size(); j++) {
                        PDFAnnotation pdfAnnotation = annotations.get(j);
                        if (pdfAnnotation != null) {
                            // Annotations not in the requested list are skipped; with no list, all
                            // of them pass.
                            if (this.annotations == null || this.annotations.contains(pdfAnnotation)) {
                                if (pdfAnnotation instanceof PDFAnnotation3D) {
                                    annot3DList.add(pdfAnnotation);
                                }
                                XFDFAnnotation xfdfAnnotation = XFDFAnnotation.wrapAnnotation(pdfAnnotation);
                                // wrapAnnotation can return null. Such an annotation writes
                                // nothing, but the code below still removes it from the requested
                                // list.
                                if (xfdfAnnotation != null) {
                                    xfdfAnnotation.setRotation(this.rotation);
                                    xfdfAnnotation.setAnnot3DList(annot3DList);
                                    xfdfAnnotation.writeContent(this.contentHandler, nPage - 1);
                                }
                                if (this.annotations != null) {
                                    this.annotations.remove(pdfAnnotation);
                                    // Returns as soon as every requested annotation has been
                                    // handled, without visiting the remaining pages. It returns
                                    // header_written, so the footer is still written.
                                    if (this.annotations.isEmpty())
                                        return header_written;
                                }
                            }
                        }
                    }
                }

            }
        } catch (PDFInvalidXMLException e) {
            // A header write failure escapes as an unchecked exception rather than through the
            // declared PDF exceptions.
            throw new RuntimeException("Unable to get annotations.", e);
        }
        return header_written;
    }

    public void setContentHandler(ContentHandler contentHandler) {
        this.contentHandler = contentHandler;
    }

    public ContentHandler getContentHandler() {
        return this.contentHandler;
    }

    public void setErrorHandler(ErrorHandler arg0) {
    }

    public ErrorHandler getErrorHandler() {
        return null;
    }

    /**
     * Does nothing; only parse(InputSource) produces events.
     */
    public void parse(String arg0) throws IOException, SAXException {
    }

    public DTDHandler getDTDHandler() {
        return null;
    }

    public EntityResolver getEntityResolver() {
        return null;
    }

    public void setEntityResolver(EntityResolver arg0) {
    }

    public void setDTDHandler(DTDHandler arg0) {
    }

    public Object getProperty(String arg0) {
        return null;
    }

    public void setProperty(String arg0, Object arg1) {
    }

    public void setFeature(String arg0, boolean arg1) {
    }

    /**
     * Every feature is reported as off, and setFeature ignores what it is given.
     */
    public boolean getFeature(String arg0) {
        return false;
    }
}
