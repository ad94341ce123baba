package com.adobe.pdfjt.services.readingorder.impl;

import java.util.TreeMap;

/**
 * Data structure for grouping related items together.
 *
 */
class Group{
	/** keeps track of where/how this group was created */
	String key = "";
	
	/**
	 * Orientation of the break that produced this group.
	 */
	boolean vertical = false;
	
	/**  optional X position splitting the words of this group in two, -1 if unused */
	double threshold = -1;
	
	/* raw sets of leading and trailing edges */
	TreeMap <Double, TextLine> leadingRanges = new TreeMap <Double, TextLine> ();
	TreeMap <Double, TextLine> trailingRanges = new TreeMap <Double, TextLine> ();
	
	/*  words in this group */
	TreeMap <Double, SortedWord> words = new TreeMap <Double, SortedWord> ();
	
	/**
	 * Instantiate a group object with the given data
	 * 
	 * @param leadingRanges2
	 * @param lists
	 * @param words2
	 */
	public Group(TreeMap<Double, TextLine> leadingRanges2,
			TreeMap<Double, TextLine> lists, TreeMap<Double, SortedWord> words2) {
		// The maps are stored as given, so changes made through the getters reach the caller's
		// maps.
		this.leadingRanges = leadingRanges2;
		this.trailingRanges = lists;
		this.words = words2;
	}
	
	public TreeMap<Double, SortedWord> getWords() {
		return words;
	}
	
	public TreeMap <Double, TextLine> getTrailingRanges() {
		return trailingRanges;
	}
	
	public TreeMap <Double, TextLine> getLeadingRanges() {
		return leadingRanges;
	}
	
	/**
	 * Each split appends "1" or "2" to the parent key. In a String-keyed TreeMap, lexicographic
	 * order follows the split path: "1" < "12" < "2".
	 */
	public void setKey (String key) {
		this.key = key;
	}
	
	public String getKey () {
		return key;
	}
	
	public void setThreshold (double val) {
		this.threshold = val;
	}
	
	public double getThreshold () {
		return this.threshold;
	}
	
	public boolean isVertical () {
		return this.vertical;
	}
	
	public void setVertical (boolean vertical) {
		this.vertical = vertical;
	}
	
	/**
	 * @return the group as text (string), using the words in this Group object
	 */
	public String toString () {
		// Every word is followed by a space, including the last; an empty group falls back to
		// Object.toString.
		if (words!=null && !words.isEmpty()) {
			StringBuilder strB = new StringBuilder();
			for (SortedWord sw : words.values()) {
				strB.append(sw.toString()+" ");
			}
			return strB.toString();
		}
		return super.toString();
	}
}
