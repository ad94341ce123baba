package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;

/**
 * 
 * A factory class for getting a proper instance of {@link PDFSpiderContentSet}.
 * It reads the supplied CosObject and returns its proper instance (i.e., {@link PDFSpiderContentSetSIS}, 
 * or {@link PDFSpiderContentSetSPS}). If the object's subtype is not recognized then it returns
 * {@link PDFSpiderContentSetUnknown}.
 *
 */
public class
PDFSpiderContentSetFactory
{
    /**
     * A null COS object yields null. Anything other than a dictionary, or a dictionary without a
     * Subtype entry, throws PDFInvalidDocumentException naming the object number.
     */
    public static PDFSpiderContentSet
    getInstance(final CosObject cosObject)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        if (PDFCosUtils.checkNullCosObject(cosObject) == null) return null;
        if (!(cosObject instanceof CosDictionary)) {
            throw new PDFInvalidDocumentException(
                    "CosDictionary expected, instead found " + cosObject.getClass() +
                            ", Object number:" + cosObject.getObjNum());
        }
        final ASName subtype = ((CosDictionary) cosObject).getName(ASName.k_S);
        if (subtype == null) {
            throw new PDFInvalidDocumentException(
                    "Subtype entry in SpiderContentSet can't be null, Object number: " + cosObject.getObjNum());
        } else if (subtype == ASName.k_SPS) {
            return PDFSpiderContentSetSPS.getInstance(cosObject);
        } else if (subtype == ASName.k_SIS) {
            return PDFSpiderContentSetSIS.getInstance(cosObject);
        } else {
            return PDFSpiderContentSetUnknown.getInstance(cosObject);
        }
    }
}
