/*
 * Parses XMP metadata through a chain of SAX filters and builds a map of PDF/A extension schema
 * descriptions, each with its properties, its value types and the fields of those types, keyed by
 * schema namespace URI. Finder filters watch for the list items that open a schema, a property, a
 * value type or a field. On open, a finder puts a fresh object in one of the shared current*
 * fields; on close, it stores that object in its parent or in the map and clears the field.
 * Character collectors match longer paths and write element text into whichever current object is
 * open. Callers construct the collector, optionally call externalSchemaCollection(), run the
 * parse, then read getSchemas().
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;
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
 * Listed last in its own filter chain; the map and flags live in this instance and nothing here
 * clears the map, so a reused collector keeps adding schemas from every parse to the same map.
 */
public class SchemaCollector extends XMLFilterImpl
{
  /**
   * Keyed by the text of each schema's namespaceURI; a later schema item with a URI already
   * present is merged into the stored object, so each URI maps to one object however often it
   * appears.
   */
  private Map<String, PDFA2XMPSchema> schemas = new HashMap<String, PDFA2XMPSchema>();
  
  /**
   * Set when a schema list item opens and nulled when it closes; the schema-level collectors and
   * the property and type finders all write into it, and their full paths extend the schema path,
   * so they fire only while it is set.
   */
  private PDFA2XMPSchema currentSchema;
  /**
   * Open property, filled by the property collectors and attached to currentSchema when its rdf:li
   * closes.
   */
  private PDFA2XMPSchema.PDFA2XMPProperty currentProperty;
  /**
   * Open value type; it also receives the fields that FieldFinder closes, so fields rely on it
   * being set while their type item is open.
   */
  private PDFA2XMPSchema.PDFA2XMPType currentType;
  /**
   * Open field, filled by the field collectors and added to currentType when its rdf:li closes.
   */
  private PDFA2XMPSchema.PDFA2XMPField currentField;

  /**
   * RDF namespace; the RDF_* elements match the Description, Bag, Seq and li wrappers that enclose
   * each level of the extension schema description.
   */
  public static final String RDF_URI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
  public static final XMLElement RDF_RDF = new XMLElement(RDF_URI, "RDF");
  public static final XMLElement RDF_DESCRIPTION = new XMLElement(RDF_URI,
      "Description");
  public static final XMLElement RDF_BAG = new XMLElement(RDF_URI, "Bag");
  public static final XMLElement RDF_SEQ = new XMLElement(RDF_URI, "Seq");
  public static final XMLElement RDF_LI = new XMLElement(RDF_URI, "li");
  public static final String RDF_PARSETYPE = "parseType";
  public static final String RDF_PARSETYPE_RESOURCE = "Resource";

  /**
   * Namespace of the schemas container that holds the Bag of schema items.
   */
  public static final String PDFA2_EXTENSION_URI = "http://www.aiim.org/pdfa/ns/extension/";
  public static final XMLElement PDFA2_EXTENSION_SCHEMAS = new XMLElement(
      PDFA2_EXTENSION_URI, "schemas");

  /**
   * Namespace of schema-level elements; it is also where the "required" attribute is looked up,
   * for schema prefixes and for type prefixes alike.
   */
  public static final String PDFA2_SCHEMA_URI = "http://www.aiim.org/pdfa/ns/schema#";
  public static final XMLElement PDFA2_SCHEMA_SCHEMA = new XMLElement(
      PDFA2_SCHEMA_URI, "schema");
  public static final XMLElement PDFA2_SCHEMA_NAMESPACEURI = new XMLElement(
      PDFA2_SCHEMA_URI, "namespaceURI");
  public static final XMLElement PDFA2_SCHEMA_PREFIX = new XMLElement(
      PDFA2_SCHEMA_URI, "prefix");
  public static final XMLElement PDFA2_SCHEMA_PROPERTY = new XMLElement(
      PDFA2_SCHEMA_URI, "property");
  public static final XMLElement PDFA2_SCHEMA_VALUETYPE = new XMLElement(
      PDFA2_SCHEMA_URI, "valueType");

  /**
   * Namespace of the name, valueType, category and description elements inside each property item.
   */
  public static final String PDFA2_SCHEMA_PROPERTY_URI = "http://www.aiim.org/pdfa/ns/property#";
  public static final XMLElement PDFA2_SCHEMA_PROPERTY_NAME = new XMLElement(
      PDFA2_SCHEMA_PROPERTY_URI, "name");
  public static final XMLElement PDFA2_SCHEMA_PROPERTY_TYPE = new XMLElement(
      PDFA2_SCHEMA_PROPERTY_URI, "valueType");
  public static final XMLElement PDFA2_SCHEMA_PROPERTY_CATEGORY = new XMLElement(
      PDFA2_SCHEMA_PROPERTY_URI, "category");
  public static final XMLElement PDFA2_SCHEMA_PROPERTY_DESCRIPTION = new XMLElement(
      PDFA2_SCHEMA_PROPERTY_URI, "description");

  /**
   * Namespace of the elements describing a value type inside a schema's valueType sequence.
   */
  public static final String PDFA2_SCHEMA_TYPE_URI = "http://www.aiim.org/pdfa/ns/type#";
  public static final XMLElement PDFA2_SCHEMA_TYPE_TYPE = new XMLElement(
      PDFA2_SCHEMA_TYPE_URI, "type");
  public static final XMLElement PDFA2_SCHEMA_TYPE_NAMESPACEURI = new XMLElement(
      PDFA2_SCHEMA_TYPE_URI, "namespaceURI");
  public static final XMLElement PDFA2_SCHEMA_TYPE_PREFIX = new XMLElement(
      PDFA2_SCHEMA_TYPE_URI, "prefix");
  public static final XMLElement PDFA2_SCHEMA_TYPE_DESCRIPTION = new XMLElement(
      PDFA2_SCHEMA_TYPE_URI, "description");
  public static final XMLElement PDFA2_SCHEMA_TYPE_FIELD = new XMLElement(
      PDFA2_SCHEMA_TYPE_URI, "field");

  /**
   * Namespace of the elements describing one field of a value type.
   */
  public static final String PDFA2_SCHEMA_FIELD_URI = "http://www.aiim.org/pdfa/ns/field#";
  public static final XMLElement PDFA2_SCHEMA_FIELD_NAME = new XMLElement(
      PDFA2_SCHEMA_FIELD_URI, "name");
  public static final XMLElement PDFA2_SCHEMA_FIELD_VALUETYPE = new XMLElement(
      PDFA2_SCHEMA_FIELD_URI, "valueType");
  public static final XMLElement PDFA2_SCHEMA_FIELD_DESCRIPTION = new XMLElement(
      PDFA2_SCHEMA_FIELD_URI, "description");

  /* Paths */
  protected static final XMLElement[] START_SCHEMA_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI };
  /**
   * Legacy start path: the wildcard then a bare rdf:li, so the legacy schema finder keys on the
   * final rdf:li alone instead of the full rdf:RDF/Description/schemas/Bag chain.
   */
  @Deprecated
  private static final XMLElement[] LI_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI };

  /**
   * Every full path below begins with the same elements as START_SCHEMA_PATH, so it matches only
   * inside one schema list item; this one ends at the schema element, whose text becomes the
   * schema description.
   */
  private static final XMLElement[] SCHEMA_ELEMENT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_SCHEMA };
  /**
   * Legacy short paths keep only the wildcard, rdf:li and the tail, so the same tail matches under
   * any rdf:li.
   */
  @Deprecated
  private static final XMLElement[] SCHEMA_ELEMENT_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_SCHEMA };

  /**
   * Text of namespaceURI becomes the schema URI and therefore its key in the map.
   */
  private static final XMLElement[] SCHEMA_NAMESPACE_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_NAMESPACEURI };
  @Deprecated
  private static final XMLElement[] SCHEMA_NAMESPACE_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_NAMESPACEURI };

  /**
   * Text of the prefix element; an attribute on it can also mark the prefix as required in
   * external mode.
   */
  private static final XMLElement[] SCHEMA_PREFIX_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_PREFIX };
  @Deprecated
  private static final XMLElement[] SCHEMA_PREFIX_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_PREFIX };

  /**
   * Each rdf:li in the Seq under the schema's property element is one property, e.g.
   * schemas/Bag/li/property/Seq/li, wrapped in rdf:RDF/Description.
   */
  private static final XMLElement[] PROPERTY_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI };
  @Deprecated
  private static final XMLElement[] PROPERTY_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI };

  /**
   * Property name, the key PropertyFinder uses to find an existing property of the same name to
   * merge into.
   */
  private static final XMLElement[] PROPERTY_NAME_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_PROPERTY_NAME };
  @Deprecated
  private static final XMLElement[] PROPERTY_NAME_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_PROPERTY_NAME };

  /**
   * Value type name of a property, stored as text.
   */
  private static final XMLElement[] PROPERTY_TYPE_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_PROPERTY_TYPE };
  @Deprecated
  private static final XMLElement[] PROPERTY_TYPE_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_PROPERTY_TYPE };

  /**
   * Category text, kept only when Category.parse recognises it.
   */
  private static final XMLElement[] PROPERTY_CATEGORY_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_PROPERTY_CATEGORY };
  @Deprecated
  private static final XMLElement[] PROPERTY_CATEGORY_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_PROPERTY_CATEGORY };

  /**
   * Free-text description of a property.
   */
  private static final XMLElement[] PROPERTY_DESCRIPTION_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI,
      PDFA2_SCHEMA_PROPERTY_DESCRIPTION };
  @Deprecated
  private static final XMLElement[] PROPERTY_DESCRIPTION_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_PROPERTY, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_PROPERTY_DESCRIPTION };

  /**
   * Value types sit in their own Seq under the schema's valueType element, beside the property
   * Seq, and each rdf:li there is one type.
   */
  private static final XMLElement[] PROPERTY_VALUETYPE_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI };
  @Deprecated
  private static final XMLElement[] PROPERTY_VALUETYPE_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI };

  /**
   * Type name, used by TypeFinder as the lookup key for merging duplicate types within a schema.
   */
  private static final XMLElement[] TYPE_TYPE_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_TYPE };
  @Deprecated
  private static final XMLElement[] TYPE_TYPE_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_TYPE };

  /**
   * Namespace URI text of a value type.
   */
  private static final XMLElement[] TYPE_NAMESPACE_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_NAMESPACEURI };
  @Deprecated
  private static final XMLElement[] TYPE_NAMESPACE_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_NAMESPACEURI };

  /**
   * Prefix text of a value type; it may also carry the required attribute.
   */
  private static final XMLElement[] TYPE_PREFIX_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_PREFIX };
  @Deprecated
  private static final XMLElement[] TYPE_PREFIX_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_PREFIX };

  /**
   * Description text of a value type.
   */
  private static final XMLElement[] TYPE_DESCRIPTION_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_DESCRIPTION };
  @Deprecated
  private static final XMLElement[] TYPE_DESCRIPTION_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_DESCRIPTION };

  /**
   * Fields nest one level deeper: each rdf:li in the Seq under a type item's field element is one
   * field.
   */
  private static final XMLElement[] TYPE_FIELD_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_FIELD,
      RDF_SEQ, RDF_LI };
  /**
   * These legacy field paths start at valueType right after the wildcard, with no rdf:li before
   * it.
   */
  @Deprecated
  private static final XMLElement[] TYPE_FIELD_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_FIELD,
      RDF_SEQ, RDF_LI };

  /**
   * Name of a field.
   */
  private static final XMLElement[] FIELD_NAME_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_FIELD,
      RDF_SEQ, RDF_LI, PDFA2_SCHEMA_FIELD_NAME };
  @Deprecated
  private static final XMLElement[] FIELD_NAME_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_FIELD,
      RDF_SEQ, RDF_LI, PDFA2_SCHEMA_FIELD_NAME };

  /**
   * Value type name of a field.
   */
  private static final XMLElement[] FIELD_VALUETYPE_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_FIELD,
      RDF_SEQ, RDF_LI, PDFA2_SCHEMA_FIELD_VALUETYPE };
  @Deprecated
  private static final XMLElement[] FIELD_VALUETYPE_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_FIELD,
      RDF_SEQ, RDF_LI, PDFA2_SCHEMA_FIELD_VALUETYPE };

  /**
   * Description of a field.
   */
  private static final XMLElement[] FIELD_DESCRIPTION_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE, RDF_RDF,
      RDF_DESCRIPTION, PDFA2_EXTENSION_SCHEMAS, RDF_BAG, RDF_LI,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_FIELD,
      RDF_SEQ, RDF_LI, PDFA2_SCHEMA_FIELD_DESCRIPTION };
  @Deprecated
  private static final XMLElement[] FIELD_DESCRIPTION_SHORT_PATH = new XMLElement[] {
      XMLFinder.XMLSearchPath.WILDCARD_ZERO_OR_MORE,
      PDFA2_SCHEMA_VALUETYPE, RDF_SEQ, RDF_LI, PDFA2_SCHEMA_TYPE_FIELD,
      RDF_SEQ, RDF_LI, PDFA2_SCHEMA_FIELD_DESCRIPTION };

  /**
   * Opens and closes schema objects at each schema list item and files them into the map.
   */
  private final class SchemaFinder extends XMLFinder
  {

    SchemaFinder()
    {
      // Both constructor arguments go straight to XMLFinder; the search path is what decides which
      // elements trigger found().
      super(new XMLSearchPath(6, START_SCHEMA_PATH), true);
    }

    /**
     * The boolean is never read; it only selects the legacy LI_PATH.
     */
    @Deprecated
    SchemaFinder(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, LI_PATH), true);
    }

    @Override
    protected int found(String namespaceURI, String localname, int mode)
        throws SAXException
    {
      // A fresh object per item means text from one schema item never leaks into the next.
      if (mode == XMLSearchPath.FIND_AFTER_OPEN)
      {
        currentSchema = new PDFA2XMPSchema();
      }
      else if (mode == XMLSearchPath.FIND_BEFORE_CLOSE)
      {
        // Incomplete schemas are dropped unless external collection is on, in which case every
        // schema item is kept whatever isValid() says.
        if (externalCollection || currentSchema.isValid())
        {
          // Two items with the same URI, the first listing property p1 and the second p2, end as
          // one map entry: the second is merged into the first object and then discarded.
          if (schemas.containsKey(currentSchema.getURI()))
          {
            schemas.get(currentSchema.getURI()).mergeSchema(currentSchema);
          }
          else
          {
            schemas.put(currentSchema.getURI(), currentSchema);
          }
        }
        // Cleared so that nothing set later can land in a schema that is already stored.
        currentSchema = null;
      }
      // Returns COPYING_NO_CHANGE for every mode, open and close alike.
      return COPYING_NO_CHANGE;
    }
  }

  /**
   * Collects the text of the schema element inside an open schema item.
   */
  private final class SchemaDescriptionCollector extends
      XMLCharacterCollector
  {

    SchemaDescriptionCollector()
    {
      super(new XMLSearchPath(6, SCHEMA_ELEMENT_PATH), true);
    }

    @Deprecated
    SchemaDescriptionCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, SCHEMA_ELEMENT_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      // Passes the text on exactly as the base collector delivers it.
      currentSchema.setDescription(chars);
    }

  }

  /**
   * Collects the schema namespace URI.
   */
  private final class SchemaUriCollector extends XMLCharacterCollector
  {

    SchemaUriCollector()
    {
      super(new XMLSearchPath(6, SCHEMA_NAMESPACE_PATH), true);
    }

    @Deprecated
    SchemaUriCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, SCHEMA_NAMESPACE_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
        // The key is read only when the item closes, so the namespaceURI element may appear
        // anywhere inside the item.
        currentSchema.setURI(chars);
    }

  }

  /**
   * Collects the schema prefix and, in external mode, whether it is required.
   */
  private final class SchemaPrefixCollector extends
      XMLCharacterCollector
  {

    SchemaPrefixCollector()
    {
      super(new XMLSearchPath(6, SCHEMA_PREFIX_PATH), true);
    }

    @Deprecated
    SchemaPrefixCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, SCHEMA_PREFIX_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentSchema.setPrefix(chars);
      // Prefix may be required
      if (externalCollection && "true".equals(getCurrentAttributes().getValue(PDFA2_SCHEMA_URI, "required")))
      {
        currentSchema.setPrefixIsRequired(true);
      }
    }

  }

  /**
   * Builds one property per rdf:li of the property Seq and attaches it to the open schema.
   */
  private final class PropertyFinder extends XMLFinder
  {

    PropertyFinder()
    {
      super(new XMLSearchPath(6, PROPERTY_PATH), true);
    }

    @Deprecated
    PropertyFinder(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, PROPERTY_SHORT_PATH), true);
    }

    @Override
    protected int found(String namespaceURI, String localname, int mode)
        throws SAXException
    {
      if (mode == XMLSearchPath.FIND_AFTER_OPEN)
      {
        currentProperty = new PDFA2XMPSchema.PDFA2XMPProperty();
      }
      else if (mode == XMLSearchPath.FIND_BEFORE_CLOSE)
      {
        // Same validity gate as for schemas: external mode keeps even properties that fail
        // isValid().
        if (externalCollection || currentProperty.isValid())
        {
          // Two items named "a" in one schema give one property: the later one is merged into the
          // first one added.
          PDFA2XMPSchema.PDFA2XMPProperty property = currentSchema.getProperty(currentProperty.getName());
          if (property != null)
          {
            property.mergeProperty(currentProperty);
          }
          else
          {
            currentSchema.addProperty(currentProperty);
          }
        }
        // Cleared so the next property item starts from a new object.
        currentProperty = null;
      }
      return COPYING_NO_CHANGE;
    }
  }

  /**
   * Collects the property name that drives merging.
   */
  private final class PropertyNameCollector extends
      XMLCharacterCollector
  {

    PropertyNameCollector()
    {
      super(new XMLSearchPath(6, PROPERTY_NAME_PATH), true);
    }

    @Deprecated
    PropertyNameCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, PROPERTY_NAME_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentProperty.setName(chars);
    }

  }

  /**
   * Collects the property value type text.
   */
  private final class PropertyTypeCollector extends
      XMLCharacterCollector
  {

    PropertyTypeCollector()
    {
      super(new XMLSearchPath(6, PROPERTY_TYPE_PATH), true);
    }

    @Deprecated
    PropertyTypeCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, PROPERTY_TYPE_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentProperty.setType(chars);
    }

  }

  /**
   * Collects the property category.
   */
  private final class PropertyCategoryCollector extends
      XMLCharacterCollector
  {

    PropertyCategoryCollector()
    {
      super(new XMLSearchPath(6, PROPERTY_CATEGORY_PATH), true);
    }

    @Deprecated
    PropertyCategoryCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, PROPERTY_CATEGORY_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      PDFA2XMPSchema.PDFA2XMPProperty.Category cat = null;
      // Unrecognised category text makes parse return null, and the property keeps whatever
      // category it already had.
      if ((cat = PDFA2XMPSchema.PDFA2XMPProperty.Category.parse(chars)) != null)
      {
        currentProperty.setCategory(cat);
      }
    }

  }

  /**
   * Collects the property description.
   */
  private final class PropertyDescriptionCollector extends
      XMLCharacterCollector
  {

    PropertyDescriptionCollector()
    {
      super(new XMLSearchPath(6, PROPERTY_DESCRIPTION_PATH), true);
    }

    @Deprecated
    PropertyDescriptionCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, PROPERTY_DESCRIPTION_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentProperty.setDescription(chars);
    }

  }
  
  /**
   * Builds one value type per rdf:li of the schema's valueType Seq; types hang off the schema, not
   * off any property.
   */
  private final class TypeFinder extends XMLFinder
  {

    TypeFinder()
    {
      super(new XMLSearchPath(6, PROPERTY_VALUETYPE_PATH), true);
    }

    @Deprecated
    TypeFinder(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, PROPERTY_VALUETYPE_SHORT_PATH), true);
    }

    @Override
    protected int found(String namespaceURI, String localname, int mode)
        throws SAXException
    {
      if (mode == XMLSearchPath.FIND_AFTER_OPEN)
      {
        currentType = new PDFA2XMPSchema.PDFA2XMPType();
      }
      else if (mode == XMLSearchPath.FIND_BEFORE_CLOSE)
      {
        // External mode keeps types that fail isValid().
        if (externalCollection || currentType.isValid())
        {
          // Looked up by type name, so a repeated type name within one schema merges into the
          // first type rather than adding a second.
          PDFA2XMPSchema.PDFA2XMPType type = currentSchema.getType(currentType.getType());
          if (type != null)
          {
            type.mergeType(currentType);
          }
          else
          {
            currentSchema.addType(currentType);
          }
        }
        // Cleared so that fields closing later cannot reach a type that is already stored.
        currentType = null;
      }
      return COPYING_NO_CHANGE;
    }
  }

  /**
   * Collects the type name used as its lookup key.
   */
  private final class TypeTypeCollector extends
      XMLCharacterCollector
  {

    TypeTypeCollector()
    {
      super(new XMLSearchPath(6, TYPE_TYPE_PATH), true);
    }

    @Deprecated
    TypeTypeCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, TYPE_TYPE_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentType.setType(chars);
    }

  }
  
  /**
   * Collects the namespace URI of a value type.
   */
  private final class TypeUriCollector extends XMLCharacterCollector
  {

    TypeUriCollector()
    {
      super(new XMLSearchPath(6, TYPE_NAMESPACE_PATH), true);
    }

    @Deprecated
    TypeUriCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, TYPE_NAMESPACE_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
        currentType.setURI(chars);
    }

  }

  /**
   * Collects the type prefix and, in external mode, whether it is required.
   */
  private final class TypePrefixCollector extends
      XMLCharacterCollector
  {

    TypePrefixCollector()
    {
      super(new XMLSearchPath(6, TYPE_PREFIX_PATH), true);
    }

    @Deprecated
    TypePrefixCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, TYPE_PREFIX_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentType.setPrefix(chars);
      // Prefix may be required
      if (externalCollection && "true".equals(getCurrentAttributes().getValue(PDFA2_SCHEMA_URI, "required")))
      {
        currentType.setPrefixIsRequired(true);
      }
    }

  }

  /**
   * Collects the description of a value type.
   */
  private final class TypeDescriptionCollector extends
      XMLCharacterCollector
  {

    TypeDescriptionCollector()
    {
      super(new XMLSearchPath(6, TYPE_DESCRIPTION_PATH), true);
    }

    @Deprecated
    TypeDescriptionCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, TYPE_DESCRIPTION_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentType.setDescription(chars);
    }

  }
  
  /**
   * Builds one field per rdf:li in a type's field Seq and adds it to the open type.
   */
  private final class FieldFinder extends XMLFinder
  {

    FieldFinder()
    {
      super(new XMLSearchPath(6, TYPE_FIELD_PATH), true);
    }

    @Deprecated
    FieldFinder(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, TYPE_FIELD_SHORT_PATH), true);
    }

    @Override
    protected int found(String namespaceURI, String localname, int mode)
        throws SAXException
    {
      if (mode == XMLSearchPath.FIND_AFTER_OPEN)
      {
        currentField = new PDFA2XMPSchema.PDFA2XMPField();
      }
      else if (mode == XMLSearchPath.FIND_BEFORE_CLOSE)
      {
        // Fields are added without any name lookup, so two fields with the same name are both
        // added to the type.
        if (externalCollection || currentField.isValid())
        {
          currentType.addField(currentField);
        }
        // Cleared so the next field item starts from a new object.
        currentField = null;
      }
      return COPYING_NO_CHANGE;
    }
  }

  /**
   * Collects the field name.
   */
  private final class FieldNameCollector extends
      XMLCharacterCollector
  {

    FieldNameCollector()
    {
      super(new XMLSearchPath(6, FIELD_NAME_PATH), true);
    }

    @Deprecated
    FieldNameCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, FIELD_NAME_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentField.setName(chars);
    }

  }

  /**
   * Collects the field value type.
   */
  private final class FieldValueTypeCollector extends
      XMLCharacterCollector
  {

    FieldValueTypeCollector()
    {
      super(new XMLSearchPath(6, FIELD_VALUETYPE_PATH), true);
    }

    @Deprecated
    FieldValueTypeCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, FIELD_VALUETYPE_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentField.setValueType(chars);
    }

  }
  
  /**
   * Collects the field description.
   */
  private final class FieldDescriptionCollector extends
      XMLCharacterCollector
  {

    FieldDescriptionCollector()
    {
      super(new XMLSearchPath(6, FIELD_DESCRIPTION_PATH), true);
    }

    @Deprecated
    FieldDescriptionCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
    {
      super(new XMLSearchPath(6, FIELD_DESCRIPTION_SHORT_PATH), true);
    }

    @Override
    protected void collected(String chars)
    {
      currentField.setDescription(chars);
    }

  }

  /**
   * False by default; it is read at every item close and at every prefix, so setting it after a
   * parse has begun affects only items handled afterwards, and nothing here resets it.
   */
  private boolean externalCollection = false;

  /**
   * No parent reader is supplied; the filter chain is built at once, so construction fails with
   * SAXException if chaining fails.
   */
  public SchemaCollector() throws SAXException
  {
    super();
    buildFilterChain();
  }

  /**
   * Same as the no-argument constructor, but with the given reader as parent.
   */
  public SchemaCollector(XMLReader xmlReader) throws SAXException
  {
    super(xmlReader);
    buildFilterChain();
  }

  /**
   * 
   * @deprecated Builds the filter chain with the legacy short search paths.
   * @throws SAXException
   *           if an error occurs building the filter chain
   */
  @Deprecated
  public SchemaCollector(boolean ignoredToBuildWithVersion_2_0_16_OrPrevious)
      throws SAXException
  {
    // The boolean is never read; only the legacy chain of short paths is built.
    super();
    buildLegacyFilterChain();
  }

  /**
   * Turns on external mode: invalid schemas, properties, types and fields are kept, and prefix
   * "required" attributes are honoured; call it before parsing.
   */
  public void externalSchemaCollection()
  {
    this.externalCollection = true;
  }

  private void buildLegacyFilterChain() throws SAXException
  {
    // The array lists each level's finder ahead of that level's collectors, schema before property
    // and type, and type before field, and ends with this collector.
    XMLUtils.chainFilters(
        new XMLFilter[] {
            new SchemaFinder(true),
            new SchemaDescriptionCollector(true),
            new SchemaUriCollector(true),
            new SchemaPrefixCollector(true),
            new PropertyFinder(true),
            new PropertyNameCollector(true),
            new PropertyTypeCollector(true),
            new PropertyCategoryCollector(true),
            new PropertyDescriptionCollector(true),
            new TypeFinder(true),
            new TypeTypeCollector(true),
            new TypeUriCollector(true),
            new TypePrefixCollector(true),
            new TypeDescriptionCollector(true),
            new FieldFinder(true),
            new FieldNameCollector(true),
            new FieldValueTypeCollector(true),
            new FieldDescriptionCollector(true),
            this
        }, true);
  }

  private void buildFilterChain() throws SAXException
  {
    // Same order as the legacy chain, but every filter uses the full path rooted at rdf:RDF.
    XMLUtils.chainFilters(
        new XMLFilter[] {
            new SchemaFinder(),
            new SchemaDescriptionCollector(),
            new SchemaUriCollector(),
            new SchemaPrefixCollector(),
            new PropertyFinder(),
            new PropertyNameCollector(),
            new PropertyTypeCollector(),
            new PropertyCategoryCollector(),
            new PropertyDescriptionCollector(),
            new TypeFinder(),
            new TypeTypeCollector(),
            new TypeUriCollector(),
            new TypePrefixCollector(),
            new TypeDescriptionCollector(),
            new FieldFinder(),
            new FieldNameCollector(),
            new FieldValueTypeCollector(),
            new FieldDescriptionCollector(),
            this
        }, true);
  }

  /**
   * Returns the live map, not a copy, so changes made by the caller and by later parses show up on
   * both sides; it is empty if no schema item was stored.
   */
  public Map<String, PDFA2XMPSchema> getSchemas()
  {
    return schemas;
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId)
      throws SAXException, IOException
  {
    // Any request to resolve an external entity, such as an external DTD, aborts the parse with
    // this exception instead of loading it.
    throw new SAXException(
        " ERROR: SAX Exception: Doctype is disallowed!!");
  }

}
