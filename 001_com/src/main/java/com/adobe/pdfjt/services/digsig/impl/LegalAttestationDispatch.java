/*
 * Counts, while a traverser walks PDF objects, features named by the LegalBaseWarning and
 * LegalAttestationWarning constants. These are graphics state entries, annotations, dynamic
 * optional content, font embedding, external reference XObjects, external streams and hide
 * actions. The constructor registers one item per PDF name in the inherited key and value maps.
 * For each candidate, an item's verifyIdentity decides whether the entry applies and visit records
 * it. Counts accumulate in the inherited warnings map, which InkListDispatch and the optional
 * content items read and write directly as warning constant to Integer.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.traverser.Dispatcher;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.services.optionalcontent.impl.OCMembership;
import com.adobe.pdfjt.services.optionalcontent.impl.OCProperties;

import java.util.ArrayList;
import java.util.Map;

public final class LegalAttestationDispatch extends WarningDispatcher implements Dispatcher
{


    /**
     * The key-map items either accept any identity or test the surrounding container. The
     * value-map items test the key the matched name sat under: Subtype for annotations and Type
     * for fonts. One AnnotationDispatch instance serves every annotation subtype because it holds
     * no state of its own.
     */
    public LegalAttestationDispatch(Map args)
    {
        super(args);
        dispatchKeyMap.put(ASName.k_ExtGState, new ExtGStateDispatch());
        dispatchKeyMap.put(ASName.k_InkList, new InkListDispatch());
        dispatchKeyMap.put(ASName.k_OCProperties, new OCPropertiesDispatch());
        dispatchKeyMap.put(ASName.k_Ref, new FormXObjectDispatch());
        dispatchKeyMap.put(ASName.k_F, new ExternalStreamDispatch());
        dispatchValueMap.put(ASName.k_OCMD, new OCMembershipDispatch());
        dispatchValueMap.put(ASName.k_Font, new FontDispatch());
        AnnotationDispatch annotationDispatch = new AnnotationDispatch();
        dispatchValueMap.put(ASName.k_Circle, annotationDispatch);
        dispatchValueMap.put(ASName.k_PrinterMark, annotationDispatch);
        dispatchValueMap.put(ASName.k_FileAttachment, annotationDispatch);
        dispatchValueMap.put(ASName.k_FreeText, annotationDispatch);
        dispatchValueMap.put(ASName.k_Highlight, annotationDispatch);
        dispatchValueMap.put(ASName.k_Ink, annotationDispatch);
        dispatchValueMap.put(ASName.k_Line, annotationDispatch);
        dispatchValueMap.put(ASName.k_Popup, annotationDispatch);
        dispatchValueMap.put(ASName.k_Square, annotationDispatch);
        dispatchValueMap.put(ASName.k_Stamp, annotationDispatch);
        dispatchValueMap.put(ASName.k_StrikeOut, annotationDispatch);
        dispatchValueMap.put(ASName.k_Text, annotationDispatch);
        dispatchValueMap.put(ASName.k_TrapNet, annotationDispatch);
        dispatchValueMap.put(ASName.k_Underline, annotationDispatch);
        // Movie and Sound map to a list of two items, so the action item and the shared annotation
        // item are both registered for the same name.
        ArrayList movieItems = new ArrayList();
        movieItems.add(new MovieActionItem());
        movieItems.add(annotationDispatch);
        dispatchValueMap.put(ASName.k_Movie, movieItems);
        ArrayList soundItems = new ArrayList();
        soundItems.add(new SoundActionItem());
        soundItems.add(annotationDispatch);
        dispatchValueMap.put(ASName.k_Sound, soundItems);
        dispatchValueMap.put(ASName.k_Hide, new HideActionDispatch());
    }

    private class ExtGStateDispatch
        extends NestedValueItem
        implements com.adobe.pdfjt.core.traverser.DispatchItem
    {

        /**
         * Values that are not dictionaries are ignored, and the method returns true in every case.
         */
        @Override
        boolean visitValue(CosObject object, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            if(object instanceof CosDictionary)
            {
                boolean nonStandardOP = false;
                CosDictionary gs = (CosDictionary)object;
                // OP and op share one warning. A dictionary with OP true counts once even when op
                // is also true, and op alone counts only when it is true.
                if(gs.containsKey(ASName.k_OP) && gs.getBoolean(ASName.k_OP))
                {
                    incrementCounter(LegalAttestationWarning.k_DevDepGS_OP);
                    nonStandardOP = true;
                }
                if(!nonStandardOP && gs.containsKey(ASName.k_op) && gs.getBoolean(ASName.k_op))
                    incrementCounter(LegalAttestationWarning.k_DevDepGS_OP);
                // HT counts whenever it is present with a name other than k_defaultKey.
                if(gs.containsKey(ASName.k_HT) && safeGetName(gs, ASName.k_HT) != k_defaultKey)
                    incrementCounter(LegalAttestationWarning.k_DevDepGS_HT);
                // TR2 takes precedence. When TR2 is present, TR is never examined, so TR2 equal to
                // k_defaultKey with any TR gives no count. Without TR2, a TR other than
                // k_identityKey counts once.
                boolean seenTR2 = false;
                if(gs.containsKey(ASName.k_TR2))
                {
                    seenTR2 = true;
                    if(safeGetName(gs, ASName.k_TR2) != k_defaultKey)
                        incrementCounter(LegalBaseWarning.k_DevDepGS_TR);
                }
                if(!seenTR2 && gs.containsKey(ASName.k_TR) && safeGetName(gs, ASName.k_TR) != k_identityKey)
                    incrementCounter(LegalBaseWarning.k_DevDepGS_TR);
                // UCR2 and BG2 follow the TR2 rule. However, a UCR or BG with no second version
                // counts merely by being present, whatever its value.
                boolean seenUCR2 = false;
                if(gs.containsKey(ASName.k_UCR2))
                {
                    seenUCR2 = true;
                    if(safeGetName(gs, ASName.k_UCR2) != k_defaultKey)
                        incrementCounter(LegalAttestationWarning.k_DevDepGS_UCR);
                }
                if(!seenUCR2 && gs.containsKey(ASName.k_UCR))
                    incrementCounter(LegalAttestationWarning.k_DevDepGS_UCR);
                boolean seenBG2 = false;
                if(gs.containsKey(ASName.k_BG2))
                {
                    seenBG2 = true;
                    if(safeGetName(gs, ASName.k_BG2) != k_defaultKey)
                        incrementCounter(LegalAttestationWarning.k_DevDepGS_BG);
                }
                if(!seenBG2 && gs.containsKey(ASName.k_BG))
                    incrementCounter(LegalAttestationWarning.k_DevDepGS_BG);
                // FL counts whenever present, regardless of its value. Example: {OP true, op true,
                // UCR 0, FL 1} yields one OP, one UCR and one FL count.
                if(gs.containsKey(ASName.k_FL))
                    incrementCounter(LegalBaseWarning.k_DevDepGS_FL);
            }
            return true;
        }


        private ExtGStateDispatch()
        {
        }
    }

    private class AnnotationDispatch
        implements com.adobe.pdfjt.core.traverser.DispatchItem
    {

        /**
         * Accepts the matched name only under the Subtype key, so a value such as Text under any
         * other key is not counted.
         */
        public boolean verifyIdentity(ASName key, CosObject identity, ArrayList stack)
        {
            return key == ASName.k_Subtype;
        }

        public boolean visit(CosObject value, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // Adds one annotation only when the top stack item has a non-null container.
            if(((com.adobe.pdfjt.core.traverser.Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer() != null)
                incrementCounter(LegalBaseWarning.k_Annotations);
            return true;
        }

    }

    private class InkListDispatch
        implements com.adobe.pdfjt.core.traverser.DispatchItem
    {

        public boolean verifyIdentity(ASName key, CosObject identity, ArrayList stack)
        {
            return true;
        }

        /**
         * Adds the number of entries in the InkList array to Annotations, instead of one per
         * annotation. Example: Annotations at 2 and an InkList of 3 entries gives 5. The value is
         * cast to CosArray, so an InkList of another type throws ClassCastException.
         */
        public boolean visit(CosObject object, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            CosArray array = (CosArray)object;
            int numArrays = array.size();
            int penCurrent = 0;
            // An absent Annotations key makes the sum start from zero.
            if(warnings.containsKey(LegalBaseWarning.k_Annotations))
                penCurrent = ((Integer)warnings.get(LegalBaseWarning.k_Annotations)).intValue();
            warnings.put(LegalBaseWarning.k_Annotations, Integer.valueOf(penCurrent + numArrays));
            return true;
        }

    }

    private class OCPropertiesDispatch
        implements com.adobe.pdfjt.core.traverser.DispatchItem
    {

        public boolean verifyIdentity(ASName key, CosObject identity, ArrayList stack)
        {
            return true;
        }

        public boolean visit(CosObject object, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // Sets OptionalContent to 1 only while the key is absent, and the null test comes
            // first, so hasDynamicOCConfig is skipped once this or the membership item has set it.
            // The value is a flag, never a count.
            if(warnings.get(LegalBaseWarning.k_OptionalContent) == null && OCProperties.getInstance(object).hasDynamicOCConfig())
                warnings.put(LegalBaseWarning.k_OptionalContent, Integer.valueOf(1));
            return true;
        }

    }

    private class OCMembershipDispatch
        implements com.adobe.pdfjt.core.traverser.DispatchItem
    {

        public boolean verifyIdentity(ASName key, CosObject identity, ArrayList stack)
        {
            return true;
        }

        public boolean visit(CosObject object, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // Unlike OCPropertiesDispatch, this tests the container at the top of the stack, the
            // dictionary holding the OCMD name, rather than the matched value itself.
            CosContainer oc = ((com.adobe.pdfjt.core.traverser.Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
            if(warnings.get(LegalBaseWarning.k_OptionalContent) == null && OCMembership.getInstance(oc).isDynamic())
                warnings.put(LegalBaseWarning.k_OptionalContent, Integer.valueOf(1));
            return true;
        }

    }

    class FontDispatch
        implements com.adobe.pdfjt.core.traverser.DispatchItem
    {

        public boolean verifyIdentity(ASName key, CosObject identity, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // Accepts Font only as the value of a Type key.
            return key == ASName.k_Type;
        }

        public boolean visit(CosObject object, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // The container on top of the stack is the font dictionary itself, cast to
            // CosDictionary for the Subtype and FontDescriptor lookups.
            CosContainer parent = ((com.adobe.pdfjt.core.traverser.Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
            if(parent != null)
            {
                ASName parentSubtype = safeGetName((CosDictionary)parent, ASName.k_Subtype);
                // Only these five subtypes are examined, so others such as Type0 or Type3 add
                // nothing. A font counts as embedded when its FontDescriptor holds FontFile,
                // FontFile2 or FontFile3. Example: an embedded TrueType font adds to
                // TrueTypeFonts, an embedded Type1 adds nothing, and a TrueType without any of
                // those keys adds to NonEmbeddedFonts only.
                if(parentSubtype == ASName.k_MMType1 || parentSubtype == ASName.k_Type1 || parentSubtype == ASName.k_CIDFontType0 || parentSubtype == ASName.k_CIDFontType2 || parentSubtype == ASName.k_TrueType)
                {
                    boolean embedded = false;
                    CosDictionary fontDescriptor = safeGetDict((CosDictionary)parent, ASName.k_FontDescriptor);
                    if(fontDescriptor != null && (fontDescriptor.containsKey(ASName.k_FontFile) || fontDescriptor.containsKey(ASName.k_FontFile2) || fontDescriptor.containsKey(ASName.k_FontFile3)))
                        embedded = true;
                    if(embedded)
                    {
                        if(parentSubtype == ASName.k_TrueType)
                            incrementCounter(LegalBaseWarning.k_TrueTypeFonts);
                    } else
                    {
                        incrementCounter(LegalBaseWarning.k_NonEmbeddedFonts);
                    }
                }
            }
            return true;
        }

    }

    class FormXObjectDispatch
        implements com.adobe.pdfjt.core.traverser.DispatchItem
    {

        public boolean verifyIdentity(ASName key, CosObject identity, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // An empty stack leaves subType null, so the Ref entry is rejected without touching
            // identity.
            CosContainer formXObj = null;
            ASName subType = null;
            if(!stack.isEmpty())
            {
                formXObj = ((com.adobe.pdfjt.core.traverser.Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer();
                subType = safeGetName((CosDictionary)formXObj, ASName.k_Subtype);
            }
            // Matches only when the container has Subtype Form and the Ref dictionary has an F
            // whose safeGetDict result is null or lacks EF. An F holding EF is therefore not
            // counted. identity is cast to CosDictionary, so a Ref of another type throws
            // ClassCastException.
            if(subType == ASName.k_Form && ((CosDictionary)identity).containsKey(ASName.k_F) && (safeGetDict((CosDictionary)identity, ASName.k_F) == null || !safeGetDict((CosDictionary)identity, ASName.k_F).containsKey(ASName.k_EF)))
                return true;
            else
                return false;
        }

        public boolean visit(CosObject object, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            incrementCounter(LegalAttestationWarning.k_ExternalRefXobjects);
            return true;
        }

    }

    class ExternalStreamDispatch
        implements com.adobe.pdfjt.core.traverser.DispatchItem
    {

        public boolean verifyIdentity(ASName key, CosObject identity, ArrayList stack)
        {
            // F is a key in many kinds of dictionary, so the entry counts only when the top
            // container is a stream. Its value must also not be a dictionary holding EF. An F
            // value that is a plain name or string passes the second test.
            if(((com.adobe.pdfjt.core.traverser.Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer() instanceof CosStream && (!(identity instanceof CosDictionary) || !((CosDictionary)identity).containsKey(ASName.k_EF)))
                return true;
            else
                return false;
        }

        public boolean visit(CosObject object, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            incrementCounter(LegalBaseWarning.k_ExternalStreams);
            return true;
        }

    }

    class HideActionDispatch
        extends ActionTypeItem
        implements com.adobe.pdfjt.core.traverser.DispatchItem
    {

        /**
         * The matching rule is inherited from ActionTypeItem. This visit adds one HideActions
         * count when the top stack item has a non-null container.
         */
        public boolean visit(CosObject object, ArrayList stack)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            if(((com.adobe.pdfjt.core.traverser.Traverser.TraverserStackItem)stack.get(stack.size() - 1)).getContainer() != null)
                incrementCounter(LegalBaseWarning.k_HideActions);
            return true;
        }

        HideActionDispatch()
        {
        }
    }

}
