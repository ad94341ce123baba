package com.adobe.pdfjt.services.manipulations.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationExplicit;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationNamed;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFNamedDestinations;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * This class handles various PMM tasks relating to named destinations.
 */
public class PMMNamedDestinations {
	/**
	 * Main constructor.
	 * 
	 * @param pdfDoc
	 *            The (destination) PDF document.
	 * 
	 * @param cloneMgr
	 *            The CosCloneMgr. Used for named destination copies.
	 * 
	 * @param generateUnique Indicates if new result is expected to have
	 *            named destinations with names unique within its own namespace.
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 * @throws PDFSecurityException 
	 */
	public PMMNamedDestinations(PDFDocument pdfDoc, CosCloneMgr cloneMgr, boolean generateUnique)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		m_cloneMgr = cloneMgr;
		m_pdfDoc = pdfDoc;

		m_namedDestinations = null;
		m_destsDictionary = null;
		// Both the old-style catalog Dests dictionary and the name tree are kept, and every lookup
		// and iteration consults both.
		if (pdfDoc.requireCatalog().getCosDictionary().containsKey(ASName.k_Dests)) {
			m_destsDictionary = (CosDictionary) pdfDoc.requireCatalog().getCosDictionary().get(ASName.k_Dests);
		}

		PDFNameDictionary nameDict = pdfDoc.requireCatalog().getNameDictionary();
		if (nameDict != null) {
			m_namedDestinations = nameDict.getNamedDestinations(); // may be null
		}

		m_generateUnique = generateUnique;
		// The suffix and the generated-name map are created lazily on the first makeUniqueName
		// call.
		m_suffix = null;
		m_generatedNames = null;
	}

	/**
	 * Delete named destinations assigned to given pages.
	 * 
	 * @param pages
	 *            The set of pages which named destinations should be deleted.
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 * @throws PDFSecurityException 
	 */
	public void deleteNamedDestinations(PDFPageWrapperSet pages) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		Iterator<NamedDestinationsEntry> iterator = newIterator();
		// A null iterator means neither source exists, so there is nothing to delete.
		if (iterator == null)
			return;
		while (iterator.hasNext()) {
			NamedDestinationsEntry namedDestination = iterator.next();
			PDFDestination destination = namedDestination.getValue();
			if (destination != null) {
				PDFPage page = destination.getPage();
				// Removal goes through the iterator, which deletes from whichever source it is
				// traversing. A destination whose page is null is never removed.
				if (pages.contains(page))
					iterator.remove();
			}
		}
	}

	/**
	 * Return a new iterator over all named destinations in the input PDFDocument
	 */
	private Iterator<NamedDestinationsEntry> newIterator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return ((m_namedDestinations == null) && (m_destsDictionary == null)) ? null
				: new NamedDestinationsIterator(m_namedDestinations, m_destsDictionary);
	}

	/**
	 * Check if a named destination with given name exists.
	 * 
	 * @param name
	 *            The name to check for.
	 * 
	 * @return True - is a named destination with given name exists.
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 * @throws PDFSecurityException 
	 */
	public boolean containsName(ASString name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		boolean ret = false;

		if (m_namedDestinations != null) {
			ret = (m_namedDestinations.getEntry(name) != null);
		}
		// The name tree is checked first, and the Dests dictionary only when the name is not found
		// there.
		if (ret == true) {
			return ret;
		}
		if (m_destsDictionary != null) {
			ret = m_destsDictionary.containsKey(name);
		}

		return ret;
	}

	/**
	 * Return a unique named destination name for the given base name.
	 * 
	 * @param baseName
	 *            The base name used when generating unique name.
	 */
	private ASString makeUniqueName(ASString baseName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// When unique generation is off, the base name is returned unchanged. When it is on, every
		// base name gets the same suffix, and a repeated base name returns its earlier result.
		ASString ret = baseName;
		if (m_generateUnique) {
			ASString keyExt = null;
			if (m_generatedNames == null) {
				m_generatedNames = new TreeMap<ASString, ASString>();
				// The suffix is fixed from the names existing at the first call. Names added later
				// do not change it.
				m_suffix = computeNextSuffix(newIterator());
			} else {
				keyExt = findExistingKey(baseName, m_generatedNames);
			}
			if (keyExt != null) {
				// For example, with suffix ".8" and "x" seen before, this returns "x.8" again.
				ret = m_generatedNames.get(keyExt);
			} else {
				ret = ret.concat(m_suffix);
				m_generatedNames.put(baseName, ret);
			}
		}
		return ret;
	}

	/**
	 * Compute first unique named destination suffix.
	 * 
	 * @param namedDestinations
	 *            The input named destinations.
	 * 
	 * @return The next unique named destination suffix.
	 */
	private static ASString computeNextSuffix(Iterator<NamedDestinationsEntry> namedDestinations) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// The iterator is consumed. For example, names "p.2", "q.10" and "r.x" give ".11". A null
		// iterator gives null.
		int maxId = -1;

		if (namedDestinations == null)
			return null;
		while (namedDestinations.hasNext()) {	
			NamedDestinationsEntry elem = namedDestinations.next();
			ASString name = elem.getKey();

			// Only the text after the last dot counts, so "a.1.2" contributes 2.
			int idx = name.lastIndexOf('.');
			if ((idx >= 0))
				try {
					ASString elemNum = name.substring(idx + 1);
					if (elemNum != null) {
						ASNumber number = new ASNumber(elemNum);
						int id = number.intValue();
						if (id >= 0) {
							maxId = Math.max(maxId, id);
						}
					}
				} catch (Exception e) {
					// Ignore any names beginning with a dot and then not
					// followed by a number
				}
		}
		// With no numbered names, maxId goes from -1 to 0 and the suffix is ".0".
		maxId += 1;

		StringBuilder builder = new StringBuilder();
		builder.append('.');
		builder.append(Integer.toString(maxId));
		ASString ret = new ASString(builder.toString());

		return ret;
	}

	/**
	 * Helper method to find candidate named destination key below given base
	 * name, if any, using given key map.
	 * 
	 * @param baseName
	 *            The base name which unique form we should find.
	 * 
	 * @param map
	 *            The map which the unique form might be found in.
	 * 
	 * @return The candidate key, or null if one did not exist in given map.
	 */
	private ASString findExistingKey(ASString baseName, Map<ASString, ?> map) {
		ASString ret = null;
		// Only an exact key match is found.
		ret = (map.containsKey(baseName) == true) ? baseName : null;
		return ret;
	}

	/**
	 * Deep-copy a destination into the document of the given named destinations.
	 * 
	 * @param destination
	 *            The source destination.
	 * 
	 * @param namedDestinations
	 *            The named destinations of the target document.
	 * 
	 * @param namedClonedDestMap
	 *            The already cloned named destinations, by name.
	 * 
	 * @param srcToDstPageMap
	 *            The mapping from source pages to target pages.
	 * 
	 * @return The new destination, or an existing cloned destination if one
	 *         can be found.
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 * @throws PDFSecurityException 
	 */
	public static PDFDestination cloneDestination(PDFDestination destination, PMMNamedDestinations namedDestinations,
			Map<ASString, PDFDestinationNamed> namedClonedDestMap, Map<PDFPage, PDFPage> srcToDstPageMap) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (destination == null)
			return null;

		PDFDestination ret = null;
		ASString name = (destination != null) ? destination.getName() : null;
		// Any destination that reports a name must be a PDFDestinationNamed, or the cast below
		// throws ClassCastException.
		if (name == null)
		{
			ret = namedDestinations.cloneExplicitDestination(destination, srcToDstPageMap);
		} else {
			ret = namedDestinations.cloneNamedDestination((PDFDestinationNamed)destination, name, namedClonedDestMap, srcToDstPageMap);
		}

		return ret;
	}

	private PDFDestinationNamed cloneNamedDestination(PDFDestinationNamed srcDest, ASString name, 
			Map<ASString, PDFDestinationNamed> namedClonedDestMap, Map<PDFPage, PDFPage> srcToDstPageMap)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		ASString newName = makeUniqueName(name);
		// The clone map is keyed by the unique name. Cloning the same name again returns the first
		// clone, so the destination object is shared.
		ASString keyExt = findExistingKey(newName, namedClonedDestMap);
		if (keyExt != null) {
			// Cloned entry already exists
			return namedClonedDestMap.get(keyExt);
		}

		PDFDestinationNamed ret = null;
		try {
			PDFDestinationExplicit newDest = (PDFDestinationExplicit) cloneExplicitDestination(srcDest
					.getExplicitDestination(), srcToDstPageMap);
			// A new named destination is made when names must be unique or when the source belongs
			// to another document. Otherwise the source object is reused.
			if (m_generateUnique || (srcDest.getPDFDocument() != m_pdfDoc)) {
				ret = PDFDestinationNamed.newInstance(m_pdfDoc, newName, newDest);
			} else {
				ret = srcDest;
			}
		} catch (PDFInvalidParameterException e) {
			// A parameter error here is reported as an invalid document.
			throw new PDFInvalidDocumentException("Invalid named destination", e);
		}

		namedClonedDestMap.put(newName, ret);
		return ret;
	}

	private PDFDestination cloneExplicitDestination(PDFDestination srcDestination, Map<PDFPage, PDFPage> srcToDstPageMap)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (srcDestination == null)
			return null;
		CosArray newDestArray;

		CosArray srcArray = srcDestination.getCosArray();
		CosArray parray = m_pdfDoc.getCosDocument().createCosArray();

		// The first array element is the page, given either as a reference or as a number.
		CosObject object = srcArray.get(0);
		// type 1 is a page number rather than a page reference
		if (object.getType() != CosObject.t_Numeric) {
			// Without a page map, the source page object is kept as it is.
			if (srcToDstPageMap != null) {
				PDFPage srcPage = srcDestination.getPage();
				PDFPage parray2 = srcToDstPageMap.get(srcPage);
				if (parray2 != null) {
					object = parray2.getCosObject();
				} else {
					// A page missing from the map becomes null, so the copy does not point into
					// the source document.
					object = m_pdfDoc.getCosDocument().createCosNull();
				}
			}
		} else {
			// The page number is recreated as a numeric object in the target document.
			object = m_pdfDoc.getCosDocument().createCosNumeric(((CosNumeric) object).numberValue());
		}
		parray.add(object);

		// The remaining elements, the fit type and its parameters, are deep-copied through the
		// clone manager.
		for (int i = 1; i < srcArray.size(); i++) {
			parray.add(m_cloneMgr.clone(srcArray.get(i)));
		}

		newDestArray = parray;
		return PDFDestination.getInstance(newDestArray);
	}

	/**
	 * Struct for holding a single (abstraction of) a named destinations entry.
	 */
	public class NamedDestinationsEntry {
		/**
		 * Main (and only) constructor.
		 * 
		 * @param key
		 *            The name of the entry.
		 * 
		 * @param value
		 *            The destination the entry specifies.
		 */
		protected NamedDestinationsEntry(ASString key, PDFDestination value) {
			m_key = key;
			m_value = value;
		}

		/**
		 * Return name of named destination.
		 * 
		 * @return the name of the named destination that this entry represents.
		 */
		public ASString getKey() {
			return m_key;
		}

		/**
		 * Return named destination referenced.
		 * 
		 * @return the destination pointed to from this entry.
		 */
		public PDFDestination getValue() {
			return m_value;
		}

		/**
		 * Stored key, a string representing the named destination name.
		 */
		private ASString m_key;

		/**
		 * Stored value, a PDFDestination representing the target.
		 */
		private PDFDestination m_value;
	}

	/**
	 * Iterator class for traversing all named destinations, first those of
	 * the name tree, then those of the Dests dictionary.
	 */
	private class NamedDestinationsIterator implements Iterator {
		/**
		 * Main (and only) constructor.
		 */
		private NamedDestinationsIterator(PDFNamedDestinations namedDestinations, CosDictionary destsDictionary)
				throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
			m_treeIterator = (namedDestinations != null) ? namedDestinations.iterator() : null;
			m_keyIterator = (destsDictionary != null) ? destsDictionary.keyIterator() : null;
			// State 0 reads the name tree, 1 reads the Dests dictionary, and 2 means finished.
			// Absent sources are skipped here.
			m_state = 0;
			if (m_treeIterator == null) {
				m_state = 1;
			}
			// With no tree and no dictionary, iteration starts finished. With a tree present, the
			// state stays 0 even when there is no dictionary.
			if (m_keyIterator == null && m_state != 0) {
				m_state = 2;
			}
		}

		/** {@inheritDoc} */
		public boolean hasNext() {
			if (m_state == 2) {
				return false;
			}
			switch (m_state) {
			case 0:
				if (m_treeIterator == null) {
					return false;
				}
				if (m_treeIterator.hasNext()) {
					return true;
				}
				m_state = 1;
				// Once the tree is exhausted this moves to the dictionary. It recurses at most one
				// level.
				return hasNext();
			case 1:
				if (m_keyIterator == null) {
					return false;
				}
				if (m_keyIterator.hasNext()) {
					return true;
				}
				m_state = 2;
			}
			return false;
		}

		/**
		 * Return current name dictionary entry.
		 */
		public NamedDestinationsEntry nextEntry() {
			// This returns null when finished instead of throwing. Checked PDF errors are rethrown
			// as NoSuchElementException with the cause attached, because Iterator.next cannot
			// throw them.
			PDFDestination value = null;
			if (m_state == 0 && m_treeIterator != null) {
				PDFTree.Entry node = m_treeIterator.next();
				try {
					return new NamedDestinationsEntry((ASString) node.getKey(), (PDFDestination) node.getValue());
				} catch (PDFException e) {
					NoSuchElementException exc = new NoSuchElementException(
							"Error during PDFNamedDestinationIterator.next().");
					exc.initCause(e);
					throw exc;
				}
			}
			if (m_state == 1 && m_keyIterator != null) {
				ASName key = m_keyIterator.next();
				Object arg = null;
				try {
					CosObject cosObj = m_destsDictionary.get(key);
					value = PDFDestination.getInstance(cosObj);
					// Dictionary keys are ASName and are converted to ASString, so entries from
					// both sources share one key type.
					return new NamedDestinationsEntry(new ASString(key.getBytes()), value);
				} catch (PDFException e) {
					NoSuchElementException exc = new NoSuchElementException(
							"Error during PDFNamedDestinationIterator.next().");
					exc.initCause(e);
					throw exc;
				}
			}
			return null;
		}

		/**
		 * Remove current named destination from the dictionary it is part of.
		 */
		public void remove() {
			// Call this right after next and before hasNext. hasNext can switch the state to the
			// dictionary, and then the wrong source's entry would be removed.
			switch (m_state) {
			case 0:
				if (m_treeIterator != null) {
					m_treeIterator.remove();
				}
				break;
			case 1:
				if (m_keyIterator != null) {
					m_keyIterator.remove();
				}
				break;
			case 2:
			default:
				break;
			}
		}

		/**
		 * Return current name dictionary entry cast to Object. For the benefit
		 * of the Iterator interface implemented.
		 */
		public Object next() {
			return nextEntry();
		}

		/**
		 * The tree iterator, i.e. the Name Tree interface of PDFJTK.
		 */
		private Iterator<PDFTree<ASString, PDFDestination>.Entry> m_treeIterator;

		/**
		 * The key iterator, i.e. the Array interface (limited to keys) of
		 * PDFJTK.
		 */
		private Iterator<ASName> m_keyIterator;

		/**
		 * The iteration state. 0 for tree iterator, 1 for array iterator, 2 for
		 * finished.
		 */
		private int m_state;
	}

	/**
	 * The name destination, in the form of a name tree. May be null.
	 */
	private PDFNamedDestinations m_namedDestinations;

	/**
	 * The name destination dictionary.
	 */
	private CosDictionary m_destsDictionary;

	private CosCloneMgr m_cloneMgr;

	private PDFDocument m_pdfDoc;

	private boolean m_generateUnique;

	/**
	 * Maps each base name to the unique name generated for it.
	 */
	private TreeMap<ASString, ASString> m_generatedNames;

	/**
	 * Shared by all generated names. It stays null until the first makeUniqueName call.
	 */
	private ASString m_suffix;
}
