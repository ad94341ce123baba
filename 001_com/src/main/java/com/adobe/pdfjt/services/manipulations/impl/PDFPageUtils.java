/*
 * Walks the page tree depth-first from the catalog's Pages root and sets each kid's Parent entry
 * to the node whose Kids array lists it. One visited set, seeded with the root and shared by the
 * recursion, lets each node be handled once, so repeated or cyclic Kids references cannot recurse
 * without end.
 */
package com.adobe.pdfjt.services.manipulations.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPageTreeList;
import com.adobe.pdfjt.pdf.page.PDFPageTreeNode;

import java.util.HashSet;
import java.util.Set;

public class PDFPageUtils {
	public static void repairPageTree(PDFDocument pdfDoc)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFPageTreeNode root = pdfDoc.requirePages();
		fixKidsParents(root);
	}

	private static void fixKidsParents(PDFPageTreeNode node)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		Set<PDFPageTreeNode> visited = new HashSet<PDFPageTreeNode>();
		visited.add(node);
		fixKidsParents(node, visited);
	}

	private static void fixKidsParents(PDFPageTreeNode node, Set<PDFPageTreeNode> visited)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFPageTreeList kids = PDFPageTreeList.getInstance(node.getDictionaryCosObjectValue(ASName.k_Kids));
		if (kids != null) {
			for (PDFPageTreeNode kid : kids) {
				// Null kids are skipped; HashSet.add returns false for a node already seen, so a
				// kid listed again keeps the Parent from its first visit and is not descended
				// twice.
				if (kid == null || !visited.add(kid)) {
					continue;
				}
				PDFPageTreeNode kidsParent = PDFPageTreeNode.getInstance(kid.getDictionaryCosObjectValue(ASName.k_Parent));
				if (kidsParent != node) {
					kid.setDictionaryValue(ASName.k_Parent, node);
				}
				fixKidsParents(kid, visited);
			}
		}
	}
}
