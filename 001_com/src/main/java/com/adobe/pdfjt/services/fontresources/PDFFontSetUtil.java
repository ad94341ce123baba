package com.adobe.pdfjt.services.fontresources;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Base14;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.fontmanagement.FontLoader;
import com.adobe.fontengine.fontmanagement.FontResolutionPriority;
import com.adobe.fontengine.fontmanagement.MemoryFont;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFactory;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.graphics.font.impl.StandardFontUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * @exclude
 */
public final class PDFFontSetUtil
{
    private PDFFontSetUtil()
    {
        // Static methods only
    }

    private static Font loadSimpleFont(
        final FontLoader loader,
        final PDFDocument doc,
        final PDFFont font,
        final PDFFontDescriptor descriptor
        ) throws PDFFontException
    {
        try
        {
            // The cast assumes a simple font. The caller reaches this only for PDFFontSimple fonts
            // with no embedded font file.
            return loader.load(new FauxFontSource(doc, (PDFFontSimple) font,
                                                  descriptor));
        }
        catch (final InvalidFontException exc)
        {
            // Caught; don't do anything.
        }
        catch (final UnsupportedFontException exc)
        {
            // Caught; don't do anything.
        }
        // Invalid or unsupported fonts give null, and the caller then skips the entry.
        return null;
    }

    private static Font loadFontFile(
        final FontLoader loader,
        final PDFFontFile fontFile
        )
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        InputByteStream inputStream = null;
        InputStream is = null;
        Font font = null;
        PDFIOException pdfioException = null;

        try
        {
            inputStream = fontFile.getStream();

            // The length is narrowed to int for the loader, so a length above Integer.MAX_VALUE
            // wraps around.
            long size = inputStream.length();
            is = inputStream.toInputStream();
            font = loader.load(is, (int) size, true);

            // Closed here on success and set to null, so the finally block closes it only when the
            // try did not reach this point.
            inputStream.close();
            inputStream = null; // Avoid closing it again in finally.
        }
        catch (final FontLoadingException exc)
        {
            // Caught; don't do anything.
        }
        catch (final IOException ioe)
        {
            pdfioException = new PDFIOException(ioe);
            throw pdfioException;
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (final IOException ioe)
                {
                    // A close failure is held back so that the second stream still gets a close
                    // attempt. A failure closing that second stream is thrown instead.
                    pdfioException = new PDFIOException(ioe);
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (final IOException ioe)
                {
                    throw new PDFIOException(ioe);
                }
            }

            // Also rethrows the exception built in the IOException handler, since the finally
            // block runs after that throw.
            if (pdfioException != null)
            {
                throw pdfioException;
            }
        }
        return font;
    }

    /**
     * @param doc
     * @param localeFromClient
     * @param aFontProgramToCosObjMap
     * @return Font[]
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFFontException
     * @throws PDFSecurityException
     */
    public static Font[] loadFontsFromPDF(
        final PDFDocument doc,
        final Locale localeFromClient,
        final HashMap aFontProgramToCosObjMap
        )
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFFontException, PDFSecurityException
    {
        // Result order follows the iteration order of the font map.
        final ArrayList<Font> newFonts = new ArrayList<Font>();
        final FontLoader loader = new FontLoader();
        final HashSet hiddenCosObjRef = new HashSet();

        // Add keys that need to be ignored
        hiddenCosObjRef.add(ASName.k_ToUnicode);
        final CosCloneMgr theCloneMgr =
            new CosCloneMgr(doc.getCosDocument(), hiddenCosObjRef);

        PDFFontMap fontMap = null;
        // Only the interactive form's resource font map is scanned. With no form, no resources or
        // no font map, an empty array is returned.
        final PDFInteractiveForm form = doc.getInteractiveForm();

        if (form != null)
        {
            final PDFResources res = form.getResources();
            if (res != null)
                fontMap = res.getFontMap();
        }


        if (fontMap != null) {
            for(final ASName key : fontMap.keySet()) {
            final PDFFont font = fontMap.get(key);
            final PDFFontDescriptor descriptor;
            Font loadedFont = null;

            if (font instanceof PDFFontType0) {
                // For Type0 fonts the descriptor comes from the descendant font.
                descriptor = ((PDFFontType0) font).getDescendantFont().getFontDescriptor();
            } else if (font instanceof PDFFontSimple) {
                descriptor = ((PDFFontSimple) font).getFontDescriptor();
            } else {
                // Fonts that are neither Type0 nor simple are skipped.
                continue;
            }

            if (descriptor == null) {
                continue;
            }

            final PDFFontFile fontFile = PDFFontUtils.getFontFileFromFontDescriptor(descriptor);

            if (fontFile == null)
            {
                // Embedded font file matching this descriptor does not exist.
                if (font instanceof PDFFontSimple)
                {
                    // If using base 14 font, skip, we'll pick it up later.
                    final String fontName = font.getBaseFont().asString();
                    // Base 14 fonts are skipped because buildFontSet already adds them to the set.
                    if (StandardFontUtils.getBase14Font(fontName, false) != null) {
                        continue;
                    }
                    loadedFont = loadSimpleFont(loader, doc, font, descriptor);


                    if  (aFontProgramToCosObjMap != null)
                    {
                        // Maps the loaded font to a font built from a shallow clone of the font
                        // dictionary. loadedFont may still be null here, which stores a null key.
                        aFontProgramToCosObjMap.put(loadedFont, PDFFontFactory.getInstance(
                                          theCloneMgr.shallowClone(font.getCosObject())));
                    }
                }
                // Non-embedded Type0 fonts always end here.
                if (loadedFont == null)
                    continue;
            }
            if (fontFile != null)
            {
                // Embedded fonts that fail to load return null and are left out of the result.
                loadedFont = loadFontFile(loader, fontFile);
            }

            if (loadedFont != null)
            {
                newFonts.add(loadedFont);
            }
            }
        }
        return newFonts.toArray(new Font[0]);
    }

    /**
     * @param aPDFFontSetImpl
     * @param doc
     * @param localeFromClient
     * @param aFontProgramToCosObjMap
     * @return the new font set
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFFontException
     * @throws PDFSecurityException
     */
    private static PDFFontSet buildFontSet(
        final PDFFontSetImpl aPDFFontSetImpl,
        final PDFDocument doc,
        Locale localeFromClient,
        final HashMap aFontProgramToCosObjMap
        )
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFFontException, PDFSecurityException
    {
        // A fontset factory for the new font set
        final PDFFontSetImpl newFontSet = new PDFFontSetImpl(aPDFFontSetImpl);

        // Default to the ROOT locale.
        if (localeFromClient == null) {
            // The locale is used only for the PostScript-name lookup on memory fonts below.
            localeFromClient = PDFDocument.ROOT_LOCALE;
        }

        // Temporarily change the resolution priority to be higher so we can add fonts.
        final FontResolutionPriority pCSS20 = newFontSet.getCSS20FontSet().setResolutionPriority(FontResolutionPriority.FIRST);
        final FontResolutionPriority pPS = newFontSet.getPSFontSet().setResolutionPriority(FontResolutionPriority.FIRST);

        try
        {
            final Font[] base14Fonts = StandardFontUtils.getBase14Fonts();
            for (int i = 0; i < base14Fonts.length; i++)
            {
                newFontSet.getCSS20FontSet().addFont(base14Fonts[i]);
                // Each base 14 font goes into both sets. The PostScript set keys it by its base 14
                // name.
                newFontSet.getPSFontSet().addFont(new PostscriptFontDescription(base14Fonts[i].getPDFFontDescription().getBase14Name()), base14Fonts[i]);
            }
            // Fallback for standard font, no Locale
            if (!newFontSet.hasRootFallback())
            {
                // Courier is added as the root fallback only when the copied set has none.
                newFontSet.addFallbackFont(PDFDocument.ROOT_LOCALE, Base14.courierRegular);
            }
            // Initialize the fallback fonts for use in automatic font compilation
            if ((aPDFFontSetImpl == null) || (aPDFFontSetImpl.getCSS20FontSet().isEmpty()))
                newFontSet.getCSS20FontSet().setFallbackFonts(newFontSet.getFallbackFontSet());
        }
        catch (final FontEngineException e)
        {
            // Something is really wrong; doesn't make any sense to continue.
            // About the only thing we can do here is throw a runtime exception.
            throw new RuntimeException("Internal error with built-in base 14 font.", e);
        }
        newFontSet.getCSS20FontSet().setResolutionPriority(pCSS20);
        newFontSet.getPSFontSet().setResolutionPriority(pPS);

        // Embedded fonts are added after the base 14 fonts, at the restored priorities.
        final Font[] loadedFonts =
            loadFontsFromPDF(doc, localeFromClient, aFontProgramToCosObjMap);
        for (int i = 0; i < loadedFonts.length; i++)
        {
            // do not add a memory font if there is already one with the same PostScript name
            final Font font = loadedFonts[i];
            // Fonts that are not memory fonts are always added. A memory font is added only when
            // its PostScript name does not already resolve in the set, including the base 14 fonts
            // added above. Memory fonts with a null name are never added.
            if (!(font instanceof MemoryFont))
            {
                newFontSet.addFont(font);
            }
            else
            {
                try
                {
                    final PDFFontDescription description = font.getPDFFontDescription();
                    final String name = description.getPostscriptName();
                    if ((name != null) && (newFontSet.getPSFont(name, localeFromClient, false) == null))
                    {
                        newFontSet.addFont(font);
                    }
                }
                catch (final InvalidFontException exc)
                {
                    throw new PDFFontException(exc);
                }
                catch (final UnsupportedFontException exc)
                {
                    throw new PDFFontException(exc);
                }
                catch (final FontLoadingException exc)
                {
                    throw new PDFFontException(exc);
                }
            }
        }
        return newFontSet;
    }

    /**
     * <p>
     * This is not meant to be called by consumers of the library.
     * </p>
     * <p>
     * This helper method returns the font set that was built using embedded PDF
     * fonts and the base 14 fonts. If the inputFontSet is a PDFFontSetImpl,
     * the new font set is based on it; for any other non-null inputFontSet
     * null is returned.
     *
     * @param doc
     *            The PDF document from which embedded fonts will loaded.
     * @param inputFontSet
     *            PDFFontSet
     * @param localeFromClient
     *            And optional <code>java.util.Locale</code> specifying a
     *            language or locale for filtering operations.
     * @return fontSet The built inputFontSet which can be used for font lookups.
     * @throws PDFInvalidDocumentException
     *             PDFInvalidDocumentException
     * @throws PDFIOException
     *             PDFIOException
     * @throws PDFFontException
     *             PDFFontException
     * @throws PDFSecurityException
     *             PDFSecurityException
     */
    public static PDFFontSet buildWorkingFontSet(
        final PDFDocument doc,
        final PDFFontSet inputFontSet,
        final Locale localeFromClient,
        final HashMap aFontProgramToCosObjMap
        )
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFFontException,
                   PDFSecurityException
    {
        PDFFontSet fontSet = null;

        // A null input builds a set from the base 14 and embedded fonts alone. The cast of null is
        // allowed.
        if (inputFontSet == null)
        {
            // Build a PDFFontSet for it including base 14 fonts.
            fontSet = buildFontSet(
                (PDFFontSetImpl) inputFontSet,
                doc,
                localeFromClient,
                aFontProgramToCosObjMap
                );
        }
        else if (inputFontSet instanceof PDFFontSetImpl)
        {
            // Build a new font set based on the given one.
            fontSet = buildFontSet(
                (PDFFontSetImpl) inputFontSet,
                doc,
                localeFromClient,
                aFontProgramToCosObjMap
                );
        }

        return fontSet;
    }
}
