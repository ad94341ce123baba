/*
 * Extracts words from PDF pages in reading order and exposes them as flat word lists, nested word
 * groups and sentences. For each page, a TextExtractor supplies words. The position of each word's
 * first bounding quad is indexed into x- and y-sorted maps and its rounded x is counted.
 * FindHVBreaks then lays the words out, filling a flat reading-order list and adding the page's
 * nested groups to pageWordGroups. The page-level helpers run each page on a fresh instance, and
 * the document-wide iterators walk pages in order with 1-based page numbers, moving past pages
 * that yield nothing. Dynamic XFA documents are refused at creation.
 */
package com.adobe.pdfjt.services.readingorder;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASQuad;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.readingorder.impl.FindHVBreaks;
import com.adobe.pdfjt.services.readingorder.impl.SortedWord;
import com.adobe.pdfjt.services.textextraction.ParagraphIterator;
import com.adobe.pdfjt.services.textextraction.SentenceIterator;
import com.adobe.pdfjt.services.textextraction.TextExtractionOptions;
import com.adobe.pdfjt.services.textextraction.TextExtractor;
import com.adobe.pdfjt.services.textextraction.Word;
import com.adobe.pdfjt.services.textextraction.WordsIterator;
import com.adobe.pdfjt.services.textextraction.impl.Base14FontSetUtil;
import com.adobe.pdfjt.services.xfa.XFAService;

import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Instance fields hold per-run state (the sorted word maps, x counts and pageWordGroups), so one
 * instance reused across several pages keeps adding to pageWordGroups.
 */
public class ReadingOrderTextExtractor {

    private PDFDocument document;
    /**
     * The caller's font set wrapped by Base14FontSetUtil; the page helpers pass this wrapped set,
     * not the caller's, to each extraction.
     */
    private PDFFontSet fontSet;
    /**
     * False unless set through a factory or setUseStructureInfo; it decides extraction only while
     * options is null.
     */
    private boolean useStructure;
    /**
     * Null except through the options factory; when present it is what builds each TextExtractor,
     * taking precedence over useStructure.
     */
    private TextExtractionOptions options;

    /**
    * Create a new ReadingOrderTextExtractor object. All configuration of the
    * ReadingOrderTextExtractor, apart from the document and fontSet, is done
    * through setXXX methods.
    *
    * @param aDocument - The PDFDocument instance to extract text from.
    * @param aFontSet - The PDFFontSet to use to resolve Base14 type fonts not
    * embedded in the PDF file.
    * @return newly created ReadingOrderTextExtractor instance
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFFontException
    */
    public static ReadingOrderTextExtractor newInstance(PDFDocument aDocument,
            PDFFontSet aFontSet)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException {
        // The document type is checked before anything is built, so a dynamic XFA form fails here
        // with PDFUnsupportedFeatureException rather than during extraction.
        if (XFAService.getDocumentType(aDocument).isDynamic()) {
            throw new PDFUnsupportedFeatureException("ReadingOrderTextExtractor does not support dynamic XFA PDF files.");
        }
        return new ReadingOrderTextExtractor(aDocument, aFontSet);
    }

    /**
    * Create a new ReadingOrderTextExtractor object. All configuration of the
    * ReadingOrderTextExtractor, apart from the document, fontSet, and
    * useStructure flag, is done through setXXX methods.
    *
    * @param aDocument - The PDFDocument to extract text from.
    * @param aFontSet - The PDFFontSet to use to resolve Base14 type fonts not
    * embedded in the PDF file.
    * @param useStructure if true, extract text using the structure tree
    * information, if false use the content streams to extract text
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFFontException
    */
    public static ReadingOrderTextExtractor newInstance(PDFDocument aDocument,
            PDFFontSet aFontSet, boolean useStructure)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException {


        // Same dynamic XFA refusal as the two-argument factory.
        if (XFAService.getDocumentType(aDocument).isDynamic()) {
            throw new PDFUnsupportedFeatureException("ReadingOrderTextExtractor does not support dynamic XFA PDF files.");
        }
        return new ReadingOrderTextExtractor(aDocument, aFontSet, useStructure);
    }

    /**
     * Create a new ReadingOrderTextExtractor object configured by the
     * document, fontSet, and options.
     *
     * @param aDocument - The PDFDocument to extract text from.
     * @param aFontSet - The PDFFontSet to use to resolve Base14 type fonts not
     * embedded in the PDF file.
     * @param options TextExtractionOption for additional configuration.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFFontException
     */
    public static ReadingOrderTextExtractor newInstance(PDFDocument aDocument,
            PDFFontSet aFontSet, TextExtractionOptions options)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException {


        if (XFAService.getDocumentType(aDocument).isDynamic()) {
            throw new PDFUnsupportedFeatureException("ReadingOrderTextExtractor does not support dynamic XFA PDF files.");
        }
        return new ReadingOrderTextExtractor(aDocument, aFontSet, options);
    }

    /**
     * Leaves useStructure false and options null, so extraction uses the boolean TextExtractor
     * factory with structure off.
     */
    private ReadingOrderTextExtractor(PDFDocument aDocument,
            PDFFontSet aFontSet)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException {
        document = aDocument;

        // We wrap the passed in PDFFontSet with a Base14FontSet instance to try and provide
        // a reasonable set of fonts to use for matching non-embedded fonts.
        fontSet = Base14FontSetUtil.buildBase14FontSet(aFontSet, aDocument);
    }

    /**
     * Besides the public factory, the page helpers use this constructor whenever options is null,
     * carrying over the current useStructure value.
     */
    private ReadingOrderTextExtractor(PDFDocument aDocument,
            PDFFontSet aFontSet, boolean useStructure)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException {
        document = aDocument;
        this.useStructure = useStructure;

        // We wrap the passed in PDFFontSet with a Base14FontSet instance to
        // try and provide a reasonable set of fonts to use for matching non-embedded fonts.
        fontSet = Base14FontSetUtil.buildBase14FontSet(aFontSet, aDocument);
    }

    /**
     * options must be non-null here, since isUseStructure is read from it straight away.
     */
    private ReadingOrderTextExtractor(PDFDocument aDocument,
            PDFFontSet aFontSet, TextExtractionOptions options)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException {
        document = aDocument;

        // We wrap the passed in PDFFontSet with a Base14FontSet instance to try and provide
        // a reasonable set of fonts to use for matching non-embedded fonts.
        fontSet = Base14FontSetUtil.buildBase14FontSet(aFontSet, aDocument);
        this.options = options;
        // Copied so isUseStructureInfo reports the options' choice; while options is set, later
        // setUseStructureInfo calls do not change how text is extracted.
        this.useStructure = options.isUseStructure();
    }

    //Find the starting frequencies for the horizontal and vertical blocks.

    // stats
    private HashMap<Double, Integer> xFrequencies = new HashMap<Double, Integer>();

    /**
     * Counts words by the x of their first quad's p1, keyed to hundredths, into xFrequencies for
     * the page being gathered; that map is cleared after each layout. Words with no quads are not
     * counted.
     */
    private void countXFrequency(Word word, List<ASQuad> quads)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (quads == null || quads.isEmpty()) {
            return;
        }
        double x = (quads.get(0)).p1().x();
        Double dx = new Double(x);
        // Scales by 100, rounds through float and divides back: x=72.3449 becomes 7234.49, rounds
        // to 7234 and is keyed as 72.34, so left edges closer than about a hundredth share a key.
        Double dx0 = new Double(((double) Math.round(((float) (100 * dx.doubleValue())))) / 100);
        if (xFrequencies.containsKey(dx0)) {
            int count = (xFrequencies.get(dx0)).intValue();
            xFrequencies.put(dx0, count + 1);
        } else {
            xFrequencies.put(dx0, 1);
        }
    }

    /**
     * Copies only x positions seen more than ten times (11 or more) into the target map, which
     * becomes the starting frequencies for FindHVBreaks; an existing key in the target is
     * overwritten.
     */
    private void copyFrequentXs(HashMap<Double, Integer> toward) {
        if (xFrequencies.isEmpty()) {
            return;
        }
        for (Map.Entry<Double, Integer> x : xFrequencies.entrySet()) {
            if (x.getValue() > 10) {
                toward.put(x.getKey(), x.getValue());
            }
        }
    }

    /**
     * Words of the page being gathered, keyed by first-quad x here and by y in wordsByY; each key
     * is unique because addSortedWord nudges repeats.
     */
    TreeMap<Double, SortedWord> wordsByX = new TreeMap<Double, SortedWord>();
    TreeMap<Double, SortedWord> wordsByY = new TreeMap<Double, SortedWord>();

    /**
     * Indexes a word in both maps under the x and y of its first quad's p1; wIndex is its position
     * in extraction order within the current batch. Words with no quads are skipped, although the
     * caller still advances wIndex.
     */
    private void addSortedWord(Word word, int wIndex, List<ASQuad> quads)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        SortedWord sortedWord = new SortedWord(word, wIndex);
        if (quads == null || quads.isEmpty()) {
            return;
        }
        ASCoordinate coord = (quads.get(0)).p1();
        double aX = coord.x();
        double aY = coord.y();
        // x coords
        Double dx = new Double(aX);
        // A TreeMap key holds one value, so a repeated coordinate is bumped by 0.00001 until free:
        // three words at x=72.0 land at about 72.0, 72.00001 and 72.00002, which keeps extraction
        // order among ties.
        while (wordsByX.containsKey(dx)) {
            aX += 0.00001;
            dx = aX;
        }
        wordsByX.put(dx, sortedWord);

        // y coords
        Double dy = new Double(aY);
        // The y nudge is done independently, so one word's x and y keys can be bumped by different
        // amounts.
        while (wordsByY.containsKey(dy)) {
            aY += 0.00001;
            dy = aY;
        }
        wordsByY.put(dy, sortedWord);
    }

    /**
     * Prints without a newline only when level is -1 or lower, so the level-1 calls in this class
     * print nothing.
     */
    private static void logDebug(int level, String message) {
        if (-1 >= level) {
            System.out.print(message);
        }
    }

    private TreeMap<Double, SortedWord> getWordsByX() {
        return wordsByX;
    }

    private TreeMap<Double, SortedWord> getWordsByY() {
        return wordsByY;
    }

    // Reading Order Text.
    // Collect a set of the words that are in document.

    List<List<List<List<Word>>>> pageWordGroups = new ArrayList<List<List<List<Word>>>>();

    /**
     * Returns the live list held by this instance, not a copy; each entry is the nested group
     * structure of one laid-out batch, which the sentence and paragraph helpers read.
     */
    public List<List<List<List<Word>>>> getWordsInDocument() {
        return pageWordGroups;
    }

    private boolean resolveHyphenation = false;

    public void setResolveHyphenation(boolean anInputBoolean) {
        resolveHyphenation = anInputBoolean;
    }

    public boolean isResolveHyphenation() {
        return resolveHyphenation;
    }

    /**
     * Lays out words with FindHVBreaks from the positions of their first bounding quads and
     * returns them in reading order. As a side effect it appends the page's groups to
     * pageWordGroups. Extraction uses this.options, or useStructure when no options are set,
     * together with the given document and font set, not the fields.
     */
    public List<Word> getReadingOrderedTextFromPDF(PDFDocument aDocument, PDFFontSet aFontSet, PDFPage page, int pageNum) throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
        // A new TextExtractor is built on each call. The iterator is asked for page and pageNum,
        // but each word's own page number drives the batching below.
        WordsIterator allRoteWords = (this.options != null
                ? TextExtractor.newInstance(aDocument, aFontSet, this.options)
                : TextExtractor.newInstance(aDocument, aFontSet, this.useStructure)).getROTEWordsIterator(page, pageNum);
        ArrayList<Word> reading_ordered_text_array = new ArrayList<Word>();
        int wIndex = 0;
        // rc holds the page number of the previous word and is 0 before the first, so the first
        // word can never trigger a layout.
        int rc = 0;
        // Filled from xFrequencies just before each layout and cleared together with it.
        HashMap<Double, Integer> startingFreqs = new HashMap<Double, Integer>();
        while (allRoteWords.hasNext()) {
            Word word = allRoteWords.next();
            List<ASQuad> quads = word.getBoundingQuads();
            // A batch is laid out only when the page number changes and the new word is on
            // pageNum; a change to any other page keeps gathering, so those words are laid out
            // together with whatever follows.
            if ((rc != 0) && (word.getPageNumber() != rc)) {
                if (word.getPageNumber() == pageNum) {
                    // next page is all done

                    reading_ordered_text_array = new ArrayList<Word>();

                    // reading_ordered_text_array has just been replaced, so anything written
                    // earlier is dropped and the returned list starts with this batch of words
                    // gathered before pageNum.
                    logDebug(1, "For Page" + rc + ", start vertical/horizontal projections ==> ");
                    copyFrequentXs(startingFreqs);
                    // Layout is skipped when no gathered word had quads, but the reset below still
                    // runs.
                    if (getWordsByX().size() > 0) {

                        // The FindHVBreaks calls run in this order: starting frequencies, break
                        // detection over both sorted maps, splitting allGroupsWithPrior, appending
                        // words in reading order to the list, then collecting the page's groups.
                        FindHVBreaks findHVBreaks = new FindHVBreaks();
                        findHVBreaks.setStartingFrequency(startingFreqs);
                        findHVBreaks.processDetermineBreaks(getWordsByX(), getWordsByY());
                        logDebug(1, "blocks determined ==> ");
                        findHVBreaks.breakWithStartingFreqs(findHVBreaks.allGroupsWithPrior);
                        logDebug(1, "write reading-order text ==> ");
                        findHVBreaks.printReadingOrderText(findHVBreaks.allGroupsWithPrior, reading_ordered_text_array);
                        this.pageWordGroups.add(findHVBreaks.getWordsInPage());
                        logDebug(1, "Finished.\n");

                    }
                    // reset
                    wordsByX = new TreeMap<Double, SortedWord>();
                    // All gathering state is reset so that the word which triggered the layout
                    // starts the next batch at index 0.
                    wordsByY = new TreeMap<Double, SortedWord>();
                    xFrequencies.clear();
                    startingFreqs.clear();
                    wIndex = 0;
                }
            }

            // Runs for every word, including the one that triggered a layout, which is therefore
            // counted after the reset.
            countXFrequency(word, quads);
            addSortedWord(word, wIndex, quads);
            wIndex++;

            rc = word.getPageNumber();

        }

        // Lays out the last batch, or the only one if no layout happened in the loop, appending
        // after any words already written. Example: words on pages 1, 1, 2 with pageNum 2 lay out
        // the two page-1 words at the third word, then this block adds the page-2 word, and
        // pageWordGroups gains two entries.
        if (getWordsByX().size() > 0) {
            logDebug(1, "For Page" + rc + ", start vertical/horizontal projections ==> ");
            copyFrequentXs(startingFreqs);
            FindHVBreaks findHVBreaks = new FindHVBreaks();
            findHVBreaks.setStartingFrequency(startingFreqs);
            findHVBreaks.processDetermineBreaks(getWordsByX(), getWordsByY());
            logDebug(1, "blocks determined ==> ");
            findHVBreaks.breakWithStartingFreqs(findHVBreaks.allGroupsWithPrior);
            logDebug(1, "write reading-order text ==> ");
            findHVBreaks.printReadingOrderText(findHVBreaks.allGroupsWithPrior, reading_ordered_text_array);
            this.pageWordGroups.add(findHVBreaks.getWordsInPage());
            logDebug(1, "Finished.\n");
        }

        return reading_ordered_text_array;
    }

    /**
     * Joins the toString of every word of every paragraph with nothing added between them, then
     * splits the combined text with a sentence BreakIterator for the default locale, so sentence
     * breaks ignore paragraph boundaries within this group.
     */
    public List<String> buildSentences(List<List<Word>> pageParagraphs) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        StringBuilder documentText = new StringBuilder();
        List<String> sentences = new ArrayList<String>();

        for (int pIdx = 0; pIdx < pageParagraphs.size(); pIdx++) {
            List<Word> paragraph = pageParagraphs.get(pIdx);

            for (int wIdx = 0; wIdx < paragraph.size(); wIdx++) {
                Word word = paragraph.get(wIdx);
                documentText.append(word.toString());
            }
        }

        String originString = documentText.toString();

        int sp, ep;
        // Empty text yields an empty list. Example: "Hi there. Bye." gives "Hi there. " and
        // "Bye.", the trailing space staying with the first sentence.
        if (!isEmptyString(originString)) {
            final BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.getDefault());
            iterator.setText(originString);
            sp = iterator.first();
            ep = iterator.next();
            // Each break pair [sp, ep) becomes one sentence, then sp moves to the old ep.
            while (BreakIterator.DONE != ep) {
                int endPos = ep;
                int startPos = sp;
                // An end past the text is clamped to its length and the item then becomes an empty
                // string.
                if (ep > originString.length()) {
                    endPos = originString.length();
                    startPos = endPos;
                }
                String item = originString.substring(startPos, endPos);
                sentences.add(item);
                sp = ep;
                ep = iterator.next();
            }
        }
        return sentences;
    }

    /**
     * True only for a non-null string of length zero; null gives false.
     */
    private boolean isEmptyString(final String pString) {
        if (pString != null && pString.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Walks every document page with 1-based numbers, laying out each page's word groups only when
     * that page is reached.
     */
    class PageParagraphIterator implements ParagraphIterator {

        private int pageIndex = 0;
        Iterator<PDFPage> pages;
        ParagraphIterator paragraphs;

        /**
         * The first page is prepared at construction, so its layout cost is paid here.
         */
        PageParagraphIterator() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            pages = document.requirePages().iterator();
            if (pages.hasNext()) {
                PDFPage page = pages.next();
                pageIndex++;
                paragraphs = getParagraphIterator(page, pageIndex);
            }
        }

        /**
         * Moves the page cursor forward past pages whose lists are empty until one has groups or
         * pages run out, so calling it has side effects on the position.
         */
        @Override
        public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {

            if (paragraphs.hasNext()) {
                return true;
            }

            if (this.pages.hasNext()) {
                while (pages.hasNext() && !paragraphs.hasNext()) {
                    PDFPage page = pages.next();
                    pageIndex++;
                    paragraphs = getParagraphIterator(page, pageIndex);
                    if (paragraphs.hasNext()) {
                        return paragraphs.hasNext();
                    }
                }
                return false;
            }
            return false;
        }

        /**
         * Returns null rather than throwing once every page is used up.
         */
        @Override
        public List<List<Word>> next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            if (hasNext()) {
                return paragraphs.next();

            } else {
                return null;
            }

        }
    }

    /**
     * Builds the document-wide iterator; the first page is laid out during this call.
     */
    public ParagraphIterator getParagraphIterator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, IOException {
        ParagraphIterator paragraphIterator = new PageParagraphIterator();
        return paragraphIterator;
    }

    /**
     * Wraps the groups of one page, computed in full right away on a fresh instance.
     */
    public ParagraphIterator getParagraphIterator(PDFPage page, int pageNum) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
        List<List<List<Word>>> pages = null;
        pages = getParagraphsOfPage(page, pageNum);
        ParagraphIterator paragraphEnumerator = new ParagraphListIterator(pages);
        return paragraphEnumerator;
    }

    /**
     * Same page-walking scheme as PageParagraphIterator, yielding sentence strings instead of
     * groups.
     */
    class PageSentenceIterator implements SentenceIterator {

        private int pageIndex = 0;
        Iterator<PDFPage> pages;
        SentenceIterator sentences;

        PageSentenceIterator() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            pages = document.requirePages().iterator();
            if (pages.hasNext()) {
                PDFPage page = pages.next();
                pageIndex++;
                sentences = getSentenceIterator(page, pageIndex);
            }
        }

        /**
         * Like the paragraph iterator, this advances to later pages until one yields a sentence.
         */
        @Override
        public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {

            if (sentences.hasNext()) {
                return true;
            }

            if (this.pages.hasNext()) {
                while (pages.hasNext() && !sentences.hasNext()) {
                    PDFPage page = pages.next();
                    pageIndex++;
                    sentences = getSentenceIterator(page, pageIndex);
                    if (sentences.hasNext()) {
                        return sentences.hasNext();
                    }
                }
                return false;
            }
            return false;
        }

        /**
         * Returns null once every page is used up.
         */
        @Override
        public String next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            if (hasNext()) {
                return sentences.next();

            } else {
                return null;
            }

        }
    }

    /**
     * The first page's sentences are computed during this call.
     */
    public SentenceIterator getSentenceIterator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, IOException {
        SentenceIterator sentenceIterator = new PageSentenceIterator();
        return sentenceIterator;
    }

    /**
     * Sentences for one page are computed in full before the iterator is returned.
     */
    public SentenceIterator getSentenceIterator(PDFPage page, int pageNum) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
        List<String> sentences = null;
        sentences = getSentencesOfPage(page, pageNum);
        SentenceIterator sentenceEnumerator = new SentenceListIterator(sentences);
        return sentenceEnumerator;
    }

    /**
     * A fresh extractor keeps this instance's maps and pageWordGroups untouched. Each laid-out
     * batch and each group within it go separately to buildSentences, so a sentence never spans
     * two groups, and the results are concatenated in order.
     */
    private List<String> getSentencesOfPage(PDFPage page, int pageNum) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
        List<String> sentences = new ArrayList<String>();
        ReadingOrderTextExtractor rote;

        if (this.options != null) {
            rote = new ReadingOrderTextExtractor(document, fontSet, this.options);
        } else {
            rote = new ReadingOrderTextExtractor(document, fontSet, useStructure);
        }

        rote.getReadingOrderedTextFromPDF(document, fontSet, page, pageNum);
        List<List<List<List<Word>>>> wordsInDoc = rote.getWordsInDocument();

        for (int i = 0; i < wordsInDoc.size(); i++) {
            List<List<List<Word>>> wordsOfPage = wordsInDoc.get(i);
            for (int j = 0; j < wordsOfPage.size(); j++) {
                List<List<Word>> pageParagraphs = wordsOfPage.get(j);
                List<String> Sentences = rote.buildSentences(pageParagraphs);
                sentences.addAll(Sentences);
            }
        }
        return sentences;
    }

    /**
     * Only the first entry of pageWordGroups is returned, so when the run laid out more than one
     * batch the groups of later batches are not included; if nothing was laid out the list is
     * empty.
     */
    private List<List<List<Word>>> getParagraphsOfPage(PDFPage requestPage, int PageNum) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
        List<List<List<Word>>> pages;
        pages = new ArrayList<List<List<Word>>>();
        ReadingOrderTextExtractor rote;

        if (this.options != null) {
            rote = new ReadingOrderTextExtractor(document, fontSet, this.options);
        } else {
            rote = new ReadingOrderTextExtractor(document, fontSet, useStructure);
        }

        rote.getReadingOrderedTextFromPDF(document, fontSet, requestPage, PageNum);
        List<List<List<List<Word>>>> wordsInDoc = rote.getWordsInDocument();
        if (wordsInDoc.size() > 0) {
            pages.addAll(0, wordsInDoc.get(0));
        }

        return pages;
    }

    /**
     * Same page-walking scheme as the other page iterators, yielding single words in reading
     * order.
     */
    class PageWordsIterator implements WordsIterator {

        private int pageIndex = 0;
        Iterator<PDFPage> pages;
        WordsIterator words;

        PageWordsIterator() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            pages = document.requirePages().iterator();
            if (pages.hasNext()) {
                PDFPage page = pages.next();
                pageIndex++;
                words = getWordsIterator(page, pageIndex);
            }
        }

        @Override
        public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            if (this.words.hasNext()) {
                return true;
            }

            // if there are no more pages
            if (!this.pages.hasNext()) {
                return false;
            }

            // Each new page is laid out through getWordsIterator before it is tested for words.
            while (pages.hasNext() && !words.hasNext()) {
                PDFPage page = pages.next();
                pageIndex++;
                words = getWordsIterator(page, pageIndex);
                if (words.hasNext()) {
                    return words.hasNext();
                }
            }
            return false;
        }

        @Override
        public Word next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            if (hasNext()) {
                return this.words.next();

            } else {
                return null;
            }

        }
    }

    /**
     * The first page is laid out during this call.
     */
    public WordsIterator getWordsIterator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, IOException {
        WordsIterator wordIterator = new PageWordsIterator();
        return wordIterator;
    }

    /**
     * Wraps the reading-order list of one page, computed in full right away.
     */
    public WordsIterator getWordsIterator(PDFPage page, int pageNum) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
        List<Word> pages = null;
        pages = getWordsOfPage(page, pageNum);
        WordsIterator wordEnumerator = new WordListIterator(pages);
        return wordEnumerator;
    }

    /**
     * Returns the flat reading-order list from a fresh extractor, so this instance's state is left
     * unchanged.
     */
    private List<Word> getWordsOfPage(PDFPage requestPage, int PageNum) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
        List<Word> pages;
        pages = new ArrayList<Word>();
        ReadingOrderTextExtractor rote;
        if (this.options != null) {
            rote = new ReadingOrderTextExtractor(document, fontSet, this.options);
        } else {
            rote = new ReadingOrderTextExtractor(document, fontSet, useStructure);
        }
        pages.addAll(0, rote.getReadingOrderedTextFromPDF(document, fontSet, requestPage, PageNum));
        return pages;
    }

    /**
     * Word list Iterator.
     */
    static class WordListIterator implements WordsIterator {

        Iterator<Word> words;

        /**
         * Iterates the given list directly; next follows java.util.Iterator and throws
         * NoSuchElementException when exhausted, unlike the page iterators, which return null.
         */
        WordListIterator(List<Word> wordList) {
            this.words = wordList.iterator();
        }

        @Override
        public boolean hasNext() {
            return words.hasNext();
        }

        @Override
        public Word next() {
            Word pdfWord = words.next();
            return pdfWord;
        }
    }

    static class ParagraphListIterator implements ParagraphIterator {

        Iterator<List<List<Word>>> paragraphs;

        /**
         * Iterates the given per-page groups as they are, with the same end-of-list behaviour as
         * WordListIterator.
         */
        ParagraphListIterator(List<List<List<Word>>> paragraphList) {
            this.paragraphs = paragraphList.iterator();
        }

        @Override
        public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            return paragraphs.hasNext();
        }

        @Override
        public List<List<Word>> next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            List<List<Word>> paragraph = paragraphs.next();
            return paragraph;
        }
    }

    static class SentenceListIterator implements SentenceIterator {

        Iterator<String> sentences;

        /**
         * Iterates the given sentences as they are, with the same end-of-list behaviour as
         * WordListIterator.
         */
        SentenceListIterator(List<String> sentenceList) {
            this.sentences = sentenceList.iterator();
        }

        @Override
        public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            return sentences.hasNext();
        }

        @Override
        public String next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException {
            String sentence = sentences.next();
            return sentence;
        }
    }

    /**
     * Reflects options.isUseStructure when built with options, even though options itself then
     * decides extraction.
     */
    public boolean isUseStructureInfo() {
        return this.useStructure;
    }

    /**
     * Changing this affects later extractions only while options is null.
     */
    public void setUseStructureInfo(boolean useStructure) {
        this.useStructure = useStructure;
    }
}
