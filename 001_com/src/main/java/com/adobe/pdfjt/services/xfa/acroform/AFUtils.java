/*
 * Static helpers shared by the form-field classes for reading and writing Cos objects and color
 * records. The lookup helpers walk the /Parent chain with an optional form-level fallback, turn
 * strings and names into Java strings, and fetch or create sub-dictionaries. The color helpers
 * move a PDColorValueRec between a numeric Cos array and a space code plus four component slots:
 * readColorValue infers the space from array length, isValidColor guards putColorArray, and
 * setColor and clearColor overwrite every slot at once. A nested record holds a widget border's
 * width and style.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.services.xfa.acroform.TextAppearance_t.PDColorValueRec;

public final class AFUtils
{
    // Cos object types used here: 0 null, 3 name, 4 string, 5 array, 6 dictionary.
    // Color spaces: 0 one component, 1 three components, 2 four components, 127 no color.

    static final CosObject findInheritedObject(CosDictionary dict, ASName key,
                    boolean shouldSearchDefaultResources)
                    throws PDFCosParseException, PDFIOException,
                           PDFSecurityException
    {
        // A null dictionary returns null at once, and the form-level fallback is skipped.
        if (dict == null)
            return null;

        // The key is read from dict, and while the value is missing or a Cos null, dict is
        // replaced by its /Parent dictionary and read again; the loop stops at the first real
        // value or at a node with no parent. Example: a key absent on a widget and its field but
        // present on the grandparent returns the grandparent's value.
        CosObject value = dict.get(key);
        // The document is captured before the loop because dict is reassigned and may end up null,
        // yet the form-level fallback still needs the document root.
        CosDocument doc = dict.getDocument();

        while (value == null || value.getType() == CosObject.t_Null)
        {
            dict = dict.getCosDictionary(ASName.k_Parent);
            if (dict == null || dict.getType() == CosObject.t_Null)
                break;
            value = dict.get(key);
        }
        // The form-level dictionary is searched only when the whole chain gave nothing. The result
        // may still be null.
        if ((value == null || value.getType() == CosObject.t_Null) && shouldSearchDefaultResources)
        {
            // Fall back to the form-level dictionary.
            CosDictionary acroForm = doc.getRoot().getCosDictionary(ASName.k_AcroForm);
            if (acroForm != null)
                value = acroForm.get(key);
        }
        return value;
    }

    /**
     * Null or Cos null gives null, a string gives its text value, and a name gives its name text.
     * A security failure while reading the string also gives null, and any other type trips the
     * assertion when assertions are on and otherwise returns null.
     */
    static final String getStringValue(CosObject obj)
    {
        String rtn;
        switch (obj == null
                ? CosObject.t_Null
                : obj.getType())
        {
          case CosObject.t_Null:
                rtn = null;
            break;

          case CosObject.t_String:
                try
                {
                    rtn = ((CosString) obj).textValue();
                }
                catch (PDFSecurityException e)
                {
                    rtn = null;
                }
            break;

          case CosObject.t_Name:
                rtn = ((CosName) obj).nameValue().asString(true);
            break;

          default:
            assert false;
            rtn = null;
            break;
        }
        return rtn;
    }

    static final boolean isNullOrEmpty(String str)
    {
        return (str == null)
                ? true
                : (str.length() == 0);
    }

    /**
     * Returns the dictionary under key, creating one in dict's document when the key is absent or
     * holds any other type, so a non-dictionary value is overwritten; isIndirect passes 1 or 0 to
     * createCosDictionary.
     */
    static final CosDictionary getOrCreateDictionary(CosDictionary dict,
                                                     ASName key,
                                                     boolean isIndirect)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject result = dict.get(key);
        if (result == null || result.getType() != CosObject.t_Dictionary)
        {
            CosDocument doc = dict.getDocument();
            CosDictionary newDict =
                    doc.createCosDictionary(isIndirect ? 1 : 0);
            dict.put(key, newDict);
            result = newDict;
        }
        return (CosDictionary) result;
    }

    /**
     * Uses a direct dictionary, so a missing entry is created rather than reported as null.
     */
    static final CosDictionary getDictionary(CosDictionary dict, ASName key)
                throws PDFCosParseException, PDFIOException,
                PDFSecurityException
    {
        return AFUtils.getOrCreateDictionary(dict, key, false);
    }

    /**
     * Equal when both are the same reference, or when they share a space code and match on only
     * the components that space uses: four for code 2, three for 1, one for 0. Example: code 1
     * with slots [0.5,0,0,9] equals code 1 with [0.5,0,0,0]. Two no-color records are always
     * equal, and any other shared code compares unequal.
     */
    static final boolean colorValuesEqual(final PDColorValueRec pdColor1,
                                          final PDColorValueRec pdColor2)
    {
        if (pdColor1 == pdColor2)
            return true;
        if (pdColor1 == null || pdColor2 == null)
            return false;
        if (pdColor1.colorSpace != pdColor2.colorSpace)
            return false;

        switch (pdColor1.colorSpace)
        {
          case 2:
            return pdColor1.value[0] == pdColor2.value[0]
                  && pdColor1.value[1] == pdColor2.value[1]
                  && pdColor1.value[2] == pdColor2.value[2]
                  && pdColor1.value[3] == pdColor2.value[3];
          case 1:
            return pdColor1.value[0] == pdColor2.value[0]
                  && pdColor1.value[1] == pdColor2.value[1]
                  && pdColor1.value[2] == pdColor2.value[2];
          case 0:
            return pdColor1.value[0] == pdColor2.value[0];
          case 127:
            return true;
          default:
            return false;
        }
    }

    static final boolean hasColorSpace(final PDColorValueRec pdColor,
                                       final int colorSpace)
    {
        return pdColor.colorSpace == colorSpace;
    }

    static final boolean isNoColor(final PDColorValueRec pdColor)
    {
        return AFUtils.hasColorSpace(pdColor, 127);
    }

    /**
     * Zeroes all four slots as well, so no old components remain in the record.
     */
    static final void clearColor(final PDColorValueRec pdColor)
    {
        AFUtils.setColor(pdColor, 127, 0, 0, 0, 0);
    }

    /**
     * value must hold at least four slots; all four are written whatever cs is.
     */
    static final void setColor(final PDColorValueRec pdColor, final int cs,
                               final double colorVal1, final double colorVal2,
                               final double colorVal3, final double colorVal4)
    {
        pdColor.colorSpace = cs;
        pdColor.value[0] = colorVal1;
        pdColor.value[1] = colorVal2;
        pdColor.value[2] = colorVal3;
        pdColor.value[3] = colorVal4;
    }

    /**
     * A non-array, or an array whose length is not 4, 3 or 1, clears the record to no color;
     * otherwise the length picks the code: 4 gives 2, 3 gives 1, 1 gives 0.
     */
    static final void readColorValue(final CosObject obj,
                                     final PDColorValueRec pdColor)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (obj == null || obj.getType() != CosObject.t_Array)
        {
            AFUtils.clearColor(pdColor);
            return;
        }
        if (4 == ((CosArray) obj).size())
            pdColor.colorSpace = 2;
        else if (3 == ((CosArray) obj).size())
            pdColor.colorSpace = 1;
        else if (1 == ((CosArray) obj).size())
            pdColor.colorSpace = 0;
        else
            AFUtils.clearColor(pdColor);
        CosObject comp;
        // Cases fall through so a four-entry array fills slot 3, then 2 and 1, then 0, and a
        // three-entry array starts at slot 2. Slots beyond the array length keep their earlier
        // values, and each entry read must be a CosNumeric because it is cast. Example: [0.2 0.4
        // 0.6] gives code 1 with slots 0.2, 0.4, 0.6.
        switch (pdColor.colorSpace)
        {
          case 2:
            comp = ((CosArray) obj).get(3);
            pdColor.value[3] = ((CosNumeric) comp).doubleValue();
          case 1:
              comp = ((CosArray) obj).get(2);
              pdColor.value[2] = ((CosNumeric) comp).doubleValue();
              comp = ((CosArray) obj).get(1);
              pdColor.value[1] = ((CosNumeric) comp).doubleValue();
          case 0:
            comp = ((CosArray) obj).get(0);
            pdColor.value[0] = ((CosNumeric) comp).doubleValue();
            break;
          default:
            break;
        }
    }

    /**
     * Does nothing when the target is not a dictionary or the color fails isValidColor. The cases
     * add 4, 3 or 1 entries in order, and a no-color record is written as an empty array.
     */
    static final void putColorArray(CosObject obj, ASName key,
                                    final PDColorValueRec pdColor)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (obj == null ||
            (obj.getType() != CosObject.t_Dictionary) ||
            !AFUtils.isValidColor(pdColor))
            return;
        CosDocument doc = obj.getDocument();
        CosArray arr = doc.createCosArray();
        switch (pdColor.colorSpace)
        {
          case 2:
            arr.add(doc.createCosNumeric(pdColor.value[0]));
            arr.add(doc.createCosNumeric(pdColor.value[1]));
            arr.add(doc.createCosNumeric(pdColor.value[2]));
            arr.add(doc.createCosNumeric(pdColor.value[3]));
            break;
          case 1:
            arr.add(doc.createCosNumeric(pdColor.value[0]));
            arr.add(doc.createCosNumeric(pdColor.value[1]));
            arr.add(doc.createCosNumeric(pdColor.value[2]));
            break;
          case 0:
            arr.add(doc.createCosNumeric(pdColor.value[0]));
            break;
          default:
            break;
        }
        if (((CosDictionary) obj).containsKey(key))
            ((CosDictionary) obj).remove(key);
        ((CosDictionary) obj).put(key, arr);
    }

    /**
     * Only codes 0, 1, 2 and 127 pass the first test, since && binds tighter than || and every
     * code above 2 except 127 is rejected. Cases fall through to check the used slots from the
     * highest down; 127 matches no case and stays valid. Example: code 1 with slots 0.5, 1.2, -0.1
     * fails on slot 2.
     */
    static boolean isValidColor(final PDColorValueRec pdColor)
    {
        boolean result = true;
        if (pdColor.colorSpace < 0 ||
            pdColor.colorSpace > 2 &&
            pdColor.colorSpace != 127)
            return false;

        switch (pdColor.colorSpace)
        {
          case 2:
            result = result && isValidColorComponent(pdColor.value[3]);
          case 1:
            result = result && isValidColorComponent(pdColor.value[2]);
            result = result && isValidColorComponent(pdColor.value[1]);
          case 0:
            result = result && isValidColorComponent(pdColor.value[0]);
            break;
        }
        return result;
    }

    /**
     * The range is inclusive, so 0 and 65536 pass while -0.001 and 65536.5 fail.
     */
    static final boolean isValidColorComponent(double comp)
    {
        return comp >= 0 && comp <= 65536;
    }

    /**
     * Equality compares width and style, so two freshly built records are equal.
     */
    public static class AFPDWidgetBorderRec
    {
        public int nWidth;
        public PDFBorderStyle.Style nStyle;
        public AFPDWidgetBorderRec()
        {
            // -1 marks a width not yet set; nStyle starts as null.
            nWidth = -1;
        }
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;

            if (o instanceof AFPDWidgetBorderRec)
            {
                AFPDWidgetBorderRec tmp = (AFPDWidgetBorderRec) o;
                return tmp.nStyle == this.nStyle && tmp.nWidth == this.nWidth;
            }

            return false;
        }
    }
}
