/*
 * Validates an XMP metadata stream for PDF/A-2. The stream is wrapped in a byte stream and sliced
 * so it can be read twice. The first read is parsed by the XMP core into an XMPMeta. The extension
 * schemas that also appear in the required set are then checked for types built only from declared
 * or basic XMP types. The raw XML is read a second time through a SAX filter that checks schema
 * usage against the parsed metadata. Errors gather in the collector passed at construction, which
 * validate returns. The filter also fills a map of per-element property options and a
 * fixable-issues flag, and the public getters expose both after validate has run.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.io.InputStreamByteReader;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.options.ParseOptions;
import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XMPErrorInvalidExtensionSchema;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XMPErrorMalformedMetadataXML;
import com.adobe.pdfjt.services.pdfa2.xmp.XMPBasicTypeValidator;
import com.adobe.pdfjt.services.pdfa2.xmp.XMPSchemaUsageValidator;
import com.adobe.pdfjt.services.xmp.XMPService;
import com.adobe.pdfjt.xml.XMLElement;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class XMPMetadataValidator {
    private PDFA2XMPErrorCollector errorCollector;
    private Map<String,PDFA2XMPSchema> schemas;
    private Map<String,PDFA2XMPSchema> requiredSchemas;
    /**
     * Filled by the schema usage filter during checkSchemaUsage; it stays empty until validate has
     * run.
     */
    private HashMap<XMLElement,PropertyOptions> elementOptions = new HashMap();
    /**
     * Taken from the usage filter; it stays false if the SAX pass throws before finishing.
     */
    private boolean onlyFixableIssues;

    XMPMetadataValidator(Map<String, PDFA2XMPSchema> schemas, Map<String,
            PDFA2XMPSchema> requiredSchemas, PDFA2XMPErrorCollector errorCollector) {
        this.schemas = schemas;
        this.requiredSchemas = requiredSchemas;
        this.errorCollector = errorCollector;
    }

    /**
     * Null options fall back to the XMPService default parse options. An IOException while reading
     * becomes a malformed-metadata error carrying the owner's object number and generation. An
     * XMPException from parsing or normalizing is not caught and reaches the caller.
     */
    PDFA2XMPErrorCollector validate(PDFDocument doc, InputStream xmpstream, ParseOptions options, CosDictionary owner) throws XMPException {
        if (options == null) {
            options = XMPService.XMPCORE_PARSE_OPTIONS;
        }

        InputByteStream in = null;
        InputByteStream slice = null;

        try {
            in = doc.getStreamManager().getInputByteStream(new InputStreamByteReader(xmpstream));
            // the slice is read a second time by the schema usage validator
            slice = in.slice();
            // Parsing consumes the main stream, which is why the second pass reads from the slice.
            XMPMeta xmpMeta = XMPMetaFactory.parse(in.toInputStream(), options);
            this.checkSchemas(xmpMeta, slice.toInputStream());
            // Normalizing runs only after both checks, so the usage filter sees the parsed but not
            // yet normalized metadata.
            xmpMeta.normalize(options);
        } catch (IOException e) {
            this.errorCollector.addErrorCode(new PDFA2XMPErrorMalformedMetadataXML(owner.getObjNum(), owner.getObjGen()));
        } finally {
            // Close failures are swallowed so that a failing slice close cannot skip closing the
            // parent stream; the slice is closed before the stream it came from.
            if (slice != null) {
                try {
                    slice.close();
                } catch (IOException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

        }

        return this.errorCollector;
    }

    /**
     * Only URIs present in both schemas and requiredSchemas are checked. One collector is shared
     * across the loop, and the loop breaks at the first schema that yields an error, so at most
     * one schema's errors are merged. The usage pass runs whether or not an error was found.
     */
    private void checkSchemas(XMPMeta xmpMeta, InputStream xmpstream) {
        Iterator it = this.schemas.keySet().iterator();
        PDFA2XMPErrorCollector collector = new PDFA2XMPErrorCollector();

        while(it.hasNext()) {
            String uri = (String)it.next();
            if (this.requiredSchemas.containsKey(uri)) {
                this.checkSchema(this.schemas.get(uri), collector);
                if (collector.hasErrors()) {
                    this.errorCollector.mergeErrorCodes(collector);
                    break;
                }
            }
        }

        this.checkSchemaUsage(xmpstream, xmpMeta);
    }

    /**
     * For each property, its base value type must either be defined by the schema or be a basic
     * XMP type. A schema-defined type must also have every field resolve the same way. The first
     * violation adds an invalid-extension-schema error, keyed by the schema URI with object 0, 0,
     * and ends the check.
     */
    private void checkSchema(PDFA2XMPSchema schema, PDFA2XMPErrorCollector collector) {
        for (Map.Entry e : schema.getProperties().entrySet()) {
            PDFA2XMPSchema.PDFA2XMPProperty prop = (PDFA2XMPSchema.PDFA2XMPProperty)e.getValue();
            String basetype = XMPBasicTypeValidator.getBaseValueType(prop.getType());
            PDFA2XMPSchema.PDFA2XMPType type = schema.getType(basetype);
            if (type == null) {
                if (!XMPBasicTypeValidator.isValueTypeBasicXMPProperty(basetype)) {
                    collector.addErrorCode(schema.getURI(), new PDFA2XMPErrorInvalidExtensionSchema(0, 0));
                    return;
                }
                // A basic XMP type has no fields to inspect.
                continue;
            }

            // every field of a custom type must use a schema type or a basic XMP type
            for (Map.Entry e2 : type.getFields().entrySet()) {
                PDFA2XMPSchema.PDFA2XMPField field = (PDFA2XMPSchema.PDFA2XMPField)e2.getValue();
                basetype = XMPBasicTypeValidator.getBaseValueType(field.getvalueType());
                if (!schema.getTypes().containsKey(basetype) && !XMPBasicTypeValidator.isValueTypeBasicXMPProperty(basetype)) {
                    collector.addErrorCode(schema.getURI(), new PDFA2XMPErrorInvalidExtensionSchema(0, 0));
                    return;
                }
            }
        }
    }

    /**
     * The filter is layered over a fresh XML reader, and its parse callbacks write directly into
     * errorCollector and elementOptions. A SAX or I/O failure records a malformed-metadata error
     * with object 0, 0 and leaves onlyFixableIssues unchanged.
     */
    private void checkSchemaUsage(InputStream xmpstream, XMPMeta xmpMeta) {
        try {
            XMLReader reader = XMLUtils.getXMLReader();
            XMPSchemaUsageValidator xmpSchemaUsageValidator = new XMPSchemaUsageValidator(this.schemas, xmpMeta, this.elementOptions, this.errorCollector);
            xmpSchemaUsageValidator.setParent(reader);
            xmpSchemaUsageValidator.parse(new InputSource(xmpstream));
            this.onlyFixableIssues = xmpSchemaUsageValidator.isOnlyFixableIssuesFound();
        } catch (SAXException | IOException e) {
            this.errorCollector.addErrorCode(new PDFA2XMPErrorMalformedMetadataXML(0, 0));
        }

    }

    /**
     * Also true when validate was never called, or when the usage pass failed before recording any
     * options.
     */
    public boolean hasNoOptions() {
        return this.elementOptions.isEmpty();
    }

    public boolean isOnlyFixableIssuesFound() {
        return this.onlyFixableIssues;
    }

    /**
     * The view is read-only but not a copy, so it reflects any later changes to the map.
     */
    public Map<XMLElement, PropertyOptions> getPropertyOptions() {
        return Collections.unmodifiableMap(this.elementOptions);
    }
}
