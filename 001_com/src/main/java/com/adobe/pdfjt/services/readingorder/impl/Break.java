/*
 * Holds the measurements of one gap between text ranges: its length, its start and end positions,
 * whether it is vertical, the words on each side and a boundary. The constructor fixes these core
 * values, and the setters later attach four surrounding words.
 */
package com.adobe.pdfjt.services.readingorder.impl;

import com.adobe.pdfjt.services.textextraction.Word;

/**
 * Internal data structure, representing the information about a break.
 *
 */
class Break {
	/** Length of the break. */
	double	length	= -1L, start = -1L, end = -1L;
	/**
	 * The only constructor assigns every field above and this one, so these defaults never remain
	 * in a constructed object.
	 */
	boolean vertical = true;
	Word startWord = null, endWord = null;
	Boundary boundary = null;

	/**
	 * These four stay null until their setters run, because the constructor does not take them.
	 */
	Word topWord = null, bottomWord = null, leftWord = null, rightWord = null;

	public Break(double length, double start, double end, boolean vertical, Word startWord, Word endWord, Boundary boundary) {
		this.length = length;
		this.start = start;
		this.end = end;
		this.vertical = vertical;
		this.startWord = startWord;
		this.endWord = endWord;
		this.boundary = boundary;
	}

	public boolean isVertical() {
		return vertical;
	}

	public double getStart() {
		return start;
	}

	public double getEnd() {
		return end;
	}

	public void setTopWord(Word topWord) {
		this.topWord = topWord;
	}

	public void setBottomWord(Word bottomWord) {
		this.bottomWord = bottomWord;
	}
	
	public void setLeftWord (Word leftWord) {
		this.leftWord = leftWord;
	}
	
	public void setRightWord (Word rightWord) {
		this.rightWord = rightWord;
	}

	public double getLength() {
		return length;
	}

	public Word getStartWord() {
		return startWord;
	}
	
	public Word getEndWord() {
		return endWord;
	}
}
