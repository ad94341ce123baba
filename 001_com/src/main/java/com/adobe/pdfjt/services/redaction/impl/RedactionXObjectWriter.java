/*
 * Burns redaction annotations into page content, and optionally into XObject forms placed on the
 * page. For each redaction in the supplied list, redactPage writes a q/Q block through the page
 * writer. That block may clip to stored paths, then paints either the annotation's own overlay
 * form or one built from its interior color, area and text. When a map of forms to placement
 * matrices and boxes is given, the same redaction is also written into each form placement its
 * rectangle overlaps, using that form's writer and resources. Written redactions, and popups whose
 * parent is a redaction, are removed from the page's annotation list and from the input list. Form
 * names are "Fm" plus a running counter, made unique against the target XObject map.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.redaction.RedactionOptions;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.Set;

public class RedactionXObjectWriter {
    static void redactPage(
            final PDFDocument doc,
            RedactionContentWriter writer,
            final Map<Integer, Set<GeneralPath>> objectNumbersPathsMap,
            final int iIndex,
            final RedactionOptions options,
            final PDFAnnotationList additionalRedactions,
            final Map<PDFXObjectForm, Map<ASMatrix, ASRectangle>> fmFormsBBoxInPdfIntCoordsMap) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException,
            PDFFontException {
        // Page-level content uses the identity matrix, so writeForm's cm is just the inverse of
        // the redaction form's own Matrix.
        ASMatrix asMatrix = ASMatrix.createIdentityMatrix();
        PDFPage pdfPage = doc.requirePages().getPage(iIndex);
        PDFAnnotationList annotList = pdfPage.getAnnotationList();
        // With no redactions, nothing is written and only the empty-annotation-list check at the
        // end runs.
        if (additionalRedactions != null && !(additionalRedactions.isEmpty())) {
            PDFAnnotationIterator it = additionalRedactions.iterator();
            String imageNamePrefix = "Fm";
            // One counter names the forms for both page and form writes in this call (Fm0, Fm1,
            // ...); uniqueName still guards against names already present in a map.
            Integer imageNumber = 0;
            while (it.hasNext()) {
                PDFAnnotation pdfAnnotation = it.next();
                if (pdfAnnotation instanceof PDFAnnotationRedaction) {
                    final PDFAnnotationRedaction redactionAnnot = (PDFAnnotationRedaction) pdfAnnotation;
                    writeRedaction(redactionAnnot, imageNamePrefix.concat(imageNumber.toString()), asMatrix, doc,
                            writer, objectNumbersPathsMap, options, null);
                    imageNumber++;
                    // Each redaction is also burned into every supplied form placement that its
                    // rectangle overlaps.
                    if (fmFormsBBoxInPdfIntCoordsMap != null && !(fmFormsBBoxInPdfIntCoordsMap.isEmpty())) {
                        ASRectangle redactRect = getRedactionRectangle(redactionAnnot, objectNumbersPathsMap);
                        // Normalizing gives a positive width and height; intersects2 reports no
                        // overlap for a rectangle of zero or negative size.
                        redactRect = redactRect.normalized();
                        Set<PDFXObjectForm> fmFormSet = fmFormsBBoxInPdfIntCoordsMap.keySet();
                        for (PDFXObjectForm form : fmFormSet) {
                            // A fresh writer is made per form and per redaction, and its output
                            // replaces the form's contents below, so a form is rewritten once for
                            // every redaction.
                            ContentWriter fmContentWriter = ContentWriter.newInstance(ModifiableContent.newInstance(form));
                            // Giving the form its own resources makes writeRedaction register the
                            // generated names there; passing null would fall back to the page's
                            // resources.
                            if (form.getResources() == null) {
                                form.setResources(PDFResources.newInstance(doc));
                                form.getResources().procureXObjectMap();
                            }
                            Map<ASMatrix, ASRectangle> matrixRectangleMap = fmFormsBBoxInPdfIntCoordsMap.get(form);
                            for (Map.Entry<ASMatrix, ASRectangle> entry : matrixRectangleMap.entrySet()) {
                                ASMatrix fmMatrix = entry.getKey();
                                ASRectangle bbox = entry.getValue();
                                // Example: a redaction (100,100)-(200,150) and a box
                                // (150,120)-(300,400) overlap, so the redaction is written with
                                // that entry's matrix; a box starting at x=200 only touches it and
                                // is skipped.
                                if (intersects2(redactRect, bbox)) {
                                    writeRedaction(redactionAnnot, imageNamePrefix.concat(imageNumber.toString()),
                                            fmMatrix, doc, fmContentWriter, objectNumbersPathsMap, options, form.getResources());
                                    imageNumber++;
                                }
                            }
                            // Runs whether or not any entry overlapped.
                            form.setContents(fmContentWriter.close().getContents());
                        }
                    }
                    // Removing through both the page list and the iterator takes the written
                    // annotation off the page and out of the caller's list.
                    annotList.remove(pdfAnnotation);
                    it.remove();
                } else if (pdfAnnotation instanceof PDFAnnotationPopup &&
                        ((PDFAnnotationPopup) pdfAnnotation).getParent() instanceof PDFAnnotationRedaction) {
                    annotList.remove(pdfAnnotation);
                    it.remove();
                }
            }
        }
        // A page whose annotation list is missing or now empty gets it cleared entirely.
        if (annotList == null || annotList.isEmpty()) {
            pdfPage.setAnnotationList(null);
        }
    }

    /**
     * Uses java.awt rectangles built from left, bottom, width and height; edges that merely touch,
     * or a side of zero or negative length, count as no overlap.
     */
    private static boolean intersects2(final ASRectangle r1, final ASRectangle r2) {
        return new Rectangle2D.Double(r1.left(), r1.bottom(), r1.width(), r1.height()).intersects(
                new Rectangle2D.Double(r2.left(), r2.bottom(), r2.width(), r2.height()));
    }

    private static ASRectangle getRedactionRectangle(final PDFAnnotationRedaction redactionAnnot,
                                                     final Map<Integer, Set<GeneralPath>> objectNumbersPathsMap) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ASRectangle result;
        final double[] quadPoints = redactionAnnot.getQuadPoints();
        final PDFRectangle pdfAnnotRect;
        // Quad points are usable only as a non-empty multiple of eight numbers, four x,y corners
        // per quadrilateral; otherwise the annotation's Rect is used.
        if (quadPoints == null || quadPoints.length <= 0 || quadPoints.length % 8 != 0) {
            pdfAnnotRect = redactionAnnot.getRect();
        } else {
            pdfAnnotRect = redactionAnnot.getRedactionAreaBBox();
        }
        result = pdfAnnotRect.getRectangle();
        return result;
    }

    /**
     * Paints one redaction inside a q/Q pair through writer, and registers its form in
     * fmResource's XObject map, or in the page's resources when fmResource is null; page resources
     * are created if the page has none.
     */
    private static void writeRedaction(final PDFAnnotationRedaction redact,
                                       final String imageName,
                                       ASMatrix asMatrix,
                                       final PDFDocument doc,
                                       final ContentWriter writer,
                                       final Map<Integer, Set<GeneralPath>> objectNumbersPathsMap,
                                       final RedactionOptions options,
                                       PDFResources fmResource) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException, PDFFontException {
        PDFXObjectForm pdfForm = redact.getRO();
        PDFPage pdfPage = redact.getPage();
        if (fmResource == null) {
            fmResource = pdfPage.getResources();
            if (fmResource == null) {
                fmResource = PDFResources.newInstance(doc);
                pdfPage.setResources(fmResource);
            }
        }
        final ASMatrix asMatrixTemp = asMatrix;
        writer.write(RedactionUtils.k_gsave);
        PDFXObjectMap formMap = fmResource.getXObjectMap();
        if (formMap == null) {
            formMap = PDFXObjectMap.newInstance(doc);
            fmResource.setXObjectMap(formMap);
        }
        double[] rgb = null;
        if (redact.hasInteriorColor()) {
            rgb = redact.getInteriorColor();
        }
        // Without an interior color, only an empty q/Q pair is written and nothing is clipped or
        // painted.
        if (rgb == null) {
            writer.write(RedactionUtils.k_grestore);
            return;
        }
        final PDFRectangle bbox;
        final double[] quadPoints = redact.getQuadPoints();
        if (quadPoints == null || quadPoints.length <= 0 || quadPoints.length % 8 != 0) {
            bbox = redact.getRect();
            writeRedactionForm(redact, imageName, doc, writer, options, pdfForm, asMatrixTemp, formMap, rgb, bbox);
        } else {
            // Clip paths are looked up by the annotation's object number; if none are stored, the
            // form is painted unclipped over the redaction area's box.
            final Set<GeneralPath> redactPaths = objectNumbersPathsMap.get(redact.getCosObject().getObjNum());
            if (redactPaths != null && !redactPaths.isEmpty()) {
                for (GeneralPath path : redactPaths) {
                    RedactionUtils.writePathTransformed(writer, asMatrix, path);
                }
                // Clip followed by end-path turns the paths into a clipping region without
                // painting them, which limits the form to the area they enclose inside this q/Q.
                writer.write(RedactionUtils.k_clip);
                writer.write(RedactionUtils.k_end);
            }

            bbox = redact.getRedactionAreaBBox();
            writeRedactionForm(redact, imageName, doc, writer, options, pdfForm, asMatrixTemp, formMap, rgb, bbox);
        }
        writer.write(RedactionUtils.k_grestore);
    }

    /**
     * If the annotation has no overlay form, a colored form is built from the color, box and quad
     * points, plus an optional text form; otherwise the overlay form is painted as it is.
     */
    private static void writeRedactionForm(final PDFAnnotationRedaction redact,
                                           final String imageName,
                                           final PDFDocument doc,
                                           final ContentWriter writer,
                                           final RedactionOptions options,
                                           final PDFXObjectForm pdfForm,
                                           final ASMatrix asMatrixTemp,
                                           final PDFXObjectMap formMap,
                                           final double[] rgb,
                                           final PDFRectangle bbox) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        if (pdfForm == null) {
            final PDFXObjectForm customRedactionForm = RedactionUtils.getObjectForm(asMatrixTemp, rgb, bbox, doc,
                    redact.getQuadPoints());
            final PDFXObjectForm textForm = RedactionUtils.getObjectFormForText(redact, bbox, doc, options);
            writeForm(asMatrixTemp, imageName, formMap, customRedactionForm, writer);
            if (textForm != null) {
                // The text form reuses the color form's name base, so uniqueName appends 1: for
                // Fm2 it becomes Fm21. It is invoked without a new cm, so it draws in the space
                // set by writeForm.
                ASName redactionTextFormName = uniqueName(imageName, formMap);
                formMap.put(redactionTextFormName, textForm);
                if (writer instanceof RedactionContentWriter) {
                    ((RedactionContentWriter) writer).flushAndWrite(InstructionFactory.newInvokeNamedXObject(redactionTextFormName));
                } else {
                    writer.write(InstructionFactory.newInvokeNamedXObject(redactionTextFormName));
                }
            }
        } else {
            writeForm(asMatrixTemp, imageName, formMap, pdfForm, writer);
        }
    }

    // Appends "1" to the name until it is not yet used in the map.
    private static ASName uniqueName(final String imageName, final PDFXObjectMap formMap) {
        ASName result;
        String s = imageName;
        result = ASName.create(s);
        // Example: with Fm3 and Fm31 already present, Fm3 yields Fm311.
        while (formMap.containsKey(result)) {
            s = s.concat("1");
            result = ASName.create(s);
        }
        return result;
    }

    private static void writeForm(final ASMatrix asMatrix,
                                  final String imageName,
                                  final PDFXObjectMap formMap,
                                  final PDFXObjectForm pdfForm,
                                  final ContentWriter writer) throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Multiplies the placement by the form's Matrix and inverts the result; since Do applies
        // the form Matrix again, with an identity placement the two cancel and the form draws in
        // the current user space.
        final ASMatrix asMatrixNew = asMatrix.concat(new ASMatrix(pdfForm.getMatrix())).getInverse();
        String s = imageName;
        ASName formName = uniqueName(s, formMap);
        // The name is registered before the cm and Do that refer to it are written.
        formMap.put(formName, pdfForm);
        writer.write(InstructionFactory.newConcatMatrix(
                asMatrixNew.geta(),
                asMatrixNew.getb(),
                asMatrixNew.getc(),
                asMatrixNew.getd(),
                asMatrixNew.getx(),
                asMatrixNew.gety()));
        // A RedactionContentWriter takes the invocation through flushAndWrite; any other
        // ContentWriter takes it through plain write.
        if (writer instanceof RedactionContentWriter) {
            ((RedactionContentWriter) writer).flushAndWrite(InstructionFactory.newInvokeNamedXObject(formName));
        } else {
            writer.write(InstructionFactory.newInvokeNamedXObject(formName));
        }
    }
}
