package com.adobe.pdfjt.services.digsig;

import com.adobe.fontengine.font.FontException;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistry;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockXFA;
import com.adobe.pdfjt.services.digsig.impl.SignatureSeedValueXFA;
import com.adobe.pdfjt.services.permissions.PermissionsManager;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.acroform.CPDField;
import com.adobe.pdfjt.services.xfa.acroform.PDDoc2CPDFields;
import com.adobe.pdfjt.services.xfa.impl.SOMExpressionUtils;
import com.adobe.pdfjt.services.xfa.impl.XFADOMServiceListener;
import com.adobe.pdfjt.services.xfa.template.XFAFont;
import com.adobe.xfa.XFA;
import com.adobe.xfa.template.containers.Field;

import java.util.Locale;

/**
 * Wraps one XFA signature field and resolves the AcroForm signature field bound to it, creating
 * one when needed for dynamic or static-shell documents. The resolved field is cached in
 * fieldSignature, so later calls reuse it instead of searching again.
 */
public class SignatureFieldXFA
    implements SignatureFieldInterface
{
    private Field xfaField;
    private PDFDocument document;
    /**
     * Stays null until resolvePDFField binds a field. Once set, every resolution takes the cache
     * branch.
     */
    private PDFFieldSignature fieldSignature = null;
    /**
     * Creates a signature field wrapper for the given XFA signature field
     * of the PDF document.
     *
     * @param document  document.
     * @param xfaField  xfa signature field with a <field></field> of an XFA XML
     *                  form.
     */
    public SignatureFieldXFA(PDFDocument document, Field xfaField)
        throws PDFInvalidParameterException
    {
        // Both arguments are checked here, so the other methods dereference document and xfaField
        // without null checks.
        if (null == document)
        {
            String msg = "PDF Document can't be null";
            throw new PDFInvalidParameterException(msg);
        }

        if (null == xfaField)
        {
            String msg = "XFA Field can't be null";
            throw new PDFInvalidParameterException(msg);
        }

        this.xfaField = xfaField;
        this.document = document;
    }

    /**
     * Returns  acroform signature field for a given
     * XFA field in a XFA document.
     * <p/>
     * If an acroform signature field doesn't already exist for this
     * {@link Field} in a dynamic document, one will be generated.
     * <p/>
     * Once resolved, the same instance returns the already resolved field.
     *
     * @return SignatureFieldPDF having an equivalent PDF field signature.
     * @throws PDFInvalidDocumentException Signals that the document is
     *                                     corrupted or invalid.
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    @Override
    public SignatureFieldPDF getPDFField()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // With a cached field this returns at once, whatever the generate flag.
        return resolvePDFField(true);
    }

    /**
     * Returns the corresponding <code>SignatureFieldPDF</code> object
     * as an acroform signature.
     *
     * @param generate A boolean value for verifying whether to generate an
     *                 acroform signature field if it doesnot exist
     *                 Value <code>true</code> creates the signature field
     *                 Value <code>false </code> will not create
     *                 signature field and returns null.
     * @return PDF Signature Field.
     * @throws PDFInvalidDocumentException Signals that the document is
     *                                     corrupted or invalid.
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private SignatureFieldPDF resolvePDFField(boolean generate)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // Each call wraps the same cached field in a new SignatureFieldPDF, so callers must
            // not compare results by identity.
            if (this.fieldSignature != null)
            {
                return new SignatureFieldPDF(this.fieldSignature);
            }
            else if (XFAService.getDocumentType(
                    document) == PDFDocument.PDFDocumentType.StaticNonShellXFA)
            {
                // Static non-shell documents already carry their AcroForm fields. This branch only
                // looks a field up and never generates one.
                PDDoc2CPDFields ppfields =
                        PDDoc2CPDFields.GetCPDFieldsFromPDDoc(document, true);

                CPDField cpdField =
                        ppfields.getCPDField(SOMExpressionUtils.trimSomExpression(xfaField.
                                getSOMExpression()));   
                //a XFAField exists in Acroform
                if(cpdField!=null)
                {
                    PDFFieldNode fieldNode = cpdField.getPDFFieldNode();
                    if(fieldNode instanceof PDFFieldSignature)
                    {
                        fieldSignature = (PDFFieldSignature)fieldNode;
                        return new SignatureFieldPDF(fieldSignature);
                    }
                    // The bound AcroForm node is not a signature field. The caller gets null, and
                    // nothing is cached.
                    return null;
                }
                else
                {
                    // A static non-shell document must already hold the matching AcroForm field,
                    // so a missing one is a document error.
                    throw new PDFInvalidDocumentException(
                            "No signature field found in Acroform corresponding to XFA field");
                }
            }
            else if (XFAService.getDocumentType(
                    document).isDynamic()
                    || XFAService.getDocumentType(document) ==
                    PDFDocument.PDFDocumentType.StaticShellXFA)
            {
                DocumentListenerRegistry registry = document.getListenerRegistry();
                XFADOMServiceListener pdtListener = (XFADOMServiceListener) registry.getListener(XFADOMServiceListener.class);
                // When  getPDFField() is called before getRoot(),
                // XFADOMServiceListener can be null.
                if(pdtListener == null)
                {
                    // Building the XFA DOM registers the listener, so the second lookup finds it.
                    XFADOMService.ensureXFADOMCreated(document);
                    pdtListener = (XFADOMServiceListener) registry.getListener(XFADOMServiceListener.class);
                }

                fieldSignature =
                pdtListener.getIteratedPDFFieldSignature(SOMExpressionUtils.trimSomExpression(xfaField.
                        getSOMExpression()));
                if(fieldSignature != null)
                {
                    // fieldSignature is now set, so this call returns through the cache branch and
                    // does not recurse again.
                    return getPDFField();
                }
                // fieldSignature is assigned before isSigned() runs below. isSigned() calls back
                // into resolvePDFField(false), which then stops at the cache branch instead of
                // recursing.
                fieldSignature = findPDFFieldSignature();
                if(fieldSignature != null)
                {
                    // Records the binding under the trimmed SOM name, so the next resolution finds
                    // it through getIteratedPDFFieldSignature.
                    pdtListener.setIteratedSignatureField(SOMExpressionUtils.trimSomExpression(xfaField.
                        getSOMExpression()), fieldSignature, xfaField);
                    /* An already generated or signed field is kept as it is;
                    otherwise the bound field is detached from the form tree
                    so that a new one can be generated. */
                    if(pdtListener.isSignatureFieldGenerated(fieldSignature.getQualifiedName()))
                    {
                        return getPDFField();
                    }
                    else if(isSigned())
                    {
                        // A signed field is marked as generated so that later resolutions keep it
                        // as it is.
                        pdtListener.setGeneratedSignatureFieldList(fieldSignature.getQualifiedName());
                        return getPDFField();
                    }
                    else if (generate)
                    {
                        // Walks up from the signature field and empties each ancestor that has
                        // only this one child, stopping at the first ancestor with siblings. With
                        // a.b.sig, where a holds only b and b holds only sig, both b and a are
                        // emptied and the walk ends at the top-level node a.
                        PDFFieldNode p = fieldSignature;
                        PDFFieldNode parent = null;
                        while((parent = p.getParent()) != null)
                        {
                            if(parent.getChildren().size() == 1)
                             parent.removeChildren();
                            else break;
                            p = parent;
                        }
                        // parent is null only when the walk reached a top-level field. In that
                        // case that top-level node is removed from the form; otherwise only the
                        // topmost emptied branch is removed.
                        if(parent == null)
                        document.requireCatalog().procureInteractiveForm().getChildren().remove(p);
                        else
                        parent.removeChild(p);
                    }
                }
             if (generate)
            {
                // The cast holds because generatePDFFieldSignature only returns a
                // SignatureFieldPDF or null.
                fieldSignature =
                        ((SignatureFieldPDF)generatePDFFieldSignature()).
                        getPDFFieldSignature();
                // Marking the new field as generated lets the isSignatureFieldGenerated check keep
                // it on later resolutions instead of pruning it again.
                pdtListener.setGeneratedSignatureFieldList(fieldSignature.getQualifiedName());
            }
            // Returns null when generate is false and no field was found.
            return this.fieldSignature != null ? getPDFField() : null;
        }
            throw new PDFInvalidDocumentException("Invalid XFA file provided");
        }
        catch (PDFInvalidParameterException ex)
        {
            // Parameter errors from the lookups are reported to callers as document errors.
            throw new PDFInvalidDocumentException(ex);
        }
    }

    /**
     * Returns this XFA signature field.
     *
     * @return this signature field.
     */
    @Override
    public SignatureFieldXFA getXFAField()
    {
        return this;
    }

    /**
     * Returns true if signature field can be certified. The following
     * conditions are checked:
     * 1. When permissions signature\DocMDP is not present
     * 2. When any existing signature field is not written to.
     *
     * @return boolean <code>true</code>/<code>false</code>
     * @throws PDFInvalidDocumentException
     */
    @Override
    public boolean isCertifyingPermitted()
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Certifying also requires that signing is permitted, that the form is not append-only,
        // and that the document has no permissions signature or signed fields.
        SignatureManager sigMgr = SignatureManager.newInstance(document);
        if (!isSigningPermitted())
        {
            return false;
        }

        PDFInteractiveForm interactiveForm = document.getInteractiveForm();
        // This is an exact comparison on the form flags. Only the value 2 matches; 3 does not.
        if (interactiveForm != null && interactiveForm.getFlags() == 2)
        {
            // Append-only, written to (static) signature field
            return false;
        }

        if (sigMgr.hasPermissionsSignature() ||
        sigMgr.hasSignedSignatureFields())
        {
            // No chance to certify.
            return false;
        }
        return true;
    }

    /**
     * Returns the read only value for this signature field.
     * This would find the xfa field and check for the accessTag value
     * If it appears as readOnly, the field is marked as read only
     * else it returns false.
     *
     * @return the read only value for this signature field.
     * @throws PDFInvalidDocumentException
     */
    @Override
    public boolean isReadOnly()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if(xfaField == null)
            throw new PDFInvalidDocumentException("Signature field is null");
        // The comparison is case-sensitive, so only the exact value "readOnly" makes the field
        // read-only.
        String attribValue = xfaField.getAttribute(XFA.ACCESSTAG).getAttrValue();
        if(attribValue != null && attribValue.equals("readOnly"))
            return true;
        else
            return false;

    }

    /**
     * Checks whether this field has been signed.
     * Note: When checking if the signatures field is signed first
     * the interactive form signature field object of this signature field is
     * obtained and a check made if form contains a signature dictionary.
     *
     * @return boolean <code>true</code>/<code>false</code>
     * @throws PDFInvalidDocumentException
     */
    @Override
    public boolean isSigned()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        SignatureFieldPDF sigpdf;
        // Passing false means checking the signed state never creates an AcroForm field.
        if ((sigpdf = resolvePDFField(false)) != null)
        {
             return sigpdf.isSigned();
        }
       return false;
   }

    /**
     * Checks whether signing is permitted
     *
     * @return boolean <code>true</code>/<code>false</code>
     * @throws PDFInvalidDocumentException
     */
    @Override
    public boolean isSigningPermitted()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Make sure that this is not readOnly and is not signed
        if(xfaField == null ||  isReadOnly() || isSigned())
        {
            return false;
        }

        // The permission sources, in the order PermissionsManager is given them.
        String[] dependencyPreferences = {
            "Security",
            "DocMDP",
            "UR",
            "XFA"
        };
        try
        {
            PermissionsManager prmMgr =
            PermissionsManager.newInstance(document, dependencyPreferences);
            // Configuration, parameter and operation failures are reported as document errors. XML
            // failures are reported as IO errors.
            return prmMgr.isPermitted(ObjectOperations.SIGNATURE_FILLIN);
        }
        catch (PDFConfigurationException ex) {
            throw new PDFInvalidDocumentException(ex);
        }
        catch (PDFInvalidXMLException ex1) {
            throw new PDFIOException(ex1);
        }
        catch (PDFInvalidParameterException ex2) {
            throw new PDFInvalidDocumentException(ex2);
        }
        catch (PDFUnableToCompleteOperationException ex3) {
            throw new PDFInvalidDocumentException(ex3);
        }
    }

    /**
     * This will be determined by the presence attribute of the field.
     * The field is invisible only if it has presence="invisible";
     * if there is no presence attribute, it is visible
     * @return true or false
     */
     @Override
     public boolean isVisible()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike the access check, this comparison ignores case. A missing value, or any value
        // other than "invisible", counts as visible.
        String attribValue = xfaField.getAttribute(XFA.PRESENCETAG).getAttrValue();
        if(attribValue == null)
        {
            return true;
        }

        if(attribValue.equalsIgnoreCase("invisible"))
        return false;
        else return true;
   }

    /**
     * Obtains the Field-Lock dictionary.
     * If a /Lock dictionary is found in the
     * DOM or pdf document corresponding to the
     * signature field, modified thru XFA, return that signature Field-Lock
     * dictionary otherwise return null
     *
     * @return SigFieldLock
     */
    @Override
    public SigFieldLock getFieldLock()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Static non-shell documents read the DOM first and fall back to AcroForm. Dynamic and
        // static-shell documents read the DOM only. Any other type looks nothing up and gets null.
        if (XFAService.getDocumentType(getPDFDocument()) ==
                PDFDocument.PDFDocumentType.StaticNonShellXFA)
        {
            return getFieldLock(2);
        }
        if (XFAService.getDocumentType(
                getPDFDocument()).isDynamic() ||
                XFAService.getDocumentType(document) ==
                PDFDocument.PDFDocumentType.StaticShellXFA)
        {
            return getFieldLock(1);
        }
        return getFieldLock(0);
    }

    /**
     * Obtains the Field-Lock dictionary.
     * @param src 0 == no lookup, null is returned
     *            1 == DOM only
     *            2 == if not found in DOM, get acroform value
     * @return SigFieldLock
     */
    protected SigFieldLock getFieldLock(int src)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // src 0 skips both lookups and always returns null.
            SignatureFieldLockXFA sigLockXFA =
                    new SignatureFieldLockXFA(document, xfaField);
            SigFieldLock xfaFieldLock = null;
            if (src != 0)
            {
                xfaFieldLock = sigLockXFA.getFieldLock();
                if (xfaFieldLock != null)
                {
                    // The xFA Lock does not contain permission
                    // which needs to be picked from acroform
                    SignatureFieldPDF sigFieldPDF = getPDFField();
                    if (sigFieldPDF != null)
                    {
                        SigFieldLock pdfLock = sigFieldPDF.getFieldLock(0);
                        if (pdfLock != null)
                        {
                            // Only the permission is taken from the AcroForm lock. The rest of the
                            // lock comes from the XFA DOM.
                            xfaFieldLock.setFieldPermission(pdfLock.getFieldPermission());
                        }
                    }
                }
                if(src == 1)
                    return xfaFieldLock;
            }
            // Reached only with src 0 or 2. The AcroForm lock is used only when src is 2 and the
            // DOM had none.
            if((src == 2) && (xfaFieldLock == null))
            {
                SignatureFieldPDF sigFieldPDF = getPDFField();
                return (sigFieldPDF == null)?null:sigFieldPDF.getFieldLock(0);
            }
            else return xfaFieldLock;
        }
        catch (PDFInvalidParameterException ex)
        {
            throw new PDFInvalidDocumentException(ex);
        }
    }


    /**
     * Sets the signature Field-Lock dictionary
     *
     * @param sigFieldLock signature Field-Lock dictionary
     * @throws PDFIOException                               - IO exception.
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws PDFInvalidParameterException
     */
    @Override
    public void setFieldLock(SigFieldLock sigFieldLock)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // Static non-shell documents write to both stores. Dynamic and static-shell documents
        // write to the DOM only. Any other type writes to AcroForm only.
        if (XFAService.getDocumentType(getPDFDocument()) ==
                PDFDocument.PDFDocumentType.StaticNonShellXFA)
        {
            setFieldLock(sigFieldLock, 2);
        }
        else if (XFAService.getDocumentType(
                getPDFDocument()).isDynamic() ||
                XFAService.getDocumentType(document) ==
                PDFDocument.PDFDocumentType.StaticShellXFA)
        {
            setFieldLock(sigFieldLock, 1);
        }
        else
            setFieldLock(sigFieldLock, 0);
    }

    /**
     * Sets the signature Field-Lock dictionary
     * @param sigFieldLock signature Field-Lock dictionary
     * @param src Specifies where to Store the Field-Lock dictionary
     *            0 == ACROFORM ONLY
     *            1 == XFA DOM ONLY
     *            2 == ACROFORM & XFA DOM
     * @throws PDFIOException                               - IO exception.
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws PDFInvalidParameterException
     */
    protected void setFieldLock(SigFieldLock sigFieldLock, int src)
        throws PDFIOException, PDFSecurityException,
        PDFInvalidParameterException, PDFInvalidDocumentException
    {
        // The AcroForm write is skipped quietly when no AcroForm field resolves.
        if(src != 1)
        {
            SignatureFieldPDF sigPdfField = getPDFField();
            if(sigPdfField != null)
            {
                sigPdfField.setFieldLock(sigFieldLock, 0);
            }
        }
        if(src != 0)
        {
            SignatureFieldLockXFA fieldLockXFA = new SignatureFieldLockXFA(
                    document, xfaField);
            fieldLockXFA.setFieldLock(sigFieldLock);
        }
    }

    /**
     * Obtains seed-value dictionary.
     * If a /SV dictionary is found in the form corresponding to
     * the signature field, return that seed-value dictionary;
     * otherwise return null.
     *
     * @return Signature seed-value object or null (if no seed-value dictionary
     *         was found).
     */
    @Override
    public SigSeedValue getSeedValue()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Same source selection as getFieldLock: 2, then 1, then 0 by document type.
        if (XFAService.getDocumentType(getPDFDocument()) ==
                PDFDocument.PDFDocumentType.StaticNonShellXFA)
        {
            return getSeedValue(2);
        }
        if (XFAService.getDocumentType(
                getPDFDocument()).isDynamic() ||
                XFAService.getDocumentType(document) ==
                PDFDocument.PDFDocumentType.StaticShellXFA)
        {
            return getSeedValue(1);
        }
        return getSeedValue(0);
    }

    /**
     * Obtains seed-value dictionary.
     * @param src specifies where to obtain the seed value
     * @return Signature seed-value object or null.
     */
    protected SigSeedValue getSeedValue(int src)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            SignatureSeedValueXFA sigSeedValueXFA =
                    new SignatureSeedValueXFA(document, xfaField);
            SigSeedValue xfaSeedValue = null;
            // src 0 skips the DOM lookup, so without src 2 the result is null.
            if(src != 0)
            {
                xfaSeedValue = sigSeedValueXFA.getSeedValue();
                if(src == 1)
                    return xfaSeedValue;
            }
            // As with the lock, the AcroForm seed value is used only when src is 2 and the DOM had
            // none.
            if((src == 2) && (xfaSeedValue == null))
            {
                SignatureFieldPDF sigFieldPDF = getPDFField();
                return (sigFieldPDF == null)?null:sigFieldPDF.getSeedValue(0);
            }
            else return xfaSeedValue;
        }
        catch (PDFInvalidParameterException ex)
        {
            throw new PDFInvalidDocumentException(ex);
        }
    }

    /**
     * Sets the seed-value dictionary
     *
     * @param seedValue seed-value dictionary
     * @throws PDFIOException                               - IO exception.
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws PDFInvalidParameterException
     */
    @Override
    public void setSeedValue(SigSeedValue seedValue)
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        if (XFAService.getDocumentType(getPDFDocument()) ==
                PDFDocument.PDFDocumentType.StaticNonShellXFA)
        {
            setSeedValue(seedValue, 2);
        }
        if (XFAService.getDocumentType(
                getPDFDocument()).isDynamic() ||
                XFAService.getDocumentType(document) ==
                PDFDocument.PDFDocumentType.StaticShellXFA)
        {
            setSeedValue(seedValue, 1);
        }
        else setSeedValue(seedValue, 0);
    }

    /**
     * Sets the seed-value dictionary
     *
     * @param sigSeedValue seed-value dictionary
     * @param src Specifies where to store the seed-value dictionary
     *            0 == ACROFORM ONLY
     *            1 == XFA DOM ONLY
     *            2 == ACROFORM & XFA DOM
     * @throws PDFIOException                               - IO exception.
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws PDFInvalidParameterException
     */
    protected void setSeedValue(SigSeedValue sigSeedValue, int src)
        throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFInvalidParameterException
    {
        // The AcroForm write is skipped quietly when no AcroForm field resolves.
        if(src != 1)
        {
            SignatureFieldPDF sigPdfField = getPDFField();
            if(sigPdfField != null)
            {
                sigPdfField.setSeedValue(sigSeedValue, 0);
            }
        }
        if(src != 0)
        {
            SignatureSeedValueXFA sigSeedValueXFA =
                    new SignatureSeedValueXFA(document, xfaField);
            sigSeedValueXFA.setSeedValue(sigSeedValue);
        }
    }

    /**
     * Returns this signature field's PDF document.
     *
     * @return PDF document.
     */
    @Override
    public PDFDocument getPDFDocument()
    {
        return document;
    }

    /**
     * returns the XFA field of this signature field
     * @return the XFA field.
     */
    public Field getXFAFieldSignature()
    {
        return xfaField;
    }

    /**
     *
     * @return the PDF field Signature corresponding to the XFA field.
     */
    private PDFFieldSignature findPDFFieldSignature()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
        // Searches AcroForm by the trimmed SOM name and takes only the first match. The result is
        // null when there is no match or the match is not a signature field.
        PDFFieldNode[] nodes = null;
        PDFFieldSignature field = null;
                nodes = PDFFieldUtils.searchFields(new String[]
                    { SOMExpressionUtils.trimSomExpression(xfaField.getSOMExpression()) }, this.
                    document);
                if ((nodes != null) &&
                (nodes.length > 0) &&
                (nodes[0] instanceof PDFFieldSignature))
                {
                    field = (PDFFieldSignature) nodes[0];
        }
        return field;
    }

    /**
     * Generates the PDF signature form field for this XFA field.
     *
     * @return SignatureField
     */
    private SignatureFieldInterface generatePDFFieldSignature()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
        SignatureFieldInterface sigField = null;
        // Generation is allowed only for dynamic and static-shell documents. Any other type
        // throws.
        if (XFAService.getDocumentType(document).isDynamic() ||
        XFAService.getDocumentType(document) ==
        PDFDocument.PDFDocumentType.StaticShellXFA)
        {
            try {
                sigField = createPDFField();
                // Any other field type falls through to the null return.
                if(sigField instanceof SignatureFieldPDF)
                return sigField;

            }
            catch (PDFConfigurationException ex) {
              throw new PDFInvalidDocumentException(ex);
            }
        }
        else
        {
            throw new PDFInvalidDocumentException("NON-Dynamic Document found " +
            ":- Generate PDF Field Signature should be called on Dynamic " +
            "Document only");
        }
        return null;
    }

    /**
     * Create a PDF field on the first page with an empty rectangle.
     *
     * @return the created signature field.
     */
    private SignatureFieldInterface createPDFField()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException {
        try
        {
            // A 0x0 rectangle on the first page gives the generated field no visible area.
            PDFRectangle rect = PDFRectangle.
            newInstance(this.document, 0, 0, 0, 0);
            // Page index 0 is the first page, so a document with no pages fails here.
            PDFPage page = document.requirePages().getPage(0);
            return createSignatureField(page, rect,
            SOMExpressionUtils.trimSomExpression(xfaField.getSOMExpression()), isReadOnly());
        }
        catch (PDFInvalidParameterException ex1)
        {
            throw new PDFInvalidDocumentException("Invalid parameter ", ex1);
        }
    }

    /**
     * Generates PDF Signature Form Field from XFA signature form fields.
     *
     * @param page       PDF page.
     * @param rect       bounding rectangle.
     * @param name       qualified name to bind to.
     * @param isReadOnly if set true, the field is treated as read only.
     * @return corresponding PDF signature field.
     * @throws PDFInvalidDocumentException the invalid document exception
     */
    private SignatureFieldInterface createSignatureField(PDFPage page,
            PDFRectangle rect, String name, boolean isReadOnly)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFConfigurationException {
        boolean allowCreate = true;
        PDFFieldNode parentNode = null;
        PDFFieldSignature signatureField = null;

        // Creates any missing ancestor nodes named in the dotted name, so the new field lands at
        // the same qualified name as the XFA field.
        parentNode = PDFFieldUtils.procureIntermediateFieldNodes(name, allowCreate,
                page.getPDFDocument().requireCatalog().getInteractiveForm());
        signatureField = SignatureFieldFactory.createNamedPdfSignature(page, rect, parentNode,
                name, allowCreate,
                createDefaultAppearance());

        SignatureFieldInterface field= new SignatureFieldPDF( signatureField);
         // If field has readonly accesstag,
        // it is modified in acroform
        if (isReadOnly == true)
        {
            PDFFieldSignature acroFieldSignature =
            field.getPDFField().getPDFFieldSignature();
            // Bit 1 of the field flags is ReadOnly. OR-ing keeps the flags already set; for
            // example, 4 becomes 5.
            acroFieldSignature.setFlags(acroFieldSignature.getFlags() | PDFFieldNode.kReadOnly);
        }

        return field;
    }

    /**
     * Return the qualified name of the PDF signature field.
     *
     * @return qualified name
     */
    @Override
    public String getQualifiedName()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return SOMExpressionUtils.trimSomExpression(xfaField.getSOMExpression());
    }

    /**
     * Create the default appearance for the new PDF signature field.
     *
     * @return default appearance, or null if the field is not visible.
     */
    private PDFDefaultAppearance createDefaultAppearance()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFConfigurationException
    {
        PDFDefaultAppearance dftAppearance = null;
        PDFInteractiveForm interactiveForm = document.getInteractiveForm();

        // Invisible fields get no default appearance, so no font is looked up or created.
        if(!isVisible())
        {
            return null;
        }

        XFAFont font = new XFAFont(XFAUtils.getFontElement(xfaField, true));
        // A matching font already in the AcroForm resources is reused by its resource name.
        // Otherwise a new font is created from the XFA typeface, posture, weight and size.
        FontResource fontResource = findFontResource(font, interactiveForm);
        try
        {
            if(fontResource != null && fontResource.getFont() != null)
            {
                // The point size is truncated to an int, so 10.5 becomes 10.
                dftAppearance =
                    PDFDefaultAppearance.newInstance(document, fontResource.getName(), (int)(font.getPointSize()), 0);
            }
            else
            {
                PDFFont pdfFont = PDFFontUtils.createFontForEditing(document, font.getTypeface(),
                                    font.getPosture().toString(), font.getWeight().toString(),
                                    font.getPointSize(), resolveLocale(), false, false);
                if (pdfFont != null)
                {
                    dftAppearance =
                        PDFDefaultAppearance.newInstance(document, pdfFont.getBaseFont(), (int)(font.getPointSize()), 0);
                }
                else
                {
                    // A missing font is a configuration error; the field is never created without
                    // a default appearance.
                    throw new PDFConfigurationException("CSS look up failed - cannot find a font for the XFA signature field");
                }
            }
        }
        catch(FontException fontException)
        {
            // Font errors are reported as configuration errors so createPDFField can map them to
            // document errors.
            throw new PDFConfigurationException("Cannot get equivalent AFEFont for XFA font using CSS look up", fontException);
        }
        catch(PDFFontException pdfFontException)
        {
            throw new PDFConfigurationException("Cannot get equivalent AFEFont for XFA font using CSS look up", pdfFontException);
        }
        catch(PDFUnableToCompleteOperationException pdfException)
        {
            throw new PDFConfigurationException("Exception occured while generating default appearance for pdf signature field.",
                                                pdfException);
        }


        return dftAppearance;
    }

     private Locale resolveLocale()
     {
         // Use the locale found for the field, otherwise the document locale.
         String locString = XFAUtils.getLocale(xfaField, null);
         // The field's own locale wins over the document locale.
         Locale locale = document.getDocumentLocale();  //default locale
         if(locString != null)
         locale = new Locale(locString);
         return locale;
     }

    /**
     * Returns the first font-map entry that the XFA font reports as equal, or null when there is
     * no form, no resources, no font map or no match.
     */
    private FontResource findFontResource( XFAFont font, PDFInteractiveForm interactiveForm )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,PDFInvalidParameterException
    {
        if( interactiveForm != null ) 
        {
            PDFFontMap fontMap = null;
            PDFResources pdfResources = interactiveForm.getResources();
            if(pdfResources !=  null)
            {
                fontMap = pdfResources.getFontMap();
            }
            if( fontMap != null )
            {
                for (ASName name : fontMap.keySet())
                {
                    PDFFont referredFont = fontMap.get(name);
                    if(font.equals(referredFont))
                        return new FontResource(referredFont, name);
                }
            }
        }
        return null;
    }

    /**
     * Pairs a font with the resource name the default appearance must refer to.
     */
    private static class FontResource
    {
        PDFFont font;
        ASName name;
        public ASName getName()
        {
            return name;
        }

        public PDFFont getFont()
        {
            return font;
        }

        public FontResource(PDFFont font, ASName name)
        {
            this.font = font;
            this.name = name;
        }
    }
}
