/*
 * Tracks the six-letter subset tags (such as "BBAAAA+") used by a document's fonts and renames
 * fonts whose tag has already been seen. There is one registry per document: it is stored as a
 * listener in the document's listener registry and reacts to font-flush and save messages. The
 * first query or registration rebuilds the tag set by scanning every font resource. During that
 * scan, a font whose tag is already registered gets a fresh random tag on its BaseFont and on its
 * descendant font. New tags come from an EntropySource and are retried until an unused one is
 * found.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResourceIterator;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.iterators.IteratorIterable;

/**
 * This class keeps track of all the Font Tags (6 random upper-case chars
 * followed by a '+') in use within a PDF document in order to prevent
 * re-using Font Tags.
 */
public class PDFFontTagRegistry implements DocumentListener
{
    /** Flag that indicates whether the subset tags of the document have
     * already been made unique. */
    private boolean ensuredUnique = false;

    /** Set of all the font tags used within the pdf document. */
    private HashSet<String> fontTags;

    /** The PDF document with which this font tag registry is associated. */
    private PDFDocument document;

    /** The {@code EntropySource} used to generate font subset tags. */
    private EntropySource entropySource;

    /** Regular expression pattern that matches any six upper-case characters
     * followed by a plus sign. */
    private final Pattern tagPattern = Pattern.compile("^[A-Z]{6}[\\+]");

    /**
     * Created lazily on the first full scan and reused by later scans.
     */
    private CosCloneMgr cloneMgr;
    /**
     * Set while ensureAllSubsetTagsUnique runs. Calls made during the scan, such as a message or
     * registration, then return at once instead of restarting the scan.
     */
    private boolean ensuringInProgress = false;

    /**
     * Source of the 64-bit values that generateFontTag turns into tags. The constructor is
     * protected, so a subclass can be installed through setEntropySource to supply other values.
     */
    public static class EntropySource {

        protected EntropySource() {}

        /**
         * Seeded from wall-clock millis XOR nanoTime XOR this object's identity hash. Being
         * atomic, concurrent callers each advance the seed by a distinct step.
         */
        protected AtomicLong randomFontSubsetSeed =
                new AtomicLong(System.currentTimeMillis()
                        ^ System.nanoTime()
                        ^ this.hashCode());

        public static EntropySource newInstance() {
            return new EntropySource();
        }

        /**
         * Adds a fixed step to the shared seed, then mixes the result with three shift-XOR rounds
         * and two multiplications. Consecutive calls give well-spread values even though the seed
         * moves by a constant.
         */
        public long nextRandomness() {
            long z = randomFontSubsetSeed.addAndGet(-7046029254386353131L); // 0x9E3779B97F4A7C15
            z = (z ^ (z >>> 30)) * -4658895280553007687L;                   // 0xBF58476D1CE4E5B9
            z = (z ^ (z >>> 27)) * -7723592293110705685L;                   // 0x94D049BB133111EB
            return z ^ (z >>> 31);
        }
    }

    /**
     * Registries start empty and are filled from the document on the first check.
     */
    private PDFFontTagRegistry(final PDFDocument document) {
        this.fontTags = new HashSet();
        this.document = document;
        this.entropySource = EntropySource.newInstance();
    }

    /**
     * With a null document, ensureAllSubsetTagsUnique always returns early, so this registry only
     * holds tags registered explicitly.
     */
    static PDFFontTagRegistry newInstance() {
        return new PDFFontTagRegistry(null);
    }

    /**
     * Looks up the registry already attached to the document, so repeated calls share one tag set.
     * Otherwise it creates and registers one.
     */
    public static PDFFontTagRegistry getInstance(final PDFDocument document) {
        DocumentListener listener = document.getListenerRegistry().getListener(PDFFontTagRegistry.class);

        if (listener == null) {
            PDFFontTagRegistry pdfFontTagRegistry = new PDFFontTagRegistry(document);
            document.getListenerRegistry().registerListener(PDFFontTagRegistry.class, pdfFontTagRegistry);
            return pdfFontTagRegistry;
        } else {
            return (PDFFontTagRegistry) listener;
        }
    }

    public int getNumberOfFontTagsRegistered() {
        return fontTags.size();
    }

    public boolean isEmpty() {
        return fontTags.isEmpty();
    }

    /**
     * The first call triggers a full document scan, so the answer reflects tags already present in
     * the document.
     */
    public boolean isFontTagRegistered(final String tagName) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (!ensuredUnique) {
            ensureAllSubsetTagsUnique();
        }
        return fontTags.contains(tagName);
    }

    /**
     * Scans first, like isFontTagRegistered, then rejects any string that is not exactly six
     * capitals plus '+' with an IllegalArgumentException. Adding a duplicate leaves the set
     * unchanged.
     */
    public void registerFontTag(final String tagName) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (!ensuredUnique) {
            ensureAllSubsetTagsUnique();
        }

        checkFontTag(tagName);
        fontTags.add(tagName);
    }

    /**
     * Clears only the in-memory set and does not reset ensuredUnique, so no rescan follows.
     */
    public void resetRegistry() {
        fontTags.clear();
    }

    public void unregisterFontTag(final String tagName) {
        if (fontTags.contains(tagName)) {
            fontTags.remove(tagName);
        }
    }

    /**
     * matches() requires the whole string to fit the pattern, so "ABCDEF+Arial" is rejected; only
     * the seven-character tag itself passes.
     */
    private void checkFontTag(final String tagName) {
        Matcher matcher = tagPattern.matcher(tagName);

        if (!matcher.matches()) {
            throw new IllegalArgumentException("Tried to register an invalid " +
                    "Font Tag: " + tagName);
        }
    }

    /**
     * When {@code isSubset} is {@code false}, returns the ASName created from
     * the PostScript name of the font; otherwise the method acts exactly like
     * {@code PDFFontTagRegistry#generateSubsetFontName(String)}
     *
     * @param fontDescription the fontDescription from where the base font name
     *                        is taken.
     * @param isSubset {@code true} if a new font subset name should be created
     */
    public ASName createFontASName(final PDFFontDescription fontDescription,
                                   final boolean isSubset)
        throws InvalidFontException, UnsupportedFontException,
               PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final ASName baseName;
        final String baseFont = fontDescription.getPostscriptName();

        if (isSubset) {
            baseName = generateSubsetFontName(baseFont);
        } else {
            baseName = ASName.create(fontDescription.getPostscriptName());
        }

        return baseName;
    }

    /**
     * A name that already carries a subset prefix is returned unchanged and registers nothing.
     * Otherwise tags are drawn until one is unregistered, then it is registered before being
     * prepended. Registering first keeps the next caller from getting the same tag.
     */
    public ASName generateSubsetFontName(final String fontPostScriptName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try {
            ASName subsetFontName = ASName.create(fontPostScriptName);
            if (!PDFFontUtils.isSubsetFontName(fontPostScriptName)) {
                String fontPrefix;
                do {
                    fontPrefix = generateFontTag(entropySource.nextRandomness());
                } while (isFontTagRegistered(fontPrefix));
                registerFontTag(fontPrefix);
                subsetFontName =  ASName.create(fontPrefix + fontPostScriptName);
            }
            return subsetFontName;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("US-ASCII encoding not supported.", e);
        }
    }

    /**
     * Writes the seed in base 26, least significant digit first. For example, seed 27 gives 27 %
     * 26 = 1 ('B'), then 1 % 26 = 1 ('B'), then 0 four times ('A'), so the tag is "BBAAAA+". A
     * negative seed is negated first, so -27 yields the same tag.
     */
    public static String generateFontTag(long seed) throws UnsupportedEncodingException {
        final byte[] bytename = new byte[7];
        final int _5az = 1 + 'Z' - 'A';
        long s = seed;

        if (s < 0L) {
            s = -s;
        }

        for(int i = 0; i < 6; ++i) {
            bytename[i] = (byte)((int)('A' + s % (long)_5az));
            s /= (long)_5az;
        }

        bytename[6] = '+';
        return new String(bytename, "US-ASCII");
    }

    @Override
    public void message(DocumentMessage message) throws PDFUnableToCompleteOperationException {

        DocumentMessage.MessageType messageType = message.getMessageType();

        // A flush triggers the scan only before the first one has run, while a save rescans every
        // time. Failures are wrapped as PDFUnableToCompleteOperationException.
        boolean doDuplicatedFontSubsetPreventionFixup =
                (messageType == DocumentMessage.FLUSH_FONTS) && ! ensuredUnique;
        boolean doDuplicatedFontSubsetPreventionFixupOnSave =
                (messageType == DocumentMessage.SAVE);

        try {
            if (doDuplicatedFontSubsetPreventionFixup || doDuplicatedFontSubsetPreventionFixupOnSave )
                ensureAllSubsetTagsUnique();
        } catch (PDFInvalidDocumentException|PDFIOException|PDFSecurityException exception) {
            throw new PDFUnableToCompleteOperationException(
                    "Unable to make all subset tags unique", exception);
        }
    }

    @Override
    public DocumentListenerProperties getProperties() {
        return null;
    }

    public EntropySource getEntropySource() {
        return entropySource;
    }

    public void setEntropySource(final EntropySource entropySource) {
        this.entropySource = entropySource;
    }

    public void ensureAllSubsetTagsUnique() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {

        // Skipped entirely when the global fixup switch is off or no document is attached.
        if (        (! PDFDocument.isSubsetFixupEnabled())
                || (document == null)
                ||  ensuringInProgress // re-entrant call (see below)
        ) {
            return;
        }
        // The flag is set before scanning, so the registry checks made inside the loop do not
        // start a nested scan.
        ensuredUnique = true;
        ensuringInProgress = true;
        // The set is rebuilt from scratch, so the tag kept first among a clashing pair is
        // whichever font the iterator reaches first.
        resetRegistry();

        int maxNumOfCosObjs = document.getCosDocument().getNumObjects();
        Set<Integer> fontCosObjects = new HashSet<>(maxNumOfCosObjs);

        if (cloneMgr == null) cloneMgr = new CosCloneMgr(document.getCosDocument());

        PDFResourceIterator rsrcItr = new PDFResourceIterator(document, EnumSet.of(PDFResourceIterator.ResourceType.FONT));
        for ( Iterator<PDFResourceIterator.Entry> iterator = new IteratorIterable(rsrcItr).iterator(); iterator.hasNext(); ) {
            final PDFResourceIterator.Entry entry = iterator.next();
            final PDFFont value = (PDFFont) entry.getValue();

            // Re-set the font in its parent dictionary
            entry.getParent().setDictionaryValue(entry.getKey(), value);

            final int objNum = value.getCosDictionary().getObjNum();
            // Only fonts with a nonzero object number can be recognised as repeats. A font object
            // reached through several resource dictionaries is checked once, so its own tag is not
            // mistaken for a clash. Fonts with number 0 are checked each time they are met.
            if (objNum != 0) { // Skip fonts whose object was already processed
                if (!fontCosObjects.contains(objNum)) {
                    fontCosObjects.add(objNum);
                } else {
                    continue;
                }
            }

            ensureSubsetTagUnique(value.getCosDictionary());
        }
        ensuringInProgress = false;
    }

    public void ensureSubsetTagUnique(PDFFont baseType) throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException {
        ensureSubsetTagUnique(baseType.getCosDictionary());
    }

    /**
     * A font dictionary with no BaseFont entry is left alone.
     */
    public void ensureSubsetTagUnique(CosDictionary baseTypeDictionary) throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException {
        final CosObject baseFont = PDFFontUtils.getObjectBaseFont(baseTypeDictionary);

        if (baseFont != null) {
            registerExistingSubsetTag(baseTypeDictionary, baseFont);
        }
    }

    private void registerExistingSubsetTag(CosObject fontTypeObject, CosObject baseFont) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        final String baseFontName = (String)baseFont.getValue();
        if (!PDFFontUtils.isSubsetFontName(baseFontName)) return;

        // Takes the six letters plus '+'; isSubsetFontName has already accepted the name.
        final String fontTag = baseFontName.substring(0, 7);

        // A tag that is already taken means an earlier font in this scan owns it, so this font is
        // renamed instead.
        if (isFontTagRegistered(fontTag)) {
            renameSubsetFont(fontTypeObject, baseFontName, fontTag);
        } else {
            registerFontTag(fontTag);
        }
    }

    private void renameSubsetFont(CosObject fontTypeObject, String baseFontName, String fontTag)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {

        final CosDictionary descendantFont = PDFFontUtils.getObjectDescendantFont(fontTypeObject);
        if(descendantFont == null) {
            PDFFontUtils.getObjectFontDescriptor(fontTypeObject);
        } else {
            PDFFontUtils.getObjectFontDescriptor(descendantFont);
        }

        // Strips the seven-character tag and gets a fresh tag through generateSubsetFontName,
        // which also registers the new tag.
        String newFontName = baseFontName.substring(7);
        final ASName subsetFontName = generateSubsetFontName(newFontName);

        PDFFontUtils.replaceObjectBaseFont(fontTypeObject, subsetFontName);
        // A composite font's descendant carries the same BaseFont, so both are rewritten to stay
        // in step.
        if (descendantFont != null) {
            PDFFontUtils.replaceObjectBaseFont(descendantFont, subsetFontName);
        }
    }

    /**
     * Runs the per-font check on each entry of a resources' font map, using the registry of the
     * document that owns those resources. Cloned fonts whose tags clash with existing ones are
     * renamed.
     */
    public static void checkSubsetTagsInClonedResources(PDFResources pdfResources) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFCosParseException {
        PDFFontMap pdfFontDictWithFontTypes = pdfResources.getFontMap();
        if (pdfFontDictWithFontTypes != null) {
            PDFFontTagRegistry pdfFontTagRegistry = PDFFontTagRegistry.getInstance(pdfResources.getPDFDocument());
            for ( Iterator<ASName> iterator = new IteratorIterable(pdfFontDictWithFontTypes.keySet().iterator()).iterator(); iterator.hasNext(); ) {
                final ASName fontName = iterator.next();
                pdfFontTagRegistry.ensureSubsetTagUnique(pdfFontDictWithFontTypes.get(fontName));
            }
        }
    }
}
