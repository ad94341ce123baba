/*
 * Answers, from the document catalog, whether a document carries permission or usage-rights
 * signatures, and fetches their UR transform parameters. UB1 rights are read from the viewer
 * preferences' Rights entry. UR and UR3 rights come from the permissions dictionary through
 * getUsageRightsSignature. findReference then scans a signature's references for a matching
 * transform method. Every query reads the catalog again and no state is kept between calls. A
 * feature string is matched against the string that asString(true) gives for each PDFSignature
 * name, so callers must pass names in that same form.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFPermissions;
import com.adobe.pdfjt.pdf.interactive.PDFViewerPreferences;

/**
 * Questions about a document's permission signatures (the catalog's Perms: the DocMDP
 * certification and the UR and UR3 usage rights signatures) and its UB1 usage rights (the
 * viewer preferences' Rights).
 */
public final class PDFSignatureUtils
{
    /**
     * Only static helpers are offered, so no instance is ever made.
     */
    private PDFSignatureUtils()
    {
    }

    /**
     * Whether a signature of the permissions dictionary has a reference with a permission
     * transform method (DocMDP, UR or UR3).
     */
    public static boolean hasPermissionsSignature(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A document whose catalog has no permissions dictionary has no permission signatures at
        // all.
        PDFPermissions permissions = document.requireCatalog().getPermissions();
        if (permissions == null)
        {
            return false;
        }
        // Any of the three entries may be null; findReference returns null for a null signature,
        // so missing entries are skipped. The DocMDP entry counts when its reference uses any of
        // the three methods, not only DocMDP.
        PDFSignature[] signatures = { permissions.getDocMDP(), permissions.getUR(), permissions.getUR3() };
        for (PDFSignature signature : signatures)
        {
            if (findReference(signature, PDFSignature.k_DocMDP, PDFSignature.k_UR, PDFSignature.k_UR3) != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the document has usage rights of any kind (UR, UR3 or UB1).
     */
    public static boolean hasUsageRights(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The checks short-circuit in this order: the viewer preferences are read for UB1 only
        // when neither a UR nor a UR3 signature exists.
        return hasUsageRights(document, PDFSignature.k_UR.asString(true))
            || hasUsageRights(document, PDFSignature.k_UR3.asString(true))
            || hasUsageRights(document, PDFSignature.k_UB1.asString(true));
    }

    /**
     * Whether the document has usage rights of the kind named: UB1 (in the viewer preferences),
     * UR or UR3 (a signature of the permissions dictionary).
     */
    public static boolean hasUsageRights(PDFDocument document, String feature)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Calling equals on the constant keeps a null feature safe. It then falls through to
        // getUsageRightsSignature, which returns null for null or unknown names, so the result is
        // false.
        if (PDFSignature.k_UB1.asString(true).equals(feature))
        {
            PDFViewerPreferences preferences = document.requireCatalog().getViewerPreferences();
            return preferences != null && preferences.getRights() != null;
        }
        // For UR and UR3 this only tests that the signature entry exists; its references are not
        // examined.
        return getUsageRightsSignature(document, feature) != null;
    }

    /**
     * The usage rights of the kind named (UB1, UR or UR3), or null when the document has none.
     */
    public static PDFTransformParametersUR getDocumentUsageRights(PDFDocument document, String feature)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFSignature.k_UB1.asString(true).equals(feature))
        {
            PDFViewerPreferences preferences = document.requireCatalog().getViewerPreferences();
            return preferences == null ? null : preferences.getRights();
        }
        PDFSignature signature = getUsageRightsSignature(document, feature);
        // A UR or UR3 signature that has no UR-method reference, or has parameters of another
        // class, gives null here even though hasUsageRights reports true for the same feature.
        return signature == null ? null : getPDFTransformParametersUR(document, signature);
    }

    /**
     * The UR transform parameters of the signature's first UR or UR3 reference, or null.
     */
    public static PDFTransformParametersUR getPDFTransformParametersUR(PDFDocument document, PDFSignature signature)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // DocMDP references are ignored. Of several UR or UR3 references, the first in list order
        // is used.
        PDFSignatureReference reference = findReference(signature, PDFSignature.k_UR, PDFSignature.k_UR3);
        if (reference == null)
        {
            return null;
        }
        PDFTransformParameters parameters = reference.getPDFTransformParameters();
        // Parameters that are null or of another subclass give null instead of a
        // ClassCastException.
        return parameters instanceof PDFTransformParametersUR ? (PDFTransformParametersUR)parameters : null;
    }

    private static PDFSignature getUsageRightsSignature(PDFDocument document, String feature)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFPermissions permissions = document.requireCatalog().getPermissions();
        if (permissions == null)
        {
            return null;
        }
        // Only the exact UR and UR3 strings select an entry. UB1 and any other string give null,
        // because UB1 is handled by the callers before they reach this point.
        if (PDFSignature.k_UR.asString(true).equals(feature))
        {
            return permissions.getUR();
        }
        if (PDFSignature.k_UR3.asString(true).equals(feature))
        {
            return permissions.getUR3();
        }
        return null;
    }

    /**
     * Walks the references in list order and returns the first whose transform method is the
     * identical ASName object (==) to one of methods. A null signature, a null reference list, no
     * match, or an empty methods array all give null.
     */
    private static PDFSignatureReference findReference(PDFSignature signature, ASName... methods)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (signature == null)
        {
            return null;
        }
        PDFSignatureReferenceList references = signature.getSignatureReferences();
        if (references == null)
        {
            return null;
        }
        for (PDFSignatureReference reference : references)
        {
            ASName method = reference.getTransformMethodName();
            for (ASName wanted : methods)
            {
                if (method == wanted)
                {
                    return reference;
                }
            }
        }
        return null;
    }
}
