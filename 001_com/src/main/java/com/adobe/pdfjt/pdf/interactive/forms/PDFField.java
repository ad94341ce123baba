package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.fontengine.font.Base14;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFJavaScriptException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.Utility;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsField;
import com.adobe.pdfjt.pdf.interactive.action.PDFJSCalculateActionEvent;
import com.adobe.pdfjt.pdf.interactive.action.PDFJSFormatActionEvent;
import com.adobe.pdfjt.pdf.interactive.action.PDFJSKeystrokeActionEvent;
import com.adobe.pdfjt.pdf.interactive.action.PDFJSValidateActionEvent;
import com.adobe.pdfjt.pdf.interactive.action.PDFJavaScriptEvent;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.impl.PDFDefaultAppearanceWrapper;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.forms.impl.AcroformFieldManagerImpl;
import com.adobe.pdfjt.services.javascript.Field;
import com.adobe.pdfjt.services.javascript.JavaScriptHandler;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The PDFField class is an implementation of an interactive form field. It
 * also exposes the field's widget annotations, which may share the field's
 * dictionary, through an implementation of the PDFAnnotationIterator.
 * 
 * @see com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator
 */
public abstract class PDFField extends PDFFieldNode {

  /**
   * This is created lazily by getEmptyIterator and shared by all calls on this field.
   */
  private PDFField.EmptyAnnotationIterator emptyIterator = null;
  /**
   * Name of default font that's used to create widget appearance streams
   * whenever appropriate.
   */
  public static final ASName ASNAME_DEFAULT_FONT = ASName.create("Helv");

  /**
   * Tags used to locate the different script event types during validation
   * process.
   */
  public enum Scripts {
    KEYSTROKE,
    VALIDATE,
    CALCULATE;
  }
  
  static class FieldTypeMatcher
  {
    private final ASName fieldType;
            
    FieldTypeMatcher(PDFFieldType type)
    {
      fieldType = type.getValue();
    }
   
    public boolean matches(CosObject obj) throws PDFCosParseException, 
    	PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // Anything other than a dictionary never matches.
      if ( !(obj instanceof CosDictionary)) {
        return false;
      }
      // FT is resolved through the Parent chain, so a kid without its own FT still matches its
      // ancestor's type. The comparison is by reference, so it relies on both sides yielding the
      // same ASName object.
      return getFieldType2((CosDictionary) obj) == fieldType;
    }
	
  }
  
  /**
   * Internal constructor - PDFFields should be created via their getInstance()
   * static method.
   * 
   * @param cosObj
   *          This PDFField's COS object
   * @throws PDFInvalidDocumentException
   */
  protected PDFField(CosObject cosObj) throws PDFInvalidDocumentException {
    super(cosObj);
  }

  /**
   * Instantiates/wraps an existing PDFField from a CosObject. This may
   * return a PDFField subclass depending on the field type.
   * 
   * @param obj
   *          COS object to wrap.
   * @return PDF<SUBTYPE>Field wrapping the given COS object. To determine which
   *         subtype, call getClass() on the return value.
   * @throws PDFCosParseException
   *           When object is not a PDF dictionary
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object reading
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   */
  public static PDFField getInstance(CosObject obj)
    throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException {
	// A null COS object, or one that is not a dictionary, gives null instead of an exception.
	if (PDFCosObject.checkNullCosObject(obj) == null || !(obj instanceof CosDictionary)) {
	  return null;
	}
	// The type passed to the factory may be inherited from an ancestor. It is null when no FT is
	// found anywhere in the chain.
	return PDFFieldFactory.getInstance(obj, getFieldType2((CosDictionary)obj));
  }

  /**
   * Initialize this field with the given name and default appearance. This
   * method should be called first, before other field setup is done.
   * 
   * @param parent
   *          PDFFieldNode to serve as this annotation's parent. This may not be
   *          null.
   * @param name
   *          Fully qualified name to give this field. If null or empty string,
   *          an unused qualified name value is created as a function of the
   *          given parent node and appended to its parent's name.
   * @param type
   *          A valid PDFFieldType value indicating the type of field.
   * @param defaultAppearance
   *          The content stream operators to set default text appearance
   *          properties (font, size, text color). May be null.
   * @param setName
   *          Whether or not the given name should be set as this field name.
   *          The method does not check whether the provided name is indeed
   *          valid, so to be on the safe side, the parameter setName should be
   *          set to true.
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   * @throws PDFInvalidParameterException
   *           When a given node does not allow adding kids nodes, including the
   *           case when a null parent is passed.
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object reading
   */
  public void init(PDFFieldNode parent, String name,
    String type, PDFDefaultAppearance defaultAppearance, boolean setName)
      throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFInvalidParameterException {

    // Attach to parent and set up appearance
    attachToNode(parent, defaultAppearance);

    // Set up partial name as well
    applyPartialName(parent, name, type, setName);
  }
  
  /**
   * This method attaches the created field to the given parent node.
   * @param parent
   *          PDFFieldNode to serve as this annotation's parent. This may not be
   *          null.
   * @param defaultAppearance
   *          DefaultAppearance component of the field
   * @throws PDFInvalidParameterException
   *           When a given node does not allow adding kids nodes, including the
   *           case when a null parent is passed.
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object reading     
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   */
  private void attachToNode(PDFFieldNode parent,
      PDFDefaultAppearance defaultAppearance) throws 
      PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException 
  {
	// If a field is being created and the parent is null don't continue
	if (parent == null) {
	  // The check happens before addChild, so nothing is attached when no parent is given. The
	  // parent link must exist before applyDefaultAppearance, because its DA lookup walks the
	  // Parent chain.
	  throw new PDFInvalidParameterException("A valid parent "
		+ "field node must be provided.");
	}

	// Attach to parent
	parent.addChild(this);
	  
	// Set up appearance
    applyDefaultAppearance(defaultAppearance);
  }
  
  /**
   * DefaultAppearance loading and validation of default font supplied. If
   * font can not be located and / or has not been set then a default one is set
   * @param defaultAppearance
   *          DefaultAppearance component of the field
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object reading     
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   * @throws PDFInvalidParameterException
   *           When an invalid default appearance is provided.          
   */
  private void applyDefaultAppearance(PDFDefaultAppearance defaultAppearance) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, 
    PDFInvalidParameterException
  {
    // Get PDFVariableText for this field.
    PDFVariableText variableText = this.getVariableText();
    
    // Set up appearance if provided
    if (defaultAppearance != null) 
    {
      // Validate font name
      try {
        PDFDefaultAppearanceWrapper daWrapper = 
          new PDFDefaultAppearanceWrapper(defaultAppearance);
        String fontName = daWrapper.getFontName();
            
        PDFFontMap fontMap = 
          this.getPDFDocument().requireCatalog().procureInteractiveForm()
          .procureResources().procureFontMap();

        // If font name not on dictionary, check for standard simple font
        if ( !fontMap.containsKey(ASName.create(fontName)) &&
            Base14.fromPSName(fontName) == null) 
        {
          // No, so check for Embedded fonts available
          boolean isEmbed = true;
          
          // Fonts are embedded only when the document will be saved as PDF 1.7 or later. Earlier
          // target versions get a non-embedded font.
          if (getPDFDocument().procureToSaveVersion().lessThan(
              PDFVersion.v1_7))
          {
            isEmbed = false;
          }
          
          PDFFont font = PDFFontUtils.createFontForEditting(
              getPDFDocument(), fontName, true, isEmbed);
          if (font != null) {
            // The font is registered under the name getNewName derives from fontName, which keeps
            // any existing entry in the map intact.
            fontMap.set(fontMap.getNewName(fontName), font);
          }
          else
          {
            throw new PDFInvalidDocumentException("Cannot find font.");
          }                
        }            
      } catch (PDFException e) {
        // Every PDFException raised while resolving the font, including the missing-font case,
        // reaches the caller as PDFInvalidParameterException with the original as its cause. The
        // DA is not set on the field in that case.
        throw new PDFInvalidParameterException(
            "Invalid DA supplied", e);
      }
      
      // Set default appearance property on the field's variable text
      variableText.setDefaultAppearance(defaultAppearance);
    } 
    else 
    {
      // Default appearance not provided
      PDFInteractiveForm interactiveForm = 
        this.getPDFDocument().requireCatalog().procureInteractiveForm();
      
      // If there is no inheritable property in the form or its ancestors for DA
      // then set the DA the field with Helvetica for the font(but not embedded).
      if (!PDFCosUtils.containsInheritableKey(ASName.k_DA, 
              ASName.k_Parent, this)
          && !interactiveForm.dictionaryContains(ASName.k_DA))
      {
        // This is used only when neither the field, its ancestors nor the AcroForm carry a DA. It
        // sets Helv at size 0, which PDF variable text treats as auto size, with gray level 0,
        // which is black.
        variableText.setDefaultAppearance("/Helv 0 Tf 0 g");
        PDFFontMap fontMap = interactiveForm.procureResources()
                           .procureFontMap();
        
        // An existing Helv entry in the DR font map is left as it is. A non-embedded Type1
        // Helvetica is added only when the name is absent.
        if (!fontMap.containsKey(ASNAME_DEFAULT_FONT))
        {
          PDFFontSimple simpleHelvetica = PDFFontSimple.newInstance(this
            .getPDFDocument(), ASName.k_Helvetica,ASName.k_Type1);
          fontMap.set(ASNAME_DEFAULT_FONT, simpleHelvetica);
        }
      }
    }
  }
  
  /**
   * Name of field is applied when provided. If not provided then a default 
   * one is generated via the PDFFieldUtils API
   * @param parent
   *          PDFFieldNode to serve as this annotation's parent. This may not be
   *          null.
   * @param name
   *          Fully qualified name to give this field. If null or empty string,
   *          an unused qualified name value is created as a function of the
   *          given parent node and appended to its parent's name.
   * @param type
   *          A valid PDFFieldType value indicating the type of field.
   * @param setName
   *          Whether or not the given name should be set as this field name.
   *          The method does not check whether the provided name is indeed
   *          valid, so to be on the safe side, the parameter setName should be
   *          set to true.
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   * @throws PDFInvalidParameterException
   *           When the given name is not allowed as a partial name.
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object reading
   */
  private void applyPartialName(PDFFieldNode parent, String name, 
      String type, boolean setName) throws PDFInvalidDocumentException, 
      PDFIOException, PDFSecurityException, PDFInvalidParameterException 
  {
    // Both null and "" get a generated name unique under the parent for the given type. setName is
    // passed through unchanged in both branches.
    if ((name == null) || name.equals("")) 
    {
      // Set unique name based on type
      java.lang.String defName = PDFFieldUtils.generateUniqueFieldName(
          parent, type);
      this.setPartialName(defName, setName);
    }
    else
    {
      // Before using the partial name, make sure it is allowed for this field
      if (PDFFieldUtils.isPartialNameAllowed(name, this)) 
      {
        setPartialName(name, setName);
      }
      else 
      {
        // Issue error if name was not valid           
        throw new PDFInvalidParameterException("The name to be applied to the "
            + "signature terminal field is not allowed.");
      }
    }    
  }
  
  /**
   * Create widget annotation with given rect and page using a field
   * @param page
   *            Newly created widget's page
   * @param rect
   *            Widget annotation rect
   * @param flagAnnotationHidden
   *          If true, this field's own dictionary is reused as the widget
   *          annotation and added to the page's annotation list. If false, a
   *          separate widget annotation is created and added to this field.
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   * @throws PDFInvalidDocumentException
   *           When the document is invalid. Page is not attached to a 
   *           document.
   * @return PDFAnnotationWidget added to this field and inserted in the list
   *          of page annotations
   */
  PDFAnnotationWidget createWidget(PDFPage page, PDFRectangle rect,
      boolean flagAnnotationHidden)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Create a new Widget annotation
	PDFAnnotationWidget widgetAnnot;

	// When the flag is true, the field dictionary doubles as the widget. It goes onto the page's
	// annotation list and is not added to any Kids array. When the flag is false, a separate
	// widget becomes a kid of this field.
	if (flagAnnotationHidden) {
	  // Reuse this field's cos dictionary to add widget annotation info to keep
	  // dictionary as compact as possible
	  widgetAnnot = PDFAnnotationWidget.getInstance(this.getCosObject());
	  // The merged dictionary needs Type Annot and Subtype Widget. Subtype is also what makes
	  // isAnnotation true for this field afterwards.
	  widgetAnnot.getCosDictionary().put(ASName.k_Type, ASName.k_Annot);
	  widgetAnnot.setSubtype(ASName.k_Widget);  
	  widgetAnnot.setRect(rect);
	  // Set the given page as widget's corresponding page
	  widgetAnnot.setPage(page);

	  // Add widget annot to page annotation list
	  PDFAnnotationList annotList = page.getAnnotationList();
	
	  // Pages without an annotation array get one created and attached before the widget is added.
	  if (annotList == null) {
		annotList = PDFAnnotationList.newInstance(page.getPDFDocument());
		page.setAnnotationList(annotList);
	  }
	
	  annotList.add(widgetAnnot);
	} else {
	  widgetAnnot = PDFAnnotationWidget.newInstance(page, rect);

	  // Set the field as widget parent
	  this.addAnnotation(widgetAnnot);
	  // The Parent link is set on the widget as well as adding it to this field's Kids.
	  widgetAnnot.setParentField(this);
	}

	// Mark widget annotation as printable
	widgetAnnot.setPrintable(true);
	// Both branches produce a printable widget.
	return widgetAnnot;
  }
  
  /**
   * Creates this field's widget on the page, as createWidget does: with asTopKid the field's own
   * dictionary becomes the widget, otherwise a separate widget is added as its kid.
   */
  protected PDFAnnotation createWidgetAnnotation(PDFPage page, PDFRectangle rect, boolean asTopKid)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return createWidget(page, rect, asTopKid);
  }

  /** 
   * Test whether or not this field is terminal. Generally, this method will
   * return true for objects of the PDFField class and false for objects of the
   * PDFFieldNonTerminalNode class.
   * @return true The field is terminal
   * @return false The field is not terminal.
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object reading
   */
  @Override
  public boolean isTerminalField() throws PDFInvalidDocumentException, 
    PDFIOException, PDFSecurityException{
    // Every PDFField is a leaf in the field tree.
    return true;
  }

  /**
   * Say whether this field represents an Acrobat annotation.
   * @return
   *       True iff the field satifies <pre>Subtype &amp;&amp; !T &amp;&amp; !FT</pre>
   * @throws PDFInvalidDocumentException
   *          When document is inconsistent in some way
   * @throws PDFIOException
   *          When a problem occurs reading the input source
   * @throws PDFSecurityException
   *          When there are security limitations encountered for reading 
   *          the input source
   */
  @Override
  public boolean isAcrobatAnnotation() throws PDFInvalidDocumentException, 
    PDFIOException, PDFSecurityException {
    // A dictionary with Subtype but neither T nor FT is a bare widget that carries no field data
    // of its own.
    return isAnnotation() && 
       !this.getCosDictionary().containsKey(ASName.k_T) &&
       !this.getCosDictionary().containsKey(ASName.k_FT);
  }
  
  /** 
   * Gets immediate child of PDFField is always null as it is a terminal node 
   * @return null
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object reading
   */
  @Override
  public PDFFieldList getChildren() throws PDFInvalidDocumentException, 
    PDFIOException, PDFSecurityException {
    // This always returns null. Traversals that reach a field stop here.
    return null;
  }
    
  /**
   * The PDFField is considered an annotation if it has a Subtype entry.
   * @return true Indicates this PDFField is an annotation
   */
  @Override
  public boolean isAnnotation() {
    return this.getCosDictionary().containsKey(ASName.k_Subtype);
  }
  
  /**
   * @return boolean  Identifies if a field has associated annotations.   
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object processing
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   */
  public boolean hasAnnotations() throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException
  {
    PDFFieldList annots = null;
    
    // Any Kids entry that wraps as a field list counts as having annotations, regardless of its
    // size. Without Kids, the answer depends on whether the field is itself a widget.
    CosObject kidsObject = getDictionaryCosObjectValue(ASName.k_Kids);
    annots = PDFFieldList.getInstance(kidsObject);
    
    if(annots == null)
    {
        return this.isAnnotation();
    }
    else
    {
        return true;
    }
  }
  
  /**
   * Add the specified JavaScript string as the operation of a JavaScript 
   * Action to each of the form field widget annotations and the field itself. 
   * All pre-existing Action dictionary keys are ignored and no other code 
   * is copied over into the new action but what is specified in this call.
   * 
   * This method does not change the event to which the JavaScript action is 
   * associated.
   * 
   * @param javaScriptCode A string of JavaScript code to be associated with 
   * the existing actions attached to this field.
   * 
   * @throws PDFInvalidParameterException
   *           When invalid parameter is encountered
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered in document
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   */
  public void setJavaScriptAction(String javaScriptCode) throws
  PDFInvalidDocumentException, PDFIOException, PDFSecurityException, 
      PDFInvalidParameterException 
  {
    PDFFieldList children = getChildren(true);
    
    // Deal with Radio and Checkbox fields which have a parent node as well
    if ((children != null) && ! children.isEmpty()) {
      // Loop over the annotation widgets at this field node
      Iterator kids = children.iterator(true);

      while (kids.hasNext()) {
          // Each child here must be a PDFField. Any other node type fails this cast.
          PDFField child = (PDFField) kids.next();
      
          // Create Action object to wrap the action dictionary, if possible
          CosObject actionValue = 
              PDFCosUtils.getInheritableValue(ASName.k_A,
                      ASName.k_Parent, child);
    
          // The action is looked up through the Parent chain. If it is found on an ancestor, that
          // ancestor's action object is the one edited below, so every kid inheriting it gets the
          // new script.
          PDFAction action = PDFActionFactory.getInstance(actionValue);
    
          // A missing action or any non-JavaScript action is replaced by a new JavaScript action
          // on the child itself.
          if ((action != null) && (action instanceof PDFActionJavaScript)) {
              // Add the new JavaScript to these actions                
              PDFActionJavaScript jsAction = (PDFActionJavaScript) action;

              // Use the child's own document
              PDFDocument childDoc = child.getPDFDocument();
              jsAction.setJavaScript(childDoc, javaScriptCode);
          }
          else {
              // Add a new Action dictionary with JavaScript
              PDFDocument childDoc = child.getPDFDocument();
              PDFActionJavaScript jsAction = PDFActionJavaScript.newInstance(
                      childDoc, PDFText.newInstance(
                          childDoc, javaScriptCode));
              // Insert the new action into the list to hold it
              child.setActions(jsAction);
          }
      }
    }
    else {
      // With no child fields, each widget gets its own new action object, replacing whatever
      // action it had. A merged field/widget yields its own dictionary here.
      PDFAnnotationIterator iter = this.getAnnotationsIterator();

      // Loop through all of the widget annotations for this field
      while ((iter != null) && (iter.hasNext())) {
        // Get the next annotation in this field
        PDFAnnotation ann = iter.next();

        // Create new Action for this annotation with the JavaScript code
        PDFActionJavaScript jsAction = PDFActionJavaScript.newInstance(
          this.getPDFDocument(), PDFText.newInstance(
              this.getPDFDocument(), javaScriptCode));
        // Add the JavaScript action to the annotation
        ann.setAction(jsAction);
      }  
    }
  }


  
  /**
   * Return a PDFAnnotationIterator of this field annotations 
   * (Widget objects in the PDF specification). If this field has annotations
   * the method uses them in the iterator otherwise the field dictionary is 
   * used as the annotation.
   * 
   * @return An iterator over the annotations within this field; an empty
   *         iterator if the field has neither kids nor is itself an
   *         annotation.
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object reading           
   */
  public PDFAnnotationIterator getAnnotationsIterator()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    
    // Only the presence of the Kids key is checked, not its contents. A field with Kids is
    // iterated through its annotation list, even if that list is empty.
    if (this.getCosDictionary().containsKey(ASName.k_Kids)) {
      return this.getAnnotations().iterator();
    } else if (this.isAnnotation()) {
      // Without Kids, a field that has a Subtype is its own single widget.
      return new FieldAnnotationIterator(this);
    } else {
      // The shared empty iterator is stateless, so one instance per field is reused.
      return getEmptyIterator();
    }
  }

  /**
   * Returns the PDFAnnotationList contained in the /Kids of the field (if it 
   * has any)
   * @return PDFAnnotationList containing annotations associated with the field
   * @throws PDFIOException
   *           When a problem occurs reading the input source
   * @throws PDFSecurityException
   *           When a security problem occurs reading the input source
   * @throws PDFInvalidDocumentException
   *           When invalid data is encountered during object reading
   */
  public PDFAnnotationList getAnnotations()  throws 
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    CosObject kidsObject = getDictionaryCosObjectValue(ASName.k_Kids);
    return PDFAnnotationList.getInstance(kidsObject);
  }
  
  /**
   * Get the Additional Actions for this PDF Field.  These are actions
   * that should be performed on an associated event, depending on the
   * field type.
   * @return PDFAdditionalActions with the Additional Actions for the event
   * 	The PDFAdditionalActions will be null if there are no actions for the event
   * @throws PDFInvalidDocumentException
   *          When document is inconsistent in some way
   * @throws PDFIOException
   *          When a problem occurs reading the input source
   * @throws PDFSecurityException
   *          When there are security limitations encountered for reading 
   *          the input source
   */
  @Override
  public PDFAdditionalActions getAdditionalActions() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    // An Acrobat annotation is a widget kid without T or FT. It falls back to its parent's AA when
    // its own AA is absent or has no keys.
    PDFAdditionalActions actions = PDFAdditionalActions.getInstance(
        this.getDictionaryDictionaryValue(ASName.k_AA), null);
	if (actions == null && isAcrobatAnnotation())
	{
	  // Take the additional actions from the parent
	  return PDFAdditionalActions.getInstance(this.getParent().getDictionaryDictionaryValue(
			  ASName.k_AA), null);
	}
	// An AA dictionary that exists but is empty is treated the same as a missing one.
	if (actions != null && actions.keySet().isEmpty() && isAcrobatAnnotation())
	{
	  // Also take them from the parent when the child AA exists but is empty
	  return PDFAdditionalActions.getInstance(this.getParent().getDictionaryDictionaryValue(
			  ASName.k_AA), null);
	}
    // Reached when the field has non-empty AA of its own or is not an Acrobat annotation. The
    // dictionary is read and wrapped again rather than reusing actions.
    return PDFAdditionalActions.getInstance(this.getDictionaryDictionaryValue(
  		  ASName.k_AA), null);
  }
  
  /**
   * Get the JavaScription Action Event for the Calculate event
   * @return PDFJavaScriptEvent which will be for the Calculate event.  
   *  If there is no action for the event this event will return null
   * @throws PDFInvalidDocumentException
   *          When document is inconsistent in some way
   * @throws PDFIOException
   *          When a problem occurs reading the input source
   * @throws PDFSecurityException
   *          When there are security limitations encountered for reading 
   *          the input source
   */
  public PDFJavaScriptEvent getJavaScriptCalculateEvent()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    PDFJavaScriptEvent retValue = null;
    // The additional actions must be field actions. Another PDFAdditionalActions subtype fails
    // this cast.
    PDFAdditionalActionsField actions = (PDFAdditionalActionsField)
    	getAdditionalActions();
    
    if (actions != null)
    {
      PDFAction action = actions.getActionOnCalculate();
      if (action != null)
      {
        // The action is assumed to be JavaScript. Any other action type fails this cast. The same
        // assumption holds in the other event getters.
        retValue = new PDFJSCalculateActionEvent(this,
        		(PDFActionJavaScript)action);
      }
    }
    
    return retValue;
  }
  
  /**
   * Get the JavaScription Action Event for the Validate event
   * @return PDFJavaScriptEvent which will be for the Validate event.  
   *  If there is no action for the event this event will return null
   * @throws PDFInvalidDocumentException
   *          When document is inconsistent in some way
   * @throws PDFIOException
   *          When a problem occurs reading the input source
   * @throws PDFSecurityException
   *          When there are security limitations encountered for reading 
   *          the input source
   */
  public PDFJavaScriptEvent getJavaScriptValidateEvent()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    PDFJavaScriptEvent retValue = null;
    PDFAdditionalActionsField actions = (PDFAdditionalActionsField)
    	getAdditionalActions();
    
    if (actions != null)
    {
      // The validate script is taken from the on-change action entry.
      PDFAction action = actions.getActionOnChange();
      if (action != null)
      {
        retValue = new PDFJSValidateActionEvent(this,
        		(PDFActionJavaScript)action);
      }
    }
    return retValue;
  }
  
  /**
   * Get the JavaScription Action Event for the Format event
   * @return PDFJavaScriptEvent which will be for the format event.  
   *  If there is no action for the event this event will return null
   * @throws PDFInvalidDocumentException
   *          When document is inconsistent in some way
   * @throws PDFIOException
   *          When a problem occurs reading the input source
   * @throws PDFSecurityException
   *          When there are security limitations encountered for reading 
   *          the input source
   */
  public PDFJavaScriptEvent getJavaScriptFormatEvent()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    PDFJavaScriptEvent retValue = null;
    PDFAdditionalActionsField actions = (PDFAdditionalActionsField)
    	getAdditionalActions();
    
    if (actions != null)
    {
      PDFAction action = actions.getActionOnFormat();
      if (action != null)
      {
        retValue = new PDFJSFormatActionEvent(this,
        		(PDFActionJavaScript)action);
      }
    }
    return retValue;
  }
  
  /**
   * Get the JavaScription Action Event for the Keystroke event
   * @return PDFJavaScriptEvent which will be for the keystroke event.  
   *  If there is no action for the event this event will return null
   * @throws PDFInvalidDocumentException
   *          When document is inconsistent in some way
   * @throws PDFIOException
   *          When a problem occurs reading the input source
   * @throws PDFSecurityException
   *          When there are security limitations encountered for reading 
   *          the input source
   */
  public PDFJavaScriptEvent getJavaScriptKeystrokeEvent()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    PDFJavaScriptEvent retValue = null;
    PDFAdditionalActionsField actions = (PDFAdditionalActionsField)
    	getAdditionalActions();
    
    if (actions != null)
    {
      PDFAction action = actions.getActionOnKeystroke();
      if (action != null)
      {
        retValue = new PDFJSKeystrokeActionEvent(this,
        		(PDFActionJavaScript)action);
      }
    }
    return retValue;
  }
  
  /**
   * Get the JavaScription Action Event for the first additional action
   * 
   * @return PDFJavaScriptEvent for the first additional action key.  
   *  If there are no additional actions this method will return null
   * @throws PDFInvalidDocumentException
   *          When document is inconsistent in some way
   * @throws PDFIOException
   *          When a problem occurs reading the input source
   * @throws PDFSecurityException
   *          When there are security limitations encountered for reading 
   *          the input source
   */
  public PDFJavaScriptEvent getJavaScriptEvents()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    PDFJavaScriptEvent retValue = null;
    PDFAdditionalActionsField actions = (PDFAdditionalActionsField)
    	getAdditionalActions();
    
    if (actions != null)
    {
      // The "first" key is whatever the key set yields first, so which event is returned depends
      // on the dictionary's iteration order.
      Iterator iter = actions.keySet().iterator();
      
      if (iter.hasNext())
      {
        ASName key = (ASName)iter.next();
        PDFAction action = actions.getAction(key);
        retValue = new PDFJavaScriptEvent(this,
        		(PDFActionJavaScript)action,key.toString());
      }
    }
    
    return retValue;    
  }
  
  /**
   * Result of running a script event: whether it passed and the resulting
   * value.
   */
  private static class ValidationOutcome
  {
    /**
     * passed mirrors the script's rc, and value is event.value after the script ran.
     */
    private boolean passed;
    private String value;
    
    public ValidationOutcome(boolean passed, String value)
    {
      this.passed = passed;
      this.value = value;
    }

    public boolean getPassed()
    {
      return this.passed;
    }

    public String getValue2()
    {
      return this.value;
    }
  }
  
  /**
   * Results of field validation (Keystroke/Validate/Calculate scripts).
   */
  public enum FieldValidationResult
  {
    /**
     * All active scripts executed witout errors and passed the validation.
     */
    ALL_PASSED,
    /**
     * Keystroke scipt returned an errror.
     */
    KEYSTROKE_FAILED,
    /**
     * Valodate scipt returned an errror.
     */
    VALIDATE_FAILED,
    /**
     * Calculate scipt returned an errror;
     */
    CALCULATE_FAILED;
  }
    
  /**
   * This method executes the javascript in the PDFJavaScriptEvent.
     * 
   * @param event
   *          PDFJavaScriptEvent to execute
   * @param value
   * 		value of the field
   * @throws PDFUnableToCompleteOperationException
   *           On failure to execute the JavaScript
   * @throws PDFInvalidParameterException
   *           On a failure to find enough parameters to fill the buindings
   * @throws PDFIOException
   *           If there is a problem reading the document
   * @throws PDFInvalidDocumentException 
   *           When document is inconsistent in some way
   * @throws PDFSecurityException 
   *           When we use a feature that is not supported in the current
   *           security configuration of the toolkit
   * @throws PDFConfigurationException 
   *           When we use a feature that is not supported in the current
   *           configuration of the toolkit
   * @throws PDFInvalidXMLException 
   *           When invalid XML is encountered
   * @throws PDFJavaScriptException
   *           On various failure to execute JavaScript
   */
  private ValidationOutcome runScriptEvent(PDFJavaScriptEvent event, String value)
      throws PDFUnableToCompleteOperationException, PDFIOException,
      PDFInvalidParameterException, PDFInvalidDocumentException, 
      PDFSecurityException, PDFConfigurationException, PDFInvalidXMLException, 
      PDFJavaScriptException 
  {
    boolean result = true;
    String newValue = value;
    // A null event counts as passed and returns the value unchanged, so callers need not check for
    // a missing script.
    if (event != null)
    {
    //  First get a JS handler for the document
    JavaScriptHandler jsh = 
      AcroformFieldManagerImpl.makeJSHandler(this.getPDFDocument());

    // Execute the doc level JavaScript first
    try
    {
      // Document-level JavaScript runs again before every script event, so functions it defines
      // are available to the event script.
      jsh.executeDocumentScript();
    }
    catch (Exception e)
    {
      throw new PDFJavaScriptException(
          "Problem running the document level JavaScript", e);
    }
    
    jsh.initializeEventObject();
    jsh.getCurrentEventObject().setType(event.getEventType());
    jsh.getCurrentEventObject().setName(event.getEventName());
    Field target = new Field(this);
    target.setParentScope(jsh.getDocLevelScope());
    jsh.getCurrentEventObject().setTarget(target);
    jsh.getCurrentEventObject().setValue(value);
    // The script can veto through rc and can rewrite event.value. Both are read back after it
    // runs.
    jsh.executeScript(event);
    // The script may have changed event.value, so read it back
    result = jsh.getCurrentEventObject().getRc();
    Object scriptValue = jsh.getCurrentEventObject().getValue();
    newValue = (scriptValue == null) ? null : scriptValue.toString();
    }
    return new ValidationOutcome(result, newValue);
  }
  
  /**
   * Set the field string value after processing all the scripts.
   * 
   * @param newValue
   * 		new value
   * @return FieldValidationResult
   * @throws PDFSecurityException 
   *           When we use a feature that is not supported in the current
   *           security configuration of the toolkit
   * @throws PDFInvalidParameterException
   *           On a failure to find enough parameters to fill the buindings
   * @throws PDFJavaScriptException
   *           On various failure to execute JavaScript
   * @throws PDFConfigurationException 
   *           When we use a feature that is not supported in the current
   *           configuration of the toolkit
   * @throws PDFInvalidXMLException 
   *           When invalid XML is encountered
   * @throws PDFUnableToCompleteOperationException
   *           On failure to execute the JavaScript
   * @throws PDFIOException
   *           If there is a problem reading the document
   * @throws PDFInvalidDocumentException 
   *           When document is inconsistent in some way
   */
  public FieldValidationResult setStringValueWithScriptProcessing(String newValue)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, 
      PDFJavaScriptException, PDFUnableToCompleteOperationException, 
      PDFInvalidParameterException, PDFConfigurationException, 
      PDFInvalidXMLException 
  {
     // All three tags are passed, but the overload below consults only KEYSTROKE and VALIDATE.
     // CALCULATE in the set has no effect there.
     return setStringValueWithScriptProcessing(newValue,
    		 EnumSet.allOf(Scripts.class));
  }
  
  /**
   * Set the field string value after processing all the scripts.
   * 
   * @param newValue
   * 		new value
   * @param scripts
   * 		List of scripts to execute
   * @return FieldValidationResult
   * @throws PDFSecurityException 
   *           When we use a feature that is not supported in the current
   *           security configuration of the toolkit
   * @throws PDFInvalidParameterException
   *           On a failure to find enough parameters to fill the buindings
   * @throws PDFJavaScriptException
   *           On various failure to execute JavaScript
   * @throws PDFConfigurationException 
   *           When we use a feature that is not supported in the current
   *           configuration of the toolkit
   * @throws PDFInvalidXMLException 
   *           When invalid XML is encountered
   * @throws PDFUnableToCompleteOperationException
   *           On failure to execute the JavaScript
   * @throws PDFIOException
   *           If there is a problem reading the document
   * @throws PDFInvalidDocumentException 
   *           When document is inconsistent in some way
   */
  public FieldValidationResult setStringValueWithScriptProcessing(String newValue,
		  EnumSet<Scripts> scripts)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, 
      PDFJavaScriptException, PDFUnableToCompleteOperationException, 
      PDFInvalidParameterException, PDFConfigurationException, 
      PDFInvalidXMLException 
  {
    // The start state is "passed, value unchanged", so a skipped or absent script lets newValue
    // through as given.
    ValidationOutcome vo = new ValidationOutcome(true, newValue);
    PDFJavaScriptEvent event;

    // The event is fetched whether or not KEYSTROKE is requested. Only the run depends on the set.
    event = this.getJavaScriptKeystrokeEvent();

    if (scripts.contains(Scripts.KEYSTROKE)) {
      vo = runScriptEvent(event, newValue);
    }
    
    if (!vo.getPassed()) 
    {
      return FieldValidationResult.KEYSTROKE_FAILED;
    }
    
    event = this.getJavaScriptValidateEvent();

    if (scripts.contains(Scripts.VALIDATE)) {
      // The validate script receives the keystroke script's output, not the raw input. For
      // example, if keystroke turns "abc" into "ABC", validate sees "ABC", and "ABC" is what gets
      // stored.
      vo = runScriptEvent(event, vo.getValue2());
    }
    
    if (!vo.getPassed()) 
    {
      return FieldValidationResult.VALIDATE_FAILED;
    }
    
    // The value is stored only after both checks pass. On either failure the field keeps its
    // previous value.
    setStringValue(vo.getValue2());
    
    return FieldValidationResult.ALL_PASSED;
  }
  
  /**
   * Execute the JavaScript in the JS Event
   * @param source
   * 		Source field that generated the change
   * @return FieldValidationResult
   * @throws PDFSecurityException 
   *           When we use a feature that is not supported in the current
   *           security configuration of the toolkit
   * @throws PDFInvalidXMLException 
   *           When invalid XML is encountered
   * @throws PDFConfigurationException 
   *           When we use a feature that is not supported in the current
   *           configuration of the toolkit
   * @throws PDFInvalidParameterException
   *           On a failure to find enough parameters to fill the buindings
   * @throws PDFUnableToCompleteOperationException
   *           On failure to execute the JavaScript
   * @throws PDFIOException
   *           If there is a problem reading the document
   * @throws PDFInvalidDocumentException 
   *           When document is inconsistent in some way
   */
  public FieldValidationResult runJavaScriptCalculateEvent(PDFField source)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, 
      PDFUnableToCompleteOperationException, PDFInvalidParameterException,
      PDFConfigurationException, PDFInvalidXMLException 
  {
    PDFJavaScriptEvent event = this.getJavaScriptCalculateEvent();
    
    // With no calculate script the field is left alone and the result is a pass.
    if (event != null)
    {
      //  First get a JS handler for the document
      JavaScriptHandler jsh = 
        AcroformFieldManagerImpl.makeJSHandler(this.getPDFDocument());

      // Unlike runScriptEvent, no document-level script is run before the calculate script here.
      jsh.initializeEventObject();
      jsh.getCurrentEventObject().setType(event.getEventType());
      jsh.getCurrentEventObject().setName(event.getEventName());
      
      Field target = new Field(this);
      target.setParentScope(jsh.getDocLevelScope());
      
      jsh.getCurrentEventObject().setTarget(target);
      
      // If the source is not null then the value for the source needs to be 
      // set ad source
      Field sourceField = null;
      
      if (source != null)
      {
        sourceField = new Field(source);
        sourceField.setParentScope(jsh.getDocLevelScope());
      }
      
      // event.source is null when no source field is given.
      jsh.getCurrentEventObject().setSource(sourceField);
      
      // The value for this event needs to be null
      jsh.getCurrentEventObject().setValue(null);
      
      jsh. executeScript(event);
      
      if (jsh.getCurrentEventObject().getRc())
      {
        // The script did not fail, so need to get the new value of
        // the field
        Object newVal = jsh.getCurrentEventObject().getValue();
        // A script that passes but leaves event.value null does not change the field.
        if (newVal != null)
        {
          this.setStringValue(newVal.toString());
        }
        
        return FieldValidationResult.ALL_PASSED;
      }
      else
      {
        // Execution failed
        return FieldValidationResult.CALCULATE_FAILED;
      }
    }
    
    return FieldValidationResult.ALL_PASSED;
  }
 
  
  /**
   * Set/replace with a set of annotations this field is associated with
   * within a page. This method allows for a field to contain annotations
   * in an explicit array. This shall be done only when more than one
   * widget in shared by this field's parent.
   * @param annots List of annotations included in this field
   * @throws PDFSecurityException When we use a feature that is not supported in
   *   the current security configuration of the toolkit
   * @throws PDFIOException When there's a problem reading from an input source
   * @throws PDFInvalidDocumentException When document structure is not valid
   */
  public void setAnnotations(PDFAnnotationList annots) throws PDFInvalidDocumentException, 
    PDFIOException, PDFSecurityException
  {
    // This replaces the whole Kids entry. Any earlier annotations that are not in annots are
    // dropped from the field.
    this.setDictionaryValue(ASName.k_Kids, annots);
  }
  
  /**
   * Adds annotation to this field's annotationList entry.  
   * @param annotation  Annotation to be added.
   * @throws PDFSecurityException 
   * @throws PDFIOException 
   * @throws PDFInvalidDocumentException 
   */
  public void addAnnotation(PDFAnnotation annotation)
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // The Kids array is created and attached on first use.
    PDFAnnotationList annots = this.getAnnotations();
    
    if( annots == null ) {
      annots = PDFAnnotationList.newInstance(this.getPDFDocument());
      
      this.setAnnotations(annots);
    }
    
    annots.add(annotation);
    
    //Update annotation parent field reference
    PDFField annotField = PDFField.getInstance(annotation.getCosObject());
    // If the annotation dictionary also wraps as a field, it is detached from its former parent
    // and reparented here. This happens after it has already been added to this field's Kids.
    if (annotField != null) {
      PDFFieldNode formerParentField = annotField.getParent();
      if (formerParentField != null) {
        formerParentField.removeChild(annotField);
      }
      annotField.setParent(this);
    }
  }
  
  /*
   * Code to support empty PDFAnnotationIterator    
   */
  private PDFAnnotationIterator getEmptyIterator()
  {
    // The empty iterator is created on first use and then kept for this field.
    if (emptyIterator == null)
    {
      emptyIterator = new EmptyAnnotationIterator();
    }
    
    return emptyIterator;
  }
  
  class FieldAnnotationIterator implements PDFAnnotationIterator
  {
    private final PDFField field;
    private final PDFAnnotation annotation;
    /**
     * This is true until next() is called once.
     */
    private boolean pending = true;

    FieldAnnotationIterator(PDFField field) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
      // The annotation wraps the field's own dictionary and is built once, when the iterator is
      // created.
      annotation = PDFAnnotationFactory.getInstance(field.getCosObject());
      this.field = field;
    }

    @Override
    public void remove()
    {
      // Removing the single annotation splits a merged field/widget dictionary in two instead of
      // deleting anything.
      try {
        CosDictionary child = field.getCosDictionary();

        CosDictionary newField = newCosDictionary(getPDFDocument());
        PDFFieldNode parent = PDFField.this.getParent();

        if (parent == null)
        {
          // A field without a parent is top level, so its siblings are the interactive form's own
          // children.
          parent = PDFField.this.getPDFDocument().getInteractiveForm();
        }
        PDFFieldList parentList = parent.getChildren();

        // Entries are compared by reference with the field passed to this iterator.
        for (int pos = 0; pos < parentList.size(); pos++)
        {
          if (parentList.get(pos) == field)
          {
            // Repoint this PDFField at the empty dictionary, then put it back at the same list
            // index so the parent's Kids refers to the new dictionary. The old dictionary, still
            // held as child, stays behind as the stand-alone widget.
            field.replaceCosObject(newField);
            // The list's set is called with the same field object, now backed by newField.
            parentList.set(pos, field);
            break;
          }
        }
            
        // Move the field keys over to the new field dictionary
        for (Iterator i = child.keyIterator(); i.hasNext() ; )
        {
          // Only keys listed in fieldKeysWithStruct move to the new field dictionary, and each is
          // removed from the old one through the iterator. Everything else, such as Subtype and
          // Rect, stays on the widget. After this the field and the widget are separate objects.
          ASName key = (ASName)i.next();
          if (Utility.nameInArray(key, fieldKeysWithStruct))
          {
            newField.put(key,child.get(key));
            i.remove();
          }
        }
      } catch (PDFException pe) {
        // Iterator.remove cannot declare checked exceptions, so a PDFException is wrapped as the
        // cause of an unchecked NoSuchElementException.
        NoSuchElementException nsee = new NoSuchElementException(
        "Error in PDFFieldAnnotationIterator remove().");
        nsee.initCause(pe);
        throw nsee;
      }
    }

    @Override
    public boolean hasNext()
    {
      return pending;
    }

    @Override
    public PDFAnnotation next()
    {
      // Every call returns the same annotation and never throws. After the first call hasNext
      // reports false.
      pending = false;
      return annotation;
    }
  }

  static class EmptyAnnotationIterator implements PDFAnnotationIterator
  {
    @Override
    public void remove()
    {
      return;
    }

    @Override
    public boolean hasNext()
    {
      return false;
    }

    @Override
    public PDFAnnotation next()
    {
      // This returns null instead of throwing, and remove does nothing.
      return null;
    }
  }
  
  /**
   * This method executes the JavaScript in the Field, running the
   * format script, if there is one.  If there is no JavaScript setup for the
   * format event, this method returns null.
   * @return The formatted value of the field
   * @throws PDFSecurityException 
   *           When we use a feature that is not supported in the current
   *           security configuration of the toolkit
   * @throws PDFJavaScriptException
   *           On various failure to execute JavaScript
   * @throws PDFRuntimeException
   *           When a JavaScript RunTime error occurs.
   * @throws PDFIOException
   *           If there is a problem reading the document
   * @throws PDFInvalidDocumentException 
   *           When document is inconsistent in some way
   */
  public String getFormattedValue()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    //  First get a JS handler for the document
    JavaScriptHandler jsh = null;
    try
    {
      // The handler is created even when there is no format event. A failure here becomes an
      // unchecked PDFRuntimeException.
      jsh = AcroformFieldManagerImpl.makeJSHandler(this.getPDFDocument());
    }
    catch (Exception e)
    {
      // Something is wrong with the JavaScript handler 
      throw new PDFRuntimeException("Unable to create Javascript handler " + 
          "from document", e);
    }
    
    Object value = null;
    String retValue = null;
    PDFJavaScriptEvent event = this.getJavaScriptFormatEvent();
    
    if (event != null)
    {
      // Execute the doc level JavaScript first
      try
      {
        jsh.executeDocumentScript();
      }
      catch (Exception e)
      {
        throw new PDFJavaScriptException(
            "Problem running the document level JavaScript", e);
      }

      jsh.initializeEventObject();
      jsh.getCurrentEventObject().setType(event.getEventType());
      jsh.getCurrentEventObject().setName(event.getEventName());
      
      Field target = new Field(this);
      target.setParentScope(jsh.getDocLevelScope());
      jsh.getCurrentEventObject().setTarget(target);
      // Set the value for the format script it should be the field value
      try
      {
        // The format script starts with event.value set to the field's current value as a string.
        jsh.getCurrentEventObject().setValue(target.getValueAsString());
      }
      catch (PDFUnableToCompleteOperationException e)
      {
        throw new PDFRuntimeException("Unable to set event.value on the field", 
            e);
      }
      
      try
      {
        jsh.executeScript(event);
      }
      catch (Exception e)
      {
        throw new PDFRuntimeException("Unable to execute Javascript in " +
        		"document", e);
      }
      value = jsh.getCurrentEventObject().getValue();
      // The formatted result, including null, is recorded in the handler's map under the field's
      // qualified name.
      jsh.getFormattedFieldValueMap().put(this.getQualifiedName(), value);

      if (value != null)
      {
        retValue = value.toString();
      }
    }
    // This is null when there is no format script or when the script leaves event.value null.
    return retValue;
  }
  
  /**
   * Returns the field type (value of FT, possibly inherited from a parent),
   * or null if there is none.
   * @param dictionary
   * @return the field type name or null
   * @throws PDFCosParseException 
   * @throws PDFIOException 
   * @throws PDFSecurityException
   */
  private static ASName getFieldType2(CosDictionary dictionary)
  	throws PDFCosParseException, PDFIOException, PDFSecurityException
  {
    // FT is inheritable, so the lookup climbs Parent links. An FT value that is not a name is
    // reported as null, the same as a missing one.
    CosObject typeValue = dictionary.getInheritable(ASName.k_FT, 
            ASName.k_Parent);
    if (typeValue instanceof CosName)
      return ((CosName)typeValue).nameValue(); 
    else
      return null;
  }
}
