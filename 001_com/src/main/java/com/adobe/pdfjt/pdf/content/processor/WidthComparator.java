/*
 * Declares one method that scores two FontWidthStore objects against each other as a double.
 */
package com.adobe.pdfjt.pdf.content.processor;

interface WidthComparator
{
	public double computeSimilarity(FontWidthStore f1, FontWidthStore f2);
}
