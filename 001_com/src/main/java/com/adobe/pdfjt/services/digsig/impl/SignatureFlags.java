/*
 * Keeps the SigFlags bits of the interactive form in step with the document's signature fields.
 * The two add methods only OR bits in, so calling them again changes nothing. The removal method
 * walks the whole field tree from the form's Fields array, records whether any Sig field exists
 * and whether any has a value, and clears each bit whose condition no longer holds. Every method
 * does nothing when the document has no interactive form.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps the SigFlags of the interactive form in step with the signatures:
 * SignaturesExist (1) while the form has a signature field, AppendOnly (2) while
 * a signature covers the file.
 */
public final class SignatureFlags
{
    private static final int SIGNATURES_EXIST = 1;
    private static final int APPEND_ONLY = 2;

    /** Field trees deeper than this are not followed, so a cyclic tree ends. */
    private static final int MAX_DEPTH = 64;

    private SignatureFlags()
    {
    }

    /**
     * A signature field was added: sets SignaturesExist.
     */
    public static void signatureFieldAdded(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Without an interactive form there is no SigFlags entry to update.
        PDFInteractiveForm form = document.getInteractiveForm();
        if (form != null)
            form.setSigFlags(form.getSigFlags() | SIGNATURES_EXIST);
    }

    /**
     * A signature with a byte range was added: sets SignaturesExist and AppendOnly, as
     * a full save would invalidate the signature.
     */
    public static void byteRangeSignatureAdded(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFInteractiveForm form = document.getInteractiveForm();
        if (form != null)
            form.setSigFlags(form.getSigFlags() | SIGNATURES_EXIST | APPEND_ONLY);
    }

    /**
     * A signature field was unsigned or removed: clears AppendOnly when no signed
     * signature field is left, and SignaturesExist when no signature field is left.
     */
    public static void signatureFieldUnsignedOrSignatureRemoved(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFInteractiveForm form = document.getInteractiveForm();
        if (form == null)
            return;
        int flags = form.getSigFlags();
        // With no bit set there is nothing to clear, so the tree is not walked.
        if (flags == 0)
            return;
        boolean[] found = new boolean[2]; // [0] a signature field, [1] a signed one
        CosObject fields = form.getCosDictionary().get(ASName.k_Fields);
        // A missing or non-array Fields entry leaves both found flags false, so both bits are
        // cleared.
        if (fields instanceof CosArray)
            scanFields((CosArray) fields, null, found, new IdentityHashMap<CosObject, Boolean>(), 0);
        int newFlags = flags;
        // Example: flags 3 with one Sig field whose V is null gives found {true, false}, so
        // newFlags = 3 & ~2 = 1.
        if (!found[0])
            newFlags &= ~SIGNATURES_EXIST;
        if (!found[1])
            newFlags &= ~APPEND_ONLY;
        if (newFlags != flags)
            form.setSigFlags(newFlags);
    }

    /**
     * Depth-first walk of one Kids array: any Sig field sets found[0], one with a value also sets
     * found[1], and inheritedType carries the parent's FT down to the kids.
     */
    private static void scanFields(CosArray kids, ASName inheritedType, boolean[] found, Map<CosObject, Boolean> seen, int depth)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (depth >= MAX_DEPTH)
            return;
        for (int i = 0; i < kids.size(); i++)
        {
            CosObject kid = kids.get(i);
            // Skips non-dictionaries and any dictionary already visited, keyed by identity, so a
            // kid shared by two parents, or a cycle, is scanned once.
            if (!(kid instanceof CosDictionary) || seen.put(kid, Boolean.TRUE) != null)
                continue;
            CosDictionary field = (CosDictionary) kid;
            CosObject ft = field.get(ASName.k_FT);
            // A field without an FT name of its own takes its parent's type, so a kid of a Sig
            // field counts as a Sig field too.
            ASName type = (ft instanceof CosName) ? ft.nameValue() : inheritedType;
            if (type == ASName.k_Sig)
            {
                found[0] = true;
                CosObject value = field.get(ASName.k_V);
                // An absent V or the PDF null object means unsigned; any other value counts as
                // signed.
                if (value != null && !(value instanceof CosNull))
                    found[1] = true;
            }
            CosObject grandKids = field.get(ASName.k_Kids);
            if (grandKids instanceof CosArray)
                scanFields((CosArray) grandKids, type, found, seen, depth + 1);
        }
    }
}
