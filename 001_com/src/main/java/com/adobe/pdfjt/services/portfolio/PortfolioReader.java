package com.adobe.pdfjt.services.portfolio;

import com.adobe.agl.util.ULocale;
import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.ucf.UCFContainer;
import com.adobe.internal.ucf.UCFException;
import com.adobe.internal.ucf.UCFFile;
import com.adobe.internal.ucf.UCFInvalidStateException;
import com.adobe.internal.ucf.UCFOpenOptions;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionField;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionFieldType;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionNavigator;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionNavigatorStringsTree;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionResourcesTree;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionSWFLoadType;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionSchema;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionSplit;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionView;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFPortableCollection;
import com.adobe.pdfjt.xml.XMLElement;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * ----------------------------------------------------------------------------------------------
 * Use embedNavigator() to embed a navigator package into a PDF portable collection. The
 * navigator, its resources, its strings, the initial fields and the initial split are set on the
 * given collection. embedNavigator() replaces any navigator already set on the collection.
 * 
 * ----------------------------------------------------------------------------------------------
 */
public class PortfolioReader extends NavigatorConstants
{

   /**
    * --------------------------------------------------------------------------------------------
    * Empty constructor.
    * --------------------------------------------------------------------------------------------
    */
   private PortfolioReader()
   {
   }

   /**
    * --------------------------------------------------------------------------------------------
    * This SAX Handler handles the default navigator xml file.
    * --------------------------------------------------------------------------------------------
    */
   static class NavigatorHandler extends XMLFilterImpl
   {
      /**
       * ----------------------------------------------------------------------------------------
       * Class constructor
       * ----------------------------------------------------------------------------------------
       */
      NavigatorHandler()
      {
         // Keys are lower case because the split direction is looked up in lower case.
         directionNames.put("horizontal", ASName.k_H);
         directionNames.put("vertical", ASName.k_V);
         directionNames.put("none", ASName.k_N);
      }

      private static final XMLElement navigatorElement = new XMLElement(
              "http://ns.adobe.com/pdf/navigator/2007", "navigator", true);
      private static final XMLElement nameElement = new XMLElement("http://ns.adobe.com/pdf/navigator/2007",
              "name", true);
      private static final XMLElement descriptionElement = new XMLElement(
              "http://ns.adobe.com/pdf/navigator/2007", "description", true);
      private static final XMLElement categoryElement = new XMLElement(
              "http://ns.adobe.com/pdf/navigator/2007", "category", true);
      private static final XMLElement iconElement = new XMLElement("http://ns.adobe.com/pdf/navigator/2007",
              "icon", true);
      private static final XMLElement localesElement = new XMLElement(
              "http://ns.adobe.com/pdf/navigator/2007", "locales", true);
      private static final XMLElement initialFieldsElement = new XMLElement(
              "http://ns.adobe.com/pdf/navigator/2007", "initialFields", true);
      private static final XMLElement initialViewElement = new XMLElement(
              "http://ns.adobe.com/pdf/navigator/2007", "initialView", true);
      private static final XMLElement localeElement = new XMLElement("http://ns.adobe.com/pdf/navigator/2007",
              "locale", true);
      private static final XMLElement fieldElement = new XMLElement("http://ns.adobe.com/pdf/navigator/2007",
              "field", true);
      private static final XMLElement displayNameElement = new XMLElement(
              "http://ns.adobe.com/pdf/navigator/2007", "displayName", true);

      private String navigatorSrc;
      private String navigatorId;
      private String loadAs;
      private String navigatorVersion;
      private String apiVersion;
      private String nameSID;
      private String name;
      private String descriptionSID;
      private String description;
      private String categorySID;
      private String category;
      private boolean readingText = false;
      private char[] textBuffer;
      private String iconSrc;
      private String localesSrc;
      private boolean inLocales = false;
      private TreeMap<String, String> localeMap;
      private boolean inFields = false;
      private boolean inField = false;
      private ArrayList<FieldEntry> fields;
      private FieldEntry currentField = null;
      private String splitDirection = null;
      private String splitPosition = null;
      /**
       * Package-visible so buildSplit can map direction names. Filled per instance by the
       * constructor.
       */
      Map<String, ASName> directionNames = new HashMap<String, ASName>();
      private boolean foundNavigator = false;

      /**
       * ----------------------------------------------------------------------------------------
       * This inner class defines an initial field entry.
       * ----------------------------------------------------------------------------------------
       */
      private static class FieldEntry
      {
         /**
          * fieldTypes is static and is only filled here. It stays empty until the first FieldEntry
          * is built. Repeated puts store the same pairs again, so building more entries changes
          * nothing.
          */
         FieldEntry(String name, String type, String visible, String editable)
         {
            /* Keys are lower case because the field type is looked up in lower case */
            fieldTypes.put("text", PDFCollectionFieldType.text);
            fieldTypes.put("date", PDFCollectionFieldType.date);
            fieldTypes.put("number", PDFCollectionFieldType.number);
            fieldTypes.put("filename", PDFCollectionFieldType.file);
            fieldTypes.put("desc", PDFCollectionFieldType.Desc);
            fieldTypes.put("moddate", PDFCollectionFieldType.ModDate);
            fieldTypes.put("creationdate", PDFCollectionFieldType.CreationDate);
            fieldTypes.put("size", PDFCollectionFieldType.size);
            fieldTypes.put("compressedsize", PDFCollectionFieldType.compressedSize);
            setName(name);
            setType(type);
            setVisible(visible);
            setEditable(editable);
         }

         void setName(String name)
         {
            this.name = name;
         }

         String getName()
         {
            return name;
         }

         void setType(String type)
         {
            this.type = type;
         }

         String getType()
         {
            return type;
         }

         void setVisible(String visible)
         {
            this.visible = visible;
         }

         String getVisible()
         {
            return visible;
         }

         void setEditable(String editable)
         {
            this.editable = editable;
         }

         String getEditable()
         {
            return editable;
         }

         void setDisplayNameSID(String displayNameSID)
         {
            this.displayNameSID = displayNameSID;
         }

         String getDisplayNameSID()
         {
            return displayNameSID;
         }

         void setDisplayName(String displayName)
         {
            this.displayName = displayName;
         }

         String getDisplayName2()
         {
            return displayName;
         }

         private String name;
         private String type;
         private String visible;
         private String editable;
         private String displayNameSID;
         private String displayName;
         private static final Map<String, PDFCollectionFieldType> fieldTypes =
                 new HashMap<String, PDFCollectionFieldType>();
      }

      /**
       * ----------------------------------------------------------------------------------------
       * Verify that we found the navigator tag.
       * 
       * @return true if the navigator tag was found.
       * ----------------------------------------------------------------------------------------
       */
      public boolean isValid()
      {
         return foundNavigator;
      }

      /**
       * ----------------------------------------------------------------------------------------
       * Callback used by SAX to handle the start of an element.
       * 
       * @param uri
       *           - The URI.
       * @param localName
       *           - The local name (without prefix), or the empty string if Namespace processing is
       *           not being performed.
       * @param name
       *           - The qualified name (with prefix), or the empty string if qualified names are
       *           not available.
       * @param atts
       *           - The attributes attached to the element. If there are no attributes, it shall be
       *           an empty Attributes object.
       * @throws SAXException
       *            A SAX exception, possibly wrapping another exception.
       * ----------------------------------------------------------------------------------------
       */
      @Override
      public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException
      {
         if (navigatorElement.matches(uri, localName))
         {
            foundNavigator = true;
            setNavigatorSrc(atts.getValue("src"));
            navigatorId = atts.getValue("id");
            loadAs = atts.getValue("loadAs");
            navigatorVersion = atts.getValue("version");
            apiVersion = atts.getValue("apiVersion");
         }
         else if (nameElement.matches(uri, localName))
         {
            // With an sID the text content is not read. The value is looked up by that key in the
            // strings file when the navigator is built.
            nameSID = atts.getValue("sID");
            if (nameSID == null)
            {
               readingText = true;
            }
         }
         else if (descriptionElement.matches(uri, localName))
         {
            descriptionSID = atts.getValue("sID");
            if (descriptionSID == null)
            {
               readingText = true;
            }
         }
         else if (categoryElement.matches(uri, localName))
         {
            categorySID = atts.getValue("sID");
            if (categorySID == null)
            {
               readingText = true;
            }
         }
         else if (iconElement.matches(uri, localName))
         {
            setIconSrc(atts.getValue("src"));
         }
         else if (localesElement.matches(uri, localName))
         {
            // With a src attribute the inline map stays null and inLocales is cleared, so any
            // locale children are skipped by the guard on the next branch.
            localesSrc = atts.getValue("src");
            if (localesSrc == null)
            {
               inLocales = true;
               localeMap = new TreeMap<String, String>();
            }
            else
            {
               inLocales = false;
            }
         }
         else if (localeElement.matches(uri, localName) && inLocales)
         {
            String id = atts.getValue("id");
            String src = atts.getValue("strings");
            if (id != null && src != null)
            {
               // A duplicate locale id replaces the earlier path.
               localeMap.put(id, src);
            }
         }
         else if (initialFieldsElement.matches(uri, localName))
         {
            inFields = true;
            fields = new ArrayList<FieldEntry>();
         }
         else if (fieldElement.matches(uri, localName) && inFields)
         {
            inField = true;
            String fieldName = atts.getValue("name");
            String fieldType = atts.getValue("type");
            String visible = atts.getValue("visible");
            String editable = atts.getValue("editable");
            currentField = new FieldEntry(fieldName, fieldType, visible, editable);
         }
         else if (displayNameElement.matches(uri, localName) && inField)
         {
            // An sID here means the label comes from the strings file, so the element's own text
            // is ignored.
            String sID = atts.getValue("sID");
            if (sID == null)
            {
               readingText = true;
            }
            else
            {
               currentField.setDisplayNameSID(sID);
            }
         }
         else if (initialViewElement.matches(uri, localName))
         {
            splitDirection = atts.getValue("splitDirection");
            splitPosition = atts.getValue("splitPosition");
         }
         // Every event is forwarded so any downstream filter still sees the full document.
         super.startElement(uri, localName, name, atts);
      }

      /**
       * ----------------------------------------------------------------------------------------
       * Handles a chunk of characters and processes them.
       * 
       * @param ch
       *           - The characters from the XML document.
       * @param start
       *           - The start position in the array.
       * @param size
       *           - The number of characters to read from the array.
       * @throws SAXException
       *            A SAX exception, possibly wrapping another exception.
       * ----------------------------------------------------------------------------------------
       */
      @Override
      public void characters(char[] ch, int start, int size) throws SAXException
      {
         int len;
         int offset;

         // SAX may deliver one text node in several chunks, so the buffer grows by concatenation.
         // Chunks of 3 and 4 characters give a 7-character buffer. Only elements without an sID
         // set readingText.
         if (readingText)
         {
            // The count is clamped so the copy never reads past the end of ch.
            len = Math.min(size, ch.length - start);
            offset = textBuffer != null ? textBuffer.length : 0;
            final char[] newBuffer = new char[offset + len];
            if (textBuffer != null)
            {
               System.arraycopy(textBuffer, 0, newBuffer, 0, offset);
            }
            for (int i = 0; i < len; i++)
            {
               newBuffer[offset + i] = ch[start + i];
            }
            textBuffer = newBuffer;
         }
         super.characters(ch, start, size);
      }

      /**
       * ----------------------------------------------------------------------------------------
       * Call back from SAX to handle the ending of an element.
       * 
       * @param namespaceURI
       *           - The URI.
       * @param localName
       *           - The local name (without prefix), or the empty string if Namespace processing is
       *           not being performed.
       * @param qName
       *           - The qualified name (with prefix), or the empty string if qualified names are
       *           not available.
       * @throws SAXException
       *            A SAX exception, possibly wrapping another exception.
       * ----------------------------------------------------------------------------------------
       */
      @Override
      public void endElement(String namespaceURI, String localName, String qName)
              throws SAXException
      {
         if (nameElement.matches(namespaceURI, localName) && readingText)
         {
            // The shared buffer is cleared and readingText reset, so text for the next name,
            // description, category or displayName starts empty.
            name = textBuffer != null ? new String(textBuffer) : "";
            textBuffer = null;
            readingText = false;
         }
         else if (descriptionElement.matches(namespaceURI, localName) && readingText)
         {
            description = textBuffer != null ? new String(textBuffer) : "";
            textBuffer = null;
            readingText = false;
         }
         else if (categoryElement.matches(namespaceURI, localName) && readingText)
         {
            category = textBuffer != null ? new String(textBuffer) : "";
            textBuffer = null;
            readingText = false;
         }
         else if (localesElement.matches(namespaceURI, localName))
         {
            inLocales = false;
         }
         else if (initialFieldsElement.matches(namespaceURI, localName))
         {
            inFields = false;
         }
         else if (fieldElement.matches(namespaceURI, localName) && inFields)
         {
            inField = false;
            // The field is added at its end tag, after any displayName child has set its label
            // text. The list therefore keeps document order.
            fields.add(currentField);
         }
         else if (displayNameElement.matches(namespaceURI, localName) && inField && readingText)
         {
            currentField.setDisplayName(textBuffer != null ? new String(textBuffer) : "");
            textBuffer = null;
            readingText = false;
         }
         super.endElement(namespaceURI, localName, qName);
      }

      @Override
      public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
              IOException
      {
         // Any external entity or DTD reference aborts parsing. embedNavigator reports it as an
         // invalid parameter.
         throw new SAXException(" ERROR: SAX Exception: Doctype is disallowed!!");
      }

      private void setNavigatorSrc(String navigatorSrc)
      {
         this.navigatorSrc = navigatorSrc;
      }

      String getNavigatorSrc()
      {
         return navigatorSrc;
      }

      private void setIconSrc(String iconSrc)
      {
         this.iconSrc = iconSrc;
      }

      String getIconSrc()
      {
         return iconSrc;
      }

      String getLocalesSrc()
      {
         return localesSrc;
      }

      TreeMap<String, String> getLocaleMap()
      {
         return localeMap;
      }

      String getNameSID()
      {
         return nameSID;
      }

      String getName()
      {
         return name;
      }

      String getDescriptionSID()
      {
         return descriptionSID;
      }

      String getDescription()
      {
         return description;
      }

      String getCategorySID()
      {
         return categorySID;
      }

      String getCategory()
      {
         return category;
      }

      String getID()
      {
         return navigatorId;
      }

      String getVersion()
      {
         return navigatorVersion;
      }

      String getAPIVersion()
      {
         return apiVersion;
      }

      String getLoadAs()
      {
         return loadAs;
      }

      ArrayList<FieldEntry> getFields()
      {
         return fields;
      }

      String getSplitDirection()
      {
         return splitDirection;
      }

      String getSplitPosition()
      {
         return splitPosition;
      }
   }

   /**
    * --------------------------------------------------------------------------------------------
    * This SAX Handler handles the locales xml file if present in the embedded file.
    * --------------------------------------------------------------------------------------------
    */
   static class LocalesHandler extends XMLFilterImpl
   {
      private static final XMLElement localesElement = new XMLElement(
              "http://ns.adobe.com/pdf/navigator/locales/2007", "locales", true);
      private static final XMLElement localeElement = new XMLElement(
              "http://ns.adobe.com/pdf/navigator/locales/2007", "locale", true);
      private boolean inLocales = false;
      private TreeMap<String, String> localeStrings;

      /**
       * ----------------------------------------------------------------------------------------
       * Callback used by SAX to handle the start of an element.
       * 
       * @param uri
       *           - The URI.
       * @param localName
       *           - The local name (without prefix), or the empty string if Namespace processing is
       *           not being performed.
       * @param name
       *           - The qualified name (with prefix), or the empty string if qualified names are
       *           not available.
       * @param attributes
       *           - The attributes attached to the element. If there are no attributes, it shall be
       *           an empty Attributes object.
       * @throws SAXException
       *            A SAX exception, possibly wrapping another exception.
       * ----------------------------------------------------------------------------------------
       */
      @Override
      public void startElement(String uri, String localName, String name,
              Attributes attributes)
              throws SAXException
      {
         if (localesElement.matches(uri, localName))
         {
            inLocales = true;
            // Each locales element starts a fresh map, so only the last one's entries survive.
            localeStrings = new TreeMap<String, String>();
         }
         else if (localeElement.matches(uri, localName) && inLocales)
         {
            String id = attributes.getValue("id");
            String strings = attributes.getValue("strings");
            if (id != null && strings != null)
            {
               // A duplicate locale id replaces the earlier path. Entries missing either attribute
               // are dropped.
               localeStrings.put(id, strings);
            }
         }
         super.startElement(uri, localName, name, attributes);
      }

      /**
       * ----------------------------------------------------------------------------------------
       * Call back from SAX to handle the ending of an element.
       * 
       * @param namespaceURI
       *           - The URI.
       * @param localName
       *           - The local name (without prefix), or the empty string if Namespace processing is
       *           not being performed.
       * @param qName
       *           - The qualified name (with prefix), or the empty string if qualified names are
       *           not available.
       * @throws SAXException
       *            A SAX exception, possibly wrapping another exception.
       * ----------------------------------------------------------------------------------------
       */
      @Override
      public void endElement(String namespaceURI, String localName, String qName)
              throws SAXException
      {
         if (localesElement.matches(namespaceURI, localName))
         {
            inLocales = false;
         }
         super.endElement(namespaceURI, localName, qName);
      }

      @Override
      public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
              IOException
      {
         throw new SAXException(" ERROR: SAX Exception: Doctype is disallowed!!");
      }

      TreeMap<String, String> getLocaleStrings()
      {
         return localeStrings;
      }
   }

   /**
    * -------------------------------------------------------------------------------------------
    * This SAX Handler handles the strings asfx xml file.
    * -------------------------------------------------------------------------------------------
    */

   static class StringsHandler extends XMLFilterImpl
   {
      StringsHandler()
      {
         // Fills the static map on every construction. The puts repeat the same pair, so the
         // result is the same.
         dtdResources.put("http://ns.adobe.com/asf/asf_1_0.dtd", "impl/resources/asf_1_0.dtd");
         inAsf = false;
         inStr = false;
         inVal = false;
         currentValue = null;
      }

      private static final TreeMap<String, String> dtdResources = new TreeMap<String, String>();
      private static final XMLElement asfElement = new XMLElement("http://ns.adobe.com/asf", "asf", true);
      private static final XMLElement strElement = new XMLElement("http://ns.adobe.com/asf", "str", true);
      private static final XMLElement valElement = new XMLElement("http://ns.adobe.com/asf", "val", true);
      private String locale;
      private String version;
      private boolean inAsf;
      private String currentName;
      private boolean inStr;
      private boolean inVal;
      private char[] textBuffer;
      private String currentValue;
      private TreeMap<String, String> strings;

      /**
       * ----------------------------------------------------------------------------------------
       * Callback used by SAX to identify the start of an element.
       * 
       * @param uri
       *           - The URI.
       * @param localName
       *           - The local name (without prefix), or the empty string if Namespace processing is
       *           not being performed.
       * @param name
       *           - The qualified name (with prefix), or the empty string if qualified names are
       *           not available.
       * @param atts
       *           - The attributes attached to the element. If there are no attributes, it shall be
       *           an empty Attributes object.
       * @throws SAXException
       *            A SAX exception, possibly wrapping another exception.
       * ----------------------------------------------------------------------------------------
       */
      @Override
      public void startElement(String uri, String localName, String name, Attributes atts)
              throws SAXException
      {
         if (asfElement.matches(uri, localName))
         {
            locale = atts.getValue("locale");
            version = atts.getValue("version");
            inAsf = true;
            // Each asf element starts a fresh map, discarding strings from any earlier one.
            strings = new TreeMap<String, String>();
         }
         else if (strElement.matches(uri, localName) && inAsf)
         {
            currentName = atts.getValue("name");
            inStr = true;
         }
         else if (valElement.matches(uri, localName) && inStr && currentValue == null)
         {
            inVal = true;
         }
         super.startElement(uri, localName, name, atts);
      }

      /**
       * ----------------------------------------------------------------------------------------
       * Callback used by SAX to handle a chunk of characters.
       * 
       * @param ch
       *           - The characters from the XML document.
       * @param start
       *           - The start position in the array.
       * @param size
       *           - The number of characters to read from the array.
       * @throws SAXException
       *            A SAX exception, possibly wrapping another exception.
       * ----------------------------------------------------------------------------------------
       */
      @Override
      public void characters(char[] ch, int start, int size) throws SAXException
      {
         int slen;
         int offset;

         if (inVal)
         {
            // Same chunk accumulation as in NavigatorHandler. Text is collected only while inside
            // the first val of a str.
            slen = Math.min(size, ch.length - start);
            offset = textBuffer != null ? textBuffer.length : 0;
            final char[] newBuffer = new char[offset + slen];
            if (textBuffer != null)
            {
               System.arraycopy(textBuffer, 0, newBuffer, 0, offset);
            }
            System.arraycopy(ch, start, newBuffer, offset, slen);
            textBuffer = newBuffer;
         }
         super.characters(ch, start, size);
      }

      /**
       * ----------------------------------------------------------------------------------------
       * Callback used by SAX to handle the ending of an element.
       * 
       * @param namespaceURI
       *           - The URI.
       * @param localName
       *           - The local name (without prefix), or the empty string if Namespace processing is
       *           not being performed.
       * @param qName
       *           - The qualified name (with prefix), or the empty string if qualified names are
       *           not available.
       * @throws SAXException
       *            A SAX exception, possibly wrapping another exception.
       * ----------------------------------------------------------------------------------------
       */
      @Override
      public void endElement(String namespaceURI, String localName, String qName)
              throws SAXException
      {
         if (asfElement.matches(namespaceURI, localName))
         {
            inAsf = false;
         }
         else if (strElement.matches(namespaceURI, localName) && inAsf)
         {
            // A str with no val child stores a null value under its name. A later str with the
            // same name replaces the earlier entry.
            strings.put(currentName, currentValue);
            currentValue = null;
            inStr = false;
         }
         else if (valElement.matches(namespaceURI, localName) && inStr && inVal)
         {
            currentValue = textBuffer != null ? new String(textBuffer) : "";
            textBuffer = null;
            inVal = false;
         }
         super.endElement(namespaceURI, localName, qName);
      }

      @Override
      public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
              IOException
      {
         // Only the known ASF DTD system ID is resolved, from a bundled resource. Any other
         // external entity aborts parsing.
         final String dtdVal = dtdResources.get((systemId));

         if (dtdVal != null)
         {
            final ClassLoader cl = this.getClass().getClassLoader();
            InputStream s = null;

            // A class loaded without its own class loader reads the DTD through the system class
            // loader.
            if (null == cl)
            {
               s = ClassLoader.getSystemResourceAsStream(dtdVal);
            }
            else
            {
               s = new BufferedInputStream(PortfolioReader.class.getResourceAsStream(dtdVal));
            }

            return new InputSource(s);
         }
         throw new SAXException(" ERROR: SAX Exception: Doctype is disallowed!!");
      }

      /**
       * Returns null when no strings file was parsed or the key is absent.
       */
      String getString(String key)
      {
         if (strings != null)
         {
            return strings.get(key);
         }
         return null;
      }

      /**
       * Returns null, not an empty set, when no strings file was parsed. Callers must check before
       * iterating.
       */
      Set<String> getStringKeys()
      {
         if (strings != null)
         {
            return strings.keySet();
         }
         return null;
      }
   }

   /**
    * --------------------------------------------------------------------------------------------
    * Embed a navigator into the given portable collection. The navigator, the initial fields
    * (schema) and the split are set on the collection and its view is set to custom.
    * 
    * @param sourceNavigatorStream
    *           - The source navigator stream to be embedded. It is closed on success.
    * @param sourceCollectionDict
    *           - The collection that receives the navigator.
    * @param locale
    *           - The specified locale. If null, then the document locale is used.
    * @return - The given collection containing the navigator and embedded resource files.
    * @throws PDFInvalidParameterException
    *            Something is wrong with the sourceNavigatorStream, sourceCollectionDict or locale
    *            parameter.
    * @throws PDFIOException
    *            - An I/O error has occured.
    * @throws PDFSecurityException
    *            - Encountered a security related error while accessing a document.
    * --------------------------------------------------------------------------------------------
    */
   public static PDFPortableCollection embedNavigator(final ByteReader sourceNavigatorStream,
           final PDFPortableCollection sourceCollectionDict, final ULocale locale)
           throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException, PDFUnableToCompleteOperationException
   {
      // The collection is required because the destination document is taken from it.
      if (sourceCollectionDict == null)
      {
         throw new PDFInvalidParameterException("collectionDict can not be null");
      }
      String errorMessage = null;
      UCFContainer container = null;

      try
      {
         final PDFDocument destDoc = sourceCollectionDict.getPDFDocument();
         final UCFOpenOptions openOptions = new UCFOpenOptions();
         container = new UCFContainer(openOptions, sourceNavigatorStream);

         validateMimeType(container);
         // The navigator description must be named navigator.xml in the container.
         final UCFFile navFile = container.getFile("navigator.xml");
         final NavigatorHandler navHandler = new NavigatorHandler();

         parseXml(navFile, navHandler);
         // The only check is that a navigator element appeared in the navigator namespace. Other
         // elements may be missing.
         if (!navHandler.isValid())
         {
            errorMessage = " The navigator XML is not valid";
            throw new PDFInvalidParameterException(errorMessage);
         }
         errorMessage = null;

         TreeMap<String, String> locales;
         String src;
         // A src attribute on the locales element takes precedence: the separate locales file is
         // read, and inline locale children are ignored. In that case the navigator handler's
         // localeMap was never created.
         if ((src = navHandler.getLocalesSrc()) != null)
         {
            final LocalesHandler locHandler = new LocalesHandler();

            // The src path is looked up as a file inside the same container.
            parseLocalesXml(container.getFile(src), locHandler);
            locales = locHandler.getLocaleStrings();
         }
         else
         {
            locales = navHandler.getLocaleMap();
         }

         final StringsHandler strHandler = new StringsHandler();
         String selectedLocale = selectLocale(destDoc, locales, locale);

         errorMessage = null;
         // The strings file is parsed only when a locale was chosen. Otherwise strHandler keeps a
         // null map and getString returns null for every sID.
         if (locales != null && selectedLocale != null)
         {
            // The selected locale's value is the path of its strings file in the container.
            parseStringsXml(container.getFile((String) locales.get(selectedLocale)), strHandler);
         }

         final PDFCollectionNavigator nav = buildNavigator(destDoc, navHandler, strHandler,
                 container, selectedLocale);

         sourceCollectionDict.setNavigator(nav);
         // The view is set to custom because a navigator is now present.
         sourceCollectionDict.setView(PDFCollectionView.custom); // Custom view if we have a
                                                                // navigator

         /* Copy initialFields into collection dictionary (Schema) */
         final PDFCollectionSchema schema = nav.getInitialFields();

         // The collection receives a clone of the schema's Cos object, not the navigator's own
         // initial-fields object.
         if (schema != null)
         {
            final CosCloneMgr hClone = new CosCloneMgr(destDoc.getCosDocument());
            final CosObject clonedCosObj = hClone.clone(schema.getCosObject());

            sourceCollectionDict.setSchema(PDFCollectionSchema.getInstance(clonedCosObj));
         }

         final PDFCollectionSplit split = buildSplit(destDoc, navHandler);

         sourceCollectionDict.setSplit(split);
         // The navigator stream is closed only on success. On any exception it is left open for
         // the caller.
         sourceNavigatorStream.close();
         return sourceCollectionDict;
      }
      catch (final UCFException e)
      {
         errorMessage = "Invalid navigator file:";
         throw new PDFInvalidParameterException(errorMessage, e);
      }
      catch (final IOException e)
      {
         errorMessage = "I/O error while reading a navigator file:";
         throw new PDFInvalidParameterException(errorMessage, e);
      }
      catch (final SAXException e)
      {
         errorMessage = "SAX error while reading a navigator file:";
         throw new PDFInvalidParameterException(errorMessage, e);
      }
      catch (final TransformerException e)
      {
         errorMessage = "Error while parsing a navigator file:";
         throw new PDFInvalidParameterException(errorMessage, e);
      }
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Confirm that the document is a navigator document. A container without a mimetype file is
    * accepted.
    * ---------------------------------------------------------------------------------------------
    */
   private static boolean validateMimeType(UCFContainer container)
           throws UCFInvalidStateException, IOException, PDFInvalidParameterException
   {
      /* Make sure we're dealing with a PDF Navigator */
      final UCFFile mimeTypeFile = container.getFile("mimetype");
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();

      if (mimeTypeFile != null)
      {
         mimeTypeFile.copyData(baos);
         final String mimeType = baos.toString();

         // The trim allows leading or trailing whitespace, such as a final newline. Otherwise the
         // match is exact and case-sensitive. The bytes are decoded with the platform default
         // charset.
         if ("application/vnd.adobe.pdf-navigator".compareTo(mimeType.trim()) != 0)
         {
            final String errorMessage = "Invalid MIME type in navigator file: " + mimeType;

            throw new PDFInvalidParameterException(errorMessage);
         }
         return true;
      }
      // A container without a mimetype file is accepted.
      return true;
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Use a FilterXML to parse a SAX stream.
    * 
    * @param xmlFile
    *           - A UCF file whose data is parsed.
    * @param filterXML
    *           - The XML handler.
    * ---------------------------------------------------------------------------------------------
    */
   private static void parseXml(UCFFile xmlFile, XMLFilter filterXML)
           throws UCFInvalidStateException, IOException, SAXException, TransformerException
   {
      // The whole file is read into memory before parsing.
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();

      xmlFile.copyData(baos);
      InputSource cdlInputSource = null;
      Source cdlSource = null;
      final byte[] byteArray = baos.toByteArray();
      final ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);

      cdlInputSource = new InputSource(bais);

      /* Create a filtered Source based on the InputSource */
      cdlSource = XMLUtils.createSource(cdlInputSource, filterXML, true, true);
      // The transform only drives the filter callbacks; the null result discards the output.
      final Result result = XMLUtils.createNullResult();

      XMLUtils.transformToXML(cdlSource, result, false);
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Adds a resource to the collection dictionary.
    * 
    * @param container
    *           - The container with the navigator file.
    * @param name
    *           - The resource name.
    * @param resources
    *           - A resources object.
    * ---------------------------------------------------------------------------------------------
    */
   private static void addResource(UCFContainer container, String name,
           PDFCollectionResourcesTree resources) throws UCFInvalidStateException, IOException,
           PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
           PDFInvalidParameterException, SAXException
   {
      /* Add resource to collection dictionary */
      copyStreamToTree(resources, container.getFile(name), new ASString(name));
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Makes a copy of a ucf file and adds it to a resource tree.
    * 
    * @param resources
    *           - The resources object.
    * @param ucfResourceStream
    *           - The resource stream.
    * @param name
    *           - The name of the stream (corresponds to filename in document collection resource
    *           object).
    * ---------------------------------------------------------------------------------------------
    */
   private static void copyStreamToTree(PDFCollectionResourcesTree resources,
           UCFFile ucfResourceStream, ASString name)
           throws IOException, UCFInvalidStateException, PDFInvalidDocumentException,
           PDFIOException, PDFSecurityException, PDFCosParseException, PDFInvalidParameterException
   {
      // The smaller of the two sizes is only the initial capacity; the stream is growable. For
      // example, 4000 compressed and 10000 uncompressed bytes start at 4000.
      final long bufferSize = Math.min(ucfResourceStream.getSizeComp(),
              ucfResourceStream.getSizeUncomp());
      OutputByteStream outputByteStream = null;

      try
      {
         outputByteStream = resources.getPDFDocument()
                 .getStreamManager()
                 .getOutputByteStream(ByteWriterFactory.Longevity.LONG,
                         ByteWriterFactory.EncryptionStatus.CLEAR, ByteWriterFactory.Fixed.GROWABLE,
                         bufferSize, false);

         // The returned flag records whether the copied bytes are still flate-compressed. It is
         // passed to setStreamData so the stream knows how its data is encoded.
         final boolean isFlated = ucfResourceStream.copyCompressedData(outputByteStream);
         final PDFStream str = PDFStream.newInstance(resources.getPDFDocument());

         InputStream is = null;
         InputByteStream inputByteStream = null;

         try
         {
            // closeAndConvert ends the output stream's life. It is nulled below so the outer
            // finally does not close it a second time.
            inputByteStream = outputByteStream.closeAndConvert();

            is = inputByteStream.toInputStream();
            str.setStreamData(is, isFlated);
         }
         finally
         {
            // The nested finally closes inputByteStream even when closing the InputStream throws.
            try
            {
               if (is != null)
               {
                  is.close();
               }
            }
            finally
            {
               if (inputByteStream != null)
               {
                  inputByteStream.close();
                  inputByteStream = null;
               }
            }
         }
         outputByteStream = null;
         // Every resource stream is written with FlateDecode, whatever its stored form.
         str.setOutputFilter(ASName.k_FlateDecode);
         // With a null name the stream is created but not added to the tree.
         if (name != null)
         {
            resources.addEntry(name, str);
         }
      }
      finally
      {
         if (outputByteStream != null)
         {
            outputByteStream.close();
            outputByteStream = null;
         }
      }
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Adds a resource to the collection dictionary only if a resource name is given.
    * 
    * @param container
    *           - The container with the navigator file.
    * @param name
    *           - The resource name.
    * @param resources
    *           - A resources object.
    * ---------------------------------------------------------------------------------------------
    */
   private static void addOptionalResource(UCFContainer container, String name,
           PDFCollectionResourcesTree resources) throws UCFInvalidStateException, IOException,
           PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
           PDFInvalidParameterException, SAXException
   {

      if (name != null)
      {
         copyStreamToTree(resources, container.getFile(name), new ASString(name));
      }
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * This method loops through the items in the container looking for any files that have not been
    * added to the resources tree and have the given prefix on the path. It adds these files to
    * the tree, except the navigator description, locale and mimetype files.
    * 
    * @param container
    *           - The container with the navigator file.
    * @param prefix
    *           - A prefix.
    * @param resources
    *           - The resources tree.
    * ---------------------------------------------------------------------------------------------
    */
   private static void addResourcesWithPrefix(UCFContainer container, String prefix,
           PDFCollectionResourcesTree resources)
           throws UCFInvalidStateException, IOException, PDFInvalidDocumentException,
           PDFIOException, PDFSecurityException, PDFInvalidParameterException, SAXException
   {
      /* Loop through other files and add them too */
      final Iterator<?> i = container.fileIterator();
      UCFFile ucfResourceFile;

      while (i.hasNext())
      {
         ucfResourceFile = (UCFFile) (i.next());
         final String parray = ucfResourceFile.getPathName();

         // An empty prefix matches every entry. Entries already in the tree, such as the navigator
         // SWF and the icon added just before, are skipped by the lookup below.
         if (parray.startsWith(prefix))
         {
            /* don't add it if has already been added */
            if (resources.getEntry(new ASString(parray)) == null)
            {
               // The exclusion test uses substring matching, not exact names. Any path containing
               // one of these fragments is skipped, e.g. "images/mimetype.png" is never added as a
               // resource.
               if (!parray.contains("navigator.xml")
                       && !parray.contains("locale/string")
                       && !parray.contains("mimetype")
                       && !parray.contains("locales.xml")
                       && !parray.contains("strings.asfx"))
               {
                  copyStreamToTree(resources, ucfResourceFile, new ASString(parray));
               }
            }
         }
      }
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Parse the locales file.
    * 
    * @param xmlFile
    *           - A UCF file whose data is parsed.
    * @param xmlFilter
    *           - The parser.
    * ---------------------------------------------------------------------------------------------
    */
   private static void parseLocalesXml(final UCFFile xmlFile, final LocalesHandler xmlFilter)
           throws UCFInvalidStateException, IOException, SAXException, TransformerException
   {
      // Same in-memory parse as parseXml, using the locales handler.
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();

      xmlFile.copyData(baos);
      InputSource cdlInputSource = null;
      Source cdlSource = null;
      final byte[] byteArray = baos.toByteArray();
      final ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);

      cdlInputSource = new InputSource(bais);

      /* Create a filtered Source based on the InputSource */
      cdlSource = XMLUtils.createSource(cdlInputSource, xmlFilter, true, true);

      final Result res = XMLUtils.createNullResult();

      XMLUtils.transformToXML(cdlSource, res, false);
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Parse the strings.asfx file.
    * 
    * @param xmlFile
    *           - A UCF file.
    * @param xmlFilter
    *           - The XML handler.
    * ---------------------------------------------------------------------------------------------
    */
   private static void parseStringsXml(final UCFFile xmlFile, final StringsHandler xmlFilter)
           throws UCFInvalidStateException, IOException, SAXException, TransformerException
   {
      // Same in-memory parse as parseXml; the strings handler collects the values.
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();

      xmlFile.copyData(baos);
      InputSource cdlInputSource = null;
      Source cdlSource = null;
      final byte[] byteArray = baos.toByteArray();
      final ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);

      cdlInputSource = new InputSource(bais);

      /* Create a filtered Source based on the InputSource */
      cdlSource = XMLUtils.createSource(cdlInputSource, xmlFilter, true, true);
      /* create null XML out */
      final Result nisResult = XMLUtils.createNullResult();

      XMLUtils.transformToXML(cdlSource, nisResult, false);
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Select the most appropriate locale based on the ULocale value passed in
    * 
    * @param document
    *           - The source document.
    * @param stringsMap
    *           - The strings map.
    * @param locale
    *           - The specified locale.
    * @return A matching locale.
    * ---------------------------------------------------------------------------------------------
    */
   private static String selectLocale(PDFDocument document, TreeMap<String, String> stringsMap,
           ULocale locale)
           throws PDFInvalidParameterException
   {
      String rValue = null;
      // A null or empty map returns null. The caller then skips parsing any strings file, and
      // every sID lookup yields null.
      if (stringsMap != null && !stringsMap.isEmpty())
      {
         // An explicit locale only matches on the exact key from ULocale.getName(). There is no
         // language-only matching here; a miss goes straight to the fallback below.
         if (locale != null)
         {
            if (stringsMap.containsKey(locale.getName()))
            {
               rValue = locale.getName();
            }
         }
         else
         {
            final String documentLocale = document.getDocumentLocale().getDisplayName();
            if (stringsMap.containsKey(documentLocale))
            {
               rValue = documentLocale;
            }
            else
            {
               // A single available locale is taken whatever its language, so a one-locale
               // navigator always gets its strings.
               if (stringsMap.size() == 1)
               {
                  rValue = stringsMap.firstKey();
               }
               else
               {
                  final String documentLanguage = document.getDocumentLocale().getLanguage();

                  // With several locales and no exact match, the first key in sorted order whose
                  // language matches the document language, ignoring case, wins. For example, a
                  // document language of "fr" with keys "fr_CA" and "fr_FR" selects "fr_CA".
                  for (final Iterator<String> i2 = stringsMap.keySet().iterator(); i2.hasNext();)
                  {
                     final String s = i2.next();
                     final String lang = ULocale.getLanguage(s);
                     if (documentLanguage.compareToIgnoreCase(lang) == 0)
                     {
                        rValue = s;
                        break;
                     }
                  }
               }
            }
         }

         // This is the last fallback for every path, including an explicit locale that had no
         // exact match: "en_US" if present, otherwise the lowest key in TreeMap order. For
         // example, keys "de_DE" and "ja_JP" with no match give "de_DE".
         if (rValue == null)
         {
            if (stringsMap.containsKey("en_US"))
            {
               rValue = "en_US";
            }
            else
            {
               rValue = stringsMap.firstKey();
            }
         }
      }
      return rValue;
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Constructs a navigator for the PDF dictionary.
    * 
    * @param destDoc
    *           - The destination document.
    * @param nh
    *           - The navigator handler content.
    * @param sh
    *           - The strings handler content.
    * @param container
    *           - The container with the manifest file.
    * @param locale
    *           - The specified PDF locale.
    * @return A PDF Collection Navigator object.
    * ---------------------------------------------------------------------------------------------
    */
   private static PDFCollectionNavigator buildNavigator(PDFDocument destDoc, NavigatorHandler nh,
           StringsHandler sh,
           UCFContainer container, String locale) throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException, PDFUnableToCompleteOperationException,
           PDFInvalidParameterException, SAXException, UCFInvalidStateException, IOException
   {
      /* The navigator */
      final PDFCollectionNavigator rNavigator = PDFCollectionNavigator.newInstance(destDoc);

      /* The tree of resources */
      final PDFCollectionResourcesTree hResources = PDFCollectionResourcesTree.newInstance(destDoc);

      String src = null;

      src = nh.getNameSID();
      if (src == null)
      {
         rNavigator.setName(nh.getName());
      }
      else
      {
         /* Get from Strings */
         rNavigator.setName(sh.getString(src));
      }

      src = nh.getDescriptionSID();
      if (src == null)
      {
         rNavigator.setDesc(nh.getDescription());
      }
      else
      {
         /* Get from Strings */
         rNavigator.setDesc(sh.getString(src));
      }

      src = nh.getCategorySID();
      if (src == null)
      {
         rNavigator.setCategory(nh.getCategory());
      }
      else
      {
         /* Get from Strings */
         rNavigator.setCategory(sh.getString(src));
      }
      rNavigator.setID(nh.getID());
      rNavigator.setVersion(nh.getVersion());
      rNavigator.setAPIVersion(nh.getAPIVersion());
      src = nh.getLoadAs();

      if (src != null)
      {
         // loadAs is matched ignoring case. An unrecognised value leaves the load type unset,
         // while a missing attribute selects the default SWF type.
         if (src.compareToIgnoreCase(PDFCollectionSWFLoadType.k_Default.asString()) == 0)
         {
            rNavigator.setLoadType(PDFCollectionSWFLoadType.defaultSWF);
         }
         else if (src.compareToIgnoreCase(PDFCollectionSWFLoadType.k_Module.asString()) == 0)
         {
            rNavigator.setLoadType(PDFCollectionSWFLoadType.moduleSWF);
         }
      }
      else
      {
         rNavigator.setLoadType(PDFCollectionSWFLoadType.defaultSWF);
      }
      // The SWF and icon must be added before the prefix sweep so the sweep finds them already
      // present and does not copy them twice.
      src = nh.getNavigatorSrc();
      addResource(container, src, hResources);
      rNavigator.setSWF(src);
      src = nh.getIconSrc();
      addOptionalResource(container, src, hResources);
      rNavigator.setIcon(src);
      /* Add remaining resources (i.e. other than mimetype, navigator.xml and locale/string*.xml) */
      addResourcesWithPrefix(container, "", hResources);
      rNavigator.setResources(hResources);
      // The navigator locale is set only when a locale was selected.
      if (locale != null)
      {
         // set the locale.
         rNavigator.setLocale(new Locale(locale));
      }

      /* Add strings dictionary */
      final PDFCollectionNavigatorStringsTree hnavigatorStrings = PDFCollectionNavigatorStringsTree
              .newInstance(destDoc);

      String key;

      // Each string becomes a PDFText sharing one Flate filter instance. Entries are added in
      // sorted key order.
      if (sh.getStringKeys() != null)
      {
         final PDFFilterFlate f2 = PDFFilterFlate.newInstance(destDoc, null);

         for (final Iterator<String> i = sh.getStringKeys().iterator(); i.hasNext();)
         {
            key = i.next();
            final String s = sh.getString(key);
            final PDFText t = PDFText.newInstance(destDoc, s);

            t.setFilter(f2);
            final ASString asStr = new ASString(key);

            hnavigatorStrings.addEntry(asStr, t);
         }
      }
      rNavigator.setStrings(hnavigatorStrings);
      // Initial fields are built last, using the same strings handler for sID-based labels.
      rNavigator.setInitialFields(buildInitialFields(destDoc, nh, sh));
      return rNavigator;
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Builds the schema from navigator XML file.
    * 
    * @param destDoc
    *           - The destination document.
    * @param nh
    *           - The navigator handler object
    * @param sh
    *           - The strings handler object
    * @return A schema dictionary.
    * ---------------------------------------------------------------------------------------------
    */
   private static PDFCollectionSchema buildInitialFields(PDFDocument destDoc,
           NavigatorHandler nh,
           StringsHandler sh) throws PDFInvalidDocumentException,
           PDFIOException, PDFSecurityException, PDFInvalidParameterException
   {
      String key;
      String value;
      String visible;
      String editable;
      String label = null;
      String tmp = null;
      PDFCollectionFieldType fieldType = null;
      final ArrayList<NavigatorHandler.FieldEntry> al;
      final PDFCollectionSchema rSchema;

      rSchema = PDFCollectionSchema.newInstance(destDoc, false);

      al = nh.getFields();
      if (al != null)
      {
         int count = 0;
         for (final Iterator<?> i = al.iterator(); i.hasNext();)
         {
            Object entry = i.next();
            final NavigatorHandler.FieldEntry fe = (NavigatorHandler.FieldEntry) entry;

            /* A field without a name is rejected */
            tmp = fe.getName();
            // A single field without a name attribute aborts the whole embed. This happens after
            // the navigator and its resources have been built, but before anything is set on the
            // collection.
            if (tmp == null)
            {
               throw new PDFInvalidParameterException("Invalid filed in navigator file");
            }
            else
            {
               key = tmp;
            }
            final ASName fieldKey = ASName.create(key);

            fieldType = null;
            tmp = fe.getType();
            if (tmp != null)
            {
               value = tmp;
               // Type names are matched in lower case, so "Date" and "DATE" both map to date. An
               // unrecognised type becomes text. A missing type attribute leaves fieldType null
               // for newInstance.
               fieldType = (NavigatorHandler.FieldEntry.fieldTypes.get(value
                       .toLowerCase()));
               if (fieldType == null)
               {
                  fieldType = PDFCollectionFieldType.text;
               }
            }
            tmp = null;
            tmp = fe.getDisplayNameSID();
            if (tmp == null)
            {
               label = fe.getDisplayName2();
            }
            else
            {
               label = sh.getString(tmp);
            }

            // The label falls back to the field key when there is no displayName, or when the sID
            // is not found in the strings file.
            if (label == null)
            {
               label = key;
            }

            final PDFCollectionField f = PDFCollectionField.newInstance(destDoc, fieldType, label);

            visible = fe.getVisible();
            // Visibility defaults to true; only the value "false", ignoring case, hides the field.
            // Editing defaults to false; only "true" enables it.
            if (visible != null && visible.compareToIgnoreCase("false") == 0)
            {
               f.setVisibility(false);
            }
            else
            {
               f.setVisibility(true);
            }
            editable = fe.getEditable();
            if (editable != null && editable.compareToIgnoreCase("true") == 0)
            {
               f.setAllowEdit(true);
            }
            else
            {
               f.setAllowEdit(false);
            }
            // Order follows document order of the field elements, starting at 0. Three fields get
            // orders 0, 1 and 2.
            f.setOrder(count++);
            rSchema.set(fieldKey, f);
         }
      }
      return rSchema;
   }

   /**
    * ---------------------------------------------------------------------------------------------
    * Constructs the split information to initially open document in.
    * 
    * @param destDoc
    *           - The destination document.
    * @param nh
    *           - The navigator handler.
    * @return A PDF Collection Split object, or null if no split direction is given.
    * ---------------------------------------------------------------------------------------------
    */
   private static PDFCollectionSplit buildSplit(PDFDocument destDoc, NavigatorHandler nh)
           throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
           PDFInvalidParameterException
   {
      ASName name;
      String sd;
      PDFCollectionSplit rSplit = null;

      // With no initialView element, or no splitDirection on it, null is returned and passed to
      // setSplit.
      sd = nh.getSplitDirection();
      if (sd != null)
      {
         rSplit = PDFCollectionSplit.newInstance(destDoc);
         // The direction is matched in lower case. An unknown value falls back to k_N. The
         // identity comparison below works because both the map values and the fallback are the
         // same ASName constants.
         name = nh.directionNames.get(sd.toLowerCase());
         if (name == null)
         {
            name = ASName.k_N;
         }
         rSplit.setDirection(name);
         if (name != ASName.k_N)
         {

            // Position is parsed only for horizontal or vertical splits. A missing splitPosition
            // makes parseDouble throw NullPointerException, and a non-numeric one throws
            // NumberFormatException. Both are unchecked and pass straight out of embedNavigator.
            rSplit.setPosition(Double.parseDouble(nh.getSplitPosition()));
         }
      }
      return rSplit;
   }
}
