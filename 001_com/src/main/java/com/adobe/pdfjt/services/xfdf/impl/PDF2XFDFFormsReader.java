/*
 * Produces an XFDF document from a PDF interactive form by acting as a SAX XMLReader.
 * parse(InputSource) ignores its input and sends events straight to the registered ContentHandler.
 * Those events are the xfdf root, an optional f element carrying the href, a fields element with
 * one nested field element per exported form field, and an ids element built from the form's
 * document. Instances come only from the nested Builder, whose settings are copied into the
 * reader. writeFields walks the field tree recursively and filters entries by name prefix. It
 * passes each field to writeValues and writeTextElement, and all three write to the same
 * contentHandler.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.xfa.ut.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Only setContentHandler, getContentHandler and parse(InputSource) carry behavior; the other
 * XMLReader members accept their arguments and ignore them. setContentHandler must be called
 * before parse, or parse throws SAXException.
 */
final class PDF2XFDFFormsReader implements XMLReader
{
    /**
     * Defaults are: no href, no field filter (every field), and password values written; only the
     * form is required.
     */
    public static class Builder
    {
        /**
         * The form may be null; parse then writes an empty fields element and no ids element.
         */
        public Builder(final PDFInteractiveForm form)
        {
            this.form = form;
        }

        public Builder includeEmptyFields(final boolean includeEmpty)
        {
            this.includeEmpty = includeEmpty;
            return this;
        }

        /**
         * When set, password text fields still get a field element, but their values and rich text
         * are left out.
         */
        public Builder excludePasswordFields(final boolean excludePassword)
        {
            this.excludePassword = excludePassword;
            return this;
        }

        public Builder useFields(final List<String> names)
        {
            // A null list keeps the current setting, which by default means every field is
            // included.
            if (names != null)
            {
                // The list is copied, so later changes by the caller do not alter the filter. Each
                // entry is a dotted qualified name that isFieldIncluded matches by prefix.
                this.fieldNames = new ArrayList<String>(names);
            }
            return this;
        }

        public Builder useHref(final String href)
        {
            // A null href is ignored; parse writes the f element only when the stored href is not
            // empty.
            if (href != null)
            {
                this.href = new String(href);
            }
            return this;
        }

        public PDF2XFDFFormsReader build()
        {
            return new PDF2XFDFFormsReader(this);
        }

        private final PDFInteractiveForm form;
        private boolean includeEmpty;
        private boolean excludePassword;
        private List<String> fieldNames;
        private String href;
    }

    private PDF2XFDFFormsReader(final Builder builder)
    {
        this.form = builder.form;
        this.includeEmptyFields = builder.includeEmpty;
        this.excludePasswordFields = builder.excludePassword;
        this.fieldNames = builder.fieldNames;
        this.href = builder.href;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#parse(org.xml.sax.InputSource)
     */
    public void parse(InputSource input) throws IOException, SAXException
    {
        // Checked first, so that no event is sent without a receiver.
        if (this.contentHandler == null)
        {
            throw new SAXException("No content handler");
        }
        XFDFFieldList formDefinition;
        try
        {
            // The form's top-level children are wrapped before any event is sent, so an unreadable
            // form fails before a half-written document reaches the handler.
            formDefinition = (this.form != null ? new XFDFFieldList(this.form
                    .getChildren()) : null);
        }
        catch (PDFIOException e)
        {
            // PDFIOException is caught first and reported as an IOException that keeps the
            // original as its cause; any other PDFException becomes a SAXException.
            final IOException ioe = new IOException("Invalid Acroform");
            ioe.initCause(e);
            throw ioe;
        }
        catch (PDFException e)
        {
            throw new SAXException("Invalid Acroform", e);
        }
        this.contentHandler.startDocument();
        // Elements from here on are sent in document order: xfdf, then the optional f, then
        // fields, then ids, then the closing xfdf.
        this.contentHandler.startElement("http://ns.adobe.com/xfdf/",
                "xfdf", "xfdf", DocStringDecoder.xfdfAttributes());
        if (!StringUtils.isEmpty(this.href))
        {
            this.contentHandler.startElement("http://ns.adobe.com/xfdf/",
                    "f", "f", DocStringDecoder.hrefAttributes(this.href));
            this.contentHandler.endElement("http://ns.adobe.com/xfdf/", "f", "f");
        }
        // The fields element is always written, even without a form or with an empty field list.
        this.contentHandler.startElement("http://ns.adobe.com/xfdf/",
                "fields", "fields", EMPTY_ATTRIBUTES);
        if (formDefinition != null && !formDefinition.isEmpty())
        {
            writeFields(formDefinition);
        }
        this.contentHandler.endElement("http://ns.adobe.com/xfdf/", "fields",
                "fields");
        if (this.form != null)
        {
            try
            {
                // The ids element is written only when a form is present. A PDFException at this
                // point arrives after the fields were already sent, so the handler has received a
                // partial document.
                this.contentHandler.startElement(
                        "http://ns.adobe.com/xfdf/", "ids", "ids",
                        DocStringDecoder.idsAttributes(this.form.getPDFDocument()));
                this.contentHandler.endElement("http://ns.adobe.com/xfdf/",
                        "ids", "ids");
            }
            catch (PDFException e)
            {
                throw new SAXException("parsing error", e);
            }
        }
        this.contentHandler.endElement("http://ns.adobe.com/xfdf/", "xfdf", "xfdf");
        this.contentHandler.endDocument();
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#parse(java.lang.String)
     */
    public void parse(String systemId) throws IOException, SAXException
    {
        // Does nothing; only parse(InputSource) produces events
    }

    /**
     * Writes one field element per entry of the list, recursing into groups. A PDFIOException from
     * the field objects is reported as SAXException, and any other PDFException as IOException.
     */
    private void writeFields(final XFDFFieldList fields) throws IOException,
            SAXException
    {
        try
        {
            for (Object child : fields)
            {
                // Signature fields are skipped before any other type test, so neither they nor
                // their values are ever written.
                if (child instanceof PDFFieldSignature)
                {
                    continue;
                }
                String name = null;
                String nameQualified = null;
                // Group entries take their names from the list wrapper, and terminal fields from
                // the PDF field. Fields flagged as not exported are dropped together with their
                // values.
                if (child instanceof XFDFFieldList)
                {
                    name = ((XFDFFieldList) child).getName();
                    nameQualified = ((XFDFFieldList) child).getFullName();
                }
                else if (child instanceof PDFField)
                {
                    if (((PDFField) child).noExport())
                    {
                        // This field should not be exported
                        continue;
                    }
                    name = ((PDFField) child).getPartialName();
                    nameQualified = ((PDFField) child).getQualifiedName();
                }
                else
                {
                    // Any other entry type is an unchecked failure rather than a SAX or IO error.
                    throw new RuntimeException("Invalid Acroform");
                }
                // Unnamed entries, and entries that do not match the filter, are skipped along
                // with their whole subtree.
                if (name == null || !isFieldIncluded(nameQualified))
                {
                    continue;
                }
                final AttributesImpl attr = new AttributesImpl();
                // Only the leaf part of the name goes into the attribute; the qualified path is
                // expressed by how the field elements nest.
                attr.addAttribute("", this.nameAttribute, this.nameAttribute,
                        "CDATA", XFDFFieldList.getLeafName(name));
                this.contentHandler.startElement("", this.fieldElement,
                        this.fieldElement, attr);
                boolean hasValuesOrChildren = false;
                if (child instanceof PDFField)
                {
                    // Only text fields can be password fields; every other field type counts as
                    // non-password.
                    final boolean fIsPassword = child instanceof PDFFieldText
                            ? (((PDFFieldText) child).isPassword())
                            : false;
                    // The value of a password field is not written when
                    // password fields are to be excluded
                    if (!this.excludePasswordFields || !fIsPassword)
                    {
                        // The |= operator does not short-circuit, so the rich text is written even
                        // when plain values were already written. The flag stays true once any
                        // element was produced.
                        hasValuesOrChildren |= writeValues((PDFField) child);
                        hasValuesOrChildren |= writeTextElement("value_richtext",
                                ((PDFField) child).getValueRichText());
                    }
                }
                // Children are written only when this entry produced no value element. A group
                // entry that is not a PDFField never writes values, so it always recurses.
                if (!hasValuesOrChildren && child instanceof XFDFFieldList)
                {
                    writeFields((XFDFFieldList) child);
                }
                this.contentHandler.endElement("", this.fieldElement,
                        this.fieldElement);
            }
        }
        catch (PDFIOException e)
        {
            throw new SAXException("Invalid Acroform", e);
        }
        catch (PDFException e)
        {
            final IOException io = new IOException("Invalid Acroform");
            io.initCause(e);
            throw io;
        }
    }

    /**
     * Returns true when no filter is set. Otherwise it returns true when the full name and any
     * filter entry agree on every dot-separated segment they both have. With filter "a.b", the
     * names "a" and "a.b.c" pass, but "a.c" fails. Ancestors pass so that the recursion can reach
     * the requested field.
     */
    private boolean isFieldIncluded(final String fullName)
    {
        if (this.fieldNames == null)
        {
            return true;
        }
        final String[] fullyQualified = fullName.split("\\.");
        for (String qualified : this.fieldNames)
        {
            final String[] names = qualified.split("\\.");
            if (prefixMatches(fullyQualified, names))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the first min(length) segments, so the argument order does not matter: ["a"]
     * against ["a","b"] compares one segment and returns true. Two empty arrays also return true.
     */
    private boolean prefixMatches(final String[] longerName,
            final String[] shorterName)
    {
        final int len = Math.min(longerName.length, shorterName.length);
        for (int idx = 0; idx < len; idx += 1)
        {
            if (!longerName[idx].equals(shorterName[idx]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes one value element per entry of the field's value list and returns true if at least
     * one was written. A null value list writes nothing.
     */
    private boolean writeValues(final PDFField field) throws IOException,
            SAXException
    {
        try
        {
            boolean result = false;
            final List<String> values = field.getValueList();
            if (values == null)
            {
                return false;
            }
            for (String sExport : values)
            {
                // For buttons with an option list, each stored value is taken as an index into
                // that list, and the option at that index is written instead of the raw value.
                if (field instanceof PDFFieldButton
                        && ((PDFFieldButton) field).hasOptionList())
                {
                    final List exportValues = ((PDFFieldButton) field)
                            .getOptionList();
                    final int iValue;
                    // With value "1" and options [Off, Yes], the index is 1 and "Yes" is written.
                    // Non-numeric, negative or out-of-range values write nothing.
                    if ((iValue = parseIndex(sExport)) >= 0
                            && iValue < exportValues.size())
                    {
                        result |= writeTextElement("value", exportValues.get(iValue));
                    }
                }
                else
                {
                    result |= writeTextElement("value", sExport);
                }
            }
            return result;
        }
        catch (PDFIOException e)
        {
            throw new SAXException("Invalid Acroform", e);
        }
        catch (PDFException e)
        {
            final IOException io = new IOException("Invalid Acroform");
            io.initCause(e);
            throw io;
        }
    }

    /**
     * Emits <elementName>text</elementName> and returns true. A null text emits nothing and
     * returns false. A non-String text throws an unchecked exception.
     */
    private boolean writeTextElement(final String elementName, final Object text)
            throws IOException, SAXException
    {
        if (text != null)
        {
            if (!(text instanceof String))
            {
                throw new RuntimeException("Invalid Acroform");
            }
            this.contentHandler.startElement("", elementName, elementName,
                    EMPTY_ATTRIBUTES);
            this.contentHandler.characters(((String) text).toCharArray(), 0,
                    ((String) text).length());
            this.contentHandler.endElement("", elementName, elementName);
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for text that is not an integer, which the caller's range check rejects. Parsed
     * negative numbers are rejected by the same check.
     */
    private int parseIndex(final String sExport)
    {
        int idx = -1;
        try
        {
            idx = Integer.parseInt(sExport);
        }
        catch (NumberFormatException e)
        {
            // don't do anything, on exception the value is not changed
        }
        return idx;
    }

    private boolean includeEmptyFields = false;
    /**
     * Read in writeFields: when true, the values of password text fields are not written.
     */
    private boolean excludePasswordFields = false;
    /**
     * Shared with the builder's copy; read-only after construction.
     */
    private List<String> fieldNames = null; // null means use all fields
    private final PDFInteractiveForm form;
    /**
     * Written as the f element's attribute when not empty.
     */
    private String href = null;

    /**
     * The field and name element and attribute names are used with an empty namespace URI, unlike
     * the xfdf, fields and ids elements.
     */
    private String nameAttribute = "name";

    private String fieldElement = "field";

    /**
     * A single static, attribute-free list, shared by every element without attributes and by
     * every reader instance.
     */
    static final Attributes EMPTY_ATTRIBUTES = new AttributesImpl();
    /**
     * The receiver of every event; it stays null until setContentHandler is called.
     */
    ContentHandler contentHandler;

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setContentHandler(org.xml.sax.ContentHandler)
     */
    public void setContentHandler(ContentHandler contentHandler1)
    {
        this.contentHandler = contentHandler1;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getContentHandler()
     */
    public ContentHandler getContentHandler()
    {
        return this.contentHandler;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setErrorHandler(org.xml.sax.ErrorHandler)
     */
    public void setErrorHandler(ErrorHandler arg0)
    {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getErrorHandler()
     */
    public ErrorHandler getErrorHandler()
    {
        // No error handler is kept, so errors surface only as exceptions thrown from parse.
        return null;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getDTDHandler()
     */
    public DTDHandler getDTDHandler()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getEntityResolver()
     */
    public EntityResolver getEntityResolver()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setEntityResolver(org.xml.sax.EntityResolver)
     */
    public void setEntityResolver(EntityResolver arg0)
    {

    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setDTDHandler(org.xml.sax.DTDHandler)
     */
    public void setDTDHandler(DTDHandler arg0)
    {

    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getProperty(java.lang.String)
     */
    public Object getProperty(String arg0)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setProperty(java.lang.String, java.lang.Object)
     */
    public void setProperty(String arg0, Object arg1)
    {

    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setFeature(java.lang.String, boolean)
     */
    public void setFeature(String arg0, boolean arg1)
    {

    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getFeature(java.lang.String)
     */
    public boolean getFeature(String arg0)
    {
        // Every feature is reported as off, whatever setFeature was given.
        return false;
    }
}
