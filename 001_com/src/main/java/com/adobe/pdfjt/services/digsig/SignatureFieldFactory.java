package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import com.adobe.pdfjt.services.digsig.impl.SignatureFlags;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.impl.XFADOMProcessor;
import com.adobe.xfa.Element;
import com.adobe.xfa.Model;
import com.adobe.xfa.StringAttr;
import com.adobe.xfa.XFA;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.containers.Container;
import com.adobe.xfa.template.containers.Field;

/**
 * <p>
 * A SignatureFieldFactory is a simple factory for creating signature fields. The method provided can be used to add a
 * signature field to an existing document.
 * </p>
 * Note: For static shell XFA documents and all dynamic documents, this is used only when creating anonymous,
 * invisible, unnamed fields i.e no parameters.
 * <p>
 * All signature fields in such XFA documents do not belong to the acroform, so the created fields are not added to the
 * acroform. For all other invocation of the API from applications, a PDF Acroform Sig field is always created.
 * 
 */
public class SignatureFieldFactory {

    /**
     * <p>
     * Add an empty signature field to the specified page for the given fieldNode at the location as specified by the
     * given rectangle with widget flag F set to 4.
     * </p>
     * <p>
     * A name will be automatically assigned.
     * </p>
     * 
     * @param page The page on which the signature field will reside.
     * @param rect The location and size of the signature field.
     * @param fieldNode the field node for the newly created widget annotation.
     * @return The newly added SignatureField.
     * @throws PDFInvalidDocumentException Thrown if the document is not valid.
     * @throws PDFIOException Thrown if an error occurred during I/O with the document.
     * @throws PDFSecurityException Thrown if the security exception occurs.
     * @throws PDFInvalidParameterException Thrown if the rectangle is considered empty or one of the rectangle values
     *             is invalid.
     */
    public static SignatureFieldInterface createSignatureField(PDFPage page, PDFRectangle rect, PDFFieldNode fieldNode)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Passes the integer value of ROTATE_0, which the next overload converts back with
        // PDFRotation.getInstance.
        return createSignatureField(page, rect, fieldNode, PDFRotation.ROTATE_0.getValue());
    }

    /**
     * <p>
     * Add an empty signature field to the specified page for the given signatureName at the location as specified by
     * the given rectangle with widget flag F set to 4, set to the specified rotation.
     * </p>
     * <p>
     * A name will be automatically assigned.
     * </p>
     * 
     * @param page The page on which the signature field will reside.
     * @param rect The location and size of the signature field.
     * @param fieldNode the field node for the newly created widget annotation.
     * @param rotationAngle the rotation to set the signature field at.
     * @return The newly added SignatureField.
     * @throws PDFInvalidDocumentException Thrown if the document is not valid.
     * @throws PDFIOException Thrown if an error occurred during I/O with the document.
     * @throws PDFSecurityException Thrown if the security exception occurs.
     * @throws PDFInvalidParameterException Thrown if the rectangle is considered empty or one of the rectangle values
     *             is invalid.
     */
    public static SignatureFieldInterface createSignatureField(PDFPage page, PDFRectangle rect, PDFFieldNode fieldNode,
            int rotationAngle) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        // No default appearance is given on this path.
        return createSignatureField(page, rect, fieldNode, PDFRotation.getInstance(rotationAngle), null);

    }

    /**
     * <p>
     * Add an empty signature field to the specified page for the given signatureName at the location as specified by
     * the given rectangle with widget flag F set to 4, set to the specified rotation.
     * </p>
     * <p>
     * A name will be automatically assigned.
     * </p>
     * 
     * @param page The page on which the signature field will reside.
     * @param rect The location and size of the signature field.
     * @param fieldNode the field node for the newly created widget annotation
     * @param rotation the rotation to set the signature field at.
     * @param defaultAppearance the default appearance to set in the acro form data (can be null)
     * @return The newly added SignatureField.
     * @throws PDFInvalidDocumentException Thrown if the document is not valid.
     * @throws PDFIOException Thrown if an error occurred during I/O with the document.
     * @throws PDFSecurityException Thrown if the security exception occurs.
     * @throws PDFInvalidParameterException Thrown if the rectangle is considered empty or one of the rectangle values
     *             is invalid.
     */
    public static SignatureFieldInterface createSignatureField(PDFPage page, PDFRectangle rect, PDFFieldNode fieldNode,
            PDFRotation rotation, PDFDefaultAppearance defaultAppearance) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Create a PDFSignatureField
        if (page == null) {
            // The page is checked first because every later step gets the document from it.
            throw new PDFInvalidParameterException("A page must be specified for the new signature field.");
        }

        SignatureFieldInterface result = null;

        try {
            // Static shell XFA documents always take the XFA path. Dynamic documents take it only
            // for an all-zero rectangle, and any other rectangle throws. All other document types
            // get an AcroForm field.
            if (shouldUseXfaField(page, rect, fieldNode)) {
                // The fixed name is marked as generated, so it is not looked up in the XFA and an
                // indexed name is derived from it.
                Field field = createXfaField(page, "SignatureField", true);
                if (field != null) {
                    result = new SignatureFieldXFA(page.getPDFDocument(), field);
                }
            } else {
                // The rotation is applied only after the widget has been set up and added to the
                // page.
                PDFFieldSignature sigField = createPdfSignature(page, rect, fieldNode, defaultAppearance);
                if (sigField != null) {
                    sigField.setRotationAngle(rotation);
                    result = new SignatureFieldPDF(sigField);
                }
            }
        } catch (PDFInvalidXMLException e) {
            // XML and configuration failures reach the caller as PDFInvalidParameterException,
            // with the original exception kept as the cause.
            throw new PDFInvalidParameterException(
                    "InvalidXML exception encountered when adding a signature field to the XFA document", e);
        } catch (PDFConfigurationException e) {
            throw new PDFInvalidParameterException(
                    "Configuration exception encountered when adding a signature field to the XFA document", e);
        }
        return result;
    }

    /**
     * <p>
     * Add an empty signature field to the specified page for the given signatureName at the location as specified by
     * the given rectangle with widget flag F set to 4, set to the specified rotation.
     * </p>
     * <p/>
     * 
     * @param page The page on which the signature field will reside.
     * @param rect The location and size of the signature field.
     * @param signatureName See details on fully qualified field names and valid characters allowed in
     *            {@link com.adobe.pdfjt.pdf.interactive.forms.PDFField#setName(String) PDFField.setName()}. If the name
     *            is a fully qualified name, the parent nodes will be automatically created if they do not exist. If the
     *            name is null, one will be generated.
     * @return The newly added SignatureField.
     * @throws PDFInvalidDocumentException Thrown if the document is not valid.
     * @throws PDFIOException Thrown if an error occurred during I/O with the document.
     * @throws PDFSecurityException Thrown if the security exception occurs.
     * @throws PDFInvalidParameterException Thrown if the rectangle is considered empty or one of the rectangle values
     *             is invalid.
     */
    public static SignatureFieldInterface createSignatureField(PDFPage page, PDFRectangle rect, String signatureName)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        return createSignatureField(page, rect, signatureName, PDFRotation.ROTATE_0.getValue());
    }

    /**
     * <p>
     * Add an empty signature field to the specified page for the given signatureName at the location as specified by
     * the given rectangle with widget flag F set to 4, set to the specified rotation.
     * </p>
     * <p/>
     * 
     * @param page The page on which the signature field will reside.
     * @param rect The location and size of the signature field.
     * @param signatureName See details on fully qualified field names and valid characters allowed in
     *            {@link com.adobe.pdfjt.pdf.interactive.forms.PDFField#setName(String) PDFField.setName()}. If the name
     *            is a fully qualified name, the parent nodes will be automatically created if they do not exist. If the
     *            name is null, one will be generated.
     * @param rotationAngle the rotation to set the signature field at.
     * @return The newly added SignatureField.
     * @throws PDFInvalidDocumentException Thrown if the document is not valid.
     * @throws PDFIOException Thrown if an error occurred during I/O with the document.
     * @throws PDFSecurityException Thrown if the security exception occurs.
     * @throws PDFInvalidParameterException Thrown if the rectangle is considered empty or one of the rectangle values
     *             is invalid.
     */
    public static SignatureFieldInterface createSignatureField(PDFPage page, PDFRectangle rect, String signatureName,
            int rotationAngle) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        return createSignatureField(page, rect, signatureName, PDFRotation.getInstance(rotationAngle), null);

    }

    /**
     * <p>
     * Add an empty signature field to the specified page for the given signatureName at the location as specified by
     * the given rectangle with widget flag F set to 4, set to the specified rotation.
     * </p>
     * <p/>
     * 
     * @param page The page on which the signature field will reside.
     * @param rect The location and size of the signature field.
     * @param signatureName See details on fully qualified field names and valid characters allowed in
     *            {@link com.adobe.pdfjt.pdf.interactive.forms.PDFField#setName(String) PDFField.setName()}. If the name
     *            is a fully qualified name, the parent nodes will be automatically created if they do not exist. If the
     *            name is null, one will be generated.
     * @param rotation the rotation to set the signature field at.
     * @param defaultAppearance the default appearance to set in the acro form data (can be null)
     * @return The newly added SignatureField.
     * @throws PDFInvalidDocumentException Thrown if the document is not valid.
     * @throws PDFIOException Thrown if an error occurred during I/O with the document.
     * @throws PDFSecurityException Thrown if the security exception occurs.
     * @throws PDFInvalidParameterException Thrown if the rectangle is considered empty or one of the rectangle values
     *             is invalid.
     */
    public static SignatureFieldInterface createSignatureField(PDFPage page, PDFRectangle rect, String signatureName,
            PDFRotation rotation, PDFDefaultAppearance defaultAppearance) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Create a PDFSignatureField
        if (page == null) {
            throw new PDFInvalidParameterException("A page must be specified for the new signature field.");
        }

        SignatureFieldInterface result = null;

        boolean isDynamicDocument = false;
        // The interactive form is obtained before the branch because procureIntermediateFieldNodes
        // needs it as the root.
        PDFInteractiveForm rootForm = page.getPDFDocument().requireCatalog().procureInteractiveForm();

        if (XFAService.getDocumentType(page.getPDFDocument()).isDynamic()) {
            isDynamicDocument = true;
        }

        // For a dotted name, the parent nodes are resolved before the path is chosen. On a dynamic
        // document the XFA path rejects any parent other than the root form.
        PDFFieldNode fieldNode = PDFFieldUtils.procureIntermediateFieldNodes(signatureName, isDynamicDocument, rootForm);

        try {
            if (shouldUseXfaField(page, rect, fieldNode)) {
                // A null name falls back to "SignatureField" and is flagged as generated, which
                // skips the duplicate-name check.
                boolean generatedName = false;
                if (signatureName == null) {
                    signatureName = "SignatureField";
                    generatedName = true;
                } else {
                    // We are creating a named field. So, we should not have a partially qualified name.
                    checkNotFullyQualified(signatureName);
                }

                Field field = createXfaField(page, signatureName, generatedName);
                if (field != null) {
                    result = new SignatureFieldXFA(page.getPDFDocument(), field);
                }
            } else {
                // extract base name of the signature field to be created
                String[] names = (null != signatureName) ? signatureName.split("\\.") : new String[0];
                int lastIndex = -1;
                for (int i = 0; i < names.length; ++i) {
                    if (null != names[i] && !names[i].equals("")) {
                        lastIndex = i;
                    }
                }
                // A null name, "" or "..." leaves lastIndex at -1, so null is passed on as the
                // name.
                String baseSignatureName = (lastIndex > -1 ? names[lastIndex] : null);
                // Only the base name is passed here. The parent comes from fieldNode.
                PDFFieldSignature sigField = createNamedPdfSignature(page, rect, fieldNode, baseSignatureName,
                        isDynamicDocument, defaultAppearance);

                if (sigField != null) {
                    sigField.setRotationAngle(rotation);
                    result = new SignatureFieldPDF(sigField);
                }
            }
        } catch (PDFInvalidXMLException e) {
            throw new PDFInvalidParameterException(
                    "InvalidXML exception encountered when adding a signature field to the XFA document", e);
        } catch (PDFConfigurationException e) {
            throw new PDFInvalidParameterException(
                    "Configuration exception encountered when adding a signature field to the XFA document", e);
        }
        return result;
    }

    /**
     * Determine whether the signature field should be XFA or ACROFORM based
     * 
     * @param page The page on which the signature field will reside.
     * @param rect The location and size of the signature field.
     * @param fieldNode the field node for the newly created widget annotation.
     * @return result depending on whether the document is dynamic or not.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidXMLException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFConfigurationException
     */
    private static boolean shouldUseXfaField(PDFPage page, PDFRectangle rect, PDFFieldNode fieldNode)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException,
            PDFConfigurationException, PDFInvalidParameterException {

        // Stays false for AcroForm documents and any type that is neither static shell nor
        // dynamic.
        boolean result = false;

        PDFDocument.PDFDocumentType type = XFAService.getDocumentType(page.getPDFDocument());
        // For static shell XFA, the rectangle and fieldNode are not examined at all.
        if (type == PDFDocument.PDFDocumentType.StaticShellXFA) {
            result = true;
        } else if (type.isDynamic()) {
            // rect must not be null here, because its coordinates are read without a null check.
            if (isEmptyRectangle(rect)) {
                result = true;
                // An invisible XFA signature is accepted only on the page with index 0.
                if (page.getIndex() != 0) {
                    throw new PDFInvalidParameterException(
                            "All XFA signatures have to be created only on the boiler plate page");
                }

                PDFInteractiveForm iform = page.getPDFDocument().requireCatalog().getInteractiveForm();

                // fieldNode must refer to the same object as the document's root interactive form.
                if (!PDFUtil.isPDFCosObjectRefEqual(fieldNode, iform)) {
                    throw new PDFInvalidParameterException(
                            "The parent node for invisible XFA signatures should always be the root node");
                }

            } else {
                // Any rectangle other than all zeros is rejected for dynamic XFA documents.
                throw new PDFInvalidParameterException("Only invisible signatures can be created on dynamic XFA documents");
            }

        }

        return result;
    }

    private static boolean isEmptyRectangle(PDFRectangle rect) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        boolean result = false;

        // Uses exact equality on all four coordinates. A degenerate rectangle such as
        // (10,10,10,10) is not treated as empty.
        if (rect.llx() == 0.0 && rect.lly() == 0.0 && rect.urx() == 0.0 && rect.ury() == 0.0) {
            result = true;
        }

        return result;
    }

    /**
     * Method which checks if the name is fully qualified.
     * 
     * @param fieldName the field name to check
     * @throws PDFInvalidParameterException if the fieldName is fully qualified.
     */
    private static void checkNotFullyQualified(String fieldName) throws PDFInvalidParameterException {
        if (fieldName != null && (fieldName.indexOf('.') != -1 || fieldName.indexOf('[') != -1 || fieldName.indexOf(']') != -1
                || fieldName.indexOf("..") != -1 || fieldName.indexOf('*') != -1)) {
            throw new PDFInvalidParameterException("Fully qualified field names like " + fieldName
                    + " cannot be provided for invisible XFA signature creation");
        }
    }

    /**
     * @param page the page whose document receives the field
     * @param signatureName name of the signature field to be created
     * @param nameGenerated whether the name is auto generated i.e whether no name is provided by user
     * @return The Field that was created for use by later manipulations
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidXMLException
     * @throws PDFInvalidParameterException
     */
    private static Field createXfaField(PDFPage page, String signatureName, boolean nameGenerated)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException,
            PDFInvalidParameterException {

        Field result = null;
        PDFDocument doc = page.getPDFDocument();
        // A generated name skips the lookup. A user-supplied name that already resolves in the XFA
        // is rejected below.
        boolean nameExists = nameGenerated ? false : isSignatureFieldNamePresent(doc, signatureName);

        if (nameExists) {
            throw new PDFInvalidParameterException("SignatureField with base name = " + signatureName
                    + " is present in the XFA");
        } else {
            // The XFA DOM must exist before the template and form models can be read.
            XFADOM xfaDom = XFADOMService.ensureXFADOMCreated(doc);
            result = buildXfaField(signatureName, xfaDom.getTemplateModel(), xfaDom.getFormModel());
        }

        return result;

    }

    /**
     * Builds XFA signature field using the proto chain. Corresponding nodes are also created in form model if form
     * model is present.
     * 
     * @param signatureName name of the signature field
     * @param templateModel template model
     * @param formModel form model. Can be null if form model is not available.
     * @return the field object in form model if formModel is not null.
     * @throws PDFIOException
     * @throws PDFInvalidXMLException
     * @throws PDFCosParseException
     * @throws PDFSecurityException
     */
    private static Field buildXfaField(String signatureName, TemplateModel templateModel, FormModel formModel)
            throws PDFIOException, PDFInvalidXMLException, PDFCosParseException, PDFSecurityException {

        // The template model is required, while the form model may be absent.
        if (templateModel == null) {
            throw new PDFInvalidXMLException("Unable to get TemplateModel from the XFA.");
        }

        String name = XFADOMProcessor.generateIndexedSignatureFieldName(signatureName, templateModel);

        // Strip the last index suffix from the generated name,
        // e.g. "aName[3][5]" becomes "aName[3]"
        if (name.lastIndexOf('[') != -1) {
            name = name.substring(0, name.lastIndexOf('['));
        }

        // 1st create the field
        Field field = (Field) templateModel.createElement(XFA.FIELDTAG, name);

        // set the presence attribute
        field.setAttribute(1076494337, XFA.PRESENCETAG);

        // set the height and width to be 0
        field.setAttribute(new StringAttr("w", "0"), XFA.WTAG);
        // Width and height are both "0", which matches the invisible signature this path is used
        // for.
        field.setAttribute(new StringAttr("h", "0"), XFA.HTAG);

        // create and append a UI with signature child
        Element ui = templateModel.createElement(XFA.UITAG, null);
        // A ui element containing a signature child is what makes this field a signature field.
        field.appendChild(ui, false);
        ui.appendChild(templateModel.createElement(XFA.SIGNATURETAG, null), false);

        // create desired font node
        Element font = templateModel.createElement(XFA.FONTTAG, null);
        font.setAttribute(new StringAttr("typeface", "Myriad Pro"), XFA.TYPEFACETAG);
        field.appendChild(font, false);

        // Setting default BIND NODE
        Element bind = templateModel.createElement(XFA.BINDTAG, null);
        bind.setAttribute(2031616, XFA.MATCHTAG);
        field.appendChild(bind, false);

        // 1st node on the chain: Add the field in the template
        Container templateRoot = (Container) templateModel.resolveNode("$template.#subform", false, false,
                false);
        // If the root subform does not resolve, the field is still built and returned but is not
        // attached to the template.
        if (templateRoot != null) {
            templateRoot.appendChild(field, false);
        }

        // This is the template field. It is returned only when there is no form model.
        Field result = field; // the field to be returned is this field if
                                                             // form model is absent.

        // 2nd node on the chain: Add the proto in form
        if (formModel != null) {
            // A form-side field with the same name is created, and it becomes the return value.
            result = (Field) formModel.createElement(XFA.FIELDTAG, name);

            // add the new field
            Container form = (Container) formModel.resolveNode("$form.#subform", false, false, false);
            if (form != null) {
                form.appendChild(result, false);
            }
            // Links the form field to the template field as its proto.
            result.setProto(field);
        }

        return result;
    }

    /**
     * Add an empty signature field to the specified page for the given fieldNode at the location
     * as specified by the given rectangle with widget flag F set to 4.
     * 
     * @param page The page on which the signature field will reside.
     * @param rect The location and size of the signature field.
     * @param fieldNode the field node for the newly created widget annotation.
     * @param defaultAppearance A text string that shall be used in formatting text or in drawing graphics.
     *                          The string denotes where the text shall be drawn, what color it shall be drawn in, what
     *                          font to use, and the font's size.
     * @return The newly added SignatureField.
     * @throws PDFInvalidDocumentException Thrown if the document is not valid.
     * @throws PDFIOException Thrown if an error occurred during I/O with the document.
     * @throws PDFSecurityException Thrown if the security exception occurs.
     * @throws PDFInvalidParameterException Thrown if the rectangle is considered empty or one of the rectangle values
     *         is invalid.
     */
    private static PDFFieldSignature createPdfSignature(PDFPage page, PDFRectangle rect, PDFFieldNode fieldNode,
            PDFDefaultAppearance defaultAppearance) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException {
        PDFFieldSignature sigField = null;

        boolean generatedName = false;

        // No name is passed and generatedName is false. Both go unchanged to init.
        sigField = PDFFieldSignature.getInstance(PDFCosUtils.newCosDictionary(page.getPDFDocument()));
        initSignatureWidget(page, rect, fieldNode, null, generatedName, defaultAppearance, sigField);
        return sigField;
    }

    /**
     * Create a signature field with given name. Caller should ensure that a signature field with the given name does not
     * exist on the pdf document.
     * 
     * @param page the page on which the signature field will reside
     * @param rect the location and size of the signature field
     * @param fieldNode the parent field node
     * @param name base name of the signature field
     * @param generatedName flag passed on to the field initialization
     * @param defaultAppearance A text string that shall be used in formatting text or in drawing graphics.
     *                          The string denotes where the text shall be drawn, what color it shall be drawn in, what
     *                          font to use, and the font's size.
     * @return the signature field with the specified name.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    static PDFFieldSignature createNamedPdfSignature(PDFPage page, PDFRectangle rect, PDFFieldNode fieldNode, String name,
            boolean generatedName, PDFDefaultAppearance defaultAppearance) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFInvalidParameterException {

        String baseName = null;
        if (name != null) {
            // Keeps the text after the last '.'. "a.b" gives "b", and a name without a '.' is kept
            // whole, since lastIndexOf returns -1 and -1 + 1 = 0.
            baseName = name.substring(name.lastIndexOf('.') + 1);
        }

        PDFFieldSignature sigField = PDFFieldSignature.getInstance(PDFCosUtils.newCosDictionary(page.getPDFDocument()));
        initSignatureWidget(page, rect, fieldNode, baseName, generatedName, defaultAppearance, sigField);

        return sigField;
    }

    /**
     * Initializes the signature field and its widget annotation and adds it to the page.
     * 
     * @param page the page on which the signature field will reside
     * @param rect the location and size of the signature field
     * @param fieldNode the field node for the newly created widget annotation.
     * @param name base name of the signature field
     * @param generatedName flag passed on to the field initialization
     * @param defaultAppearance the default appearance (can be null)
     * @param sigField the signature field to initialize
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    private static void initSignatureWidget(PDFPage page, PDFRectangle rect, PDFFieldNode fieldNode, String name,
            boolean generatedName, PDFDefaultAppearance defaultAppearance, PDFFieldSignature sigField)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Checked before sigField or the page is modified.
        if (rect == null) {
            throw new PDFInvalidParameterException("An annot rectangle must be provided for the signature's annotation.");
        }

        // FT is written before the media box check. If that check throws, the dictionary is partly
        // filled but not yet attached to any page.
        sigField.setDictionaryNameValue(ASName.k_FT, ASName.k_Sig);
        // Rectangles with a zero dimension skip the media box check. Any other rectangle must
        // overlap the page's media box.
        if (rect.hasNonZeroDimensions() && !page.getMediaBox().intersects(rect)) {
            throw new PDFInvalidParameterException("The supplied annotation rectangle is "
                    + "completely outside the page's media box");
        }

        sigField.init(fieldNode, name, "SignatureField", defaultAppearance, generatedName);

        PDFDocument doc = page.getPDFDocument();
        // The widget wraps the field's own dictionary, so the field and its widget share one
        // object.
        PDFAnnotationWidget widget = PDFAnnotationWidget.getInstance(sigField.getCosObject());

        try {
            // Each failure is rethrown with a message about the document being signed, keeping the
            // original as the cause.
            widget.getCosDictionary().put(ASName.k_Type, ASName.k_Annot);
        } catch (PDFCosParseException e) {
            throw new PDFInvalidDocumentException("The PDF document to be signed is invalid", e);
        } catch (PDFIOException e) {
            throw new PDFIOException("IO exception with the PDF document to be signed", e);
        } catch (PDFSecurityException e) {
            throw new PDFSecurityException("Security exception with the PDF document to be signed", e);
        }

        widget.setSubtype(ASName.k_Widget);
        widget.setRect(rect);
        widget.setPage(page);
        // Annotation flag value 4 is the Print bit defined by the PDF standard.
        widget.setFlags(4);

        PDFAnnotationList pageAnnotLst = page.getAnnotationList();

        // Create an annotation list if the page has none
        if (pageAnnotLst == null) {
            pageAnnotLst = PDFAnnotationList.newInstance(doc);
            page.setAnnotationList(pageAnnotLst);
        }

        pageAnnotLst.add(widget);

        // Called last, only after the widget is attached to the page.
        SignatureFlags.signatureFieldAdded(doc);
    }

    public static boolean isSignatureFieldNamePresent(PDFDocument doc, String signatureFieldName)
            throws PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException,
            PDFInvalidDocumentException {

        // XFA document check: an Acroform document has no XFA to search.
        PDFDocument.PDFDocumentType type = XFAService.getDocumentType(doc);
        // AcroForm documents are rejected, so callers reach this only for documents that carry
        // XFA.
        if (type == PDFDocument.PDFDocumentType.Acroform) {
            throw new PDFInvalidParameterException("XFA not found. Input file is an Acroform Document");
        }

        // A name with more than one occurrence of [ cannot be looked up
        if (signatureFieldName.indexOf('[') != signatureFieldName.lastIndexOf('[')) {
            throw new PDFInvalidParameterException("The given signature field name " + signatureFieldName
                    + "  contains more than one occurence of [. We cannot check the XFA for it's occurence");
        }

        // Initialize return value
        boolean sigFldPresent = false;

        // Check to see if signature name exists within PDF XFA
        String sigPath = "$template.#subform.." + signatureFieldName;

        XFADOM xfaDom = XFADOMService.ensureXFADOMCreated(doc);
        // The form model is searched when present, and the template model only when there is no
        // form model.
        Model templateModel = xfaDom.getFormModel();
        if (templateModel == null) {
            templateModel = xfaDom.getTemplateModel();
        }

        if (templateModel.resolveNode(sigPath, false, true, false) != null) {
            sigFldPresent = true;
        }

        return sigFldPresent;
    }

}
