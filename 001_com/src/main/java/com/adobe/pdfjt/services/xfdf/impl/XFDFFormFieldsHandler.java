/*
 * Applies the field values carried in an XFDF document to an existing interactive PDF form while a
 * SAX parser streams the XML through it. Element start and end events walk a tree of field lists
 * built from the form's children, descending into non-terminal nodes and returning to the parent
 * when they close. Text from value elements is buffered into a list of PDFText objects, and that
 * list is applied when the enclosing field closes. Depth counters decide which elements are acted
 * on and which whole subtrees are ignored. The second constructor also turns on appearance
 * generation for each field whose value is set.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFieldValidationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFJavaScriptException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.ap.AppearanceService;
import com.adobe.pdfjt.services.ap.impl.AppearanceUtils;
import com.adobe.pdfjt.services.ap.spi.APContext;
import com.adobe.pdfjt.services.ap.spi.APResources;
import com.adobe.pdfjt.services.rcg.impl.RichTextBodyAttributes;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * compare and set value into XFDF Forms tree or generated XFDF Forms tree
 */
final class XFDFFormFieldsHandler extends DefaultHandler
{
    /**
     * Field whose values are being collected; null while no usable field element is open.
     */
    private PDFFieldNode currentField;
    private PDFInteractiveForm form;
    /**
     * Level of the field tree where names are looked up; it moves down for non-terminal fields and
     * back up when they close.
     */
    private XFDFFieldList fieldList;
    private StringBuilder textBuffer = null;
    /**
     * PDFText values gathered for the current field; null means no value element was seen, so the
     * field is left unchanged when it closes.
     */
    private LinkedList values = null;
    /**
     * Count of open elements being ignored; while it is above zero, start tags only add to it, end
     * tags only subtract, and text is dropped.
     */
    private int skipDepth = 0;
    /**
     * Nesting of accepted value or value-richtext elements; text is captured only at depth 1.
     */
    private int valueDepth = 0;
    private int xfdfDepth = 0;
    /**
     * True only during the startElement call for an xfdf tag, letting that tag through the filter;
     * cleared at the end of every call.
     */
    private boolean xfdfStart = false;
    private boolean fieldsStart = false;
    /**
     * Set when a non-button value, a value removal or rich text was applied; endDocument uses it
     * to decide whether to set NeedAppearances.
     */
    private boolean valueChanged;

    private boolean generateAppearances = false;
    private boolean includeReadOnly = true;
    private boolean forceAppearance = false;
    /**
     * Shared by every APResources built in endElement, so all generated appearances draw on the
     * same map.
     */
    private HashMap resourceMap = null;
    private Locale locale = null;
    PDFFontSet fontSet = null;
    private int fieldsDepth = 0;
    /**
     * Non-null while inside a value-richtext element; nested markup and text are copied into it
     * instead of being read as XFDF tags.
     */
    private XMLUtils.CopyBlob2String richTextBlob = null;
    private EnumSet<PDFField.Scripts> scripts;
    /**
     * ctor with parameters.
     * @param aForm
     *            an existing PDF Interactive Form to set values into
     */
    public XFDFFormFieldsHandler(PDFInteractiveForm aForm, EnumSet<PDFField.Scripts> scripts)
        throws PDFInvalidParameterException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // With a null form, fieldList stays null, findField returns null for every name and each
        // field subtree is skipped.
        this.form = aForm;
        this.scripts = scripts;
        currentField = null;
        if (this.form != null)
        {
            fieldList = new XFDFFieldList(aForm.getChildren());
        }
        valueChanged = false;
        generateAppearances = false;
        includeReadOnly = true;
    }
    public XFDFFormFieldsHandler(PDFInteractiveForm aForm, PDFFontSet fontSet, Locale locale, boolean includeReadOnly, EnumSet<PDFField.Scripts> scripts)
        throws PDFInvalidParameterException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        this.form = aForm;
        this.scripts = scripts;
        currentField = null;
        fieldList = new XFDFFieldList(aForm.getChildren());
        valueChanged = false;
        generateAppearances = true;
        // Only this constructor enables appearance generation, so fields get appearances here
        // rather than through the NeedAppearances flag.
        resourceMap = new HashMap();
        forceAppearance = false;
        if(locale == null)
        {
            // With no locale given, it falls back to the locale derived from the document
            // catalog's Lang entry.
            locale = AppearanceUtils.convertStringToLocale(form.getPDFDocument().requireCatalog().getLang());
        }
        this.locale = locale;
        this.fontSet = fontSet;
        this.includeReadOnly = includeReadOnly; 
    }
    /**
     * find PDF field in the XFDF Conversion tree that matches the passed in
     * field name.
     * @param aFieldList
     *            a subtree in the FDF Conversion tree contains all of its
     *            subelement
     * @param fieldName
     *            the field name to be found.
     * @return a PDF field or an XFDFField list matches the passed in field
     *         name.
     */
    private Object findField(XFDFFieldList aFieldList, String fieldName)
            throws SAXException
    {
        // Result is either a PDFField for a leaf or an XFDFFieldList for a node with children; the
        // first match in list order wins, and a null result makes startElement skip the field.
        if (fieldName == null)
        {
            return null;
        }
        if (aFieldList == null)
        {
            return null;
        }

        for (int i = 0; i < aFieldList.size(); ++i)
        {
            Object field = aFieldList.get(i);
            try
            {
                if (field instanceof PDFField)
                {
                    PDFField pdfField = (PDFField)field;
                    // Only the last part of the partial name is compared, because each XFDF field
                    // element names a single level of the hierarchy.
                    if (fieldName.equals(XFDFFieldList.getLeafName(pdfField.getPartialName())))
                    {
                        return field;
                    }
                }
                else if ((field instanceof XFDFFieldList)
                        && (fieldName
                                .equals(((XFDFFieldList)field).getName())))
                {
                    return field;
                }
            } catch (PDFException pe)
            {
                // Wrapping in SAXException lets the failure stop the parse through the handler's
                // own exception type.
                throw new SAXException("Form fields parsing error", pe);
            }
        }
        return null;
    }

    /**
     * obtain the name attribute value from a FDF element.
     * @param attrs
     *            Attributes of XML
     * @return the field name- name attribute value in the FDF element
     * @exception SAXException
     *                thrown if there is a problem during the parsing step
     */
    private String getNameAttribute(Attributes attrs) throws SAXException
    {
        // Returns the first attribute named "name"; a field element without one throws, which ends
        // the whole parse.
        int attrsLen = attrs.getLength();
        for (int i = 0; i < attrsLen; i++)
        {
            String name = attrs.getLocalName(i);
            // Parsers without namespace support may leave the local name empty, so the qualified
            // name is tried next.
            if ((name == null) || (name.length() == 0))
            {
                name = attrs.getQName(i);
            }
            if ((name == null) || (name.length() == 0))
            {
                continue;
            }

            if (name.equals("name"))
            {
                return attrs.getValue(i);
            }
        }
        throw new SAXException("Can't find name attribute on field");
    }

    /**
     * Helper method that returns the str argument if it is not null or
     * zero-length.
     */
    String firstNonEmpty(String str, String alt)
    {
        // Example: ("", "field") returns "field", and ("field", "x:field") returns "field".
        return ((str == null) || (str.length() == 0)) ? alt : str;
    }

    // ///////////////////////////////////////////////////////////
    // Implemenations for methods in the DefaultHandler
    // ///////////////////////////////////////////////////////////

    /**
     * register a Locator object. The locator is ignored.
     * @param locator
     *            ignored
     */
    @Override
    public void setDocumentLocator(Locator locator)
    {
        // ignored
    }

    /**
     * Only the depth counters and start flags are reset here; the current field, collected values
     * and field list keep what they held.
     */
    @Override
    public void startDocument() throws SAXException
    {
        skipDepth = 0;
        valueDepth = 0;
        xfdfDepth = 0;
        xfdfStart = false;
        fieldsStart = false;
        fieldsDepth = 0;
    }

    @Override
    public void endDocument() throws SAXException
    {
        try
        {
            // When appearances are not generated here, NeedAppearances asks the viewer to rebuild
            // them for the changed values.
            if (valueChanged && !generateAppearances)
            {
                form.setNeedAppearances(true);
            }
        }
        catch (PDFException pe)
        {
            throw new SAXException("Cannot set value in PDF document", pe);
        }
    }

    @Override
    public void startElement(String ns, String localName, String qname,
            Attributes attrs) throws SAXException
    {
        // The local name is preferred and the qualified name is the fallback, matching how
        // getNameAttribute reads attributes.
        String tag = firstNonEmpty(localName, qname);
        if ((tag == null) || (tag.length() == 0))
        {
            throw new SAXException("Wrong XML structure");
        }
        if (tag.equals("xfdf"))
        {
            // Nested xfdf tags raise the depth above 1, which fails the filter below, so their
            // contents are skipped.
            xfdfDepth++;
            xfdfStart = true;
        }
        if (tag.equals("fields"))
        {
            fieldsDepth++;
            fieldsStart = true;
        }

        // Elements are handled only under the single outer xfdf and either are that xfdf tag
        // itself or lie where the outer fields tag is open. Example: in xfdf containing annots
        // before fields, annots has fieldsDepth 0 and xfdfStart false, so skipDepth becomes 1 and
        // its whole subtree is ignored.
        if ((skipDepth <= 0) && (xfdfDepth == 1) && (xfdfStart || (fieldsDepth == 1)))
        {
            if (tag.equals("field"))
            {
                // A missing name attribute throws here, before any lookup.
                Object newField = findField(fieldList, getNameAttribute(attrs));
                int fieldFlags = 0;
                if(newField instanceof PDFFieldNode)
                {
                    try
                    {
                        fieldFlags = ((PDFFieldNode)newField).getFlags();
                    }
                    catch (PDFException pe)
                    {
                        throw new SAXException("PDF document problem", pe);
                    }
                }
                // bit 1 of the field flags is the read-only flag
                if ((newField == null)
                     || (!includeReadOnly 
                         && (newField instanceof PDFFieldNode)
                         && ((fieldFlags & PDFFieldNode.kReadOnly) != 0)))
                {
                    // Unknown names, and read-only fields when includeReadOnly is false, skip
                    // their entire subtree, nested fields and values included.
                    skipDepth++;
                }
                else if (newField instanceof PDFField)
                {
                    if (newField instanceof PDFFieldSignature)
                    {
                        // Signature fields are not made current, and their content is skipped.
                        // Their end tag only decrements skipDepth, so no value is ever applied to
                        // them.
                        skipDepth++;
                    }
                    else
                    {
                        currentField = (PDFField)newField;
                    }
                }
                else if (newField instanceof XFDFFieldList)
                {
                    // Descending into a node: later nested field names are looked up in this
                    // sublist, and a value given at this level applies to the list's base field.
                    fieldList = (XFDFFieldList)newField;
                    currentField = fieldList.getBasePDFField();
                }
                else
                {
                    throw new SAXException(
                            "XFDF forms parsing: unexpected element");
                }
            }
            else if (tag.equals("value"))
            {
                // A value with no current field, or one nested inside another value, is skipped
                // along with its text.
                if ((currentField == null) || (valueDepth > 0))
                {
                    skipDepth++;
                }
                else
                {
                    if (values == null)
                    {
                        // Creating the list marks the field as having received a value, even if
                        // the element turns out to have no text.
                        values = new LinkedList();
                    }
                }
                // skipDepth was zero on entry, so it is still zero only when this element was
                // accepted.
                if (skipDepth == 0)
                {
                    valueDepth++;
                }
            }
            else if (tag.equals("value-richtext"))
            {
                if ((currentField == null) || (valueDepth > 0))
                {
                    skipDepth++;
                }
                try
                {
                    // Each accepted value-richtext starts a fresh copy buffer that receives the
                    // body markup that follows.
                    this.richTextBlob = new XMLUtils.CopyBlob2String(new RichTextBodyAttributes());
                }
                catch (PDFException pe)
                {
                    throw new SAXException("Form fields parsing error", pe);
                }
                if (skipDepth == 0)
                {
                    valueDepth++;
                }
            }
            else if(this.richTextBlob != null)
            {
                // Returning here leaves the nested rich-text element out of the XFDF depth and
                // skip logic, because its end tag is also forwarded to the blob.
                this.richTextBlob.startElement(ns, localName, qname, attrs);
                return;
            }
            else if(xfdfStart || fieldsStart)
            {
                // the xfdf and fields elements themselves are accepted
            }
            else
            {
                // invalid/unknown tag names are ignored
                skipDepth++;
            }
        }
        else
        {
            skipDepth++;
        }

        // Clearing the flags confines the xfdf and fields pass-through to the element that set
        // them; a later unknown sibling is skipped.
        xfdfStart = false;
        fieldsStart = false;
    }

    @Override
    public void endElement(String ns, String localName, String qname)
            throws SAXException
    {
        boolean fieldValueSet = false;

        try
        {
            String tag = firstNonEmpty(localName, qname);
            if ((tag == null) || (tag.length() == 0))
            {
                throw new SAXException("Wrong XML structure");
            }
            else if (skipDepth > 0)
            {
                skipDepth--;
            }
            else if (tag.equals("field"))
            {
                // With values still null the field had no value element and keeps its current
                // value.
                if ((currentField != null) && (values != null))
                {
                    PDFField field = PDFField.getInstance(currentField
                            .getCosObject());

                    // An empty list comes from value elements with no text, such as an empty value
                    // element, and removes the field's value.
                    if (values.isEmpty())
                    {
                        field.removeValue();
                        if(!(field instanceof PDFFieldButton))
                            valueChanged = true;
                    }
                    else
                    {
                        List optList;
                        // This branch covers non-buttons and buttons without an option list; the
                        // else branch maps the values through the option list.
                        if (!(field instanceof PDFFieldButton)
                                || (optList = ((PDFFieldButton)field)
                                        .getOptionList())==null)
                        {
                            if (values.size() == 1)
                            {
                                // Single button values become the name value and the widget state
                                // follows from it; valueChanged and appearance generation are not
                                // triggered for buttons.
                                if (field instanceof PDFFieldButton)
                                {
                                    field.setNameValue(ASName
                                            .create(((PDFText)values.get(0))
                                                    .stringValue()));
                                    ((PDFFieldButton)field).setStateFromValue();
                                }
                                else 
                                {
                                    applyFieldValue(field);
                                    valueChanged = true;
                                    fieldValueSet = true;
                                }
                            }
                            else
                            {
                                // More than one value, as in a multi-select list, is stored as a
                                // list value.
                                field.setListValue(values);
                                valueChanged = true;
                                fieldValueSet = true;
                            }
                        }
                        else
                        {
                            // The first value found in the option list wins, and its index becomes
                            // the name value. Example: options ["Yes", "No"] and value "No" give
                            // index 1 and name "1"; values not in the list change nothing.
                            for (Iterator iter = values.iterator(); iter
                                    .hasNext();)
                            {
                                String sval = ((PDFText)iter.next())
                                        .stringValue();
                                int ind = optList.indexOf(sval);
                                if (ind >= 0)
                                {
                                    field.setNameValue(ASName.create(Integer
                                            .valueOf(ind).toString()));
                                    ((PDFFieldButton)field).setStateFromValue();
                                    break;
                                }
                            }
                        }
                    }
                    // Choice fields refresh their selected-index data after any value change,
                    // including removal.
                    if (field instanceof PDFFieldChoice)
                    {
                        ((PDFFieldChoice)field).setOptIndex();
                    }
                    // Only values applied through script processing or a list value get a new
                    // appearance; button and removal changes do not.
                    if(fieldValueSet && generateAppearances)
                    {
                        APResources resources = new APResources(fontSet, locale, resourceMap);
                        APContext context = new APContext(resources, forceAppearance, null);
                        AppearanceService.generateFieldAppearances(field.getPDFDocument(), field, context, null);
                    }
                }
                values = null;
                // A terminal field stays at its level; otherwise the list moves up, and when it
                // reaches the top it is rebuilt from the form's children. Example: for nested
                // fields a then b, b's end keeps a's list and a's end, with currentField now null,
                // returns to the root list.
                if ((currentField == null) || !currentField.isTerminalField())
                {
                    fieldList = fieldList.getParent();
                    if (fieldList == null)
                    {
                        fieldList = new XFDFFieldList(form.getChildren());
                    }
                }
                // Clearing the current field keeps later value elements outside a field from being
                // applied.
                currentField = null;
            }
            else if (tag.equals("value"))
            {
                if (skipDepth == 0)
                {
                    valueDepth--;
                }
                // At depth zero the buffered text becomes one PDFText value; text split over
                // several characters calls has been joined by this point.
                if (valueDepth == 0)
                {
                    if (values == null)
                    {
                        throw new SAXException("Form fields parsing error");
                    }
                    // Blank text adds no value, so an empty value element leads to removeValue
                    // when the field closes.
                    if ((textBuffer != null) && (textBuffer.length() != 0) &&
                        (currentField != null))
                    {
                        values.add(PDFText.newInstance(currentField
                                .getPDFDocument(), textBuffer.toString()));
                    }
                    // The buffer is reused across values and must be emptied so the next value
                    // does not start with this text.
                    if (textBuffer != null)
                        textBuffer.setLength(0);
                }
            }
            else if (tag.equals("value-richtext"))
            {
                if (skipDepth == 0)
                {
                    valueDepth--;
                }
                if (valueDepth == 0 && currentField != null && richTextBlob != null)
                {
                    // The copied body is serialized and its XML prefix removed before being stored
                    // as the field's rich text.
                    String rtfstr = RichTextHandler.removeXMLPrefix(richTextBlob
                            .getBlob());
                    if(rtfstr != null)
                    {
                        currentField
                            .setRichText(PDFText.newInstance(currentField
                                .getPDFDocument(), rtfstr));
                        valueChanged = true;
                        // The rich-text bit is ORed into the existing flags, so all other flag
                        // bits stay as they were.
                        int flagRichText = (1 << 25);
                        int fflags = currentField.getFlags();
                        // set the 'Rich Text' bit
                        currentField.setFlags(fflags | flagRichText);
                    }
                    // The plain text of the rich body also becomes the field's string value,
                    // stored as Unicode when the text calls for it.
                    String valstr = richTextBlob.getRawContent();
                    if(valstr != null)
                    {
                        boolean isUni = PDFText.isUTF16(valstr);
                        currentField.setStringValue(valstr, isUni);
                    }
                    // Dropping the blob ends forwarding, so later tags are read as XFDF again.
                    richTextBlob = null;
                }
            }
            else if (richTextBlob != null)
            {
                richTextBlob.endElement(ns, localName, qname);
            }
            else if ((tag.equals("xfdf")) && (xfdfDepth > 1))
            {
                // Only nested xfdf and fields tags lower their counters; closing the outer ones
                // leaves both counters at 1.
                xfdfDepth--;
            }
            else if ((tag.equals("fields")) && (fieldsDepth > 1))
            {
                fieldsDepth--;
            }
        }
         catch (PDFException pe)
        {
            throw new SAXException("Form fields parsing error", pe);
        }
    }

    /**
     * Set the value of a PDF field based on user-provided text in the XFDF file,
     * performing JavaScript processing if required.
     * @param field
     *            PDFField to update
     * @exception PDFFieldValidationException
     *                if the proposed value is not acceptable or a problem occurs
     *                while running embedded JavaScript.
     */
    private void applyFieldValue(PDFField field)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFJavaScriptException,
            PDFInvalidParameterException, PDFConfigurationException,
            PDFFieldValidationException
    {
        // Only the first collected value is used; endElement calls this only when exactly one
        // value was collected.
        try
        {
            PDFField.FieldValidationResult validation = field.setStringValueWithScriptProcessing(
                    ((PDFText) values.get(0)).stringValue(), scripts);
    
            // Keystroke or validate scripts that return false leave the field unchanged and raise
            // an exception that ends the parse.
            if (validation == PDFField.FieldValidationResult.KEYSTROKE_FAILED)
            {
                String fieldName = field.getQualifiedName();
                throw new PDFFieldValidationException("Return code from "
                        + "keystroke JavaScript was false, the " + "field named '"
                        + fieldName + "' was not updated");
            }
            else if (validation == PDFField.FieldValidationResult.VALIDATE_FAILED)
            {
                String fieldName = field.getQualifiedName();
                throw new PDFFieldValidationException("Return code from "
                        + "validate JavaScript was false, the " + "field named '"
                        + fieldName + "' was not updated");
            }
        }
        catch (PDFUnableToCompleteOperationException | PDFInvalidXMLException e)
        {
            // Script execution failures are reported as validation failures, naming the field by
            // its qualified name.
            String fieldName = field.getQualifiedName();
            throw new PDFFieldValidationException("Problem running "
                    + "JavaScript while setting the value for the " + "field named '"
                    + fieldName + "'", e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        // Text is taken only inside one accepted value level and outside skipped subtrees, so
        // whitespace between elements is ignored.
        if ((skipDepth <= 0) && (valueDepth == 1))
        {
            if(this.richTextBlob != null)
            {
                this.richTextBlob.copyCharacters(ch, start, length);
            }
            else
            {
                // The parser may deliver one text node in several chunks, so chunks are appended
                // until the value closes.
                String sChunk = new String(ch, start, length);
                if (textBuffer == null)
                {
                    textBuffer = new StringBuilder(sChunk);
                }
                else
                {
                    textBuffer.append(sChunk);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException
    {
    }

    /** {@inheritDoc} */
    @Override
    public void processingInstruction(String target, String data)
            throws SAXException
    {
    }

    /**
     * Rejects every external entity; DOCTYPE declarations are disallowed.
     * @param publicId
     *            Public identifier of the external entity being referenced
     * @param systemId
     *            System identifier of the external entity being referenced
     * @exception SAXException
     *                always thrown
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException, IOException
    {
        // Every external entity reference ends the parse with this exception, so no outside
        // content is loaded.
        throw new SAXException(" ERROR: SAX Exception: Doctype is disallowed!!");
    }

    /**
     * Receive notification of a recoverable parser error.
     * @param exception
     *            the error information encapsulated in a SAX parse exception.
     * @exception SAXParseException
     *                always rethrown.
     */
    @Override
    public void error(SAXParseException exception) throws SAXParseException
    {
        // Rethrowing makes recoverable parser errors end the parse instead of letting it continue
        // with partial data.
        throw exception;
    }

    /**
     * Receive notification of a parser warning.
     * @param exception
     *            the warning information encapsulated in a SAX parse exception.
     * @exception SAXParseException
     *                always rethrown.
     */
    @Override
    public void warning(SAXParseException exception) throws SAXParseException
    {
        // Warnings are treated like errors and also end the parse.
        throw exception;
    }
}
