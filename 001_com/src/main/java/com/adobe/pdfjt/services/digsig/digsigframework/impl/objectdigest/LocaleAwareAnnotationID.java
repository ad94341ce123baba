/*
 * Builds a text identifier for an annotation and, when a Collator is given, a collation key from
 * that text so IDs compare in locale-aware string order. Field widgets use the field's qualified
 * name, plus the field's index among its parent's children when it has no /T. Annotations with /NM
 * use that name, popups with a /Parent use the parent's ID followed by ".0", and everything else
 * is "Unknown". getID can reuse IDs through an optional map keyed by annotation, which also covers
 * popup parents.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.agl.text.CollationKey;
import com.adobe.agl.text.Collator;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.impl.AnnotationID;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.Iterator;
import java.util.Map;

public final class LocaleAwareAnnotationID extends AnnotationID
{

  /**
   * Null when no collator was supplied; compareTo reads it on both IDs, so only IDs built with a
   * collator can be compared.
   */
  private CollationKey collationKey;

  public LocaleAwareAnnotationID(PDFAnnotation annot)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
  {
    this(annot, null, null);
  }

  public static LocaleAwareAnnotationID getID(
    PDFAnnotation annot,
    Map idCache,
    Collator collator)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
  {
    LocaleAwareAnnotationID id;
    // Without a cache the public constructor is used, which passes no collator, so the ID gets no
    // collation key; on a cache miss the new ID is built with the collator and stored for that
    // annotation.
    if (idCache == null)
    {
      id = new LocaleAwareAnnotationID(annot);
    }
    else
    {
      id = (LocaleAwareAnnotationID) idCache.get(annot);
      if (id == null)
      {
        id = new LocaleAwareAnnotationID(annot, idCache, collator);
        idCache.put(annot, id);
      }
    }
    return id;
  }

  private LocaleAwareAnnotationID(
    PDFAnnotation annot,
    Map idCache,
    Collator collator)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
  {
    if ((annot instanceof PDFAnnotationWidget) && ((PDFAnnotationWidget) annot).isField())
    {
      PDFField aField = ((PDFAnnotationWidget) annot).getField();
      appendQualifiedName(aField);
      if (!aField.getCosDictionary().containsKey(ASName.k_T))
      {
        // title is missing - try the parent list of the field and find my
        // index in there
        PDFFieldNode parent = aField.getParent();
        // idx counts every child, not only PDFField children, so the appended number is the
        // position in the parent's full child list.
        Iterator iter = parent.iterator();
        int idx = 0;
        while (iter.hasNext())
        {
          PDFFieldNode child = (PDFFieldNode) iter.next();
          if (child instanceof PDFField)
          {
            if (PDFUtil.isPDFCosObjectRefEqual(child, aField))
            {
              // found
              append('.');
              if (idx <= 0)
              {
                append('0');
              }
              else
              {
                // itoa
                int base = 1000000000;
                int number = idx;
                while (base != 0)
                {
                  if (idx >= base)
                  {
                    append(((number / base) + '0'));
                    number -= ((number / base) * base);
                  }
                  base /= 10;
                }
              }
              break;
            }
          }
          idx++;
        }
      }
    }
    else if (annot.hasName())
    {
      appendStringValue(annot, ASName.k_NM);
    }
    else
    {
      // A popup annotation takes its parent's ID followed by ".0".
      //
      if ((annot instanceof PDFAnnotationPopup) && annot.dictionaryContains(ASName.k_Parent))
      {
        PDFAnnotation parentAnnot = PDFAnnotationFactory.getInstance(annot.getCosDictionary().get(ASName.k_Parent));
        append(getID(parentAnnot, idCache, collator));
        append('.');
        append('0');
      }
      else
      {
        append('U');
        append('n');
        append('k');
        append('n');
        append('o');
        append('w');
        append('n');
      }
    }

    if (collator != null)
    {
      // The key covers the whole ID text built above, whichever branch produced it.
      this.collationKey = collator.getCollationKey(new String(this.mBuffer, 0, this.mCount));
    }
  }

  /**
   * Ordering follows the collator's comparison of the two ID strings, not their raw character
   * codes.
   */
  public int compareTo(Object obj)
  {
    LocaleAwareAnnotationID id = (LocaleAwareAnnotationID) obj;
    return this.collationKey.compareTo(id.collationKey);
  }
}
