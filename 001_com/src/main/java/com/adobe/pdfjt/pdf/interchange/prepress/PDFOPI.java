/*
 * Typed wrapper over an OPI dictionary. One constructor wraps an existing COS object, and the
 * other creates a new dictionary in a document with Type set to OPI. The accessors cover Version,
 * F, Size and Tags, each with a has-method. F and Size are treated as required: every F setter
 * throws on null instead of removing the key, and setSize throws on null when its flag marks Size
 * as required. Tags is optional, so a null value removes it. getVersion returns null when Version
 * is missing, whereas requireVersion throws.
 */
package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;

public class PDFOPI
    extends com.adobe.pdfjt.pdf.document.PDFCosDictionary
{

    /**
     * Version values as doubles, in the same form as requireVersion returns.
     */
    public static final double OPI_VERSION_1_3 = 1.3;
    public static final double OPI_VERSION_2_0 = 2.0;

    /**
     * Protected, so instances come from getInstance or from subclasses.
     */
    protected PDFOPI(com.adobe.pdfjt.core.cos.CosObject param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
    {
        super(param);
    }

    protected PDFOPI(com.adobe.pdfjt.pdf.document.PDFDocument param1)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // The dictionary is created in param1 and tagged Type OPI at once, so hasType is true from
        // construction.
        super(com.adobe.pdfjt.pdf.document.PDFCosObject.newCosDictionary(param1));
        setDictionaryNameValue(com.adobe.pdfjt.core.types.ASName.k_Type, com.adobe.pdfjt.core.types.ASName.k_OPI);
    }

    public static PDFOPI getInstance(com.adobe.pdfjt.core.cos.CosObject param)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // Null input yields null, and no wrapper is built.
        if(checkNullCosObject(param) == null) return null;
        // Reuses a cached wrapper for this COS object when one exists; otherwise constructs one.
        PDFOPI ret_val = getCachedInstance(param, PDFOPI.class);
        if(ret_val == null) ret_val = new PDFOPI(param);
        return ret_val;
    }

    public Number getVersion()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // Returns any numeric Version, or null when absent; requireVersion is the throwing form.
        return getDictionaryNumericValue(com.adobe.pdfjt.core.types.ASName.k_Version);
    }

    public PDFFileSpecification getFileSpecification()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // F is read as a raw COS object and wrapped as a file specification.
        return PDFFileSpecification.getInstance(getDictionaryCosObjectValue(com.adobe.pdfjt.core.types.ASName.k_F));
    }

    public double requireVersion()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        com.adobe.pdfjt.core.cos.CosObject version = getDictionaryCosObjectValue(com.adobe.pdfjt.core.types.ASName.k_Version);
        // instanceof is false for null as well, so a missing Version throws just as a non-numeric
        // one does; for example, a string "2.0" throws.
        if(!(version instanceof com.adobe.pdfjt.core.cos.CosNumeric))
        {
            throw new com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException("Unable to get Version.");
        } else
        {
            // An integer Version of 2 returns 2.0, which equals OPI_VERSION_2_0.
            return ((com.adobe.pdfjt.core.cos.CosNumeric)version).doubleValue();
        }
    }

    public boolean hasVersion()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        return dictionaryContains(com.adobe.pdfjt.core.types.ASName.k_Version);
    }

    public com.adobe.pdfjt.core.types.ASName getType()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        return getDictionaryNameValue(com.adobe.pdfjt.core.types.ASName.k_Type);
    }

    public boolean hasType()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        return dictionaryContains(com.adobe.pdfjt.core.types.ASName.k_Type);
    }

    public void setFileSpecification(PDFFileSpecification param1)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException, com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
    {
        // F is required, so null is rejected and this setter can never remove the key.
        if(param1 != null)
        {
            setDictionaryValue(com.adobe.pdfjt.core.types.ASName.k_F, param1);
        } else
        {
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");
        }
    }

    public com.adobe.pdfjt.core.types.ASString getFileSpecificationAsString()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        // Reads F as a PDF string; F may instead hold a file specification object, which
        // getFileSpecification reads.
        return getDictionaryStringValue(com.adobe.pdfjt.core.types.ASName.k_F);
    }

    public void setFileSpecification(com.adobe.pdfjt.core.types.ASString param1)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException, com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
    {
        if(param1 != null)
        {
            // Replaces F with a string form of the file specification.
            setDictionaryASStringValue(com.adobe.pdfjt.core.types.ASName.k_F, param1);
        } else
        {
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");
        }
    }

    public void setFileSpecification(byte param1[])
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException, com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
    {
        if(param1 != null)
        {
            // The bytes are stored as the string value of F.
            setDictionaryByteArrayValue(com.adobe.pdfjt.core.types.ASName.k_F, param1);
        } else
        {
            throw new PDFInvalidParameterException("F is a required key therefore cannot be removed.");
        }
    }

    public boolean hasFileSpecification()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        return dictionaryContains(com.adobe.pdfjt.core.types.ASName.k_F);
    }

    public com.adobe.pdfjt.core.cos.CosArray getSize()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        return getDictionaryArrayValue(com.adobe.pdfjt.core.types.ASName.k_Size);
    }

    protected void setSize(com.adobe.pdfjt.core.cos.CosArray param1, boolean param2)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException, com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
    {
        if(param1 != null)
        {
            // Size must have exactly two numeric elements; [100 200] is stored, while [100] or
            // [100 /x] throws and names the array's object number.
            if(param1.size() != 2 || param1.get(0).getType() != CosObject.t_Numeric || param1.get(1).getType() != CosObject.t_Numeric) //Number Type
            {
                throw new PDFInvalidParameterException("Invalid Size Array, Object number: " + param1.getObjNum());
            } else
            {
                setDictionaryValue(com.adobe.pdfjt.core.types.ASName.k_Size, param1);
                return;
            }
        }
        // With null input, param2 chooses between rejecting it (Size required) and removing the
        // key.
        if(param2)
        {
            throw new PDFInvalidParameterException("Size is a required key therefore cannot be removed.");
        } else
        {
            removeValue(com.adobe.pdfjt.core.types.ASName.k_Size);
            return;
        }
    }

    public boolean hasSize()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        return dictionaryContains(com.adobe.pdfjt.core.types.ASName.k_Size);
    }

    public com.adobe.pdfjt.core.cos.CosArray getTags()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        return getDictionaryArrayValue(com.adobe.pdfjt.core.types.ASName.k_Tags);
    }

    public void setTags(com.adobe.pdfjt.core.cos.CosArray param1)
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException, com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
    {
        if(param1 != null)
        {
            // Tags is optional: a non-null array replaces it, and null removes the key.
            setDictionaryValue(com.adobe.pdfjt.core.types.ASName.k_Tags, param1);
        } else
        {
            removeValue(com.adobe.pdfjt.core.types.ASName.k_Tags);
        }
    }

    public boolean hasTags()
        throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException, com.adobe.pdfjt.core.exceptions.PDFIOException, com.adobe.pdfjt.core.exceptions.PDFSecurityException
    {
        return dictionaryContains(com.adobe.pdfjt.core.types.ASName.k_Tags);
    }
}
