/*
 * Cuts a run of extracted text into Word objects with java.text.BreakIterator, pairing each
 * boundary segment with the PDFCharacters at the same indexes. Every method assumes that index i
 * of the text matches index i of the character list, and each clamps its indexes when the list is
 * shorter than the text. Words are appended to the caller's list in text order, each stamped with
 * the given page number. splitWordsByScript and splitWordsWithText take the iterator's locale from
 * the script. splitWords and splitSentences use the default locale, and splitSentences cuts at
 * sentence rather than word boundaries.
 */
package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.processor.CharacterScript;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;
import com.adobe.pdfjt.services.textextraction.Word;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class WordSplitter
{
    static void splitWordsByScript(List<Word> words,
                                   ArrayList<PDFCharacter> chars,
                                   String theString,
                                   CharacterScript script,
                                   Integer currentPageNumber)
    {
        // begin tracks the next unused character index apart from start, so once the text runs
        // past the list each later segment gets an empty sublist. Example: text of length 7, 5
        // chars, boundaries 0, 3, 7: the first segment takes chars 0 to 2, and the second takes 3
        // to 4 and leaves begin at 5.
        BreakIterator boundary = BreakIterator.getWordInstance(script.getLocale());

        boundary.setText(theString);
        int start = boundary.first();
        int end = boundary.next();
        int begin = start;
        while (end != BreakIterator.DONE)
        {
            // The segment text uses the unclamped start and end, so a Word's text can be longer
            // than its character list.
            char[] segmentString = new char[end - start];
            theString.getChars(start, end, segmentString, 0);
            // The character list may be shorter than the text
            int endIndex = end;
            if(end > chars.size()) {
                endIndex = chars.size();
            }
            ArrayList<PDFCharacter> sublist = new ArrayList<PDFCharacter>(chars.subList(begin, endIndex));
            begin = endIndex;
            // An empty sublist borrows one character so the Word still has a position: the list's
            // first for Arabic and Hebrew, its last otherwise. If chars itself is empty, the get
            // call throws IndexOutOfBoundsException.
            if (sublist.size() == 0)
            {
                if (script == CharacterScript.ARABIC ||
                    script == CharacterScript.HEBREW)
                {
                    sublist.add(chars.get(0));
                }
                else
                {
                    sublist.add(chars.get(chars.size() - 1));
                }
            }
            if (sublist != null)
                words.add(new Word(sublist, new String(segmentString), currentPageNumber.intValue()));
            start = end;
            end = boundary.next();
        }
    }

    static void splitWordsWithText(List<Word> words, ArrayList ac, String stringText, CharacterScript script,
                                   String reducedText, Integer currentPageNumber) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Boundaries come from reducedText, but segment text and indexes are read from stringText,
        // so stringText must reach every boundary of reducedText; the characters come from ac.
        BreakIterator boundary = BreakIterator.getWordInstance(script.getLocale());
        boundary.setText(reducedText);
        int start = boundary.first();
        for (int end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next())
        {
            char segmentString[] = new char[end - start];
            stringText.getChars(start, end, segmentString, 0);
            int endIndex = end;
            int startIndex = start;
            // Past the end of the character list both indexes are clamped to its size, so a segment
            // that starts inside the list keeps its remaining characters.
            if(end > ac.size()) {
            		startIndex = Math.min(start, ac.size());
            		endIndex = ac.size();
            }
            ArrayList sublist = new ArrayList(ac.subList(startIndex, endIndex));
            // A segment is dropped only when its clamped slice of stringText is empty text per
            // Wordafier.isEmptyText and its segment text is exactly one space.
            if (!Wordafier.isEmptyText(stringText.substring(startIndex, endIndex)) || !new String(segmentString).equals(" "))
            {
                // Because && binds tighter than ||, this passes when the segment text is not a
                // single space, or when the sublist is non-empty and its first character is not a
                // space. A segment wholly past the list therefore yields a Word with no characters
                // unless its text is a space.
                if (sublist != null && !sublist.isEmpty() && !((PDFCharacter)sublist.get(0)).getUnicodeString().equalsIgnoreCase(" ") || !new String(segmentString).equals(" "))
                {
                    Word word = new Word(sublist, new String(segmentString), currentPageNumber.intValue());
                    if (!word.toString().equals(" "))
                        words.add(word);
                }
           }
        }
    }

    static void splitWords(List<Word> words, ArrayList<PDFCharacter> chars,
                           String theString, Integer currentPageNumber)
    {
        BreakIterator boundary = BreakIterator.getWordInstance(Locale.getDefault());
        boundary.setText(theString);
        int start = boundary.first();
        int end = boundary.next();
        while (end != BreakIterator.DONE)
        {
            String segmentString = theString.substring(start, end);
            // Because start takes the clamped end below, a later segment's text begins at the list
            // size. Example: 8 chars of text, 5 in the list, boundaries 0, 4, 8: the second
            // segment keeps text 4 to 8 but only char 4.
            if(end > chars.size()) {
                    end = chars.size();
            }
            ArrayList sublist = new ArrayList(chars.subList(start, end));
            // Segments with no characters are not emitted, so the text of a segment that starts at
            // or past the list's end is dropped.
            if (sublist != null && !sublist.isEmpty())
            	    words.add(new Word(sublist, segmentString, currentPageNumber.intValue()));
            start = end;
            end = boundary.next();
        }
    }

    static void splitSentences(List<Word> words, ArrayList chars,
                               String stringText, Integer currentPageNumber)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        BreakIterator boundary = BreakIterator.getSentenceInstance(Locale.getDefault());
        boundary.setText(stringText);
        int start = boundary.first();

        for (int end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next())
        {
            char segmentString[] = new char[end - start];
            stringText.getChars(start, end, segmentString, 0);
            int endIndex = end;
            int startIndex = start;
            if(end > chars.size()) {
            		startIndex = Math.min(start, chars.size());
            		endIndex = chars.size();
            }
            ArrayList sublist = new ArrayList(chars.subList(startIndex, endIndex));
            // The emptiness test uses the characters' own Unicode strings, not stringText, so a
            // sentence is skipped when its characters carry no text.
            if (Wordafier.isEmptyText(PDFCharacter.createUnicodeString(sublist)))
                continue;
            // A sentence whose first character is a single space is also left out.
            if (sublist != null && !sublist.isEmpty() && !((PDFCharacter)sublist.get(0)).getUnicodeString().equalsIgnoreCase(" "))
                words.add(new Word(sublist, new String(segmentString), currentPageNumber.intValue()));
        }
    }
}
