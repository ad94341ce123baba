package com.adobe.pdfjt.services.textextraction;

import com.adobe.pdfjt.core.exceptions.PDFCosNumberParseRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASQuad;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;
import com.adobe.pdfjt.pdf.content.processor.TextRun;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a text "word" in a PDF document, or one of the results in a
 * text Search. A "word" is a contiguous block of non-space characters separated by
 * spaces.
 * 
 */

public class Word {
    private String text;
    private int pageNumber;
    private List<ASQuad> boundingQuads;
    private List<PDFCharacter> characters;
    private Double sortYCoordinate;

    /**
     * Constructs a Word from a list of characters as they appear in the
     * document content stream (which in western languages is from lower-left to
     * upper-right, but in bi-directional languages may vary), and the text those
     * characters represent, along with the page number of the page from which
     * they were acquired.
     * 
     * @param pCharacters
     *            the characters represented by the word
     * 
     * @param text
     *            the text value represented by the word
     * 
     * @param pageNumber
     *            the page number from which the word was acquired
     */
    public Word(final ArrayList<PDFCharacter> pCharacters, final String text,
            final int pageNumber) {
        // The list is kept as given rather than copied, so later changes by the caller show
        // through getCharacters() and the quads.
        this.text = text;
        this.pageNumber = pageNumber;
        this.characters = pCharacters;
    }

    /**
     * Constructs a Word from a list of characters as they appear in the
     * document content stream (which in western languages is from lower-left to
     * upper-right, but in bi-directional languages may vary), and the page
     * number of the page from which they were acquired.
     * 
     * @param pCharacters
     *            the characters represented by the word
     * 
     * @param pageNumber
     *            the page number from which the word was acquired
     */
    public Word(final ArrayList<PDFCharacter> pCharacters, final int pageNumber)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        this(pCharacters, PDFCharacter.createUnicodeString(pCharacters),
                pageNumber);
    }

    /**
     * Returns the text value represented by the word.
     * 
     * @return string
     */
    @Override
    public String toString() {
        return this.text;
    }

    /**
     * Get the page number on which this word occurred.
     * 
     * @return int the page number
     */
    public int getPageNumber() {
        return this.pageNumber;
    }

    /**
     * Get the quads describing this word's bounding box. This performs quad
     * creation if it has not yet been performed; subsequent calls return the
     * previously created List.
     * 
     * @return List a list of ASQuad objects
     * 
     * @exception PDFInvalidDocumentException
     *                if this document isn't valid
     * @exception PDFIOException
     *                if there's a problem writing to or reading from the
     *                resource
     * @exception PDFSecurityException
     *                if this document is corrupted/decrypted
     */
    public List<ASQuad> getBoundingQuads()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        if ((this.boundingQuads == null) && (this.characters != null)
                && (this.characters.size() > 0)) {
            // Quads are built once and cached. With a null or empty character list, or a swallowed
            // parse error, this returns null rather than an empty list, and a later call tries
            // again.
            try {
                this.boundingQuads = PDFCharacter
                        .createBoundingQuads(this.characters);
            } catch (PDFCosNumberParseRuntimeException pdfe) {
                // we may want to do something here, like log pdfe...
                if (!this.characters.get(0).getTextRun().ignoreErrors()) {
                    throw pdfe;
               }
            }
        }
        return this.boundingQuads;
    }

    /**
     * Returns one bounding quad for each occurrence of the given string inside
     * this word. Each quad is clipped so that it does not overlap the
     * characters directly before and after the occurrence.
     * 
     * @param str
     *            - the supplied text string used as a search criteria
     * @param ignoreCase
     *            - if true, the word's text is converted to lower case before
     *            it is searched.
     * 
     * @return List a list of ASQuad objects
     * 
     * @exception PDFInvalidDocumentException
     *                if this document isn't valid
     * @exception PDFIOException
     *                if there's a problem writing to or reading from the
     *                resource
     * @exception PDFSecurityException
     *                if this document is corrupted/decrypted
     * 
     */
    public List<ASQuad> getBoundingQuadsForPartialWords(final String str,
            final boolean ignoreCase) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        final List<ASQuad> bqList = new ArrayList<ASQuad>();
        try {
            ASQuad startQuad = null;
            ASQuad endQuad = null;
            String strToFind = "";
            String mainString = "";
            int offset = 0;
            int indexPos = -1;
            startQuad = null;
            endQuad = null;

            if (ignoreCase) {
                strToFind = str;
                mainString = this.toString().toLowerCase();
            } else {
                strToFind = str;
                mainString = this.toString();
            }

            List<ASQuad> quadForLeftChar = null;
            List<ASQuad> quadForText = null;
            List<ASQuad> quadForRightChar = null;

            // Each search resumes where the previous match ended, so matches never overlap:
            // searching "aa" in "aaaa" yields positions 0 and 2, and two quads.
            while ((indexPos = mainString.indexOf(strToFind, offset)) != -1) {
                int lastPos = indexPos + strToFind.length();
                offset = lastPos;

                // Only the single character just before the match is used to clip the left side;
                // at position 0 there is none and the left quad stays null.
                if (indexPos != 0) {
                    final List<PDFCharacter> leftChars = this
                    .getUarray().subList(indexPos - 1, indexPos);
                    quadForLeftChar = PDFCharacter
                    .createBoundingQuads(leftChars);
                }

                // Indexes into the text are reused as indexes into the character list, so this
                // relies on each char of the text lining up with one PDFCharacter at the same
                // position.
                final List<PDFCharacter> chars = this
                .getUarray().subList(indexPos, lastPos);
                
                quadForText = PDFCharacter.createBoundingQuads(chars);

                // A match that ends at the end of the word has no right neighbour, so its right
                // side is not clipped.
                if (lastPos != mainString.length()) {

                    final List<PDFCharacter> rightChars = this
                    .getUarray().subList(lastPos, lastPos + 1);
                    quadForRightChar = PDFCharacter
                    .createBoundingQuads(rightChars);

                }

                bqList.add(combineQuads(quadForText, quadForLeftChar,
                        quadForRightChar));
                // Reset for every match so a later match at the word's edge is not clipped by an
                // earlier match's neighbour.
                quadForRightChar = null;
                quadForLeftChar = null;
            }
        } catch (PDFCosNumberParseRuntimeException pdfe) {
            // we may want to do something here, like log pdfe...
            if (!this.characters.get(0).getTextRun().ignoreErrors()) {
                // Rethrown unless the first character's text run ignores errors, in which case the
                // quads for the matches found so far are returned.
                throw pdfe;
            }
        }
        return bqList;
    }

    /**
     * Builds a quad from the first quad of the matched text, with its left and
     * right edges clipped to the neighbouring characters.
     * 
     * @param quadForText
     *            - ASQuad which corresponds to the character positions
     *            'Strings.substring(x,y)'
     * @param quadForLeftChar
     *            - ASQuad which corresponds to the left char to the
     *            'Strings.substring(x,y)' minus one character 'x'
     * @param quadForRightChar
     *            - ASQuad which corresponds to the right char to the
     *            'Strings.substring(x,y)' minus one character 'y'
     *            
     * @return ASQuad
     * 
     */
    private ASQuad combineQuads(final List<ASQuad> quadForText,
    		final List<ASQuad> quadForLeftChar,
    		final List<ASQuad> quadForRightChar) {
        ASQuad copyQuad;
        final ASQuad origOne;

        double leftMax = 0.0;
        double rightMin = 0.0;

        // Only the first quad of each list is used: the neighbour's right edge (p3) bounds the
        // left side and the other neighbour's left edge (p1) bounds the right side.
        if (quadForLeftChar != null)
            leftMax = quadForLeftChar.get(0).p3().x();

        if (quadForRightChar != null)
            rightMin = quadForRightChar.get(0).p1().x();

        origOne = quadForText.get(0);
        double oMinX = origOne.p1().x();

        double oMaxX = origOne.p3().x();

        // 0.0 stands for "no neighbour", so a neighbour edge lying exactly at x = 0 also leaves
        // that side unclipped. Example: text spanning x 10 to 30 with neighbours ending at 12 and
        // starting at 28 gives a quad from 12 to 28.
        if ((leftMax != 0.0) && (oMinX < leftMax))
            oMinX = leftMax;

        if ((rightMin != 0.0) && (oMaxX > rightMin))
            oMaxX = rightMin;

        // Only the x values are clipped; each corner keeps the y of the matching corner in the
        // original quad.
        final ASCoordinate p1 = new ASCoordinate(oMinX, origOne.p1().y());
        final ASCoordinate p2 = new ASCoordinate(oMaxX, origOne.p2().y());
        final ASCoordinate p3 = new ASCoordinate(oMaxX, origOne.p3().y());
        final ASCoordinate p4 = new ASCoordinate(oMinX, origOne.p4().y());

        copyQuad = new ASQuad(p1, p2, p3, p4);
        return copyQuad;
    }

    /**
     * Get the characters that make up this word.
     * 
     * @return a List of PDFCharacter objects
     * 
     * @see #getCharacters()
     */
    @Deprecated
    public List<PDFCharacter> getUarray() {
        return this.characters;
    }

    /**
     * Get the characters that make up this word.
     * 
     * @return a List of PDFCharacter objects
     */
    public List<PDFCharacter> getCharacters() {
        return this.characters;
    }

    /**
     * Get an estimate of the width of a character in this word.
     * 
     * @return - the horizontal font size of the word's first character
     **/
    protected double fontWidth() {
        double charWidth = 0.0;

        // Reads only the first character, so an empty character list makes this throw.
        charWidth = this.getCharacters().get(0).getHorizontalFontSize();

        return charWidth;
    }

    /**
     * Get an estimate of the width of a space character using font/document
     * info.
     * 
     * @return - double value for the space character width
     **/
    protected double spaceWidth() throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException {
        double normalSpaceWidth = 0.0;

        normalSpaceWidth = this.getCharacters().get(0).getSpaceCharWidth();

        return normalSpaceWidth;
    }

    /**
     * @return the top left coordinate of the word
     **/
    public ASCoordinate topLeft() throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException {
        ASCoordinate pnt = null;
        List<?> bound = this.getBoundingQuads();

        if ((bound != null) && (!bound.isEmpty())) {
            // p4 is taken as the top-left corner. For a word with several quads, only the first
            // one counts.
            ASQuad q = (ASQuad) bound.get(0);
            pnt = q.p4();
        }
        return pnt;
    }

    /**
     * @return the bottom right coordinate of the word
     **/
    public ASCoordinate bottomRight() throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException {
        ASCoordinate pnt = null;
        List<?> bound = this.getBoundingQuads();

        if ((bound != null) && (!bound.isEmpty())) {
            ASQuad q = (ASQuad) bound.get(0);
            pnt = q.p2();
        }
        return pnt;
    }

    /**
     * @return the estimated width of the characters making up the word
     **/
    public double avgWidth() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        double estimatedAvgWidth = 0.0;
        // Example: a font width of 10 and a space width of 2.5 give (10 + 2.5) / 3.3, about 3.79.
        estimatedAvgWidth = ((this.fontWidth() + this.spaceWidth()) / 3.3);

        return estimatedAvgWidth;
    }

    /**
     * @return the height of the characters making up the word
     **/
    public double charHeight() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        double charHeight = 0.0;

        // topLeft() is null when the word has no quads, so this throws in that case.
        ASCoordinate topLeft = this.topLeft();

        charHeight = this.bottomRight().y() - topLeft.y();

        return Math.abs(charHeight);
    }

    /**
     * 
     * Estimates the width of a character.
     * 
     * @return the estimated width of a character
     * 
     */
    public double charWidth() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        double charWidth = 0.0;

        ASCoordinate topLeft = this.topLeft();

        charWidth = this.bottomRight().x() - topLeft.x();

        // The box width is shared equally among the chars of the text. Example: corners at x 100
        // and 140 with text "abcd" give 10.
        return Math.abs(charWidth / this.toString().length());
    }

    /**
     * Checks the Bidi property of the word.
     * 
     * @return boolean - returns 'true' if the instance has one or more RTL
     *         characters, 'false' otherwise
     */
    public boolean isRTL() {
        /* Check whether there are any RTL characters in the word. */
        if (this.text != null) {
            // Each UTF-16 unit is checked on its own, so the two halves of a surrogate pair are
            // tested separately.
            for (int i = 0; i < this.text.length(); i++) {
                char data = this.text.charAt(i);
                int[] input = {data};
                if(TextRun.isCharacterRTL(input)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set the Y-coordinate used when sorting this word.
     */
    public void setSortYCoordinate(Double sortYCoordinate) {
        this.sortYCoordinate = sortYCoordinate;
    }

    /**
     * Get the Y-coordinate used when sorting this word; defaults to the
     * Y-coordinate of the top left corner when none was set.
     */
    public Double getSortYCoordinate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A value set explicitly wins; setting null falls back to the top-left y again.
        return sortYCoordinate == null ? topLeft().y() : sortYCoordinate;
    }
}
