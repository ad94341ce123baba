/*
 * Merges each group of embedded fonts that EmbeddedFontGrouper reports as holding distinct font
 * files into one re-embedded subset of a matching installed font, then rewrites content streams so
 * their character codes fit the new fonts. optimize gathers details of every embedded font, groups
 * them, looks up an installed font by the PostScript name of the group's first font, and passes
 * the group to embedWithSystemFont. That method keeps only fonts FontSuperSetCheck finds covered,
 * and hands them to a FontReEmbedder. The resulting rewrite data builds up in two fields shared
 * across groups. Only if at least one group was re-embedded does rewriteContents run
 * CharcodeRewriter over every page, its form XObjects and its tiling patterns. As a document
 * listener the optimizer runs optimize on finish, save or font-flush messages, and
 * procureEmbeddedFontOptimizer keeps one instance per document's font group listener.
 */
package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamTransformer;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.fontresources.PDFFontGroupListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class EmbeddedFontOptimizer implements DocumentListener {
	private PDFDocument document;
	private PDFFontSet fontSet;
	/**
	 * Keyed by font dictionary and filled from the FontReEmbedder of each group that was
	 * re-embedded; a later group's entry for the same dictionary replaces an earlier one, and
	 * CharcodeRewriter reads the whole map.
	 */
	private HashMap<CosDictionary, ContentRewriteInfo> rewriteInfoMap;
	/**
	 * Dictionaries of simple fonts that FontReEmbedder converted, passed to CharcodeRewriter
	 * beside the rewrite map.
	 */
	private HashSet<CosDictionary> simpleTypeFonts;

	/**
	 * The class object is the key, so every caller of procureEmbeddedFontOptimizer on one document
	 * finds the same registered instance.
	 */
	private static Object listenerKey = EmbeddedFontOptimizer.class;

	/**
	 * Returns the registered optimizer if one exists, in which case the fontSet argument is
	 * ignored; otherwise creates one, registers it with priority Integer.MAX_VALUE and asks the
	 * listener to hold it strongly.
	 */
	public static EmbeddedFontOptimizer procureEmbeddedFontOptimizer(
			PDFDocument document, PDFFontSet fontSet) {
		PDFFontGroupListener listener = PDFFontGroupListener
				.getFontGroupListener(document);
		EmbeddedFontOptimizer optimizer = (EmbeddedFontOptimizer) listener
				.getListener(listenerKey);

		if (optimizer == null) {
			optimizer = new EmbeddedFontOptimizer(document, fontSet);
			listener.registerListener(Integer.MAX_VALUE, listenerKey, optimizer);
			listener.holdStrongly(listenerKey, true);
		}
		return optimizer;
	}

	public EmbeddedFontOptimizer(PDFDocument document, PDFFontSet fontSet) {
		// A null fontSet falls back to the font set in the document's options, and the constructor
		// throws only if that is null too.
		if (fontSet == null) {
			fontSet = document.getCosDocument().getOptions().getFontSet();
			if (fontSet == null) {
				throw new IllegalArgumentException(
						"PDFFontset used to construct object of class PDFEmbeddedFontOptimizer should not be null.");
			}
		}
		if (document == null) {
			throw new IllegalArgumentException(
					"PDFDocument used to construct object of class PDFEmbeddedFontOptimizer should not be null.");
		}

		this.document = document;
		this.fontSet = fontSet;

		rewriteInfoMap = new HashMap<CosDictionary, ContentRewriteInfo>();
		simpleTypeFonts = new HashSet<CosDictionary>();
	}

	public void optimize() throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFFontException {
		// Set once any group is re-embedded, so content is rewritten at most once, after all
		// groups, with the combined maps.
		boolean optimized = false;
		Locale docLocale = document.getCosDocument().getOptions().getDocLocale();

		EmbeddedFontDetailsCollector detailsCollector = new EmbeddedFontDetailsCollector(
				document);
		Collection<EmbeddedFontDetails> embeddedFontList = detailsCollector
				.getEmbeddedFontDetails();
		System.out.println("List init size " + embeddedFontList.size());
		EmbeddedFontGrouper grouper = new EmbeddedFontGrouper(embeddedFontList);
		Collection<EmbeddedFontGroup> coll = grouper.getEmbeddedFontGroups();

		for (EmbeddedFontGroup group : coll) {
			// Groups whose fonts share one font file are skipped.
			if (!group.groupContainsDistinctFontFiles()) {
				continue;
			}
			ArrayList<EmbeddedFontDetails> details = group
					.getEmbeddedFontDetailList();
			Font systemFont = null;
			if (!details.isEmpty()) {
				// The first font's name stands for the whole group when looking up the installed
				// font.
				PDFFont currentFont = details.get(0).getPdfFont();
				String fontName = null;

				if (currentFont instanceof PDFFontType0) {
					fontName = ((PDFFontType0) currentFont).getDescendantFont()
							.getBaseFont().asString(true);

				} else {
					ASName fontNameObj = currentFont.getBaseFont();
					if (fontNameObj != null) {
						fontName = fontNameObj.asString(true);
					}
				}

				if (fontName != null) {
					// A subset name starts with a six-letter tag and '+', so substring(7) turns
					// "ABCDEF+Helvetica" into "Helvetica".
					if (PDFFontUtils.isSubsetFontName(fontName)) {
						fontName = fontName.substring(7);
					}
					// The lookup needs the PDFFontSetImpl implementation of the font set, and
					// searches by PostScript name in the document locale.
					systemFont = ((PDFFontSetImpl) fontSet).getPSFont(
							new PostscriptFontDescription(fontName), docLocale,
							false);
				}
				// A group whose font is not installed is left untouched and does not set
				// optimized.
				if (systemFont == null) {
					System.out.println("Could not load system font for "
							+ currentFont);
					continue;
				}

				boolean status = embedWithSystemFont(details, systemFont);
				optimized |= status;
				System.out.println("First Attempt to embed using system font "
						+ status);
			}
		}
		System.out.println(coll);
		if (optimized) {
			rewriteContents(rewriteInfoMap, simpleTypeFonts);
		}
	}

	/**
	 * Gives each page's own content, each form XObject and each tiling pattern in that page's
	 * resources its own Content and CharcodeRewriter, all sharing the two maps passed in.
	 */
	private void rewriteContents(
			HashMap<CosDictionary, ContentRewriteInfo> rewriteInfoMap2,
			HashSet<CosDictionary> simpleTypeFonts2)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFFontException {
		for (Iterator iterator = document.requirePages().iterator(); iterator
				.hasNext();) {
			PDFPage page = (PDFPage) iterator.next();
			// page content
			Content conent = Content.newInstance(page);
			ContentStreamTransformer.transformContent(conent,
					new CharcodeRewriter(rewriteInfoMap2, simpleTypeFonts2,
							conent));

			// xobject map
			PDFXObjectMap pdfxObjectMap = page.getResources().getXObjectMap();
			if (pdfxObjectMap != null) {
				for (Iterator<Map.Entry<ASName, PDFXObject>> it = pdfxObjectMap
						.entrySet().iterator(); it.hasNext();) {
					PDFXObject xobject = it.next().getValue();
					if (xobject instanceof PDFXObjectForm) {
						Content conent2 = Content
								.newInstance((PDFXObjectForm) xobject);
						ContentStreamTransformer.transformContent(conent2,
								new CharcodeRewriter(rewriteInfoMap2,
										simpleTypeFonts2, conent2));
					}
				}
			}
			// Pattern map
			PDFPatternMap patternMap = page.getResources().getPatternMap();
			if (patternMap != null) {
				for (Iterator iterator2 = patternMap.entrySet().iterator(); iterator2
						.hasNext();) {
					PDFPattern pdfPattern = ((PDFPattern) ((Map.Entry) iterator2
							.next()).getValue());
					// Only tiling patterns have a content stream and resources to transform; other
					// pattern types are passed over.
					if (pdfPattern instanceof PDFPatternTiling) {
						Content conent2 = Content.newInstance(
								((PDFPatternTiling) pdfPattern).getContents(),
								((PDFPatternTiling) pdfPattern).getResources());
						ContentStreamTransformer.transformContent(conent2,
								new CharcodeRewriter(rewriteInfoMap2,
										simpleTypeFonts2, conent2));
					}
				}
			}
		}
	}

	/**
	 * Tests each font against the installed font and adds those that pass to one FontReEmbedder.
	 * At least two must pass before anything changes: in a group of three where one passes,
	 * validFonts is 1 and false is returned. The same checker goes to rembed so it can translate
	 * glyph IDs.
	 */
	private boolean embedWithSystemFont(
			ArrayList<EmbeddedFontDetails> list,
			Font systemFont)
			throws PDFFontException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		FontSuperSetCheck superSetCheck = new FontSuperSetCheck(systemFont);
		FontReEmbedder fontReEmbedder = new FontReEmbedder(systemFont);

		int validFonts = 0;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			EmbeddedFontDetails embeddedFontDetails = (EmbeddedFontDetails) iterator
					.next();

			boolean isSuperSet = superSetCheck.isFontSuperSet(
					embeddedFontDetails);

			if (isSuperSet) {
				validFonts++;
				fontReEmbedder.addPDFFont(embeddedFontDetails.getPdfFont(),
						embeddedFontDetails.getCharCodeToGlyphIdMap(),
						embeddedFontDetails.getCharCodeToUnicodeMap());
			}
			System.out.println("Checking equality against given systemfont resulted in "
					+ isSuperSet + " for " + embeddedFontDetails.getPdfFont());
		}
		if (validFonts > 1) {
			fontReEmbedder.rembed(superSetCheck);
			// The re-embedder's maps are copied into the fields so that later groups add to,
			// rather than replace, the data for rewriteContents.
			rewriteInfoMap.putAll(fontReEmbedder.getRewriteInfoMap());
			simpleTypeFonts.addAll(fontReEmbedder.getSimpleTypeFonts());
			return true;
		}
		return false;
	}

	@Override
	public void message(DocumentMessage message)
			throws PDFUnableToCompleteOperationException {
		// Each finish, save or font-flush message runs a full optimize pass, and any PDFException
		// it raises becomes PDFUnableToCompleteOperationException.
		DocumentMessage.MessageType msgType = message.getMessageType();
		if (msgType == DocumentMessage.FINISH
				|| msgType == DocumentMessage.SAVE
				|| msgType == DocumentMessage.FLUSH_FONTS) {
			try {
				optimize();
			} catch (PDFException e) {
				throw new PDFUnableToCompleteOperationException(e);
			}
		}

	}

	@Override
	public DocumentListenerProperties getProperties() {
		return null;
	}
}
