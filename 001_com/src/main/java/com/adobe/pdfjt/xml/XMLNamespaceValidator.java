/*
 * Checks namespace declarations against registered preferred pairs. The add methods fill
 * prefixToNamespace and namespaceToPrefix before parsing, and startPrefixMapping compares each
 * declared prefix and URI with both maps. Mismatches are gathered per prefix in invalidPrefixes
 * and per namespace in invalidNamespaces, and they clear succeeded. reset drops the findings but
 * keeps the registered pairs, so one instance can check several documents.
 */
package com.adobe.pdfjt.xml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Validates that the case-sensitive namespace prefices are
 * used in a consistent manner.
 * To use, construct an XMLNamespaceValidator and call its
 * startPrefixMapping() method in the normal sequence of XML callbacks.
 */
public class XMLNamespaceValidator extends XMLFilterImpl {
	public XMLNamespaceValidator() {
		this(false);
	}

	public XMLNamespaceValidator(XMLReader xmlReader) {
		this(xmlReader, false);
	}

	public XMLNamespaceValidator(boolean stripTrailingSlashes) {
		super();
		this.stripTrailingSlashes = stripTrailingSlashes;
		// Creates only the findings maps; the registered pair maps are set when the fields are
		// initialised and are never replaced.
		resetState();
	}

	public XMLNamespaceValidator(XMLReader xmlReader, boolean stripTrailingSlashes) {
		super(xmlReader);
		this.stripTrailingSlashes = stripTrailingSlashes;
		resetState();
	}

	private void resetState() {
		invalidPrefixes = new HashMap<String, InvalidUsage>();
		invalidNamespaces = new HashMap<String, InvalidUsage>();
		succeeded = true;
	}

	public boolean ignoreTrailingSlashes() {
		return stripTrailingSlashes;
	}

	/**
	 * Adds a pair of namespace and preferred prefix
	 * to this validator.
	 */
	public void addNamespaceAndPrefix(String namespace, String prefix) {
		addNamespace(namespace, prefix);
		addPrefix(prefix, namespace);
	}

	/**
	 * Adds a mapping from namespace to prefix for this instance.
	 */
	public void addNamespace(String namespace, String prefix) {
		namespace = stripTrailingSlashes ? XMLUtils.stripTrailingCharacter(namespace, '/') : namespace;
		// Registration and startPrefixMapping normalise namespaces the same way, so stored and
		// declared forms compare alike when stripping is on.
		namespaceToPrefix.put(namespace, prefix);
	}

	/**
	 * Adds a mapping from prefix to namespace for this instance.
	 */
	public void addPrefix(String prefix, String namespace) {
		namespace = stripTrailingSlashes ? XMLUtils.stripTrailingCharacter(namespace, '/') : namespace;
		prefixToNamespace.put(prefix, namespace);
	}

	public boolean succeeded() {
		return succeeded;
	}

	public InvalidUsage[] getInvalidPrefixes() {
		return toUsageArray(invalidPrefixes.entrySet());
	}

	public InvalidUsage[] getInvalidNamespaces() {
		return toUsageArray(invalidNamespaces.entrySet());
	}

	private InvalidUsage[] toUsageArray(Set set) {
		int length = set.size();
		InvalidUsage[] array = new InvalidUsage[length];
		// An empty set yields a zero-length array rather than null.
		if (length == 0) {
			return array;
		}
		Iterator iter = set.iterator();
		// Values come out in the set's iteration order, which is unspecified for these HashMaps.
		for (int i = 0; i < length; i++) {
			Map.Entry entry = (Map.Entry) iter.next();
			array[i] = (InvalidUsage) entry.getValue();
		}
		return array;
	}

	public void reset() {
		resetState();
	}

	@Override
	public void startPrefixMapping(String prefix, String namespace)
	throws SAXException {
		super.startPrefixMapping(prefix, namespace);
		namespace = stripTrailingSlashes ? XMLUtils.stripTrailingCharacter(namespace, '/') : namespace;

		// check prefix
		String preferredNamespace = prefixToNamespace.get(prefix);
		// Only registered prefixes and namespaces are checked; unregistered ones pass without
		// being recorded.
		if (preferredNamespace != null) {
			if (!preferredNamespace.equals(namespace)) {
				succeeded = false;
				InvalidUsage aUsage = invalidPrefixes.get(prefix);
				if (aUsage == null) {
					aUsage = new InvalidUsage(prefix, preferredNamespace);
					aUsage.addIncorrectMatch(namespace);
					invalidPrefixes.put(prefix, aUsage);
				}
				else {
					aUsage.addIncorrectMatch(namespace);
				}
			}
		}
		// check namespace
		String preferredPrefix = namespaceToPrefix.get(namespace);
		// Example: after addNamespaceAndPrefix("urn:a", "a"), declaring prefix "b" for "urn:a"
		// passes the prefix check because "b" is unregistered. Here, though, "a" differs from "b",
		// so invalidNamespaces gets an entry with base "urn:a", correct match "a" and incorrect
		// match "b".
		if (preferredPrefix != null) {
			if (!preferredPrefix.equals(prefix)) {
				succeeded = false;
				InvalidUsage aUsage = invalidNamespaces.get(namespace);
				if (aUsage == null) {
					aUsage = new InvalidUsage(namespace, preferredPrefix);
					aUsage.addIncorrectMatch(prefix);
					invalidNamespaces.put(namespace, aUsage);
				}
				else {
					aUsage.addIncorrectMatch(prefix);
				}
			}
		}
	}

	/**
	 * Class representing the incorrect appearance of
	 * a namespace prefix or urn.
	 */
	public class InvalidUsage {
		/**
		 * base is the declared prefix or namespace, which is also the map key, and correctMatch is
		 * the counterpart registered for it.
		 */
		protected InvalidUsage(String base, String correctMatch) {
			this.base = base;
			this.correctMatch = correctMatch;
			// A set, so a wrong counterpart that repeats across declarations is recorded only
			// once.
			incorrectMatches = new HashSet();
		}
		protected void addIncorrectMatch(String s) {
			incorrectMatches.add(s);
		}
		public String getBase() {
			return base;
		}
		/**
		 * Returns the string registered with this validator
		 * as the match for this base string.
		 */
		public String getCorrectMatch() {
			return correctMatch;
		}

		public String[] getIncorrectMatches() {
			// Returns a fresh array on each call, in unspecified order.
			String[] matches = new String[incorrectMatches.size()];
			return (String[]) incorrectMatches.toArray(matches);
		}

		@Override
		public String toString() {
			return "[" + base + ", " + correctMatch + "]";
		}

		private final String base;
		private final String correctMatch;
		private Set incorrectMatches;
	}

	/**
	 * Starts true, turns false at the first mismatch, and only resetState sets it back.
	 */
	protected boolean succeeded = true;
	private boolean stripTrailingSlashes;
	private Map<String, String> prefixToNamespace = new HashMap<String, String>();
	private Map<String, String> namespaceToPrefix = new HashMap<String, String>();
	private Map<String, InvalidUsage> invalidPrefixes;
	private Map<String, InvalidUsage> invalidNamespaces;
}
