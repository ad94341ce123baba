/*
 * Runs a PDF/A scan of one document and, when a conversion handler is given, fixes what the
 * options allow. The process method drives the stages in a fixed order: catalog, bookmarks, output
 * intents, interactive form, page tree, optional content cleanup, font embedding, file structure,
 * metadata and text filtering. The instance keeps shared state across the stages: the optional
 * content manager and collected groups built while checking the catalog and used after the page
 * walk, the font context filled during the scan, and whether an output intent was already
 * installed. Any stage returning false stops the scan at once and process returns false.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.fontengine.font.opentype.Head;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamTransformer;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFOpenAction;
import com.adobe.pdfjt.pdf.document.PDFPermissions;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistryBase;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFICCProfile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCMembership;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoTo;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionNamed;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkNode;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntentsList;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.optionalcontent.OCManager;
import com.adobe.pdfjt.services.optionalcontent.OCUsageAppHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetBookmark;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetCatalog;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetField;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetOutputIntent;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetPage;
import com.adobe.pdfjt.services.pdfa.PDFAOCConversionMode;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa.common.TextLayoutPreservingFilter;
import com.adobe.pdfjt.services.pdfa.error.PDFABookmarkErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFACatalogErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFieldErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAOutputIntentErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAPageErrorCode;
import com.adobe.pdfjt.services.pdfa.font.FontContext;
import com.adobe.pdfjt.services.pdfa.font.FontEmbedder;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-scan state, so process resets the document, font context and flags it depends on each
 * time it runs. PageProcessor receives the instance so it can use isVisible, collectOcGroups and
 * getFontContext while it walks the pages.
 */
public class DocumentProcessor
{
    //
    // State variables
    //

    PDFDocument document = null;
    /**
     * These three flags are set from the ColorSpaceValidator output intent checks after
     * checkOutputIntents succeeds, and keep their values when that stage throws.
     */
    boolean hasTransparency = false;
    boolean hasLayers = false;
    boolean hasEmbeddedFiles = false;
    boolean hasUnusedFlagE = false;
    boolean hasUnusedFlagF = false;
    /**
     * Created fresh at the start of each process call; the same instance is read for unembedded
     * fonts, passed to FontEmbedder and used by filterPageFonts.
     */
    private FontContext fontContext;
    /**
     * Set only by initOcManager, when the catalog has OCProperties; otherwise it stays null and
     * isVisible treats every object as visible.
     */
    OCManager ocManager;
    /**
     * Groups gathered through collectOcGroups during the page walk; after the walk, the catalog's
     * groups that are not in this set are removed. Created empty by initOcManager, so it exists
     * only when the catalog has OCProperties.
     */
    private HashSet hiddenOcGroups;
    /**
     * Set once an output intent from the conversion options has been installed, so that neither
     * the up-front install in process nor the error path in checkOutputIntent installs a second
     * one.
     */
    boolean outputIntentSet = false;

    /**
     * Scan a document. This method has side-effects
     */
    public boolean process(PDFDocument document,
                               PDFAConformanceLevel level,
                               PDFAConversionOptions convOptions,
                               PDFAConversionHandler convHandler,
                               PDFAValidationOptions valOptions,
                               PDFAValidationHandler valHandler)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // With no document there is nothing to scan, and this counts as success; no handler
        // callback is made.
        if (document == null)
        {
            return true;
        }

        // Stored before any stage runs because checkOutputIntent and filterPageFonts read it from
        // the instance instead of receiving it.
        this.document = document;

        // Flush the font cache before a PDF/A scanning operation.
        try
        {
            // Fonts are flushed so that the scan sees fresh font state; if the registry cannot
            // complete the flush, the scan still goes on.
            DocumentListenerRegistryBase listenerRegistry =
                (DocumentListenerRegistryBase)document.getListenerRegistry();

            listenerRegistry.sendMessage(new DocumentMessage(DocumentMessage.FLUSH_FONTS, document), true);
        } catch (PDFUnableToCompleteOperationException e) {
            // Ignore
        }

        // With a conversion handler the scan converts and the change-tracking wrapper is also the
        // error handler; without one it only validates, and the conversion handler stays null.
        // Each stage uses that null as its signal to report instead of fixing.
        ChangeTrackingConversionHandler changeTrackingConversionHandler = null;
        ErrorTrackingValidationHandler scanErrorHandler = null;
        if (convHandler != null)
        {
            changeTrackingConversionHandler = new ChangeTrackingConversionHandler(convHandler);
            scanErrorHandler = changeTrackingConversionHandler;
        }
        else
        {
            scanErrorHandler = new ErrorTrackingValidationHandler(valHandler);
        }

        // Must exist before the page tree is walked, since the unembedded font count and the font
        // filtering after the walk both read it.
        fontContext = new FontContext(document);

        // Head table validation is switched off for the scan and switched back on both at the
        // normal end and in the finally block. The finally block covers every early return and
        // exception.
        if (scanErrorHandler != null)
        {
            // Suspend OT head table restrictions temporarily.
            Head.setFontHeaderValidationRequired(false);
        }

        try
        {
        // The handler may refuse the scan up front, and then nothing else runs.
        if (!scanErrorHandler.beginDocumentScan())
        {
            return false;
        }

        // Unlike the later stages, a PDFInvalidDocumentException from requireCatalog is not caught
        // here and leaves process, after the finally block has run.
        PDFCatalog catalog = document.requireCatalog();

        // Handle ambiguous errors and fixes for some catalog artifacts
        if (!checkCatalog(catalog, convOptions, changeTrackingConversionHandler, valOptions, scanErrorHandler))
        {
            return false;
        }

        // Each later stage follows the same pattern: a false result aborts, and a
        // PDFInvalidDocumentException is reported as a general failure for that area. The scan
        // continues only if the handler accepts that report.
        try
        {
            // Check for bookmarks in document
            if (!checkBookmarks(catalog.getBookmarkRoot(),
                    convOptions,
                    changeTrackingConversionHandler,
                    scanErrorHandler))
            {
                return false;
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // A broken bookmark tree is reported as a catalog error, not a bookmark error.
            if (!scanErrorHandler.catalogError(new PDFAErrorSetCatalog(PDFACatalogErrorCode.
                pdfGeneralFailure)))
            {
                return false;
            }
        }

        // Check the Document Output Intent information.
        if (changeTrackingConversionHandler != null)
        {
            // In conversion mode, an output intent from the options is installed only when
            // overwriting is enabled and the catalog has no output intents or an empty list. An
            // existing non-empty list is left for checkOutputIntents to judge.
            PDFOutputIntent pdfaOutputIntent = convOptions.getPDFAOutputIntent();
            PDFOutputIntentsList outputIntentList = catalog.getOutputIntents();
            if (pdfaOutputIntent != null && convOptions.overWritePDFAOutputIntentSet() &&
                !(outputIntentList != null && !outputIntentList.isEmpty()))
            {
                // Marks the install so that checkOutputIntent will not replace the list again if
                // this intent itself fails validation.
                outputIntentSet = true;
                PDFOutputIntentsList outputIntents = PDFOutputIntentsList.newInstance(document);
                outputIntents.add(pdfaOutputIntent);
                catalog.setOutputIntents(outputIntents);
                changeTrackingConversionHandler.pdfaOutputIntentSet(pdfaOutputIntent);
            }
        }

        try
        {
            // Reads the output intents again from the catalog, so an intent installed just above
            // is validated like any other.
            if (!checkOutputIntents(catalog.getOutputIntents(),
                    level,
                    scanErrorHandler,
                    changeTrackingConversionHandler,
                    convOptions))
            {
                return false;
            }

            // Runs only when checkOutputIntents returned true; an exception thrown there skips
            // these assignments and leaves the flags at their old values.
            hasTransparency = ColorSpaceValidator.hasRgbOutputIntent(document);
            hasLayers = ColorSpaceValidator.hasCmykOutputIntent(document);
            hasEmbeddedFiles = ColorSpaceValidator.hasOutputIntent(document);
        }
        catch (PDFInvalidDocumentException e)
        {
            // The failure is not tied to a single intent, so the handler receives null as the
            // intent.
            if (!scanErrorHandler.outputIntentsError(null,
                new PDFAErrorSetOutputIntent(PDFAOutputIntentErrorCode.
                pdfGeneralFailure)))
            {
                return false;
            }
        }

        // Check the Document Interactive Form information.
        try
        {
            // The interactive form is passed even when it is null; FormFieldSanitizer gets the
            // same conversion and error handlers as the other stages.
            if (!FormFieldSanitizer.processForm(catalog.getInteractiveForm(),
                    convOptions,
                    changeTrackingConversionHandler,
                    scanErrorHandler))
            {
                return false;
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            if (!scanErrorHandler.formFieldError(new PDFAErrorSetField(PDFAFieldErrorCode.
                pdfGeneralFailure)))
            {
                return false;
            }
        }

        // The walk must come after checkCatalog, because it relies on the optional content manager
        // that checkCatalog created, and it fills the group set and font context used by the
        // stages below.
        try
        {
            // Start from top level page tree node
            if (!PageProcessor.processPageTree(document.requirePages(),
                    this,
                    level,
                    convOptions,
                    changeTrackingConversionHandler,
                    valOptions,
                    scanErrorHandler))
            {
                return false;
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            if (!scanErrorHandler.pageError(new PDFAErrorSetPage(PDFAPageErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        }

        // Remove OCProperties from the catalog if there is any optional content.
        if (catalog.dictionaryContains(ASName.k_OCProperties) &&
            changeTrackingConversionHandler != null &&
            convOptions.getRemoveOptionalContent())
        {
            // Cleanup happens only for conversions that ask to remove optional content; in
            // validation mode checkCatalog has already reported optional content as an error.
            PDFOCProperties pdfOCGroup = catalog.getOCProperties();

            // Without any collected groups the whole OC properties are dropped,
            // otherwise only the groups that were not collected are removed.
            if (hiddenOcGroups == null || hiddenOcGroups.isEmpty())
            {
                // Remove the optional content.
                catalog.removeValue(ASName.k_OCProperties);
                // Example: if no page content referred to any group, the set is empty and the
                // whole OCProperties entry is dropped. No error is reported in that case.
                changeTrackingConversionHandler.ocPropertiesRemovedFromCatalog(pdfOCGroup);
            }
            else
            {
                // Delete the groups that were not collected
                for (PDFOCGroup o: pdfOCGroup.getOCGs())
                {
                    // Only groups that were reached during the page walk are kept; each other
                    // group in the properties is handed to the OC manager for removal.
                    if ((!hiddenOcGroups.contains(o)))
                    {
                        // The OC properties stay in the catalog when groups remain, which is why
                        // the optional content error is still reported below.
                        ocManager.remove(o);
                    }
                }
                // Tell the user about optional content.
                if (!scanErrorHandler.catalogError(new PDFAErrorSetCatalog(PDFACatalogErrorCode.
                    optionalContentNotAllowed)))
                {
                    return false;
                }
            }
        }

        // The count is taken before FontEmbedder runs, so the later font filtering is tied to
        // whether unembedded fonts existed before embedding, not after.
        int nonEmbeddedFontCount = fontContext.getUnembeddedFonts().size();

        // Fonts are embedded only in conversion mode; validation only relies on the errors raised
        // during the page walk.
        if (changeTrackingConversionHandler != null && nonEmbeddedFontCount > 0)
        {
            try
            {
                // Shares the same font context that the page walk filled, so it sees every
                // unembedded font found on the pages.
                if (!FontEmbedder.processUnembeddedFonts(fontContext,
                        changeTrackingConversionHandler,
                        scanErrorHandler))
                {
                    return false;
                }
            }
            catch (PDFInvalidDocumentException e)
            {
                if (!scanErrorHandler.fontError(new PDFAErrorSetFont(PDFAFontErrorCode.
                    pdfGeneralFailure)))
                {
                    return false;
                }
            }
        }

        // Perform file structure analysis.
        if (!FileStructureValidator.validate(document,
                level,
                valOptions,
                scanErrorHandler,
                convOptions,
                changeTrackingConversionHandler))
        {
            return false;
        }

        // Inspect all XMP metadata, returning unrepresenatble characters and/or
        // incorrect xml encodings.  Search for metadata in (XMP) Metadata streams and
        // also document level metadata in the document info dictionary.
        if (!MetadataProcessor.scanDocumentMetadata(document,
                level,
                changeTrackingConversionHandler,
                convOptions,
                scanErrorHandler,
                valOptions))
        {
            return false;
        }

        // Runs after embedding and after the metadata stage, and only when unembedded fonts were
        // found earlier, so text in content that uses those fonts is rewritten against the font
        // width map.
        if (changeTrackingConversionHandler != null && nonEmbeddedFontCount > 0)
        {
            // Static helper that receives this instance only to reach the document's pages.
            filterPageFonts(fontContext, this);
        }

        // Restores the head table check before the summary and final callbacks; the finally block
        // resets it again on every exit path.
        if (scanErrorHandler != null)
        {
            // Revert OT head table restrictions.
            Head.setFontHeaderValidationRequired(true);
        }

        // The summary reports whether anything was changed and whether the conversion stayed
        // partial, as tracked by the wrapper over all stages.
        if (changeTrackingConversionHandler != null)
        {
            changeTrackingConversionHandler.
                conversionSummary(changeTrackingConversionHandler.isModified(),
                    changeTrackingConversionHandler.isPartialConversion());
        }
        // The final result comes from the handler, given whether any stage reported an error.
        return scanErrorHandler.endDocumentScan(scanErrorHandler.isErrorFound());
        }
        finally
        {
            // Runs for normal returns, early false returns and exceptions, so the global head
            // table setting never stays switched off after a scan.
            if (scanErrorHandler != null)
            {
                // Revert OT head table restrictions.
                Head.setFontHeaderValidationRequired(true);
            }
        }
    }

    /**
     * Collects every catalog problem into one error set and reports it in a single catalogError
     * call at the end. The only earlier exits are a refusal from xfaRemoved or
     * openActionRemovedFromCatalog. Fixes are applied only when a conversion handler is present
     * and the matching removal option is on.
     */
    private boolean checkCatalog(PDFCatalog catalog,
                                 PDFAConversionOptions convOptions, PDFAConversionHandler handler,
                                 PDFAValidationOptions validOptions, PDFAValidationHandler scanErrorHandler)
        throws PDFIOException, PDFSecurityException
    {
        // A PDFInvalidDocumentException during any check adds a general failure to this same set,
        // so checks already done still have their codes reported alongside it.
        PDFAErrorSetCatalog errors = new PDFAErrorSetCatalog();

        try
        {
            // A certified document is flagged only when this detection option is on, and it is
            // never changed here.
            if (validOptions.detectCertifiedDocumentEnabled())
            {
                PDFPermissions permissions = catalog.getPermissions();
                if ((permissions != null) && (permissions.getDocMDP() != null))
                {
                    // The document is certified as the catalog contains permissions
                    errors.addErrorCode(PDFACatalogErrorCode.certifyingSignatureNotAllowed);
                }
            }

            // If the document format contains XFA
            PDFInteractiveForm interactiveForm = catalog.getInteractiveForm();
            if (interactiveForm != null)
            {
                // XFA may be removed by conversion and still flagged: when XFA detection is on,
                // the error code is added even after removal succeeded.
                boolean hasXFA = interactiveForm.hasXFA();
                if (hasXFA)
                {
                    // Removal happens only in conversion mode with the XFA option set; if the
                    // handler returns false, the catalog check stops without reporting the errors
                    // collected so far.
                    if (handler != null && convOptions.getRemoveXFA())
                    {
                        interactiveForm.removeXFA();
                        if (!handler.xfaRemoved())
                        {
                            return false;
                        }
                    }
                    // The XFA error code is added whenever detection is on, whether or not the XFA
                    // was removed just above.
                    if (validOptions.detectXFAEnabled())
                    {
                        errors.addErrorCode(PDFACatalogErrorCode.xfaNotAllowed);
                    }
                }
            }

            // The embedded files and JavaScript entries of the name dictionary are handled
            // separately. Each one is either removed with a handler notice or reported, never
            // both.
            if (catalog.dictionaryContains(ASName.k_Names))
            {
                PDFNameDictionary names = catalog.getNameDictionary();

                // The return value of embeddedFilesNameTreeRemoved is not checked, so a refusal
                // does not stop the scan, unlike xfaRemoved.
                if (names.dictionaryContains(ASName.k_EmbeddedFiles))
                {
                    // If the Name Tree contains an EmbeddedFiles entry
                    if (handler != null && convOptions.getRemoveEmbeddedFilesNameTree())
                    {
                        names.removeNamedEmbeddedFiles();
                        handler.embeddedFilesNameTreeRemoved();
                    }
                    else
                    {
                        errors.addErrorCode(PDFACatalogErrorCode.namedEmbeddedFilesNotAllowed);
                    }
                }

                // Same rule as embedded files: removal in conversion mode with the option on,
                // otherwise an error code.
                if (names.dictionaryContains(ASName.k_JavaScript))
                {
                    // If the Name Tree contains a JavaScript entry
                    if (handler != null && convOptions.getRemoveJavaScriptNameTree())
                    {
                        names.removeNamedJavaScripts();
                        handler.javaScriptNameTreeRemoved();
                    }
                    else
                    {
                        errors.addErrorCode(PDFACatalogErrorCode.namedJavaScriptsNotAllowed);
                    }
                }
            }

            // Test for Optional Content
            if (catalog.dictionaryContains(ASName.k_OCProperties))
            {
                // Built even in validation mode, because the page walk asks isVisible and
                // collectOcGroups for every optional content object it meets.
                initOcManager(catalog, convOptions);
                // Tell the user about optional content.
                if (handler == null || !convOptions.getRemoveOptionalContent())
                {
                    errors.addErrorCode(PDFACatalogErrorCode.optionalContentNotAllowed);
                }
            }

            // If the catalog contains open actions
            PDFOpenAction openAction = catalog.getOpenAction();
            // Every action in the open action tree is checked, including chained next actions that
            // the tree iterator returns.
            if (openAction != null && openAction.isAction())
            {
                // Each action falls into exactly one of three cases: a subtype that has a catalog
                // error code, a Named action, or a GoTo. Any other subtype passes.
                PDFAction.TreeIterator treeIterator = openAction.getAction().treeIterator();

                while (treeIterator.hasNext())
                {
                    PDFAction action = treeIterator.next();
                    ASName type = action.getSubtype();

                    // A non-null code means the action subtype is disallowed as such. For example,
                    // a subtype mapped by PDFACatalogErrorCode yields its code, while GoTo and
                    // Named map to null and fall through to the branches below.
                    PDFACatalogErrorCode error = PDFACatalogErrorCode.getErrorCode(type);
                    if (error != null)
                    {
                        if (handler != null && convOptions.getRemoveIllegalActions())
                        {
                            // Clears the whole open action, not just the offending action.
                            // Iteration continues over the tree obtained before clearing, so the
                            // handler can be notified more than once.
                            catalog.setOpenAction(null);
                            if (!handler.openActionRemovedFromCatalog(openAction))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            errors.addErrorCode(error);
                        }
                    }
                    else
                    if (type == ASName.k_Named)
                    {
                        // The subtype has already been checked as Named, so the cast holds.
                        ASName actionName = ((PDFActionNamed)action).getName();

                        // Only the four page navigation names are allowed; ASName.create gives the
                        // shared instance for a name, which is why identity comparison works here.
                        if (actionName == ASName.create("NextPage") ||
                            (actionName == ASName.create("PrevPage")) ||
                            (actionName == ASName.create("FirstPage")) ||
                            (actionName == ASName.create("LastPage")))
                        {
                            // An allowed named action adds no error and leaves the open action in
                            // place.
                            continue;
                        }

                        if (handler != null && convOptions.getRemoveIllegalActions())
                        {
                            catalog.setOpenAction(null);
                            if (!handler.openActionRemovedFromCatalog(openAction))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            errors.addErrorCode(PDFACatalogErrorCode.openActionNotAllowed);
                        }
                    }
                    else
                    if (type == ASName.k_GoTo)
                    {
                        // A GoTo is allowed unless its destination resolves to no page. That case
                        // is reported and cannot be fixed by conversion.
                        PDFActionGoTo gotoAction = (PDFActionGoTo) action;
                        if (gotoAction.hasDestination())
                        {
                            // A GoTo without a destination is not flagged.
                            if (gotoAction.getDestination().getPage() == null)
                            {
                                errors.addErrorCode(PDFACatalogErrorCode.nullPageAsDestination);
                            }
                        }
                    }
                }
            }

            // Document additional actions are handled as a whole: the entire AA entry is removed
            // or reported, without looking at the individual actions.
            if (catalog.dictionaryContains(ASName.k_AA))
            {
                // Catalog contains additional actions
                if (handler != null && convOptions.getRemoveIllegalAdditionalActions())
                {
                    // Read before removal so that the handler gets the actions that were dropped.
                    PDFAdditionalActionsDocument aa = catalog.getAdditionalActions();
                    catalog.removeValue(ASName.k_AA);
                    handler.illegalAdditionalActionsRemoved(aa);
                }
                else
                {
                    errors.addErrorCode(PDFACatalogErrorCode.additionalActionsNotAllowed);
                }
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // Reports a broken catalog structure as one more code in the same error set, and the
            // error-set check below still runs.
            errors.addErrorCode(PDFACatalogErrorCode.pdfGeneralFailure);
        }

        // The handler sees catalog errors only if there are any; a false return from it stops the
        // scan.
        if (errors.hasErrors() && !scanErrorHandler.catalogError(errors))
        {
            return false;
        }

        return true;
    }

    /**
     * Walks every bookmark and checks each action tree with the same rules as the catalog open
     * action. Errors are reported per bookmark; a handler refusal at any point stops the walk and
     * returns false.
     */
    private boolean checkBookmarks(PDFBookmarkRoot bookmarkRoot,
                                   PDFAConversionOptions convOptions, PDFAConversionHandler handler,
                                   PDFAValidationHandler scanErrorHandler)
        throws PDFIOException, PDFSecurityException
    {
        // A document without an outline passes.
        if (bookmarkRoot == null)
        {
            return true;
        }

        try
        {
            // Check the actions of every bookmark
            PDFBookmarkNode.Iterator iterator = bookmarkRoot.iterator();
            while (iterator.hasNext())
            {
                // A fresh error set per bookmark keeps one bookmark's codes out of another
                // bookmark's report.
                PDFAErrorSetBookmark errors = new PDFAErrorSetBookmark();
                PDFBookmark bookmark = iterator.next();
                // Bookmarks without an action are never reported, even with a destination.
                if (bookmark.hasAction())
                {
                    PDFAction.TreeIterator treeIterator =
                        bookmark.getAction().treeIterator();
                    while (treeIterator.hasNext())
                    {
                        PDFAction action = treeIterator.next();
                        ASName type = action.getSubtype();

                        // Uses the bookmark error table, which can differ from the catalog table
                        // used for open actions.
                        PDFABookmarkErrorCode error = PDFABookmarkErrorCode.getErrorCode(type);
                        if (error != null)
                        {
                            if (handler != null && convOptions.getRemoveIllegalActions())
                            {
                                // Removes the bookmark's whole action entry, including any chained
                                // actions. Iteration continues over the tree obtained before
                                // removal, and the handler gets the single offending action.
                                bookmark.removeValue(ASName.k_A);
                                if (!handler.illegalActionRemoved(action))
                                {
                                    return false;
                                }
                            }
                            else
                            {
                                errors.addErrorCode(error);
                            }
                        }
                        else
                        if (type == ASName.k_Named)
                        {
                            ASName actionName = ((PDFActionNamed)action).getName();

                            // Same four allowed navigation names as for open actions; any other
                            // named action is removed or reported.
                            if (actionName == ASName.create("NextPage") ||
                                (actionName == ASName.create("PrevPage")) ||
                                (actionName == ASName.create("FirstPage")) ||
                                (actionName == ASName.create("LastPage")))
                            {
                                continue;
                            }

                            if (handler != null && convOptions.getRemoveIllegalActions())
                            {
                                bookmark.removeValue(ASName.k_A);
                                if (!handler.illegalActionRemoved(action))
                                {
                                    return false;
                                }
                            }
                            else
                            {
                                errors.addErrorCode(PDFABookmarkErrorCode.actionNotAllowed);
                            }
                        }
                        else
                        if (type == ASName.k_GoTo)
                        {
                            PDFActionGoTo gotoAction = (PDFActionGoTo) action;
                            if (gotoAction.hasDestination())
                            {
                                if (gotoAction.getDestination().getPage() == null)
                                {
                                    errors.addErrorCode(PDFABookmarkErrorCode.nullPageAsDestination);
                                }
                            }
                        }
                    }

                    // Only codes that could not be fixed reach the handler, together with the
                    // bookmark they belong to.
                    if (errors.hasErrors())
                    {
                        if (!scanErrorHandler.bookmarkError(bookmark, errors))
                        {
                            return false;
                        }
                    }
                }
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // A structural failure in the outline is reported once with no bookmark, and the walk
            // ends; it resumes only as a true return from this method.
            if (!scanErrorHandler.bookmarkError(null,
                new PDFAErrorSetBookmark(PDFABookmarkErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs the handler's output intent scan and validates each intent in list order. A null from
     * checkOutputIntent means the list was replaced by the configured intent and that intent
     * passed, so the remaining old intents are skipped.
     */
    private boolean checkOutputIntents(PDFOutputIntentsList outputIntents,
                                       PDFAConformanceLevel level,
                                       PDFAValidationHandler scanErrorHandler,
                                       PDFAConversionHandler changeTrackingConversionHandler,
                                       PDFAConversionOptions convOptions)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (outputIntents == null)
        {
            // There are no output intents to process
            return true;
        }

        // If the handler declines the output intent scan, the whole document scan stops.
        if (scanErrorHandler.beginOutputIntentScan())
        {
            // Shared across the loop so that each intent's destination profile is compared with
            // the first profile seen.
            HashSet destProfileSet = new HashSet();
            Iterator iterator = outputIntents.iterator();
            for (; iterator.hasNext(); )
            {
                PDFOutputIntent outputIntent = (PDFOutputIntent)iterator.next();

                // Passes false for the fix flag, so an intent that fails here may still be
                // replaced by the one in the conversion options.
                Boolean retVal = checkOutputIntent(outputIntent, destProfileSet,
                        level, scanErrorHandler,
                        changeTrackingConversionHandler, convOptions, false);
                // A replacement has already been validated, so the rest of the old list is skipped
                // and endOutputIntentScan runs as usual.
                if (retVal == null)
                    break;
                // A false result means the handler stopped the scan.
                if (!retVal)
                    return false;
            }

            // The final result comes from the handler's end-of-scan call.
            return scanErrorHandler.endOutputIntentScan();
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true to go on with the next intent, false to stop the scan, or null when this intent
     * failed and was replaced by the configured intent, which then passed. The fix flag marks the
     * recursive call on that replacement, so the replacement is never replaced again and the
     * recursion is one level deep.
     */
    private Boolean checkOutputIntent(PDFOutputIntent outputIntent,
                                    HashSet destProfileSet,
                                    PDFAConformanceLevel level,
                                    PDFAValidationHandler scanErrorHandler,
                                    PDFAConversionHandler changeTrackingConversionHandler,
                                    PDFAConversionOptions convOptions,
                                    boolean fixOutputIntentError)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
    {
        // A null intent adds no error and lets the loop continue.
        if (outputIntent == null)
        {
            return Boolean.valueOf(true);
        }

        PDFAErrorSetOutputIntent errors = new PDFAErrorSetOutputIntent();
        // Kept so that the document holding the intent can be reached when the list is replaced.
        PDFOutputIntent origOutputIntent = outputIntent;
        try
        {
            // Any exception from here on, including a null or wrong profile type, is caught below
            // and becomes an invalid profile error.
            PDFICCProfile pdfICCProfile  = outputIntent.getDestOutputProfile();

            // Inspect all XMP metadata, returning unrepresenatble characters and/or
            // incorrect xml encodings.
            if (!MetadataProcessor.
                processDictionaryXMP(pdfICCProfile, changeTrackingConversionHandler))
            {
                errors.addErrorCode(PDFAOutputIntentErrorCode.objectXMPMetadataInvalid);
            }

            // Example: three intents with profiles A, A, B. The first stores A, the second matches
            // it, and the third adds multipleDestOutputProfiles.
            if (destProfileSet.isEmpty())
            {
                // Remember the first DestOutputProfile
                destProfileSet.add(pdfICCProfile);
            }
            else if (!destProfileSet.contains(pdfICCProfile))
            {
                // Multiple OutputIntents in use, fail.
                errors.addErrorCode(
                        PDFAOutputIntentErrorCode.multipleDestOutputProfiles);
            }

            // The version check may add an error even when the profile can be parsed.
            PDFAErrorCode errorCode = checkIccProfile(pdfICCProfile, level);
            if (errorCode != null)
            {
                errors.addErrorCode(errorCode);
            }

            // A second call to getColorSpace catches PDFException separately, so a failure there
            // adds invalidDestOutputProfile on top of the codes already collected.
            try
            {
                // Throws if the profile is invalid.
                pdfICCProfile.getColorSpace();
            }
            catch (PDFException pee)
            {
                errors.addErrorCode(PDFAOutputIntentErrorCode.invalidDestOutputProfile);
            }
        }
        catch (Exception e)
        {
            // Codes added before the exception are kept, and the invalid profile code is added to
            // them.
            errors.addErrorCode(PDFAOutputIntentErrorCode.invalidDestOutputProfile);
        }
        // Check for errors and handle them
        if (errors.hasErrors())
        {
            // In conversion mode, the failing intent is replaced only when a configured intent
            // exists, overwriting is enabled, no intent was installed yet and this is not already
            // the replacement.
            if (changeTrackingConversionHandler != null)   // This is the Conversion branch
            {
                PDFOutputIntent newOutputIntent = convOptions.getPDFAOutputIntent();
                // If any of these conditions fails, the errors are reported to the handler as in
                // validation mode.
                if (!fixOutputIntentError && newOutputIntent != null &&
                    convOptions.overWritePDFAOutputIntentSet() && !outputIntentSet)
                {
                    // Lets add this outputintent to document
                    PDFOutputIntentsList outputIntents = PDFOutputIntentsList.newInstance(document);
                    outputIntents.add(newOutputIntent);
                    // The new list is set on the catalog of the document that holds the failing
                    // intent.
                    PDFDocument doc = origOutputIntent.getPDFDocument();
                    PDFCatalog pdfCatalog = doc.requireCatalog();
                    pdfCatalog.setOutputIntents(outputIntents);
                    outputIntentSet = true;
                    changeTrackingConversionHandler.pdfaOutputIntentSet(newOutputIntent);
                    // Validates the replacement with a fresh profile set, so the old list's
                    // profiles do not trigger the multiple-profiles error. A true result becomes
                    // null and a false result stays false.
                    return checkOutputIntent(newOutputIntent, new HashSet(), level, scanErrorHandler,
                            changeTrackingConversionHandler, convOptions, true) ? null : Boolean.valueOf(false);
                }

                // A false return from the handler stops the scan; otherwise the errors have been
                // recorded and the loop continues.
                if(!scanErrorHandler.outputIntentsError(outputIntent, errors))
                {
                    return false;
                }
            }
            else
            if (!scanErrorHandler.outputIntentsError(outputIntent, errors))
            {
                return false;
            }
        }

        return Boolean.valueOf(true);
    }

    /**
     * Provides OCManager with the app event selected by the conversion options; process always
     * passes a null locale.
     */
    private static class OcUsageHandler implements OCUsageAppHandler
    {
        private Locale locale = null;

        private ASName appEvent = null;

        /**
         * The arguments are stored as given; a null app event is possible when usage app
         * dictionaries are ignored.
         */
        private OcUsageHandler(Locale locale1, ASName appEvent1)
        {
            appEvent = appEvent1;
            locale = locale1;
        }

        @Override
        public Locale getLocale()
        {
            return locale;
        }

        @Override
        public ASName getAppEvent()
        {
            return appEvent;
        }
    }

    /**
     * Builds the manager that decides optional content visibility for the page walk, and resets
     * the collected group set. The conversion mode picks whether usage app settings count, or
     * whether every group is switched on.
     */
    private void initOcManager(PDFCatalog catalog,
        PDFAConversionOptions convOptions)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any set from an earlier scan with this instance, so groups are collected only
        // for the current document.
        hiddenOcGroups = new HashSet();
        // by default we assume DefaulOCconfiguration is detected ignoring UsageApp dictionary
        PDFAOCConversionMode ocConversionMode =
            PDFAOCConversionMode.ConvertOCUsingDefaultConfigIgnoringUsageApp;
        ASName appEvent = null;
        if (convOptions != null)
        {
            // Without options the default mode applies, with no app event.
            ocConversionMode = convOptions.getOCConversionMode();
            if (convOptions.getOCConversionMode() ==
                PDFAOCConversionMode.ConvertOCUsingDefaultConfigIncludingUsageApp)
            {
                // The app event is taken only in the mode that includes usage app dictionaries;
                // every other mode leaves it null.
                appEvent = convOptions.getOCUsageAppEvent();
            }
        }

        PDFOCProperties pdfOCGroup = catalog.getOCProperties();

        // The handler carries a null locale, so only the app event can affect the usage
        // evaluation.
        ocManager = OCManager.newInstance(pdfOCGroup,
            new OcUsageHandler(null, appEvent));
        // make all OCGs On for the mode MakeAllOptionalContentVisible
        if (ocConversionMode == PDFAOCConversionMode.MakeAllOptionalContentVisible)
        {
            // Forces every group listed in the properties to be visible before the page walk asks
            // isVisible.
            for (PDFOCGroup o : pdfOCGroup.getOCGs())
                ocManager.setVisibility(o, true);
        }
    }

    /**
     * Returns an error code for the intent's profile or null if it passes. The profile's major
     * version is read through the Java ICC classes, and only Level_1b applies a version limit.
     */
    private static PDFAErrorCode checkIccProfile(PDFICCProfile pdfICCProfile,
        PDFAConformanceLevel level)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stays -1 only when the version cannot be read, and that path has already returned.
        int majorversion = -1;

        try
        {
            // Only PDFInvalidContentException is handled here; other failures propagate to
            // checkOutputIntent's general catch.
            ICC_ColorSpace icc = (ICC_ColorSpace)pdfICCProfile.getColorSpace();
            ICC_Profile iccProfileObj = icc.getProfile();
            majorversion = iccProfileObj.getMajorVersion();
        }
        catch (PDFInvalidContentException invalidContent)
        {
            return PDFAOutputIntentErrorCode.iccProfileCouldNotBeParsed;
        }

        // Example: a version 4 profile under Level_1b yields iccProfileVersionNotAllowed, a
        // version 2 profile yields null. Other levels accept any version.
        if (level == PDFAConformanceLevel.Level_1b)
        {
            if (majorversion > 2)
            {
                return PDFAOutputIntentErrorCode.iccProfileVersionNotAllowed;
            }
        }
        return null;
    }

    /**
     * Adds every group that an optional content object refers to into the collected set, which
     * later decides which groups survive. A single group is added directly; a membership
     * dictionary adds the groups from its visibility expression if it has one, otherwise those
     * from its group list.
     */
    void collectOcGroups(PDFOCObject ocObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An object that is neither a group nor a membership dictionary adds nothing.
        if (ocObject.isOCG())
        {
            hiddenOcGroups.add(ocObject);
        }
        else
        if (ocObject.isOCMD())
        {
            // The OCMD check above makes this cast hold.
            PDFOCMembership ocMembership = (PDFOCMembership)ocObject;
            // When both forms exist, only the visibility expression is read and the group list is
            // ignored.
            if (ocMembership.hasVisibilityExpression())
            {
                // The expression is collected into a temporary set first, and then every group in
                // it is added.
                HashSet hs = new HashSet();
                collectGroups(hs, ocMembership.getVisibilityExpression().getCosArray());
                for(Iterator iterator = hs.iterator(); iterator.hasNext();)
                {
                    PDFOCGroup o = (PDFOCGroup)iterator.next();
                    hiddenOcGroups.add(o);
                }

            }
            else
            {
                // A membership with no expression and no group list adds nothing.
                PDFOCGroupList groups = ocMembership.getOCGs();
                if (groups != null)
                {
                    for (Iterator it = groups.iterator(); it.hasNext(); )
                    {
                        PDFOCGroup o = (PDFOCGroup)it.next();
                        hiddenOcGroups.add(o);
                    }
                }
            }
        }
    }

    /**
     * Recursively gathers every group dictionary in a visibility expression array. Nested arrays
     * are descended into, and other entries, such as the operator names of the expression, are
     * skipped.
     */
    private void collectGroups(HashSet ocGroups, CosArray cosArray)
        throws PDFInvalidDocumentException
    {
        // Example: for an expression such as [And g1 [Not g2]] the recursion yields g1 and g2 and
        // skips both operator names.
        Iterator i = cosArray.iterator();
        for (; i.hasNext();)
        {
            CosObject cosObject = (CosObject)i.next();
            // 5: nested array, 6: group dictionary
            if (cosObject.getType() == CosObject.t_Array)
            {
                // Recursing into sub-expressions collects groups at any depth.
                collectGroups(ocGroups, (CosArray)cosObject);
            }
            else
            if (cosObject.getType() == CosObject.t_Dictionary)
            {
                // Wraps each dictionary as a group so it can be added to the collected set.
                ocGroups.add(PDFOCGroup.getInstance(cosObject));
            }
        }
    }

    /**
     * Answers the page walk's visibility questions through the optional content manager.
     */
    boolean isVisible(PDFOCObject ocObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Without optional content properties in the catalog there is no manager, and every object
        // counts as visible.
        if (ocManager != null)
            return ocManager.isVisible(ocObject);
        else
            return true;
    }

    /**
     * Applies the text filter to each page's content stream and to the form XObjects and tiling
     * patterns named directly in that page's resources. Each of them is checked against the set of
     * fonts found for the page.
     */
    private static void filterPageFonts(
            FontContext fontContext,
            DocumentProcessor pdfaDocumentScanner)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        //The table should be transformed through the content.
        Iterator iterator =
            pdfaDocumentScanner.document.requirePages().iterator();
        // Iterates over every page of the processor's document.
        while (iterator.hasNext())
        {
            PDFPage page = (PDFPage)iterator.next();
            // Uses the same per-page font set for the page content and for its XObjects and
            // patterns.
            Content content = Content.newInstance(page);
            // Fonts used on this page, as found by FontProcessorUtils, are what decide below
            // whether the filter is needed.
            HashSet fonts =
                FontProcessorUtils.getFontsInPage(page);
            filterFonts(fontContext, fonts, content);
            //traverse xobjects
            PDFXObjectMap xobjectMap = page.getResources().getXObjectMap();
            // Only form XObjects carry a content stream to filter, so image and other XObjects are
            // skipped.
            if (xobjectMap != null)
            {
                for (Iterator iterator1 = xobjectMap.entrySet().iterator();
                     iterator1.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)iterator1.next();
                    PDFXObject pdfXObject = (PDFXObject)entry.getValue();
                    // Form XObjects nested inside other forms are not visited.
                    if (pdfXObject instanceof PDFXObjectForm)
                    {
                        Content xFormContent =
                            Content.newInstance((PDFXObjectForm)pdfXObject);
                        filterFonts(fontContext, fonts, xFormContent);
                    }
                }
            }
            // Patterns follow the same rule: only tiling patterns have content, built from the
            // pattern's own stream and resources.
            PDFPatternMap pMap =
                page.getResources().getPatternMap();
            if (pMap != null)
            {
                for (Iterator iterator1 = pMap.entrySet().iterator();
                     iterator1.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)iterator1.next();
                    PDFPattern pdfPattern = (PDFPattern)entry.getValue();
                    // Shading patterns are skipped since they have no content stream.
                    if (pdfPattern instanceof PDFPatternTiling)
                    {
                        Content patternContent =
                            Content.newInstance(
                                ((PDFPatternTiling)pdfPattern).getContents(),
                                ((PDFPatternTiling)pdfPattern).getResources());
                        filterFonts(fontContext, fonts, patternContent);
                    }
                }
            }
        }
    }


    /**
     * Rewrites one content stream with a TextLayoutPreservingFilter, but only if some font in the
     * page set appears in the font context's width map or in its set of fonts without text show
     * strings. Otherwise the stream is left untouched.
     */
    private static void filterFonts(FontContext fontContext, HashSet fontsInPage, Content content)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The keys of the width map name the fonts the filter has width data for.
        Set fonts = fontContext.getFontWidthMap().keySet();
        //traverse through the fonts in the document. If match is found
        //then apply text filter on the content stream
        //check if this content contains embedded font.
        boolean qualifies = false;
        // Example: a page uses F1 and F2 and only F2 is in the width map; the loop stops at F2 and
        // the content is filtered.
        for (Iterator fontsInPageIterator = fontsInPage.iterator();
             fontsInPageIterator.hasNext();)
        {

            PDFFont pdfFont = (PDFFont)fontsInPageIterator.next();
            // Membership in either collection is enough, and the loop stops at the first match.
            if (fonts != null & fonts.contains(pdfFont))
            {
                qualifies = true;
                break;
            }
            // Fonts without text show strings also qualify the content, even when they are not in
            // the width map.
            if (fontContext.getFontsWithoutTextShowString().contains(pdfFont))
            {
                qualifies = true;
                break;
            }
        }
        // With no matching font the content stream is not transformed at all.
        if (!qualifies)
        {
            return;
        }
        // The filter receives the whole width map and the content, not just the matching fonts.
        try
        {
            //apply filter
            ContentStreamTransformer.
                transformContent(content,
                    new TextLayoutPreservingFilter(
                        fontContext.getFontWidthMap(), content));
        }
        catch (PDFFontException e)
        {
            // Font errors from the transform are rethrown as a document error, which this method
            // declares.
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Exposes the context created by process; it is null until process has run on a non-null
     * document.
     */
    public FontContext getFontContext()
    {
        return fontContext;
    }
}
