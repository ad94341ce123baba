package com.adobe.pdfjt.services.textextraction;

import com.adobe.pdfjt.pdf.content.ContentProcessingOptions;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;

import java.util.List;

/**
 * TextExtractionOptions controls the behaviour of TextExtractor.
 * 
 * @see TextExtractor
 * 
 */
public class TextExtractionOptions extends ContentProcessingOptions
{
    /**
     * These initializers set the defaults. The constructor does not reassign ignoreArtifacts or
     * optionalContentObjects, so those two keep false and null. A null list means no optional
     * content objects were given.
     */
    private boolean useStructure = false;
    private boolean honourSpaces = false;
    private boolean ignoreArtifacts = false;
    private boolean honourClipPath = false;
    private List<PDFOCObject> optionalContentObjects;
    private boolean extractDefaultOptionalContent;
    private boolean ignoreBackgroundContent;
    private boolean ignoreErrors = false;

    /**
     * When true, errors met while extracting text from single content items are skipped instead
     * of aborting the extraction. Off by default.
     */
    public boolean ignoreErrors()
    {
        return this.ignoreErrors;
    }

    public void ignoreErrors(boolean ignoreErrors)
    {
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * Query if ignore artifacts are enabled, defaults to false.
     * 
     * @return true if ignore artifacts enabled, otherwise returns false.
     */
    public boolean isIgnoreArtifacts()
    {
        return this.ignoreArtifacts;
    }

    /**
     * Set the ignore artifacts.
     * 
     * @param ignoreArtifacts
     *            whether to ignore content marked as artifacts when extracting words using marked content.
     */
    public void setIgnoreArtifacts(boolean ignoreArtifacts)
    {
        this.ignoreArtifacts = ignoreArtifacts;
    }

    /**
     * Query if use structure is enabled, defaults to disabled.
     * 
     * @return true if use structure enabled, otherwise returns false.
     */
    public boolean isUseStructure()
    {
        return this.useStructure;
    }

    /**
     * Set the use structure.
     * 
     * @param useStructure
     *            whether to use structure when extracting words and sentences.
     */
    public void setUseStructure(boolean useStructure)
    {
        this.useStructure = useStructure;
    }

    /**
     * Query if only the Space characters which appear in the PDF document are used when constructing the words,
     * defaults to false.
     */
    public boolean isHonourSpaces()
    {
        return this.honourSpaces;
    }

    /**
     * Set whether to honour a Unicode Space character when it appears as a shown character in a PDF document.
     * 
     * @param honourSpaces
     *            if false, a Space character is inserted between any glyphs for which the corresponding character codes
     *            are not Unicode Space character(U+0020). (this is the default behaviour used in TE). If set to true,
     *            only those Space characters which appear in the PDF document are used when constructing the words
     */
    public void setHonourSpaces(boolean honourSpaces)
    {
        this.honourSpaces = honourSpaces;
    }

    /**
     * Query if the clip paths in the PDF document may be taken into account while extracting the words, defaults to
     * false.
     */
    public boolean isHonourClipPath()
    {
        return this.honourClipPath;
    }

    /**
     * Set whether the clip paths used in the PDF document can be honoured while extracting the words.
     * 
     * @param honourClipPath
     *            if false, clipping will not take place. If set to true, only words inside the clipping region will be
     *            extracted.
     */
    public void setHonourClipPath(boolean honourClipPath)
    {
        this.honourClipPath = honourClipPath;
    }

    /**
     * Set the extract default optional content to extract only visible optional content of the document.
     * 
     * @param extractDefaultOptionalContent
     *            Setting this flag to true will only extract visible optional content of the document, which may be
     *            determined by the ocproperties and/or OCG dictionary. Any optional content objects, if set by
     *            using @see
     *            #setOptionalContentObjects(List), will be ignored.
     */
    public void setExtractDefaultOptionalContent(boolean extractDefaultOptionalContent)
    {
        // When true, TextExtractor asks OCManager for the visible objects and uses them in place
        // of any list from setOptionalContentObjects. If no OCManager comes back, the extractor
        // keeps a null list instead.
        this.extractDefaultOptionalContent = extractDefaultOptionalContent;
    }

    /**
     * Query if extract default optional content is enabled, which will extract only visible optional content of the
     * document.
     * 
     * @return true if extract default optional content is enabled else returns false.
     */
    public boolean isExtractDefaultOptionalContent()
    {
        return this.extractDefaultOptionalContent;
    }

    /**
     * Set the flag to ignore background content
     * 
     * @param ignoreBackgroundContent
     *            set the flag to true to ignore content that does not have transparency
     */
    public void setIgnoreBackgroundContent(boolean ignoreBackgroundContent)
    {
        this.ignoreBackgroundContent = ignoreBackgroundContent;
    }

    /**
     * Query if the content that does not have transparency should not be extracted, ignored from PDF word extraction
     * while processing textObjects. defaults to false.
     * 
     * @return true if content that does not have transparency should not be extracted from PDF words.
     */
    public boolean isIgnoreBackgroundContent()
    {
        return this.ignoreBackgroundContent;
    }

    /**
     * Set the optional content objects to be used as reference objects for word extraction, which controls whether the
     * optional content groups should be honoured (show/ignore) while extracting the text.
     * 
     * @param optionalContentObjects
     *            the optional content objects
     */
    public void setOptionalContentObjects(List<PDFOCObject> optionalContentObjects)
    {
        // The list is stored as passed, and TextExtractor keeps the same reference. Changes made
        // to it after an extractor is built are therefore seen by that extractor.
        this.optionalContentObjects = optionalContentObjects;
    }

    /**
     * Returns the optional content objects as the reference objects, which controls whether the optional content
     * groups should be honoured (show/ignore) while extracting the text from the content stream.
     * 
     * @return the optional content objects.
     */
    public List<PDFOCObject> getOptionalContentObjects()
    {
        return this.optionalContentObjects;
    }

    /**
     * Private so that instances come only from newInstance. The assignments repeat the field
     * initializers, so every flag starts out false.
     */
    private TextExtractionOptions()
    {
        this.honourSpaces = false;

        this.useStructure = false;

        this.honourClipPath = false;

        this.extractDefaultOptionalContent = false;
        this.ignoreBackgroundContent = false;
    }

    /**
     * Create a TextExtractionOptions instance with all options set to defaults:
     * <p>
     * honourSpaces = false<br>
     * useStructure = false<br>
     * honourClipPath = false
     * extractDefaultOptionalContent= false ignoreBackgroundContent= false
     */
    public static TextExtractionOptions newInstance()
    {
        TextExtractionOptions toReturn = new TextExtractionOptions();
        return toReturn;
    }

    /**
     * Create a TextExtractionOptions instance with all options set to defaults:
     * <p>
     * honourSpaces = false<br>
     * useStructure = false<br>
     * honourClipPath = false
     * extractDefaultOptionalContent= false ignoreBackgroundContent= false
     */
    public static TextExtractionOptions newInstance(PDFVersion version)
    {
        // The version argument is never read; the result is the same as newInstance().
        return newInstance();
    }

}
