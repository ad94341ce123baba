/*
 * Builds a map from namespace URI to PDFAXMPSchema out of the SAX events of XMP metadata that
 * describes PDF/A extension schemas. A chain of inner filters matches fixed element paths. The
 * finder classes open a schema, property, type or field object at the start of a matched entry and
 * file it at the end. The collector classes copy one element's text into whichever object is
 * currently open. Every inner filter shares the current* fields and the schemas map of one
 * SchemaCollector instance, so a parse fills the map that getSchemas() later returns;
 * externalSchemaCollection() changes what is kept and must be called before the parse.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema;
import com.adobe.pdfjt.xml.XMLCharacterCollector;
import com.adobe.pdfjt.xml.XMLElement;
import com.adobe.pdfjt.xml.XMLFinder;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * This class provides functionality for collecting a list of PDFA-Schemas
 * from its SAX-Event representation and stores them with their Namespace as the mapping key.
 */
public class SchemaCollector extends XMLFilterImpl
{
    /**
     * Result map, keyed by whatever getURI() returns for each filed schema when its entry closes.
     * It is created once per instance and nothing in this class clears it, so schemas from several
     * parses through the same instance accumulate. A URI seen again is merged into the stored
     * schema rather than replacing it.
     */
    private Map<String,PDFAXMPSchema>    schemas = new HashMap<String,PDFAXMPSchema>();
    /**
     * Schema being built for the current extension schema entry. SchemaFinder creates it when the
     * entry opens and sets it back to null when the entry closes. The schema collectors write into
     * it, and PropertyFinder and TypeFinder add their finished objects to it, so all of those
     * depend on being inside an open schema entry.
     */
    private PDFAXMPSchema                currentSchema;
    
    /**
     * Property being built for the current property entry. PropertyFinder creates it and resets it
     * to null. The name, type, category and description collectors fill it between those two
     * events.
     */
    private PDFAXMPSchema.PDFAXMPProperty    currentProperty;
    /**
     * Value type being built for the current type entry. TypeFinder creates it, the type
     * collectors set its name, URI, prefix and description, and FieldFinder appends finished
     * fields to it. A field entry therefore has to close while its enclosing type entry is still
     * open.
     */
    private PDFAXMPSchema.PDFAXMPType        currentType;
    /**
     * Field being built for the current field entry. FieldFinder creates it, the field name, value
     * type and description collectors fill it, and it is handed to currentType when its entry
     * closes.
     */
    private PDFAXMPSchema.PDFAXMPField        currentField;
    
    
    // namespace: http://www.w3.org/1999/02/22-rdf-syntax-ns#
    public static final String  RDF_URI         = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    /**
     * RDF elements that frame the extension schema list. rdf:RDF and rdf:Description are at the
     * top, rdf:Bag holds the schema entries, and rdf:Seq holds the properties, types and fields.
     * Every single entry at any level is an rdf:li, which is why most paths below repeat RDF_LI.
     */
    public static final XMLElement RDF_RDF          = new XMLElement( RDF_URI, "RDF" );    
    public static final XMLElement RDF_DESCRIPTION  = new XMLElement( RDF_URI, "Description" );
    public static final XMLElement RDF_BAG          = new XMLElement( RDF_URI, "Bag" );
    public static final XMLElement RDF_SEQ          = new XMLElement( RDF_URI, "Seq" );
    public static final XMLElement RDF_LI           = new XMLElement( RDF_URI, "li" );
    
    /** RDF attributes, GENERIC */
    public static final String RDF_PARSETYPE = "parseType";
    public static final String RDF_PARSETYPE_RESOURCE = "Resource";
    
    // namespace: http://www.aiim.org/pdfa/ns/extension/
    public static final String PDFA_EXTENSION_URI         = "http://www.aiim.org/pdfa/ns/extension/";
    /**
     * Container element in the extension namespace. Every non-legacy path passes through it
     * directly below rdf:Description and directly above the rdf:Bag of schema entries.
     */
    public static final XMLElement PDFA_EXTENSION_SCHEMAS    = new XMLElement( PDFA_EXTENSION_URI, "schemas" );
    
    // namespace: http://www.aiim.org/pdfa/ns/schema#
    public static final String PDFA_SCHEMA_URI                  = "http://www.aiim.org/pdfa/ns/schema#";
    /**
     * Elements of one schema entry. PDFA_SCHEMA_VALUETYPE has local name valueType in the schema
     * namespace and opens the schema's list of value types. PDFA_SCHEMA_SCHEMA is the element
     * whose text becomes the schema's description.
     */
    public static final XMLElement PDFA_SCHEMA_SCHEMA              = new XMLElement( PDFA_SCHEMA_URI, "schema" );
    public static final XMLElement PDFA_SCHEMA_NAMESPACEURI        = new XMLElement( PDFA_SCHEMA_URI, "namespaceURI" );
    public static final XMLElement PDFA_SCHEMA_PREFIX              = new XMLElement( PDFA_SCHEMA_URI, "prefix" );
    public static final XMLElement PDFA_SCHEMA_PROPERTY            = new XMLElement( PDFA_SCHEMA_URI, "property" );
    public static final XMLElement PDFA_SCHEMA_VALUETYPE            = new XMLElement( PDFA_SCHEMA_URI, "valueType" );
    
    // namespace: http://www.aiim.org/pdfa/ns/property#
    public static final String PDFA_SCHEMA_PROPERTY_URI  = "http://www.aiim.org/pdfa/ns/property#";
    public static final XMLElement PDFA_SCHEMA_PROPERTY_NAME          = new XMLElement( PDFA_SCHEMA_PROPERTY_URI, "name" );
    /**
     * This has the same local name as PDFA_SCHEMA_VALUETYPE and PDFA_SCHEMA_FIELD_VALUETYPE; only
     * the namespace URI tells the three apart. Editing a namespace constant can therefore move
     * matches between property types, schema value-type lists and field types.
     */
    public static final XMLElement PDFA_SCHEMA_PROPERTY_TYPE          = new XMLElement( PDFA_SCHEMA_PROPERTY_URI, "valueType" );
    /**
     * Its text is turned into a Category by PropertyCategoryCollector; text that parse does not
     * recognise is ignored.
     */
    public static final XMLElement PDFA_SCHEMA_PROPERTY_CATEGORY      = new XMLElement( PDFA_SCHEMA_PROPERTY_URI, "category" );
    public static final XMLElement PDFA_SCHEMA_PROPERTY_DESCRIPTION   = new XMLElement( PDFA_SCHEMA_PROPERTY_URI, "description" );
    
    // namespace: http://www.aiim.org/pdfa/ns/type#
    public static final String PDFA_SCHEMA_TYPE_URI             = "http://www.aiim.org/pdfa/ns/type#";
    /**
     * Child elements of one value type entry. PDFA_SCHEMA_TYPE_TYPE carries the type's name, which
     * TypeFinder uses to find an existing type to merge into.
     */
    public static final XMLElement PDFA_SCHEMA_TYPE_TYPE             = new XMLElement( PDFA_SCHEMA_TYPE_URI, "type" );
    public static final XMLElement PDFA_SCHEMA_TYPE_NAMESPACEURI     = new XMLElement( PDFA_SCHEMA_TYPE_URI, "namespaceURI" );
    public static final XMLElement PDFA_SCHEMA_TYPE_PREFIX           = new XMLElement( PDFA_SCHEMA_TYPE_URI, "prefix" );
    public static final XMLElement PDFA_SCHEMA_TYPE_DESCRIPTION      = new XMLElement( PDFA_SCHEMA_TYPE_URI, "description" );
    /**
     * Its content is an rdf:Seq of field entries, which is why every field path below repeats
     * rdf:Seq and rdf:li once more after it.
     */
    public static final XMLElement PDFA_SCHEMA_TYPE_FIELD            = new XMLElement( PDFA_SCHEMA_TYPE_URI, "field" );
    
    // namespace: http://www.aiim.org/pdfa/ns/field#
    public static final String PDFA_SCHEMA_FIELD_URI            = "http://www.aiim.org/pdfa/ns/field#";
    /**
     * Child elements of one field entry, read by FieldNameCollector, FieldValueTypeCollector and
     * FieldDescriptionCollector.
     */
    public static final XMLElement PDFA_SCHEMA_FIELD_NAME            = new XMLElement( PDFA_SCHEMA_FIELD_URI, "name" );
    public static final XMLElement PDFA_SCHEMA_FIELD_VALUETYPE        = new XMLElement( PDFA_SCHEMA_FIELD_URI, "valueType" );
    public static final XMLElement PDFA_SCHEMA_FIELD_DESCRIPTION    = new XMLElement( PDFA_SCHEMA_FIELD_URI, "description" );
    
    
    // --- find start of schema definitions
    protected static final XMLElement[] START_SCHEMA_PATH = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                SchemaCollector.RDF_RDF,
                                                                SchemaCollector.RDF_DESCRIPTION,
                                                                SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                SchemaCollector.RDF_BAG,
                                                                SchemaCollector.RDF_LI};
    
    /**
     * START_SCHEMA_PATH above has six elements including the wildcard: rdf:RDF, rdf:Description,
     * the extension schemas element, rdf:Bag and the rdf:li of one schema entry. This legacy form
     * keeps only the wildcard and rdf:li, naming no ancestor between them. Only the legacy
     * SchemaFinder constructor uses it.
     */
    @Deprecated
    private static final XMLElement[] liPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                  SchemaCollector.RDF_LI };
    
    
    // --- find descriptions of individual schemas
    private static final XMLElement[] schemaDescriptionPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                    SchemaCollector.RDF_RDF,
                                                                    SchemaCollector.RDF_DESCRIPTION,
                                                                    SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                    SchemaCollector.RDF_BAG,
                                                                    SchemaCollector.RDF_LI,
                                                                    SchemaCollector.PDFA_SCHEMA_SCHEMA};
    
    /**
     * schemaDescriptionPath above ends in pdfaSchema:schema directly below the schema entry's
     * rdf:li; that element's text becomes the schema's description. The legacy form keeps only the
     * wildcard, rdf:li and pdfaSchema:schema.
     */
    @Deprecated
    private static final XMLElement[] schemaDescriptionLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                          SchemaCollector.RDF_LI,
                                                                          SchemaCollector.PDFA_SCHEMA_SCHEMA };
    
    // --- find URIs of individual schemas
    private static final XMLElement[] schemaUriPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                            SchemaCollector.RDF_RDF,
                                                            SchemaCollector.RDF_DESCRIPTION,
                                                            SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                            SchemaCollector.RDF_BAG,
                                                            SchemaCollector.RDF_LI,
                                                            SchemaCollector.PDFA_SCHEMA_NAMESPACEURI};
    
    /**
     * schemaUriPath matches, for example, rdf:RDF > rdf:Description > pdfaExtension:schemas >
     * rdf:Bag > rdf:li > pdfaSchema:namespaceURI. That element's text becomes the schema URI and
     * so its key in the map. The legacy form drops the four steps between the wildcard and rdf:li.
     */
    @Deprecated
    private static final XMLElement[] schemaUriLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                  SchemaCollector.RDF_LI,
                                                                  SchemaCollector.PDFA_SCHEMA_NAMESPACEURI };
    
    
    // --- find PREFIXes of individual schemas
    private static final XMLElement[] schemaPrefixPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                    SchemaCollector.RDF_RDF,
                                                                    SchemaCollector.RDF_DESCRIPTION,
                                                                    SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                    SchemaCollector.RDF_BAG,
                                                                    SchemaCollector.RDF_LI,
                                                                    SchemaCollector.PDFA_SCHEMA_PREFIX};
    
    /**
     * Prefix paths end in pdfaSchema:prefix directly below the schema entry's rdf:li. In external
     * mode, SchemaPrefixCollector also inspects this element's required attribute.
     */
    @Deprecated
    private static final XMLElement[] schemaPrefixLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                      SchemaCollector.RDF_LI,
                                                                      SchemaCollector.PDFA_SCHEMA_PREFIX };
    
    
    // --- find individual properties
    private static final XMLElement[] propertyPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                             SchemaCollector.RDF_RDF,
                                                             SchemaCollector.RDF_DESCRIPTION,
                                                             SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                             SchemaCollector.RDF_BAG,
                                                             SchemaCollector.RDF_LI,
                                                             SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                             SchemaCollector.RDF_SEQ,
                                                             SchemaCollector.RDF_LI};
    
    /**
     * propertyPath goes three steps below the schema entry's rdf:li: pdfaSchema:property, rdf:Seq
     * and rdf:li. With the wildcard that makes 9 elements, ending on one property entry. typePath
     * below has the same shape, with pdfaSchema:valueType in place of pdfaSchema:property. This
     * legacy form is the wildcard plus the last four steps, 5 elements.
     */
    @Deprecated
    private static final XMLElement[] propertyLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                   SchemaCollector.RDF_LI,
                                                                   SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                                   SchemaCollector.RDF_SEQ,
                                                                   SchemaCollector.RDF_LI };
    
    // --- find property names
    private static final XMLElement[] propertyNamePath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                 SchemaCollector.RDF_RDF,
                                                                 SchemaCollector.RDF_DESCRIPTION,
                                                                 SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                 SchemaCollector.RDF_BAG,
                                                                 SchemaCollector.RDF_LI,
                                                                 SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                                 SchemaCollector.RDF_SEQ,
                                                                 SchemaCollector.RDF_LI,
                                                                 SchemaCollector.PDFA_SCHEMA_PROPERTY_NAME};
    
    /**
     * Name paths add pdfaProperty:name to the property entry path. Its text is the key
     * PropertyFinder uses to merge a property with one of the same name.
     */
    @Deprecated
    private static final XMLElement[] propertyNameLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                       SchemaCollector.RDF_LI,
                                                                       SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                                       SchemaCollector.RDF_SEQ,
                                                                       SchemaCollector.RDF_LI,
                                                                       SchemaCollector.PDFA_SCHEMA_PROPERTY_NAME};
    
    
    // --- find property types
    private static final XMLElement[] propertyTypePath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                 SchemaCollector.RDF_RDF,
                                                                 SchemaCollector.RDF_DESCRIPTION,
                                                                 SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                 SchemaCollector.RDF_BAG,
                                                                 SchemaCollector.RDF_LI,
                                                                 SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                                 SchemaCollector.RDF_SEQ,
                                                                 SchemaCollector.RDF_LI,
                                                                 SchemaCollector.PDFA_SCHEMA_PROPERTY_TYPE};
    
    /**
     * This path ends in pdfaProperty:valueType, not pdfaSchema:valueType. Here the property's type
     * is plain text copied with setType, whereas the schema-level valueType element opens the list
     * of type entries.
     */
    @Deprecated
    private static final XMLElement[] propertyTypeLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                       SchemaCollector.RDF_LI,
                                                                       SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                                       SchemaCollector.RDF_SEQ,
                                                                       SchemaCollector.RDF_LI,
                                                                       SchemaCollector.PDFA_SCHEMA_PROPERTY_TYPE};
    
    
    
    // --- find property categories
    private static final XMLElement[] propertyCategoryPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                     SchemaCollector.RDF_RDF,
                                                                     SchemaCollector.RDF_DESCRIPTION,
                                                                     SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                     SchemaCollector.RDF_BAG,
                                                                     SchemaCollector.RDF_LI,
                                                                     SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                                     SchemaCollector.RDF_SEQ,
                                                                     SchemaCollector.RDF_LI,
                                                                     SchemaCollector.PDFA_SCHEMA_PROPERTY_CATEGORY};
    
    /**
     * Category paths end in pdfaProperty:category below one property entry. The legacy form drops
     * the four steps between the wildcard and the schema entry's rdf:li.
     */
    @Deprecated
    private static final XMLElement[] propertyCategoryLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                          SchemaCollector.RDF_LI,
                                                                          SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                                          SchemaCollector.RDF_SEQ,
                                                                          SchemaCollector.RDF_LI,
                                                                          SchemaCollector.PDFA_SCHEMA_PROPERTY_CATEGORY};
    
    
    // --- find property descriptions
    private static final XMLElement[] propertyDescriptionPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                        SchemaCollector.RDF_RDF,
                                                                        SchemaCollector.RDF_DESCRIPTION,
                                                                        SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                        SchemaCollector.RDF_BAG,
                                                                        SchemaCollector.RDF_LI,
                                                                        SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                                        SchemaCollector.RDF_SEQ,
                                                                        SchemaCollector.RDF_LI,
                                                                        SchemaCollector.PDFA_SCHEMA_PROPERTY_DESCRIPTION};
    
    /**
     * Description paths end in pdfaProperty:description below one property entry. The legacy form
     * again keeps only the wildcard and the tail from the schema entry's rdf:li onward.
     */
    @Deprecated
    private static final XMLElement[] propertyDescriptionLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                              SchemaCollector.RDF_LI,
                                                                              SchemaCollector.PDFA_SCHEMA_PROPERTY,
                                                                              SchemaCollector.RDF_SEQ,
                                                                              SchemaCollector.RDF_LI,
                                                                              SchemaCollector.PDFA_SCHEMA_PROPERTY_DESCRIPTION};
    
    
    // --- find types
    private static final XMLElement[] typePath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                           SchemaCollector.RDF_RDF,
                                                           SchemaCollector.RDF_DESCRIPTION,
                                                           SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                           SchemaCollector.RDF_BAG,
                                                           SchemaCollector.RDF_LI,
                                                           SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                           SchemaCollector.RDF_SEQ,
                                                           SchemaCollector.RDF_LI};
    
    /**
     * typePath ends on one type entry under pdfaSchema:valueType > rdf:Seq > rdf:li, mirroring
     * propertyPath one branch over. Both are 9 elements long, and their legacy forms are 5.
     */
    @Deprecated
    private static final XMLElement[] typeLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                               SchemaCollector.RDF_LI,
                                                               SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                               SchemaCollector.RDF_SEQ,
                                                               SchemaCollector.RDF_LI};
    
    
    // --- find type types :)
    private static final XMLElement[] typeTypePath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                             SchemaCollector.RDF_RDF,
                                                             SchemaCollector.RDF_DESCRIPTION,
                                                             SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                             SchemaCollector.RDF_BAG,
                                                             SchemaCollector.RDF_LI,
                                                             SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                             SchemaCollector.RDF_SEQ,
                                                             SchemaCollector.RDF_LI,
                                                             SchemaCollector.PDFA_SCHEMA_TYPE_TYPE};
    
    /**
     * Type-name paths end in pdfaType:type. Its text becomes currentType's type name, which
     * TypeFinder uses as the merge key when the type entry closes.
     */
    @Deprecated
    private static final XMLElement[] typeTypeLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                  SchemaCollector.RDF_LI,
                                                                  SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                  SchemaCollector.RDF_SEQ,
                                                                  SchemaCollector.RDF_LI,
                                                                  SchemaCollector.PDFA_SCHEMA_TYPE_TYPE};
    
    
    // --- find type URIs
    private static final XMLElement[] typeUriPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                            SchemaCollector.RDF_RDF,
                                                            SchemaCollector.RDF_DESCRIPTION,
                                                            SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                            SchemaCollector.RDF_BAG,
                                                            SchemaCollector.RDF_LI,
                                                            SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                            SchemaCollector.RDF_SEQ,
                                                            SchemaCollector.RDF_LI,
                                                            SchemaCollector.PDFA_SCHEMA_TYPE_NAMESPACEURI};
    
    /**
     * Type URI paths end in pdfaType:namespaceURI inside one type entry; its text is copied with
     * setURI on currentType.
     */
    @Deprecated
    private static final XMLElement[] typeUriLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                  SchemaCollector.RDF_LI,
                                                                  SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                  SchemaCollector.RDF_SEQ,
                                                                  SchemaCollector.RDF_LI,
                                                                  SchemaCollector.PDFA_SCHEMA_TYPE_NAMESPACEURI};
    
    
    // --- find type prefixes
    private static final XMLElement[] typePrefixPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                 SchemaCollector.RDF_RDF,
                                                                 SchemaCollector.RDF_DESCRIPTION,
                                                                 SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                 SchemaCollector.RDF_BAG,
                                                                 SchemaCollector.RDF_LI,
                                                                 SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                 SchemaCollector.RDF_SEQ,
                                                                 SchemaCollector.RDF_LI,
                                                                 SchemaCollector.PDFA_SCHEMA_TYPE_PREFIX};
    
    /**
     * Type prefix paths end in pdfaType:prefix. In external mode, TypePrefixCollector also checks
     * this element's required attribute.
     */
    @Deprecated
    private static final XMLElement[] typePrefixLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                      SchemaCollector.RDF_LI,
                                                                      SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                      SchemaCollector.RDF_SEQ,
                                                                      SchemaCollector.RDF_LI,
                                                                      SchemaCollector.PDFA_SCHEMA_TYPE_PREFIX};
    
    
    // --- find type descriptions
    private static final XMLElement[] typeDescriptionPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                    SchemaCollector.RDF_RDF,
                                                                    SchemaCollector.RDF_DESCRIPTION,
                                                                    SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                    SchemaCollector.RDF_BAG,
                                                                    SchemaCollector.RDF_LI,
                                                                    SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                    SchemaCollector.RDF_SEQ,
                                                                    SchemaCollector.RDF_LI,
                                                                    SchemaCollector.PDFA_SCHEMA_TYPE_DESCRIPTION};
    
    /**
     * Type description paths end in pdfaType:description inside one type entry.
     */
    @Deprecated
    private static final XMLElement[] typeDescriptionLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                         SchemaCollector.RDF_LI,
                                                                         SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                         SchemaCollector.RDF_SEQ,
                                                                         SchemaCollector.RDF_LI,
                                                                         SchemaCollector.PDFA_SCHEMA_TYPE_DESCRIPTION};
    
    
    // --- find fields
    private static final XMLElement[] fieldPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                          SchemaCollector.RDF_RDF,
                                                          SchemaCollector.RDF_DESCRIPTION,
                                                          SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                          SchemaCollector.RDF_BAG,
                                                          SchemaCollector.RDF_LI,
                                                          SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                          SchemaCollector.RDF_SEQ,
                                                          SchemaCollector.RDF_LI,
                                                          SchemaCollector.PDFA_SCHEMA_TYPE_FIELD,
                                                          SchemaCollector.RDF_SEQ,
                                                          SchemaCollector.RDF_LI};
    
    /**
     * fieldPath nests a second rdf:Seq/rdf:li pair below pdfaType:field inside one type entry,
     * making 12 elements with the wildcard. This legacy form starts, after the wildcard, at
     * pdfaSchema:valueType rather than at the schema entry's rdf:li, so it has 7 elements. The
     * three field legacy paths below share that start.
     */
    @Deprecated
    private static final XMLElement[] fieldLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                               SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                               SchemaCollector.RDF_SEQ,
                                                               SchemaCollector.RDF_LI,
                                                               SchemaCollector.PDFA_SCHEMA_TYPE_FIELD,
                                                               SchemaCollector.RDF_SEQ,
                                                               SchemaCollector.RDF_LI};
    
    
    // --- find field names
    private static final XMLElement[] fieldNamePath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                              SchemaCollector.RDF_RDF,
                                                              SchemaCollector.RDF_DESCRIPTION,
                                                              SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                              SchemaCollector.RDF_BAG,
                                                              SchemaCollector.RDF_LI,
                                                              SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                              SchemaCollector.RDF_SEQ,
                                                              SchemaCollector.RDF_LI,
                                                              SchemaCollector.PDFA_SCHEMA_TYPE_FIELD,
                                                              SchemaCollector.RDF_SEQ,
                                                              SchemaCollector.RDF_LI,
                                                              SchemaCollector.PDFA_SCHEMA_FIELD_NAME};
    
    /**
     * Field name paths end in pdfaField:name below one field entry; the legacy form has 8
     * elements.
     */
    @Deprecated
    private static final XMLElement[] fieldNameLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                   SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                   SchemaCollector.RDF_SEQ,
                                                                   SchemaCollector.RDF_LI,
                                                                   SchemaCollector.PDFA_SCHEMA_TYPE_FIELD,
                                                                   SchemaCollector.RDF_SEQ,
                                                                   SchemaCollector.RDF_LI,
                                                                   SchemaCollector.PDFA_SCHEMA_FIELD_NAME};
    
    
    // --- find field valuetypes
    private static final XMLElement[] fieldValueTypePath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                   SchemaCollector.RDF_RDF,
                                                                   SchemaCollector.RDF_DESCRIPTION,
                                                                   SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                   SchemaCollector.RDF_BAG,
                                                                   SchemaCollector.RDF_LI,
                                                                   SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                   SchemaCollector.RDF_SEQ,
                                                                   SchemaCollector.RDF_LI,
                                                                   SchemaCollector.PDFA_SCHEMA_TYPE_FIELD,
                                                                   SchemaCollector.RDF_SEQ,
                                                                   SchemaCollector.RDF_LI,
                                                                   SchemaCollector.PDFA_SCHEMA_FIELD_VALUETYPE};
    
    /**
     * Field value-type paths end in pdfaField:valueType, the third valueType element, told apart
     * from the other two only by its namespace.
     */
    @Deprecated
    private static final XMLElement[] fieldValueTypeLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                       SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                       SchemaCollector.RDF_SEQ,
                                                                       SchemaCollector.RDF_LI,
                                                                       SchemaCollector.PDFA_SCHEMA_TYPE_FIELD,
                                                                       SchemaCollector.RDF_SEQ,
                                                                       SchemaCollector.RDF_LI,
                                                                       SchemaCollector.PDFA_SCHEMA_FIELD_VALUETYPE};
    
    
    // --- find field descriptions
    private static final XMLElement[] fieldDescriptionPath = { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                     SchemaCollector.RDF_RDF,
                                                                     SchemaCollector.RDF_DESCRIPTION,
                                                                     SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                                                                     SchemaCollector.RDF_BAG,
                                                                     SchemaCollector.RDF_LI,
                                                                     SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                     SchemaCollector.RDF_SEQ,
                                                                     SchemaCollector.RDF_LI,
                                                                     SchemaCollector.PDFA_SCHEMA_TYPE_FIELD,
                                                                     SchemaCollector.RDF_SEQ,
                                                                     SchemaCollector.RDF_LI,
                                                                     SchemaCollector.PDFA_SCHEMA_FIELD_DESCRIPTION};
    
    /**
     * Field description paths end in pdfaField:description below one field entry.
     */
    @Deprecated
    private static final XMLElement[] fieldDescriptionLegacyPath = new XMLElement[] { XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                                                                          SchemaCollector.PDFA_SCHEMA_VALUETYPE,
                                                                          SchemaCollector.RDF_SEQ,
                                                                          SchemaCollector.RDF_LI,
                                                                          SchemaCollector.PDFA_SCHEMA_TYPE_FIELD,
                                                                          SchemaCollector.RDF_SEQ,
                                                                          SchemaCollector.RDF_LI,
                                                                          SchemaCollector.PDFA_SCHEMA_FIELD_DESCRIPTION};
    
    
    /**
     * Opens a new PDFAXMPSchema when a schema entry's rdf:li opens and files it when that entry
     * closes. Every schema, property and type collector writes into the schema it opens, and it is
     * the first filter in both chains.
     */
    private final class SchemaFinder extends XMLFinder
    {
        SchemaFinder()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.START_SCHEMA_PATH),
                    true);
        }
        
        /**
         * Legacy constructor. The flag's value is never read; choosing this overload is what
         * selects liPath instead of START_SCHEMA_PATH.
         */
        @Deprecated
        SchemaFinder(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.liPath),
                    true);
        }
        
        /**
         * Acts only on FIND_AFTER_OPEN and FIND_BEFORE_CLOSE. Any other event value changes
         * nothing, and COPYING_NO_CHANGE is returned in every case.
         */
        @Override
        protected int found(String namespaceUri, String localName, int event) throws SAXException
        {
            if( event == XMLSearchPath.FIND_AFTER_OPEN )
            {
                // A fresh object for each entry, so text collected for one schema entry never
                // lands in the next one.
                SchemaCollector.this.currentSchema = new PDFAXMPSchema();
            }
            else if( event == XMLSearchPath.FIND_BEFORE_CLOSE )
            {
                // store the finished schema, merging it into one with the same URI
                if( externalMode || currentSchema.isValid() )
                {
                    // Outside external mode, a schema that fails isValid() is dropped, while
                    // currentSchema is still reset below. If a schema with the same URI is already
                    // filed, the new one is merged into it. For example, when two entries both
                    // carry namespaceURI X, the first is stored and the second is merged into it,
                    // so the map keeps the first object.
                    if( schemas.containsKey( currentSchema.getURI() ) )
                    {
                        schemas.get( currentSchema.getURI() ).mergeSchema( currentSchema );
                    }
                    else
                    {
                        schemas.put( currentSchema.getURI(), currentSchema );
                    }
                }
                
                // Reset on every close, whether or not the schema was filed, so nothing carries
                // over into the next entry.
                SchemaCollector.this.currentSchema = null;
            }
            return COPYING_NO_CHANGE;
        }
    }

    /**
     * Copies the text of the pdfaSchema:schema element into currentSchema's description, so it
     * relies on SchemaFinder having opened that schema.
     */
    private final class SchemaDescriptionCollector extends XMLCharacterCollector
    {
        SchemaDescriptionCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.schemaDescriptionPath),
                    true);
        }
        
        @Deprecated
        SchemaDescriptionCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.schemaDescriptionLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            currentSchema.setDescription( value );
        }
    }

    /**
     * Sets the URI of the open schema. The URI is only read as a map key when the entry closes, so
     * the namespaceURI element may appear before or after the properties and types of that entry.
     */
    private final class SchemaUriCollector extends XMLCharacterCollector
    {
        SchemaUriCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.schemaUriPath),
                    true);
        }
        
        @Deprecated
        SchemaUriCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.schemaUriLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            currentSchema.setURI( value );
        }
    }

    /**
     * Sets the open schema's prefix. In external mode it also records whether the prefix is marked
     * as required.
     */
    private final class SchemaPrefixCollector extends XMLCharacterCollector
    {
        SchemaPrefixCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.schemaPrefixPath),
                    true);
        }
        
        @Deprecated
        SchemaPrefixCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.schemaPrefixLegacyPath),
                    true);
        }
        
        @Override
        protected void collected(String value)
        {
            currentSchema.setPrefix( value );
            
            // check for exernal mode
            if( externalMode )
            {
                // The required attribute is looked up in the pdfaSchema namespace. Calling equals
                // on the literal means a missing attribute (null) simply does not match, and the
                // comparison is case-sensitive, so "True" leaves the flag untouched.
                if( "true".equals( getCurrentAttributes().getValue( PDFA_SCHEMA_URI, "required" ) ) )
                {
                    currentSchema.setPrefixIsRequired( true );
                }
            }

        }
    }
    
    
    /**
     * Repeats SchemaFinder's open/close cycle one level down. Finished properties go into
     * currentSchema, so a property entry must lie inside an open schema entry.
     */
    private final class PropertyFinder extends XMLFinder
    {
        PropertyFinder()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyPath),
                    true);
        }
        
        @Deprecated
        PropertyFinder(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyLegacyPath),
                    true);
        }
        
        @Override
        protected int found(String namespaceUri, String localName, int event) throws SAXException
        {
            if( event == XMLSearchPath.FIND_AFTER_OPEN )
            {
                currentProperty = new PDFAXMPSchema.PDFAXMPProperty();
            }
            else if( event == XMLSearchPath.FIND_BEFORE_CLOSE )
            {
                // add the finished property to the current schema, merging it into one with the same name
                if( externalMode || currentProperty.isValid() )
                {
                    // Properties are matched by name. If currentSchema already holds one with this
                    // name, the new one is folded in through mergeProperty; otherwise it is added.
                    // In external mode, properties that fail isValid() are kept as well.
                    PDFAXMPSchema.PDFAXMPProperty property = currentSchema.getProperty( currentProperty.getName() );
                    if( property != null )
                    {
                        property.mergeProperty( currentProperty );
                    }
                    else
                    {
                        currentSchema.addProperty( currentProperty );
                    }
                }
                
                // Reset whether or not the property was kept, so the next entry starts from a new
                // object.
                currentProperty = null;
            }
            return COPYING_NO_CHANGE;
        }
    }

    /**
     * The name set here is the key used in PropertyFinder's merge lookup when the entry closes.
     */
    private final class PropertyNameCollector extends XMLCharacterCollector
    {
        PropertyNameCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyNamePath),
                    true);
        }
        
        @Deprecated
        PropertyNameCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyNameLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            currentProperty.setName( value );
        }
    }

    /**
     * Copies the text of pdfaProperty:valueType as the property's type.
     */
    private final class PropertyTypeCollector extends XMLCharacterCollector
    {
        PropertyTypeCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyTypePath),
                    true);
        }
        
        @Deprecated
        PropertyTypeCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyTypeLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            currentProperty.setType( value );
        }
    }


    private final class PropertyCategoryCollector extends XMLCharacterCollector
    {
        PropertyCategoryCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyCategoryPath),
                    true);
        }
        
        @Deprecated
        PropertyCategoryCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyCategoryLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            // Category.parse turns the text into a Category. When it returns null, setCategory is
            // skipped and the property keeps whatever category it already had, so unrecognised
            // text is ignored rather than stored.
            PDFAXMPSchema.PDFAXMPProperty.Category category = PDFAXMPSchema.PDFAXMPProperty.Category.parse( value );
            
            if( category != null )
            {
                currentProperty.setCategory( category );
            }
            
        }
    }


    /**
     * Copies the text of pdfaProperty:description into the open property.
     */
    private final class PropertyDescriptionCollector extends XMLCharacterCollector
    {
        PropertyDescriptionCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyDescriptionPath),
                    true);
        }

        @Deprecated
        PropertyDescriptionCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.propertyDescriptionLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            currentProperty.setDescription( value );
        }
    }

    /**
     * Builds one value type for each entry under the schema's pdfaSchema:valueType list and
     * attaches it to currentSchema when the entry closes.
     */
    private final class TypeFinder extends XMLFinder
    {
        TypeFinder()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typePath),
                    true);
        }
        
        @Deprecated
        TypeFinder(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typeLegacyPath),
                    true);
        }
        
        @Override
        protected int found(String namespaceUri, String localName, int event) throws SAXException
        {
            if( event == XMLSearchPath.FIND_AFTER_OPEN )
            {
                currentType = new PDFAXMPSchema.PDFAXMPType();
            }
            else if( event == XMLSearchPath.FIND_BEFORE_CLOSE )
            {
                // add the finished type to the current schema, merging it into one with the same type name
                if( externalMode || currentType.isValid() )
                {
                    // Types are matched by their type name from getType(). An existing type
                    // absorbs the new one through mergeType; otherwise the new type is added to
                    // the schema.
                    PDFAXMPSchema.PDFAXMPType type = currentSchema.getType( currentType.getType() );
                    if( type != null )
                    {
                        type.mergeType( currentType );
                    }
                    else
                    {
                        currentSchema.addType( currentType );
                    }
                }
                
                // Reset whether or not the type was kept; FieldFinder relies on this being
                // non-null only inside a type entry.
                currentType = null;
            }
            return COPYING_NO_CHANGE;
        }
    }

    /**
     * Sets the type name that TypeFinder later uses as the merge key.
     */
    private final class TypeTypeCollector extends XMLCharacterCollector
    {
        TypeTypeCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typeTypePath),
                    true);
        }
        
        @Deprecated
        TypeTypeCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typeTypeLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            currentType.setType( value );
        }
    }

    /**
     * Copies the text of pdfaType:namespaceURI into the open type.
     */
    private final class TypeUriCollector extends XMLCharacterCollector
    {
        TypeUriCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typeUriPath),
                    true);
        }
        
        @Deprecated
        TypeUriCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typeUriLegacyPath),
                    true);
        }
        
        @Override
        protected void collected(String value)
        {
            currentType.setURI( value );
        }
    }
    
    
    /**
     * Sets the open type's prefix. In external mode it also records whether the prefix is marked
     * as required.
     */
    private final class TypePrefixCollector extends XMLCharacterCollector
    {
        TypePrefixCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typePrefixPath),
                    true);
        }
        
        @Deprecated
        TypePrefixCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typePrefixLegacyPath),
                    true);
        }
        
        @Override
        protected void collected(String value)
        {
            currentType.setPrefix( value );
            
            // check for exernal mode
            if( externalMode )
            {
                // The attribute is read in the pdfaSchema namespace (PDFA_SCHEMA_URI), not the
                // pdfaType namespace, just as for schema prefixes. Only the exact value "true"
                // sets the flag.
                if( "true".equals( getCurrentAttributes().getValue( PDFA_SCHEMA_URI, "required" ) ) )
                {
                    currentType.setPrefixIsRequired( true );
                }
            }
        }
    }

    /**
     * Copies the text of pdfaType:description into the open type.
     */
    private final class TypeDescriptionCollector extends XMLCharacterCollector
    {
        TypeDescriptionCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typeDescriptionPath),
                    true);
        }
        
        @Deprecated
        TypeDescriptionCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.typeDescriptionLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            currentType.setDescription( value );
        }
    }

    /**
     * Builds one field for each entry under a type's pdfaType:field list. It hands each finished
     * field to the type that is open at that moment.
     */
    private final class FieldFinder extends XMLFinder
    {
        FieldFinder()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.fieldPath),
                    true);
        }
        
        @Deprecated
        FieldFinder(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.fieldLegacyPath),
                    true);
        }

        @Override
        protected int found(String namespaceUri, String localName, int event) throws SAXException
        {
            if( event == XMLSearchPath.FIND_AFTER_OPEN )
            {
                currentField = new PDFAXMPSchema.PDFAXMPField();
            }
            else if( event == XMLSearchPath.FIND_BEFORE_CLOSE )
            {
                // add the finished field to the current type
                if( externalMode || currentField.isValid() )
                {
                    // Unlike properties and types, fields are appended without any lookup by name,
                    // so nothing here merges two fields of the same name.
                    currentType.addField( currentField );
                }
                
                // Reset whether or not the field was kept.
                currentField = null;
            }
            return COPYING_NO_CHANGE;
        }
    }

    /**
     * Copies the text of pdfaField:name into the open field.
     */
    private final class FieldNameCollector extends XMLCharacterCollector
    {
        FieldNameCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.fieldNamePath),
                    true);
        }
        
        @Deprecated
        FieldNameCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.fieldNameLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            currentField.setName( value );
        }
    }

    /**
     * Copies the text of pdfaField:valueType into the open field.
     */
    private final class FieldValueTypeCollector extends XMLCharacterCollector
    {
        FieldValueTypeCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.fieldValueTypePath),
                    true);
        }
        
        @Deprecated
        FieldValueTypeCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.fieldValueTypeLegacyPath),
                    true);
        }
        
        @Override
        protected void collected(String value)
        {
            currentField.setValueType( value );
        }
    }

    /**
     * Copies the text of pdfaField:description into the open field.
     */
    private final class FieldDescriptionCollector extends XMLCharacterCollector
    {
        FieldDescriptionCollector()
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.fieldDescriptionPath),
                    true);
        }
        
        @Deprecated
        FieldDescriptionCollector(boolean legacy)
        {
            super(new XMLFinder.XMLSearchPath(6, SchemaCollector.fieldDescriptionLegacyPath),
                    true);
        }

        @Override
        protected void collected(String value)
        {
            currentField.setDescription( value );
        }
    }

    /**
     * Read on every entry close and every prefix during the parse, so it has to be set before
     * parsing starts. This class offers no way to switch it back off.
     */
    private boolean externalMode = false;
    
    /**
     * Builds the current-path filter chain with no parent reader.
     */
    public SchemaCollector() throws SAXException
    {
        super();
        initFilterChain();
    }

    /**
     * Passes the reader to XMLFilterImpl as this filter's parent, then builds the same
     * current-path chain.
     */
    public SchemaCollector( final XMLReader parent ) throws SAXException
    {
        super( parent );
        initFilterChain();
    }

    /**
     * The flag's value is never read; using this overload is what selects the legacy path chain.
     */
    @Deprecated
    public SchemaCollector( boolean legacy ) throws SAXException
    {
        super();
        initLegacyFilterChain();
    }

    /**
     * Switches on external mode. Schemas, properties, types and fields that fail isValid() are
     * then kept instead of dropped, and required attributes on schema and type prefixes are
     * recorded.
     */
    public void externalSchemaCollection()
    {
        this.externalMode = true;
    }

    /**
     * Any entity resolution request that reaches this filter ends the parse with a SAXException
     * instead of returning an input source.
     */
    @Override
    public InputSource resolveEntity (final String publicId, final String systemId) throws IOException, SAXException 
    {
        throw new SAXException(" ERROR: SAX Exception: Doctype is disallowed!!");
      }

    
    /**
     * Same order as initFilterChain, but each inner class is built with its legacy constructor, so
     * it matches the legacy paths.
     */
    @Deprecated
    private void initLegacyFilterChain() throws SAXException
    {
        XMLUtils.chainFilters(new XMLFilter[] {new SchemaFinder(true), new SchemaDescriptionCollector(true), new SchemaUriCollector(true),
                    new SchemaPrefixCollector(true), new PropertyFinder(true),
                    new PropertyNameCollector(true), new PropertyTypeCollector(true), new PropertyCategoryCollector(true),
                    new PropertyDescriptionCollector(true), new TypeFinder(true),
                    new TypeTypeCollector(true), new TypeUriCollector(true),
                    new TypePrefixCollector(true),
                    new TypeDescriptionCollector(true), new FieldFinder(true),
                    new FieldNameCollector(true), new FieldValueTypeCollector(true),
                    new FieldDescriptionCollector(true), this},
                true);
    }

    /**
     * Passes 18 inner filters followed by this collector to XMLUtils.chainFilters. The order
     * follows the nesting: each finder comes before the collectors that fill the object it opens,
     * schema before property and type, and type before field. Because the inner classes are not
     * static, they all read and write this instance's current* fields and schemas map.
     */
    private void initFilterChain() throws SAXException
    {
        XMLUtils.chainFilters(new XMLFilter[] {new SchemaFinder(), new SchemaDescriptionCollector(), new SchemaUriCollector(),
                    new SchemaPrefixCollector(), new PropertyFinder(),
                    new PropertyNameCollector(), new PropertyTypeCollector(), new PropertyCategoryCollector(),
                    new PropertyDescriptionCollector(), new TypeFinder(),
                    new TypeTypeCollector(), new TypeUriCollector(),
                    new TypePrefixCollector(),
                    new TypeDescriptionCollector(), new FieldFinder(),
                    new FieldNameCollector(), new FieldValueTypeCollector(),
                    new FieldDescriptionCollector(), this},
                true);
    }
    /**
     * Returns the live map rather than a copy. Changes the caller makes show up in this collector,
     * and later parses add to the map the caller already holds.
     */
    public Map<String,PDFAXMPSchema> getSchemas()
    {
        return this.schemas;
    }
}
