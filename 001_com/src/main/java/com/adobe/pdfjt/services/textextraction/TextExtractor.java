package com.adobe.pdfjt.services.textextraction;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidStructureException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.processor.MarkedContentObject;
import com.adobe.pdfjt.pdf.content.processor.TextObjectList;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureUtils;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.interchange.structure.StructureFinder;
import com.adobe.pdfjt.services.optionalcontent.OCManager;
import com.adobe.pdfjt.services.textextraction.impl.Base14FontSetUtil;
import com.adobe.pdfjt.services.textextraction.impl.TEContentStreamHandler;
import com.adobe.pdfjt.services.textextraction.impl.Wordafier;
import com.adobe.pdfjt.services.xfa.XFAService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * TextExtractor is the entry point to PDF Text Extraction operations: get all words in the document or on the page
 * as well as sentences. Word is an object holding a string, PDFRectangle for that string bounding
 * box, probability of logical word/sentence/paragraph to follow the word. <br>
 * To get words/sentences from the input PDF document you should:<br>
 * - get the PDFDocument object from the PDFJT API call<br>
 * - create TextExtractor with the default or specified options<br>
 * - obtain an appropriate kind of iterator and iterate through it with hasNext() and next() calls.<br>
 * <p>
 * If use of structure is enabled in the {@link TextExtractionOptions} and the document is marked, words and
 * sentences on pages that carry structure are extracted from the marked content.
 */
public class TextExtractor
{
    /**
     * Built in the constructor by Base14FontSetUtil from the caller's font set and the document,
     * not stored as passed.
     */
    private PDFFontSet fontSet;

    private PDFDocument document;

    /**
     * These instance initializers read defaultOptions, which is declared further down. That works
     * because it is static and is set when the class loads, before any instance exists. The
     * constructor overwrites every one of them. The exception is optionalContentObjects, which
     * keeps this value when default optional content is requested but no OCManager is returned.
     */
    private List<PDFOCObject> optionalContentObjects = defaultOptions.getOptionalContentObjects();

    private boolean honourSpaces = defaultOptions.isHonourSpaces();
    private boolean ignoreArtifacts = defaultOptions.isIgnoreArtifacts();

    /**
     * Set only in the constructor, together with structureFinder. Every per-page method tests both
     * before taking the structure path.
     */
    private boolean markedContent = false;

    private StructureFinder structureFinder;

    /**
     * Shared by every extractor that is given null options, so it is never modified here.
     */
    private static final TextExtractionOptions defaultOptions = TextExtractionOptions.newInstance();

    private boolean honourClipPath = defaultOptions.isHonourClipPath();
    private boolean ignoreBackgroundContent = defaultOptions.isIgnoreBackgroundContent();
    private boolean ignoreErrors = defaultOptions.ignoreErrors();

    /**
     * Complete TextExtractor constructor used privately by static factory constructors.
     * 
     * @param doc
     *            Document to extract words from.
     * @param fontSet
     *            Font set used for building the base 14 font set.
     * @throws PDFFontException
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    private TextExtractor(PDFDocument doc, PDFFontSet fontSet, boolean useStructure, boolean honourSpaces,
            boolean ignoreArtifacts, boolean honourClipPath, List<PDFOCObject> optionalContentObjects,
            boolean extractDefaultOptionalContent, boolean ignoreBackgroundContent, boolean ignoreErrors)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException
    {
        this.document = doc;
        // Built once per extractor and handed to every TEContentStreamHandler this extractor
        // creates.
        this.fontSet = Base14FontSetUtil.buildBase14FontSet(fontSet, doc);
        this.honourSpaces = honourSpaces;
        this.ignoreArtifacts = ignoreArtifacts;
        this.honourClipPath = honourClipPath;
        this.ignoreBackgroundContent = ignoreBackgroundContent;
        this.ignoreErrors = ignoreErrors;

        // This flag takes precedence over the list passed in, which is then ignored even if
        // OCManager returns null.
        if (extractDefaultOptionalContent)
        {
            OCManager ocMgr = OCManager.newInstance(doc.requireCatalog().getOCProperties());
            if (ocMgr != null)
                this.optionalContentObjects = ocMgr.getVisibleOCObjects();
        }
        else
        {
            this.optionalContentObjects = optionalContentObjects;
        }

        // Structure is used only when it is asked for and the catalog has a MarkInfo dictionary
        // whose Marked entry is true. containsKey is checked first so that getBoolean is only
        // asked for a key that is present. If any check fails, extraction stays unstructured for
        // every page.
        if (useStructure && doc.requireCatalog().getDictionaryDictionaryValue(ASName.k_MarkInfo) != null
                && doc.requireCatalog().getDictionaryDictionaryValue(ASName.k_MarkInfo).containsKey(ASName.k_Marked)
                && doc.requireCatalog().getDictionaryDictionaryValue(ASName.k_MarkInfo).getBoolean(ASName.k_Marked))
        {
            markedContent = true;
            structureFinder = StructureFinder.newInstance(doc);
        }
    }

    /**
     * TextExtractor constructor.
     * 
     * @param doc
     *            Document to extract words from.
     * @param fontSet
     *            Font set used for building the base 14 font set.
     * @throws PDFFontException
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public static TextExtractor newInstance(PDFDocument doc, PDFFontSet fontSet) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFFontException
    {

        // A null document or font set gives a null extractor rather than an exception, so callers
        // must check the result.
        if (doc == null)
        {
            return null;
        }

        if (fontSet == null)
        {
            return null;
        }

        // Dynamic XFA documents are rejected before the constructor runs, so no font set is built
        // for them.
        if (XFAService.getDocumentType(doc).isDynamic())
            throw new PDFUnsupportedFeatureException("TextExtractor does not support dynamic XFA PDF files.");

        return newInstance(doc, fontSet, defaultOptions);
    }

    /**
     * TextExtractor constructor.
     * 
     * @param doc
     *            Document to extract words from.
     * @param fontSet
     *            Font set used for building the base 14 font set.
     * @param useStructure
     *            whether to use the document structure when extracting words and sentences.
     * @throws PDFFontException
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public static TextExtractor newInstance(PDFDocument doc, PDFFontSet fontSet, boolean useStructure)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException
    {

        if (doc == null)
        {
            return null;
        }

        if (fontSet == null)
        {
            return null;
        }

        TextExtractionOptions options = TextExtractionOptions.newInstance();
        // Only useStructure differs from the defaults; every other option keeps its default value.
        options.setUseStructure(useStructure);

        // TextExtractor isn't intended to handle dynamic XFA PDFs
        if (XFAService.getDocumentType(doc).isDynamic())
            throw new PDFUnsupportedFeatureException("TextExtractor does not support dynamic XFA PDF files.");

        return newInstance(doc, fontSet, options);
    }

    /**
     * TextExtractor constructor.
     * 
     * @param doc
     *            Document to extract words from.
     * @param fontSet
     *            Font set used for building the base 14 font set.
     * @param options
     *            Text extraction options; the default options are used if null.
     * @throws PDFFontException
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public static TextExtractor newInstance(PDFDocument doc, PDFFontSet fontSet, TextExtractionOptions options)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException
    {
        if (doc == null)
        {
            return null;
        }

        if (fontSet == null)
        {
            return null;
        }

        // Null options fall back to the shared defaults, which leave structure, spaces, clipping
        // and optional content handling all off.
        if (options == null)
            options = defaultOptions;

        if (XFAService.getDocumentType(doc).isDynamic())
            throw new PDFUnsupportedFeatureException("TextExtractor does not support dynamic XFA PDF files.");

        TextExtractor toReturn = new TextExtractor(doc, fontSet, options.isUseStructure(), options.isHonourSpaces(),
                options.isIgnoreArtifacts(), options.isHonourClipPath(), options.getOptionalContentObjects(),
                options.isExtractDefaultOptionalContent(), options.isIgnoreBackgroundContent(), options.ignoreErrors());
        return toReturn;
    }

    /**
     * Extracts a list of words on a specified page.
     * 
     * @param inPage
     *            page to extract the text from.
     * @param pageNumber
     *            number of the page.
     * @return list of words.
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    private List<Word> extractWords(PDFPage inPage, int pageNumber) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // A new content handler is created on every call, so each call parses the page content
        // again from the start.
        List<Word> wordsFound = new ArrayList<Word>();

        TEContentStreamHandler contentHandler = new TEContentStreamHandler(this.fontSet, ignoreErrors);
        contentHandler.setHonourClipPath(this.honourClipPath);
        contentHandler.setReferenceOCGroups(this.optionalContentObjects);
        contentHandler.setIgnoreBackgroundContent(this.ignoreBackgroundContent);
        // Extract a list of TextObjectLists
        List<TextObjectList> loTextObjectLists = contentHandler.extractTextObjects(inPage);

        // Now process each text object in the list..

        for (TextObjectList textObjectIterator : loTextObjectLists)
        {
            Wordafier wb = new Wordafier(pageNumber, textObjectIterator, inPage, ignoreErrors);
            wb.setHonourSpaces(honourSpaces);
            List<Word> localWordList = wb.buildWordList();
            // Inserting at index 0 puts each text object list's words ahead of those already
            // collected, while keeping the order within each list. For lists A=[a1,a2] and B=[b1],
            // the result is [b1,a1,a2].
            wordsFound.addAll(0, localWordList);
        }

        return wordsFound;
    }

    /**
     * Always takes the unstructured path, even when the extractor has marked content enabled.
     */
    public List<Word> getExtractedWordsList(PDFPage inPage, int pageNumber) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return extractWords(inPage, pageNumber);
    }

    /**
     * Extracts a list of sentences contained in the page of PDF document.
     * @param inPage
     *            page to extract the text from.
     * @param pNumber
     *            number of the page.
     * @return list of sentences.
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    private List<Word> extractSentences(PDFPage inPage, int pNumber) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        List<Word> sentencesFound = new ArrayList<Word>();
        TEContentStreamHandler contentHandler = new TEContentStreamHandler(this.fontSet, ignoreErrors);
        contentHandler.setHonourClipPath(this.honourClipPath);
        contentHandler.setReferenceOCGroups(this.optionalContentObjects);
        contentHandler.setIgnoreBackgroundContent(this.ignoreBackgroundContent);
        //Extract a list of TextObjectLists
        List<TextObjectList> loTextObjectLists = contentHandler.extractTextObjects(inPage);
        //Now process each text object in the list..

        for (TextObjectList textObjectIterator : loTextObjectLists)
        {
            List<Word> localSentenceList = new Wordafier(pNumber, textObjectIterator, inPage, ignoreErrors)
                    .buildSentenses();
            // As in extractWords, inserting at index 0 reverses the order of the text object lists
            // but not the sentences within each list.
            sentencesFound.addAll(0, localSentenceList);
        }

        return sentencesFound;
    }

    private List<Word> extractMarkedWords(PDFPage inPage, int pageNumber, StructureFinder sf)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        List<Word> wordsFound = new ArrayList<Word>();

        TEContentStreamHandler contentHandler = new TEContentStreamHandler(this.fontSet, ignoreErrors);
        // Of all the extraction paths, only this one passes ignoreArtifacts to the handler, so the
        // option has effect only for pages read through their structure.
        contentHandler.setIgnoreArtifact(ignoreArtifacts);
        contentHandler.setHonourClipPath(this.honourClipPath);
        contentHandler.setReferenceOCGroups(this.optionalContentObjects);
        contentHandler.setIgnoreBackgroundContent(this.ignoreBackgroundContent);
        // Extract the marked content text objects
        HashMap<Integer, MarkedContentObject> loTextObjectLists = contentHandler.extractMarkedContentObjects(inPage);

        try
        {
            Wordafier wb = new Wordafier(pageNumber, loTextObjectLists, inPage, sf, ignoreErrors);
            wb.setHonourSpaces(honourSpaces);
            List<Word> localWordList = wb.buildWords();
            wordsFound.addAll(0, localWordList);
        }
        catch (PDFInvalidStructureException e)
        {
            // Fall back to extraction without structure
            wordsFound = extractWords(inPage, pageNumber);
        }

        return wordsFound;
    }

    private List<Word> extractReadingOrderWords(PDFPage inPage, int pageNumber) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        List<Word> wordsFound = new ArrayList<Word>();

        TEContentStreamHandler contentHandler = new TEContentStreamHandler(this.fontSet, ignoreErrors);
        contentHandler.setHonourClipPath(this.honourClipPath);
        contentHandler.setReferenceOCGroups(this.optionalContentObjects);
        contentHandler.setIgnoreBackgroundContent(this.ignoreBackgroundContent);
        //Extract a list of TextObjectLists
        List<TextObjectList> loTextObjectLists = contentHandler.extractTextObjects(inPage);

        //Now process each text object in the list..
        for (TextObjectList textObjectIterator : loTextObjectLists)
        {
            Wordafier wb = new Wordafier(pageNumber, textObjectIterator, inPage, ignoreErrors);
            wb.setHonourSpaces(honourSpaces);
            // The list returned by buildWordList is dropped. The call stays ahead of
            // getReadingOrderList, which reads from the same Wordafier.
            wb.buildWordList();
            List<Word> localWordList = wb.getReadingOrderList();
            // Index 0 again places later text object lists ahead of earlier ones.
            wordsFound.addAll(0, localWordList);
        }

        return wordsFound;
    }

    private List<Word> extractMarkedSentences(PDFPage inPage, int pageNumber, StructureFinder sf)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        List<Word> sentencesFound = new ArrayList<Word>();

        TEContentStreamHandler contentHandler = new TEContentStreamHandler(this.fontSet, ignoreErrors);
        contentHandler.setHonourClipPath(this.honourClipPath);
        contentHandler.setReferenceOCGroups(this.optionalContentObjects);
        contentHandler.setIgnoreBackgroundContent(this.ignoreBackgroundContent);

        //Extract the marked content text objects
        HashMap<Integer, MarkedContentObject> loTextObjectLists = contentHandler.extractMarkedContentObjects(inPage);

        try
        {
            List<Word> localSentenceList = new Wordafier(pageNumber, loTextObjectLists, inPage, sf, ignoreErrors)
                    .buildSentenses();
            sentencesFound.addAll(0, localSentenceList);
        }
        catch (PDFInvalidStructureException e)
        {
            throw new PDFInvalidDocumentException(e);
        }

        return sentencesFound;
    }

    /**
     * Returns an WordsIterator for the entire document. This WordsIterator is for iterating on the words across pages.
     * WordsIterator is retrieved for page using individual extracted page.
     * 
     * @return WordsIterator that provides Words in a document.
     * @throws PDFIOException
     *             Thrown if input/output errors prevent data from being read.
     * @throws PDFSecurityException
     *             Thrown if permission settings prevent data from being read.
     * @throws PDFInvalidDocumentException
     *             Thrown if the document is invalid.
     * @throws PDFUnsupportedFeatureException
     *             Thrown if the document makes use of an unsupported feature.
     */
    public WordsIterator getWordsIterator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFFontException
    {
        return new PagesWordsIterator();
    }

    /**
     * Returns an ROTEWordsIterator for the entire document i.e. a collection of words in reading order (left,right,top,
     * bottom), from the Tokenized text in the pdf document . This WordsIterator is for iterating on the words across
     * pages. ROTE WordsIterator is retrieved for page using individual extracted page.
     * 
     * @return ROTE WordsIterator that provides Words in Reading order.
     * @throws PDFIOException
     *             Thrown if input/output errors prevent data from being read.
     * @throws PDFSecurityException
     *             Thrown if permission settings prevent data from being read.
     * @throws PDFInvalidDocumentException
     *             Thrown if the document is invalid.
     * @throws PDFUnsupportedFeatureException
     *             Thrown if the document makes use of an unsupported feature.
     */
    public WordsIterator getROTEWordsIterator() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException
    {
        return new PagesRoteWordsIterator();
    }

    /**
     * Returns an SentencesIterator for the entire document. This Sentence Iterator is for iterating on the sentences
     * across pages. Sentence Iterator is retrieved for page using individual extracted page.
     * 
     * @return Sentences Provider that provides Sentences in a document.
     * @throws PDFIOException
     *             Thrown if input/output errors prevent data from being read.
     * @throws PDFSecurityException
     *             Thrown if permission settings prevent data from being read.
     * @throws PDFInvalidDocumentException
     *             Thrown if the document is invalid.
     * @throws PDFUnsupportedFeatureException
     *             Thrown if the document makes use of an unsupported feature.
     */
    public WordsIterator getSentencesIterator() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException
    {
        return new PagesSentencesIterator();
    }

    /**
     * Returns an word list provider for the specified page.
     * 
     * @param page
     *            to get words from.
     * @return word list provider that provides list of words for given page.
     * @throws PDFIOException
     *             Thrown if input/output errors prevent data from being read.
     * @throws PDFSecurityException
     *             Thrown if permission settings prevent data from being read.
     * @throws PDFInvalidDocumentException
     *             Thrown if the document is invalid.
     * @throws PDFUnsupportedFeatureException
     *             Thrown if the document makes use of an unsupported feature.
     */
    public WordsIterator getWordsIterator(PDFPage page, int pageNumber) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFFontException
    {
        List<Word> words = null;

        // Structure is used only when the document is marked and this page or one of its XObjects
        // carries structure parents. Every other page is read without structure.
        if (markedContent && structureFinder != null)
        {
            if (hasStructure(page))
                words = extractMarkedWords(page, pageNumber, structureFinder);
            else
                words = extractWords(page, pageNumber);
        }
        else
            words = extractWords(page, pageNumber);

        return new WordListIterator(words);
    }

    /**
     * Returns an word list provider for the specified page. This word list provider returns word contained on the page
     * in Reading order i.e (left,right,top,bottom)
     * 
     * @param page
     *            to get words from.
     * @return word list provider that provides list of words for given page.
     * @throws PDFIOException
     *             Thrown if input/output errors prevent data from being read.
     * @throws PDFSecurityException
     *             Thrown if permission settings prevent data from being read.
     * @throws PDFInvalidDocumentException
     *             Thrown if the document is invalid.
     * @throws PDFUnsupportedFeatureException
     *             Thrown if the document makes use of an unsupported feature.
     */
    public WordsIterator getROTEWordsIterator(PDFPage page, int pageNumber) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFFontException
    {
        List<Word> words = null;

        // A structured page goes through extractMarkedWords, not a reading-order pass, so on such
        // pages the order comes from the structure.
        if (markedContent && structureFinder != null)
        {
            if (hasStructure(page))
                words = extractMarkedWords(page, pageNumber, structureFinder);
            else
                words = extractReadingOrderWords(page, pageNumber);
        }
        else
            words = extractReadingOrderWords(page, pageNumber);

        return new WordListIterator(words);
    }

    /**
     * Always produces an iterator, falling back to unstructured sentences; getSentences below does
     * not fall back.
     */
    private WordsIterator createSentencesIterator(PDFPage page, int pageNumber) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFFontException
    {
        List<Word> words = null;

        if (markedContent && structureFinder != null)
        {
            if (hasStructure(page))
                words = extractMarkedSentences(page, pageNumber, structureFinder);
            else
                words = extractSentences(page, pageNumber);
        }
        else
            words = extractSentences(page, pageNumber);

        return new WordListIterator(words);
    }

    /**
     * Returns the sentences of a page with structure, or null if structure is not used or the page has none.
     */
    public WordsIterator getSentences(PDFPage page, int pageNumber) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException
    {

        // Stays null both when structure is not in use and when this page has none, so callers
        // must handle a null iterator.
        List<Word> sentences = null;

        if (markedContent && structureFinder != null)
        {
            if (hasStructure(page))
                sentences = extractMarkedSentences(page, pageNumber, structureFinder);
        }
        else
            sentences = null;

        return sentences == null ? null : new WordListIterator(sentences);

    }

    /**
     * Checks the page, then only the XObjects named directly in its resources. XObjects nested
     * inside forms are not examined.
     */
    private boolean hasStructure(PDFPage page) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFFontException
    {
        if (PDFStructureUtils.hasStructParent(page) || PDFStructureUtils.hasStructParents(page))
            return true;

        PDFXObjectMap xoMap = page.getResources().getXObjectMap();

        if (xoMap != null)
        {
            for (ASName key : xoMap.keySet())
            {
                PDFXObject xobj = xoMap.get(key);

                if (PDFStructureUtils.hasStructParent(xobj) || PDFStructureUtils.hasStructParents(xobj))
                    return true;
            }
        }

        return false;
    }

    /**
     * Walks a fixed list built up front. Past the end, next() throws NoSuchElementException from
     * the list iterator rather than returning null as the page iterators below do.
     */
    static class WordListIterator implements WordsIterator
    {
        Iterator<Word> words;

        WordListIterator(List<Word> words)
        {
            // Every caller in this class passes a non-null list; a null list would fail here.
            this.words = words.iterator();
        }

        @Override
        public boolean hasNext()
        {
            return words.hasNext();
        }

        @Override
        public Word next()
        {
            return words.next();
        }

    }

    /**
     * Extracts one page at a time, when the previous page runs out of words, so only one page's
     * words are held at once.
     */
    class PagesWordsIterator implements WordsIterator
    {
        Iterator<PDFPage> pages;

        WordsIterator pageWords;

        /**
         * Counts the pages taken from the page iterator, so the first page is numbered 1.
         */
        private int pageNumber = 0;

        PagesWordsIterator() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException
        {
            // The first page is extracted here, so extraction errors for it surface from
            // getWordsIterator() rather than from hasNext().
            pages = document.requirePages().iterator();

            if (pages.hasNext())
            {
                PDFPage page = pages.next();
                pageNumber++;
                pageWords = getWordsIterator(page, pageNumber);
            }

        }

        /**
         * Returns <code>true</code> if the iteration has more Words in the document.
         * 
         * @return <code>true</code> if the iteration has more Words; <code>false</code> otherwise.
         * @throws PDFFontException
         * @throws PDFIOException
         *             Thrown if input/output errors prevent data from being read.
         * @throws PDFSecurityException
         *             Thrown if permission settings prevent data from being read.
         * @throws PDFInvalidDocumentException
         *             Thrown if the document is invalid.
         * @throws PDFUnsupportedFeatureException
         *             Thrown if the document makes use of an unsupported feature.
         */
        @Override
        public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
                PDFFontException
        {
            // hasNext() has side effects. It skips pages that yield no words, extracting each one,
            // and stops on the first page that has words. Repeated calls do not advance further
            // while words remain.
            if (pageWords.hasNext())
                return true;
            else if (pages.hasNext())
            {
                while (pages.hasNext() && !pageWords.hasNext())
                {
                    PDFPage page = pages.next();
                    pageNumber++;
                    pageWords = getWordsIterator(page, pageNumber);
                    if (pageWords.hasNext())
                        return pageWords.hasNext();
                }

            }

            return false;
        }

        /**
         * Returns the next Word in the iteration.
         * 
         * @return the next word in the iteration.
         * @throws PDFFontException
         * @throws PDFInvalidDocumentException
         * @throws PDFIOException
         * @throws PDFSecurityException
         */
        @Override
        public Word next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException
        {
            // Returns null at the end of the document instead of throwing, so callers can test for
            // null or call hasNext() first.
            if (hasNext())
                return pageWords.next();

            return null;
        }
    }

    /**
     * Same page-by-page scheme as PagesWordsIterator, but each page is read through
     * getROTEWordsIterator.
     */
    class PagesRoteWordsIterator implements WordsIterator
    {
        Iterator<PDFPage> pages;

        WordsIterator pageWords;

        private int pageNumber = 0;

        PagesRoteWordsIterator() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
                PDFFontException
        {
            pages = document.requirePages().iterator();

            if (pages.hasNext())
            {
                PDFPage page = pages.next();
                pageNumber++;
                pageWords = getROTEWordsIterator(page, pageNumber);
            }

        }

        /**
         * Returns <code>true</code> if the iteration has more Words in the document.
         * 
         * @return <code>true</code> if the iteration has more Words; <code>false</code> otherwise.
         * @throws PDFFontException
         * @throws PDFIOException
         *             Thrown if input/output errors prevent data from being read.
         * @throws PDFSecurityException
         *             Thrown if permission settings prevent data from being read.
         * @throws PDFInvalidDocumentException
         *             Thrown if the document is invalid.
         * @throws PDFUnsupportedFeatureException
         *             Thrown if the document makes use of an unsupported feature.
         */
        @Override
        public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
                PDFFontException
        {
            // As in PagesWordsIterator, empty pages are skipped and extracted as a side effect of
            // this call.
            if (pageWords.hasNext())
                return true;
            else if (pages.hasNext())
            {
                while (pages.hasNext() && !pageWords.hasNext())
                {
                    PDFPage page = pages.next();
                    pageNumber++;
                    pageWords = getROTEWordsIterator(page, pageNumber);
                    if (pageWords.hasNext())
                        return pageWords.hasNext();
                }

            }

            return false;
        }

        /**
         * Returns the next Word in the iteration.
         * 
         * @return the next word in the iteration.
         * @throws PDFFontException
         * @throws PDFInvalidDocumentException
         * @throws PDFIOException
         * @throws PDFSecurityException
         */
        @Override
        public Word next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException
        {
            if (hasNext())
                return pageWords.next();

            return null;
        }
    }

    /**
     * Each Word returned here holds a whole sentence. Pages are read through
     * createSentencesIterator, which falls back to unstructured sentences on pages without
     * structure.
     */
    class PagesSentencesIterator implements WordsIterator
    {
        Iterator<PDFPage> pages;

        WordsIterator pageWords;

        private int pageNumber = 0;

        PagesSentencesIterator() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
                PDFFontException
        {
            pages = document.requirePages().iterator();

            if (pages.hasNext())
            {
                PDFPage page = pages.next();
                pageNumber++;
                pageWords = createSentencesIterator(page, pageNumber);
            }
        }

        /**
         * Returns <code>true</code> if the iteration has more Words in the document.
         * 
         * @return <code>true</code> if the iteration has more Words; <code>false</code> otherwise.
         * @throws PDFFontException
         * @throws PDFIOException
         *             Thrown if input/output errors prevent data from being read.
         * @throws PDFSecurityException
         *             Thrown if permission settings prevent data from being read.
         * @throws PDFInvalidDocumentException
         *             Thrown if the document is invalid.
         * @throws PDFUnsupportedFeatureException
         *             Thrown if the document makes use of an unsupported feature.
         */
        @Override
        public boolean hasNext() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
                PDFFontException
        {
            // Pages that yield no sentences are skipped. A structure error on a page surfaces from
            // this call as an invalid document.
            if (pageWords.hasNext())
                return true;
            else if (pages.hasNext())
            {
                while (pages.hasNext() && !pageWords.hasNext())
                {
                    PDFPage page = pages.next();
                    pageNumber++;
                    pageWords = createSentencesIterator(page, pageNumber);
                    if (pageWords.hasNext())
                        return pageWords.hasNext();
                }
            }

            return false;
        }

        /**
         * Returns the next Word in the iteration.
         * 
         * @return the next word in the iteration.
         * @throws PDFFontException
         * @throws PDFInvalidDocumentException
         * @throws PDFIOException
         * @throws PDFSecurityException
         */
        @Override
        public Word next() throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException, PDFFontException
        {
            // Returns null once all pages are exhausted, like the other page iterators.
            if (hasNext())
                return pageWords.next();

            return null;
        }
    }
}
