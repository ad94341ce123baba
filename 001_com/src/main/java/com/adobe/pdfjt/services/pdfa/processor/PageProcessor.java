/*
 * Walks the pages of a document through the page tree iterator, numbering them from 1, and
 * validates each page in turn, bracketing the work with beginPageScan and endPageScan. For a page,
 * dictionary checks (transparency group, user units, additional actions) gather codes in one error
 * set that is reported with a single pageError call; then the content goes to ContentProcessor,
 * annotations to AnnotationChecker and object XMP metadata to MetadataProcessor. A false answer
 * from the handler or from any helper stops the page and the whole tree, and endPageTreeScan is
 * then not called. When a conversion handler is given, illegal additional actions may be removed
 * instead of reported, and edited content resources are written back to the page.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFGroupAttributes;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionNamed;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsPage;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTreeNode;
import com.adobe.pdfjt.pdf.utils.ContentUtil;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetPage;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAPageErrorCode;

import java.util.Iterator;

/**
 * Keeps no state; both methods are static and only pass their arguments on to the helper
 * processors.
 */
class PageProcessor
{
    /**
     * IMPLEMENTATION NOTE
     * Process the pages of a document following the polymorphic iterator of its page tree structure for each 
     * page found, perform validation of the page structure, resources, content, and annotations.
     * Error conditions trigger callbacks to the specified validation handler.
     * <P>
     * The processor callback validation handler must not be null.
     **/
    
    static boolean
    processPageTree(
        PDFPageTreeNode             pageTree,
        DocumentProcessor           processor,
        PDFAConformanceLevel        conformance, 
        PDFAConversionOptions       conversionOptions,
        PDFAConversionHandler       conversionHandler,
        PDFAValidationOptions       validationOptions,
        PDFAValidationHandler       validationHandler
    )
    throws
        PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // With no page tree, no page tree callbacks are made at all, and the caller is told to go
        // on.
        if (pageTree == null) // no pages
        {
            return true; // continue to validation handler
        }
        
        // A false answer stops before any page is visited, so endPageTreeScan is not called
        // either.
        if (!validationHandler.beginPageTreeScan())
        {   // early termination indicated
            return false;
        }
        
        // Numbers follow iterator order starting at 1; the counter also advances for a null page,
        // so the third entry yielded is numbered 3 even if the second was null.
        int pageNumber = 1;
        Iterator<PDFPage>   i = pageTree.iterator();
        while (i.hasNext()) // polymorphic page tree iterator
        {
            if (!processPage(
                    i.next(), 
                    pageNumber++,
                    processor,
                    conformance,
                    conversionOptions,
                    conversionHandler,
                    validationOptions,
                    validationHandler
            ))
            {   // evaluate until termination of this scan signaled
                // Pages after the first one that reports termination are never visited.
                return false;
            }
        }
        
        // Reached only after every page returned true, so the handler's final answer is the result
        // for the whole tree.
        return validationHandler.endPageTreeScan();
    }

    static boolean
    processPage(
        PDFPage                     page, 
        int                         pageNumber,
        DocumentProcessor           processor,
        PDFAConformanceLevel        conformance, 
        PDFAConversionOptions       conversionOptions,
        PDFAConversionHandler       conversionHandler,
        PDFAValidationOptions       validationOptions,
        PDFAValidationHandler       validationHandler
    )
    throws
        PDFIOException, PDFSecurityException
    {
        // A null entry gets no callbacks and does not stop the scan.
        if (page == null)
        {   // invalid page reference
            return true;    // continue to validation handler
        }
        
        if (!validationHandler.beginPageScan(page, pageNumber))
        {   // early termination indicated
            return false;
        }

        // Collecting every dictionary-level code in one set lets the handler receive them in a
        // single pageError call.
        PDFAErrorSetPage    errs =  new PDFAErrorSetPage();
        
        // Check the page dictionary
        
        try {
            PDFGroupAttributes group = page.getGroup();
            // Only a group with the Transparency subtype is flagged; a missing group or any other
            // subtype passes.
            if (group != null && group.getSubType() == ASName.k_Transparency)
            {   // transparency groups are not allowed
                errs.addErrorCode(PDFAPageErrorCode.transparencyGroupNotAllowed);
            }
            
            // PDF/A does not allow non-unity base user space units
            if (page.hasUserUnit())
            {
                double  userunit = page.getUserUnit();
                // The comparison is exact; for example, a UserUnit of 2.0 adds nonUnityUserUnits
                // and 1.0 adds nothing, and a page without the entry is not checked.
                if (userunit != 1.0d)
                {
                    errs.addErrorCode(PDFAPageErrorCode.nonUnityUserUnits);
                }
            }
            
            PDFAdditionalActionsPage    aaBlk = page.getAdditionalActions();
            if (aaBlk != null)
            {                
                // When converting with this option set, the whole AA entry is dropped without
                // examining the actions inside it, so no action codes are reported for the page.
                if (conversionHandler != null &&
                    conversionOptions.getRemoveIllegalAdditionalActions())
                {
                    // Read before removeValue so the handler is given the dictionary that was
                    // taken off the page.
                    PDFAdditionalActionsPage adaa = page.getAdditionalActions();
                    
                    page.removeValue(ASName.k_AA);
                    
                    conversionHandler.illegalAdditionalActionsRemoved(adaa);
                }
                else
                {
                    // Open and close actions are checked separately, and the codes for both land
                    // in the same error set.
                    processActions(page, aaBlk.getActionOnOpen(), errs, conversionOptions, conversionHandler);
                    
                    processActions(page, aaBlk.getActionOnClose(), errs, conversionOptions, conversionHandler);
                }
            }
        } catch (PDFInvalidDocumentException e) {
             // Codes added before the exception stay in the set, and processing goes on to the
             // content checks.
             errs.addErrorCode(PDFAPageErrorCode.pdfGeneralFailure);
        }
        
        // pageError is called only when something was found; a false answer stops before the
        // content is read.
        if (errs.hasErrors() && !validationHandler.pageError(errs))
        {   // error reporting signaled an early termination
            return false;
        }

        try {
            Content content = ContentUtil.getContent(conversionHandler != null, page);
            
            // Check the content and resources associated with the page, run a simple scan
            
            if (content != null)
            {
                // if returns false -> terminate
                if (!ContentProcessor.process(
                        content, page, null, processor, conformance, conversionOptions, conversionHandler, validationOptions, validationHandler))
                {
                    // Annotations, metadata and endPageScan are skipped once the content scan
                    // signals termination.
                    return false;
                }
                
                // The annotation scan below reads page.getResources(), so this write-back has to
                // come first for it to see the edited resources.
                if (conversionHandler != null && content.resourcesDetached() && !content.getResources().isEmpty())
                {   // the content may have detached and edited a copy of the page resources,
                    //   so the page takes that copy as its resources
                    page.setResources(content.getResources());
                }
            }
            
            // Check the optional annotations associated with the page, run a simple scan
            
            if (page.hasAnnotations())
            {
                // if returns false -> terminate
                if (!AnnotationChecker.scanPageAnnotations(
                        page, processor, page.getResources(), conformance, conversionOptions, conversionHandler, validationOptions, validationHandler))
                {
                    return false;
                }
            }
            
            // PDF/A object XMP metadata consistency check and auto fix
            
            if (!MetadataProcessor.processDictionaryXMP(page, conversionHandler))
            {   // inconsistent or missing object metadata
                // A metadata problem is reported in a fresh error set, apart from the dictionary
                // codes reported earlier.
                if (!validationHandler.pageError(new PDFAErrorSetPage(PDFAPageErrorCode.objectXMPMetadataInvalid)))
                {
                    return false;
                }
            }
        } catch (PDFInvalidDocumentException e) {
            // Any failure in the content, annotation or metadata stage is reported as a general
            // failure; if the handler continues, the rest of that stage is skipped but endPageScan
            // is still called.
            if (!validationHandler.pageError(new PDFAErrorSetPage(PDFAPageErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        } catch (PDFRuntimeException e) {
            if (!validationHandler.pageError(new PDFAErrorSetPage(PDFAPageErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        }
        
        return validationHandler.endPageScan();
    }
    
    /**
     * Walks every action yielded by the action's tree iterator and either adds an error code to
     * errs or, when converting with the removal option set, drops the page's whole AA entry and
     * tells the handler.
     */
    private static void
    processActions(
        PDFPage                     page,
        PDFAction                   action,
        PDFAErrorSetPage            errs,
        PDFAConversionOptions       options,
        PDFAConversionHandler       handler
    )
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (action != null)
        {
            PDFAction.TreeIterator  it = action.treeIterator();
            
            while (it.hasNext())
            {
                PDFAction   act = it.next();
                
                // Named actions are judged by name; the four page navigation names pass and any
                // other name is either removed or reported as namedActionNotAllowed.
                if (act.getSubtype() == ASName.k_Named)
                {
                    ASName  subtype = ((PDFActionNamed)act).getName();
            
                    if (subtype == ASName.create("NextPage") ||
                        subtype == ASName.create("PrevPage") ||
                        subtype == ASName.create("FirstPage") ||
                        subtype == ASName.create("LastPage"))
                    {
                        // Allowed navigation actions add nothing, and the loop goes on to the next
                        // action.
                        continue;
                    }
                    
                    if (handler != null && options.getRemoveIllegalAdditionalActions())
                    {
                        PDFAdditionalActionsPage adaa = page.getAdditionalActions();
                        
                        page.removeValue(ASName.k_AA);
                        
                        handler.illegalAdditionalActionsRemoved(adaa);
                    }
                    else
                    {
                        errs.addErrorCode(PDFAPageErrorCode.namedActionNotAllowed);
                    }
                }
                else
                {
                    // Any other subtype is mapped to a page error code; a null code means the
                    // subtype is accepted.
                    PDFAPageErrorCode   code = PDFAErrorSetPage.getErrorCode(act.getSubtype());
                   
                    if (code != null)
                    {   // an illegal action reference
                        if (handler != null && options.getRemoveIllegalAdditionalActions())
                        {
                            PDFAdditionalActionsPage adaa = page.getAdditionalActions();
                            
                            page.removeValue(ASName.k_AA);
                            
                            handler.illegalAdditionalActionsRemoved(adaa);
                        }
                        else
                        {
                            errs.addErrorCode(code);
                        }
                    }
                }
            }
        }
    }
}
