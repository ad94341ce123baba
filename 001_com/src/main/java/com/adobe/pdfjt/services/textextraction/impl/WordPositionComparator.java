/*
 * Orders words for sorting by the first bounding quad of each: a higher top edge comes first, and
 * words whose tops lie within 0.5 of each other are ordered left to right; if reading a quad
 * fails, the stack trace is printed and the words compare as equal.
 */
package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASQuad;
import com.adobe.pdfjt.services.textextraction.Word;

import java.util.Comparator;

public class WordPositionComparator implements Comparator<Word> {
  @Override
  public int compare(Word word1, Word word2) 
  {
    try 
    {
      ASQuad quad1 = word1.getBoundingQuads().get(0);
      ASQuad quad2 = word2.getBoundingQuads().get(0);

      double top1 = quad1.p1().y();
      double bottom1 = quad1.p3().y();
      double left1 = quad1.p1().x();
      double right1 = quad1.p2().x();

      double top2 = quad2.p1().y();
      double bottom2 = quad2.p3().y();
      double left2 = quad2.p1().x();
      double right2 = quad2.p2().x();

      // If quads are on the same line, but not exactly on the same.
      if (Math.abs(top1 - top2) <= 0.5)
      {
       // For example, tops of 700.3 and 700.0 differ by 0.3, so both count as 700.0 and the
       // horizontal tests decide.
       top1 = top2;
      }
      
      if (top1 > top2) 
      {
        return -1;
      }
      // At this point we know that top1 <= top2
      else if (top1 < top2 && bottom1 < bottom2) 
      {
        // Returns 1 only when both the top and bottom edges are lower; otherwise the horizontal
        // tests decide.
        return 1;
      }
      else if (left1 < left2 && right1 < right2) 
      {
        // Both edges must lie to the left, so overlapping or nested spans reach the final 0.
        return -1;
      }
      else if (left1 > left2 && right1 > right2) 
      {
        return 1;
      }
      return 0;
    }
    catch (PDFInvalidDocumentException ex) 
    {
        ex.printStackTrace();
    } 
    catch (PDFIOException ex) 
    {
        ex.printStackTrace();
    }
    catch (PDFSecurityException ex) 
    {
        ex.printStackTrace();
    }
    // Reached only after one of the caught exceptions.
    return 0;     
  }
}
