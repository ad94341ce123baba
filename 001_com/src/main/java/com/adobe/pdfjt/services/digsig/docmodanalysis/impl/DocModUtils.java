/*
 * Static, stateless helpers for the analyzers. The safeGet methods turn a null dictionary, a
 * missing key or an entry of the wrong type into null, or 0 for integers, so callers can chain
 * reads without checks. Every walk along Parent links or down the page tree stops after MAX_DEPTH
 * dictionaries, and the name-tree walk also remembers the nodes it has visited, so malformed or
 * cyclic structures end instead of looping. The stack-based tests read the walk's DocModStack from
 * the top down to place an object within the containers above it.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosBoolean;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosList;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helpers shared by the document modification analyzers: null-safe reads of
 * dictionary entries, page-tree and name-tree walks, and the tests that place a
 * changed object in its page, annotation or widget.
 */
final class DocModUtils
{
	/**
	 * Compared with ==, as every name comparison in this class is.
	 */
	private static final ASName k_Off = ASName.create("Off");

	/** Page-tree walks stop at this depth, so a cyclic tree cannot loop. */
	private static final int MAX_DEPTH = 64;

	private DocModUtils()
	{
	}

	/**
	 * Example: a number stored under a key that should hold a dictionary yields null, the same
	 * result as a missing key.
	 */
	static CosDictionary safeGetDict(CosDictionary dict, ASName key) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		CosObject obj = (dict == null) ? null : dict.get(key);
		return (obj instanceof CosDictionary) ? (CosDictionary) obj : null;
	}

	static CosArray safeGetArray(CosDictionary dict, ASName key) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		CosObject obj = (dict == null) ? null : dict.get(key);
		return (obj instanceof CosArray) ? (CosArray) obj : null;
	}

	static ASName safeGetName(CosDictionary dict, ASName key) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		CosObject obj = (dict == null) ? null : dict.get(key);
		return (obj instanceof CosName) ? obj.nameValue() : null;
	}

	/**
	 * Returns the raw ASString, not the decoded text that getPartialName produces with textValue.
	 */
	static ASString safeGetString(CosDictionary dict, ASName key) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		CosObject obj = (dict == null) ? null : dict.get(key);
		return (obj instanceof CosString) ? ((CosString) obj).stringValue() : null;
	}

	/**
	 * The integer value of the entry, 0 when it is absent or not a number.
	 */
	static int safeGetInt(CosDictionary dict, ASName key) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// A stored 0 cannot be told apart from a missing or non-numeric entry.
		CosObject obj = (dict == null) ? null : dict.get(key);
		return (obj instanceof CosNumeric) ? obj.intValue() : 0;
	}

	/**
	 * The entry of the dictionary or, failing that, of the nearest ancestor
	 * reached through Parent; null when none has it.
	 */
	static CosObject getInheritedValue(CosDictionary dict, ASName key) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		CosDictionary current = dict;
		// Checks at most 64 dictionaries, the start and 63 ancestors, so a deeper or cyclic Parent
		// chain yields null.
		for (int depth = 0; current != null && depth < MAX_DEPTH; depth++)
		{
			CosObject value = current.get(key);
			if (value != null)
				return value;
			current = safeGetDict(current, ASName.k_Parent);
		}
		return null;
	}

	static int getNumPages(CosDocument doc) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// Reads only the Count of the root Pages node, which is 0 when the catalog, Pages or Count
		// is missing; the leaves are not counted.
		CosDictionary pages = safeGetDict(doc.getRoot(), ASName.k_Pages);
		return safeGetInt(pages, ASName.k_Count);
	}

	/**
	 * The leaf page of the given 0-based index, found through the Count entries
	 * of the page tree; null when the tree has no such page.
	 */
	static CosDictionary getPage(CosDocument doc, int index) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// Example: the root Kids are [A with Kids and Count 3, leaf B, C with Kids and Count 2],
		// and index is 4. A: 4 < 3 fails, so remaining becomes 1. B: 1 < 1 fails, so remaining
		// becomes 0. C: 0 < 2 holds, so the walk descends into C. There the first leaf gives 0 <
		// 1, and that leaf is returned.
		CosDictionary node = safeGetDict(doc.getRoot(), ASName.k_Pages);
		int remaining = index;
		for (int depth = 0; node != null && depth < MAX_DEPTH; depth++)
		{
			CosArray kids = safeGetArray(node, ASName.k_Kids);
			// A node with no Kids array is treated as a leaf. So a root without one is the only
			// page, returned only for index 0.
			if (kids == null)
				return remaining == 0 ? node : null;
			CosDictionary next = null;
			for (int i = 0; i < kids.size(); i++)
			{
				CosObject kid = kids.get(i);
				// A kid that is not a dictionary is skipped and counts as no pages.
				if (!(kid instanceof CosDictionary))
					continue;
				CosDictionary kidDict = (CosDictionary) kid;
				// A kid holding a Kids key counts as its Count pages, and a missing Count makes it
				// 0, so the kid is passed over. Any other kid counts as one page. With a negative
				// index the first kid is always chosen, and the walk ends in null.
				int count = kidDict.containsKey(ASName.k_Kids) ? safeGetInt(kidDict, ASName.k_Count) : 1;
				if (remaining < count)
				{
					next = kidDict;
					break;
				}
				remaining -= count;
			}
			// Running past the last kid means the index is beyond the counted pages.
			if (next == null)
				return null;
			if (!next.containsKey(ASName.k_Kids))
				return remaining == 0 ? next : null;
			node = next;
		}
		// Reached only when the descent goes 64 levels deep.
		return null;
	}

	/**
	 * The object itself or the nearest container on the walk's stack that the
	 * list holds (by object number); null when neither is in the list.
	 */
	static CosDictionary getContainerItem(CosObject obj, DocModStack stack, CosList list) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// Membership means the list holds this very dictionary at its object number; a different
		// object under the same number does not count.
		if (obj instanceof CosDictionary && isListed((CosDictionary) obj, list))
			return (CosDictionary) obj;
		// Searches from the innermost container outward, so the closest listed container wins.
		for (int level = stack.size() - 1; level >= 0; level--)
		{
			CosContainer container = stack.get(level).getContainer();
			if (container instanceof CosDictionary && isListed((CosDictionary) container, list))
				return (CosDictionary) container;
		}
		return null;
	}

	private static boolean isListed(CosDictionary dict, CosList list)
	{
		int objNum = dict.getObjNum();
		// Dictionaries numbered 0 are never treated as listed.
		return objNum != 0 && list.containsIndex(objNum) && list.get(objNum) == dict;
	}

	/**
	 * The partial field name, T, or "" when the field has none.
	 */
	static String getPartialName(CosDictionary field) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		CosObject t = (field == null) ? null : field.get(ASName.k_T);
		// A T entry that is not a string gives the same result as a missing T.
		return (t instanceof CosString) ? ((CosString) t).textValue() : "";
	}

	/**
	 * The fully qualified field name: the partial names from the root field down,
	 * joined by periods; fields without a partial name add nothing.
	 */
	static String getFullName(CosDictionary field) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		StringBuilder name = new StringBuilder();
		CosDictionary current = field;
		// Example: a field with T c, whose parent has T b, whose grandparent has no T, and whose
		// great-grandparent has T a, gives "a.b.c". The chain is cut after 64 dictionaries.
		for (int depth = 0; current != null && depth < MAX_DEPTH; depth++)
		{
			String partial = getPartialName(current);
			if (partial.length() > 0)
			{
				if (name.length() > 0)
					name.insert(0, '.');
				name.insert(0, partial);
			}
			current = safeGetDict(current, ASName.k_Parent);
		}
		return name.toString();
	}

	/**
	 * The entries of a name tree, keyed by their ASString names; empty for a null
	 * tree.
	 */
	static Map nameTreeToMap(CosDictionary tree) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// The map is raw: keys are ASString and values are the CosObjects that follow them in
		// Names arrays.
		Map map = new HashMap();
		nameTreeToMapRecur(tree, map);
		return map;
	}

	/**
	 * Adds the entries of the name tree below node to map.
	 */
	static void nameTreeToMapRecur(CosDictionary node, Map map) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// Each call starts with a fresh seen set at depth 0, so entries of separate calls are
		// merged into map without cycle tracking across the calls.
		nameTreeToMapRecur(node, map, new HashSet<CosDictionary>(), 0);
	}

	private static void nameTreeToMapRecur(CosDictionary node, Map map, Set<CosDictionary> seen, int depth) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// Stops at a null node, at a node 64 levels down, or at a node already in the seen set, so
		// a node reachable twice adds its entries only once.
		if (node == null || depth >= MAX_DEPTH || !seen.add(node))
			return;
		CosArray names = safeGetArray(node, ASName.k_Names);
		if (names != null)
		{
			// Reads key and value pairs. A trailing key with no value is dropped, and a pair whose
			// key is not a string is skipped. A node's own Names are read before its Kids, so on a
			// repeated key the entry read last wins.
			for (int i = 0; i + 1 < names.size(); i += 2)
			{
				CosObject key = names.get(i);
				if (key instanceof CosString)
					map.put(((CosString) key).stringValue(), names.get(i + 1));
			}
		}
		CosArray kids = safeGetArray(node, ASName.k_Kids);
		if (kids != null)
		{
			for (int i = 0; i < kids.size(); i++)
			{
				CosObject kid = kids.get(i);
				if (kid instanceof CosDictionary)
					nameTreeToMapRecur((CosDictionary) kid, map, seen, depth + 1);
			}
		}
	}

	/**
	 * True for an intermediate node of the page tree: a dictionary of Type Pages,
	 * or the Kids array of one.
	 */
	static boolean isPagesNode(CosObject obj, DocModStack stack) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// Only the Type entry is tested, so a Pages node without a Type is not recognized.
		if (obj instanceof CosDictionary)
			return safeGetName((CosDictionary) obj, ASName.k_Type) == ASName.k_Pages;
		if (obj instanceof CosArray && !stack.isEmpty())
		{
			DocModStackItem top = stack.get(stack.size() - 1);
			// The top of the stack must be the Kids entry of a Pages dictionary, so a Kids array
			// under any other dictionary does not match.
			return top.getContainerKey() == ASName.k_Kids && top.getContainer() instanceof CosDictionary
				&& safeGetName((CosDictionary) top.getContainer(), ASName.k_Type) == ASName.k_Pages;
		}
		return false;
	}

	/**
	 * True for a font or a part of one: a Font or FontDescriptor dictionary, or an
	 * object reached through one of them.
	 */
	static boolean isFontRelatedObject(CosObject obj, DocModStack stack) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// A font dictionary at any level of the stack counts, so an object several levels below a
		// FontDescriptor still qualifies.
		if (obj instanceof CosDictionary && isFontDict((CosDictionary) obj))
			return true;
		for (int level = stack.size() - 1; level >= 0; level--)
		{
			CosContainer container = stack.get(level).getContainer();
			if (container instanceof CosDictionary && isFontDict((CosDictionary) container))
				return true;
		}
		return false;
	}

	private static boolean isFontDict(CosDictionary dict) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		ASName type = safeGetName(dict, ASName.k_Type);
		return type == ASName.k_Font || type == ASName.k_FontDescriptor;
	}

	/**
	 * True for a dynamic XFA document: the catalog asks for rendering and the
	 * AcroForm holds an XFA entry.
	 */
	static boolean isDocDynamic(CosDocument doc) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		CosDictionary root = doc.getRoot();
		if (root == null)
			return false;
		CosObject needsRendering = root.get(ASName.k_NeedsRendering);
		// NeedsRendering must be the boolean true; a missing entry, false, or a value of another
		// type all give false.
		if (!(needsRendering instanceof CosBoolean) || !needsRendering.booleanValue())
			return false;
		CosDictionary acroForm = safeGetDict(root, ASName.k_AcroForm);
		// Any non-null XFA value passes, whatever its type.
		return acroForm != null && acroForm.get(ASName.k_XFA) != null;
	}

	/**
	 * Two scalars are equal when they are of the same class and hold the same
	 * value.
	 */
	static boolean compareScalars(CosObject obj1, CosObject obj2)
	{
		// Two nulls are equal, but a null is never equal to an object.
		if (obj1 == null || obj2 == null)
			return obj1 == obj2;
		// Objects of different classes are unequal even when equals would call them equal.
		if (obj1.getClass() != obj2.getClass())
			return false;
		return obj1.equals(obj2);
	}

	/**
	 * True when a button value counts as off: absent, or the name Off.
	 */
	static boolean buttonOff(CosObject value)
	{
		// Any other value, including a string rather than a name, counts as on.
		return value == null || (value instanceof CosName && value.nameValue() == k_Off);
	}
}
