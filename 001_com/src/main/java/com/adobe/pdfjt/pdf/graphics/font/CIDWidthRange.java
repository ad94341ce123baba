/*
 * Looks up vertical metrics for a contiguous run of CIDs, returning w1 (vertical displacement) and
 * the origin (vx, vy). Each range holds either a CosArray with one triple per code or a single
 * triple shared by every code. A caller should check contains before any getter, because the
 * getters compute offsets as (code - firstCode) * 3 without checking bounds.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

class CIDWidthRange
{

    private final int firstCode;
    private final int lastCode;
    private final Object values; // either CosArray or double [3]

    CIDWidthRange(int firstCode, CosArray definition)
    {

        this.firstCode = firstCode;
        // The array holds three numbers per code, so its length sets the last code; for example, 9
        // entries starting at code 100 cover codes 100 to 102, and any leftover entries beyond a
        // full triple are ignored.
        this.lastCode = firstCode + definition.size() / 3 - 1;
        this.values = definition; // define valid interval for array

    }

    CIDWidthRange(int firstCode, int lastCode, double w1, double vx, double vy)
    {

        this.firstCode = firstCode;
        this.lastCode = lastCode;
        this.values = new double[3];
        ((double[]) values)[0] = w1;
        ((double[]) values)[1] = vx;
        ((double[]) values)[2] = vy;

    }

    boolean contains(int code)
    {
        return (code >= firstCode)
            && (code <= lastCode);
    }

    double[] getVector(int code)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {

        double[] vector = new double[3];

        if (values instanceof CosArray) {

            int w1Index = (code - firstCode) * 3;
            vector[0] = ((CosArray) values).getDouble(w1Index);
            vector[1] = ((CosArray) values).getDouble(w1Index + 1);
            vector[2] = ((CosArray) values).getDouble(w1Index + 2);

        }
        else {
            // The stored array itself is returned, not a copy, so writing to the result changes
            // later lookups for every code in the range.
            vector = (double[]) values;
        }

        return vector;

    }

    double getWidth(int code)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {

        // The index is used only for the array form; for example, code 5 in a range starting at 3
        // reads w1 at index 6.
        int w1Index = (code - firstCode) * 3;
        return ((values instanceof CosArray)
            ? ((CosArray) values).getDouble(w1Index)
            : ((double[]) values)[0]);

    }

    double[] getOrigin(int code)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {

        double[] v = new double[2];

        if (values instanceof CosArray) {

            int w1Index = (code - firstCode) * 3;
            v[0] = ((CosArray) values).getDouble(w1Index + 1);
            v[1] = ((CosArray) values).getDouble(w1Index + 2);

        }
        else {
            v[0] = ((double[]) values)[1];
            v[1] = ((double[]) values)[2];
        }

        return v;

    }

}
