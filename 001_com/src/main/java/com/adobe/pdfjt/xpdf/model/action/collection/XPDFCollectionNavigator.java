/*
 * Converts a portfolio navigator model into XPDF markup by sending elements to a content handler.
 * The optional name, description and category come first as text elements. Next come icon and
 * locales references, each written only when a navigator content handler reports that file as
 * added. Then comes an initialFields list with one field element per schema entry, and last an
 * initialView built from the split settings of the handler's portfolio. A single attribute buffer
 * is reused and cleared after each element. A handler that is not a navigator handler still
 * receives the text and field elements before the exception at the end is thrown.
 */
package com.adobe.pdfjt.xpdf.model.action.collection;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionField;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionFieldType;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionNameIterator;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionNavigator;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionSchema;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionSplit;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFNavigatorContentHandler;
import com.adobe.pdfjt.xpdf.model.XPDFCosObject;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class models the Collection Navigator element XPDF layer
 */
public class XPDFCollectionNavigator extends XPDFCosObject
{
  /**
   * Model object that toXPDF reads from; this class only reads it and never changes it.
   */
  private PDFCollectionNavigator collectionNavigator;

  /**
   * Constructor
   * <p>
   * @param pdfCollectionNavigator PDFCollectionNavigator java model object (the PDFCollectionNavigator to model)
   */
  public XPDFCollectionNavigator(final PDFCollectionNavigator pdfCollectionNavigator)
  {
    collectionNavigator = pdfCollectionNavigator;
  }
  
  /**
   * Writes the XPDF layer of a PDF CollectionNavigator model
   * <p>
   * @throws PDFIOException A PDF Input/Output Exception was generated 
   * @throws SAXException Sax Exception
   */
  @Override
  public void toXPDF(final XPDFContentHandler xh, final String elementName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
  {
    // Shared by the icon, locales, each field and initialView elements, so every use clears it
    // after its element; otherwise attributes from one element would carry into the next.
    AttributesImpl atts = new AttributesImpl();

    String name = collectionNavigator.getName();
    if(name != null)
    {
      xh.startElement("name");
      xh.characters(name);
      xh.endElement("name");
    }

    String desc = collectionNavigator.getDesc();
    if(desc != null)
    {
      xh.startElement("description");
      xh.characters(desc);
      xh.endElement("description");
    }

    String category = collectionNavigator.getCategory();
    if(category != null)
    {
      xh.startElement("category");
      xh.characters(category);
      xh.endElement("category");
    }


    // The instanceof test runs before the cast, so only a navigator handler is cast, and the icon
    // is written only when that handler says the icon file was added and the navigator has an icon
    // URI.
    if(xh instanceof XPDFNavigatorContentHandler && ((XPDFNavigatorContentHandler)xh).getIconFileAdded())
    {
      String iconUri = collectionNavigator.getIcon();
      if(iconUri != null)
      {
        atts.addAttribute("", "src",  "src", "CDATA", iconUri);
        xh.startElement("icon", atts);
        xh.endElement("icon");
        atts.clear();
      }
    }
    
    if(xh instanceof XPDFNavigatorContentHandler && ((XPDFNavigatorContentHandler)xh).getLocalesFileAdded())
    {
      // The locales location comes from the handler, not from the navigator model.
      atts.addAttribute("", "src",  "src", "CDATA", ((XPDFNavigatorContentHandler)xh).getLocalesFileLocation());
      xh.startElement("locales", atts);
      xh.endElement("locales");
      atts.clear();
    }


    PDFCollectionSchema fields = collectionNavigator.getInitialFields();
    // A null or empty schema produces no initialFields element at all, not an empty one.
    if(fields != null && !fields.isEmpty())
    {
      xh.startElement("initialFields");
      PDFCollectionNameIterator fieldNameIter = fields.getKeyIterator();
      while(fieldNameIter.hasNext())
      {
        ASName fieldName = fieldNameIter.nextKey();
        PDFCollectionField field = fields.get(fieldName);
        // The name attribute is the schema key; the human-readable label is written separately as
        // displayName.
        atts.addAttribute("", "name",  "name", "CDATA", fieldName.asString());
        
        
        PDFCollectionFieldType fieldType = field.getFieldType();
        if(fieldType != null)
        {
          // Stays null for any type not matched below, which leaves the type attribute out; for
          // example the file type is written as "filename", not "file".
          String fieldTypeStr = null;
          
          if(fieldType.equals(PDFCollectionFieldType.text))
          {
            fieldTypeStr = "text";
          }
          else if(fieldType.equals(PDFCollectionFieldType.date))
          {
            fieldTypeStr = "date";
          }
          else if(fieldType.equals(PDFCollectionFieldType.number))
          {
            fieldTypeStr = "number";
          }
          else if(fieldType.equals(PDFCollectionFieldType.file))
          {
            fieldTypeStr = "filename";
          }
          else if(fieldType.equals(PDFCollectionFieldType.Desc))
          {
            fieldTypeStr = "desc";
          }
          else if(fieldType.equals(PDFCollectionFieldType.ModDate))
          {
            fieldTypeStr = "modDate";
          }
          else if(fieldType.equals(PDFCollectionFieldType.CreationDate))
          {
            fieldTypeStr = "creationDate";
          }
          else if(fieldType.equals(PDFCollectionFieldType.size))
          {
            fieldTypeStr = "size";
          }
          
          if(fieldTypeStr != null)
          {
            atts.addAttribute("", "type",  "type", "CDATA", fieldTypeStr);
          }
          
        }                
        
        // The visible and editable attributes appear only when the field holds that entry
        // explicitly, and are written as "true" or "false".
        if(field.hasVisibility())
        {
          atts.addAttribute("", "visible",  "visible", "CDATA", Boolean.toString(field.getVisibility()));
        }
        
        if(field.hasAllowEdit())
        {
          atts.addAttribute("", "editable",  "editable", "CDATA", Boolean.toString(field.getAllowEdit()));
        }
        
        
        xh.startElement("field", atts);
        String fieldDisplayName = field.getName();
        if(fieldDisplayName != null)
        {
          xh.startElement("displayName");
          xh.characters(fieldDisplayName);
          xh.endElement("displayName");
        }
        xh.endElement("field");
        
        // Cleared so that the next field starts with no attributes.
        atts.clear();
      }
      xh.endElement("initialFields");
      
    }




    // Split settings come from the handler's portfolio, so a navigator handler is needed here; any
    // other handler ends in the exception below.
    if(xh instanceof XPDFNavigatorContentHandler)
    {
      XPDFNavigatorContentHandler navXH = (XPDFNavigatorContentHandler)xh;  
  
      // Check for Split Information
      PDFCollectionSplit split = navXH.getPortfolio().getSplit();
      if(split != null)
      {
        // Direction
        ASName direction = split.getDirection();
        if(direction != null)
        {
          String directionStr = null;
          // Only the names H, V and N map to horizontal, vertical and none; any other direction
          // name leaves splitDirection out.
          if(ASName.k_H.equals(direction))
          {
            directionStr = "horizontal"; 
          }
          else if(ASName.k_V.equals(direction))
          {
            directionStr = "vertical"; 
          }
          else if(ASName.k_N.equals(direction))
          {
            directionStr = "none";
          }
          
          if(directionStr != null)
          {
            atts.addAttribute("", "splitDirection", "splitDirection", "CDATA", directionStr);
          }
          
        }
        
        if(split.hasPosition())
        {
          // The position is truncated toward zero, so 33.7 is written as "33".
          atts.addAttribute("", "splitPosition",  "splitPosition", "CDATA", Integer.toString((int)split.getPostion().doubleValue()));
        }
        
        // initialView is written only when a split exists; with neither direction nor position it
        // is an empty element.
        xh.startElement("initialView", atts);
        xh.endElement("initialView");
        
        atts.clear();
      }
    }
    else
    {
      // By this point the name, fields and other earlier elements have already been sent to the
      // handler.
      throw new PDFInvalidDocumentException("Unexpected XPDFContentHandler Type " + xh.getClass());
    }
  }
}
