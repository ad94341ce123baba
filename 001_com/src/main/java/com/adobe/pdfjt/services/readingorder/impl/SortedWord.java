package com.adobe.pdfjt.services.readingorder.impl;

import com.adobe.pdfjt.services.textextraction.Word;

/**
 * Class to hold a word and its ordering. An object holding a word and its order
 *
 */
public class SortedWord {
	
	/** instance of Word object */
	Word word;
	
	/** order of the word */
	int order;
	
	/**
	 * @param word1 instance of Word object 
	 * @param order order of the word
	 */
	public SortedWord(Word word1, int order) {
		// determineRanges keys words by order within a range, so order sets reading order there;
		// equal orders collide.
		this.word = word1;
		this.order = order;
	}

	/**
	 * @return the Word
	 */
	public Word word() {
		return word;
	}

	/**
	 * @return the order of this word
	 */
	public int gibsonOrder() {
		return order;
	}
	
	public String toString () {
		// A null word prints as nothing.
		if (this.word == null)
			return "";
		return this.word.toString();
	}
}
