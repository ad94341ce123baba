/*
 * Runs once after all pages have been sanitized: it strips the document structure, removes
 * resource entries that were never recorded as used, and then runs the image optimizer with the
 * handler from the options. Pruning relies on the page pass having called recordResourceName for
 * each name it writes. Resource dictionaries missing from the usage map are left untouched, and if
 * nothing was recorded at all, no pruning takes place.
 */
package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Internal class PostSanitizer: it runs after the pages have been sanitized. It strips the document structure, prunes
 * the resources that were not recorded as used and optimizes the images.
 */
public class PostSanitizer
{
    private PostSanitizer() {
    }

    /**
     * Function to post-sanitize pdf document
     */
    public static void sanitize(final PDFDocument document, final SanitizationContext context)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        SanitizationHelper.stripStructure(document);

        pruneResources(context);

        context.getImageOptimizer().optimize(context.getOptions().getHandler());
    }

    /**
     * This function prunes the resources that were not recorded as used, and the resource types left empty
     */
    private static void pruneResources(final SanitizationContext context)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Keyed by COS object identity, so each resource dictionary is matched as the exact object
        // that was recorded.
        final Map<CosObject, Map<ASName, Set<ASName>>> resUsage = context.getResourceUsage();
        if (resUsage == null) {
            return;
        }

        final Set<Entry<CosObject, Map<ASName, Set<ASName>>>> resEntries = resUsage.entrySet();
        PDFResources res = null;
        Map<ASName, Set<ASName>> typeMap = null;
        Set<ASName> nameSet = null;
        boolean empty = true;

        for (final Entry<CosObject, Map<ASName, Set<ASName>>> resEntry : resEntries)
        {
            res = PDFResources.getInstance(resEntry.getKey());
            typeMap = resEntry.getValue();

            // Entries are removed through the iterators while they are traversed.
            final Iterator<ASName> typeKeys = res.getCosDictionary().keyIterator();

            while (typeKeys.hasNext())
            {
                final ASName typeKey = typeKeys.next();

                // ProcSet entries are always kept.
                if (typeKey == ASName.k_ProcSet) {
                    continue;
                }

                nameSet = typeMap.get(typeKey);
                // ColorSpace is entered even with no recorded usage so that Default* entries can
                // survive. For example, {DefaultRGB, CS0} with nothing recorded keeps DefaultRGB
                // and removes CS0.
                if (typeKey == ASName.k_ColorSpace || nameSet != null)
                {
                    // Reset for each type dictionary; the loop sets it to false once any name is
                    // kept.
                    empty = true;

                    final Iterator<ASName> nameKeys = res.getCosDictionary()
                            .getCosDictionary(typeKey).keyIterator();

                    while (nameKeys.hasNext())
                    {
                        final ASName nameKey = nameKeys.next();
                        // DefaultCMYK, DefaultRGB and DefaultGray names are kept in any type
                        // dictionary, together with every recorded name.
                        if (nameKey == ASName.k_DefaultCMYK
                                || nameKey == ASName.k_DefaultRGB
                                || nameKey == ASName.k_DefaultGray
                                || (nameSet != null && nameSet.contains(nameKey)))
                        {
                            empty = false;
                        }
                        else
                        {
                            nameKeys.remove();
                        }
                    }

                    // A type dictionary left with no names is removed from the resources.
                    if (empty) {
                        typeKeys.remove();
                    }
                }

                // resource types with no recorded usage are removed entirely
                else {
                    // Types with no recorded names other than ColorSpace and ProcSet are removed
                    // whole.
                    typeKeys.remove();
                }
            }
        }
    }
}
