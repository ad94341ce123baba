/*
 * Counts, across a whole document, the features that a legal attestation records. scan walks every
 * dictionary and array reachable from the catalog, and inspect classifies each one once by its
 * Type, Subtype, S and other keys, raising one of the counters. generateLegalAttestation then
 * copies the counters into a new attestation and adds whether the catalog has optional content
 * properties. The counters live on the instance and are never reset, so a second call on the same
 * instance starts from the totals of the first.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFLegalAttestation;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Scans a document for the content a certification signature's legal attestation
 * reports: actions that run code or reach outside the document, external and
 * alternate content, fonts that are not embedded, device-dependent graphics state,
 * annotations and optional content.
 */
public final class LegalScrubber
{
    /**
     * The Type value that action dictionaries may carry. Like every name here, it is compared by
     * reference.
     */
    private static final ASName k_Action = ASName.create("Action");

    private final PDFDocument document;

    /**
     * Each counter counts dictionaries, not references. An object reached by several paths is
     * counted once.
     */
    private int javaScriptActions;
    private int launchActions;
    private int uriActions;
    private int movieActions;
    private int soundActions;
    private int hideActions;
    private int renditionActions;
    private int goToRemoteActions;
    private int alternateImages;
    private int externalStreams;
    private int trueTypeFonts;
    private int externalRefXObjects;
    private int externalOPIDicts;
    private int nonEmbeddedFonts;
    private int devDepOP;
    private int devDepHT;
    private int devDepTR;
    private int devDepUCR;
    private int devDepBG;
    private int devDepFL;
    private int annotations;

    private LegalScrubber(PDFDocument document)
    {
        this.document = document;
    }

    public static LegalScrubber newInstance(PDFDocument document)
    {
        return new LegalScrubber(document);
    }

    /**
     * Scans every object reachable from the catalog and returns a new legal
     * attestation holding what was found.
     */
    public PDFLegalAttestation generateLegalAttestation()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary root = document.getCosDocument().getRoot();
        // With no catalog nothing is scanned, every count stays 0, and optional content is
        // reported as absent.
        scan(root);

        PDFLegalAttestation attestation = PDFLegalAttestation.newInstance(document);
        attestation.setJavaScriptActionCount(javaScriptActions);
        attestation.setLaunchActionsCount(launchActions);
        attestation.setURIActionsCount(uriActions);
        attestation.setMovieActionsCount(movieActions);
        attestation.setSoundActionsCount(soundActions);
        attestation.setHideAnnotationActionsCount(hideActions);
        attestation.setRenditionActionsCount(renditionActions);
        attestation.setGoToRemoteCount(goToRemoteActions);
        attestation.setAlternateImagesCount(alternateImages);
        attestation.setExternalStreamsCount(externalStreams);
        attestation.setTrueTypeFontsCount(trueTypeFonts);
        attestation.setExternalRefXobjectsCount(externalRefXObjects);
        attestation.setExternalOPIdictsCount(externalOPIDicts);
        attestation.setNonEmbeddedFontsCount(nonEmbeddedFonts);
        attestation.setDevDepGS_OPCount(devDepOP);
        attestation.setDevDepGS_HTCount(devDepHT);
        attestation.setDevDepGS_TRCount(devDepTR);
        attestation.setDevDepGS_UCRCount(devDepUCR);
        attestation.setDevDepGS_BGCount(devDepBG);
        attestation.setDevDepGS_FLCount(devDepFL);
        attestation.setAnnotationsCount(annotations);
        attestation.setOptionalContentFound(root != null && root.containsKey(ASName.k_OCProperties));
        return attestation;
    }

    /**
     * Walks the object graph depth first; every container is looked at once. The key
     * a dictionary was reached through, and the key above it, tell graphics state
     * dictionaries without a Type apart.
     */
    private void scan(CosDictionary root)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (root == null)
            return;
        // Visited objects are tracked by identity, so cycles such as Parent and Kids links end the
        // walk. put returning a previous value marks an object as already seen.
        Map<CosObject, Boolean> seen = new IdentityHashMap<CosObject, Boolean>();
        Deque<Object[]> work = new ArrayDeque<Object[]>();
        // Each work item holds the object, the key it was reached through, and the key one level
        // above. The stack makes the walk depth first.
        work.push(new Object[] {root, null, null});
        while (!work.isEmpty())
        {
            Object[] item = work.pop();
            CosObject obj = (CosObject) item[0];
            ASName key = (ASName) item[1];
            ASName parentKey = (ASName) item[2];
            if (seen.put(obj, Boolean.TRUE) != null)
                continue;
            if (obj instanceof CosDictionary)
            {
                CosDictionary dict = (CosDictionary) obj;
                // A dictionary counts as a graphics state when it was reached through a key of the
                // ExtGState resource dictionary. For example, in /Resources << /ExtGState << /GS0
                // << /LW 1 >> >> >>, GS0's dictionary is popped with key GS0 and parent key
                // ExtGState.
                inspect(dict, parentKey == ASName.k_ExtGState);
                for (ASName childKey : dict.getKeys())
                {
                    CosObject child = dict.get(childKey);
                    // Only containers are queued, since plain values carry nothing to inspect on
                    // their own.
                    if (child instanceof CosDictionary || child instanceof CosArray)
                        work.push(new Object[] {child, childKey, key});
                }
            }
            else if (obj instanceof CosArray)
            {
                CosArray array = (CosArray) obj;
                for (int i = 0; i < array.size(); i++)
                {
                    CosObject child = array.get(i);
                    if (child instanceof CosDictionary || child instanceof CosArray)
                        work.push(new Object[] {child, key, parentKey});
                }
            }
        }
    }

    private void inspect(CosDictionary dict, boolean inExtGStateResources)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASName type = nameOf(dict, ASName.k_Type);
        ASName subtype = nameOf(dict, ASName.k_Subtype);

        ASName actionType = nameOf(dict, ASName.k_S);
        // An S name marks an action only when Type is absent or Action, which keeps dictionaries
        // of other types that happen to use S from being counted.
        if (actionType != null && (type == null || type == k_Action))
            countAction(actionType);

        // Any non-stream dictionary with both a Subtype and a Rect counts as an annotation.
        if (subtype != null && dict.containsKey(ASName.k_Rect) && !(dict instanceof CosStream))
            annotations++;

        if (dict instanceof CosStream)
        {
            // F on a stream names an external file holding the stream data.
            if (dict.containsKey(ASName.k_F))
                externalStreams++;
            if (subtype == ASName.k_Image && dict.containsKey(ASName.k_Alternates))
                alternateImages++;
            if (subtype == ASName.k_Form && dict.containsKey(ASName.k_Ref))
                externalRefXObjects++;
            if ((subtype == ASName.k_Image || subtype == ASName.k_Form) && dict.containsKey(ASName.k_OPI))
                externalOPIDicts++;
        }

        if (type == ASName.k_Font)
        {
            if (subtype == ASName.k_TrueType)
                trueTypeFonts++;
            // Type0 fonts are skipped because their descendant fonts, reached through
            // DescendantFonts, are font dictionaries checked on their own. Type3 fonts carry their
            // glyphs as content streams rather than a font file.
            if (subtype != ASName.k_Type0 && subtype != ASName.k_Type3 && !isEmbedded(dict))
                nonEmbeddedFonts++;
        }

        // A dictionary with both OP and op, or TR and TR2, still raises its counter by one.
        if (type == ASName.k_ExtGState || (type == null && inExtGStateResources))
        {
            if (dict.containsKey(ASName.k_OP) || dict.containsKey(ASName.k_op))
                devDepOP++;
            if (dict.containsKey(ASName.k_HT))
                devDepHT++;
            if (dict.containsKey(ASName.k_TR) || dict.containsKey(ASName.k_TR2))
                devDepTR++;
            if (dict.containsKey(ASName.k_UCR) || dict.containsKey(ASName.k_UCR2))
                devDepUCR++;
            if (dict.containsKey(ASName.k_BG) || dict.containsKey(ASName.k_BG2))
                devDepBG++;
            if (dict.containsKey(ASName.k_FL))
                devDepFL++;
        }
    }

    private void countAction(ASName actionType)
    {
        // Only the first matching type is counted, and other action types such as GoTo add
        // nothing.
        if (actionType == ASName.k_JavaScript)
            javaScriptActions++;
        else if (actionType == ASName.k_Launch)
            launchActions++;
        else if (actionType == ASName.k_URI)
            uriActions++;
        else if (actionType == ASName.k_Movie)
            movieActions++;
        else if (actionType == ASName.k_Sound)
            soundActions++;
        else if (actionType == ASName.k_Hide)
            hideActions++;
        else if (actionType == ASName.k_Rendition)
            renditionActions++;
        else if (actionType == ASName.k_GoToR)
            goToRemoteActions++;
    }

    /**
     * A simple or CID font is embedded when its font descriptor holds a font file.
     */
    private static boolean isEmbedded(CosDictionary font)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing or non-dictionary descriptor means not embedded, so a font with no descriptor
        // is always counted as not embedded.
        CosObject descriptor = font.get(ASName.k_FontDescriptor);
        if (!(descriptor instanceof CosDictionary))
            return false;
        CosDictionary fd = (CosDictionary) descriptor;
        return fd.containsKey(ASName.k_FontFile) || fd.containsKey(ASName.k_FontFile2)
            || fd.containsKey(ASName.k_FontFile3);
    }

    private static ASName nameOf(CosDictionary dict, ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject value = dict.get(key);
        // A value of any other kind, such as a string, gives null, so the key counts as absent.
        return (value instanceof CosName) ? value.nameValue() : null;
    }
}
