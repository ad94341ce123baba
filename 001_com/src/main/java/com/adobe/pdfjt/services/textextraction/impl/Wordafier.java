/*
 * Groups the characters of one page into Word objects for text extraction. The first constructor
 * sorts a page's text objects into horizontal, right-to-left-script and vertical character sets,
 * which buildWordList consumes by running buildHorizontalWords, reorderBidi and buildVerticalWords
 * in that order. The second constructor walks a StructureFinder and groups text objects per
 * block-level structure element into objectLists, which buildWords and buildSentenses consume
 * instead. Every path hands each character run to a reflectively loaded static break method when
 * that method was found, and otherwise to WordSplitter. spaceCharCodeCache, pendingCharacters and
 * readingOrderWords are instance state shared by these calls, and getReadingOrderList is only
 * filled once buildWordList has run.
 */
package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidStructureException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.content.processor.CharacterScript;
import com.adobe.pdfjt.pdf.content.processor.MarkedContentObject;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;
import com.adobe.pdfjt.pdf.content.processor.SimpleFontDataCache;
import com.adobe.pdfjt.pdf.content.processor.TextObject;
import com.adobe.pdfjt.pdf.content.processor.TextObjectList;
import com.adobe.pdfjt.pdf.content.processor.TextRun;
import com.adobe.pdfjt.pdf.content.processor.TextRunList;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureNode;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRole;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoleType;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureType;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureUtils;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import com.adobe.pdfjt.services.interchange.structure.StructureFinder;
import com.adobe.pdfjt.services.textextraction.Word;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Each instance serves one page, and its build methods read the state that its constructor
 * prepared.
 */
public class Wordafier {
	private PDFPage page;

	/**
	 * Holds one TextObjectList per structure block, in the order the blocks were found; the same
	 * list instance is re-added on every finder step, and the set keeps only its first insertion.
	 */
	private LinkedHashSet<TextObjectList> objectLists = new LinkedHashSet<TextObjectList>();

	private int pageNumber;

	/**
	 * Holds the input list for the plain constructor; buildWords and buildSentenses overwrite it
	 * with each entry of objectLists in turn.
	 */
	private TextObjectList textObjects;

	/**
	 * Maps an MCID to its marked content; only the structured constructor uses it.
	 */
	private HashMap<Integer, MarkedContentObject> markedContentById;

	/**
	 * Holds characters from horizontal runs, or from runs whose text is perpendicular to the
	 * writing direction, in proximityOrder after removeOverlaps.
	 */
	private List<PDFCharacter> horizontalCharacters;

	/**
	 * Holds characters from all other runs; because it is a TreeSet, two characters that
	 * readingOrder compares as equal keep only the first.
	 */
	private TreeSet<PDFCharacter> sortedCharacters;

	// Arabic, Hebrew and Thai characters that are attached to neighbouring words later.
	private List<PDFCharacter> rtlCharacters;

	// The characters pending to be appended to the text word
	private ArrayList<PDFCharacter> pendingCharacters;

	// Unsplit words in the order they were built.
	private List<Word> readingOrderWords;
	
	/**
	 * Sorts the copy of the horizontal characters that is handed to each WordAdjacencyInfo.
	 */
	static final CharacterSortComparator coordinateOrder = new CharacterSortComparator();

	private static final CharacterOrderComparator proximityOrder = new CharacterOrderComparator();

	private static final CharacterOriginComparator readingOrder = new CharacterOriginComparator();

	/**
	 * Orders the merged word lists in mergeWordLists.
	 */
	private static final WordOrderComparator wordOrder = new WordOrderComparator();

	/**
	 * Caches each font's space character code; a font whose code is null is looked up again each
	 * time, because get cannot tell a missing key from a stored null.
	 */
	private HashMap<PDFFont, byte[]> spaceCharCodeCache = new HashMap<PDFFont, byte[]>();

	/**
	 * Formats to exactly six fraction digits without grouping, for roundValue.
	 */
	private static final NumberFormat numberFormat;
	/**
	 * Becomes false when com.adobe.agl.text.BreakIterator cannot be loaded, which sends every
	 * build path to WordSplitter.
	 */
	private static boolean breakIteratorAvailable = true;
	/**
	 * Each of these four fields stays null unless its lookup in the static block succeeds, and
	 * each caller checks its own field before invoking it.
	 */
	private static Method horizontalWordsMethod = null;
	private static Method brokenWordsMethod = null;
	private static Method sentencesMethod = null;
	private static Method verticalWordsMethod = null;

	static
	{
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(6);
		numberFormat.setMinimumFractionDigits(6);
		numberFormat.setGroupingUsed(false);

		try
		{
			// Checks only that the class is present; no instance is created.
			Class.forName("com.adobe.agl.text.BreakIterator");
		} catch (ClassNotFoundException e1)
		{
			breakIteratorAvailable = false;
		}
		if (breakIteratorAvailable)
		{
			try {
				// Methods are looked up by exact parameter types and later invoked with a null
				// target, so they must be static. The lookups run in order, so a failure leaves
				// that field and all later ones null.
				Class aglWordBreakUtilClass = Class.forName("com.adobe.pdfjt.services.textextraction.impl.a");
				horizontalWordsMethod = aglWordBreakUtilClass.getDeclaredMethod("addBrokenHorizontalWords",List.class, ArrayList.class, String.class, CharacterScript.class, Integer.class);
				brokenWordsMethod = aglWordBreakUtilClass.getDeclaredMethod("addBrokenWords", List.class, ArrayList.class, String.class, CharacterScript.class, String.class, Integer.class);
				sentencesMethod = aglWordBreakUtilClass.getDeclaredMethod("addBrokenWordsInSentences", List.class, ArrayList.class, String.class, Integer.class);
				verticalWordsMethod = aglWordBreakUtilClass.getDeclaredMethod("addVerticalBrokenWords", List.class, ArrayList.class, String.class, Integer.class);
			}
			catch (Exception e1)
			{
				// A failed lookup is ignored, and callers fall back to WordSplitter for any field
				// left null.
				;
			}
		}
	}

	/**
	 * Matches text made only of ASCII letters; for example "Hello" matches while "can't" or
	 * "naïve" do not, and a match adds the word whole without splitting.
	 */
	private static final Pattern wordPattern = Pattern.compile("[a-zA-Z]+");

	/**
	 * When true, any separator character met after a word has started ends that word, whatever the
	 * font's space code.
	 */
	private boolean honourSpaces = false;

	public void setHonourSpaces(boolean honourSpaces) {
		this.honourSpaces = honourSpaces;
	}
	
	/**
	 * Is passed to every TextObjectList and TextObject that this class creates.
	 */
	private boolean useStructure = false;

	/**
	 * Collects and classifies characters at once, so textObjects must be non-null. Only this
	 * constructor fills the sets that buildWordList reads.
	 */
	public Wordafier(int pageNumber, TextObjectList textObjects, PDFPage page,boolean useStructure)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pageNumber = pageNumber;
		this.textObjects = textObjects;
		this.page = page;
		this.useStructure = useStructure;
		collectCharacters();
	}

	/**
	 * Fills objectLists only; the character sets used by buildWordList stay null here.
	 */
	public Wordafier(int pageNumber, HashMap<Integer, MarkedContentObject> markedContentById, PDFPage page,
			StructureFinder finder,boolean useStructure) throws PDFInvalidStructureException,
			PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pageNumber = pageNumber;
		this.markedContentById = markedContentById;
		this.page = page;
		this.useStructure = useStructure;
		collectStructuredObjects(finder);

	}

	/**
	 * Resolves the font's space code once per font, then the scaled width once per text run,
	 * storing it on the run so later characters of that run reuse it.
	 */
	double getSpaceWidth(PDFCharacter character) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFFont font = character.getFont();
		byte[] spaceCharCode = this.spaceCharCodeCache.get(font);
		if (spaceCharCode == null) {
			spaceCharCode = font.getSpaceCharCode();
			this.spaceCharCodeCache.put(font, spaceCharCode);
		}
		TextRun textRun = character.getTextRun();
		Double spaceCharWidth = textRun.getSpaceCharacterWidth();
		if (spaceCharWidth == null) {
			spaceCharWidth = textRun.getScaledCharWidth(spaceCharCode);
			textRun.setSpaceCharWidth(spaceCharWidth);
		}
		return spaceCharWidth;
	}

	/**
	 * For each finder entry on this page, the method climbs to the nearest non-inline element and
	 * decides whether to start a new TextObjectList or to append to the current one. It then
	 * resolves the entry's MCIDs to their text objects.
	 */
	private void collectStructuredObjects(StructureFinder finder) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException {
		textObjects = new TextObjectList(useStructure);
		boolean addASpace = false;
		PDFStructureElement oldStructElem = null;
		PDFStructureElement newStructElem = null;
		TextObjectList textObjList = new TextObjectList(useStructure);
		StructureFinder.FinderIterator it = finder.getIterator();
		while (it.hasNext()) {
			StructureFinder.Entry entry = it.next();
			// Entries on other pages add nothing, but the bookkeeping after this branch still
			// runs, keeping oldStructElem unchanged and re-adding the current list.
			if (entry.getPage() != null && entry.getPage().equals(this.page)) {
				PDFStructureElement currentElem = entry.getElement();
				PDFStructureNode realParent;
				// Climb out of inline elements to the enclosing non-inline element.
				while ((currentElem != null) && (currentElem.getParent().getStructureType() == PDFStructureType.Element)
						&& (PDFStructureUtils.getRole((PDFStructureElement) currentElem.getParent()).getType()
								.isType(PDFStructureRoleType.Inline))) {
					realParent = currentElem.getParent();
					currentElem = (realParent instanceof PDFStructureElement) ? ((PDFStructureElement) realParent)
							: null;
				}
				newStructElem = currentElem;
				PDFStructureRole role = PDFStructureUtils.getRole(newStructElem);
				// Starts a new list for a different non-inline element, for the first entry, or
				// when the parent changes. For example, two entries from the same paragraph share
				// one list, while the next paragraph gets a fresh one.
				if (((role != null) && (!role.getType().isType(PDFStructureRoleType.Inline)) && (!newStructElem
						.equals(oldStructElem)))
						|| oldStructElem == null
						|| (!newStructElem.getParent().equals(oldStructElem.getParent()))) {
					textObjList = new TextObjectList(useStructure);
					Integer[] mcids = getMCID(entry);
					String actualText = entry.getElement().getActualText();
					// The continue also skips updating oldStructElem and adding the new empty
					// list, so the following entry is compared with the element before this one.
					if (actualText != null && actualText.length() > 0 && actualText.charAt(0) == '\u00AD') {
						// Elements whose actual text starts with a soft hyphen are skipped.
						continue;
					}
					// Every MCID must resolve; a missing one throws and aborts construction.
					for (int mcidCount = 0; mcidCount < mcids.length; mcidCount++) {
						int mcid = mcids[mcidCount].intValue();
						MarkedContentObject mco = this.markedContentById.get(Integer
								.valueOf(mcid));
						if (mco != null) {
							TextObjectList content = mco.getTextObjects();
							for (Iterator contentIter = content.iterator(); contentIter.hasNext();) {
								TextObject textObj = (TextObject) contentIter.next();
								// A new block gets copies of its text objects, while continuation
								// entries below add the original objects.
								TextObject testTextObject = new TextObject(textObj,useStructure);
								textObjList.add(testTextObject);
							}
						} else {
							throw new PDFInvalidDocumentException(
									"Could not find a marked content object corresponding to MCID no "
											+ mcid
											+ ". Try to extract text after setting useStructure as false in TextExtraction options");
						}
					}
				} else {
					Integer[] mcids = getMCID(entry);
					String actualText = entry.getElement().getActualText();
					// With soft-hyphen actual text, only the first text object added for this
					// entry is rewritten, because the flag is cleared after each object.
					if (actualText != null && actualText.length() > 0 && actualText.charAt(0) == '\u00AD') {
						// The next text object gets the soft hyphen actual text.
						addASpace = true;
					}
					for (int mcidCount = 0; mcidCount < mcids.length; mcidCount++) {
						int mcid = mcids[mcidCount].intValue();
						MarkedContentObject mco = this.markedContentById.get(Integer
								.valueOf(mcid));
						if (mco != null) {
							TextObjectList content = mco.getTextObjects();
							for (Iterator contentIter = content.iterator(); contentIter.hasNext();) {
								TextObject textObj = (TextObject) contentIter.next();
								if (addASpace) {
									setTextOnTextRun(textObj,actualText);
								}
								textObjList.add(textObj);
								addASpace = false;
							}
						} else {
							throw new PDFInvalidDocumentException(
									"Could not find a marked content object corresponding to MCID no "
											+ mcid
											+ ". Try to extract text after setting useStructure as false in TextExtraction options");
						}
					}
				}
			}
			// Remembers the element for the next comparison and records the current list; the
			// LinkedHashSet keeps a list that is added repeatedly only once.
			oldStructElem = newStructElem;
			this.objectLists.add(textObjList);
		}
	}
	
	/**
	 * Replaces every character whose Unicode string starts with '-' by actualText, then sets the
	 * whole run's Unicode string to actualText.
	 */
	public void setTextOnTextRun(TextObject textObj, String actualText) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		TextRunList textRunList = textObj.getTextRuns();
		if (textRunList != null) {
			for (Iterator textRunIter = textRunList.iterator(); textRunIter.hasNext();) {
				TextRun textRun = (TextRun) textRunIter.next();
				ArrayList<PDFCharacter>characters = textRun.getCharacters();
				for(int i=0;i<characters.size();i++) {
					if(characters.get(i).getUnicodeString().charAt(0) == '-') {
						characters.get(i).setUnicodeString(actualText);
					}
				}
				textRun.setUnicodeString(actualText);
			}
		}		
	}
	
	/**
	 * An entry without MCIDs but with actual text is replaced by the first entry of a finder
	 * rooted at its element, recursively, until MCIDs appear or the element has no actual text. An
	 * empty array is returned when that finder yields nothing.
	 */
	public static Integer[] getMCID(StructureFinder.Entry entry) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		Integer[] mcids = entry.getMCIDs();
		if (mcids.length == 0 && entry.getElement().getActualText() != null) {
			StructureFinder.FinderIterator it = StructureFinder.newInstance(entry.getElement()).getIterator();
			if (!it.hasNext()) {
				return mcids;
			}
			return getMCID(it.next());
		}
		return mcids;
	}

	/**
	 * Characters are cleared after each text object, so a word never spans two text objects;
	 * buildSentenses differs by joining all objects of a list.
	 */
	public List<Word> buildWords() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		List<Word> candidateList = new ArrayList<Word>();
		Iterator objectListsIt = this.objectLists.iterator();
		while (objectListsIt.hasNext()) {
			this.textObjects = ((TextObjectList) objectListsIt.next());
			ArrayList<PDFCharacter> characters = new ArrayList<PDFCharacter>();
			for (Iterator textObjsIt = this.textObjects.iterator(); textObjsIt.hasNext();) {
				TextObject textObj = (TextObject) textObjsIt.next();
				TextRunList textRunList = textObj.getTextRuns();
				if (textRunList != null) {
					for (Iterator textRunIter = textRunList.iterator(); textRunIter.hasNext();) {
						TextRun textRun = (TextRun) textRunIter.next();

						characters.addAll(textRun.getCharacters());
					}
					String text = PDFCharacter.createUnicodeString(characters);
					// The run's dominant script selects script-specific breaking.
					CharacterScript defaultScript = dominantScript(characters);

					// Only "" counts as empty, so a null string still reaches the splitter.
					if (!isEmptyText(text)) {
						String checkStr = text;
						if (breakIteratorAvailable && Wordafier.brokenWordsMethod != null)
							try {
								Wordafier.brokenWordsMethod.invoke(null, candidateList, characters, text, defaultScript, checkStr, Integer.valueOf(this.pageNumber) );
							} catch (Exception e)
							{
								wrapReflectionFailure(e, "AGLWordBreakUtil.addBrokenWords");
							}
						else
							WordSplitter.splitWordsWithText(candidateList, characters, text, defaultScript, checkStr, Integer.valueOf(this.pageNumber));
					}
					characters.clear();
				}
			}

		}

		return candidateList;
	}

	/**
	 * Joins the characters of all text objects in one block into a single string, so sentences may
	 * cross text objects but never cross blocks.
	 */
	public List<Word> buildSentenses() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		List<Word> candidateList = new ArrayList<Word>();
		Iterator objectListsIt = this.objectLists.iterator();
		while (objectListsIt.hasNext()) {
			this.textObjects = ((TextObjectList) objectListsIt.next());
			ArrayList<PDFCharacter> characters = new ArrayList<PDFCharacter>();
			for (Iterator textObjsIt = this.textObjects.iterator(); textObjsIt.hasNext();) {
				TextObject textObj = (TextObject) textObjsIt.next();
				TextRunList textRunList = textObj.getTextRuns();
				if (textRunList != null) {
					for (Iterator textRunIter = textRunList.iterator(); textRunIter.hasNext();) {
						TextRun textRun = (TextRun) textRunIter.next();

						characters.addAll(textRun.getCharacters());
					}
				}
			}
			String text = PDFCharacter.createUnicodeString(characters);

			if (!isEmptyText(text)) 
				if (breakIteratorAvailable && Wordafier.sentencesMethod != null)
					try {
						Wordafier.sentencesMethod.invoke(null, candidateList, characters, text, Integer.valueOf(this.pageNumber) );
					} catch (Exception e)
					{
						wrapReflectionFailure(e, "AGLWordBreakUtil.addBrokenWordsInSentences");
					}
				else
					WordSplitter.splitSentences(candidateList, characters, text, Integer.valueOf(this.pageNumber));
		}
		return candidateList;
	}

	/**
	 * Arabic, Hebrew and Thai characters go to rtlCharacters when rangeTable matches their first
	 * char or isMe accepts their unicodes; all other characters of horizontal or perpendicular
	 * runs go to horizontalCharacters, and every other run goes to sortedCharacters.
	 */
	private void collectCharacters() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.horizontalCharacters = new ArrayList<PDFCharacter>();
		this.sortedCharacters = new TreeSet<PDFCharacter>(readingOrder);
		this.rtlCharacters = new ArrayList<PDFCharacter>();
		CharacterClassifier charClass = new CharacterClassifier();
		for (Iterator objectsIt = this.textObjects.iterator(); objectsIt.hasNext();) {
			TextObject textObj = (TextObject) objectsIt.next();
			TextRunList textRunList = textObj.getTextRuns();
			if (textRunList != null) {
				for (Iterator textRunIt = textRunList.iterator(); textRunIt.hasNext();) {
					TextRun textRun = (TextRun) textRunIt.next();
					if (textRun.isHorizontalWritingMode() || textRun.isTextPerpendicularToWritingDirection()) {
						for (PDFCharacter character : textRun.getCharacters()) {
							CharacterScript characterScript = character.getScript();
							if (characterScript != null) {
								if (characterScript == CharacterScript.ARABIC
										|| characterScript == CharacterScript.HEBREW
										|| characterScript == CharacterScript.THAI) {
									if (charClass.rangeTable.matches(character.toString().charAt(0))
											|| character.getTextRun().isMe(character.getUnicodes())) {
										this.rtlCharacters.add(character);
									} else {
										this.horizontalCharacters.add(character);
									}
								} else {
									this.horizontalCharacters.add(character);
								}
							} else {
								this.horizontalCharacters.add(character);
							}
						}

					} else {
						this.sortedCharacters.addAll(textRun.getCharacters());
					}
				}
			}

		}
		// Both lists must be in proximity order, because removeOverlaps compares each character
		// with its kept predecessor in that order.
		Collections.sort(this.rtlCharacters, proximityOrder);
		Collections.sort(this.horizontalCharacters, proximityOrder);
		removeOverlaps();
	}

	/**
	 * Walks the horizontal characters, comparing each with the last kept one. Characters on a
	 * shared actual text use its text-run count to drop repeated runs. Near-same-baseline
	 * characters that sort before their predecessor are pulled out, given a sort coordinate
	 * shifted onto the predecessor's y, and re-sorted in at the end.
	 */
	private void removeOverlaps() {
		Iterator chari = this.horizontalCharacters.iterator();
		CharacterOrderComparator coComparatorReverse = new CharacterOrderComparator(true);
		ArrayList<PDFCharacter> newHorchar = new ArrayList<PDFCharacter>();
		PDFCharacter prevHor = null;
		PDFCharacter character = null;
		for (character = null; chari.hasNext();) {
			character = (PDFCharacter) chari.next();
			if (prevHor != null) {
				double baseline_fontSize = character.getHorizontalFontSize();
				double prevFontSize = prevHor.getHorizontalFontSize();
				// The tolerance is zero unless both font sizes agree within a relative 1e-5; with
				// zero, abs(...) >= tol always holds, so only same-size characters can be moved.
				double tol = tolerance(prevFontSize, baseline_fontSize);
				double yDiff = prevHor.getOrigin().y() - character.getOrigin().y();
				double rightDiff = prevHor.getEnd().y() - character.getEnd().y();
				if (character.getTextRun().getActualTextString() != null) {
					if (coComparatorReverse.compareCharacters(prevHor, character) > 0) {
						if (character.getTextRun().getActualText().getNumTextruns() != 1) {
							character.getTextRun().getActualText().decrementTextRunCount();
							chari.remove();
						}
					} else {
						if (character.getTextRun().getActualText().getNumTextruns() == 0) {
							chari.remove();
						} else {
							character.getTextRun().getActualText().setTextRunCountZero();
						}
					}
				} else if ((Math.abs(yDiff) >= tol) || (Math.abs(rightDiff) >= tol)
						|| (coComparatorReverse.compareCharacters(prevHor, character) <= 0))
					;
				else {
					// Since continue skips the update of prevHor, the next character is still
					// compared with the last kept character. For example, with sizes 12 and 12,
					// tol is 1.2e-4, so a y difference of 5e-5 moves the character when the
					// reverse comparator says it comes first.
					newHorchar.add(character);
					chari.remove();
					character.setSortCoordinate(character.getOrigin().translate(0.0D, yDiff));
					continue;
				}
			}
			prevHor = character;
		}
		if (!newHorchar.isEmpty()) {
			this.horizontalCharacters.addAll(newHorchar);
			Collections.sort(this.horizontalCharacters, proximityOrder);
		}
	}

	/**
	 * For example, a=12 and b=12.00005 give a ratio of about 4.2e-6, below 1e-5, so the result is
	 * 1.2e-4; a=12 and b=12.5 give 0, and a=0 also gives 0 because NaN and infinity fail the
	 * comparison.
	 */
	private static double tolerance(double a, double b) {
		double err = 0.0D;
		if (Math.abs((a - b) / a) < 1.0E-05D) {
			err = 1.0E-05D * a;
		}
		return err;
	}

	/**
	 * The simple-font cache is enabled only for the build and is always disabled with a FINISH
	 * message, even if the build throws. Vertical words are appended after the bidi reordering, so
	 * they are never reordered.
	 */
	public List<Word> buildWordList() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFDocument doc = this.page.getPDFDocument();
		SimpleFontDataCache fontCache = SimpleFontDataCache.getInstance(doc);
		fontCache.setEnabled(true);
		ArrayList<Word> charList = new ArrayList<Word>();
		this.readingOrderWords = new ArrayList<Word>();
		try {
			buildHorizontalWords(charList);
			charList = reorderBidi(charList);
			buildVerticalWords(charList);
		} finally {
			try {
				fontCache.setEnabled(false);
				fontCache.message(new DocumentMessage(DocumentMessage.FINISH, doc));
			} catch (PDFUnableToCompleteOperationException exception) {
				throw new PDFInvalidDocumentException("Exception occured while clearing simple fonts cache", exception);
			}
		}
		return charList;
	}

	/**
	 * Copies leading RTL words unchanged, then cuts the rest at each change of isRTL into
	 * consecutive pairs of sublists, merging each pair. The scan always puts the final word into
	 * whichever sublist reaches the end. For example, [R0, L1, R1, L2, L3] gives R0, then [L1]
	 * merged with [R1], then [L2, L3] as is.
	 */
	private ArrayList<Word> reorderBidi(ArrayList<Word> charList) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException {
		int size = charList.size();

		if (size == 0) {
			return charList;
		}

		ArrayList<Word> ret = new ArrayList<Word>();
		int i = -1;

		while (i < size - 1) {
			i++;
			if (!charList.get(i).isRTL())
				break;
			ret.add(charList.get(i));
		}
		// When every word is RTL, i moves past the end so the pairing loop never runs and ret is a
		// plain copy.
		if (i == size - 1 && charList.get(i).isRTL())
			i++;

		while (i <= size - 1) {
			int j1 = i;
			while (i < size - 1) {
				i++;
				if (charList.get(i).isRTL()) // rtl found
					break;
			}
			int j2 = i;
			if (i >= size - 1) {
				j2++;
				i++;
			}

			// Despite its name, this sublist starts at a non-RTL word and runs up to the next RTL
			// word.
			List<Word> rtlWordList = charList.subList(j1, j2);

			List<Word> ltrWordList = null;
			if (i < size) {
				j1 = i;
				while (i < size - 1) {
					i++;
					if (!charList.get(i).isRTL()) // ltr found
						break;
				}

				j2 = i;
				if (i >= size - 1) {
					j2++;
					i++;
				}
				// This sublist starts at an RTL word and runs up to the next non-RTL word, or to
				// the end of the list.
				ltrWordList = charList.subList(j1, j2);
			}

			List<Word> mergedList = mergeWordLists(ltrWordList, rtlWordList);
			ret.addAll(mergedList);

		}

		return ret;
	}

	/**
	 * An empty or null side returns the other sublist unchanged, with no sorting. Otherwise the
	 * first argument's y values are aligned before sorting by wordOrder.
	 */
	private List<Word> mergeWordLists(List<Word> ltrWordList, List<Word> rtlWordList)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if ((ltrWordList == null) || (ltrWordList.isEmpty())) {
			return rtlWordList;
		}
		if ((rtlWordList == null) || (rtlWordList.isEmpty())) {
			return ltrWordList;
		}

		alignYCoordinates(ltrWordList);

		ArrayList<Word> merged = new ArrayList<Word>(ltrWordList);
		merged.addAll(rtlWordList);
		java.util.Collections.sort(merged, wordOrder);

		return merged;
	}

	/**
	 * Clamps each sort y to at most the previous word's, already-clamped value; for example 700,
	 * 702, 698 become 700, 700, 698, and 700, 702, 701 become 700, 700, 700.
	 */
	private void alignYCoordinates(List<Word> ltrWordList) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException {
		if (ltrWordList.size() < 2)
			return;

		for (int i = 1; i < ltrWordList.size(); i++) {
			Word curWord = ltrWordList.get(i);
			Word prevWord = ltrWordList.get(i - 1);
			if (curWord.getSortYCoordinate() > prevWord.getSortYCoordinate())
				curWord.setSortYCoordinate(prevWord.getSortYCoordinate());
		}
	}

	/**
	 * Checks the thresholds in a fixed order: Arabic above 60%, Hebrew above 57%, Thai above 60%
	 * of non-space characters. For example, 10 characters with 2 spaces and 5 Arabic give 4.8 < 5,
	 * so the result is ARABIC. An empty or all-space list returns ROMAN.
	 */
	private CharacterScript dominantScript(ArrayList<PDFCharacter> chars) {
		int arabic = 0;
		int hebrew = 0;
		int thai = 0;
		int space = 0;

		int len = chars.size();
		for (int j = 0; j < len; j++) {
			PDFCharacter ci = chars.get(j);
			if (ci.toString().equals(" "))
				space++;

			CharacterScript script = ci.getScript();
			if (script != null) {
				if (script == CharacterScript.ARABIC)
					arabic++;
				else if (script == CharacterScript.HEBREW)
					hebrew++;
				else if (script == CharacterScript.THAI)
					thai++;
			}
		}

		len = len - space; // len here should be number of non-space characters.
		if (len * 0.6 < arabic)
			return CharacterScript.ARABIC;
		else if (len * 0.57 < hebrew)
			return CharacterScript.HEBREW;
		else if (len * 0.6 < thai)
			return CharacterScript.THAI;
		return CharacterScript.ROMAN;
	}

	/**
	 * Characters of different runs still count as one group when their optional content groups are
	 * the same reference.
	 */
	private boolean isSameGroup(PDFCharacter ch0, PDFCharacter ch1) {
		if (ch0.getTextRun() == ch1.getTextRun())
			return true;

		return PDFUtil.isPDFCosObjectRefEqual(ch0.getTextRun().getGState().getOcGroup(), ch1.getTextRun().getGState()
				.getOcGroup());
	}

	/**
	 * Each pass of the outer loop builds one word. It scans the remaining characters in proximity
	 * order, removes those it consumes, and stops on spaceFound or a break. Nearby pending RTL
	 * characters are then inserted, and the word is recorded and split. Characters of other groups
	 * stay in toProcess for later passes.
	 */
	private void buildHorizontalWords(List<Word> charList) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException {
		CharacterClassifier charClass = new CharacterClassifier();

		ArrayList<PDFCharacter> toProcess = new ArrayList<PDFCharacter>(this.horizontalCharacters);
		ArrayList<PDFCharacter> srtedHor = new ArrayList<PDFCharacter>(this.horizontalCharacters);
		Collections.sort(srtedHor, coordinateOrder);

		// Starts with every RTL character; attachPending removes those it places, and any that are
		// never placed appear in no word.
		this.pendingCharacters = new ArrayList<PDFCharacter>(this.rtlCharacters);
		CharacterCallback charCallback = new CharacterCallback();
		ArrayList<PDFCharacter> characters = new ArrayList<PDFCharacter>();
		PDFCharacter prevChar = null;
		boolean spaceFound = false;
		// The script of all horizontal characters decides Thai handling for every word on the
		// page.
		CharacterScript defaultScript = dominantScript(toProcess);
		while (!toProcess.isEmpty()) {
			for (Iterator toProcessIt = toProcess.iterator(); (toProcessIt.hasNext()) && (!spaceFound);) {
				PDFCharacter character = (PDFCharacter) toProcessIt.next();

				// Characters that isWordChar accepts are used as separators and never enter a
				// word. For a non-simple font, the word ends only when its space code is null,
				// empty, or all bytes are 0x80 or above. For example, code {0x00, 0x03} keeps
				// scanning, while {(byte)0x80} ends the word.
				if (charClass.isWordChar(character)) {
					toProcessIt.remove();
					boolean checkFlag = true;
					PDFFont font = character.getFont();
					if (prevChar != null) {
						if (!(font instanceof PDFFontSimple)) {
							byte[] spaceCharCode = this.spaceCharCodeCache.get(font);
							if (spaceCharCode == null) {
								spaceCharCode = font.getSpaceCharCode();
								this.spaceCharCodeCache.put(font, spaceCharCode);
							}
							if (spaceCharCode != null && spaceCharCode.length != 0) {
								checkFlag = false;
								for (byte b : spaceCharCode) {
									if (b >= 0) {
										checkFlag = true;
										break;
									}
								}
							} else {
								checkFlag = false;
							}
						}
					}
					if (this.honourSpaces || (!checkFlag)) {
						if (prevChar != null) {
							spaceFound = true;
						}
					} else {
						continue;
					}
				} else {
					// The first non-separator character seeds the word and becomes the reference
					// for adjacency.
					if (prevChar == null) {
						characters.add(character);
						toProcessIt.remove();
						prevChar = character;
						charCallback.onCharacter(prevChar);
						continue;
					}
					charCallback.onCharacter(prevChar);
					if (isSameGroup(prevChar, character)) {
						WordAdjacencyInfo wordAdjInfo = new WordAdjacencyInfo(prevChar, character, srtedHor, this);
						// A glyph with the same code, an origin within 10% of the font size, a
						// size within 5% and an angle within 0.175 rad is treated as a duplicate
						// and dropped. For example, with size 10, two glyphs 0.3 apart are merged.
						if (Arrays.equals(prevChar.getCharCode(), character.getCharCode())) {
							double tolerance = 0.1D * wordAdjInfo.getFontSize();
							if ((prevChar.getOrigin().distanceTo(character.getOrigin()) < tolerance)
									&& (Math.abs(prevChar.getVerticalFontSize() - character.getVerticalFontSize())
											/ prevChar.getVerticalFontSize() < 0.05D)
									&& (Math.abs(prevChar.getBaselineAngle() - character.getBaselineAngle()) < 0.175D)) {
								toProcessIt.remove();
								continue;
							}
						}
						if (wordAdjInfo.isAdjacencyFlag()) {
							if (wordAdjInfo.getXAdjacency() == AdjacencyInfo.XAdjacency.Next_Char_To_Right) {
								// In a Thai page, a vowel that follows a tone mark is inserted
								// before that mark unless the two form the combination recognised
								// by isThaiVowelCombination.
								if ((defaultScript == CharacterScript.THAI) && (isThaiVowel(character))) {
									// Thai accented character arrangement should be correct in
									// characters.
									PDFCharacter characterBefore = characters.get(characters.size() - 1);
									if ((isThaiToneMark(characterBefore))
											&& (!isThaiVowelCombination(character, characterBefore))) {
										characters.add(characters.size() - 1, character);
									} else {
										characters.add(character);
									}
								} else if ((character.getScript() != null)
										&& ((character.getScript() == CharacterScript.HEBREW) || (character.getScript() == CharacterScript.ARABIC))) {
									characters.add(character);
								} else {
									characters.add(character);
								}
							} else if (wordAdjInfo.getYAdjacency() == AdjacencyInfo.YAdjacency.Next_Char_To_Bottom) {
								// A character below the previous one goes to the front; a
								// character in neither direction is placed by addCharacterInOrder.
								characters.add(0, character);
							} else {
								addCharacterInOrder(character, characters);
							}

							prevChar = character;
							toProcessIt.remove();
							continue;
						}
						// A non-adjacent RTL-script character moves to pending when isMe or
						// startsNewWord accepts it. On another line the scan goes on; on the same
						// line the word ends.
						if ((character.getScript() != null)
								&& ((character.getScript() == CharacterScript.ARABIC)
										|| (character.getScript() == CharacterScript.HEBREW) || (character.getScript() == CharacterScript.THAI))) {
							if ((character.getTextRun().isMe(character.getUnicodes()))
									|| (charClass.startsNewWord(character, null))) {
								this.pendingCharacters.add(character);
								toProcessIt.remove();
							}
							if (wordAdjInfo.getYDistance() != 0.0D)
								continue;
						} else if (wordAdjInfo.getYDistance() != 0.0D) {
							double spaceCharHeight = wordAdjInfo.getFontSize();

							double prevBottom = Math.min(prevChar.getOrigin().y(), prevChar.getEnd().y());
							double charTop = Math.max(character.getOrigin().y(), character.getEnd().y());
							if (!(charTop <= prevBottom - spaceCharHeight))
								continue;
						}
						// A same-group character that is neither adjacent, a duplicate nor skipped
						// ends the current word.
						break;
					}
				}
			}

			// Pending characters are inserted right after the word character they are near. The
			// indices are recomputed for each character, because attachPending shrinks
			// pendingCharacters.
			if (!this.pendingCharacters.isEmpty()) {
				PDFCharacter currentChar = null;
				PDFCharacter nextChar = null;
				int numChars = characters.size();
				ArrayList<PDFCharacter> tmpWord = new ArrayList<PDFCharacter>();
				for (int k = 0; k < numChars; k++) {
					currentChar = characters.get(k);
					nextChar = k == numChars - 1 ? null : characters.get(k + 1);
					tmpWord.add(currentChar);
					ArrayList<Integer> pendingCharsNearby = findPendingNeighbours(currentChar, nextChar);
					if (!pendingCharsNearby.isEmpty()) {
						attachPending(pendingCharsNearby, tmpWord, defaultScript);
					}
				}

				characters = tmpWord;
			}
			String text = PDFCharacter.createUnicodeString(characters);
			CharacterScript script = dominantScript(characters);

			if (!isEmptyText(text)) {
				// A copy is needed because characters is cleared at the end of the pass.
				ArrayList<PDFCharacter> candidate = new ArrayList<PDFCharacter>();
				candidate.addAll(0, characters);

				Word wordText = new Word(candidate, this.pageNumber);

				// readingOrderWords receives each word before splitting and before bidi
				// reordering.
				this.readingOrderWords.add(wordText);

				if (wordPattern.matcher(text).matches()) {
					charList.add(wordText);
				} else if ((breakIteratorAvailable) && (Wordafier.horizontalWordsMethod != null)) {
					try {
						Wordafier.horizontalWordsMethod.invoke(null, charList, characters, text, script, Integer.valueOf(this.pageNumber));
					} catch (Exception e) {
						wrapReflectionFailure(e, "AGLWordBreakUtil.addBrokenHorizontalWords");
					}
				} else {
					// The fallback splits using this word's own dominant script, not the page's.
					WordSplitter.splitWordsByScript(charList, characters, text, script, Integer.valueOf(this.pageNumber));
				}
			}

			characters.clear();
			prevChar = null;
			spaceFound = false;
		}
	}

	/**
	 * Non-RTL characters go to the front and RTL characters to the end, for the case where the
	 * neighbour is neither to the right nor below.
	 */
	private void addCharacterInOrder(PDFCharacter character, ArrayList<PDFCharacter> characters)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (!(character.isRTL())) {
			characters.add(0, character);
		} else {
			characters.add(character);
		}
		
	}

	/**
	 * Rounds through the six-digit format and parses the result back; for example 12.3456789
	 * becomes 12.345679.
	 */
	private synchronized double roundValue(double value) {
		return Double.valueOf(numberFormat.format(value)).doubleValue();
	}

	/**
	 * A pending character is near a word character when their y distance is under half that
	 * character's space height, and either its end x lies in the character's x span (rounded to
	 * six digits) or its x distance is under half the space width. When it is near both characters
	 * but closer to nextChar and lies on nextChar's side, it is left for nextChar. The method
	 * returns indices into pendingCharacters.
	 */
	private ArrayList<Integer> findPendingNeighbours(PDFCharacter currentChar, PDFCharacter nextChar)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		ArrayList<Integer> pendingChars = new ArrayList<Integer>();
		for (int p = 0; p < this.pendingCharacters.size(); p++) {
			boolean flag = false;
			boolean flag2 = false;
			PDFCharacter pendingChar = this.pendingCharacters.get(p);
			if ((currentChar.getAbsYDistanceTo(pendingChar) < Math.abs(0.5D * currentChar.getSpaceCharHeight())) && 
					(((roundValue(currentChar.getEnd().x()) >= roundValue(pendingChar.getEnd().x())) && (roundValue(pendingChar.getEnd().x()) >= roundValue(currentChar
							.getOrigin().x()))) || (currentChar.getAbsXDistanceTo(pendingChar) < Math.abs(0.5D * getSpaceWidth( currentChar)))))
			{
				flag = true;
			}
			if (nextChar != null) {
				if ((nextChar.getAbsYDistanceTo(pendingChar) < Math.abs(0.5D * nextChar.getSpaceCharHeight())) && 
						(((roundValue(nextChar.getEnd().x()) >= roundValue(pendingChar.getEnd().x()))
								&& (roundValue(pendingChar.getEnd().x()) >= roundValue(nextChar
										.getOrigin().x())))
						|| (nextChar.getAbsXDistanceTo(pendingChar) < Math.abs(0.5D * getSpaceWidth(nextChar))))) 
				{
					flag2 = true;
				}

			}

			if ((flag2) && (flag)
					&& (Math.sqrt(Math.pow(currentChar.getAbsXDistanceTo(pendingChar), 2.0D)
							+ Math.pow(currentChar.getAbsYDistanceTo(pendingChar), 2.0D)) > Math.sqrt(Math.pow(nextChar
							.getAbsXDistanceTo(pendingChar), 2.0D)
							+ Math.pow(nextChar.getAbsYDistanceTo(pendingChar), 2.0D)))) {
				double curPend = pendingChar.getOrigin().x();
				double nextPend = nextChar.getOrigin().x();
				// For an RTL current character, "next's side" means a smaller x; for LTR it means
				// a larger x.
				if (((currentChar.isRTL()) && (curPend < nextPend)) || ((!currentChar.isRTL()) && (curPend > nextPend)))
				{
					flag = false;
				}
			}

			if (flag) {
				pendingChars.add(Integer.valueOf(p));
			}
		}
		return pendingChars;
	}

	/**
	 * Removal happens after all appends, so the indices stay valid while reading; remove(Object)
	 * drops the first equal element.
	 */
	private void attachPending(ArrayList<Integer> pendingChars, ArrayList<PDFCharacter> tmpWord,CharacterScript defaultScript)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (defaultScript == CharacterScript.THAI) {
			attachPendingByIndex(tmpWord, pendingChars);
		} else {
			ArrayList<PDFCharacter> charsToRemove = new ArrayList<PDFCharacter>();
			if ((this.pendingCharacters.isEmpty()) || (pendingChars.isEmpty())) {
				return;
			}
			for (int m = 0; m < pendingChars.size(); m++) {
				int j = pendingChars.get(m).intValue();
				PDFCharacter pChar = this.pendingCharacters.get(j);
				tmpWord.add(pChar);
				charsToRemove.add(pChar);
			}
			for (int n = 0; n < charsToRemove.size(); n++) {
				this.pendingCharacters.remove(charsToRemove.get(n));
			}
		}
	}

	/**
	 * Mirrors buildHorizontalWords for the remaining characters with a simpler pass. Separators
	 * are dropped without ending the word, and adjacency comes from LineAdjacencyInfo. Words are
	 * added to charList only, never to readingOrderWords.
	 */
	private void buildVerticalWords(List<Word> charList) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException {
		CharacterClassifier charClass = new CharacterClassifier();

		ArrayList<PDFCharacter> toProcess = new ArrayList<PDFCharacter>(this.sortedCharacters);
		ArrayList<PDFCharacter> characters = new ArrayList<PDFCharacter>();
		PDFCharacter prevChar = null;
		boolean spaceFound = false;
		while (!toProcess.isEmpty()) {
			for (Iterator toProcessIt = toProcess.iterator(); (toProcessIt.hasNext()) && (!spaceFound);) {
				PDFCharacter character = (PDFCharacter) toProcessIt.next();
				if (charClass.isWordChar(character)) {
					toProcessIt.remove();
				} else {
					if (prevChar == null) {
						characters.add(character);
						toProcessIt.remove();
						prevChar = character;
						continue;
					}
					boolean hypen = false;
					if (!isSameGroup(prevChar, character)) {
						continue;
					}
					LineAdjacencyInfo lineAdjInfo = new LineAdjacencyInfo(prevChar, character, this);
					if (Arrays.equals(prevChar.getCharCode(), character.getCharCode())) {
						double tolerance = 0.1D * lineAdjInfo.getFontSize();
						if ((prevChar.getOrigin().distanceTo(character.getOrigin()) < tolerance)
								&& (Math.abs(prevChar.getVerticalFontSize() - character.getVerticalFontSize())
										/ prevChar.getVerticalFontSize() < 0.05D)
								&& (Math.abs(prevChar.getBaselineAngle() - character.getBaselineAngle()) < 0.175D)) {
							toProcessIt.remove();
							continue;
						}
					}
					if (lineAdjInfo.isAdjacencyFlag()) {
						if (!hypen) {
							// Characters below or to the right are appended; any other adjacent
							// character goes to the front.
							if (lineAdjInfo.getYAdjacency() == AdjacencyInfo.YAdjacency.Next_Char_To_Bottom) {
								characters.add(character);
							} else if (lineAdjInfo.getXAdjacency() == AdjacencyInfo.XAdjacency.Next_Char_To_Right) {
								characters.add(character);
							} else {
								characters.add(0, character);
							}
						}

						prevChar = character;
						toProcessIt.remove();
						continue;
					}
					// For example, with size 10 and a previous right edge of 100, a character
					// whose left edge is 105 keeps scanning, while one at 111 ends the word.
					if (lineAdjInfo.getXDistance() != 0.0D) {
						double spaceCharHeight = lineAdjInfo.getFontSize();

						double prevLeft = Math.max(prevChar.getOrigin().x(), prevChar.getEnd().x());
						double charNext = Math.min(character.getOrigin().x(), character.getEnd().x());
						if (charNext <= prevLeft + spaceCharHeight)
							continue;
					}
					spaceFound = true;
				}
			}

			String text = PDFCharacter.createUnicodeString(characters);

			if (!isEmptyText(text)) {
				if ((breakIteratorAvailable) && (Wordafier.verticalWordsMethod != null)) {
					try {
						Wordafier.verticalWordsMethod.invoke(null, charList, characters, text, Integer.valueOf(this.pageNumber));
					} catch (Exception e) {
						wrapReflectionFailure(e, "AGLWordBreakUtil.addVerticalBrokenWords");
					}
				} else {
					WordSplitter.splitWords(charList, characters, text, Integer.valueOf(this.pageNumber));
				}
			}
			characters.clear();
			prevChar = null;
			spaceFound = false;
		}
	}

	/**
	 * Only the empty string counts as empty; null returns false.
	 */
	static boolean isEmptyText(String text) {
		return (text != null) && (text.length() == 0);
	}

	/**
	 * Attaches only Thai vowels and tone marks, whose ranges do not overlap, so each pending
	 * character is added at most once; other pending characters stay pending.
	 */
	private void attachPendingByIndex(ArrayList<PDFCharacter> tmpWord, ArrayList<Integer> pendingChars)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		ArrayList<PDFCharacter> charsToRemove = new ArrayList<PDFCharacter>();
		if ((this.pendingCharacters.isEmpty()) || (pendingChars.isEmpty())) {
			return;
		}
		for (int m = 0; m < pendingChars.size(); m++) {
			int j = pendingChars.get(m).intValue();
			PDFCharacter pChar = this.pendingCharacters.get(j);
			if (isThaiVowel(pChar)) {
				if ((isThaiToneMark(tmpWord.get(tmpWord.size() - 1)))
						&& (!isThaiVowelCombination(pChar, tmpWord.get(tmpWord.size() - 1)))) {
					tmpWord.add(tmpWord.size() - 1, this.pendingCharacters.get(j));
				} else {
					tmpWord.add(this.pendingCharacters.get(j));
				}
				charsToRemove.add(pChar);
			}
			if (isThaiToneMark(pChar)) {
				tmpWord.add(this.pendingCharacters.get(j));
				charsToRemove.add(pChar);
			}
		}
		for (int n = 0; n < charsToRemove.size(); n++)
			this.pendingCharacters.remove(charsToRemove.get(n));
	}

	/**
	 * True only for one specific vowel paired with one of two tone marks, which keeps the vowel
	 * after the mark.
	 */
	private boolean isThaiVowelCombination(PDFCharacter vowel, PDFCharacter accentedChar) {
		char mainChar = vowel.getUnicodeChar(vowel.getUnicodes());
		char accentChar = vowel.getUnicodeChar(accentedChar.getUnicodes());
		if ((mainChar == '\u0E32') && ((accentChar == '\u0E48') || (accentChar == '\u0E4D')))
			return true;
		return false;
	}

	private boolean isThaiVowel(PDFCharacter chari) {
		char ch = chari.getUnicodeChar(chari.getUnicodes());
		if (((ch >= '\u0E30') && (ch <= '\u0E3A')) || ((ch >= '\u0E40') && (ch <= '\u0E47')))
			return true;
		return false;
	}

	private boolean isThaiToneMark(PDFCharacter chari) {
		char ch = chari.getUnicodeChar(chari.getUnicodes());
		if ((ch >= '\u0E48') && (ch <= '\u0E4F'))
			return true;

		return false;
	}

	/**
	 * Returns null before buildWordList runs; afterwards it holds the unsplit horizontal words in
	 * build order.
	 */
	public List<Word> getReadingOrderList() {
		return this.readingOrderWords;
	}

	/**
	 * Always throws a PDFRuntimeException naming the failure type and method. Checked exceptions
	 * raised inside the invoked method arrive wrapped in InvocationTargetException and are not
	 * rethrown as their own types.
	 */
	private void wrapReflectionFailure(Exception e, String exceptionLocation) {
		if (e instanceof SecurityException)
			throw new PDFRuntimeException("SecurityException while calling " + exceptionLocation + " method.", e);
		else if (e instanceof IllegalArgumentException)
			throw new PDFRuntimeException("IllegalArgumentException while calling " + exceptionLocation + " method.",
					e);
		else if (e instanceof IllegalAccessException)
			throw new PDFRuntimeException("IllegalAccessException while calling " + exceptionLocation + " method.", e);
		else if (e instanceof InvocationTargetException)
			throw new PDFRuntimeException("InvocationTargetException while calling " + exceptionLocation + " method.",
					e);
		else
			throw new PDFRuntimeException("Unexpected exception while calling " + exceptionLocation + " method.", e);
	}
}
