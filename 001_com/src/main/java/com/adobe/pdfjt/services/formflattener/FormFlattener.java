/*
 * Flattens PDF annotations into page content: the appearance streams of visible annotations whose
 * types are listed in the APContext are drawn onto the page as form XObjects, and those
 * annotations are taken out of the page's annotation list. Widgets stay in the list until their
 * form fields are deleted. flattenDocument and flattenPage prepare the working font set once and
 * call flattenPageContent for each page. flattenPageContent wraps the existing content in a
 * save/restore pair and hands a ContentWriter to flattenAnnotations, which picks or generates each
 * appearance and moves any structure tree reference onto a marked-content item. When widgets are
 * among the processed types, PMMService deletes the form fields of the affected pages, and the XFA
 * data and a named check script are removed.
 */
package com.adobe.pdfjt.services.formflattener;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.MarkedContentOperands;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentArray;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureUtils;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.ap.AppearanceService;
import com.adobe.pdfjt.services.ap.annot.AnnotationAppearanceGenerator;
import com.adobe.pdfjt.services.ap.impl.XFAAttributesUtils;
import com.adobe.pdfjt.services.ap.spi.APContext;
import com.adobe.pdfjt.services.ap.spi.TextFormatter;
import com.adobe.pdfjt.services.fontresources.PDFFontSetUtil;
import com.adobe.pdfjt.services.manipulations.PMMService;
import com.adobe.pdfjt.services.optionalcontent.OCManager;
import com.adobe.pdfjt.services.optionalcontent.OCUsageAppHandler;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.xfa.Node;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.form.FormModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Static-only utility; all state lives in the APContext, the document and per-call locals.
 */
public class FormFlattener
{
    /**
     * Private so the class cannot be instantiated.
     */
    private FormFlattener()
    {
    }

    /**
     * Returns the annotation's normal appearance, or the neutral-state normal appearance for a
     * check box in a static non-shell XFA document when the XFA field allows a neutral state and
     * its raw value equals that neutral value. The result may be null; flattenAnnotations treats
     * null as "no appearance" and may generate one.
     */
    private static PDFXObjectForm getFlattenedAppearance(PDFAnnotation annot) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException
    {
        if(annot instanceof PDFAnnotationWidget)
        {
            PDFAnnotationWidget widget = (PDFAnnotationWidget) annot;
            PDFField pdffield = widget.getField();
            if (pdffield instanceof PDFFieldButton)
            {
                PDFFieldButton button = (PDFFieldButton) pdffield;

                // The XFA path is taken only for check boxes in StaticNonShellXFA documents; the
                // XFA DOM is created on demand at the next line.
                if(button.isCheckBox() && (XFAService.getDocumentType(annot.getPDFDocument()) ==  PDFDocument.PDFDocumentType.StaticNonShellXFA))
                {
                    XFADOM xfaDOM = XFADOMService.ensureXFADOMCreated(annot.getPDFDocument());
                    if(XFAAttributesUtils.allowNeutral(XFAAttributesUtils.getXFAField(xfaDOM, button), xfaDOM))
                    {
                        FormModel formModel = xfaDOM.getFormModel();
                        if(formModel != null)
                        {
                            // The check box is looked up in the XFA form model by the PDF field's
                            // qualified name; anything other than a FormField there aborts the
                            // whole flatten with an exception.
                            Node node = formModel.resolveNode(pdffield.getQualifiedName());
                            if ((node == null) || !(node instanceof FormField))
                                throw new PDFUnableToCompleteOperationException("FormField can not be found for check box");
                            FormField checkBoxFF = (FormField) node;
                            String neutralValue = checkBoxFF.getNeutralValue();
                            String rawValue = checkBoxFF.getRawValue();
                            // A null neutral value never matches. For example, neutral "2" with
                            // raw value "2" selects the neutral appearance; raw value "1" falls
                            // through to the normal-state appearance.
                            if(neutralValue!=null && neutralValue.equals(rawValue))
                            {
                                return (annot.getAppearance().getNormalAppearance(PDFFieldButton.neutralState));
                            }
                        }
                    }
                }
            }
        }
        return annot.getNormalStateAppearance();
    }

    /**
     * Builds an OCManager lazily and keeps it for reuse. flattenAnnotations creates one filter per
     * page, so the manager is shared by all annotations on that page.
     */
    private static class OptionalContentFilter
    {
        private OCManager ocManager;

        private boolean isHiddenByOptionalContent(final APContext context,
                                                  PDFAnnotation annot,
                                                  PDFPage page)
                throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
        {
            PDFOCObject objectOC = PDFOCObject.getOC(annot);
            if (objectOC != null)
            {
                // If the document lacks OC properties, OCGs or a default configuration, the
                // manager stays null. Annotations with an OC entry then count as visible, and the
                // lookup is retried for the next such annotation.
                if (ocManager == null)
                {
                    final PDFOCProperties ocProps = page.getPDFDocument().requireCatalog().getOCProperties();
                    if (ocProps != null && ocProps.getOCGs() != null && ocProps.getDefaultOCConfigDict() != null)
                    {
                        ocManager = OCManager.newInstance(ocProps, new OCUsageAppHandler()
                        {
                            @Override
                            public Locale getLocale()
                            {
                                // Uses the context's appearance resources locale, or the document
                                // options' locale when there is no context.
                                return context != null ? context.getApResources().getLocale() : ocProps.getPDFDocument().getCosDocument().getOptions().getDocLocale();
                            }

                            @Override
                            public ASName getAppEvent()
                            {
                                // With no context no application event is supplied to the
                                // visibility evaluation.
                                return context != null ? context.getOCUsageAppEvent() : null;
                            }
                        });
                    }
                }
                // Hidden only when a manager exists and reports the OC object as not visible.
                if (ocManager != null && !ocManager.isVisible(objectOC))
                    return true;
            }
            return false;
        }

    }

    //hidden (0x2), noView (0x20) and optional content visibility check
    private static boolean isAnnotationHidden(final APContext ctxt,
                                              PDFAnnotation annot,
                                              OptionalContentFilter ocFilter,
                                              PDFPage page)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Bit tests on the annotation flags. For example, flags 0x22 hit both tests, and flags
        // 0x04 hit neither. The optional content check runs only when neither bit is set, because
        // of the short-circuit.
        int iFlag = annot.getFlags();
        return (iFlag & 2) != 0
                || (iFlag & 0x20) != 0
                || ocFilter.isHiddenByOptionalContent(ctxt, annot, page);
    }

    //Flatten annotations, which will update 'writer'. return value indicates whether any annotation of a processed type was found
    private static boolean flattenAnnotations(final PDFDocument pdfDoc,
                                           final PDFPage page,
                                           final APContext context,
                                           final ContentWriter writer,
                                           final PDFAnnotationList annotList,
                                           final TextFormatter textFormatter,
                                           final boolean generateAppearances)
            throws PDFFontException,
                   PDFInvalidDocumentException,
                   PDFIOException,
                   PDFInvalidParameterException,
                   PDFSecurityException,
                   PDFConfigurationException,
                   PDFUnableToCompleteOperationException
    {
        // mark annotations on page
        EnumSet<PDFAnnotationEnum> annotTypes = context.getAnnotationsToBeProcessed();
        // A null or empty type set is rejected before any annotation is touched, so the page
        // content is left unchanged.
        if (annotTypes == null || annotTypes.isEmpty())
        {
            throw new PDFInvalidParameterException("Annotation type list to be flattened is empty in APContext.");
        }

        // Becomes true for any annotation of a processed type, even a hidden one or one left
        // without an appearance, because the caller uses it to commit content and delete fields.
        boolean hasFlattenedAnnotations = false;
        final PDFAnnotationIterator annotationIter = annotList.iterator();
        // May be null when the page has no parent tree entry; it is created only when a tagged
        // annotation is actually drawn.
        PDFStructureContentArray structContentArray = PDFStructureUtils.getStructParentArray(page);

        // The font set is already prepared by the caller.
        if (context != null)
        {
            // Clearing the flag on the caller's context means later calls with this context also
            // skip rebuilding the font set.
            context.setBuildFontSet(false);
        }

        OptionalContentFilter ocFilter = new OptionalContentFilter();

        // Removal goes through the iterator, so the list can be changed while it is being walked.
        while (annotationIter.hasNext())
        {
            PDFAnnotation annot = annotationIter.next();

            /**
             * A popup is removed from the page's annotation list when its parent's type is flattened.
             */
            if (annot instanceof PDFAnnotationPopup)
            {
                //same treatment as parent
                PDFAnnotation parent = ((PDFAnnotationPopup) annot).getParent();
                // A popup is never drawn. It is removed only if its parent's type is processed;
                // orphan popups and popups of unprocessed parents stay.
                if (parent != null)
                {
                    PDFAnnotationEnum parType = PDFAnnotationEnum.getInstance(parent.getSubtype());
                    if (annotTypes.contains(parType))
                    {
                        annotationIter.remove();
                    }
                }
                continue;
            }

            PDFAnnotationEnum annotType = PDFAnnotationEnum.getInstance(annot.getSubtype());
            // Annotations of unprocessed types are neither drawn nor removed.
            boolean processAnnotType = annotTypes.contains(annotType);
            if (processAnnotType)
            {
                try
                {
                    // Set before the visibility check so that hidden annotations still count as
                    // found.
                    hasFlattenedAnnotations = true;

                    // The continue still runs the finally block, so a hidden non-widget is removed
                    // from the page without being drawn.
                    if (isAnnotationHidden(context, annot, ocFilter, page))
                    {
                        continue;
                    }

                    PDFXObjectForm normalApp = getFlattenedAppearance(annot);

                    if (normalApp == null)
                    {
                        // With generation disabled, a non-widget without an appearance is dropped
                        // without drawing; a widget without one is left in the list.
                        if (!generateAppearances)
                        {
                            continue;
                        }

                        if (annot instanceof PDFAnnotationWidget)
                        {
                            // Widgets get an appearance from AppearanceService, using the field
                            // built from the annotation's own COS object.
                            normalApp = AppearanceService.generateAnnotAppearance(pdfDoc, PDFField.getInstance(annot.getCosObject()), annot, context, textFormatter);
                        }
                        else if (annotType.isAPGenerationSupported())
                        {
                            // The rotation type is static generator state and must be set before
                            // generating. The generator stores the appearance on the annotation,
                            // so it is read back through getFlattenedAppearance.
                            AnnotationAppearanceGenerator.setRotationEnum(context.getAnnotationRotationType());
                            AnnotationAppearanceGenerator.generateAppearance(annot, context.getSystemFonts());
                            normalApp = getFlattenedAppearance(annot);
                        }

                        if (normalApp == null)
                        {
                            continue;
                        }
                    }

                    // The matrix maps the appearance's space into page space and is reused as the
                    // placement matrix for the XObject.
                    final ASMatrix matrixAS = annot.getTransformationMatrix(pdfDoc, normalApp);
                    // Determinant of the linear part of the matrix. For a=2, b=0, c=0, d=3 it is 6
                    // and the appearance is drawn. For a=b=c=d=1 it is 0, the appearance would
                    // collapse to a line, and nothing is drawn, although the annotation is still
                    // removed.
                    final double delta = matrixAS.geta() * matrixAS.getd() - matrixAS.getb() * matrixAS.getc();
                    if (delta != 0)
                    {
                        // The missing entry is added so the appearance is valid as a form XObject.
                        if (!normalApp.dictionaryContains(ASName.k_Subtype))
                        {
                            // Subtype is a required entry for form XObjects
                            normalApp.setDictionaryNameValue(ASName.k_Subtype, ASName.k_Form);
                        }

                        // A non-null element means the annotation is tagged, so its content must
                        // stay linked in the structure tree.
                        PDFStructureElement structParentElement = PDFStructureUtils.getStructParentElement(annot);
                        if (structParentElement != null)
                        {
                            // Create a new entry in the structParentTree if one does not exist for the page.
                            if (structContentArray == null)
                            {
                                // The new array is registered in the parent tree for the page so
                                // that MCIDs can be looked up from it.
                                structContentArray = PDFStructureContentArray.newInstance(page.getPDFDocument(), null);
                                PDFStructureUtils.setStructParentsInTree(structContentArray, page);
                            }

                            // Remove the annotation's OBJ reference and its StructParent entry from the structure tree.
                            PDFStructureUtils.removeOBJReference(annot);
                            // The old object reference and StructParent key are removed before the
                            // new marked-content link is made, so the element does not point to
                            // both.
                            annot.removeValue(ASName.k_StructParent);

                            // Add new entry to the structure content array for the new MCID.
                            int strCntArrayIx = structContentArray.size();
                            // The XObject is wrapped in marked content that carries the structure
                            // element and the MCID.
                            ContentModifier.addXObject(writer, null, matrixAS, normalApp, new MarkedContentOperands(structParentElement, strCntArrayIx));

                            // The Annotation is now serving the role of a content item so add an MCID dictionary.
                            structParentElement.addMCID(structContentArray, strCntArrayIx);
                            // The element's page is set so that the MCID resolves against this
                            // page's content.
                            structParentElement.setPage(page);
                        }
                        else
                        {
                            // Untagged annotations are drawn as a plain XObject with the same
                            // matrix.
                            ContentModifier.addXObject(writer, null, matrixAS, normalApp);
                        }
                    }
                }
                finally
                {
                    // Widgets stay in the list; their form fields are deleted later.
                    if (!(annot instanceof PDFAnnotationWidget))
                    {
                        annotationIter.remove();
                    }
                }
            }
        }

        // False only when no annotation of a processed type was met; popups never count.
        return hasFlattenedAnnotations;
    }

    //returns whether any annotation of a processed type was found in given page
    private static boolean flattenPageContent(final PDFDocument doc,
                                 final PDFPage page,
                                 final APContext context,
                                 final TextFormatter textFormatter,
                                 final boolean generateAppearances)
            throws PDFFontException,
            PDFInvalidDocumentException,
            PDFIOException,
            PDFInvalidParameterException,
            PDFSecurityException,
            PDFConfigurationException,
            PDFUnableToCompleteOperationException
    {

        // A page without an annotation list is left as it is and reports false.
        final PDFAnnotationList annotList = page.getAnnotationList();
        boolean hasFlattenedAnnotations = false;
        if (annotList != null)
        {
            final ModifiableContent content = ModifiableContent.newInstance(page);
            final ContentWriter writer = ContentWriter.newInstance(content);
            // Wrapping the existing content in a save/restore pair keeps its graphics state
            // changes from affecting the XObjects appended after it.
            if (content.getContents().hasContents())
            {
                writer.prepend(InstructionFactory.newGSave());
                writer.write(InstructionFactory.newGRestore());
            }
            // The writer now also holds the appended XObject drawings.
            hasFlattenedAnnotations = flattenAnnotations(doc, page, context, writer, annotList, textFormatter, generateAppearances);
            // The page's contents and resources are replaced only when a processed annotation was
            // found; otherwise the writer is never closed and the page keeps its content.
            if (hasFlattenedAnnotations)
            {
                // We didn't modify the CatalogEntry at document level but at page level.
                final Content newContent = writer.close();
                if (newContent != null)
                {
                    page.setContents(newContent.getContents());
                    page.setResources(newContent.getResources());
                }
            }
        }
        return hasFlattenedAnnotations;
    }

    //flattens the page's annotations with appearance generation enabled.
    public static void flattenPage(APContext context, PDFDocument pdfDoc, PDFPage page, TextFormatter textFormatter)
            throws   PDFInvalidDocumentException,
            PDFIOException,
            PDFFontException,
            PDFSecurityException,
            PDFInvalidParameterException,
            PDFConfigurationException,
            PDFUnableToCompleteOperationException

    {
        // Defaults to generating missing appearances.
        flattenPage(context, pdfDoc, page, textFormatter, true);
    }

    //flattens the page's annotations and deletes the form fields if widgets were flattened.
    public static void flattenPage(APContext context, PDFDocument pdfDoc, PDFPage page, TextFormatter textFormatter, boolean generateAppearances)
            throws   PDFInvalidDocumentException,
            PDFIOException,
            PDFFontException,
            PDFSecurityException,
            PDFInvalidParameterException,
            PDFConfigurationException,
            PDFUnableToCompleteOperationException
    {

        // Without a caller context a default APContext is used, and it starts with font-set
        // building requested.
        if(context == null)
            context = new APContext(null, true, null);

        // The working font set is built here. flattenAnnotations then clears the flag on this
        // context, so passing the same context again skips the rebuild.
        if(context != null && context.isBuildFontSet())
        {
            // The context's COS font map goes into the font-set build and is stored back on the
            // context.
            HashMap cosFonts =  context.getAfePDFFontMap();
            PDFFontSet workingSet = PDFFontSetUtil.buildWorkingFontSet(pdfDoc, context.getSystemFonts(), context.getLocale(), cosFonts);
            context.setAfePDFFontMap(cosFonts);
            context.setSystemFonts(workingSet);
        }
        boolean hasFlattenedAnnotations = flattenPageContent(pdfDoc, page, context, textFormatter, generateAppearances);
        // A null type list counts as "widgets not processed", although flattenAnnotations will
        // throw for it first.
        boolean bWidgetMarked =  context.getAnnotationsToBeProcessed() == null ?
                false : context.getAnnotationsToBeProcessed().contains(PDFAnnotationEnum.Widget);
        // Field deletion runs for this single page only, and only if a processed annotation was
        // found there.
        if( hasFlattenedAnnotations && bWidgetMarked)
        {
            /**
             * If the user has opted to flatten widget annotations on this page, these
             * annotations are removed from page's annotation list and if they also
             * represent formField, the formfields are removed as well.
             */
            final PMMService pmmSvc = new PMMService(pdfDoc);
            final PDFPage[] affectedPages = new PDFPage[] { page };
            pmmSvc.deleteFormFields(affectedPages);
        }
    }

    //flatten all visible annotations of the processed types on every page and delete the form fields of flattened widgets
    public static void flattenDocument(APContext context, PDFDocument pdfDoc, TextFormatter textFormatter)
            throws   PDFFontException,
            PDFInvalidDocumentException,
            PDFIOException,
            PDFUnsupportedFeatureException,
            PDFConfigurationException,
            PDFInvalidParameterException,
            PDFSecurityException,
            PDFUnableToCompleteOperationException
    {

        // A null document is a no-op.
        if(pdfDoc == null)
            return;

        if(context == null)
            context = new APContext(null, true, null);

        try
        {
            // Dynamic XFA forms are rejected before anything changes, and XML errors while
            // checking are rethrown as an invalid-document error.
            if (XFAService.isDynamic(pdfDoc))
            {
                throw new PDFUnsupportedFeatureException("Flattening is not supported for dynamic XFA forms");
            }
        }
        catch (PDFInvalidXMLException e)
        {
            throw new PDFInvalidDocumentException("Cannot determine XFA status", e);
        }

        PMMService pmmSvc = null;
        final int totalPages = pdfDoc.requirePages().getNumPages();
        ArrayList<PDFPage> formfieldPages = null; //process changed fields in bulk
        // Number of field-bearing pages collected before their form fields are deleted in one
        // batch.
        int nFlushFFFrequency = 64000; //set 64000 flush frequency
        int formfieldPageCount=0;
        int pageCount = 0;

        // The font set is built once for the whole document, and the flag is cleared so the
        // per-page calls reuse it.
        if(context != null && context.isBuildFontSet())
        {
            HashMap cosFonts =  context.getAfePDFFontMap();
            context.setSystemFonts( PDFFontSetUtil.buildWorkingFontSet(pdfDoc, context.getSystemFonts(), context.getLocale(), cosFonts));
            context.setBuildFontSet(false);
            context.setAfePDFFontMap(cosFonts);
        }

        boolean bWidgetMarked =  context.getAnnotationsToBeProcessed() == null ?
                                                 false : context.getAnnotationsToBeProcessed().contains(PDFAnnotationEnum.Widget);
        if(bWidgetMarked)
        {
            // When NeedAppearances is set, all field appearances are generated up front so widgets
            // have streams to flatten, and then the flag is cleared.
            if (pdfDoc.getInteractiveForm() != null && pdfDoc.getInteractiveForm().getNeedAppearances())
            {
                AppearanceService.generateAppearances(pdfDoc, context, textFormatter);
                pdfDoc.getInteractiveForm().setNeedAppearances(false);
            }
            pmmSvc = new PMMService(pdfDoc);
            // With a null page list this only creates an empty list sized min(64000, totalPages).
            formfieldPages = flushFormFieldPages(null, pmmSvc, pageCount, totalPages);
        }

        // Every page is flattened with appearance generation enabled.
        for(Iterator pgIter = pdfDoc.requirePages().iterator(); pgIter.hasNext(); )
        {
            PDFPage page = (PDFPage)pgIter.next();
            boolean hasFlattenedAnnotations = flattenPageContent(pdfDoc, page, context, textFormatter, true);

            if(hasFlattenedAnnotations && bWidgetMarked)
            {
                formfieldPages.add(page);
                formfieldPageCount++;
                // pageCount counts pages since the last flush. After 64000 such pages their fields
                // are deleted, a new list starts and the counter resets.
                if (++pageCount >= nFlushFFFrequency)
                {
                    formfieldPages = flushFormFieldPages(formfieldPages, pmmSvc, formfieldPageCount, totalPages);
                    pageCount = 0;
                }
            }
        }

        if (bWidgetMarked)
        {
            // Deletes the fields of the pages left after the last full batch; the returned list is
            // not used afterwards.
            formfieldPages = flushFormFieldPages(formfieldPages, pmmSvc, formfieldPageCount, totalPages);

            if (pdfDoc.getInteractiveForm() != null)
            {
                // The XFA data is removed only after the widget fields are gone, and only when
                // widgets were processed.
                pdfDoc.getInteractiveForm().removeXFA();
            }
        }

        // removal of the xfa check script
        removeXfaCheckScript(pdfDoc.requireCatalog());
    }

    //deletes the form fields of the collected pages and returns a new list for the next batch
    private static ArrayList<PDFPage> flushFormFieldPages(final ArrayList<PDFPage> pages, final PMMService pmmSrv, final int currentPage, final int totalPages)
            throws   PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // The service is null exactly when widgets are not processed, and the list is only used in
        // that case.
        if (pmmSrv == null)
        {
            return null;
        }

        // Deleting fields is skipped for an empty batch, but a new list is still returned.
        if (pages != null && !pages.isEmpty())
        {
            final PDFPage[] affectedPages = new PDFPage[pages.size()];
            pages.toArray(affectedPages);

            pmmSrv.deleteFormFields(affectedPages);
        }

        // Capacity is the batch size or the number of pages not yet counted, whichever is smaller.
        // For example, totalPages 100 and currentPage 30 give 70; currentPage never exceeds
        // totalPages because it counts pages.
        return new ArrayList<PDFPage>(Math.min(64000, totalPages - currentPage));
    }

    //will remove the Name script for Adobe XFACheck
    private static void removeXfaCheckScript(final PDFCatalog catalog) throws PDFInvalidDocumentException,PDFIOException,
                                                                                                     PDFSecurityException
    {
        // The entry is removed only when the catalog has a name dictionary with a JavaScript name
        // tree.
        if (catalog.getNameDictionary() != null && catalog.getNameDictionary().getNamedJavaScripts() != null)
        {
            catalog.getNameDictionary().getNamedJavaScripts().removeEntry(new ASString("!ADBE::0200_VersChkCode_XFACheck"));
        }

    }

}
