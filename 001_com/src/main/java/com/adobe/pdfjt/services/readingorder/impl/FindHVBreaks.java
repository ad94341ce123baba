package com.adobe.pdfjt.services.readingorder.impl;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASQuad;
import com.adobe.pdfjt.services.textextraction.Word;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * Finds horizontal and vertical breaks in text and splits the words into groups accordingly.
 *
 */
public class FindHVBreaks {
	/** Collects groups recursively during processDetermineBreaks() */
	public TreeMap<String, Group> allGroupsWithPrior = new TreeMap<String, Group>();
	/** Collects all valid breaks during processDetermineBreaks() */
	ArrayList<Break> bestBreaks = new ArrayList<Break>();

	/**
	 * Builds ranges along X from the leading list and along Y from the trailing list, then splits
	 * them recursively. Each final group goes into allGroupsWithPrior under its key. With no
	 * usable break, the whole input becomes the single group "1".
	 */
	public void processDetermineBreaks(  TreeMap<Double, SortedWord> leadingList,
			TreeMap<Double, SortedWord> trailingList
	) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		TreeMap<Double, TextLine> leadingRanges = new TreeMap<Double, TextLine>();
		TreeMap<Double, TextLine> trailingRanges = new TreeMap<Double, TextLine>();
		determineRanges(leadingList, leadingRanges, true);
		determineRanges(trailingList, trailingRanges, false);

		ArrayList<Group> groups = collectGroups(leadingRanges, trailingRanges, "");

		if (groups.isEmpty()) {
			Entry<Double, TextLine> en;
			Iterator<Entry<Double, TextLine>> it = leadingRanges.entrySet().iterator();
			TreeMap<Double, SortedWord> tmp = new TreeMap<Double, SortedWord>();
			while (it.hasNext()) {
				en = it.next();
				// Range words are keyed by gibsonOrder, so merging them restores that order; words
				// sharing an order value overwrite each other.
				tmp.putAll(en.getValue().getSortedWords());
			}
			Group group = new Group (leadingRanges, trailingRanges, tmp);

			allGroupsWithPrior.put("1", group);
		}
		else {
			breakGroups( groups );
		}
		
	}
	
	/**
	 * A group becomes final when splitting it again yields one subgroup or none; otherwise each
	 * subgroup is split further. Groups with an empty leading or trailing range map are dropped,
	 * because findBreaks reads firstKey on both maps.
	 */
	private void breakGroups (ArrayList<Group> groups) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		for (int i=0; i<groups.size(); i++) {
			Group group = groups.get(i);
			if (group.getLeadingRanges().size() > 0 && group.getTrailingRanges().size() > 0) {
				ArrayList<Group> tmp = collectGroups (group.getLeadingRanges(), group.getTrailingRanges(), group.getKey());
				if ( !groups.isEmpty() && tmp.size()==1 ) {
					allGroupsWithPrior.put(group.getKey(), group);
				}
				else {
					breakGroups ( tmp );
				}
				if (tmp.isEmpty()) {
					allGroupsWithPrior.put(group.getKey(), group);
				}
			}
		}
	}

	/**
	 * Each verified break splits off one side into groups and keeps the other as the remainder,
	 * which the next break in the map splits in turn.
	 */
	private ArrayList<Group>  collectGroups (
			TreeMap<Double, TextLine> leadingRanges, 
			TreeMap<Double, TextLine> trailingRanges,
			String prior
	) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
			TreeMap<Double, Break> breaks = findBreaks(leadingRanges, trailingRanges, null);

			ArrayList<Group> groups = new ArrayList<Group>();
			if (breaks != null) {
				Set<Entry<Double, Break>> e = breaks.entrySet();
				Iterator<Entry<Double, Break>> it = e.iterator();
				Entry<Double, Break> en;
				Break br;
				Group gr = null;

				//Cycle through all of the (start, Break) pairs returned from findBreaks
				while (it.hasNext()) {
					en = it.next();
					br = en.getValue();
					if (verifyBreak (br)) {
						bestBreaks.add(br);
						gr = breakIntoGroups(br, leadingRanges, trailingRanges, groups, prior);
						// Keys grow by one digit per split. From prior "", a vertical break adds
						// "1" and keeps "2"; the next vertical break adds "21" and keeps "22".
						prior = gr.getKey();
						if (br.isVertical()) {
							leadingRanges = gr.getLeadingRanges();
						}
						else {
							trailingRanges = gr.getTrailingRanges();
						}
					}
				}
				// The remainder after the last break is added only here, so without this call its
				// words would vanish. If no break verified, gr is null and the result stays empty.
				addTrailingGroup (gr, groups);
			}
			
			return groups;
	}

	private void addTrailingGroup (
			Group gr, 
			ArrayList<Group> groups
		) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		//Collect the remaining part
		if (gr != null) {
			TreeMap<Double, SortedWord> tmp2;
			// Only one range map of the remainder was replaced during splitting, so both maps are
			// rebuilt from its words.
			TreeMap<Double, TextLine> leadingRanges2 = new TreeMap<Double, TextLine>();
			TreeMap<Double, TextLine> trailingRanges2 = new TreeMap<Double, TextLine>();

			//Trailing first
			tmp2 = alignWords (gr.getWords(), false);
			determineRanges (tmp2, trailingRanges2, false);

			//Then leading
			tmp2 = alignWords (gr.getWords(), true);
			determineRanges (tmp2, leadingRanges2, true);

			// Words without bounding quads are dropped by alignWords; if nothing is left on either
			// axis, no group is added.
			if ( !leadingRanges2.isEmpty() && !trailingRanges2.isEmpty() ) {
				Group grTmp = new Group (leadingRanges2, trailingRanges2, gr.getWords());
				grTmp.setKey (gr.getKey());
				grTmp.setVertical(gr.isVertical());
				groups.add(grTmp);
			}
		}
	}

	/**
	 * Verify that the given data structure defines a valid
	 *   break.
	 */
	protected boolean verifyBreak(Break br) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// A break is valid only if both neighbouring words have at most one quad, non-negative
		// per-character width and height, and a gap that is large against their size.
		if (br==null)
			return false;

		//Extract relevant data
		double	length	= br.getLength();
		boolean	vertical = br.isVertical();

		//Char width of the leading and trailing words
		Word 	one = br.getStartWord();

		if (one.getBoundingQuads().size() > 1) {
			return false;
		}
		
		double	sumOneW	= charW (one);
		double	sumOneH	= charH (one);
		
		//They should be valid
		if (sumOneW < 0 || sumOneH < 0) {
			return false;
		}

		Word 	two = br.getEndWord();
		if (two.getBoundingQuads().size() > 1) {
			return false;
		}
		double	sumTwoW	= charW (two);
		double	sumTwoH	= charH (two);
 
		//Again, they should be valid
		if (sumTwoW < 0 || sumTwoH < 0)
			return false;

		/*
		 * The gap has to be large compared to the character size of the words next to it.
		 */
		if (vertical) {
			// Vertical: both heights must be positive, and the gap must exceed twice the
			// per-character width of either word. For "abc" 18 wide, charW is 6, so the gap must
			// exceed 12.
			if (sumOneH > 0 && sumTwoH > 0 && (length > sumOneW*2.0 || length > sumTwoW*2.0)) {
				return true;
			}
			return false;
		}
		else {
			try {
				// Horizontal: false when either height is not positive, or the gap is at most 0.7
				// times both heights. For heights 10 and 12 the gap must exceed 7.
				if (!(sumOneH > 0) || !(sumTwoH > 0)
						|| !(length > sumOneH*.7) && !(length > sumTwoH*.7)
						&& (!(length > sumOneH*.7) && !(length > sumTwoH*.7)
							|| one.getCharacters().get(0).getFont().getAFEFont() != null
							&& one.getCharacters().get(0).getFont().getAFEFont().equals(two.getCharacters().get(0).getFont().getAFEFont()))) {
					return false;
				}
				return true;
			} catch (FontLoadingException e) {
				// Callers declare only the PDF exception types, so the font loading error is
				// wrapped.
				throw new PDFInvalidDocumentException(e);
			}
		}
	} //End verifyBreak

	/**
	 * Use the given break to produce groups
	 * 
	 * @param br
	 * @param leadingList
	 * @param trailingList
	 * @return Group
	 */
	protected Group  breakIntoGroups (Break br, TreeMap<Double, TextLine> leadingList, TreeMap<Double, TextLine> trailingList, ArrayList<Group> groups, String prior) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		// Adds one half to groups and returns the other half for further splitting. A vertical
		// break returns side "2"; a horizontal one returns side "1". Only the map on the break's
		// axis is split directly; the other is rebuilt from the words of each side.
		Group gr;
		TreeMap<Double, TextLine> leadingRanges1 = new TreeMap<Double, TextLine>();
		TreeMap<Double, TextLine> lists1 = new TreeMap<Double, TextLine>();
		TreeMap<Double, TextLine> leadingRanges2 = new TreeMap<Double, TextLine>();
		TreeMap<Double, TextLine> lists2 = new TreeMap<Double, TextLine>();
		TreeMap<Double, SortedWord> tmp1 = new TreeMap<Double, SortedWord>();
		TreeMap<Double, SortedWord> tmp2 = new TreeMap<Double, SortedWord>();

		//If this is a vertical break
		if (br.isVertical()) {
			//Collect leading and trailing words based on the break
			splitByBreak (br, leadingList, leadingRanges1, leadingRanges2, tmp1, tmp2);
			//Here we switch the order of our items
			determineRanges(alignWords (tmp1, !br.isVertical()), lists1, false);
			gr = new Group (leadingRanges1, lists1, tmp1);
			gr.setVertical(br.isVertical());
			gr.setKey(prior + "1");

			groups.add(gr);
			determineRanges(alignWords (tmp2, !br.isVertical()), lists2, false);
			gr = new Group (leadingRanges2, lists2, tmp2);
			gr.setVertical(br.isVertical());
			gr.setKey(prior + "2");
		}
		//If this is a horizontal break
		else {
			//Collect leading and trailing items accordingly
			splitByBreak (br, trailingList, lists1, lists2, tmp1, tmp2);

			//Make sure we identify the leading and trailings words beyond the break
			determineRanges(alignWords (tmp1, !br.isVertical()), leadingRanges1, true);
			gr = new Group (leadingRanges1, lists1, tmp1);
			gr.setVertical(br.isVertical());
			gr.setKey(prior + "1");

			//Now for the remaining group
			determineRanges(alignWords (tmp2, !br.isVertical()), leadingRanges2, true);
			Group gr2= new Group (leadingRanges2, lists2, tmp2);
			gr2.setVertical(br.isVertical());
			gr2.setKey(prior + "2");

			// For horizontal breaks the added group is side "2"; side "1" goes back to the caller.
			groups.add(gr2);
		}

		return gr;
	}

	/**
	 * Separate the lists of leading/trailing words into two groups based on the given break
	 * 
	 * @param br
	 * @param leadingList
	 * @param leadingRanges1
	 * @param leadingRanges2
	 * @param tmp1
	 * @param tmp2
	 */
	private void splitByBreak(Break br, TreeMap<Double, TextLine> leadingList,
			TreeMap<Double, TextLine> leadingRanges1,
			TreeMap<Double, TextLine> leadingRanges2,
			TreeMap<Double, SortedWord> tmp1,
			TreeMap<Double, SortedWord> tmp2) {
		
		// Whole ranges go to one side: each range's position is compared with the break's
		// midpoint. With start 100 and end 140 the midpoint is 120. A vertical break sends
		// positions below 120 to side 1; a horizontal break sends positions above 120 to side 1.
		Set< Entry<Double, TextLine> > hmm = leadingList.entrySet();
		Entry<Double, TextLine> hmm2;
		Iterator< Entry<Double, TextLine> > ha;
		double pt, midpoint;
		ha = hmm.iterator();
		while (ha.hasNext()) {
			hmm2 = ha.next();
			TextLine wordsWV = hmm2.getValue();

			pt = wordsWV.getPosition();
			midpoint = (br.getEnd() + br.getStart()) / 2;

			if (br.isVertical() ? pt < midpoint : pt > midpoint) {
				leadingRanges1.put (hmm2.getKey(), hmm2.getValue());
				tmp1.putAll(hmm2.getValue().getSortedWords());
			}
			else {
				leadingRanges2.put (hmm2.getKey(), hmm2.getValue());
				tmp2.putAll(hmm2.getValue().getSortedWords());
			}
		}
	}

	/**
	 * Verifies all breaks in the provided TreeMap<Double, Break>. If true, returns true, else false. 
	 * (Simply invokes verifyBreak() on each Break within the TreeMap)
	 * 
	 * @param breaks
	 * @return
	 */
	private boolean allBreaksValid (TreeMap<Double, Break> breaks) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		// An empty map passes.
		Iterator<Entry<Double, Break>> it = breaks.entrySet().iterator();
		Entry<Double, Break> bre;

		while (it.hasNext()) {
			bre = it.next();
			if (!verifyBreak (bre.getValue())) {
				return false;
			}
		}

		return true;
	}

	/** 
	 * From a set of lines, find the breaks
	 * 
	 * @param leadingList
	 * @param trailingList
	 * 
	 * @return breaks, or null if none were found
	 */
	private TreeMap<Double, Break> findBreaks(TreeMap<Double, TextLine> leadingList, TreeMap<Double, TextLine> trailingList, Break prior) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		//Without ranges on both axes there is nothing to break
		if (leadingList.isEmpty() || trailingList.isEmpty()) {
			return null;
		}

		//Then proceed with the processing, determining text ranges and breaks, each Break containing all the information we need
		Boundary	boundary	= computeBoundary(leadingList, trailingList);

		//Searching for the first (in vertical) representative break
		TreeMap<Double, Break> breaks = findBestBreak (leadingList, true, prior, boundary);

		//save temporarily
		TreeMap<Double, Break> tmpBreaks = breaks;

		//Did we get any results?
		if (!breaks.isEmpty()) {
			// The best leading-axis break seeds the trailing pass. Whichever break is longest
			// there sets the rounded length and orientation of the returned set. The seed itself
			// is included only if it passes verifyBreak.
			return findBestBreak (trailingList, false, breaks.get(breaks.firstKey()), boundary);
		}

		//Otherwise, try the trailing list
		breaks = findBestBreak (trailingList, false, prior, boundary);

		//Verify the breaks
		if (!breaks.isEmpty() && allBreaksValid (breaks)) {
			return breaks;
		}

		//If that didn't work, use our original breaks
		if (!tmpBreaks.isEmpty()) {
			return tmpBreaks;
		}
		return null;
	}


	/**
	 * Finds the 'best' (most representative) break among a set
	 * of groups, and returns all breaks accordingly
	 * 
	 * @param leadingList
	 * @param firstPass
	 * @param (Break) previous
	 * @param (Boundary) boundary
	 * @return (needs to be verified)	A set of breaks accordingly
	 */
	protected TreeMap<Double, Break> findBestBreak(TreeMap<Double, TextLine> leadingList,
			boolean firstPass, Break previous, Boundary boundary) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		// The gap between each range's end and the next range's start is a candidate. The longest
		// one, by strict comparison so the earliest wins ties, fixes a rounded length. Every
		// candidate of that rounded length and orientation is returned. For gaps 12.3, 30.4 and
		// 29.6, both 30.4 and 29.6 round to 30 and are returned.
		TextLine	currentRangeR = null, lastRangeR = null;
		Word		rangeEndW = null;
		double		currentStart = -1, lastEnd = -1;

		Entry<Double, TextLine>	mStartRangeEntry;
		Iterator<Entry<Double, TextLine>>	startRangeIt = leadingList.entrySet().iterator();

		ArrayList<Break> breaks = new ArrayList<Break> ();
		if (previous != null && verifyBreak (previous)) {
			breaks.add(previous);
		}
		
		while (startRangeIt.hasNext()) {
			mStartRangeEntry = startRangeIt.next();
			currentStart =mStartRangeEntry.getKey();
			currentRangeR = mStartRangeEntry.getValue();

			if (lastEnd != -1) {
				Break	br = new Break(currentStart - lastEnd, lastEnd, currentStart, firstPass, rangeEndW, currentRangeR.getFirstWord(), boundary);
				//Some extra settings
				if (firstPass) {
					br.setTopWord(lastRangeR.getUpWord());
					br.setLeftWord(lastRangeR.getDownWord());
					br.setBottomWord(currentRangeR.getLeftWord());
					br.setRightWord(currentRangeR.getRightWord());
				}
				else {
					br.setTopWord(lastRangeR.getRightWord());
					br.setBottomWord(lastRangeR.getDownWord());
					br.setLeftWord(currentRangeR.getLeftWord());
					br.setRightWord(currentRangeR.getUpWord());
				}

				if (previous == null) {
					previous = br;
				}
				else if (previous.getLength() < (currentStart - lastEnd)) {
					// The best candidate may be the seed passed in as previous, even when that
					// seed failed verification.
					previous = br;
				}

				breaks.add(br);
			}
			//The next break starts where this range ends
			lastEnd	= currentRangeR.getPosition();
			rangeEndW	= currentRangeR.getLastWord();
			lastRangeR = currentRangeR;
		} //End while

		TreeMap<Double, Break> results = new TreeMap<Double, Break>();

		if (previous != null) {
			//Get rounded value of break
			int  bestBreakRounded = Math.round( (float) (previous.getLength()) );
			//Look for other breaks with the same rounded value.
			for (int i=0; i<breaks.size(); i++) {
				Break br = breaks.get(i);
				int tmp = Math.round( (float) (br.getLength()) );
				if (tmp == bestBreakRounded && br.isVertical() == previous.isVertical()) {
					// Keyed by start, so breaks sharing a start keep only the last one.
					results.put(br.getStart(), br);
				}
			}
		}

		return results;
	}

	/**
	 *  Keys the words by the X or Y coordinate of their top left corner.
	 * 
	 * @param words
	 * @param onX
	 * @return
	 */
	protected TreeMap<Double, SortedWord> alignWords (TreeMap<Double, SortedWord> words, boolean onX) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		// Words without bounding quads are left out.
		TreeMap<Double, SortedWord> tmp = new TreeMap<Double, SortedWord>();
		Iterator<Entry<Double, SortedWord>> mCharacterWV;
		Entry<Double, SortedWord> charWVEntry;
		SortedWord characterWV;
		double	tmpValue=0;
		
		mCharacterWV = words.entrySet().iterator();

		while (mCharacterWV.hasNext()) {
			charWVEntry = mCharacterWV.next ();
			characterWV = charWVEntry.getValue();

			ASCoordinate tmpM = topLeft(characterWV.word());
			tmpValue=-1.0;
			
			if (tmpM != null) {
				if (onX) {
					tmpValue = tmpM.x();
				}
				else {
					tmpValue = tmpM.y();
				}

				// Moves a colliding key by 1e-5 steps until it is free, so words sharing a
				// coordinate all survive. Two words at x=72.0 get keys 72.0 and 72.00001, in input
				// order.
				while (tmp.containsKey(tmpValue)) {
					tmpValue += 1e-5;
				}
				
				tmp.put(tmpValue, characterWV); 
			}
		} //End while
		
		return tmp;
	}

	/**
	 * Stores on the line its first word, the last word of its first line, the first word
	 * of its last line and its last word. A new line starts where the X coordinate decreases.
	 * 
	 * @param line
	 */
	private void setBoundaryWords (TextLine line) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		ASCoordinate last = null;
		Word prevword = null;
		Word lastLineStart = null;
		Word firstWord = null;
		Word firstLineEnd = null;
		boolean inFirstLine = false;

		for (SortedWord sortedWord : line.getSortedWords().values()) {
			ASCoordinate current = topLeft (sortedWord.word());
			if (prevword == null) {
				firstWord = sortedWord.word();
				inFirstLine = true;
			}
			else if (current.x() < last.x()) {
				// Every decrease in X counts as a new line. A single-line range leaves
				// firstLineEnd and lastLineStart null.
				lastLineStart = sortedWord.word();
				if (inFirstLine) {
					firstLineEnd = prevword;
					inFirstLine = false;
				}
			}
			last = current;
			prevword = sortedWord.word();
		}

		line.setLeftWord(firstWord);
		line.setRightWord(firstLineEnd);
		line.setUpWord(lastLineStart);
		line.setDownWord(prevword);
	}

	/**
	 * Groups the words into ranges along the X or Y axis, keyed by the start of each range
	 * 
	 * @param list
	 * @param ranges
	 * @param onX
	 * 
	 */
	protected void determineRanges (TreeMap<Double, SortedWord> list, TreeMap<Double, TextLine> ranges, boolean onX)  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Sweeps words in key order and merges a word into the current range while its start does
		// not exceed the range end. Words spanning [10,20], [18,30] and [35,40] on X give range 10
		// ending at 30 and range 35 ending at 40.
		Iterator<Entry<Double, SortedWord>> mCharacterWV;
		Entry<Double, SortedWord> charWVEntry;
		SortedWord characterWV;
		
		mCharacterWV = list.entrySet().iterator();
		double 		start = -1, end =-1;
		double 		tmpStart, tmpEnd;
		TreeMap<Double, SortedWord> currentWords = new TreeMap<Double, SortedWord>();
		Word wordOfRangeStart = null, wordOfRangeEnd = null;

		while (mCharacterWV.hasNext()) {

			//Get the next entry
			charWVEntry = mCharacterWV.next();
			characterWV = charWVEntry.getValue();
			
			//Get the coordinates for this entry
			Word tmp = characterWV.word();
			ASCoordinate tmpM = topLeft (tmp);
			ASCoordinate tmpN = bottomRight (tmp);

			tmpStart = -1; 
			tmpEnd = -1;
			
			if (onX) {
				tmpStart = tmpM.x();
				tmpEnd = tmpN.x();
			}
			else {
				tmpStart = tmpM.y();
				tmpEnd = tmpN.y();
			}
			
			//If it's the first entry, start new range
			if (start == -1 && end ==-1) {
				// Both values at -1 mark that no range has been opened yet.
				wordOfRangeStart = tmp;
				wordOfRangeEnd = tmp;
				start = tmpStart;
				end = tmpEnd;
			}

			//If outside any range, save the old and start new
			else if( (tmpStart>end)) {
				//The rangePackage collects the range end, its first word, its last word and its list of words
				TextLine rangePackage = new TextLine(end, wordOfRangeStart, wordOfRangeEnd, currentWords);
				setBoundaryWords (rangePackage);
				ranges.put(start, rangePackage);
				currentWords = new TreeMap<Double, SortedWord>();
				wordOfRangeStart = tmp;
				wordOfRangeEnd = tmp;
				start = tmpStart;
				end = tmpEnd;
			}
			
			//Should be good to use this word
			else {
				// A word lying fully inside the range leaves its end and end word unchanged.
				if (tmpStart == end) {
					end = tmpEnd;
					wordOfRangeEnd = tmp;
				}
				else if (tmpEnd > end) {
					end = tmpEnd;
					wordOfRangeEnd = tmp;
				}
			}
			

			// Within a range, words are keyed by gibsonOrder, not by coordinate.
			currentWords.put( (double) characterWV.gibsonOrder(), characterWV );
		}

		// Flushes the last open range; an empty input adds none.
		if (wordOfRangeEnd != null && wordOfRangeStart != null) {
			TextLine rangePackage = new TextLine(end, wordOfRangeStart, wordOfRangeEnd, currentWords);
			setBoundaryWords (rangePackage);
			ranges.put(new Double(start), rangePackage);
		}
	}

	/** Used to store the starting frequencies of left-aligned words */
	HashMap<Double, Integer> startingFrequencies = new HashMap<Double, Integer>();

	public void setStartingFrequency (HashMap<Double, Integer> frequencies) {
		startingFrequencies = frequencies;
	}
	/**
	 * Sets a threshold on the groups that contain a left-aligned starting position in their middle
	 * 
	 * @param groups
	 */
	public void breakWithStartingFreqs (  TreeMap<String, Group> groups)
	{
		// Replacing the value of an existing key in a TreeMap is not a structural change, so put
		// inside this iteration is allowed.
		Set<Entry<String, Group>>	mGroupsEntrySet	= groups.entrySet();
		Iterator<Entry<String, Group>> mGroupsIterator = mGroupsEntrySet.iterator();
		Entry<String, Group> mGroupEntry;
		Group mGroup;

		while (mGroupsIterator.hasNext()) {
			mGroupEntry = mGroupsIterator.next();
			mGroup = mGroupEntry.getValue();

			//If we have any data (starting frequencies) and this group is big enough to do the proposed algorithm
			if (!startingFrequencies.isEmpty() && mGroup.getWords().size()*.25 > (Integer) startingFrequencies.values().toArray()[0]) {
				// Both ends are taken from the leading ranges: the last range's position and the
				// first range's key. An empty leading map throws NoSuchElementException.
				Object leadingRangeKey	= mGroup.getLeadingRanges().lastKey();
				Object trailingRangeKey	= mGroup.getLeadingRanges().firstKey();
				double 	leadingRangePosition = mGroup.getLeadingRanges().get(leadingRangeKey).getPosition();
				double  trailingRangePosition = (Double) trailingRangeKey;

				Set<Entry<Double, Integer>>		mPositionEntrySet = startingFrequencies.entrySet();
				Iterator<Entry<Double, Integer>> 	it2 = mPositionEntrySet.iterator();
				Entry<Double, Integer>			mPositionEntry;
				double 					leadingPos, mid, adjusted;

				while (it2.hasNext()) {
					mPositionEntry = it2.next();
					leadingPos = mPositionEntry.getKey();
					mid = (trailingRangePosition + leadingRangePosition)/2.;
					// Window of ±4% of the span around its middle. For 72 to 540 the mid is 306
					// and the window is ±18.72. If several positions match, the last one iterated
					// wins.
					adjusted = .04*Math.abs(leadingRangePosition - trailingRangePosition);
					//If we have a left-aligned starting position that falls in the middle of the leading and trailing range for this group
					if ( leadingPos > mid - adjusted && leadingPos < mid + adjusted) {
						//Set the threshold to the left-aligned starting position, MINUS 2
						mGroup.setThreshold(leadingPos - 2.);
						groups.put(mGroupEntry.getKey(), mGroup);
					}
				}
			}
		}
	}

	int charCount = 0;
	List<Word> currentLine = new ArrayList<Word>();
	

	public List<List<List<Word>>> getWordsInPage() {
		return wordsByPage;
	}
	
	List<List<List<Word>>> wordsByPage = new ArrayList<List<List<Word>>>();
	List<List<Word>> lines = new ArrayList<List<Word>>();

	/**
	 * @param groups
	 * @param list a list of Word objects (can be null, in which case it will not be used)
	 */
	public void printReadingOrderText(  TreeMap<String, Group> groups, List<Word> list)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Each group emits its words, then "\n\n". With a threshold, words ending left of it come
		// first, then "\n", then the words at or right of it.
		Group mGroup;
		Iterator<SortedWord> mCharIterator;
		Entry<String, Group> mGroupsEntry;
		Entry<Double, SortedWord> mCharEntry;
		SortedWord mSortedWord;
		Iterator<Entry<String, Group>> mGroupsIterator = groups.entrySet().iterator();
		ASCoordinate candidate = null, last = null;
		Word prevword = null;

		while (mGroupsIterator.hasNext()) {
			mGroupsEntry = mGroupsIterator.next();
			mGroup = mGroupsEntry.getValue(); //So let's go through each Group
			// Lines are restarted per group, so each wordsByPage entry holds one group's lines.
			lines = new ArrayList<List<Word>>();

			mCharIterator = mGroup.getWords().values().iterator();

			last  = null;
			candidate = null;

			if (resolveHyphenation && pendingHyphen) {
				//Add the pending word from the previous group
				if (prevword != null) {
					list.add(prevword);
					charCount += prevword.toString().length();
					currentLine.add(prevword);
					pendingHyphen = false;
				}
		}
			while (mCharIterator.hasNext()) {
				mSortedWord = mCharIterator.next();
			
				if (mGroup.getThreshold() != -1) {
					if (bottomRight(mSortedWord.word()).x() < mGroup.getThreshold()) {
						last = appendWord (list, candidate, prevword, mSortedWord);
					}
				}
				else {
					last = appendWord (list, candidate, prevword, mSortedWord);
				}

				// Keeps the previous top-left so appendWord can see X step back, which marks a new
				// line.
				candidate = last;

				//Set the prevword variable and the last coordinate
				prevword	= mSortedWord.word();
			}

			if (mGroup.getThreshold() != -1) {
				if (list != null && prevword != null) {
					list.add( new Word (null, "\n", prevword.getPageNumber()));
					currentLine.add( new Word (null, "\n", prevword.getPageNumber()));
					lines.add(currentLine);
					currentLine = new ArrayList<Word>();
				}
				if (resolveHyphenation && pendingHyphen) {
					//Add the pending word from the previous group
					if (prevword != null) {
						list.add(prevword);
						charCount += prevword.toString().length();
						currentLine.add(prevword);
						pendingHyphen = false;
					}
			}
				// Reset so the second pass does not measure its first gap against the last word of
				// the first pass.
				last  = null;
				prevword = null;
				candidate = null;
				for (Iterator<Entry<Double, SortedWord>> mCharIterator2 = mGroup.getWords().entrySet().iterator(); mCharIterator2.hasNext();) {
					mCharEntry = mCharIterator2.next();
					mSortedWord = mCharEntry.getValue();

					if (bottomRight(mSortedWord.word()).x() >= mGroup.getThreshold()) {
						candidate = appendWord(list, last, prevword, mSortedWord);
					}

					last = candidate;
					prevword = mSortedWord.word();
				}
			}

			// When list is null, nothing is appended here and currentLine carries over to the next
			// call.
			if (list != null && prevword != null) {
				list.add( new Word (null, "\n\n", prevword.getPageNumber()));
				currentLine.add( new Word (null, "\n\n", prevword.getPageNumber()));
				lines.add(currentLine);
				currentLine = new ArrayList<Word>();
			}
			wordsByPage.add(lines);
		}
	}
	
	boolean pendingHyphen = false;
	boolean resolveHyphenation = false;
	String prefix = "";
	
	public void setResolveHyphenation (boolean resolve) {
		this.resolveHyphenation = resolve;
	}

	private ASCoordinate appendWord(List<Word> list, ASCoordinate last,Word prevword, SortedWord mSortedWord) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		ASCoordinate candidate = topLeft(mSortedWord.word());
		BreakIterator.getAvailableLocales();
		
		if (prevword != null) {
			double whiteSpaceDetermination = topLeft(mSortedWord.word()).x() - bottomRight(prevword).x();

			// No separator when the gap rounds to 0, or is positive and below 0.28 character
			// widths. With charW 5, gaps under 1.4 join. An overlap of at most 1 that is under
			// half a character width also joins.
			if (Math.round(whiteSpaceDetermination)==0 || whiteSpaceDetermination>0 && whiteSpaceDetermination < charW (mSortedWord.word())*.28) { 	
				//Small gap: no separator
			}
			else if (whiteSpaceDetermination>=-1  && whiteSpaceDetermination<0 && -whiteSpaceDetermination < charW (mSortedWord.word()) *.5) { 
				//Slight overlap: no separator
			}
			else if (last == null || candidate.x() - last.x() >= 0) {
				// X did not go back, so the words sit on one line and get a space.
				if (list != null && currentLine != null) {
					list.add( new Word(null, " ", prevword.getPageNumber()));
					currentLine.add( new Word(null, " ", prevword.getPageNumber()));
				}
				charCount++;
			}
			else {
				// X went back: list gets "\n" while currentLine gets " ", and the line is closed.
				if (list != null) {
					list.add( new Word(null, "\n", prevword.getPageNumber()));
					currentLine.add( new Word(null, " ", prevword.getPageNumber()));
					lines.add(currentLine);
					currentLine = new ArrayList<Word>();
				}
				charCount++;
			}
		}

		if (list != null) {
			list.add(mSortedWord.word());
			currentLine.add(mSortedWord.word());
		}

		charCount += mSortedWord.word().toString().length();
		return candidate;
	}
	
	/**
	 * Both maps must be non-empty; TreeMap.firstKey and lastKey throw NoSuchElementException
	 * otherwise.
	 */
	private Boundary computeBoundary (TreeMap<Double, TextLine> leadingList, TreeMap<Double, TextLine> trailingList) {
		double leadingMin 	= leadingList.firstKey();
		double leadingMax 	= leadingList.get(leadingList.lastKey()).getPosition();
		double trailingMin	= trailingList.firstKey();
		double trailingMax	= trailingList.get(trailingList.lastKey()).getPosition();

		return new Boundary (leadingMin, leadingMax, trailingMin, trailingMax);
	}
	
	public ArrayList<Break> getBestBreaks () {
		return bestBreaks;
	}
	
	/**
	 * Returns the top left coordinate of the word. 
	 * If the word has multiple bounding boxes, then the top left coordinate of first box is returned
	 * 
	 * @param mword
	 * @return top left coordinate, or null if the word has no bounding box
	 */
	protected ASCoordinate topLeft (Word mword) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		List<?> bboxes = mword.getBoundingQuads();
		ASCoordinate tmpM = null;

		if ( bboxes != null && !bboxes.isEmpty()) {
			ASQuad 			bbox = (ASQuad) bboxes.get (0);
			tmpM = bbox.p1();
		}
		return tmpM;
	}

	/**
	 * Returns the Bottom right coordinate of the word. 
	 * If the word has multiple bounding boxes, then the Bottom right coordinate of first box is returned
	 * 
	 * @param mword
	 * @return bottom right coordinate, or null if the word has no bounding box
	 */
	protected ASCoordinate bottomRight (Word mword) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		List<?> bboxes = mword.getBoundingQuads();
		ASCoordinate tmpN = null;

		if ( bboxes != null && !bboxes.isEmpty()) {
			ASQuad 			bbox = (ASQuad) bboxes.get (0);
			tmpN = bbox.p3();
		}
		return tmpN;
	}
	
	protected double charW(Word mword) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		ASCoordinate tmpM = topLeft (mword);
		ASCoordinate tmpN = bottomRight (mword);
		
		// Width per character of the first quad. An empty word string divides by zero and yields
		// Infinity or NaN, not an exception.
		return ((tmpN.x() - tmpM.x())/mword.toString().length());
	}

	protected double charH(Word mword) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		ASCoordinate tmpM = topLeft (mword);
		ASCoordinate tmpN = bottomRight (mword);
		
		// Its sign depends on which of p1 and p3 has the larger Y; verifyBreak rejects negative
		// values.
		return ((tmpN.y() - tmpM.y()));
	}
}
