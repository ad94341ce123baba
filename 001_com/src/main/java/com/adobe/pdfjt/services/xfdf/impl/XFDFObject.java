package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.services.impl.ServicesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The XFDFObject
 * class contains a set of static methods to export annotations to XFDF,
 * import annotations from XFDF, and delete annotations from a PDF.
 */

public class XFDFObject
{
  /**
   * The constructor is package-private, so instances can only be made inside this package; all
   * public entry points are static.
   */
  XFDFObject()
  {
  }

  /**
   * Constant for the XFDF module that the namespaces are enabled
   */
  public static final String NAMESPACES_PREFIXES = "http://xml.org/sax/features/namespace-prefixes";
  public static final String NAMESPACES = "http://xml.org/sax/features/namespaces";

  public static final String XMLNS_XHTML = "http://www.w3.org/1999/xhtml";
  public static final String XMLNS_XFA = "http://www.xfa.org/schema/xfa-data/1.0/";

  /**
   * Export XFDF data from the annotations in the document.
   *
   * @param pdfDoc
   *          The PDF document
   * @param xfdfXMLOS
   *          An output stream to hold XFDF data
   * @throws PDFInvalidXMLException
   *           Thrown if the XHTML content is malformed
   */

  public static void exportAnnotations(PDFDocument pdfDoc, OutputStream xfdfXMLOS) throws PDFInvalidXMLException
  {
    ServicesUtil.transformToXML(new PDF2XFDFAnnotationsReader(pdfDoc), null, xfdfXMLOS);
  }
  
  public static void exportAnnotations(PDFDocument pdfDoc, OutputStream xfdfXMLOS, PDFAnnotationRotationEnum rotation) throws PDFInvalidXMLException
  {
    ServicesUtil.transformToXML(new PDF2XFDFAnnotationsReader(pdfDoc, rotation), null, xfdfXMLOS);
  }

  /**
   * Parse the XFDF file and add annotations to the PDF.
   *
   * @param xmlIS
   *          The InputSteam containing the XFDF file
   * @param pdfDoc
   *          The PDF document
   * @throws PDFInvalidXMLException
   *           Thrown if the XFDF content is malformed
   * @throws PDFIOException
   *           Thrown if something went wrong with IO handling
   * @throws PDFConfigurationException
   *           Thrown if something went wrong when configuring parser
   */

  public static void importAnnotations(InputStream xmlIS, PDFDocument pdfDoc)
    throws PDFInvalidXMLException, PDFIOException, PDFConfigurationException
  {
    /*Create the XFDF handler*/

    AnnotationsImportHandler annotationImportHandler = new AnnotationsImportHandler(pdfDoc);

    /*Create the SAXParserFactory*/
    SAXParserFactory sp_f = SAXParserFactory.newInstance();
    // There is no DTD validation; the document only has to be well-formed.
    sp_f.setValidating(false);
    sp_f.setNamespaceAware(true);
    // sp is left null only when an exception is thrown, and every catch below rethrows, so later
    // uses always see a parser.
    SAXParser sp = null;
    try
    {
      /*Keep external entities out of the parse*/
      sp_f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Both entity features are set on the factory before the parser is built, so they apply to
      // the parse below. A parser that rejects either feature fails here with
      // PDFConfigurationException instead of parsing.
      sp_f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sp = sp_f.newSAXParser();
    }
    catch (javax.xml.parsers.ParserConfigurationException e)
    {
      throw new PDFConfigurationException(e);
    }
    catch (org.xml.sax.SAXException e)
    {
      throw new PDFConfigurationException(e);
    }

    /*Enable the XMLNS support*/
    try
    {
      // With namespace-prefixes on, xmlns declarations are handed to the handler as ordinary
      // attributes next to the element's own attributes. This is set on the XMLReader after
      // creation because the factory only gets namespace awareness.
      sp.getXMLReader().setFeature(NAMESPACES_PREFIXES, true);
    }
    catch (org.xml.sax.SAXNotRecognizedException e)
    {
      throw new PDFConfigurationException(e);
    }
    catch (org.xml.sax.SAXNotSupportedException e)
    {
      throw new PDFConfigurationException(e);
    }
    catch (org.xml.sax.SAXException e)
    {
      throw new PDFInvalidXMLException(e);
    }

    try
    {
      sp.parse(xmlIS, annotationImportHandler);
    }
    catch (org.xml.sax.SAXException e)
    {
      throw new PDFInvalidXMLException("Unable to parse XFDF annotations", e);
    }
    catch (java.io.IOException e)
    {
      throw new PDFIOException("Unable to parse XFDF annotations", e);
    }
    // A well-formed document with no xfdf element parses without error, so its absence is checked
    // after the parse and reported as invalid XML.
    if (!annotationImportHandler.foundXfdfElement())
      throw new PDFInvalidXMLException("XFDF does not contain a xfdf element in xml.");
  }

  /**
   * Parse the XFDF file and add annotations to the PDF.
   *
   * @param xmlIS
   *          The InputSteam containing the XFDF file
   * @param pdfDoc
   *          The PDF document
   * @param rotation
   *          The rotation applied to the imported annotations
   * @throws PDFInvalidXMLException
   *           Thrown if the XFDF content is malformed
   * @throws PDFIOException
   *           Thrown if something went wrong with IO handling
   * @throws PDFConfigurationException
   *           Thrown if something went wrong when configuring parser
   */

  public static void importAnnotations(InputStream xmlIS, PDFDocument pdfDoc, PDFAnnotationRotationEnum rotation)
    throws PDFInvalidXMLException, PDFIOException, PDFConfigurationException
  {
    /*Create the XFDF handler*/

    AnnotationsImportHandler annotationImportHandler = new AnnotationsImportHandler(pdfDoc, rotation);

    /*Create the SAXParserFactory*/
    SAXParserFactory sp_f = SAXParserFactory.newInstance();
    sp_f.setValidating(false);
    sp_f.setNamespaceAware(true);
    SAXParser sp = null;
    try
    {
      /*Keep external entities out of the parse*/
      sp_f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sp_f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sp = sp_f.newSAXParser();
    }
    catch (javax.xml.parsers.ParserConfigurationException e)
    {
      throw new PDFConfigurationException(e);
    }
    catch (org.xml.sax.SAXException e)
    {
      throw new PDFConfigurationException(e);
    }

    /*Enable the XMLNS support*/
    try
    {
      // This is the same namespace-prefixes setting as in the two-argument import, so xmlns
      // declarations reach the handler as attributes.
      sp.getXMLReader().setFeature(NAMESPACES_PREFIXES, true);
    }
    catch (org.xml.sax.SAXNotRecognizedException e)
    {
      throw new PDFConfigurationException(e);
    }
    catch (org.xml.sax.SAXNotSupportedException e)
    {
      throw new PDFConfigurationException(e);
    }
    catch (org.xml.sax.SAXException e)
    {
      throw new PDFInvalidXMLException(e);
    }

    try
    {
      sp.parse(xmlIS, annotationImportHandler);
    }
    catch (org.xml.sax.SAXException e)
    {
      throw new PDFInvalidXMLException("Unable to parse XFDF annotations", e);
    }
    catch (java.io.IOException e)
    {
      throw new PDFIOException("Unable to parse XFDF annotations", e);
    }
    // A well-formed document with no xfdf element parses cleanly, so this check is what rejects
    // it.
    if (!annotationImportHandler.foundXfdfElement())
      throw new PDFInvalidXMLException("XFDF does not contain a xfdf element in xml.");
  }
  
  /**
   * Delete the XFDF annotations in the PDF.
   *
   * @param pdfDoc
   *          The PDF document
   * @throws PDFInvalidDocumentException
   *           Thrown if the PDF document is damaged
   * @throws PDFIOException
   *           Thrown if something went wrong with IO handling
   * @throws PDFSecurityException
   *           Thrown if the password is incorrect
   */

  public static void deleteAnnotations(PDFDocument pdfDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFPageTree pageTree = pdfDoc.requirePages();
    PDFPage page;
    // Pages are read by index until getPage returns null, which ends the walk.
    for (int ii = 0; (page = pageTree.getPage(ii)) != null; ii++)
    {
      PDFAnnotationList annotList = page.getAnnotationList();
      if (annotList == null)
        continue;
      // The size is read on every pass because the list shrinks inside the loop.
      for (int jj = 0; (jj < annotList.size()); jj++)
      {
        PDFAnnotation annot = annotList.get(jj);
        if (annot == null)
          continue;
        // Only annotations that XFDFAnnotation can wrap are removed; any other annotation stays on
        // the page and is stepped over.
        XFDFAnnotation xfdfAnnot = XFDFAnnotation.wrapAnnotation(annot);
        if (xfdfAnnot == null)
          continue;
        /* If annotation is a markup annotation with a popup, be sure to remove that */
        if ((annot instanceof PDFAnnotationMarkup) && ((PDFAnnotationMarkup)annot).hasPopup())
        {
          PDFAnnotationPopup popup = ((PDFAnnotationMarkup)annot).getPopup();
          // Find the popup's index before removing it. If the popup sat ahead of the current
          // annotation, removing it moves the current annotation one slot left, so jj is stepped
          // back to keep pointing at it. For example, with the popup at 2 and the markup at 5, the
          // markup is at 4 once the popup is gone.
          int popupIndex = annotList.indexOf(popup);
          annotList.remove(popup);
          if (popupIndex >= 0 && popupIndex < jj) jj--;
        }
        // Remove the current annotation, then step jj back so the loop's jj++ revisits the same
        // index, which now holds the next annotation. Without the decrement, every annotation
        // after a removed one would be skipped.
        annotList.remove(jj);
        jj--;
      }
      // A page left with no annotations loses its annotation list entirely instead of keeping an
      // empty one.
      if (annotList.size() == 0)
        page.removeAnnotationList();
      else
        page.setAnnotationList(annotList);
    }
  }

  /**
   * Export XFDF data from the field data in the document.
   *
   * @param form
   *          The form element for the PDF document
   * @param xfdfXMLOS
   *          An output stream to hold XFDF data
   * @throws PDFInvalidXMLException
   *           Thrown if the XHTML content is malformed
   */

  public static void exportFormData(PDFInteractiveForm form, OutputStream xfdfXMLOS) throws PDFInvalidXMLException
  {
    PDF2XFDFFormsReader.Builder builder = new PDF2XFDFFormsReader.Builder(form);
    ServicesUtil.transformToXML(builder.build(), null, xfdfXMLOS);
  }

  /**
   * Export XFDF data from the field data in the document.
   *
   * @param form
   *          The form element for the PDF document
   * @param xfdfXMLOS
   *          An output stream to hold XFDF data
   * @param includeEmptyFields
   *          If set will include those fields that do not have any value
   * @param skipPasswordFields
   *          If set drop fields that are marked as password
   * @param fieldsToInclude
   *          A list of fields to be included in the output.
   * @param href
   *          An optional URL to be included in the output.
   * @throws PDFInvalidXMLException
   *           Thrown if the XHTML content is malformed
   * @throws PDFConfigurationException 
   * @throws PDFIOException 
   * @throws TransformerException 
   */

  public static void exportFormData(PDFInteractiveForm form, OutputStream xfdfXMLOS, Boolean includeEmptyFields, Boolean skipPasswordFields, String fieldsToInclude[],
                            String href) throws PDFInvalidXMLException, PDFConfigurationException, PDFIOException, TransformerException
  {
    List<String> listOfFields = null;
    if (fieldsToInclude != null)
    {
       // A null array stays a null list for useFields. A non-null array is wrapped as a fixed-size
       // list view backed by the array, not a copy.
       listOfFields = Arrays.asList(fieldsToInclude);
    }
    PDF2XFDFFormsReader.Builder builder = new PDF2XFDFFormsReader.Builder(form).includeEmptyFields(includeEmptyFields)
                                                                                .excludePasswordFields(skipPasswordFields)
                                                                                .useFields(listOfFields)
                                                                                .useHref(href);
    // Create the XML into a buffer first so that fields without values can be removed in a post-process.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ServicesUtil.transformToXML(builder.build(), null, baos);

    // includeEmptyFields is unboxed here, so a null value throws NullPointerException. When it is
    // true, the buffered XML is copied byte for byte with no DOM pass.
    if (includeEmptyFields)
    {
      // The source wants all fields to be emitted, even if they have no value.
      try
      {
        baos.writeTo(xfdfXMLOS);
      }
      catch (IOException e)
      {
        throw new PDFIOException("Unable to write to XML stream",e);
      }
    }
    else
    {
      // Drop the fields that carry no value before writing.
      pruneEmptyFields(baos, xfdfXMLOS);
    }
  }

  /**
   * Remove every node below the "fields" node that has no "value" node at any depth.
   *
   * @param baos
   *          The ByteArrayOutputStream to be read
   * @param openOS
   *          The OutputStream that is to receive the output XML string
   * @throws PDFConfigurationException 
   * @throws PDFIOException 
   * @throws TransformerException 
   */

  private static void pruneEmptyFields(ByteArrayOutputStream baos, OutputStream openOS)
      throws PDFConfigurationException, PDFInvalidXMLException, PDFIOException, TransformerException
  {
    try
    {
      // The whole generated document is held in memory and parsed a second time into a DOM, since
      // pruning needs the complete tree.
      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

      DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      Document doc = docBuilder.parse(bais);

      // The generated XML must have "fields" as a direct child of its root element. Otherwise
      // rootNode is null and markEmptyNodes fails with a NullPointerException.
      Node rootNode = findFieldsNode(doc.getDocumentElement());
      Set<Node> nodesToRemove = new HashSet<Node>();
      // The "fields" node itself is never marked, only what lies below it, so it stays in the
      // output even when every field is dropped.
      markEmptyNodes(rootNode, nodesToRemove);

      for (Node nodeToRemove : nodesToRemove)
      {
         // Removal waits until the whole walk is done, because taking nodes out while iterating
         // their NodeLists would shift indexes still being read. The set may hold both a node and
         // its descendants, and its iteration order is arbitrary. A descendant of an already
         // detached node still has that node as parent, so getParentNode does not return null
         // here.
         nodeToRemove.getParentNode().removeChild(nodeToRemove);
      }

      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(openOS);
      // An identity transform writes the pruned DOM to openOS with no other change.
      TransformerFactory.newInstance().newTransformer().transform(source, result);
    }
    catch (ParserConfigurationException e)
    {
      throw new PDFConfigurationException(e);
    }
    catch (SAXException e)
    {
      throw new PDFInvalidXMLException(e);
    }
    catch (IOException e)
    {
      throw new PDFIOException("Unable to parse form XML", e);
    }
    catch (TransformerConfigurationException e)
    {
      // Transformer failures are rethrown as the same type with a message, keeping the original as
      // the cause.
      throw new TransformerConfigurationException("Unable to transform pruned DOM", e); 
    }
    catch (TransformerException e)
    {
      throw new TransformerException("Unable to transform pruned DOM", e);
    }
  }
  
  /**
   * Returns the first direct child of the given node that is called "fields",
   * or null if there is none.
   *
   * @param node
   *          The node to be inspected
   */

  private static Node findFieldsNode(Node node)
  {
    NodeList nodeList = node.getChildNodes();

    // Only direct children are examined, and the first one named "fields" wins.
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      Node childNode = nodeList.item(i);
      if (childNode.getNodeName().equals("fields"))
      {
        return childNode;
      }
    }

    return null;
  }

  /**
   * Given a node, recursively work down it's child nodes determining which contain a value
   * and which do not. This will be done by looking for the existence of a node called "value".
   * In order for a parent to return true there must be at least one child node at any depth with
   * a "value" node as a child.
   *
   * @return boolean
   *      Whether the node passed in or any child node contains a value
   */

  private static boolean markEmptyNodes(Node node, Set<Node> nodesToRemove)
  {
    boolean atLeastOneValue = false;
    // The match is on getNodeName, the qualified name, so only an element named exactly "value"
    // counts. Once one is found, nothing below it is visited, and its text stays.
    if (node.getNodeName().equals("value"))
    {
      return true;
    }
    else
    {
      NodeList nodeList = node.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++)
      {
        Node childNode = nodeList.item(i);

        // Every child is judged, including whitespace text nodes and comments, and any child with
        // no "value" at any depth is marked. The node itself is left for its caller to mark. For
        // example, in fields > a > (b > value, c), c is marked, while a and b are kept because b
        // holds a value.
        boolean checkNode = markEmptyNodes(childNode, nodesToRemove);
        if (!checkNode)
        {
           nodesToRemove.add(childNode);
        }
        atLeastOneValue |= checkNode;
      }
    }

    return atLeastOneValue;
  }
  
  /**
   * Parse the XFDF file and add field data to the PDF.
   *
   * @param xmlIS
   *          The InputSteam containing the XFDF file
   * @param form
   *          The form element for the PDF document
   * @throws PDFInvalidDocumentException
   *           Thrown if the PDF document is damaged
   * @throws PDFIOException
   *           Thrown if something went wrong with IO handling
   * @throws PDFInvalidParameterException
   *           Thrown if invalid parameter is given
   * @throws PDFSecurityException
   *           Thrown if the password is incorrect
   * @throws PDFInvalidXMLException 
   */

  public static void importFormData(InputStream xmlIS, PDFInteractiveForm form)
      throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException,
        PDFConfigurationException, PDFInvalidXMLException
  {
     // By default every PDFField.Scripts value may be installed as a field script.
     importFormData(xmlIS, form, EnumSet.allOf(PDFField.Scripts.class));
  }
  
  /**
   * Parse the XFDF file and add field data to the PDF.
   *
   * @param xmlIS
   *          The InputSteam containing the XFDF file
   * @param form
   *          The form element for the PDF document
   * @param hostScripts
   *          Denotes which script actions can be installed as a field script.
   * @throws PDFInvalidDocumentException
   *           Thrown if the PDF document is damaged
   * @throws PDFIOException
   *           Thrown if something went wrong with IO handling
   * @throws PDFInvalidParameterException
   *           Thrown if invalid parameter is given
   * @throws PDFSecurityException
   *           Thrown if the password is incorrect
   * @throws PDFInvalidXMLException 
   */

  public static void importFormData(InputStream xmlIS, PDFInteractiveForm form, EnumSet<PDFField.Scripts> hostScripts)
      throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException,
         PDFConfigurationException, PDFInvalidXMLException
  {
    /*Create the XFDF handler*/
    XFDFFormFieldsHandler XFDFFormsHandler = new XFDFFormFieldsHandler(form, hostScripts);

    /*Create the SAXParserFactory*/
    SAXParserFactory sp_f = SAXParserFactory.newInstance();
    sp_f.setValidating(false);
    sp_f.setNamespaceAware(true);
    SAXParser sp = null;
    
    try
    {
      /*Keep external entities out of the parse*/
      sp_f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sp_f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sp = sp_f.newSAXParser();
    }
    catch (javax.xml.parsers.ParserConfigurationException e)
    {
      throw new PDFConfigurationException(e);
    }
    catch (SAXException e)
    {
      throw new PDFInvalidXMLException(e);
    }

    try
    {
      sp.parse(xmlIS, XFDFFormsHandler);
    }
    catch (org.xml.sax.SAXException e)
    {
      // Here a failure during the parse comes out as PDFConfigurationException, and a SAXException
      // while building the parser comes out as PDFInvalidXMLException. This is the reverse of the
      // annotation imports, so callers catching by type see a different exception.
      throw new PDFConfigurationException("Unable to parse XFDF Acroform", e);
    }
    catch (java.io.IOException e)
    {
      throw new PDFIOException("Unable to parse XFDF Acroform", e);
    }
  }

  /**
   * Parse the XFDF file and add field data to the PDF.
   *
   * @param xmlIS
   *          The InputSteam containing the XFDF file
   * @param form
   *          The form element for the PDF document
   * @param fontSet
   *          The pre-configured font set to use when rendering fields
   * @param fieldLocale
   *          Field object in target document will acquire this locale once imported
   * @param generateAppearance
   *          If set then an appearance stream will be generated for fields with no supplied appearance
   * @throws PDFInvalidDocumentException
   *           Thrown if the PDF document is damaged
   * @throws PDFIOException
   *           Thrown if something went wrong with IO handling
   * @throws PDFInvalidParameterException
   *           Thrown if invalid parameter is given
   * @throws PDFSecurityException
   *           Thrown if the password is incorrect
   * @throws PDFInvalidXMLException 
   */

  public static void importFormData(InputStream xmlIS, PDFInteractiveForm form, PDFFontSet fontSet, Locale fieldLocale, boolean generateAppearance)
      throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException,
        PDFConfigurationException, PDFInvalidXMLException
  {
     // The same default applies: every PDFField.Scripts value is allowed.
     importFormData(xmlIS, form, fontSet, fieldLocale, generateAppearance, EnumSet.allOf(PDFField.Scripts.class));
  }

  /**
   * Parse the XFDF file and add field data to the PDF.
   *
   * @param xmlIS
   *          The InputSteam containing the XFDF file
   * @param form
   *          The form element for the PDF document
   * @param fontSet
   *          The pre-configured font set to use when rendering fields
   * @param fieldLocale
   *          Field object in target document will acquire this locale once imported
   * @param generateAppearance
   *          If set then an appearance stream will be generated for fields with no supplied appearance
   * @param hostScripts
   *          Denotes which script actions can be installed as a field script.
   * @throws PDFInvalidDocumentException
   *           Thrown if the PDF document is damaged
   * @throws PDFIOException
   *           Thrown if something went wrong with IO handling
   * @throws PDFInvalidParameterException
   *           Thrown if invalid parameter is given
   * @throws PDFSecurityException
   *           Thrown if the password is incorrect
   * @throws PDFInvalidXMLException 
   */

  public static void importFormData(InputStream xmlIS, PDFInteractiveForm form, PDFFontSet fontSet, Locale fieldLocale, boolean generateAppearance, EnumSet<PDFField.Scripts> hostScripts)
      throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException,
        PDFConfigurationException, PDFInvalidXMLException
  {
    /*Create the XFDF handler*/
    XFDFFormFieldsHandler XFDFFormsHandler = new XFDFFormFieldsHandler(form, fontSet, fieldLocale, generateAppearance, hostScripts);

    /*Create the SAXParserFactory*/
    SAXParserFactory sp_f = SAXParserFactory.newInstance();
    sp_f.setValidating(false);
    sp_f.setNamespaceAware(true);
    SAXParser sp = null;
    
    try
    {
      /*Keep external entities out of the parse*/
      sp_f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sp_f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sp = sp_f.newSAXParser();
    }
    catch (javax.xml.parsers.ParserConfigurationException e)
    {
      throw new PDFConfigurationException(e);
    }
    catch (SAXException e)
    {
      throw new PDFInvalidXMLException(e);
    }

    try
    {
      sp.parse(xmlIS, XFDFFormsHandler);
    }
    catch (org.xml.sax.SAXException e)
    {
      // This follows the same mapping as the other form import: parse errors surface as
      // PDFConfigurationException.
      throw new PDFConfigurationException("Unable to parse XFDF Acroform", e);
    }
    catch (java.io.IOException e)
    {
      throw new PDFIOException("Unable to parse XFDF Acroform", e);
    }
  }

  /**
   * Rotation of annotations in imported XFDF file.
   */
  PDFAnnotationRotationEnum rotation = PDFAnnotationRotationEnum.NoRotate;

  /**
   * Set rotation of annotations in imported XFDF file.
   */
  void setRotation(PDFAnnotationRotationEnum rotate) {
    // This changes only this instance's field. The static import and export methods take their
    // rotation as a parameter.
    rotation = rotate;
  }

}
