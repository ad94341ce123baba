/*
 * Tallies warnings about PDF features that can change how a document looks or behaves, by
 * inspecting COS objects met during a traversal and adding to warning counters through
 * incrementCounter. The constructor fills dispatchKeyMap with visitors selected by a dictionary
 * key, and dispatchValueMap with visitors selected by a name value, one small DispatchItem per
 * check. Each item's verifyIdentity narrows the match, usually by the key the value sits under or
 * by the container at the top of the traversal stack. Its visit method then reads that container
 * and counts what it finds. The two font flags are stored in the constructor before the maps are
 * filled, because they decide whether fonts are examined at all.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.traverser.DispatchItem;
import com.adobe.pdfjt.core.traverser.Dispatcher;
import com.adobe.pdfjt.core.traverser.Traverser;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.StatefulOperatorHandler;
import com.adobe.pdfjt.pdf.content.processor.StatefulContentStreamProcessor;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldType;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of the score-keeping and report generation routines
 * for the Warnings that apply to a large class of non-signature
 * fields in a PDF document.
 */
public class LegalWarningDispatch extends WarningDispatcher
    implements Dispatcher
{

    //  Property reportNonEmbeddedFonts
    private boolean reportNonEmbeddedFonts;
    /**
     * Read in the constructor to decide whether FontVisitor is registered, and again by
     * FontVisitor for each qualifying font to decide whether a missing font file is counted.
     */
    private boolean getReportNonEmbeddedFonts()
    {
        return reportNonEmbeddedFonts;
    }

    //  Property reportTrueTypeFonts
    private boolean reportTrueTypeFonts;
    /**
     * FontVisitor counts a TrueType font only when this is true, whether or not that font is
     * embedded.
     */
    private boolean getReportTrueTypeFonts()
    {
        return reportTrueTypeFonts;
    }

    /**
     * Called only from the constructor, before the dispatch maps are built, so the FontVisitor
     * registration sees the final value of both flags.
     */
    private void setReportNonEmbeddedFonts(boolean val)
    {
        reportNonEmbeddedFonts = val;
    }

    private void setReportTrueTypeFonts(boolean val)
    {
        reportTrueTypeFonts = val;
    }

    /**
     * Create an instance of the non-signature field report dispatcher.
     * @param counts Map for storing the Warning counts.
     * @param bReportNonEmbeddedFonts True if non-signature-field
     *         Warnings should report non-embedded fonts.
     * @param bReportTrueTypeFonts True if non-signature-field
     *         Warnings should report TrueType fonts.
     */
    public LegalWarningDispatch(Map             counts,
                                boolean         bReportNonEmbeddedFonts,
                                boolean         bReportTrueTypeFonts)
    {
        // The counts map goes to the superclass; the visitors below report only through
        // incrementCounter and never touch the map themselves.
        super(counts);

        // Both flags must be stored before the registrations below, because the FontVisitor
        // registration tests them.
        setReportNonEmbeddedFonts(bReportNonEmbeddedFonts);
        setReportTrueTypeFonts(bReportTrueTypeFonts);

        // En-Joy(TM) the object map visitor trick...
        dispatchKeyMap.put( ASName.k_FT,              new NonSigFieldVisitor());
        // Like the /FT entry above, this is a key-map entry: the visitor is picked by the
        // dictionary key being traversed, and its own verifyIdentity then decides whether the
        // occurrence is accepted.
        dispatchKeyMap.put( ASName.k_AcroForm,        new AcroFormVisitor());
        dispatchKeyMap.put( interpolateName,          new InterpolateVisitor());
        dispatchKeyMap.put( ASName.k_ExtGState,       new ExtGStateVisitor());
        dispatchKeyMap.put( ASName.k_Annots,          new AnnotationVisitor());
        dispatchKeyMap.put( ASName.k_Ref,             new RefXObjectVisitor());
        // /F, /FFilter and /FDecodeParms share one visitor type, which accepts a key only inside a
        // stream dictionary, so an /F in a file specification or an action dictionary is not
        // counted here.
        dispatchKeyMap.put( ASName.k_F,               new ExternalStreamVisitor());
        dispatchKeyMap.put( ASName.k_FFilter,         new ExternalStreamVisitor());
        dispatchKeyMap.put( ASName.k_FDecodeParms,    new ExternalStreamVisitor());
        // Value-map entries from here on are picked by a name value rather than a key, so /Crypt
        // matches wherever that name appears, either as a lone filter name or as an element of a
        // filter array.
        dispatchValueMap.put( ASName.k_Crypt,         new CryptFilterVisitor());
        // With both font flags false, no font dictionary is ever inspected, because the
        // FontVisitor is not registered.
        if (getReportNonEmbeddedFonts() || getReportTrueTypeFonts())
            dispatchValueMap.put( ASName.k_Font,            new FontVisitor() );

        // /Catalog and /Page are name values, so these visitors match the /Type entry holding that
        // name and then read the surrounding dictionary from the traversal stack.
        dispatchValueMap.put( ASName.k_Catalog,         new CatalogVisitor());
        dispatchValueMap.put( ASName.k_Page,            new PageVisitor());
        // /PS is matched, under /Subtype or /Subtype2 only, by a visitor that does nothing, so
        // such values are recognised but never counted.
        dispatchValueMap.put( psName,                   new PassThroughVisitor());

        // Also use the valueMap trick for Action dictionaries
        dispatchValueMap.put(ASName.k_Movie,        new MovieActionItem());
        dispatchValueMap.put(ASName.k_Sound,        new SoundActionItem());

        // Each action visitor from here on is matched on the action's /S name value; these classes
        // define no verifyIdentity of their own and take it from ActionTypeItem.
        dispatchValueMap.put(ASName.k_ImportData,   new ImportDataVisitor());
        dispatchValueMap.put(ASName.create("SetState"),   new SetStateVisitor());
        dispatchValueMap.put(ASName.k_SetOCGState,  new SetOCGStateVisitor());
        dispatchValueMap.put(ASName.create("GoTo3DView"), new GoTo3DViewVisitor());
        dispatchValueMap.put(ASName.k_GoToE,        new GoToEVisitor());
        dispatchValueMap.put(ASName.k_Named,        new NamedActionVisitor());
    }

    /**
     * Check for the document being predicated on a later PDF version.
     */
    private class CatalogVisitor implements DispatchItem
    {
        /**
         * The /Catalog name is accepted only when it is the value of /Type, so the same name under
         * any other key is ignored.
         */
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
        {
            return (valName == ASName.k_Type);
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // The top stack item holds the dictionary containing the /Type /Catalog entry; every
            // check below reads that dictionary, while valObj is only the name itself.
            CosObject valObj2 = ((Traverser.TraverserStackItem) trvStk.get(
                trvStk.size() - 1)).getContainer();
            // If we're in a Catalog Dictionary, look to see
            // if any of the offending items were set.
            if (valObj2 != null)
            {
                // A document-level /AA counts only when safeGetDict finds it as a dictionary.
                if (safeGetDict((CosDictionary) valObj2, ASName.k_AA) != null)
                    incrementCounter(LegalWarning.k_CatalogHasAA);

                // Catalog Open Action may either be a Dictionary or an Array
                if (safeGetDict((CosDictionary) valObj2, ASName.k_OpenAction) != null ||
                    safeGetArray((CosDictionary) valObj2, ASName.k_OpenAction) != null)
                {
                    // /OpenAction counts once whether it is given as an action dictionary or as a
                    // destination array.
                    incrementCounter(LegalWarning.k_CatalogHasOpenAction);
                }

                // Only the names 1.0 through 1.6 are accepted. For example, /Version /1.7 or /2.0
                // counts once, while /1.4 or a missing /Version counts nothing.
                ASName valName = safeGetName( (CosDictionary) valObj2, ASName.k_Version );
                if (valName != null &&
                    valName != ASName.create("1.0") &&
                    valName != ASName.create("1.1") &&
                    valName != ASName.create("1.2") &&
                    valName != ASName.create("1.3") &&
                    valName != ASName.create("1.4") &&
                    valName != ASName.create("1.5") &&
                    valName != ASName.create("1.6"))
                {
                    incrementCounter(LegalWarning.k_FuturePDFVersion);
                }

                // /Requirements is read as an array of requirement dictionaries, each of which may
                // hold an /RH array of handler dictionaries.
                CosArray reqArray = safeGetArray( (CosDictionary) valObj2, ASName.create("Requirements") );
                if (reqArray != null)
                {
                    // Found a /Requirements Array!
                    Iterator reqItr = reqArray.iterator();
                    while (reqItr.hasNext())
                    {
                        CosDictionary reqDict = (CosDictionary) reqItr.next();

                        CosArray rhArray = safeGetArray(reqDict, ASName.create("RH"));
                        // A requirement without an /RH array contributes nothing; the null
                        // iterator ends the inner loop at once.
                        Iterator rhItr = (rhArray != null) ? rhArray.iterator() : null;
                        while (rhItr != null && rhItr.hasNext())
                        {
                            CosDictionary rhDict = (CosDictionary) rhItr.next(); // Can have multiple RH's in an array

                            // Changes in result of process:
                            // NoOp    <no change>
                            // EFR     k_DocHasRequirementHandler
                            // JS      k_DocHasRequirementHandler
                            ASName sName = safeGetName(rhDict,ASName.k_S); // Handler type
                            // One count per handler. For example, an /RH array with an EFR handler
                            // and a NoOp handler adds one count, and a handler lacking /S gives
                            // null, which differs from NoOp and so counts too.
                            if (sName != ASName.create("NoOp"))
                            {
                                // Any subtype not being NoOp results in the warning getting set.
                                // This means that RH's with no subtype (invalid) will cause a warning.
                                // EFR and JS are the only handler types now, but we'll be flexible about that.
                                // NoOp is the only handler type invoked and explicitly allowed.
                                incrementCounter(LegalWarning.k_DocHasRequirementHandler);
                            }
                        }
                    }
                }

                // Check the optional content groups
                CosDictionary ocPropsDict = safeGetDict((CosDictionary) valObj2, ASName.k_OCProperties);
                // Optional content counts once per catalog, when /OCGs is a non-empty array and
                // the default configuration /D contains an /AS key, whatever /AS holds.
                if (ocPropsDict != null)
                {
                    CosArray ocgsArray = safeGetArray(ocPropsDict, ASName.k_OCGs);
                    if (ocgsArray != null && ocgsArray.size() != 0)
                    {
                        // We have an array of OCGs now check to see if any of them are in the Auto State
                        // Start by getting the default configuration the viewer should use
                        CosDictionary ocGroupConfigsDict = safeGetDict(ocPropsDict, ASName.k_D);
                        if (ocGroupConfigsDict != null && ocGroupConfigsDict.containsKey(ASName.k_AS))
                        {
                            // We have a /AS entry, it doesn't have to be an array but it almost certainly will be
                            incrementCounter(LegalBaseWarning.k_OptionalContent);
                        }
                    }
                }

                /**
                 * Warn about garbage before the file header or after the trailer
                 */
                if ( ((CosDictionary) valObj2).getDocument().getHeaderTrashCount() != 0 )
                    incrementCounter(LegalWarning.k_InvalidFileHeader);
                    
                // Both tallies are read from the document that owns the catalog rather than from
                // the dictionary, and are checked on each visit of a /Type /Catalog entry.
                if ( ((CosDictionary) valObj2).getDocument().getTrailerTrashCount() != 0 )
                    incrementCounter(LegalWarning.k_InvalidEOF);
            }
            // Returns true on every path, including when there is no container.
            return true;
        }
    }

    /**
     * For each /Type /Page entry, counts a page /AA dictionary and a /PresSteps dictionary. It
     * then runs the page's content through a stateful processor, so that each XObject drawn with
     * Do is handed to processXObject. Content that fails to parse is counted as malformed instead
     * of ending the traversal.
     */
    private class PageVisitor implements DispatchItem
    {
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
        {
            // The /Page name is accepted only as the value of /Type, as with the catalog.
            return (valName == ASName.k_Type);
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException,
                   PDFFontException
        {
            // The page dictionary is the container of the /Type entry, taken from the top of the
            // stack.
            CosContainer valObj2    = ((Traverser.TraverserStackItem) trvStk.get(
                trvStk.size() - 1)).getContainer();
            // If we're in a Page Dictionary, look to see
            // if any of the offending items were set.
            if (valObj2 != null)
            {
                // Check for AA -- this applies to pages
                if (safeGetDict((CosDictionary) valObj2, ASName.k_AA) != null)
                {
                    incrementCounter(LegalWarning.k_PageHasAA);
                }

                // Check for Document Presentation Entries
                if (safeGetDict((CosDictionary) valObj2, presStepsName) != null)
                {
                    // presStepsName is the page's /PresSteps key; a dictionary there counts as a
                    // presentation.
                    incrementCounter(LegalWarning.k_DocHasPresentation);
                }

                // We need to visit the page in order to iterate the content
                // stream so we cannot use the normal traversal technique
                // and simply iterate through this a regular CosDictionary.
                PDFPage pdfPage = PDFPage.getInstance(valObj2);
                // Only the Do operator is overridden, and every XObject invocation is passed to
                // processXObject with a null third argument; other operators keep the default
                // handling of StatefulOperatorHandler.
                final StatefulOperatorHandler pdfStatefulOperatorHandler =
                    new StatefulOperatorHandler(pdfPage)
                    {
                        public void Do(ASName name, Instruction instr)
                                throws PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException
                        {
                            processXObject(name, instr, null);
                        }
                    };

                try
                {
                    StatefulContentStreamProcessor pdfStatefulContentStreamProcessor =
                        new StatefulContentStreamProcessor(pdfStatefulOperatorHandler);

                    // An exception thrown by process ends it, so operators after the first fault
                    // on the page are not examined.
                    pdfStatefulContentStreamProcessor.process(pdfPage);
                } catch (PDFInvalidDocumentException x)
                {
                    // A parse or I/O failure in the content adds one malformed-stream count per
                    // page, and the visit still returns true; other exception types propagate to
                    // the caller.
                    incrementCounter(LegalWarning.k_MalformedContentStm);
                } catch (PDFIOException x)
                {
                    incrementCounter(LegalWarning.k_MalformedContentStm);
                }

            }
            return true;
        }
    }

    /**
     * Matched on the /FT key and accepting every occurrence. The field counts when the value is
     * the name /Btn, /Tx or /Ch. /Sig, any other name and non-name values add nothing, so two
     * field dictionaries with /FT /Tx and one with /FT /Sig count two.
     */
    private class NonSigFieldVisitor implements DispatchItem
    {
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
        {
            return true;
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // Type of Field Dictionary name is at top of the key stack.

            /**
                * Widget has a Type of /Btn, /Tx, /Ch or /Sig
            */

            // Type 3 is a name object
            if (valObj.getType() == CosObject.t_Name &&
                (valObj.nameValue() == ASName.k_Btn ||
                valObj.nameValue() == ASName.k_Tx ||
                valObj.nameValue() == ASName.k_Ch))
            {
                incrementCounter(LegalWarning.k_DocHasNonSigField);
            }

            return true;
        }
    }

    /**
     * Matched on the /AcroForm key and accepting every occurrence; visit casts the value to a
     * dictionary and counts once when /XFA is present, either as an array or as a single stream.
     */
    private class AcroFormVisitor implements DispatchItem
    {
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
        {
            return true;
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            if (safeGetArray((CosDictionary) valObj, ASName.k_XFA) != null ||
                safeGetStream((CosDictionary) valObj, ASName.k_XFA) != null)
            {
                incrementCounter(LegalWarning.k_DocHasXFA);
            }
            return true;
        }
    }

    /**
        * Warns on ImportData actions.
        */
    class ImportDataVisitor
    extends ActionTypeItem
    implements DispatchItem
    {
        ImportDataVisitor()
        {
        }

        /**
         * Counts once per ImportData action name whose enclosing container is on the stack; with a
         * null container nothing is counted.
         */
        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // The act of finding this action merits a warning
            if (((Traverser.TraverserStackItem) trvStk.get(trvStk.size() - 1)).getContainer() != null)
            {
                incrementCounter(LegalWarning.k_ImportDataActions);
            }
            return true;
        }
    }

    /**
     * Same pattern as ImportDataVisitor: each SetState action name with an enclosing container
     * counts once.
     */
    class SetStateVisitor
    extends ActionTypeItem
    implements DispatchItem
    {
        SetStateVisitor()
        {
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // The act of finding this action merits a warning
            if (((Traverser.TraverserStackItem) trvStk.get(trvStk.size() - 1)).getContainer() != null)
            {
                incrementCounter(LegalWarning.k_SetStateActions);
            }
            return true;
        }
    }
    /**
     * Each SetOCGState action with an enclosing container counts once, with no check of the states
     * it changes.
     */
    class SetOCGStateVisitor
    extends ActionTypeItem
    implements DispatchItem
    {
        SetOCGStateVisitor()
        {
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // The act of finding this action merits a warning
            if (((Traverser.TraverserStackItem) trvStk.get(trvStk.size() - 1)).getContainer() != null)
            {
                incrementCounter(LegalWarning.k_SetOCGStateActions);
            }
            return true;
        }
    }
    /**
     * Each GoTo3DView action with an enclosing container counts once, whatever view it selects.
     */
    class GoTo3DViewVisitor
    extends ActionTypeItem
    implements DispatchItem
    {
        GoTo3DViewVisitor()
        {
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // The act of finding this action merits a warning
            if (((Traverser.TraverserStackItem) trvStk.get(trvStk.size() - 1)).getContainer() != null)
            {
                incrementCounter(LegalWarning.k_GoTo3DViewAction);
            }
            return true;
        }
    }
    /**
     * An embedded go-to action counts only when its dictionary has /F; a GoToE without /F adds
     * nothing.
     */
    class GoToEVisitor
    extends ActionTypeItem
    implements DispatchItem
    {
        GoToEVisitor()
        {
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
                CosContainer cosContainer = null;

            // The container is cast to CosDictionary below, so the action is expected to be a
            // dictionary.
            cosContainer=((Traverser.TraverserStackItem) trvStk.get(trvStk.size() - 1)).getContainer();
            // Warn only if an /F entry has been given
            if ((cosContainer!= null) &&
                    ((CosDictionary) cosContainer).containsKey(ASName.k_F))
            {
               incrementCounter(LegalWarning.k_GoToEAction);
                
            }

            return true;
        }
    }

    class NamedActionVisitor
    extends ActionTypeItem
    implements DispatchItem
    {
        NamedActionVisitor()
        {
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // Counts named actions other than the four page-navigation names. For example, /N
            // /Print counts once, /N /NextPage does not, and a missing /N gives null, which counts
            // nothing.
            ASName  valName;    // /N entry name
            // Only non-benign actions are reportable
            if (((Traverser.TraverserStackItem) trvStk.get(trvStk.size() - 1)).getContainer() != null)
            {
                // /N is an ASCII name as per the PDF spec.
                valName = safeGetName(
                    (CosDictionary) ((Traverser.TraverserStackItem) trvStk.get(trvStk.size() - 1)).getContainer(),
                    ASName.k_N);
                if (valName != null &&
                    valName != ASName.create("NextPage") &&
                    valName != ASName.create("PrevPage") &&
                    valName != ASName.create("FirstPage") &&
                    valName != ASName.create("LastPage"))
                    {
                        incrementCounter(LegalWarning.k_NamedAction);
                    }
            }
            return true;
        }
    };

    /**
     * The match is accepted only under /Subtype or /Subtype2, and visit only returns true, so
     * matched entries are never counted.
     */
    private static class PassThroughVisitor implements DispatchItem
    {
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
        {
            return (valName == ASName.k_Subtype || valName == subtype2Name);
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            return true;
        }
    }

    private class InterpolateVisitor implements DispatchItem
    {
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
            throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
        {
            // The parent container is the dictionary holding /Interpolate, and it is cast to
            // CosDictionary. The match is accepted only when its /Subtype is /Image, so
            // /Interpolate in other dictionaries is ignored.
            Traverser.TraverserStackItem parent = (Traverser.TraverserStackItem) trvStk.get(trvStk.size() - 1);
            /**
            * Only applies to dictionaries of /Subtype /Image.
            */
            if (safeGetName( (CosDictionary) parent.getContainer(), ASName.k_Subtype ) == ASName.k_Image)
            {
                return true;
            } else
            {
                return false;
            }
        }

        /**
         * For example, /Interpolate true counts once, while /Interpolate false or a non-boolean
         * value counts nothing.
         */
        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // Interpolation dependent on boolean being true (type 2 is a boolean object).
            if (valObj.getType() == CosObject.t_Boolean && valObj.booleanValue())
            {
                incrementCounter(LegalWarning.k_XObjHasInterpolate);
            }
            return true;
        }
    };

    /**
     * Matched on the /ExtGState key; visitValue examines the object it is given only when that
     * object is a dictionary, treating it as a graphics state dictionary.
     */
    private class ExtGStateVisitor extends NestedValueItem
        implements DispatchItem
    {
        boolean visitValue(CosObject valObj, ArrayList trvStk)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
        {

            // The top of the path should be Resources
            if (valObj instanceof CosDictionary)
            {
                CosDictionary  gsDict = (CosDictionary) valObj;

                // /TR and /TR2 are device-dependent transfer functions -
                // either can produce undesired results.
                if (gsDict.containsKey(ASName.k_TR))
                    incrementCounter(LegalBaseWarning.k_DevDepGS_TR);
                // /TR and /TR2 each add one count, so a state with /TR and a /TR2 not naming
                // k_defaultKey counts twice. A /TR2 that names k_defaultKey is not counted.
                if (gsDict.containsKey(ASName.k_TR2) &&
                    safeGetName(gsDict, ASName.k_TR2) != k_defaultKey)
                {
                    incrementCounter(LegalBaseWarning.k_DevDepGS_TR);
                }

                // Warn if a /FL entry has been given
                if (gsDict.containsKey(ASName.k_FL))
                {
                    // Any /FL entry counts, whatever its value.
                    incrementCounter(LegalBaseWarning.k_DevDepGS_FL);
                }

                // Any /SMask that does not resolve through safeGetName to the name k_NoneKey
                // counts once.
                if (gsDict.containsKey(ASName.k_SMask) &&
                    safeGetName(gsDict, ASName.k_SMask) != k_NoneKey)
                {
                        incrementCounter(LegalWarning.k_DevDepGS_SMask);
                }
            }
            return true;
         }
    }

    /**
     * Every annotation other than a widget adds one to the annotation count. A widget is examined
     * only when its field is a signature field; non-signature widgets add nothing here, since
     * their fields are counted through /FT.
     */
    private class AnnotationVisitor extends PageAnnotationItem
        implements DispatchItem
    {
        boolean visitAnnotation(PDFAnnotation annot,
                                ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            if (annot.getSubtype() != ASName.k_Widget)
            {
                incrementCounter(LegalBaseWarning.k_Annotations);
            }
            else
            {
                PDFAnnotationWidget wdgtAnnot = (PDFAnnotationWidget) annot;
                // A widget without a field, or with a non-signature field, falls through to return
                // true uncounted.
                PDFField widgetFieldBp = wdgtAnnot.getField();
                if (widgetFieldBp != null &&
                    widgetFieldBp.getFieldType() == PDFFieldType.Signature)
                {
                    // Returns the result of inspectSignatureWidget, which is true on every path.
                    return inspectSignatureWidget(wdgtAnnot);
                }
            }
            return true;
        }

        /**
        * Digital signature Widget Annotation analysis -
        *
        * @param signatureWidget signature widget
        *
        */
        private boolean inspectSignatureWidget(PDFAnnotationWidget signatureWidget)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // 1. Signatures have no /A entry
            if (signatureWidget.getAction() != null)
            {
                // Any /A action on a signature widget counts once.
                incrementCounter(LegalWarning.k_SigFieldHasAction);
            }

            // 2. Widget field Parent must not have an /AA
            if (signatureWidget.getField().getInheritableValueFieldNode(ASName.k_AA) != null)
            {
                incrementCounter(LegalWarning.k_SigFieldHasAA);
            }

            // The appearance check walks from the normal appearance, to its resources, to the
            // XObject named FRM, to that form's resources and its XObject map. A missing link
            // anywhere on this path ends the check without counting.
            PDFAppearance sigWdgtAp = signatureWidget.getAppearance();
            if (sigWdgtAp != null)
            {
                PDFXObjectForm as = sigWdgtAp.getNormalAppearance();
                if (as != null)
                {
                    PDFResources ap_resources = as.getResources();
                    if (ap_resources != null)
                    {
                        PDFXObjectMap ap_xObjMap = ap_resources.getXObjectMap();
                        if (ap_xObjMap != null)
                        {
                            PDFXObject ap_frm_xobj = ap_xObjMap.get(ASName.create("FRM"));
                            if (ap_frm_xobj instanceof PDFXObjectForm)
                            {
                                PDFXObjectForm ap_frm = (PDFXObjectForm) ap_frm_xobj;
                                PDFResources ap_frm_resources =  ap_frm.getResources();
                                if (ap_frm_resources != null)
                                {
                                    PDFXObjectMap ap_frm_xObjMap = ap_frm_resources.getXObjectMap();
                                    if (ap_frm_xObjMap != null)
                                    {
                                        // One count per signature widget when the FRM form's
                                        // XObject map has an entry for n1, n3 or n4, however many
                                        // of them are present.
                                        if (ap_frm_xObjMap.get(ASName.create("n1")) != null ||
                                            ap_frm_xObjMap.get(ASName.create("n3")) != null ||
                                            ap_frm_xObjMap.get(ASName.create("n4")) != null)
                                        {
                                            incrementCounter(LegalWarning.k_DynamicSigAP);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Always true, whatever was counted above.
            return true;
        }
    };

    /**
     * Matched on the /Ref key and accepted only when the enclosing dictionary has /Subtype /Form.
     * An empty stack leaves the subtype null, and the match is rejected. Each accepted reference
     * XObject counts once in visit.
     */
    class RefXObjectVisitor implements DispatchItem
    {
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            ASName  subtypeName = null;

            if (!trvStk.isEmpty())
            {
                CosContainer container = ((Traverser.TraverserStackItem) (trvStk.get(trvStk.size() - 1))).getContainer();
                subtypeName = safeGetName((CosDictionary) container, ASName.k_Subtype);
            }

            // Dictionary of /Subtype /Form with /Ref key
            if (subtypeName == ASName.k_Form)
            {
                return true;
            } else
            {
                return false;
            }
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            incrementCounter(LegalWarning.k_RefXobjects);
            return true;
        }
    };

    // Check for external stream
    class ExternalStreamVisitor implements DispatchItem
    {
        /**
         * Accepted only when the enclosing container is a CosStream, that is, when the key sits in
         * a stream dictionary. Each matched key is counted separately by visit.
         */
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
        {
            if (((Traverser.TraverserStackItem) (trvStk.get(trvStk.size() - 1))).getContainer() instanceof CosStream)
                return true;
            else
                return false;
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            incrementCounter(LegalBaseWarning.k_ExternalStreams);
            return true;
        }
    };

    /**
     * Every /Crypt value is accepted here. The visit method then tells apart /Crypt as the lone
     * filter of a stream and /Crypt as an element of a filter array.
     */
    class CryptFilterVisitor implements DispatchItem
    {
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // Every /Crypt value reaching here is accepted. Whether it counts depends on the
            // container found in visit.
            return true;
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            Traverser.TraverserStackItem stackItem = (Traverser.TraverserStackItem) (trvStk.get(trvStk.size() - 1));
            // In the direct case, /DecodeParms is read as a single dictionary, and it counts when
            // its /Name is present and is not k_identityKey. A missing /Name or missing parameters
            // count nothing.
            if (stackItem.getContainer() instanceof CosStream)
            {
                // If we're in FDecodeParms - check the name
                // First get the /DecodeParms
                CosDictionary   fDecodeDict =
                    safeGetDict((CosDictionary) stackItem.getContainer(), ASName.k_DecodeParms);
                if (fDecodeDict != null)
                {
                    // Found it, check for /Name nested in it
                    ASName  nestedName  = safeGetName(fDecodeDict, ASName.k_Name);
                    if (nestedName != null && nestedName != k_identityKey)
                    {
                        // We're in /F or /FFilter stream with CrypFilter with non-Identity name
                        incrementCounter(LegalWarning.k_DocHasCryptFilter);
                    }
                }
            } else if (stackItem.getContainer() instanceof CosArray)
            {
                // We're somewhere within a array - find this container
                CosContainer    parentContainer =
                    ((Traverser.TraverserStackItem) (trvStk.get(trvStk.size() - 2))).getContainer();

                // Now find the given element in this array
                int parentIndex = ((CosArray) stackItem.getContainer()).findName(ASName.k_Crypt);
                // In the array case, the array's owner is one level below the top of the stack, so
                // the stack must hold at least two items here. findName gives the position of
                // /Crypt in the filter array, and the same position in a /DecodeParms array holds
                // that filter's parameters. For example, /Filter [/FlateDecode /Crypt] with a
                // two-element /DecodeParms array gives index 1 and reads the second dictionary,
                // counting once if its /Name is not k_identityKey.
                if (parentContainer instanceof CosStream)
                {
                    // Parent is (likely) a Stream Dictionary
                    CosArray    decodeParmsArray =
                        safeGetArray( (CosDictionary) parentContainer, ASName.k_DecodeParms );
                    if (decodeParmsArray != null)
                    {
                        // Grab out decode parms for this CrypFilter, test it /Name
                        CosDictionary   decodeParmsDict = decodeParmsArray.getCosDictionary(parentIndex);
                        // A non-dictionary element at that position, such as a null placeholder,
                        // ends the check without counting.
                        if (decodeParmsDict != null)
                        {
                            // Got the DecodeParm, test it
                            ASName  nestedName  = safeGetName(decodeParmsDict, ASName.k_Name);
                            if (nestedName != null && nestedName != k_identityKey)
                            {
                                // /F or /FFilter array, CryptFilter, and Crypt filter's Name not Identity
                                incrementCounter(LegalWarning.k_DocHasCryptFilter);
                            }
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Registered only when at least one font flag is set. The /Font name is accepted only as the
     * value of /Type, and visit then inspects the enclosing font dictionary.
     */
    class FontVisitor implements DispatchItem
    {
        public boolean verifyIdentity(ASName valName,
                                      CosObject valObj,
                                      ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            return valName == ASName.k_Type;
        }

        public boolean visit(CosObject valObj,
                             ArrayList trvStk)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // See if the top of the stack is a Font dictionary
            Traverser.TraverserStackItem  topContainer    = (Traverser.TraverserStackItem) trvStk.get(trvStk.size() - 1);
            CosObject           valObj2         = topContainer.getContainer();
            if (valObj2 != null)
            {
                ASName  subtypeName =
                    safeGetName( (CosDictionary) valObj2, ASName.k_Subtype );
                // Only Type1, MMType1, CIDFontType0, CIDFontType2 and TrueType dictionaries are
                // examined; Type0 and Type3 fonts and dictionaries lacking /Subtype pass through
                // uncounted.
                if ((safeGetName( (CosDictionary) valObj2, ASName.k_Subtype ) == ASName.k_MMType1 ||
                    safeGetName( (CosDictionary) valObj2, ASName.k_Subtype ) == ASName.k_Type1 ||
                    safeGetName( (CosDictionary) valObj2, ASName.k_Subtype ) == ASName.k_CIDFontType0 ||
                    safeGetName( (CosDictionary) valObj2, ASName.k_Subtype ) == ASName.k_CIDFontType2 ||
                    safeGetName( (CosDictionary) valObj2, ASName.k_Subtype ) == ASName.k_TrueType ))
                {
                    // Determine if the Font Dict has any font files embedded
                    boolean foundEmbeddedFont   = false;
                    CosDictionary   fontDescriptorDict  =
                                    safeGetDict((CosDictionary) valObj2, ASName.k_FontDescriptor);
                    if (fontDescriptorDict != null)
                    {
                        // Any of /FontFile, /FontFile2 or /FontFile3 in the descriptor marks the
                        // font as embedded; a font with no descriptor dictionary is treated as not
                        // embedded.
                        if (fontDescriptorDict.containsKey(ASName.k_FontFile) ||
                            fontDescriptorDict.containsKey(ASName.k_FontFile2) ||
                            fontDescriptorDict.containsKey(ASName.k_FontFile3))
                        {
                            foundEmbeddedFont = true;
                        }
                    }

                    if (!foundEmbeddedFont && getReportNonEmbeddedFonts())
                    {
                        incrementCounter(LegalBaseWarning.k_NonEmbeddedFonts);
                    }
                    // For example, with both flags on, a TrueType font whose descriptor has
                    // /FontFile2 counts once as TrueType and not as non-embedded, while the same
                    // font without a descriptor counts under both.
                    if (subtypeName == ASName.k_TrueType && getReportTrueTypeFonts())
                    {
                        incrementCounter(LegalBaseWarning.k_TrueTypeFonts);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Names created once when the class loads and shared by every instance, for keys and values
     * that are looked up here by text.
     */
    private static final ASName presStepsName   = ASName.create( "PresSteps" );
    private static final ASName psName          = ASName.create( "PS" );
    private static final ASName subtype2Name    = ASName.create( "Subtype2" );
    private static final ASName interpolateName = ASName.create( "Interpolate" );
}
