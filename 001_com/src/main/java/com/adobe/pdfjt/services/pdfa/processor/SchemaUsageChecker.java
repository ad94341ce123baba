/*
 * Checks a PDF's XMP metadata against a set of PDF/A extension schema definitions and collects any
 * problems as metadata error codes. validate buffers the input through the document's stream
 * manager and parses it with the XMP toolkit. It then runs two checks: first, that every property
 * and field type in the required schemas resolves to a defined or basic type; second, only when
 * that passes, a SAX pass over the same bytes that checks how the schemas are used. The SAX pass
 * fills elementOptions and sets onlyFixableIssues, so the three public getters reflect a completed
 * validate call.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.internal.io.InputStreamByteReader;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.options.ParseOptions;
import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSet;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetMetadata;
import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema;
import com.adobe.pdfjt.services.pdfa.error.PDFAMetadataErrorCode;
import com.adobe.pdfjt.services.pdfa.xmp.XMPBasicTypeValidator;
import com.adobe.pdfjt.services.pdfa.xmp.XMPSchemaUsageValidator;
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

class SchemaUsageChecker {
  /**
   * Keyed by schema name. Every entry is handed to the usage validator, but only names also
   * present in requiredSchemas get the type-definition check in validateSchemas.
   */
  private Map<String, PDFAXMPSchema> schemas;
  private Map<String, PDFAXMPSchema> requiredSchemas;
  /**
   * Given to XMPSchemaUsageValidator by reference during validateSchemaUsage; this class only
   * reads it afterwards, through isElementOptionsEmpty and getElementOptions.
   */
  private HashMap<XMLElement, PropertyOptions> elementOptions = new HashMap<XMLElement, PropertyOptions>();
  /**
   * Set only after a completed SAX pass. It keeps its previous value, initially false, when schema
   * errors skip that pass or the pass throws.
   */
  private boolean onlyFixableIssues;

  SchemaUsageChecker(Map<String, PDFAXMPSchema> schemas,
      Map<String, PDFAXMPSchema> requiredSchemas) {
    this.schemas = schemas;
    this.requiredSchemas = requiredSchemas;
  }

  PDFAErrorSet validate(PDFDocument document, InputStream inputStream,
      ParseOptions parseOptions) throws XMPException {
    PDFAErrorSet errorSet = this.createErrorSet();
    if (parseOptions == null) {
      parseOptions = XMPService.XMPCORE_PARSE_OPTIONS;
    }
    InputByteStream metadataInputStream = null;
    InputByteStream lockedMetadataInputStream = null;
    try {
      InputStreamByteReader isr = new InputStreamByteReader(inputStream);
      metadataInputStream = document.getStreamManager()
          .getInputByteStream(isr);
      // The slice is taken before XMPMetaFactory reads metadataInputStream, so validateMetadata
      // gets a separate stream over the same bytes for its second, SAX-based read.
      lockedMetadataInputStream = metadataInputStream.slice();
      XMPMeta metadata = XMPMetaFactory.parse(
          metadataInputStream.toInputStream(), parseOptions);
      PDFAErrorSet metaDataErrors = this.validateMetadata(metadata,
          lockedMetadataInputStream.toInputStream());
      errorSet.mergeErrorSet(metaDataErrors);
      // Normalization runs after validation, so the reported errors describe the metadata as
      // parsed. An XMPException from parse or normalize propagates to the caller; only an
      // IOException becomes malformedMetadataXML.
      metadata.normalize(parseOptions);
    } catch (IOException e) {
      errorSet.addErrorCode(PDFAMetadataErrorCode.malformedMetadataXML);
    } finally {
      // Both closes are best-effort and their IOExceptions are ignored, so a close failure never
      // replaces the collected error set.
      try {
        if (lockedMetadataInputStream != null) {
          lockedMetadataInputStream.close();
        }
      } catch (IOException e) {
      }
      try {
        if (metadataInputStream != null) {
          metadataInputStream.close();
        }
      } catch (IOException e) {
      }
    }
    return errorSet;
  }

  private PDFAErrorSet validateMetadata(XMPMeta metadata, InputStream inputStream)
      throws XMPException {
    PDFAErrorSet errorSet = this.createErrorSet();
    errorSet.mergeErrorSet(this.validateSchemas(metadata, inputStream));
    return errorSet;
  }

  private PDFAErrorSet validateSchemas(XMPMeta xmpData, InputStream inputStream) {
    PDFAErrorSet errorSet = this.createErrorSet();
    Iterator<String> iter = schemas.keySet().iterator();
    PDFAErrorSet schemaErrors = this.createErrorSet();
    while (iter.hasNext()) {
      String schemaName = iter.next();
      if (requiredSchemas.containsKey(schemaName)) {
        schemaErrors = validateSchema(schemas.get(schemaName));
        errorSet.mergeErrorSet(schemaErrors);
        // Stops at the first required schema with errors. schemaErrors then still holds those
        // errors, which suppresses the usage pass below.
        if (schemaErrors.hasErrors()) {
          break;
        }
      }
    }
    // schemaErrors holds the result of the last schema checked. If no schema was required, it is
    // the empty set created above, so the usage pass still runs.
    if (!schemaErrors.hasErrors()) {
      errorSet.mergeErrorSet(validateSchemaUsage(inputStream, xmpData));
    }
    return errorSet;
  }

  /**
   * Resolves each property's base value type. It must be either a type defined in this schema or a
   * basic XMP type. For a schema-defined type, each field's base type must meet the same rule. The
   * first unresolved type returns a set holding a single elementUsedNotDefined, so at most one
   * code is produced per schema.
   */
  private PDFAErrorSet validateSchema(PDFAXMPSchema schema) {
    PDFAErrorSet errorSet = this.createErrorSet();
    // iterate over all defined properties
    for (Map.Entry definedProp : schema.getProperties()
        .entrySet()) {
      String valueType = XMPBasicTypeValidator.getBaseValueType(
          ((PDFAXMPSchema.PDFAXMPProperty) definedProp.getValue()).getType());
      // A type the schema does not define is accepted only if it is a basic XMP type. Otherwise it
      // is reported as used but not defined.
      if (schema.getType(valueType) == null) {
        if (!XMPBasicTypeValidator.isValueTypeBasicXMPProperty(valueType)) {
          errorSet.addErrorCode(PDFAMetadataErrorCode.elementUsedNotDefined);
          return errorSet;
        }
      } else {
        for (Map.Entry typeField : schema.getType(valueType)
            .getFields().entrySet()) {
          String fieldType = XMPBasicTypeValidator.getBaseValueType(
              ((PDFAXMPSchema.PDFAXMPField) typeField.getValue()).getvalueType());
          if (!schema.getTypes().containsKey(fieldType)
              && !XMPBasicTypeValidator.isValueTypeBasicXMPProperty(fieldType)) {
            errorSet.addErrorCode(PDFAMetadataErrorCode.elementUsedNotDefined);
            return errorSet;
          }
        }
      }
    }
    return errorSet;
  }

  private PDFAErrorSet validateSchemaUsage(InputStream inputStream,
                                           XMPMeta xmpData) {
    PDFAErrorSet errorSet = this.createErrorSet();
    try {
      XMLReader reader = XMLUtils.getXMLReader();
      // The validator acts as a SAX filter over the platform XML reader. While parsing the raw
      // metadata, it checks element usage against all schemas and the parsed XMPMeta, recording
      // per-element options as it goes.
      XMPSchemaUsageValidator validator = new XMPSchemaUsageValidator(schemas, xmpData, elementOptions);
      validator.setParent(reader);
      validator.parse(new InputSource(inputStream));
      onlyFixableIssues = validator.isOnlyFixableIssuesFound();
      errorSet.mergeErrorSet(validator.getErrorCodes());
     
    } catch (SAXException | IOException e) {
      errorSet.addErrorCode(PDFAMetadataErrorCode.malformedMetadataXML);
    }
    return errorSet;
  }

  private PDFAErrorSet createErrorSet() {
    return new PDFAErrorSetMetadata();
  }

  public boolean isElementOptionsEmpty() {
    return elementOptions.isEmpty();
  }

  public boolean hasOnlyFixableIssues() {
    return onlyFixableIssues;
  }

  /**
   * Callers get a read-only view of the map, so only the SAX pass adds to it.
   */
  public Map<XMLElement, PropertyOptions> getElementOptions() {
    return Collections.unmodifiableMap(elementOptions);
  }
}
