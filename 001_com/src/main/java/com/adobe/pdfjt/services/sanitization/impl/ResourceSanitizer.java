package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFCharProcs;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Walks a resource dictionary and everything reachable from it (form XObjects, tiling patterns,
 * Type 3 fonts), sanitizing each object at most once. The shared markos set is what ends the
 * recursion: an object reached a second time, including through a cycle, is skipped. The same set
 * must therefore be passed through every call of one run.
 */
class ResourceSanitizer
{

    /**
     * This will sanitize various types of resources like Xobject, Fonts and Pattern
     *
     * @param resources to be sanitized
     * @param context   sanitization context
     * @param markos    object numbers of already visited objects
     * @param parent    Page on which this resource is used
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFFontException
     */
    static void sanitizeResources(final PDFResources resources,
                                  final SanitizationContext context,
                                  final Set<Integer> markos,
                                  final PDFPage parent)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        // A missing resource dictionary is not an error; there is simply nothing to sanitize.
        if (resources == null)
        {
            return;
        }
        // Each step sanitizes nested resources before the content that uses them. Between the
        // three kinds, order only matters through markos: whichever kind reaches a shared object
        // first is the one that sanitizes it.
        sanitizeXObjects(resources, context, markos, parent);
        sanitizePatterns(resources, context, markos, parent);
        sanitizeFonts(resources, context, markos, parent);
        // The CSML:PProtB entry is removed from every resource dictionary visited, including
        // nested ones reached by recursion, and only after their children are handled.
        resources.getCosDictionary().remove(ASName.create("CSML:PProtB"));
    }

    /**
     * This will sanitize XObjects from resources
     *
     * @param resources to be sanitized
     * @param context   sanitization context
     * @param markos    object numbers of already visited objects
     * @param parent    page on which this resource is used
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFFontException
     */
    private static void sanitizeXObjects(final PDFResources resources,
                                         final SanitizationContext context,
                                         final Set<Integer> markos,
                                         final PDFPage parent)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                   PDFInvalidParameterException, PDFFontException
    {

        final PDFXObjectMap xobjectMap = resources.getXObjectMap();
        if (xobjectMap != null)
        {
            PDFXObjectForm form = null;
            for (PDFXObject xobject : (Collection<PDFXObject>) xobjectMap.values())
            {
                // Also skips null entries. The object is recorded before it is sanitized, so a
                // form that refers back to itself through its own resources is not entered again.
                if (markVisited(xobject, markos))
                {
                    continue;
                }
                // Every XObject goes through the helper; only forms have resources and content of
                // their own to descend into.
                SanitizationHelper.sanitizeXObject(xobject);
                if (xobject instanceof PDFXObjectForm)
                {
                    form = (PDFXObjectForm) xobject;
                    // sanitize the resources in the XObjectForm
                    final PDFResources tempRes = form.getResources();
                    // Resources are handled before the form's content stream. A form without its
                    // own resources has its content sanitized against the page's resources
                    // instead.
                    sanitizeResources(tempRes, context, markos, parent);
                    // sanitize the content in the XObjectForm
                    final PDFContents sanitizedContents = ContentStreamSanitizer.sanitize(form
                            .getContents(), null, (tempRes == null) ? parent.getResources()
                            : tempRes, context, parent);
                    form.setContents(sanitizedContents);
                }
            }
        }
    }

    /**
     * This will sanitize tiling Patterns from resources
     *
     * @param resources to be sanitized
     * @param context   sanitization context
     * @param markos    object numbers of already visited objects
     * @param parent    Page on which resource is used
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFFontException
     */
    private static void sanitizePatterns(final PDFResources resources,
                                         final SanitizationContext context,
                                         final Set<Integer> markos,
                                         final PDFPage parent)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                   PDFInvalidParameterException, PDFFontException
    {
        final PDFPatternMap patternMap = resources.getPatternMap();
        if (patternMap != null)
        {
            for (PDFPattern pattern : (Collection<PDFPattern>) patternMap.values())
            {
                // Nulls are filtered here, not by markVisited, because getPDFCosObject is called
                // on the pattern first.
                if (pattern == null)
                {
                    continue;
                }
                if (markVisited(pattern.getPDFCosObject(), markos))
                {
                    continue;
                }
                PDFPatternTiling tiling = null;

                // Only type 1 tiling patterns carry content and resources. Other types, such as
                // type 2 shading patterns, are only marked as visited.
                switch (pattern.getPatternType())
                {
                    // pattern type 1: tiling pattern
                    case 1:
                        tiling = (PDFPatternTiling) pattern;
                        final PDFResources tempResources = tiling.getResources();
                        // Unlike forms and Type 3 fonts, a tiling pattern without resources gets
                        // null resources for its content, not the page's.
                        sanitizeResources(tempResources, context, markos, parent);

                        // sanitize the content in the tiling pattern
                        final PDFContents sanitizedContents = ContentStreamSanitizer.sanitize(
                                tiling.getContents(), null, tempResources, context, parent);
                        tiling.setContents(sanitizedContents);
                        break;
                }
            }
        }
    }

    /**
     * This will sanitize Type 3 Fonts from resources
     *
     * @param resources to be sanitized
     * @param context   sanitization context
     * @param markos    object numbers of already visited objects
     * @param parent    Page on which resource is used
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFFontException
     */
    private static void sanitizeFonts(final PDFResources resources,
                                      final SanitizationContext context,
                                      final Set<Integer> markos,
                                      final PDFPage parent)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                   PDFInvalidParameterException, PDFFontException
    {
        final PDFFontMap fontMap = resources.getFontMap();
        if (fontMap != null)
        {
            for (PDFFont pdfFont : (Collection<PDFFont>) fontMap.values())
            {
                // Also skips null fonts.
                if (markVisited(pdfFont, markos))
                {
                    continue;
                }
                // Only Type 3 fonts have glyph procedures (CharProcs) and resources of their own;
                // other font types are only marked as visited.
                if (pdfFont instanceof PDFFontType3)
                {
                    final PDFFontType3 fontType3 = (PDFFontType3) pdfFont;
                    final PDFResources newResources = fontType3.getResources();
                    sanitizeResources(newResources, context, markos, parent);
                    // A Type 3 font without its own resources falls back to the page's resources
                    // for its glyph procedures.
                    final PDFResources tempResources = (newResources == null) ?
                            parent.getResources() : newResources;
                    final PDFCharProcs charProcs = fontType3.getCharProcs();
                    if (charProcs != null)
                    {
                        PDFCharProcs newCharProcs = null;
                        PDFContents sanitizedContent = null;
                        PDFCharProcs oldCharProcs = null;
                        // Each glyph procedure is sanitized and stored back under the same glyph
                        // name, so the set of keys is unchanged.
                        for (Map.Entry entry : (Set<? extends Map.Entry>) charProcs.entrySet())
                        {
                            ASName key = (ASName) entry.getKey();
                            PDFContents content = (PDFContents) entry.getValue();
                            sanitizedContent = ContentStreamSanitizer.sanitize(content, null,
                                    tempResources, context, parent);
                            charProcs.set(key, sanitizedContent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pdf objects which are sanitized are added to Set. If the same PDF object
     * is refereed by any other resource then it is not sanitized again
     *
     * @param object whose reference is used to know if it is visited
     * @param markos set containing visited object references
     * @return true if object is null or already sanitized
     */
    private static boolean markVisited(final PDFCosObject object,
                                       final Set<Integer> markos)
    {
        // A null object counts as visited, so callers can skip it without a separate null check.
        if (object == null)
        {
            return true;
        }
        // Identity is the object number alone: two objects with the same number are sanitized only
        // once.
        if (markos.contains(object.getCosObject().getObjNum()))
        {
            return true;
        }
        markos.add(object.getCosObject().getObjNum());
        return false;
    }
}
