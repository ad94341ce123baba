package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to represent a TransformParametersUR
 * 
 * @see com.adobe.pdfjt.pdf.digsig.PDFTransformParameters
 *
 */
public class PDFTransformParametersUR extends PDFTransformParameters
{

    private static final ASName documentKey     = ASName.create("Document");
    private static final ASName messageKey      = ASName.create("Msg");
    private static final ASName embeddedFilesKey = ASName.create("EF");
    
    protected PDFTransformParametersUR(CosObject cosObject)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }

    /**
     * Returns null for a null COS object. Otherwise reuses the wrapper already cached for this
     * object and only builds a new one when none is cached.
     */
    static PDFTransformParametersUR getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;
        
        PDFTransformParametersUR aRef = PDFCosObject.getCachedInstance(cosObject, PDFTransformParametersUR.class);
        if (aRef == null) {
            aRef = new PDFTransformParametersUR(cosObject);
        }
        return aRef;
    }
    
    /**
     * The dictionary is created as a direct object owned by pdfjtdoc. It starts with version "2.2"
     * and the type entry and holds no rights arrays until a setter is called.
     */
    public static PDFTransformParametersUR newInstance(PDFDocument pdfjtdoc)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        CosDictionary catDict = PDFCosObject.newCosDirectDictionary(pdfjtdoc);
        PDFTransformParametersUR transform = new PDFTransformParametersUR(catDict);
        transform.setVersion("2.2");
        transform.setType();

        return transform;
    }

    /**
     * All rights keys are written through this method. A null or empty array removes the key, so
     * no empty rights array is ever left behind. Otherwise the stored array is replaced. Entries
     * whose name is null are skipped, and repeats are dropped keeping first-seen order: [Create,
     * Delete, Create] is written as [Create Delete].
     */
    private void setRightsArray(ASName key, PDFUsageRight[] values)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if(values != null && values.length != 0) {
            CosArray cosArray = PDFCosObject.newCosArray(getPDFDocument());

            // using Set to remove duplicates
            Set<ASName> rs = new HashSet<ASName>();
            // The set only detects repeats; the COS array itself is filled in input order.
            for (int i=0 ; i < values.length ; ++i) {                
                final ASName right = values[i].getValue();
                if (right != null && rs.add(right))
                    cosArray.addName(right);
            }

            setDictionaryArrayValue(key, cosArray);
        } else {
            getCosDictionary().remove(key);
        }
    }

    /**
     * Get array of usage rights for documents
     * 
     * @return Array of Document Usage Rights from {@link PDFURDocument} enum
     * <br>Returns <code>null</code> if no usage rights found
     */
    public PDFURDocument[] getDocumentUsageRights()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // The result has one slot per stored entry. A slot stays null when getName returns null or
        // the name is not a known document right. A missing or empty Document array gives null,
        // not an empty array.
        CosArray cosArray = getDictionaryArrayValue(documentKey);
        if (cosArray != null && cosArray.size() != 0) {
            final PDFURDocument values[] = new PDFURDocument[cosArray.size()];
            for(int i = 0; i < cosArray.size(); i++) {
                ASName docUR = cosArray.getName(i);
                if (docUR != null)
                    values[i] = PDFURDocument.getInstance(docUR);
            }

            return values;
        }

        return null;
    }
    
    /**
     * Set usage rights array for documents. All existing entries will be removed.
     *  
     * @param values
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setDocumentUsageRights(PDFURDocument[] values)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setRightsArray(documentKey, values);
    }
    
    /**
     * Get array of usage rights for annotations
     * 
     * @return Array of Annotation Usage Rights from {@link PDFURAnnots} enum
     * <br>Returns <code>null</code> if no usage rights found
     */
    public PDFURAnnots[] getAnnotationUsageRights()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // Same slot rule as the document rights. getInstance maps a null name to null as well, so
        // no separate null check is needed here.
        CosArray cosArray = getDictionaryArrayValue(ASName.k_Annots);
        if (cosArray != null && cosArray.size() != 0) {
            final PDFURAnnots values[] = new PDFURAnnots[cosArray.size()];
            for(int i = 0; i < cosArray.size(); i++) {
                values[i] = PDFURAnnots.getInstance(cosArray.getName(i));
            }

            return values;
        }
        
        return null;
    }
    
    /**
     * Set usage rights array for annotations. All existing values will be removed.
     * 
     * @param values Array of Annotation Usage Rights from {@link PDFURAnnots} enum
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setAnnotationUsageRights(PDFURAnnots[] values)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setRightsArray(ASName.k_Annots, values);
    }
    

    /**
     * Get usage rights for form fields, combining the Form and FormEx entries
     * 
     * @return Array of Form Fields Usage Rights from {@link PDFURForm} enum
     * <br>Returns an empty array if no usage rights found
     */
    public PDFURForm[] getFormUsageRights()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // Unlike the other getters this never returns null: with neither Form nor FormEx present
        // it returns an empty array. Merging through a HashSet collapses a right stored in both
        // arrays, and the result order does not follow either stored array.
        Set<PDFURForm> values = new HashSet<PDFURForm>();
        
        CosArray cosArray = getDictionaryArrayValue(ASName.k_Form);
        if (cosArray != null && cosArray.size() != 0) {
            for(int i = 0; i < cosArray.size(); i++) {
               values.add(PDFURForm.getInstance(cosArray.getName(i)));
            }
        }
        
        // setFormUsageRights writes only the Form entry, so FormEx entries survive it and still
        // appear in this result.
        PDFURForm[] formEx = getFormExUsageRights();
        if(formEx != null && formEx.length != 0) {
            for (int i = 0 ; i < formEx.length ; ++i) {
                values.add(formEx[i]);
            }            
        }  

        return values.toArray(new PDFURForm[values.size()]);
    }
    
    /**
     * Set usage rights array for form fields. All existing values in the array will be removed.
     * 
     * @param values Array of Usage Rights from {@link PDFURForm} enum
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setFormUsageRights(PDFURForm[] values)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setRightsArray(ASName.k_Form, values);
    }
    
    /**
     * Reads only the FormEx entry. Returns null when that entry is absent or empty, and leaves
     * null slots for unrecognized names.
     */
    PDFURForm[] getFormExUsageRights()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        CosArray cosArray = getDictionaryArrayValue(ASName.k_FormEx);
        if (cosArray != null && cosArray.size() != 0) {
            final PDFURForm values[] = new PDFURForm[cosArray.size()];
            
            for(int i = 0; i < cosArray.size(); i++) {
                ASName fieldUR = cosArray.getName(i);
                if (fieldUR != null) {
                    values[i] = PDFURForm.getInstance(fieldUR);
                }
            }

            return values;
        }
        
        return null;
    }
    
    /**
     * @return Array of Usage Rights for signatures from {@link PDFURSignature} enum
     * <br>Returns <code>null</code> if no usage rights found
     */
    public PDFURSignature[] getSignatureUsageRights()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing or empty Signature entry gives null. Names other than Modify become null
        // slots.
        CosArray cosArray = getDictionaryArrayValue(ASName.k_Signature);
        if (cosArray != null && cosArray.size() != 0) {
            final PDFURSignature values[] = new PDFURSignature[cosArray.size()];
            for(int i = 0; i < cosArray.size(); i++) {
                values[i] = PDFURSignature.getInstance(cosArray.getName(i));
            }

            return values;
        }
        
        return null;        
    }
    
    /**
     * Set usage rights array for signature fields. All existing values will be removed.
     * 
     * @param values Array of Signature Usage Rights from {@link PDFURSignature} enum
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setSignatureUsageRights(PDFURSignature[] values)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setRightsArray(ASName.k_Signature, values);
    }
    
    /**
     * Array of Embedded File Usage Rights From {@link PDFUREmbeddedFiles} enum
     * <br>Returns <code>null</code> if no usage rights found
     * 
     * @return usage rights of embedded documents
     */
    public PDFUREmbeddedFiles[] getEFUsageRights()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Names outside Create, Delete, Modify and Import come back as null slots. A missing or
        // empty EF entry gives null.
        CosArray cosArray = getDictionaryArrayValue(embeddedFilesKey);
        if (cosArray != null && cosArray.size() != 0) {

            final PDFUREmbeddedFiles values[] = new PDFUREmbeddedFiles[cosArray.size()];
            for(int i = 0; i < cosArray.size(); i++) {
                values[i] = PDFUREmbeddedFiles.getInstance(cosArray.getName(i));
            }

            return values;
        }
        
        return null;
    }
    
    /**
     * Set usage rights array for embedded files. All existing values will be removed.
     * 
     * @param values Array of Embedded File Usage Rights From {@link PDFUREmbeddedFiles} enum
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setEFUsageRights(PDFUsageRight[] values)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Any PDFUsageRight is accepted and only its name is stored. A right whose name is outside
        // the embedded-file set therefore reads back as a null slot.
        setRightsArray(embeddedFilesKey, values);
    }

    /**
     * @return the Msg string if "Msg" entry present, else return empty string
     */
    public String getMessage() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosDictionary cosDict = getCosDictionary();
        // A missing Msg entry yields an empty string, the same result as a stored empty message.
        if(cosDict.containsKey(messageKey)) {
            return getDictionaryTextStringValue(messageKey);
        }    
        
        return "";
    }
    
    /**
     * Set Msg string value.
     */
    public void setMessage(String value)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(messageKey, value);
    }    
    
    /**
     * Returns the boolean indicating that a signature restricts the document to specified changes by applying transform
     *
     * @return if P element is not present <code>false</code> is returned
     */
    public boolean getRestrictPermissions()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An absent P reads as false, the same as an explicit false. Reading never creates the
        // entry.
        CosObject p = getCosDictionary().get(ASName.k_P);
        if(p != null)
            return p.booleanValue();
        else
            return false;
    }
    
    /**
     * Sets the restrict permission.
     *
     * @param isPermitted value stored as the <code>P</code> entry
     */
    public void setRestrictPermissions(boolean isPermitted)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // P is always written, so after any call the entry exists even when the value is false.
        setDictionaryBooleanValue(ASName.k_P, Boolean.valueOf(isPermitted));
    }
}
