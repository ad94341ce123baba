/*
 * Builds a text ID for an annotation so that annotations can be sorted, compared and used as hash
 * keys. The constructor tries four rules in a fixed order: a widget that is a field, then an NM
 * entry, then a popup with a Parent, then a fallback. It writes the result into a growable char
 * buffer that every append overload shares. A popup's ID is made by first building its parent's ID
 * and copying those characters in. compareTo, equals and hashCode read only the first mCount
 * characters, so spare room in the buffer never changes their results.
 */
package com.adobe.pdfjt.pdf.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Identifier of an annotation, built as a character string:
 * <ul>
 * <li>a widget that is a field gives the field's qualified name, followed by ".n" when the field
 * has no T entry, n being its index among the parent's kids;</li>
 * <li>an annotation with an NM entry gives that name;</li>
 * <li>a popup with a Parent gives its parent's ID followed by ".0";</li>
 * <li>anything else gives "Unknown".</li>
 * </ul>
 * IDs compare by their characters, code unit by code unit.
 */
public class AnnotationID implements Comparable
{
    /**
     * The characters of the ID; only the first mCount are in use.
     */
    protected char[] mBuffer = new char[32];

    /**
     * Number of characters written so far; it is also the next write position in mBuffer, and
     * every append advances it.
     */
    protected int mCount = 0;

    /**
     * An empty ID, for subclasses that build the characters themselves.
     */
    protected AnnotationID()
    {
    }

    /**
     * The rules are tried in order, so a field widget that also has an NM entry still gets its
     * field name, not the NM value.
     */
    public AnnotationID(PDFAnnotation annot)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ((annot instanceof PDFAnnotationWidget) && ((PDFAnnotationWidget) annot).isField())
        {
            PDFField aField = ((PDFAnnotationWidget) annot).getField();
            appendQualifiedName(aField);
            if (!aField.getCosDictionary().containsKey(ASName.k_T))
            {
                // No title: the index of the field among all of its parent's kids is appended.
                PDFFieldNode parent = aField.getParent();
                if (parent != null)
                {
                    Iterator iter = parent.iterator();
                    // idx counts every kid, including those that are not PDFField, so the number
                    // is the position in the parent's full kid list; with qualified name q, a
                    // field found third among the kids gives q.2.
                    int idx = 0;
                    while (iter.hasNext())
                    {
                        Object child = iter.next();
                        if (child instanceof PDFField
                            && PDFUtil.isPDFCosObjectRefEqual((PDFField) child, aField))
                        {
                            append('.');
                            append(Integer.toString(idx));
                            // Stops at the first match, so at most one index is appended; if the
                            // parent is null or no kid matches, the ID is just the qualified name.
                            break;
                        }
                        idx++;
                    }
                }
            }
        }
        else if (annot.hasName())
        {
            appendStringValue(annot, ASName.k_NM);
        }
        else if ((annot instanceof PDFAnnotationPopup) && annot.dictionaryContains(ASName.k_Parent))
        {
            PDFAnnotation parentAnnot =
                PDFAnnotationFactory.getInstance(annot.getCosDictionary().get(ASName.k_Parent));
            // The parent's ID is built by the same rules before the suffix, so a parent with NM
            // "n1" gives the popup the ID "n1.0".
            append(new AnnotationID(parentAnnot));
            append('.');
            append('0');
        }
        else
        {
            // Every annotation that fits no rule gets this same text, so such IDs compare equal to
            // one another.
            append("Unknown");
        }
    }

    /**
     * Appends one character.
     */
    protected void append(char c)
    {
        // Grows the buffer before writing so that index mCount is always in range.
        ensureCapacity(this.mCount + 1);
        this.mBuffer[this.mCount++] = c;
    }

    /**
     * Appends the character with the given code, as produced by arithmetic such as digit + '0'.
     */
    protected void append(int c)
    {
        // The cast keeps only the low 16 bits, so a code above 0xFFFF wraps around.
        append((char) c);
    }

    /**
     * Appends every character of the string; null appends nothing.
     */
    protected void append(String s)
    {
        if (s == null)
            return;
        // Reserves room for the whole string at once, so the buffer grows at most once per call.
        ensureCapacity(this.mCount + s.length());
        s.getChars(0, s.length(), this.mBuffer, this.mCount);
        this.mCount += s.length();
    }

    /**
     * Appends the characters of another ID.
     */
    protected void append(AnnotationID id)
    {
        if (id == null)
            return;
        ensureCapacity(this.mCount + id.mCount);
        System.arraycopy(id.mBuffer, 0, this.mBuffer, this.mCount, id.mCount);
        this.mCount += id.mCount;
    }

    /**
     * Appends the fully qualified name of the field; a field without any name appends nothing.
     */
    protected void appendQualifiedName(PDFField field)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        append(field.getQualifiedName());
    }

    /**
     * Appends the text string stored under the key in the annotation dictionary. An entry that is
     * missing or not a string appends nothing.
     */
    protected void appendStringValue(PDFAnnotation annot, ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject value = annot.getCosDictionary().get(key);
        if (value instanceof CosString)
            append(PDFText.getInstance(value).stringValue());
    }

    /**
     * Grows to the larger of the size needed and twice the current length: from 32, a need of 33
     * gives 64 and a need of 100 gives 100; Arrays.copyOf keeps the characters already written.
     */
    private void ensureCapacity(int needed)
    {
        if (needed > this.mBuffer.length)
            this.mBuffer = Arrays.copyOf(this.mBuffer, Math.max(needed, this.mBuffer.length * 2));
    }

    /**
     * Returns the ID as a string.
     */
    public String asString()
    {
        return new String(this.mBuffer, 0, this.mCount);
    }

    @Override
    public String toString()
    {
        return asString();
    }

    /**
     * Compares the characters of the two IDs; the other object must be an AnnotationID.
     */
    public int compareTo(Object obj)
    {
        // Any other type fails the cast with ClassCastException; null passes the cast but then
        // fails when mCount is read.
        AnnotationID other = (AnnotationID) obj;
        // Compares up to the shorter length, and the longer ID sorts after: "a.1" comes before
        // "a.10" because the first three characters match and 3 - 4 is negative.
        int n = Math.min(this.mCount, other.mCount);
        for (int i = 0; i < n; i++)
        {
            if (this.mBuffer[i] != other.mBuffer[i])
                return this.mBuffer[i] - other.mBuffer[i];
        }
        return this.mCount - other.mCount;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AnnotationID))
            return false;
        AnnotationID other = (AnnotationID) obj;
        // The count check rules out IDs of different lengths without running the loop; compareTo
        // then checks each character.
        return this.mCount == other.mCount && compareTo(other) == 0;
    }

    @Override
    public int hashCode()
    {
        int h = 0;
        // Uses the same formula as String.hashCode, so the result equals asString().hashCode() and
        // agrees with equals.
        for (int i = 0; i < this.mCount; i++)
            h = 31 * h + this.mBuffer[i];
        return h;
    }
}
