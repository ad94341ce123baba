package com.adobe.pdfjt.services.readingorder;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.textextraction.TextExtractor;
import com.adobe.pdfjt.services.textextraction.Word;
import com.adobe.pdfjt.services.textextraction.WordsIterator;
import com.adobe.pdfjt.services.xfa.XFAService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extracts text from a PDF document.
 * This class utilizes an intermediate layout that (for a horizontal left-to-right document)
 * will organize text as positionally close to that in the original layout as possible.
 */
public class LayoutModeTextExtractor {

	/**
	 * Dynamic XFA documents are rejected before any extractor is built.
	 */
	static public LayoutModeTextExtractor newInstance(PDFDocument doc, PDFFontSet fontSet)
		    throws PDFInvalidDocumentException, PDFIOException, 
		           PDFSecurityException, PDFFontException {
		if (XFAService.getDocumentType(doc).isDynamic())    
		    throw new PDFUnsupportedFeatureException("LayoutModeTextExtractor does not support dynamic XFA PDF files.");
		return new LayoutModeTextExtractor(doc, fontSet);
	}
	
	private LayoutModeTextExtractor(PDFDocument doc, PDFFontSet fontSet) 
	    throws PDFInvalidDocumentException, PDFIOException, 
	           PDFSecurityException, PDFFontException {
		this.doc = doc;
		this.fontSet = fontSet;
	}
	
	private PDFDocument doc;
	
	private PDFFontSet fontSet;
	
	/**
	 * Walks words across all pages in order. Each page's layout is built only when the previous
	 * page's words run out. Page numbers are counted here starting at 1.
	 */
	private class PageWordsIterator implements WordsIterator {
		PageWordsIterator()
		    throws PDFInvalidDocumentException, PDFSecurityException,
		           PDFIOException, PDFFontException {
	    	pageIterator = doc.requirePages().iterator();
	    	if (pageIterator.hasNext()) {
	    		PDFPage page = (PDFPage)pageIterator.next();
	    		pageNumber += 1;
	    		currentWords = getWordsIterator(page, pageNumber);
	    	}
		}
		
		private int pageNumber = 0;
		
		Iterator pageIterator;
		
		WordsIterator currentWords;
		
		public boolean hasNext()
		    throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
		           PDFFontException {
		    if (currentWords.hasNext())
		    	return true;
		    if (pageIterator.hasNext()) {
		    	// Skips pages that yield no words. Returns false only after every page has been
		    	// consumed.
		    	while (pageIterator.hasNext()) {
		    		if (currentWords.hasNext())
		    			break;
		    		PDFPage page = (PDFPage)pageIterator.next();
		    		pageNumber += 1;
		    		currentWords = getWordsIterator(page, pageNumber);
		    		if (currentWords.hasNext())
		    			return currentWords.hasNext();
		    	}
		    	return false;
		    } else {
		    	return false;
		    }
		}
		
		public Word next()
		    throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
		           PDFFontException {
		    if (hasNext()) {
		    	return currentWords.next();
		    } else {
		    	// Returns null instead of throwing once all words are used.
		    	return null;
		    }
		}
	}
	
	static class ListWordsIterator implements WordsIterator {
		ListWordsIterator(List l) { 
			this.wordIterator = l.iterator();
		}
		
		Iterator wordIterator;
		
		public boolean hasNext() {
			return wordIterator.hasNext();
		}
		
        public Word next() {
        	return (Word)wordIterator.next();
		}
	}
	
	public WordsIterator getWordsIterator()
	    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
	           PDFFontException, IOException {
		
        return new PageWordsIterator();
	}
	
	public WordsIterator getWordsIterator(PDFPage page, int pageNumber)
	    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
	           PDFFontException {
		
		StringBuffer sb = null;
		List l = convertPDFtoLayoutText(page, pageNumber);
		return new ListWordsIterator(l);
	}
	
	// Length of last line written as pad characters, simple write length, does not take multi-byte into account.
	private int outputLength = 0; 
	
	/**
	 * Returns the page as a list of Words, with padding and newline entries inserted as Words
	 * built with a null first argument. The page is read twice, once to size the indent and once
	 * to emit.
	 */
	public List convertPDFtoLayoutText(PDFPage page, int pageNum) 
	    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
	           PDFFontException {

		TextExtractor extractor = TextExtractor.newInstance(doc, fontSet, false);
		WordsIterator wordsReader = extractor.getROTEWordsIterator(page, pageNum);
		Word prev_word = null;
		ASCoordinate prev_line_top_left = null;
		
		// set the indent multiplier to break words on the page
		double indent_multiplier = minAverageWidth(wordsReader) * 1.5;

		// A fresh iterator is needed because minAverageWidth consumed the first one.
		wordsReader = extractor.getROTEWordsIterator(page, pageNum);
		
		// initialize the page buffer
		List pageBuffer = new ArrayList();
		
		while (wordsReader.hasNext()) {
			Word curr_word = wordsReader.next();
			
			// set default starting positions for first word
			if (prev_word == null) {
				// The first word is indented by its x position, like each new line.
				padIndent(pageBuffer, curr_word, indent_multiplier);
			}

			prev_line_top_left = appendWord(pageBuffer, prev_line_top_left, prev_word, curr_word, indent_multiplier);
			prev_word = curr_word;
		}
		
		// print new line characters for last line break
		if (prev_word != null) {
			// The trailing newline is added only when the page produced at least one word.
			pageBuffer.add(new Word(null, NEWLINE_STRING, prev_word.getPageNumber()));
		}
		return pageBuffer;
	}

	/*
	 * Return the smallest average character width found in the words iterator.
	 */
	private double minAverageWidth(WordsIterator page_words) 
	    throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
	           PDFFontException {
		
		// Starts at MAX_VALUE so any word lowers it. A page with no words returns MAX_VALUE, but
		// then no word is emitted either.
		double indent_width = Double.MAX_VALUE;
		// set indent_width to the smallest value found in order to mimic the standard case of min(char width) 
		// used to determine how indentation is set
		while(page_words.hasNext()) {
			Word curr_word = page_words.next();
			double word_width = curr_word.avgWidth();
			
			if (word_width < indent_width)
				indent_width = word_width;
		}
		return indent_width;
	}

	public static String 	NEWLINE_STRING = System.getProperty("line.separator");
	private static double 	lineBreakRatio = 0.95;
	private static double 	maxSpaceCharWidths = 2;
	
	private ASCoordinate appendWord(List pageBuffer, ASCoordinate prev_line_top_left, Word prev_word, Word curr_word, double indent_multiplier) 
	    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		
		ASCoordinate curr_line_top_left = curr_word.topLeft();
		
		if (prev_word != null) {
			
			// compute the spaces between the words in terms of number of characters 
			double space_diff = (curr_word.topLeft().x() - prev_word.bottomRight().x());
			// The horizontal gap is measured in the current word's character widths. For example,
			// a gap of 12 with a width of 5 gives 2.4.
			double font_char_width = space_diff / curr_word.charWidth();
			
			// compute the lines between the last word and the current word based on the current character height
			double line_diff = (prev_word.bottomRight().y() - curr_word.topLeft().y()) / curr_word.charHeight();
			
			// if we are below the current line...
			if ((prev_line_top_left != null) && (((curr_line_top_left.x() - prev_line_top_left.x()) <= 0) || line_diff > 2)) {
				if (pageBuffer != null) {
					// print blank lines
					StringBuilder space_out = new StringBuilder("");
					// Writes ceil(line_diff)-1 newlines. For example, 3.2 gives 3 and 3.0 gives 2.
					// A distance of 1 or less adds an empty-string entry.
					for (int i = 1; i < line_diff; i++) {
						space_out.append(NEWLINE_STRING);
					}
					pageBuffer.add(new Word(null, space_out.toString(), prev_word.getPageNumber()));

					// print a new line character for a single line break
					if ((line_diff > lineBreakRatio) && (line_diff <= 1)) {
						pageBuffer.add(new Word(null, NEWLINE_STRING, prev_word.getPageNumber()));
					} else if ((line_diff <= lineBreakRatio) && ((curr_line_top_left.x() - prev_line_top_left.x()) <= 0)) {
						pageBuffer.add(new Word(null, NEWLINE_STRING, prev_word.getPageNumber()));
					}
					
					// set the position indentation for new line next time
					padIndent(pageBuffer, curr_word, indent_multiplier);
				}
			} else {
				if (pageBuffer != null) {
					// add spaces based on turning one line into multiple columns
					if (font_char_width <= maxSpaceCharWidths) {
						pageBuffer.add(new Word(null, " ", prev_word.getPageNumber()));
						outputLength += 1;
					} else if (font_char_width > 2) {
						double char_multiplier = ((curr_word.topLeft().x() / indent_multiplier) - outputLength);
						for (int i = 1; i < char_multiplier; i++) {
							pageBuffer.add(new Word(null, " ", prev_word.getPageNumber()));
							outputLength += 1;
						}
					}
				}
			}
		}
		if (pageBuffer != null) {
			pageBuffer.add(curr_word);
			// outputLength counts chars written on the current line. Column padding on that line
			// is measured from it.
			outputLength += curr_word.toString().length();
		}
		return curr_line_top_left;
	}

	private void padIndent(List pageBuffer, Word curr_word, double indentWidth)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // Writes ceil(x/indentWidth)-1 spaces. For example, x=30 and width 6 give 4 spaces.
        // outputLength restarts because a new line begins.
        double char_multiplier = (curr_word.topLeft().x() / indentWidth);
		outputLength = 0;
		
		// set the line buffer to all spaces first
		// then, print out any new content
		for (int i = 1; i < char_multiplier; i++) {
			pageBuffer.add(new Word(null, " ", curr_word.getPageNumber()));
			outputLength += 1;
		}
	}

}
