/*
 * Keeps one font-subset cache per document and embeds its contents into the document when told to.
 * getOrCreateFontListener finds or registers a single instance of this listener under a group
 * listener that the document's listener registry holds strongly. Callers add fonts, subsets, Type0
 * dictionaries and glyph data through the addToFontCache overloads and read them back. While font
 * operations are disabled, each of these public calls does nothing or returns false or null. A
 * FINISH, SAVE or FLUSH_FONTS message calls embedFonts on the cache. disableFontOperations sends
 * FLUSH_FONTS before it clears the flag, so fonts cached up to that point are written first.
 */
package com.adobe.pdfjt.services.fontresources;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.Subset;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistryBase;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.util.TreeMap;

public class PDFFontListener
    implements DocumentListener
{
    /**
     * The class object serves as the key under which the group listener stores this document's
     * instance.
     */
    private static final Object listenerKey = PDFFontListener.class;

    private FontSubsetManager fontCache;

    /**
     * Only the static enable and disable methods change this flag; while it is false,
     * getFontListener returns null and the public cache methods are skipped.
     */
    private boolean fontOperationsEnabled = true;
    /**
     * When true, a PDFFontException thrown during a flush is swallowed instead of propagating.
     */
    private boolean ignoreErrors;

    private PDFFontListener(final PDFDocument doc)
    {
        super();
        fontCache = new FontSubsetManager(doc);
    }

    /**
     * Unlike getOrCreateFontListener, this returns null when operations are disabled, so callers
     * must check for null; the listener is still created and registered either way.
     */
    public static PDFFontListener getFontListener(final PDFDocument doc)
    {
        PDFFontListener listener = getOrCreateFontListener(doc);
        if (listener.fontOperationsEnabled)
        {
            return listener;
        }
        return null;
    }

    public void addToFontCache(final PDFFont font, final int numGlyphs, final int AS_SUBSET)
        throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFFontException,
        PDFInvalidParameterException
    {
        if (fontOperationsEnabled)
        {
            // Only fonts whose descriptor yields an embedded font file are recorded; any other
            // font is skipped without error.
            if (PDFFontUtils.getFontFileFromFontDescriptor(font.getFontDescriptor()) != null)
            {
                fontCache.recordGlyphMapping(font, numGlyphs, AS_SUBSET);
            }
        }
    }

    public void addToFontCache(final Font font, final Subset subset, final PDFFontType0 fontDict)
    {
        if (fontOperationsEnabled)
        {
            fontCache.addFontEntry(font, subset, fontDict);
        }
    }

    public void addToFontCache(final Font font, final TreeMap<Integer, byte[]> aUnicodeMap)
    {
        if (fontOperationsEnabled)
        {
            fontCache.addGlyphData(font, aUnicodeMap);
        }
    }

    public boolean hasMappingInFontCache(final Font font) {
        if (fontOperationsEnabled)
        {
            return fontCache.hasFont(font);
        }
        return false;
    }

    public Subset getSubsetObjFromFontCache(final Font font)
    {
        if (fontOperationsEnabled)
        {
            return fontCache.getSubset(font);
        }
        return null;
    }

    public PDFFontType0 getPDFFontFromFontCache(final Font font)
    {
        if (fontOperationsEnabled)
        {
            return fontCache.getType0Font(font);
        }
        return null;
    }

    /**
     * Returns the font listener of the document, registering a new one if needed.
     * @param doc
     * @return PDFFontListener
     */
    private static PDFFontListener getOrCreateFontListener(
        final PDFDocument doc)
    {
        // The group listener is itself created and registered with the document on first use.
        final PDFFontGroupListener group = PDFFontGroupListener.getFontGroupListener(doc);
        PDFFontListener fontListener = (PDFFontListener) group.getListener(listenerKey);
        if (fontListener == null)
        {
            fontListener = new PDFFontListener(doc);
            // Registration and strong holding keep this instance, and the cache it owns, attached
            // to the group across calls.
            group.registerListener(Integer.MIN_VALUE, listenerKey, fontListener);
            group.holdStrongly(listenerKey, true);
        }
        return fontListener;
    }

    /**
     * Enables font operations.
     * @param doc
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFFontException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */

    public static void enableFontOperations(final PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
        PDFFontException, PDFSecurityException,
        PDFInvalidParameterException
    {
        final PDFFontListener listener = getOrCreateFontListener(doc);
        listener.fontOperationsEnabled = true;
    }

    /**
     * Disables font operations after forcing it to flush out current font cache. All subsequent operations
     * on fonts are ignored until enabled
     *
     * @param doc PDFDocument
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFFontException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public static void disableFontOperations(final PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
        PDFFontException, PDFSecurityException, PDFInvalidParameterException
    {
        // The cast requires the registry to be a DocumentListenerRegistryBase, which provides
        // sendMessage.
        final DocumentListenerRegistryBase registry = (DocumentListenerRegistryBase) doc
            .getListenerRegistry();
        try
        {
            final DocumentMessage msg = new DocumentMessage(
                DocumentMessage.FLUSH_FONTS, doc);
            // The flush reaches message on this listener, which embeds the cached fonts even
            // though the flag is not checked there.
            registry.sendMessage(msg, false);
        }
        catch (final PDFUnableToCompleteOperationException e)
        {
            // If sending fails, the exception leaves before the flag is cleared, so operations
            // stay enabled.
            throw new PDFRuntimeException("Could not send FLUSH_FONTS message", e);
        }
        // The listener is created if absent, so a document that never had one still records the
        // disabled state.
        final PDFFontListener listener = getOrCreateFontListener(doc);
        listener.fontOperationsEnabled = false;
    }

    /**
     * @return null
     * @see com.adobe.pdfjt.pdf.document.listener.DocumentListener#getProperties()
     */
    @Override
    public DocumentListenerProperties getProperties()
    {
        return null;
    }

    /**
     * @param msg
     * @throws PDFUnableToCompleteOperationException
     * @see com.adobe.pdfjt.pdf.document.listener.DocumentListener#message(com.adobe.pdfjt.pdf.document.listener.DocumentMessage)
     */
    @Override
    public void message(final DocumentMessage msg)
        throws PDFUnableToCompleteOperationException
    {
        final DocumentMessage.MessageType msgType = msg.getMessageType();
        // Only these three message types flush the cache; every other message is ignored.
        if ((msgType == DocumentMessage.FINISH)
            || (msgType == DocumentMessage.SAVE)
            || (msgType == DocumentMessage.FLUSH_FONTS))
        {
            try {
                this.flushFontCache();
            }
            catch (final PDFException e)
            {
                // Checked PDF exceptions are wrapped because message may only throw
                // PDFUnableToCompleteOperationException.
                throw new PDFUnableToCompleteOperationException(e);
            }
        }
    }

    public boolean isIgnoreErrors()
    {
        return ignoreErrors;
    }

    public void setIgnoreErrors(final boolean value)
    {
        ignoreErrors = value;
    }

    /**
     * Embeds everything held in the cache; unlike the public cache methods, it ignores
     * fontOperationsEnabled.
     */
    private void flushFontCache()
        throws PDFIOException, PDFSecurityException,
        PDFInvalidDocumentException, PDFInvalidParameterException,
        PDFFontException
    {
        try
        {
            fontCache.embedFonts();
        }
        catch (final PDFFontException e)
        {
            // With ignoreErrors set, a font failure leaves the remaining flush unreported and lets
            // the save or finish continue.
            if (!ignoreErrors) {
                throw e;
            }
        }
    }

    /**
     * Package-level lookup, by numeric COS reference, of a font stored through cacheFont; it
     * ignores the enabled flag.
     */
    Font getFontFromCache(final int fontRef)
    {
        return fontCache.getFont(fontRef);
    }

    /**
     * Stores a font under its COS reference whatever the enabled flag is.
     */
    void cacheFont(final int cosRef, final Font font)
    {
        fontCache.putFont(cosRef, font);
    }
}
