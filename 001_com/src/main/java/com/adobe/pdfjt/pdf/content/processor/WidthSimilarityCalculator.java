/*
 * Scores two FontWidthStore objects by the cosine between their width vectors, taken over f1's
 * character codes.
 */
package com.adobe.pdfjt.pdf.content.processor;

import java.util.Iterator;

class WidthSimilarityCalculator implements WidthComparator
{

	@Override
	public double computeSimilarity(FontWidthStore f1, FontWidthStore f2)
	{
		double sim = 0.0;
		double f1DotF2 = 0;
		double f1DotF1 = 0;
		double f2DotF2 = 0;
		Iterator<Integer> it = f1.getCharCodes().iterator();
		while (it.hasNext())
		{
			int ch = it.next();
			double w1 = f1.getWidth(ch) / 1000.0;
			double w2 = f2.getWidth(ch) / 1000.0;
			// Codes where either store returns -1 are left out of all three sums.
			if (f1.getWidth(ch) == -1 || f2.getWidth(ch) == -1)
			{
				continue;
			}
			f1DotF2 += w1 * w2;
			f1DotF1 += w1 * w1;
			f2DotF2 += w2 * w2;
		}
		f1DotF1 = Math.sqrt(f1DotF1);
		f2DotF2 = Math.sqrt(f2DotF2);
		// The 1/1000 scaling cancels in the ratio; for example, widths (500, 600) and (1000, 1200)
		// give 1.0. With no shared code the result is 0/0, which is NaN.
		sim = f1DotF2 / (f1DotF1 * f2DotF2);
		return sim;
	}
}
