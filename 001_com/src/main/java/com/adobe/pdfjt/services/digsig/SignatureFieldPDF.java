/*
 * Wraps one AcroForm signature field and decides, from the document type reported by XFAService,
 * whether field-lock and seed-value reads and writes go to the AcroForm dictionary, the matching
 * XFA field, or both. The public accessors pick an integer mode and pass it to a protected
 * overload. Mode 0 uses only AcroForm, mode 1 uses only XFA, and mode 2 uses XFA and then
 * AcroForm. The XFA counterpart is found either through the static-form CPDField mapping or by
 * qualified name through the XFA DOM listener. The result is cached in xfaField, so later calls
 * skip the lookup. Permission and visibility checks combine the field's own flags, document-wide
 * permission handlers, existing signatures and the widget annotation rectangles.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.pdf.digsig.PDFFieldLock;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureFieldSeedValue;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockPDF;
import com.adobe.pdfjt.services.digsig.impl.SignatureSeedValuePDF;
import com.adobe.pdfjt.services.permissions.PermissionsManager;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.acroform.CPDField;
import com.adobe.pdfjt.services.xfa.acroform.PDDoc2CPDFields;
import com.adobe.pdfjt.services.xfa.impl.SOMExpressionUtils;
import com.adobe.pdfjt.services.xfa.impl.XFADOMServiceListener;
import com.adobe.xfa.template.containers.Field;

import java.util.ArrayList;
import java.util.List;

public class SignatureFieldPDF
    implements SignatureFieldInterface
{
    /**
     * Null is rejected here so that every other method can use signatureField without its own null
     * check.
     */
    public SignatureFieldPDF (PDFFieldSignature field)
                      throws PDFInvalidParameterException
    {
        if (field == null)
            throw new PDFInvalidParameterException ("Signature Field provided is null");
        this.signatureField = field;
    }

    public PDFFieldSignature getPDFFieldSignature ()
    {
        return signatureField;
    }    
   
    public SignatureFieldPDF getPDFField ()
    {        
        return this;
    }    

    /**
     * Resolves the XFA counterpart of this field. It returns null for Flat and Acroform documents,
     * and also when no match is found. It throws for a document type that is neither static nor
     * dynamic. Each call wraps the node in a new SignatureFieldXFA, even when the node comes from
     * the cache.
     */
    public SignatureFieldXFA getXFAField ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        Field xfa_field = null;
        
        try
        {
            // A node resolved earlier, either here or inside resolveXFAField, is reused so the
            // mapping or DOM search does not run again.
            if (this.xfaField != null)
                return new SignatureFieldXFA (getPDFDocument(), xfaField);                            
            
            if (XFAService.getDocumentType (getPDFDocument()) == PDFDocument.PDFDocumentType.Flat ||
                XFAService.getDocumentType (getPDFDocument()) == PDFDocument.PDFDocumentType.Acroform)
                return null;
            
            if (XFAService.getDocumentType (getPDFDocument()).isStatic())
            {
                // The static-form mapping is built for the document, and this field is looked up
                // by its COS dictionary. No entry means the field has no XFA counterpart.
                CPDField cfield = PDDoc2CPDFields.GetCPDFieldsFromPDDoc (getPDFDocument(), true)
                        .getCPDField (this.signatureField.getCosDictionary(), false);
                if (cfield == null)
                    return null;

                xfa_field = (Field) cfield.getXFAField (true);
                // The mapping entry may carry no XFA node, so the name-based DOM lookup is tried
                // as a fallback.
                if (xfa_field == null)
                    xfa_field = resolveXFAField();                
                
                if (xfa_field == null)
                    return null;
                else
                    this.xfaField = xfa_field;
                return new SignatureFieldXFA (getPDFDocument(), xfaField);
            }        

            if (XFAService.getDocumentType (getPDFDocument()).isDynamic())
            {                
                // Dynamic forms use only the name-based lookup, and resolveXFAField stores any
                // match in xfaField itself.
                xfa_field = resolveXFAField();                
                if (xfa_field == null)
                    return null;

                return new SignatureFieldXFA (getPDFDocument(), xfa_field);
            }
            else
                throw new PDFInvalidDocumentException ("Get XFA Field is called on Invalid Document ");
        }
        catch (PDFUnableToCompleteOperationException uex) {
            throw new PDFInvalidDocumentException ((Throwable)uex);
        }
        catch (PDFFontException uex) {
            throw new PDFInvalidDocumentException ((Throwable)uex);
        }        
        catch (PDFInvalidParameterException fex) {
            throw new PDFInvalidDocumentException ((Throwable)fex);
        }        
    }    

    /**
     * Certifying needs more than signing: the form flags must not equal 2, and the document must
     * have neither a permissions signature nor any signed signature field.
     */
    public boolean isCertifyingPermitted ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        PDFDocument doc = this.signatureField.getPDFDocument();

        // Restrictions for certifying signature
        if (!isSigningPermitted())
            return false;
                
        PDFInteractiveForm form = doc.getInteractiveForm ();
        // This is an equality test, so a flags value of 3 does not block certifying here.
        if (form != null && 
            form.getFlags() == 2)
            return false;
        
        // SignatureManager inspects the whole document, so a signature on any other field blocks
        // certifying this one.
        SignatureManager sm = SignatureManager.newInstance (doc);
        if (sm.hasPermissionsSignature() || sm.hasSignedSignatureFields())
            return false;

        return true;
    }    

    public boolean isReadOnly ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        return this.signatureField.isReadOnly();
    }

    public boolean isSigned ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        // A signature dictionary alone does not count as signed; SignatureUtils.getContents must
        // also return non-null contents.
        PDFSignature sig = this.signatureField.getSignature ();

        return (sig != null && SignatureUtils.getContents (sig) != null);
    }
    public boolean isSigningPermitted ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        // The cheap local checks run first, so already signed or read-only fields never reach the
        // permission handlers.
        if (this.signatureField == null ||
            isSigned () || isReadOnly ())
            return false;

        // These names are the permission sources PermissionsManager consults. Signing is allowed
        // only if that manager permits SIGNATURE_FILLIN; otherwise the method falls through to
        // false.
        String accesspermission[] = {"Security", "DocMDP", "UR", "XFA"};         
        try
        {                        
            if (PermissionsManager.newInstance (this.signatureField.getPDFDocument(), accesspermission).
                isPermitted (ObjectOperations.SIGNATURE_FILLIN))
                return true;
        }
        catch (PDFConfigurationException confex) {
            throw new PDFInvalidDocumentException ((Throwable)confex);
        }
        catch (PDFInvalidXMLException confex) {
            throw new PDFIOException ((Throwable)confex);
        }
        catch (PDFInvalidParameterException pex) {
            throw new PDFInvalidDocumentException ((Throwable)pex);
        }
        catch (PDFUnableToCompleteOperationException operations) {
            throw new PDFInvalidDocumentException ((Throwable)operations);
        }
        return false;
    }

    /**
     * For dynamic and StaticShellXFA documents with an XFA counterpart, the XFA visibility decides
     * alone. Acroform documents use only the widget rectangles. Any other case needs both the XFA
     * visibility and a non-empty rectangle. A field with no widget annotations is therefore not
     * visible except in the XFA-only case.
     */
    public boolean isVisible ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {   
        boolean isVisible = true;        
        PDFDocument.PDFDocumentType doctype = XFAService.getDocumentType (this.getPDFDocument());

        // Get visibility from XFA Field if exists, only for non acroforms
        if (doctype != PDFDocument.PDFDocumentType.Acroform)
        {
            // Looking this up may resolve and cache the XFA node as a side effect.
            SignatureFieldXFA xfa_field = getXFAField ();
            if (xfa_field != null) // if sigfield has xfa equivalent, then get visibility from the xfa
            {
                isVisible = xfa_field.isVisible();
                if (doctype.isDynamic() || doctype == PDFDocument.PDFDocumentType.StaticShellXFA)
                    return isVisible;
            }
        }
        boolean nonZeroRect = false;
        PDFAnnotationIterator annotIt = this.signatureField.getAnnotationsIterator();
        // The flag is overwritten on each pass, so only the last widget counts. For example,
        // widgets sized 100x20 then 0x0 give false, while 0x0 then 100x20 give true.
        while (annotIt.hasNext())
        {
            PDFRectangle annotrect = annotIt.next().getRect();            
            // One non-zero side is enough, so a 0x20 rectangle counts as non-empty.
            nonZeroRect = (annotrect.height()!=0 || annotrect.width()!=0);
        }

        if (doctype == PDFDocument.PDFDocumentType.Acroform) // acroform case, doesn't have XFA fields
            return nonZeroRect;
                        
        // visible only if both the XFA field and the annotation rect are visible
        return isVisible && nonZeroRect;
    }

    /**
     * StaticNonShellXFA uses mode 2. Dynamic types and StaticShellXFA use mode 1. Every other
     * type, including Acroform and Flat, uses mode 0.
     */
    public SigFieldLock getFieldLock ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        if (XFAService.getDocumentType (this.getPDFDocument()) == PDFDocument.PDFDocumentType.StaticNonShellXFA)
            return getFieldLock (2); // get fieldlock from XFA

        if (XFAService.getDocumentType (this.getPDFDocument()).isDynamic()
             || XFAService.getDocumentType (this.getPDFDocument()) == PDFDocument.PDFDocumentType.StaticShellXFA)
            return getFieldLock (1); // get fieldlock from XFA
        else // not dynamic or static-shell
            return getFieldLock (0); // get fieldlock from acroforms
    }

    /**
     * Any non-zero mode first asks the XFA field for a lock. Mode 1 then returns null if none is
     * found, while mode 2 falls back to the AcroForm lock dictionary. Mode 0 goes straight to
     * AcroForm.
     */
    protected SigFieldLock getFieldLock (int fromMode)
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException                                            
    {
        try {
            PDFFieldLock flock;
            if ( fromMode != 0)
            {
                SignatureFieldXFA xfa_field = getXFAField(); // get XFA Signature field
                if (xfa_field != null)
                {                    
                    // The XFA field is always queried with its own mode 1, whichever mode this
                    // call received.
                    SigFieldLock xfalock = xfa_field.getFieldLock (1); // get field lock from XFA
                    if (xfalock !=null)  // found xfalock, return it
                        return xfalock;
                }
                if (fromMode == 1) // dynamic cases, don't fallback to acroforms
                    return null;
            }

            flock = this.signatureField.getPDFFieldLock (); // get fieldlock from Acroform
            if (flock == null)
                return null;

            // The AcroForm lock dictionary is converted through SignatureFieldLockPDF into the
            // format-neutral SigFieldLock.
            return new SignatureFieldLockPDF (flock).getFieldLock ();
        }
        catch (PDFInvalidParameterException pex) {
            throw new PDFInvalidDocumentException ((Throwable)pex);
        }
    }                        

    /**
     * Uses the same document-type-to-mode mapping as getFieldLock, so a lock written here is read
     * back from the same place.
     */
    public void setFieldLock (SigFieldLock fieldlock)
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException
    {
        if (XFAService.getDocumentType (this.getPDFDocument()) == PDFDocument.PDFDocumentType.StaticNonShellXFA)
            setFieldLock (fieldlock, 2); // set fieldlock in XFA

        else if (XFAService.getDocumentType (this.getPDFDocument()).isDynamic()
             || XFAService.getDocumentType (this.getPDFDocument()) == PDFDocument.PDFDocumentType.StaticShellXFA)
            setFieldLock (fieldlock, 1); // set fieldlock in XFA
        else // not dynamic or static-shell
            setFieldLock (fieldlock, 0); // set fieldlock in acroforms
    }

    /**
     * Mode 1 writes only to the XFA field and silently does nothing if there is none. Mode 2
     * writes to XFA and then to AcroForm. Mode 0 writes only to AcroForm. A null lock removes any
     * existing AcroForm lock but is still passed to the XFA field.
     */
    protected void setFieldLock (SigFieldLock fieldlock, int fromMode)
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException
    {
        PDFFieldLock flock;
        
        if (fromMode != 0) // fieldlock is from xfa form
        {
            SignatureFieldXFA xfa_field = getXFAField(); // get XFA Signature field
            if (xfa_field != null)
                xfa_field.setFieldLock (fieldlock, 1);                
            if (fromMode == 1) // dynamic cases, don't fallback to acroforms
                return;
        }
        flock = this.signatureField.getPDFFieldLock ();

        if (fieldlock != null)
        {
            // A lock dictionary is created only when the field has none. An existing dictionary is
            // updated in place below instead of being replaced.
            if (flock == null)
            {
                PDFFieldNode fieldlocks[] = null;

                List fieldlist = fieldlock.getFieldList();
                // With no field list, fieldlocks stays null and the new lock dictionary is created
                // without field nodes.
                if (fieldlist != null)
                {
                    List fields = new ArrayList (fieldlist.size ());
                    for (int j=0; j<fieldlist.size (); j++) 
                    {
                        // Each list entry is cast to String, so the list must hold only strings.
                        // Each SOM expression is trimmed before the names are matched against
                        // AcroForm fields.
                        String token = (String) fieldlist.get(j);
                        fields.add (SOMExpressionUtils.trimSomExpression (token));
                    }
                    // need to convert somexpression in field list to acroform qualified names
                    fieldlocks = PDFFieldUtils.searchFields ((String[]) fields.toArray (new String[fields.size()]), this.getPDFDocument());
                }
                
                flock = PDFFieldLock.newInstance (getPDFDocument(), fieldlock.getFieldAction(), fieldlocks);
                // The new dictionary is attached to the field before its values are copied in, so
                // the copy below writes into the attached object.
                this.signatureField.setPDFFieldLock (flock);
            }
            // The copy runs for both new and existing dictionaries, so it also overwrites the
            // action and fields given at creation.
            SignatureFieldLockPDF sfield = new SignatureFieldLockPDF (flock);
            sfield.setFieldLock (fieldlock);
        }
        else
        {
            if (flock != null)
                this.signatureField.setPDFFieldLock (null);
        }
    }

    /**
     * Uses the same document-type-to-mode mapping as getFieldLock.
     */
    public SigSeedValue getSeedValue ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        if (XFAService.getDocumentType (this.getPDFDocument()) == PDFDocument.PDFDocumentType.StaticNonShellXFA)
            return  getSeedValue (2); // get seedvalue from XFA

        if (XFAService.getDocumentType (this.getPDFDocument()).isDynamic()
             || XFAService.getDocumentType (this.getPDFDocument()) == PDFDocument.PDFDocumentType.StaticShellXFA)
            return getSeedValue (1); // get seedvalue from XFA
        else // not dynamic or static-shell
            return getSeedValue (0); // get seedvalue from acroforms                    
    }

    /**
     * Unlike getFieldLock, only mode 1 consults the XFA field here; mode 2 reads the AcroForm seed
     * value alone. Mode 1 returns null when the XFA field has no seed value, without falling back.
     */
    protected SigSeedValue getSeedValue (int fromMode)
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException                                            
    {
        try {
            PDFSignatureFieldSeedValue fieldsv;
            if ( fromMode != 0 && fromMode != 2)
            {
                SignatureFieldXFA xfa_field = getXFAField(); // get XFA Signature field
                if (xfa_field != null)
                {                    
                    SigSeedValue xfasv = xfa_field.getSeedValue (1); // get seed value from XFA
                    if (xfasv !=null)  // found xfasv, return it
                        return xfasv;
                }
                if (fromMode == 1) // dynamic cases, don't fallback to acroforms
                    return null;
            }
            fieldsv = this.signatureField.getFieldSeedValue (); 
            if (fieldsv == null)
                return null;
            // The AcroForm seed value dictionary is converted through SignatureSeedValuePDF into
            // the format-neutral SigSeedValue.
            SignatureSeedValuePDF sv = new SignatureSeedValuePDF (fieldsv);
            return sv.getSeedValue ();
        }
        catch (PDFInvalidParameterException pex) {
            throw new PDFInvalidDocumentException ((Throwable)pex);
        }
    }                        

    public void setSeedValue (SigSeedValue seedvalue)
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException
    {
        if (XFAService.getDocumentType (this.getPDFDocument()) == PDFDocument.PDFDocumentType.StaticNonShellXFA)
            setSeedValue (seedvalue, 2); // set seedvalue in XFA

        else if (XFAService.getDocumentType (this.getPDFDocument()).isDynamic()
             || XFAService.getDocumentType (this.getPDFDocument()) == PDFDocument.PDFDocumentType.StaticShellXFA)
            setSeedValue (seedvalue, 1); // set field seed in XFA
        else // not dynamic or static-shell
            setSeedValue (seedvalue, 0); // set field seed in acroforms
    }
    
    /**
     * Writing mirrors setFieldLock. Mode 2 writes to both XFA and AcroForm, mode 1 writes only to
     * XFA, and a null seed value removes any AcroForm seed value dictionary.
     */
    protected void setSeedValue (SigSeedValue seedvalue, int fromMode)
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException
    {
        PDFSignatureFieldSeedValue fieldsv;
        if (fromMode != 0) // fieldseed is from xfa form
        {
            SignatureFieldXFA xfa_field = getXFAField(); // get XFA Signature field
            if (xfa_field != null)
                xfa_field.setSeedValue (seedvalue, 1);
            if (fromMode == 1) // dynamic cases, don't fallback to acroforms
                return;
        }

        fieldsv = this.signatureField.getFieldSeedValue (); // get seed value from Acroform

        if (seedvalue != null)
        {
            if (fieldsv == null)
            {
                // An empty seed value dictionary is created and attached first, then filled
                // through SignatureSeedValuePDF.
                fieldsv = PDFSignatureFieldSeedValue.newInstance (getPDFDocument ());
                this.signatureField.setFieldSeedValue (fieldsv);
            }
            SignatureSeedValuePDF sv = new SignatureSeedValuePDF (fieldsv);
            sv.setSeedValue (seedvalue);
        }
        else
        {
            if (fieldsv != null)
                this.signatureField.setFieldSeedValue (null);
        }      
    }

    public PDFDocument getPDFDocument ()
    {
        return this.signatureField.getPDFDocument();
    }

    /**
     * Makes sure the XFA DOM exists, then checks the listener's cache, which is keyed by the
     * trimmed qualified name. If that misses, it searches the XFA form and records the pairing for
     * later lookups. Both branches assign xfaField, so getXFAField finds the result cached on its
     * next call.
     */
    private Field resolveXFAField () 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                   PDFInvalidParameterException
    {                                
        // Enable XFA dom service before calling  getXFAField
        XFADOMService.ensureXFADOMCreated (this.getPDFDocument ());

        // check inside registry before creating a new signaturefieldxfa (iterating keys both PDFSigFields & XFASigFields)
        XFADOMServiceListener domlisnr = (XFADOMServiceListener) this.getPDFDocument ().getListenerRegistry ().getListener (XFADOMServiceListener.class);
        xfaField = domlisnr.getIteratedXFAField (SOMExpressionUtils.trimSomExpression (signatureField.getQualifiedName()));
        if (xfaField != null)
            return xfaField;

        // The search uses the untrimmed qualified name, while the listener cache is keyed by the
        // trimmed form.
        xfaField = XFAUtils.getXFASignatureField (this.getPDFDocument (), this.signatureField.getQualifiedName ());
        if (xfaField == null)
            return null;

        // populate listener iterator array mapping pdfsigfield<->xfasigfield
        domlisnr.setIteratedSignatureField (SOMExpressionUtils.trimSomExpression (this.signatureField.getQualifiedName ()), signatureField, xfaField);                
        return xfaField;
    }    

    public String getQualifiedName () 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.signatureField.getQualifiedName();
    }

    /**
     * Set once in the constructor and never null.
     */
    private PDFFieldSignature signatureField;        
    /**
     * The lazily resolved XFA counterpart; it stays null until a lookup succeeds.
     */
    private Field xfaField;
}
