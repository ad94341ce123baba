package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.Iterator;

public class PDFPrepressUtils {
    /**
     * Returns true only if the contents of the CosArray are all dictionaries that
     * are page objects. It does not check that the contents are an indirect reference,
     * only that the object is a dictionary.
     */
    static boolean isPageArray(CosArray cosArray)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // An empty array passes, because the loop never runs and true is returned.
        for (Iterator it = cosArray.listIterator(); it.hasNext(); ) {
            CosObject obj = (CosObject) it.next();

            // type 6 is a dictionary
            int type = obj.getType();
            // The first non-dictionary element stops the scan and returns false.
            if (type != CosObject.t_Dictionary)
                return false;

            CosDictionary d = (CosDictionary) obj;
            CosObject key = d.get(ASName.k_Type);
            // A dictionary counts as a page only when its Type entry equals Page. A missing Type
            // is rejected.
            if (!(key instanceof CosName) || !ASName.k_Page.equals(((CosName) key).nameValue()))
                return false;
        }
        return true;
    }
}
