package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFFieldLock;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureFieldSeedValue;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsField;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLink;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics.NormalCaptionForCheckAndRadio;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFIconFit;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.pdf.interactive.forms.impl.PDFDefaultAppearanceWrapper;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import com.adobe.pdfjt.services.digsig.SignatureFieldPDF;
import com.adobe.pdfjt.services.javascript.extension.JSExtensionOptions;
import com.adobe.pdfjt.services.javascript.extension.JSSigInfo;
import com.adobe.pdfjt.services.javascript.extension.JSSigValidateProvider;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.FieldParams;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler.SpanStyleHandler;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Delegator;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class Field extends ESObject
{
	private static final long serialVersionUID = -4081776246066132575L;
	
	/**
	 * Creates a field object that is not yet bound to a field node.
	 */
	public Field()
	{}
	
	/**
	 * Creates a field object bound to the given field node, if it is one.
	 * 
	 * @param aField
	 */
	public Field(Object aField)
	{		
		if (aField instanceof PDFFieldNode) {
			setCurrentField((PDFFieldNode)aField);
		}
	}
	
	/** A reference to the field node  */	
	private PDFFieldNode currentField;

	/**
	 * Provides access to the associated field node.
	 * 
	 * @return the field node currently associated with this object.
	 */
	PDFFieldNode getCurrentField()
	{
		return currentField;
	}
	
	/**
	 * Associate field node to the field object to expose to the scripting
	 * 
	 * @param aField
	 */
	public void setCurrentField(PDFFieldNode aField)
	{
		currentField = aField;
	}
	
	private PDFAnnotationWidget currentAnnot;
	/**
	 * Get the widget annotation closely associated with the field for JavaScript Interface implementation
	 * @return the widget annotation
	 */
	public PDFAnnotation getCurrentAnnot() {
		return currentAnnot;
	}

	/**
	 * Set the widget annotation closely associated with the field for JavaScript Interface implementation
	 * @param currentAnnot the widget annotation
	 */
	public void setCurrentAnnot(PDFAnnotationWidget currentAnnot) 
	{
		this.currentAnnot = currentAnnot;
	}

	@Override
	protected ScriptTable getScriptTable()
	{
		return scriptTable;
	}

	protected static final ScriptTable scriptTable = new ScriptTable("Field.class",
			// The table of global functions defined by the scripting model.
			new HashMap<String, Function>(27)
			{
				private static final long serialVersionUID = 1L;
				{
					put("getArray", new Function(Field.class, "getArray", Param.Type.Object,
													FieldParams.getArray, 0, false, false));
					
					put("browseForFileToSubmit", new Function(Field.class, "browseForFileToSubmit", Param.Type.Object, 
													FieldParams.browseForFileToSubmit, 0, true, false));

					put("buttonGetCaption", new Function(Field.class, "buttonGetCaption", Param.Type.String, 
													FieldParams.buttonGetCaption, 1, false, false));
					
					put("buttonGetIcon", new Function(Field.class, "buttonGetIcon", Param.Type.Icon, 
													FieldParams.buttonGetIcon, 1, false, false));
					
					put("buttonImportIcon", new Function(Field.class, "buttonImportIcon", Param.Type.Object, 
													FieldParams.buttonImportIcon, 2, true, false, true));
					
					put("buttonSetCaption", new Function(Field.class, "buttonSetCaption", Param.Type.Object, 
													FieldParams.buttonSetCaption, 2, false, false));
					
					put("buttonSetIcon", new Function(Field.class, "buttonSetIcon", Param.Type.Object, 
													FieldParams.buttonSetIcon, 2, false, false));
					
					put("checkThisBox", new Function(Field.class, "checkThisBox", Param.Type.Object, 
													FieldParams.checkThisBox, 2, false, false));
					
					put("clear", new Function(Field.class, "clear", Param.Type.Object, 
													FieldParams.clear, 0, false, false));
					
					put("clearItems", new Function(Field.class, "clearItems", Param.Type.Object, 
													FieldParams.clearItems, 0, false, false));
					
					put("defaultIsChecked", new Function(Field.class, "defaultIsChecked", Param.Type.Boolean, 
													FieldParams.defaultIsChecked, 2, false, false));
					
					put("deleteItemAt", new Function(Field.class, "deleteItemAt", Param.Type.Object, 
													FieldParams.deleteItemAt, 1, false, false));
					
					put("getItemAt", new Function(Field.class, "getItemAt", Param.Type.String, 
													FieldParams.getItemAt, 2, false, false));
					
					put("getLock", new Function(Field.class, "getLock", Param.Type.Object, 
													FieldParams.getLock, 0, false, false));
					
					put("insertItemAt", new Function(Field.class, "insertItemAt", Param.Type.Object, 
													FieldParams.insertItemAt, 3, false, false));
					
					put("isBoxChecked", new Function(Field.class, "isBoxChecked", Param.Type.Boolean, 
													FieldParams.isBoxChecked, 1, false, false));
					
					put("isDefaultChecked", new Function(Field.class, "isDefaultChecked", Param.Type.Boolean, 
													FieldParams.isDefaultChecked, 1, false, false));
					
					put("setAction", new Function(Field.class, "setAction", Param.Type.Object, 
													FieldParams.setAction, 2, false, false));
					
					put("setFocus", new Function(Field.class, "setFocus", Param.Type.Object, 
													FieldParams.setFocus, 0, true, false));
					
					put("setItems", new Function(Field.class, "setItems", Param.Type.Object, 
													FieldParams.setItems, 1, false, false));
					
					put("setLock", new Function(Field.class, "setLock", Param.Type.Object, 
													FieldParams.setLock, 1, false, false, true));
					
					put("signatureGetModifications", new Function(Field.class, "signatureGetModifications", Param.Type.Object, 
													FieldParams.signatureGetModifications, 0, true, false));
					
					put("signatureGetSeedValue", new Function(Field.class, "signatureGetSeedValue", Param.Type.Object, 
													FieldParams.signatureGetSeedValue, 0, false, false));
					
					put("signatureInfo", new Function(Field.class, "signatureInfo", Param.Type.Object, 
													FieldParams.signatureInfo, 1, false, false));
					
					put("signatureSetSeedValue", new Function(Field.class, "signatureSetSeedValue", Param.Type.Object, 
													FieldParams.signatureSetSeedValue, 1, true, false, true));
					
					put("signatureSign", new Function(Field.class, "signatureSign", Param.Type.Object, 
													FieldParams.signatureSign, 5, true, false, true));
					
					put("signatureValidate", new Function(Field.class, "signatureValidate", Param.Type.Integer, 
													FieldParams.signatureValidate, 2, false, false));
					
				}
			}, // Map script functions
			// The table of global properties defined by the scripting model.
			new HashMap<String, Property>(48)
			{
				private static final long serialVersionUID = 1L;

				{
					put("rotation", new Property(Field.class, "rotation",
										"getRotation", "setRotation", FieldParams.rotation, false, false));
					
					put("alignment", new Property(Field.class, "alignment",
										"getAlignment", "setAlignment", FieldParams.alignment, false, false));
					
					put("numItems", new Property(Field.class, "numItems",
										"getNumItems", null, null, false, false));
					
					put("strokeColor", new Property(Field.class, "strokeColor",
										"getStrokeColor", "setStrokeColor", FieldParams.strokeColor, false, false));
					
					put("multiline", new Property(Field.class, "multiline",
										"getMultiline", "setMultiline", FieldParams.multiline, false, false));
					
					put("comb", new Property(Field.class, "comb",
										"getComb", "setComb", FieldParams.comb, false, false));
					
					put("lineWidth", new Property(Field.class, "lineWidth",
										"getLineWidth", "setLineWidth", FieldParams.lineWidth, false, false));
					
					put("multipleSelection", new Property(Field.class, "multipleSelection",
										"getMultipleSelection", "setMultipleSelection", FieldParams.multipleSelection, false, false));
					
					put("password", new Property(Field.class, "password",
										"getPassword", "setPassword", FieldParams.password, false, false));
					
					put("defaultValue", new Property(Field.class, "defaultValue",
										"getDefaultValue", "setDefaultValue", FieldParams.defaultValue, false, false));
					
					put("valueAsString", new Property(Field.class, "valueAsString",
										"getValueAsString", null, null, false, false));
					
					put("commitOnSelChange", new Property(Field.class, "commitOnSelChange",
										"getCommitOnSelChange", "setCommitOnSelChange", FieldParams.commitOnSelChange, false, false));
					
					put("fgColor", new Property(Field.class, "fgColor",
										"getFgColor", "setFgColor", FieldParams.fgColor, false, false));
					
					put("highlight", new Property(Field.class, "highlight",
										"getHighlight", "setHighlight", FieldParams.highlight, false, false));
					
					put("textSize", new Property(Field.class, "textSize",
										"getTextSize", "setTextSize", FieldParams.textSize, false, false));
					
					put("textFont", new Property(Field.class, "textFont",
										"getTextFont", "setTextFont", FieldParams.textFont, false, false));
					
					put("doc", new Property(Field.class, "doc",
										"getDoc", null, null, false, false));
					
					put("editable", new Property(Field.class, "editable",
										"getEditable", "setEditable", FieldParams.editable, false, false));
					
					put("borderStyle", new Property(Field.class, "borderStyle",
										"getBorderStyle", "setBorderStyle", FieldParams.borderStyle, false, false));
					
					put("print", new Property(Field.class, "print",
										"getPrint", "setPrint", FieldParams.print, false, false));
					
					put("value", new Property(Field.class, "value",
										"getValue", "setValue", FieldParams.value, false, false));
					
					put("type", new Property(Field.class, "type",
										"getType", null, null, false, false));
					
					put("charLimit", new Property(Field.class, "charLimit",
										"getCharLimit", "setCharLimit", FieldParams.charLimit, false, false));
					
					put("textColor", new Property(Field.class, "textColor",
										"getTextColor", "setTextColor", FieldParams.textColor, false, false));
					
					put("readonly", new Property(Field.class, "readonly",
										"getReadonly", "setReadonly", FieldParams.readonly, false, false));
					
					put("bgColor", new Property(Field.class, "bgColor",
										"getBgColor", "setBgColor", FieldParams.bgColor, false, false));
					
					put("display", new Property(Field.class, "display",
										"getDisplay", "setDisplay", FieldParams.display, false, false));
					
					put("currentValueIndices", new Property(Field.class, "currentValueIndices",
										"getCurrentValueIndices", "setCurrentValueIndices", FieldParams.currentValueIndices, false, false));
					
					put("userName", new Property(Field.class, "userName",
										"getUserName", "setUserName", FieldParams.userName, false, false));
					
					put("hidden", new Property(Field.class, "hidden",
										"getHidden", "setHidden", FieldParams.hidden, false, false));
					
					put("richText", new Property(Field.class, "richText",
										"getRichText", "setRichText", FieldParams.richText, false, false));
					
					put("required", new Property(Field.class, "required",
										"getRequired", "setRequired", FieldParams.required, false, false));
					
					put("style", new Property(Field.class, "style",
										"getStyle", "setStyle", FieldParams.style, false, false));
					
					put("borderWidth", new Property(Field.class, "borderWidth",
										"getBorderWidth", "setBorderWidth", FieldParams.borderWidth, false, false));
					
					put("doNotScroll", new Property(Field.class, "doNotScroll",
										"getDoNotScroll", "setDoNotScroll", FieldParams.doNotScroll, false, false));
					
					put("name", new Property(Field.class, "name",
										"getName", null, null, false, false));
					
					put("borderColor", new Property(Field.class, "borderColor",
										"getBorderColor", "setBorderColor", FieldParams.borderColor, false, false));
					
					put("fileSelect", new Property(Field.class, "fileSelect",
										"getFileSelect", "setFileSelect", FieldParams.fileSelect, false, false, true));
					
					put("fillColor", new Property(Field.class, "fillColor",
										"getFillColor", "setFillColor", FieldParams.fillColor, false, false));
					
					put("richValue", new Property(Field.class, "richValue",
										"getRichValue", "setRichValue", FieldParams.richValue, false, false));
					
					put("rect", new Property(Field.class, "rect",
										"getRect", "setRect", FieldParams.rect, false, false));
					
					put("defaultStyle", new Property(Field.class, "defaultStyle",
										"getDefaultStyle", "setDefaultStyle", FieldParams.defaultStyle, false, false));
					
					put("exportValues", new Property(Field.class, "exportValues",
										"getExportValues", "setExportValues", FieldParams.exportValues, false, false));
					
					put("buttonScaleWhen", new Property(Field.class, "buttonScaleWhen",
										"getButtonScaleWhen", "setButtonScaleWhen", FieldParams.buttonScaleWhen, false, false));
					
					put("radiosInUnison", new Property(Field.class, "radiosInUnison",
										"getRadiosInUnison", "setRadiosInUnison", FieldParams.radiosInUnison, false, false));
					
					put("page", new Property(Field.class, "page",
										"getPage", null, FieldParams.page, false, false));
					
					put("buttonPosition", new Property(Field.class, "buttonPosition",
										"getButtonPosition", "setButtonPosition", FieldParams.buttonPosition, false, false));
				}
			}); // Map property names

	@Override
	public Object get(String name, Scriptable start)
	{
		return super.get(name,start);
	}

	private JSSigInfo jsSigInfo = null;
	
	private static HashMap<JSUtils.ESTriggerType, String> triggerTypes;
	/**
	 * Fills the trigger types that are passed to JSUtils.esIsOperationAllowed
	 * when checking whether a modification is allowed.
	 */
	private static void addTriggerTypes() {
		triggerTypes = new HashMap<JSUtils.ESTriggerType, String>();
		
		triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_DOC_STR,  null);
		triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_PAGE_STR,  null);
		triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_BOOKMARK_STR,  null);
		triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_LINK_STR,  null);
		triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_FIELD_STR,  null);
		triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_SCREENANNOT_STR,  null);
		triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_MEDIAPLAYER_STR,  null);
		triggerTypes.put(JSUtils.ESTriggerType.AVTRIGGERTYPE_Annot_STR,  null);
		triggerTypes.put(JSUtils.ESTriggerType.ESTRIGGERTYPE_OCG_STR,  null);
		triggerTypes.put(null, null);
	}
	static{
		Field.addTriggerTypes();
	}
	/**
	 * Get the text alignment property of the field. 
	 * Possible values are left, center, right
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	int alignment;
	public String getAlignment() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
			switch(currentField.getVariableText().getQuadding())
			{
				case 0: 
					return "left" ;
				case 1: 
					return "center";
				case 2: 
					return "right";
				default : 
					return "left";
			}
	}
	
	public void setAlignment(String aAlignment) throws JavaScriptSecurityException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		int iAlignment = 0;
		if("left".equals(aAlignment)){
			iAlignment = 0;
		}else if("center".equals(aAlignment)){
			iAlignment = 1;
		}else if("right".equals(aAlignment)){
			iAlignment = 2;
		}
		if(currentField.getVariableText() != null)
		{
			currentField.getVariableText().setQuadding(iAlignment);
			alignment = iAlignment;
		}
	}
	Color bgColor;
	/**
	 * The background color for a field 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	public Object getBgColor() 
			throws PDFInvalidDocumentException, PDFIOException, 
			PDFSecurityException, PDFUnableToCompleteOperationException,
			IllegalAccessException, NoSuchFieldException {
		double[] bgc = null;
		if(this.currentAnnot != null )
			bgc = this.currentAnnot.getAppearanceCharacteristics().getBackgroundColor();
		
		bgColor = new Color();
		boolean isStroke = false;		
		try
		{
			bgColor.setValue(bgColor.getOperatorName(bgc, isStroke), bgc);
		}
		catch (PDFInvalidParameterException exc) {
			throw new PDFInvalidDocumentException("Cannot get background color.", exc);
		}
	
		return bgColor.getColorValue();
	}
	
	/**
	 * The background color for a field 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setBgColor(Object aBgColor)
				throws JavaScriptSecurityException, PDFInvalidDocumentException,
				PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException, PDFUnableToCompleteOperationException {
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		boolean isStroke = false;
		bgColor = new Color();
		
		if(aBgColor instanceof NativeArray) {
			Object backgroundColorArray = JSUtils.scriptableToJava(
					(NativeArray) aBgColor, Context.getCurrentContext());
			Object[] colors = (Object[])backgroundColorArray;
			bgColor.setValue(colors, isStroke);

			// Get all the annotations of this widget
			PDFAnnotationIterator annotationsIterator = null;
			if (currentField instanceof PDFField == false) {
				PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
				annotationsIterator = scratch.getAnnotationsIterator();
			} else {
				annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
			}
			while (annotationsIterator != null && annotationsIterator.hasNext())
			{
				PDFAnnotation annotation = annotationsIterator.next();
				if ( annotation instanceof PDFAnnotationWidget )
				{
					((PDFAnnotationWidget)annotation).procureAppearanceCharacteristics()
												.setBackgroundColor(bgColor.getColorValue());
				}
			}
		}
	}
	Color borderColor;
	/**
	 * The border color for a field, in the same scheme as field.bgColor. 
	 * Example. [0 0 1] ;[0.12 0.12 0.12];
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException
	 */
	public Object getBorderColor() 
			throws PDFInvalidDocumentException, PDFIOException, 
			PDFSecurityException, PDFUnableToCompleteOperationException, 
			IllegalAccessException, NoSuchFieldException {

		double[] bc= null;
		if (this.currentAnnot != null)
			bc = this.currentAnnot.getAppearanceCharacteristics().getBorderColor();
		
		borderColor = new Color();
		boolean isStroke= true;		
		
		try
		{
			borderColor.setValue(borderColor.getOperatorName(bc, isStroke), bc);
		}
		catch (PDFInvalidParameterException exc) {
			throw new PDFInvalidDocumentException("Cannot get background color.", exc);
		}
	
		return Arrays.toString(((List<Object>)borderColor.getValue()).toArray());
	}
	
	/**
	 * The border color for a field, in the same scheme as field.bgColor. 
	 * Example. [0 0 1] ;[0.12 0.12 0.12];
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws JavaScriptSecurityException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	public void setBorderColor(Object aBorderColor) 
			throws JavaScriptSecurityException, PDFInvalidDocumentException,
				PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		boolean isStroke = true;
		borderColor = new Color();

		if(aBorderColor instanceof NativeArray) {
			Object bColor = JSUtils.scriptableToJava(
					(NativeArray) aBorderColor, Context.getCurrentContext());
			Object[] colors = (Object[])bColor;
			borderColor.setValue(colors, isStroke);
			// Get all the annotations of this widget
			PDFAnnotationIterator annotationsIterator = null;
			if (currentField instanceof PDFField == false) 
			{
				PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
				annotationsIterator = scratch.getAnnotationsIterator();
			} 
			else
			{
				annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
			}
	
			while (annotationsIterator != null && annotationsIterator.hasNext())
			{
				PDFAnnotation annotation = annotationsIterator.next();
				if ( annotation instanceof PDFAnnotationWidget )
				{
					((PDFAnnotationWidget)annotation).procureAppearanceCharacteristics()
												.setBorderColor(borderColor.getColorValue());
				}
			}
		}
	}
	double borderWidth;
	/**
	 * The border width in points. If width is 0, no border is drawn.
	 * @throws PDFSecurityException 
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 */
	public double getBorderWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		PDFAnnotation annotation = getCurrentAnnot();
		if(annotation.hasBorder())
		{
			borderWidth = annotation.getBorder().getWidth();			
		}
		else {
			borderWidth = 0.0;
		}
		return borderWidth;
	}
	
	/**
	 * The border width in points. If width is 0, no border is drawn.
	 * @throws PDFSecurityException 
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setBorderWidth(Double aWidth) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		
		Double border = null;
		
		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) 
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		} 
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while (annotationsIterator != null && annotationsIterator.hasNext())
		{
			PDFAnnotation annotation = annotationsIterator.next();
			if(annotation.hasBorder())
			{
				annotation.getBorder().setWidth(aWidth);
			}
		}
	}
	
	String borderStyle = null;
	/**
	 * Border style for this field. Possible values are: <br>
	 *    solid, beveled, dashed, inset, underline<br>
	 * @throws PDFSecurityException 
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 */
	public String getBorderStyle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		PDFBorderStyle borderStyle = this.currentAnnot.getBorderStyle();
		this.borderStyle = "solid";
		if(borderStyle != null && borderStyle.hasStyle()) {
			if(borderStyle.getStyle() == PDFBorderStyle.Style.Beveled) 
			{
				this.borderStyle = "beveled";
				return this.borderStyle;
			}
			else if(borderStyle.getStyle() == PDFBorderStyle.Style.Dashed)
			{
				this.borderStyle = "dashed";
				return this.borderStyle;
			}
			else if(borderStyle.getStyle() == PDFBorderStyle.Style.Solid)
			{
				this.borderStyle = "solid";
				return this.borderStyle;
			}
			else if(borderStyle.getStyle() == PDFBorderStyle.Style.Underline)
			{
				this.borderStyle = "underline";
				return this.borderStyle;
			}
			else if(borderStyle.getStyle() == PDFBorderStyle.Style.Inset)
			{
				this.borderStyle = "inset";
				return this.borderStyle;
			}
		}
		return this.borderStyle;
	}
	
	/**
	 * Border style for this field. Possible values are: <br>
	 *    solid, beveled, dashed, inset, underline<br>
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setBorderStyle(String aBortderStyle)
			throws JavaScriptSecurityException, PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
		JavaScriptHandler securityHandler =
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
	
		String borderStyle= null;
		
		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) 
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		} 
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while (annotationsIterator != null && annotationsIterator.hasNext())
		{
			PDFAnnotation annotation = annotationsIterator.next();
			if(aBortderStyle.equalsIgnoreCase("beveled"))
			{
				PDFBorderStyle	pdfBorderStyle = annotation.procureBorderStyle();
				annotation.setBorderStyle(pdfBorderStyle);
				pdfBorderStyle.setStyle(PDFBorderStyle.Style.Beveled);			
			}
			else if(aBortderStyle.equalsIgnoreCase("solid"))
			{
				PDFBorderStyle	pdfBorderStyle = annotation.procureBorderStyle();
				annotation.setBorderStyle(pdfBorderStyle);
				pdfBorderStyle.setStyle(PDFBorderStyle.Style.Solid);
			}
			else if(aBortderStyle.equalsIgnoreCase("inset"))
			{
				PDFBorderStyle	pdfBorderStyle = annotation.procureBorderStyle();
				annotation.setBorderStyle(pdfBorderStyle);
				pdfBorderStyle.setStyle(PDFBorderStyle.Style.Inset);
			}
			else if(aBortderStyle.equalsIgnoreCase("underline"))
			{
				PDFBorderStyle	pdfBorderStyle = annotation.procureBorderStyle();
				annotation.setBorderStyle(pdfBorderStyle);
				pdfBorderStyle.setStyle(PDFBorderStyle.Style.Underline);			
			}
			else if(aBortderStyle.equalsIgnoreCase("dashed"))
			{
				PDFBorderStyle	pdfBorderStyle = annotation.procureBorderStyle();
				annotation.setBorderStyle(pdfBorderStyle);
				pdfBorderStyle.setStyle(PDFBorderStyle.Style.Dashed);
			}
		}
	}
	double buttonAlignX = 0.0;
	/**
	 *  Controls how space is distributed from the left of the button face 
	 *  with respect to the icon.
	 *  Value should be a number between 0 and 1 inclusive.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	public double getButtonAlignX() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(this.currentAnnot != null && this.currentAnnot.getAppearanceCharacteristics().hasIconFit() )
			buttonAlignX = this.currentAnnot.getAppearanceCharacteristics().getIconFit().getScalePositionX();
		
		return buttonAlignX;
	}
	
	/**
	 *  Controls how space is distributed from the left of the button face 
	 *  with respect to the icon.
	 *  Value should be a number between 0 and 1 inclusive.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setButtonAlignX(Double aAlignX) throws JavaScriptSecurityException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		
		Double alignX = null;
		
		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) 
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		} 
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while (annotationsIterator != null && annotationsIterator.hasNext())
		{
			PDFAnnotation annotation = annotationsIterator.next();
			if(annotation instanceof PDFAnnotationWidget && ((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().hasIconFit())
			{
				((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().getIconFit().setScalePositionX(aAlignX);
			}
		}
		buttonAlignX = aAlignX;
	}
	double buttonAlignY = 0.0;
	/**
	 *  Controls how space is distributed from the bottom of the button face with respect to the icon.
	 *  Value should be a number between 0 and 1 inclusive.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	public double getButtonAlignY() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		Double alignY = null;
		if(this.currentAnnot != null && this.currentAnnot.getAppearanceCharacteristics().hasIconFit() )
			buttonAlignY = this.currentAnnot.getAppearanceCharacteristics().getIconFit().getScalePositionY();
		return buttonAlignY;
	}
	
	/**
	 *  Controls how space is distributed from the bottom of the button face with respect to the icon.
	 *  Value should be a number between 0 and 1 inclusive.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setButtonAlignY(Double aAlignY) throws JavaScriptSecurityException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		
		Double alignY = null;
		PDFAnnotation annotation = null;
		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) 
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		} 
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while (annotationsIterator != null && annotationsIterator.hasNext())
		{
			annotation = annotationsIterator.next();
			if(annotation instanceof PDFAnnotationWidget && ((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().hasIconFit())
			{
				((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().getIconFit().setScalePositionY(aAlignY);
			}
		}
		buttonAlignY = aAlignY;
	}
	
	boolean buttonFitBounds;
	/**
	 *  Controls the size of the icon in relation to the button.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	public boolean getButtonFitBounds() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(this.currentAnnot != null && this.currentAnnot.getAppearanceCharacteristics().hasIconFit())
			buttonFitBounds = this.currentAnnot.getAppearanceCharacteristics().getIconFit().getScaleFit();

		return buttonFitBounds;
	}
	
	/**
	 *  Controls the size of the icon in relation to the button.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setButtonFitBounds(Boolean aFitBounds) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		
		Boolean fitBounds = null;
		PDFAnnotation annotation = null;
		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) 
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		} 
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while (annotationsIterator != null && annotationsIterator.hasNext())
		{
			annotation = annotationsIterator.next();
			if(annotation instanceof PDFAnnotationWidget && ((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().hasIconFit())
			{
				((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().getIconFit().setScaleFit(aFitBounds);
			}
		}
	}
	
	/**
	 * The position of the text relative to the field's icon. Possible values are:
	 *  - 0:  No icon ; caption only 
	 *  - 1: No caption ; icon only 
	 *  - 2: Caption below the icon 
	 *  - 3: Caption above the icon 
	 *  - 4: Caption to the right of the icon 
	 *  - 5: Caption to the left of the icon 
	 *  - 6: Caption overlaid directly on the icon
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	int buttonPosition;
	public int getButtonPosition() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(this.currentAnnot != null && this.currentAnnot.getAppearanceCharacteristics().hasCaptionPosition())
			buttonPosition = this.currentAnnot.getAppearanceCharacteristics().getCaptionPosition().getValue();

		return buttonPosition;
	}
	
	/**
	 * The position of the text relative to the field's icon. Possible values are:
	 *  - 0:  No icon ; caption only 
	 *  - 1: No caption ; icon only 
	 *  - 2: Caption below the icon 
	 *  - 3: Caption above the icon 
	 *  - 4: Caption to the right of the icon 
	 *  - 5: Caption to the left of the icon 
	 *  - 6: Caption overlaid directly on the icon
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setButtonPosition(Integer aPosition) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		Integer position = null;
		PDFAnnotation annotation = null;
		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) 
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		} 
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while (annotationsIterator != null && annotationsIterator.hasNext())
		{
			annotation = annotationsIterator.next();
			if(annotation instanceof PDFAnnotationWidget && ((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().hasCaptionPosition())
			{
				((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().setCaptionPosition(aPosition);
			}
		}
	}
	
	/**
	 * Controls how the icon will be scaled (if necessary) to fit inside the button face.Possible values are:
	 *   0: Proportional scale 
	 *   1: Anamorphic scale
	 * @throws PDFUnableToCompleteOperationException
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	int buttonScaleHow;
	public int getButtonScaleHow() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
	{
		if(this.currentAnnot != null && this.currentAnnot.getAppearanceCharacteristics().hasIconFit())
		{
			PDFIconFit iconFit = this.currentAnnot.getAppearanceCharacteristics().getIconFit();
			if(iconFit.getIconScaleType() == PDFIconFit.IconScaleType.PROPORTIONAL)
			{
				return 0;
			}
			else if(iconFit.getIconScaleType() == PDFIconFit.IconScaleType.ANAMORPHIC)
			{
				return 1;
			}
		}
		return buttonScaleHow;
	}
	
	/**
	 * Controls how the icon will be scaled (if necessary) to fit inside the button face.Possible values are:
	 *  - 0: Proportional scale 
	 *  - 1: Anamorphic scale
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setButtonScaleHow(Integer aScaleHow) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		PDFIconFit iconFit = null;
		Integer scaleHow = null;
		PDFAnnotation annotation = null;
		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) 
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		} 
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while (annotationsIterator != null && annotationsIterator.hasNext())
		{
			annotation = annotationsIterator.next();
			if(annotation instanceof PDFAnnotationWidget)
			{ 
				iconFit =  ((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().getIconFit();
				if(iconFit == null) 
				{
					iconFit = PDFIconFit.newInstance(currentField.getPDFDocument());
					((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().setIconFit(iconFit);
				}
				switch (aScaleHow)
				{
				case 0:
					iconFit.setIconScaleType(PDFIconFit.IconScaleType.PROPORTIONAL);
					break;
				case 1:
					iconFit.setIconScaleType(PDFIconFit.IconScaleType.ANAMORPHIC);
					break;
				default:
					break;
				}
			}
		}
	}
	
	int buttonScaleWhen = 0;
	/**
	 * Controls when the icon for a field should be scaled to fit inside the button face.
	 * Possible values are:
	 *  0: Always scale
	 *	1: Never scale
	 *  2: Scale only when icon is bigger than the button face
	 *	3: Scale only when icon is smaller than the button face
	 * @throws PDFUnableToCompleteOperationException
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException
	 */
	public int getButtonScaleWhen() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
	{
		if(this.currentAnnot != null && this.currentAnnot.getAppearanceCharacteristics().hasIconFit())
		{
			PDFIconFit iconFit = this.currentAnnot.getAppearanceCharacteristics().getIconFit();
			if(iconFit.getIconScaleCondition() == PDFIconFit.IconScaleCondition.ALWAYS)
			{
				return 0;
			}
			else if(iconFit.getIconScaleCondition() == PDFIconFit.IconScaleCondition.NEVER_SCALE)
			{
				return 1;
			}
			else if(iconFit.getIconScaleCondition() == PDFIconFit.IconScaleCondition.SCALE_WHEN_BIG)
			{
				return 2;
			}
			else if(iconFit.getIconScaleCondition() == PDFIconFit.IconScaleCondition.SCALE_WHEN_SMALL)
			{
				return 3;
			}
		}
		
		return buttonScaleWhen;
	}
	
	/**
	 * Controls when the icon for a field should be scaled to fit inside the button face.
	 * Possible values are:
	 *  - 0: Always scale
	 *	- 1: Never scale
	 *  - 2: Scale only when icon is bigger than the button face
	 *	- 3: Scale only when icon is smaller than the button face
	 *	
	 *	@throws PDFUnableToCompleteOperationException 
	 *	@throws PDFSecurityException 
	 *	@throws PDFIOException 
	 *	@throws PDFInvalidDocumentException 
	 *	@throws JavaScriptSecurityException
	 */
	public void setButtonScaleWhen(Integer aScaleWhen) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		PDFIconFit iconFit = null;
		Integer scaleWhen = null;
		PDFAnnotation annotation = null;
		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) 
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		} 
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while (annotationsIterator != null && annotationsIterator.hasNext())
		{
			annotation = annotationsIterator.next();
			if(annotation instanceof PDFAnnotationWidget)
			{
				iconFit = ((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().getIconFit();
				if(iconFit == null) 
				{
					iconFit = PDFIconFit.newInstance(currentField.getPDFDocument());
					((PDFAnnotationWidget)annotation).getAppearanceCharacteristics().setIconFit(iconFit);
				}
				
				switch (aScaleWhen)
				{
				case 0:
					iconFit.setIconScaleCondition(PDFIconFit.IconScaleCondition.ALWAYS);
					break;
				case 1:
					iconFit.setIconScaleCondition(PDFIconFit.IconScaleCondition.NEVER_SCALE);
					break;
				case 2:
					iconFit.setIconScaleCondition(PDFIconFit.IconScaleCondition.SCALE_WHEN_BIG);
					break;
				case 3:
					iconFit.setIconScaleCondition(PDFIconFit.IconScaleCondition.SCALE_WHEN_SMALL);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The index that contains the current field in the calculation order, array of fields.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	int calcOrderIndex;
	public int getCalcOrderIndex() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		calcOrderIndex = currentField.getPDFDocument().getInteractiveForm().getCalculationOrder().indexOf(currentField);
		return calcOrderIndex;         
	}
	
	/** The index that contains the current field in the calculation order array of fields. 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException */
	public void setCalcOrderIndex(Integer aCalcOrderIndex) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		PDFInteractiveForm interactiveForm = currentField.getPDFDocument().getInteractiveForm();
		
		PDFFieldList calculationOrder = interactiveForm.getCalculationOrder();
		if(calculationOrder == null)
			return;
		int currIndex = getCalcOrderIndex();
		PDFFieldList reorderedFields = PDFFieldList.newInstance(interactiveForm.getPDFDocument());
		int ind = 0;
		PDFFieldNode fieldFullyNamed = null;
		PDFFieldNode elementAt = null;
		for (int i = 0; i < aCalcOrderIndex; i++)
		{			
			elementAt = calculationOrder.get(i);
			if(elementAt != null && i != currIndex)
			{
				fieldFullyNamed = interactiveForm.getChildren().getFieldFullyNamed(elementAt.getQualifiedName());
				if(fieldFullyNamed != null)
				{
					reorderedFields.add(ind++, elementAt);
				}
			}
		}
		reorderedFields.add(ind++, currentField);
		for (int i = aCalcOrderIndex; i < calculationOrder.size(); i++)
		{
			elementAt = calculationOrder.get(i);
			if(elementAt != null && i != currIndex){
				fieldFullyNamed = interactiveForm.getChildren().getFieldFullyNamed(elementAt.getQualifiedName());
				if(fieldFullyNamed != null)
				{
					reorderedFields.add(ind++, elementAt);
				}
			}
		}
		if(reorderedFields.isEmpty())
		{
			reorderedFields = null;
		}
		interactiveForm.setCalculationOrder(reorderedFields);
		
		
	}
	
	/**
	 * The limit on the number of characters a user can type into the text field.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	int charLimit;
	public int getCharLimit() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(currentField instanceof PDFFieldText)
		{
			charLimit = ((PDFFieldText)currentField).getMaxLen();
		}
		else if( (this.getType().toString()).equalsIgnoreCase("text"))
		{
			charLimit = PDFFieldText.getInstance(currentField.getCosObject()).getMaxLen();
		}
		else
			return 0;
		return charLimit;
	}
	
	/** The limit on the number of characters a user can type into the text field. 
	 * @throws IllegalAccessException 
	 * @throws NoSuchFieldException 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFInvalidParameterException 
	 * @throws PDFIOException 
	 * @throws PDFSecurityException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException */
	public void setCharLimit(Integer aLimit) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException, IllegalAccessException, NoSuchFieldException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if((PDFField)currentField instanceof PDFFieldText)
		{
			((PDFFieldText)currentField).setMaxLen(aLimit);
			if(currentField.getValueList() != null && currentField.getValueList().size() > 0){
				String currentValue = currentField.getValueList().get(0).toString();
				setValue(currentValue.substring(0, Math.min(aLimit, currentValue.length())));
			}
		}
		else if( (this.getType().toString()).equalsIgnoreCase("text"))
		{
			PDFFieldText.getInstance(currentField.getCosObject()).setMaxLen(aLimit);
			if(currentField.getValueList() != null && currentField.getValueList().size() > 0){
				String currentValue = currentField.getValueList().get(0).toString();
				setValue(currentValue.substring(0, Math.min(aLimit, currentValue.length())));
			}
		}
	}
	
	/**
	 * Returns true if the text field is a comb field.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean comb;
	public boolean getComb() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(currentField instanceof PDFFieldText)
				comb = ((PDFFieldText)currentField).isComb();
		else if( (this.getType().toString()).equalsIgnoreCase("text"))
				comb = PDFFieldText.getInstance(currentField.getCosObject()).isComb();
			
		return comb;
	}
	
	/** Sets whether the text field is a comb field.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException */
	public void setComb(Boolean aComb) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
	   	if(currentField instanceof PDFFieldText)
			((PDFFieldText)currentField).setComb(aComb);
		else if( (this.getType().toString()).equalsIgnoreCase("text"))
			PDFFieldText.getInstance(currentField.getCosObject()).setComb(aComb);
	}
	
	/**
	 * Returns true if the field's commitOnSelChange field flag is set.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean commitOnSelChange;
	public boolean getCommitOnSelChange() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
			if(currentField instanceof PDFFieldChoice)
				commitOnSelChange = ((PDFFieldChoice) currentField).commitOnSelectionChange();
			return commitOnSelChange;
	}
	/** Sets the field's commitOnSelChange field flag. 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException */
	public void setCommitOnSelChange(Boolean aCommit) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(currentField instanceof PDFFieldChoice)
			(( PDFFieldChoice) currentField).setcommitOnSelChange(aCommit);
	}
	
	/**
	 * The array of zero-based indices that represents the currently selected options. <br>
	 * A null value indicates no selected options.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	public Object getCurrentValueIndices() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		Integer[] valueIndices;
		if(currentField instanceof PDFFieldChoice)
		{
			int[] indexArray = ((PDFFieldChoice)currentField).getIndexArray();
			valueIndices = new Integer[indexArray.length];
			
			for(int i=0; i < indexArray.length; i++)
			{
				valueIndices[i] = indexArray[i];
			}
			
			if(valueIndices.length == 1)
				return Context.javaToJS(valueIndices[0], getParentScope());
			else 
				return Context.javaToJS(valueIndices, getParentScope());
		}
		return null;
	}
	
	/**
	 * The array of zero-based indices that represents the currently selected options.<br>
	 * The value must be an integer or an array of the integer.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFInvalidParameterException 
	 * @throws NoSuchFieldException 
	 * @throws IllegalAccessException 
	 */
	int currentValueIndices;
	public void setCurrentValueIndices(Object avCurrentValueIndices) throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
    	if(avCurrentValueIndices instanceof NativeArray)
    	{
    		NativeArray nativeArrayValue = (NativeArray)avCurrentValueIndices;
    		Object[] returnArray = new Object[(int) Integer.valueOf((int) nativeArrayValue.getLength())] ;
    		Object[] objectArray = (Object[])JSUtils.scriptableToJava(
    										nativeArrayValue, Context.getCurrentContext());
    		int[] newIndexArray = new int[objectArray.length];
    		int ii = 0;
    		for(ii=0; ii < objectArray.length; ii++)
    		{
    			newIndexArray[ii] = (int) Double.parseDouble(objectArray[ii].toString());    				
    		}
    		if(currentField instanceof PDFFieldChoice)
    			((PDFFieldChoice)currentField).setIndexArray(newIndexArray);
    	} 
    	else if(avCurrentValueIndices instanceof Integer)
    	{
    		if(currentField instanceof PDFFieldChoice)
    			((PDFFieldChoice)currentField).setIndexArray(new int[] {(Integer)avCurrentValueIndices});
    	}
    	else if(avCurrentValueIndices instanceof Double)
    	{
    		if(currentField instanceof PDFFieldChoice)
    			((PDFFieldChoice)currentField).setIndexArray(new int[] {((Double)avCurrentValueIndices).intValue()});
    	}
    	else if(avCurrentValueIndices != null)
    	{
           	throw new PDFInvalidParameterException("Cannot use type " + avCurrentValueIndices.getClass().getName() + " for property 'currentValueIndices'!");
    	}	
	}
	
	/**
	 * The default style attributes for the form field.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	String defaultStyle;
	public String getDefaultStyle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		defaultStyle  = ((PDFField)currentField).getVariableText().getDefaultStyle();
		return defaultStyle;
	}
	
	/**
	 * The default style attributes for the form field.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setDefaultStyle(String aDefaultStyle) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(((PDFField)currentField).getVariableText() != null)
		{
			((PDFField)currentField).getVariableText().setDefaultStyle(aDefaultStyle);
		}
		this.defaultStyle = aDefaultStyle;
	}
	
	/**
	 * The field's default value as a string.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	String defaultValue;
	public String getDefaultValue() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(currentField.getDefaultValueList() != null)
		{
			if((currentField.getDefaultValueList().size()) > 1)
			{
				return Context.javaToJS(currentField.getDefaultValueList(), this).toString();
			}
			else
			{
				return Context.javaToJS(currentField.getDefaultValueList().get(0), this).toString();
			}
		} else {
			return null;
		}
	}
	
	/**
	 * The field's default value as a string.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setDefaultValue(String aDefaultValue) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if (!(this.currentField instanceof PDFFieldButton) || !(this.currentField instanceof PDFFieldSignature))
			this.currentField.setDefaultStringValue(aDefaultValue);
	}
	
	/**
	 * Controls whether a text field scrolls when the entered text does not fit.
	 * Applies to text fields only.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean doNotScroll;
	public boolean getDoNotScroll() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
			if((PDFField)currentField instanceof PDFFieldText)
				doNotScroll = ((PDFFieldText)currentField).getDoNotScroll();
			else 
				doNotScroll = false;
			
			return doNotScroll;
	}
	
	/** Controls whether a text field scrolls when the entered text does not fit.
	 * Applies to text fields only.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException */
	public void setDoNotScroll(Boolean aDoNotScroll) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if((PDFField)currentField instanceof PDFFieldText)
		{
			((PDFFieldText)currentField).setdoNotScroll(aDoNotScroll);
		}
	}

	/**
	 * Controls whether text within the field is checked for proper spelling.
	 * Applies to text fields and to choice fields with an editable text box.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean doNotSpellCheck;
	public boolean getDoNotSpellCheck() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if((PDFField) currentField instanceof PDFFieldText)
			doNotSpellCheck = ((PDFFieldText)currentField).getDoNotSpellCheck();
		else if((PDFField) currentField instanceof PDFFieldChoice && ((PDFFieldChoice)currentField).hasEditableTextBox())
			doNotSpellCheck = ((PDFFieldChoice)currentField).shouldNotSpellCheck();
		else
			doNotSpellCheck = false;
		
		return doNotSpellCheck;
	}

	/**
	 * Controls whether text within the field is checked for proper spelling.
	 * Applies to text fields and to choice fields with an editable text box.
	 * @throws PDFUnableToCompleteOperationException
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setDoNotSpellCheck(Boolean aDoNotSpellCheck) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if((PDFField) currentField instanceof PDFFieldText)
			((PDFFieldText)currentField).setdoNotSpellCheck(aDoNotSpellCheck);
		if((PDFField) currentField instanceof PDFFieldChoice && ((PDFFieldChoice)currentField).hasEditableTextBox())
			((PDFFieldChoice)currentField).setdoNotSpellCheck(aDoNotSpellCheck);
	}
	
	
	/**
	 * Controls when a field's value is propagated. Always reports true.
	 */
	boolean delay;
	public boolean getDelay() 
	{	
		return true;
	}
	
	
	/**
	 * Controls when a field's value is propagated. Only the permission check is performed;
	 * the value is ignored.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setDelay(Object avDelay) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
	}
	
	/** Controls whether a field is hidden or visible on screen and in print. */
	int display;
	public int getDisplay() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
			display = computeDisplayState(currentAnnot);
		return display;
	}
	
	/**
	 * computes the display state of the field.
	 * 
	 * @param aAnnot
	 * @return the display state
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	private int computeDisplayState(PDFAnnotation aAnnot)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		boolean isPrintable = aAnnot.isPrintable();
		boolean isHidden = aAnnot.isHidden();
		boolean isViewable = aAnnot.isViewable();
		
		if (!isPrintable && !isViewable)
			isHidden = true;
		
		int displayState = 0;
		
		if( isHidden ) {
			displayState = 1;
		} else if( !isPrintable ) {
			displayState = 2;
		} else if( !isViewable ) {
			displayState = 3;
		}
		
		return displayState;
	}
	
	/**
	 * Controls whether a field is hidden or visible on screen and in print.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setDisplay(Integer aDisplay) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, JavaScriptException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		
		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField) 
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
			setDisplayState(annotationsIterator, aDisplay.intValue());
		} 
		else
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			if(scratch != null)
			{
				annotationsIterator = scratch.getAnnotationsIterator();
				setDisplayState(annotationsIterator, aDisplay.intValue());
			} else {
				Object[] pdffields = (Object[]) this.getArray();
				for(int i=0; i < pdffields.length; i++)
				{
					setDisplayState(PDFField.getInstance(((Field)pdffields[i]).getCurrentField().getCosObject()).getAnnotationsIterator(), 
														aDisplay.intValue());
				}
			}
		}
	}
	
	
	/**
	 * Sets the display state of the field.
	 * 
	 * @param annots
	 * @param aDisplayValue
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	private void setDisplayState(PDFAnnotationIterator annots, int aDisplayValue)
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
			
		while( (annots != null) && annots.hasNext() )
		{
			PDFAnnotation annotation = annots.next();
			
			switch( aDisplayValue ) {
				
				case 0 : // set the field to be visible
					annotation.setPrintable(true);
					annotation.setViewable(true);
					annotation.setHidden(false);
					break;
					
				case 1 : // set the field to be hidden.
					annotation.setHidden(true);
		            annotation.setPrintable(false);
	                annotation.setViewable(false);
					break;
					
				case 2 : // set the field to be unprintable
					annotation.setPrintable(false);
					break;
					
				case 3 : // mark the field invisible and not viewable
					annotation.setInvisible (true);
					annotation.setViewable(false);
					break;
				default : 
					break;
			}
		}
	}
	
	/**
	 * A Doc object corresponding to the document that this field belongs to.
	 */
	public Doc getDoc()
	{
		return (Doc) this.getParentScope();
	}
	
	Object doc;
	
	/**
	 * when true, the user may enter a custom value in a combo box. Only applies to combo boxes.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean editable;
	public boolean getEditable() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if((currentField instanceof PDFFieldChoice) && 
				((PDFFieldChoice)currentField).isComboBox())
		{
			editable = ((PDFFieldChoice)currentField).hasEditableTextBox();
		}
		return editable;
	}
	
	/**
	 * when true, the user may enter a custom value in a combo box. Only applies to combo boxes.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setEditable(Boolean aEditable) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(currentField instanceof PDFFieldChoice && ((PDFFieldChoice)currentField).isComboBox())
		{
			((PDFFieldChoice)currentField).setEditable(aEditable);
		}
	}
	
	/**
	 * The export values of a check box or radio button field. 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	Object[] exportValues;
	public Object getExportValues() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(currentField instanceof PDFFieldButton && (((PDFFieldButton)currentField).isRadioButton() || ((PDFFieldButton)currentField).isCheckBox())) 
		{
			exportValues = ((PDFFieldButton) currentField).getOptionList().toArray();						
		}
		return Arrays.toString(exportValues);
	}
	
	/**
	 * Set a new set of export values for the field. 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setExportValues(Object aExportValues) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, IllegalAccessException, NoSuchFieldException, PDFInvalidParameterException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(currentField instanceof PDFFieldButton && (((PDFFieldButton)currentField).isRadioButton() || ((PDFFieldButton)currentField).isCheckBox())) 
		{
			if(aExportValues instanceof NativeArray)
			{
				NativeArray nativeArrayValue = (NativeArray)aExportValues;
				Object[] returnArray = new Object[(int) Integer.valueOf((int) nativeArrayValue.getLength())] ;
				List<Object> objectArray = Arrays.asList((Object[])JSUtils.scriptableToJava(
	    										nativeArrayValue, Context.getCurrentContext()));
				((PDFFieldButton) currentField).setOptionList((objectArray instanceof ArrayList) ? (ArrayList) objectArray : new ArrayList(objectArray));		
			}
		}
	}
	
	Object fgColor;
	
	/**
	 * The field's text color, in the same scheme as field.bgColor.
	 * The color array has one, three or four values, or is an empty array:
	 * - One value is DeviceGray (transparent, gray, black, and white colors).
	 * - Three values are DeviceRGB.
	 * - Four values are DeviceCMYK.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	public Object getFgColor() 
		throws PDFInvalidDocumentException, PDFIOException, 
		PDFSecurityException, PDFUnableToCompleteOperationException,
		IllegalAccessException, NoSuchFieldException
	{
		return getTextColor();
	}
	
	
	/**
	 * The field's text color, in the same scheme as field.bgColor.
	 * The color array has one, three or four values, or is an empty array:
	 * - One value is DeviceGray (transparent, gray, black, and white colors).
	 * - Three values are DeviceRGB.
	 * - Four values are DeviceCMYK.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setFgColor(Object aFgColor) 
			throws PDFInvalidDocumentException, PDFIOException, 
			PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException,
			IllegalAccessException, NoSuchFieldException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		
		setTextColor(aFgColor);
	}
	
	
	/**
	 * True if a file selection box should appear for HTML forms submission. False if not.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean fileSelect;
	public boolean getFileSelect() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		fileSelect = ((PDFFieldText) currentField).getFileSelect();
		return fileSelect;
	}
	
	/**
	 * True if a file selection box should appear for HTML forms submission. False if not.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setFileSelect(Boolean aFileSelect) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		((PDFFieldText) currentField).setFileSelect(aFileSelect);
	}
	
	
	/**
	 * The background color for a field, specified as an array.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	Color fillColor;
	public Object getFillColor() 
			throws PDFInvalidDocumentException, PDFIOException, 
			PDFSecurityException, PDFUnableToCompleteOperationException,
			IllegalAccessException, NoSuchFieldException
	{	
		return this.getBgColor();
	}
	
	/**
	 * The background color for a field, specified as an array.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws NoSuchFieldException 
	 * @throws IllegalAccessException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setFillColor(Object aFillColor) throws PDFInvalidDocumentException, PDFIOException, 
	PDFSecurityException, JavaScriptSecurityException, IllegalAccessException, NoSuchFieldException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		this. setBgColor(aFillColor);
	}
		
	/**
	 * Whether the field's widget annotations are hidden.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean hidden;
	public boolean getHidden() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		hidden = currentAnnot.isHidden();
		return hidden;
	}
	
	/**
	 * Whether the field's widget annotations are hidden.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setHidden(Boolean aHidden) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		PDFAnnotationIterator annotationsIterator = ((PDFField)currentField).getAnnotationsIterator();

		while(annotationsIterator.hasNext())
		{
			PDFAnnotation annot = annotationsIterator.next();
			annot.setHidden(aHidden);
		}
	}
	
	/**
	 * Controls the highlighting style that is used when a button is pushed.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	String highlight;
	public String getHighlight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		if((Object) currentAnnot instanceof  PDFAnnotationLink && ((PDFAnnotationLink)(Object)currentAnnot).hasHighlight())
			highlight = ((PDFAnnotationLink)(Object)currentAnnot).getHighlight();
			
		return highlight;
	}
	/**
	 * Controls the highlighting style that is used when a button is pushed.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFInvalidParameterException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setHighlight(String aHighlight) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		
		PDFAnnotationIterator annotationsIterator = ((PDFField)currentField).getAnnotationsIterator();

		while(annotationsIterator.hasNext())
		{
			PDFAnnotation annot = annotationsIterator.next();
			if(annot instanceof PDFAnnotationLink)
				((PDFAnnotationLink)annot).setHighlight(aHighlight);
			if(annot instanceof PDFAnnotationWidget)
				((PDFAnnotationWidget)annot).setHighlight(aHighlight);
		}
	}
	
	
	/**
	 * The border width in points. If width is 0, no border is drawn.
	 * @throws PDFSecurityException 
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFIOException 
	 */
	double lineWidth;
	public double getLineWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		return this.getBorderWidth();
	}
	/**
	 * The border width in points. If width is 0, no border is drawn.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setLineWidth(Double aLineWidth) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		this.setBorderWidth(aLineWidth);
	}
	
	
	/**
	 * Whether the field is a multiline text field.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean multiline;
	public boolean getMultiline() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		multiline = ((PDFFieldText)currentField).getMultiline();
		return multiline;
	}
	
	/** Whether the field is a multiline text field. 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException */
	public void setMultiline(Boolean aMultiline) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(currentField instanceof PDFFieldText) {
			((PDFFieldText)currentField).setMultiline(aMultiline);}
	}
	
	
	/**
	 * True for a list box that allows multiple selections. False otherwise.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean multipleSelection;
	public boolean getMultipleSelection() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(currentField instanceof PDFFieldChoice)
				multipleSelection = ((PDFFieldChoice)currentField).isMultipleSelectionAllowed();
		return multipleSelection;
	}
	
	/** True for a list box that allows multiple selections. False otherwise. 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException */
	public void setMultipleSelection(Boolean aMultipleSelection) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(currentField instanceof PDFFieldChoice)
				(( PDFFieldChoice) currentField).setMultipleSelectionAllowed(aMultipleSelection);
	}
	
	
	/**
	 * The fully qualified field name.
	 */
	String name;
	public String getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		name = currentField.getQualifiedName();
		return name;
	}
	
	
	/**
	 * For list boxes, return the number of items in the list.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	int numItems;
	public int getNumItems() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(currentField instanceof PDFFieldChoice)
			return  ((PDFFieldChoice) currentField).getOptionValueSize();
			
		return 0;
	}
	
	
	/**
	 * Get the page number of the document that this field is on.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	Object[] page;
	public Object getPage() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
			List<Object> pageList = new ArrayList<Object>();
			pageList.add(Integer.valueOf(currentAnnot.getPage().getPageNumber()));
			page = pageList.toArray();
			return Arrays.toString(page);
	}
	
	/**
	 * If true, indicates that the field should be treated as a password field
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean isPassword;
	public boolean getPassword() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		isPassword = ((PDFFieldText)currentField).isPassword();
		return isPassword;
	}
	
	/** If true, indicates that the field should be treated as a password field 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException */
	public void setPassword(Boolean aPassword) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(currentField instanceof PDFFieldText)
			((PDFFieldText)currentField).setPassword(aPassword);
	}
	
	/**
	 * Controls whether a field is printed.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean print;
	public boolean getPrint() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		print = currentAnnot.isPrintable();
		return print;
	}
	
	/**
	 * Controls whether a field is printed.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setPrint(Boolean aPrint) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler =
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}

		// Get all the annotations of this widget
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false)
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		}
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while (annotationsIterator != null && annotationsIterator.hasNext())
		{
			PDFAnnotation annotation = annotationsIterator.next();
			annotation.setPrintable(aPrint);
		}
	}
	
	/**
	 * If true, a set of radio buttons all change together so that there is never more
	 * than one button in the group on at any time.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean radiosInUnison;
	public boolean getRadiosInUnison() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if((this.getType().toString()).equalsIgnoreCase("radiobutton") || (this.getType().toString()).equalsIgnoreCase("checkbox"))
		{
			radiosInUnison = PDFFieldButton.getInstance(currentField.getCosObject()).isRadiosInUnison();
		
			return radiosInUnison;
		}
		return false;
	}
	
	
	/** If true, a set of radio buttons all change together so that there is never more
	 * than one button in the group on at any time.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException */
	public void setRadiosInUnison(Boolean aRadiosInUnison) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler =
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if((this.getType()).toString().equalsIgnoreCase("radiobutton")){
			PDFFieldButton.getInstance(currentField.getCosObject()).setRadiosInUnison(aRadiosInUnison);
		}
	}
	
	
	/**
	 * Controls whether a user can change the value of the field.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean readonly;
	public boolean getReadonly() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		readonly = currentField.isReadOnly();
		return readonly;
	}
	/**
	 *  Determines if modification operations are permissible. 
	 *  This is not part of the JavaScript/Acrobat externals interface.
	 * @return boolean to indicate if formModify operations are allowed
	 * @throws PDFUnableToCompleteOperationException
	 */
	private boolean isModifyAllowed() throws PDFUnableToCompleteOperationException {
		
		if (currentField == null) {
			return false; 
		}
		
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			Doc doc = (Doc)getParentScope();
			EventObject eventObj = null;
			if (doc != null) {
				eventObj = (EventObject)doc.get("event", doc);
				if ( eventObj != null) {
					if (!JSUtils.esIsOperationAllowed(DocumentContext.find(currentField.getPDFDocument(), 
														true, null), eventObj, triggerTypes, true)) {
						return false;
					};
				} else {
					return false;
				}
			} else {
				return false;
			}
		}	
		return true;
	}
	
	/**
	 * Controls whether a user can change the value of the field.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setReadonly(Boolean aReadonly) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		if( !(this.isModifyAllowed()))
			throw new JavaScriptSecurityException();
		
		currentField.setReadOnly(aReadonly);
	}
	
	
	/**
	 * The rectangle that encompasses the field, as an array of four values.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	double[] rect;
	public double[] getRect() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) {
			PDFAnnotation annotationAtIndex = currentAnnot;
			if (annotationAtIndex != null) {
				return annotationAtIndex.getRect().getValues();
			} else {
				throw new PDFInvalidDocumentException("Cannot find annot.");
			}
		} else {
			annotationsIterator = ((PDFField)currentField).getAnnotationsIterator();
			while (annotationsIterator != null && annotationsIterator.hasNext()) {
				PDFAnnotation annotation = annotationsIterator.next();
				rect = annotation.getRect().getValues();
			}
		}
		return rect;
	}
	
	/**
	 * This JavaScript API provides the ability to set the annotation position like <br>
	 * <code> a.rect = [90, 90, rA[2] + 20, rA[3] + 20]; </code> 
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setRect(Object aRect) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(aRect instanceof double[])
		{
			double[] rectangle = (double[])aRect;
			
			PDFAnnotationIterator annotationsIterator = null;
			if(currentField instanceof PDFField == false)
			{
				annotationsIterator = PDFField.getInstance(currentField.getCosObject()).getAnnotationsIterator();
			} 
			else 
			{
				annotationsIterator= ((PDFField)currentField).getAnnotationsIterator();
			}
			
			while(annotationsIterator != null && annotationsIterator.hasNext()) 
			{
				PDFAnnotation annotation = annotationsIterator.next();
				annotation.setRect(rectangle[0], rectangle[1], rectangle[2], rectangle[3]);
			}
		}
	}
	/**
	 * If true, indicates that the field is required.
	 *  @return true to indicate that it is required.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	boolean required;
	public boolean getRequired() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		required = currentField.isRequired();
		return required;
	}
	
	/**
	 * If true, indicates that the field is required.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setRequired(Boolean aRequired) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		currentField.setRequired(aRequired);
	}

	
	/**
	 * True if the text field has the rich text flag set; false for fields that are not text fields.
	 * 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @return Boolean value to identify if rich text field 
	 */
	public boolean getRichText() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if((currentField instanceof PDFFieldText) || (this.getType().toString()).equalsIgnoreCase("text"))
			return PDFFieldText.getInstance(currentField.getCosObject()).isRichText();
		
		return false;
	}
	
	/** 
	 * Sets or clears the rich text flag of a text field.
	 * 
	 * @param aRichText <br>Rich text value that can be set to true|false
	 * @exception JavaScriptSecurityException <br>Thrown when form modification is not permitted.
	 * @throws PDFInvalidDocumentException <br> Document is invalid
	 *  @throws PDFIOException  <br> IO exception
	 *  @throws PDFSecurityException  <br> Security exception.<br> 
	 *  @throws PDFUnableToCompleteOperationException  <br> Security exception.<br> 
	 */
	public void setRichText(Boolean aRichText) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(currentField instanceof PDFFieldText)
			((PDFFieldText)currentField).setRichText(aRichText.booleanValue());
	}
	
	private StringBuilder listValue = null;
	
	private HashMap<String, HashMap<String,String>> richTextStyleCache = new HashMap<String, HashMap<String,String>>();
	private HashMap<String, String> richTextStyles = new HashMap<String, String>();
	private void cacheRichTextStyle() {
		try {
			String accessedObjName = currentField.getQualifiedName();	
			PDFVariableText vt = PDFVariableText.getInstance(PDFField.getInstance(currentField.getCosObject()).getCosObject());
			String cacheKey = accessedObjName + "\n" + vt.getRichText();
			richTextStyles = richTextStyleCache.get(cacheKey);
			if(richTextStyles == null) {
				RichTextHandler richTextHandler = new RichTextHandler();
				SpanStyleHandler styleHandler = richTextHandler.new SpanStyleHandler();
				
				// Parse to retrieve style from richtext value 
				styleHandler.getStyleSet(vt.getRichText());
				
				// cache the style for the accessed field.
				richTextStyles = styleHandler.getStyle();
				richTextStyleCache.put(cacheKey, richTextStyles);
			}
		} catch (PDFCosParseException e) {
			throw new RuntimeException(e);
		} catch (PDFInvalidDocumentException e) {
			throw new RuntimeException(e);
		} catch (PDFIOException e) {
			throw new RuntimeException(e);
		} catch (PDFSecurityException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	Object richValue;
	
	/**
	 * An array of Span objects, which encapsulates the rich text contents of the
	 * field. Returns undefined if the rich text has no styled spans.
	 * 
	 * @return An array of Span objects 
	 * @see #setRichValue(Object)
	 */
	public Object getRichValue()
	{
		try
		{	
			PDFVariableText vt = PDFVariableText.getInstance(
					PDFField.getInstance(currentField.getCosObject()).getCosObject());
			List<Span> richValueList = new ArrayList<Span>();
			RichTextHandler richTextHandler = new RichTextHandler();
			SpanStyleHandler styleHandler = richTextHandler.new SpanStyleHandler();
			HashMap styleMap = 
				styleHandler.getStyleSet(vt.getRichText());
			
			Scriptable parentScope = getParentScope();
			
			cacheRichTextStyle();

			if(styleMap != null && !styleMap.isEmpty())
			{
				Span span = null;
				for(int i=0; i < styleMap.size(); i++)
				{
					HashMap spanStyle = (HashMap) styleMap.get(i);
					if(spanStyle != null && !spanStyle.isEmpty())
					{
						span = (Span)ESObject.create(getParentScope(), true, Span.class.getSimpleName(), false, null);
						span.setSpan(spanStyle);
						richValueList.add(span);
					}
				}
				
				Scriptable scriptableArray = 
						Context.getCurrentContext().newArray(parentScope, richValueList.toArray());
				
				return (new Delegator(scriptableArray) {
						
					});
			}
			
		}
		catch (PDFCosParseException e)
		{
			throw new RuntimeException(e);			
		} catch (PDFInvalidDocumentException e) {
			throw new RuntimeException(e);
		} catch (PDFIOException e) {
			throw new RuntimeException(e);
		} catch (PDFSecurityException e) {
			throw new RuntimeException(e);
		}
		return Undefined.instance;
	}
	
	/**
	 * Sets the rich text contents of the field from an array of Span objects or of plain
	 * objects describing spans. Other values are ignored.
	 *
	 * @param aValue <br> Rich text object that can be set in the field.
	 */
	public void setRichValue(Object aValue)
	{
		cacheRichTextStyle();
		JavaScriptHandler handler = JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		
		if(aValue instanceof Delegator) {
			Object delegee = ((Delegator)aValue).getDelegee();
			writeRichValue((Scriptable)delegee, currentField, listValue, handler, richTextStyles);
		}
		else if(aValue instanceof NativeArray) 
		{
			writeRichValue((Scriptable)aValue, currentField, listValue, handler, richTextStyles);
		}
	}
	
	private void writeRichValue(Scriptable scriptable, PDFFieldNode anRcgField, StringBuilder aCurrentValue, 
									JavaScriptHandler aHandler, HashMap<String,String> aRichTextStyle) {
		if(scriptable instanceof NativeArray) {
			try { 
				RichTextHandler richTextHandler = new RichTextHandler();
				PDFVariableText vt = PDFVariableText.getInstance(
										PDFField.getInstance(anRcgField.getCosObject()).getCosObject());
				
				String currentRichTextStr = vt.getRichText();
				
				List<String> returnList = new ArrayList<String>();
				
				StringBuilder currentTxtValueBld = new StringBuilder("");
				
				Object[] spanSet = Context.getCurrentContext().getElements(scriptable);
				
				Span[] nativeSpans = new Span[spanSet.length];
				HashMap<Integer,HashMap<String, String>> richValueMap = 
						new HashMap<Integer, HashMap<String,String>>();
				for (int i=0; i < spanSet.length; i++) {
					HashMap<String, String> spanMap = null;
					if (spanSet[i] instanceof Span) {
						nativeSpans[i] = (Span)spanSet[i];
						spanMap = nativeSpans[i].getSpan();
					}
					else if ((spanSet[i] instanceof NativeObject) && (spanSet[i] != null)) {
						// retrieve the style properties of the span and add it as a java map.
						Object[] existingProps = ScriptableObject.getPropertyIds((Scriptable) spanSet[i]);
						for (Object name : existingProps) { 
							String propName = name.toString();
						    Object propValue = ScriptableObject.getProperty((Scriptable) spanSet[i], propName);
						    if(propValue instanceof NativeArray) {
						    	propValue = Util.joinArrayElements(propValue, aHandler);
						    }
						    
						    if(spanMap == null) {
						    	spanMap = new HashMap<String, String>();
						    }
						    
						    spanMap.put(propName, propValue.toString());
						}
						spanMap = richTextHandler.convertIntoSpanMap(spanMap);
					}
					richValueMap.put(i, spanMap);
				}
				
				String richTxtStr = richTextHandler.createRichValue(richValueMap, aRichTextStyle, currentTxtValueBld, currentRichTextStr);
				
				if(richTxtStr != null) {
					vt.setRichText(richTxtStr);
					returnList.add(currentTxtValueBld.toString());
					PDFField.getInstance(anRcgField.getCosObject()).setListValue(returnList);
				}
			} catch (PDFCosParseException e) {
				throw new RuntimeException(e);
			} catch (PDFInvalidDocumentException e) {
				throw new RuntimeException(e);
			} catch (PDFIOException e) {
				throw new RuntimeException(e);
			} catch (PDFSecurityException e) {
				throw new RuntimeException(e);
			} catch (PDFInvalidParameterException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	
	/**
	 * The rotation, in degrees counterclockwise, of the widget annotation containing the field.
	 * The value must be a multiple of 90. Default value is 0.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	int rotation;
	public int getRotation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(currentAnnot != null && currentAnnot.procureAppearanceCharacteristics().hasRotation()) {
			rotation = currentAnnot.procureAppearanceCharacteristics().getRotation().getValue();
		}
		
		return rotation;	
	}
	
	/**
	 * The rotation, in degrees counterclockwise, of the widget annotation containing the field.
	 * The value must be a multiple of 90. Default value is 0.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFInvalidParameterException 
	 */
	public void setRotation(Integer aRotation) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException{ 
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		PDFAnnotationIterator annotationsIterator = null;
		if (currentField instanceof PDFField == false) 
		{
			PDFField scratch =	PDFField.getInstance(currentField.getCosObject());
			annotationsIterator = scratch.getAnnotationsIterator();
		} 
		else
		{
			annotationsIterator = ((PDFField) currentField).getAnnotationsIterator();
		}

		while(annotationsIterator != null && annotationsIterator.hasNext())
		{
			PDFAnnotation annot = annotationsIterator.next();
			if(annot instanceof PDFAnnotationWidget) {
				((PDFAnnotationWidget)annot).procureAppearanceCharacteristics().setRotation(PDFRotation.getInstance(aRotation));
			}
		}
	}

	/**
	 * The color, in the same scheme as field.bgColor, for a field's border. Example. [0 0 1] ; [0.12 0.12 0.12]; 		
     *
     * @return Returns the value of strokeColor
     * @throws PDFUnableToCompleteOperationException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    Color strokeColor;
	public Object getStrokeColor() 
			throws PDFInvalidDocumentException, PDFIOException, 
			PDFSecurityException, PDFUnableToCompleteOperationException,
			IllegalAccessException, NoSuchFieldException {
		return this.getBorderColor();
    }
	/**
	 * The color, in the same scheme as field.bgColor, for a field's border. Example. [0 0 1] ; [0.12 0.12 0.12]; 		
	 *
	 * @param aStrokeColor
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws NoSuchFieldException 
	 * @throws IllegalAccessException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException
	 * @throws JavaScriptSecurityException 
	 */
	public void setStrokeColor(Object aStrokeColor)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, JavaScriptSecurityException, IllegalAccessException, NoSuchFieldException, PDFUnableToCompleteOperationException
	 {
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		
	 	this.setBorderColor(aStrokeColor);		
	 }
	
	String style;
	/**
	 * The selected style used when checking a radio button.
     * Choose from check, cross, diamond, circle, star, or square
     * 
     * @return value containing the appropriate value.
     * @throws PDFUnableToCompleteOperationException 
     */
    public String getStyle() 
    			throws PDFInvalidDocumentException, PDFIOException, 
    			PDFSecurityException, PDFUnableToCompleteOperationException {
       	if(currentAnnot != null){
    		style = currentAnnot.procureAppearanceCharacteristics().getNormalCaption();
    	}
       	
    	String styleNmae = null;
    	if(style != null)
    	{
    		NormalCaptionForCheckAndRadio normalCaptionMK = NormalCaptionForCheckAndRadio.getInstance(style);
    		if (normalCaptionMK != null) {
    			if (normalCaptionMK.equals(PDFAppearanceCharacteristics.NormalCaptionForCheckAndRadio.StyleCheck)) {
    				styleNmae = "check";
    			} else if (normalCaptionMK.equals(PDFAppearanceCharacteristics.NormalCaptionForCheckAndRadio.StyleCross)) {
    				styleNmae = "cross";
    			} else if (normalCaptionMK.equals(PDFAppearanceCharacteristics.NormalCaptionForCheckAndRadio.StyleDiamond)) {
    				styleNmae = "diamond";
    			} else if (normalCaptionMK.equals(PDFAppearanceCharacteristics.NormalCaptionForCheckAndRadio.StyleCircle)) {
    				styleNmae = "circle";
    			} else if (normalCaptionMK.equals(PDFAppearanceCharacteristics.NormalCaptionForCheckAndRadio.StyleStar)) {
    				styleNmae = "star";
    			} else if (normalCaptionMK.equals(PDFAppearanceCharacteristics.NormalCaptionForCheckAndRadio.StyleSquare)) {
    				styleNmae = "square";
    			} else
    				styleNmae = null;
    		}
    	}
    	return styleNmae;
    }
    
	/**
	 * The selected style used when checking a radio button.
     * Choose from check, cross, diamond, circle, star, or square
	 * 
     * @param aStyle The style to set.
     * @throws PDFUnableToCompleteOperationException 
     * @throws JavaScriptException 
     */
    public void setStyle(String aStyle)
    			throws PDFInvalidDocumentException, PDFIOException, 
    			PDFSecurityException, PDFUnableToCompleteOperationException,
    			JavaScriptException {
       	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		NormalCaptionForCheckAndRadio styleName = null;
    	if("check".equals(aStyle)){
    		styleName = NormalCaptionForCheckAndRadio.StyleCheck;
     	}
    	if("cross".equals(aStyle)){
    		styleName = NormalCaptionForCheckAndRadio.StyleCross;
    	}
    	if("diamond".equals(aStyle)){
    		styleName = NormalCaptionForCheckAndRadio.StyleDiamond;
    	}
    	if("circle".equals(aStyle)){
    		styleName = NormalCaptionForCheckAndRadio.StyleCircle;
    	}
    	if("star".equals(aStyle)){
    		styleName = NormalCaptionForCheckAndRadio.StyleStar;
    	}
    	if("square".equals(aStyle)){
    		styleName = NormalCaptionForCheckAndRadio.StyleSquare;
    	}
    	if(styleName == null) {
    		throw new JavaScriptException("Check box style " + aStyle + " is unknown.");
    	}
    	PDFAnnotationIterator annotationsIterator = ((PDFField)currentField).getAnnotationsIterator();

		while(annotationsIterator.hasNext())
		{
			PDFAnnotation annot = annotationsIterator.next();
			if(annot instanceof PDFAnnotationWidget) {
				PDFAppearanceCharacteristics appCharMK = 
					((PDFAnnotationWidget)annot).procureAppearanceCharacteristics();
				appCharMK.setNormalCaption(styleName.getValue());
				
			}
		}
    }
	
    Object submitName;
    
	/**
	 * The submitName property is not supported; always throws
	 * UnsupportedJavaScriptFeatureException.
     */
    public Object getSubmitName(){
		throw new UnsupportedJavaScriptFeatureException(" Unsupported Javascript evaluation feature # submitName ");
    }
	/**
	 * The submitName property is not supported; throws UnsupportedJavaScriptFeatureException
	 * once the permission check has passed.
	 * 
     * @param aSubmitName The submitName to set.
	 * @throws PDFUnableToCompleteOperationException 
     */
    public void setSubmitName(Object aSubmitName) 
    		throws PDFInvalidDocumentException, PDFIOException, 
    		PDFSecurityException, JavaScriptSecurityException, 
    		PDFUnableToCompleteOperationException{
       	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}

		throw new UnsupportedJavaScriptFeatureException(" Unsupported Javascript evaluation feature # submitName ");
    }
	/**
	 * The color, in the same scheme as field.bgColor, for a field's text. 
	 * The color array has one, three or four values, or is an empty array:
	 * 	One value is DeviceGray (transparent, gray, black, and white colors). 
	 * 	Three values are DeviceRGB. 
	 * 	Four values are DeviceCMYK. 
	 * @return Returns the value of the fgColor
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	Color textColor;
	public Object getTextColor() 
			throws PDFInvalidDocumentException, PDFIOException, 
			PDFSecurityException, PDFUnableToCompleteOperationException,
			IllegalAccessException, NoSuchFieldException {
		
		PDFField field = null;
		if(currentAnnot != null)
			field = PDFField.getInstance(this.currentAnnot.getCosObject());
		if(field == null)
			field = PDFField.getInstance(this.currentField.getCosObject());
		
		PDFDefaultAppearanceWrapper defaultAppearance = getDefaultAppearanceWrapper(field);
		
		try
		{
			if(textColor == null) {
				textColor = new Color();
				textColor.setValue(defaultAppearance.getColorSpace(), defaultAppearance.getFontColor());
			}
		}
		catch (PDFInvalidParameterException exc) {
			throw new PDFInvalidDocumentException("Cannot get text color.", exc);
		}
	
		return Arrays.toString(((List<Object>)textColor.getValue()).toArray());
	}

	/**
	 * The color, in the same scheme as field.bgColor, for a field's text. 
	 * The color array has one, three or four values, or is an empty array:
	 * 	One value is DeviceGray (transparent, gray, black, and white colors). 
	 * 	Three values are DeviceRGB. 
	 * 	Four values are DeviceCMYK. 
	 * @param aTextColor
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws NoSuchFieldException 
	 * @throws IllegalAccessException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */	
	public void setTextColor(Object aTextColor) 
			throws PDFInvalidDocumentException, PDFIOException, 
			PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException,
			IllegalAccessException, NoSuchFieldException
	{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		boolean isStroke = false;		
		textColor = new Color();
	
		if(aTextColor instanceof NativeArray) {
			Object textColorArray = JSUtils.scriptableToJava(
					(NativeArray) aTextColor, Context.getCurrentContext());
			Object[] colorList = (Object[])textColorArray;
			textColor.setValue(colorList, isStroke);
				
			PDFDefaultAppearanceWrapper defaultAppearance = getDefaultAppearanceWrapper(currentField);
			PDFDefaultAppearance newAppearance = defaultAppearance.setFontColor(
			textColor.getColorSpace(), textColor.getColorValue());
			PDFField field = null;
			if(currentAnnot != null)
				field = PDFField.getInstance(this.currentAnnot.getCosObject());
			if(field == null)
				field = PDFField.getInstance(this.currentField.getCosObject());
			
			((PDFField)currentField).getVariableText().setDefaultAppearance(newAppearance);
		}
	}
	
	
	/**
	 * The field's text font, taken from the default appearance.
	 * @return Returns the value of textFont.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	String textFont;
	public String getTextFont() 
					throws PDFInvalidDocumentException, PDFIOException, 
					PDFSecurityException, PDFUnableToCompleteOperationException{
		
		PDFField field = null;
		if(currentAnnot != null)
			field = PDFField.getInstance(this.currentAnnot.getCosObject());
		if(field == null)
			field = PDFField.getInstance(this.currentField.getCosObject());
			
		PDFDefaultAppearanceWrapper appWrapper = getDefaultAppearanceWrapper(field);

		textFont = appWrapper.getBaseFontName();
		return textFont;
	}
	
	/**
	 * The field's text font, stored in the default appearance.
	 * @param aFontBaseName The textFont to set.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setTextFont(String aFontBaseName) 
			throws PDFInvalidDocumentException, PDFIOException, 
			PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}

		PDFDefaultAppearanceWrapper defaultAppearance = getDefaultAppearanceWrapper(currentField);
		PDFDefaultAppearance newAppearance = defaultAppearance.setBaseFontName(aFontBaseName);
		
		PDFField field = null;
		if(currentAnnot != null)
			field = PDFField.getInstance(this.currentAnnot.getCosObject());
		if(field == null)
			field = PDFField.getInstance(this.currentField.getCosObject());
		
		((PDFField)currentField).getVariableText().setDefaultAppearance(newAppearance);
		this.textFont = aFontBaseName;
	}
	double textSize = 0.0;
	/**
	 * The point size of the text in the field.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFUnableToCompleteOperationException 
	 */
	public double getTextSize() 
			throws PDFInvalidDocumentException, PDFIOException, 
				PDFSecurityException, PDFUnableToCompleteOperationException{
		PDFField field = null;
		if(currentAnnot != null)
			field = PDFField.getInstance(this.currentAnnot.getCosObject());
		if(field == null)
			field = PDFField.getInstance(this.currentField.getCosObject());
		
		PDFDefaultAppearanceWrapper defaultAppearance = getDefaultAppearanceWrapper(field);
		textSize = defaultAppearance.getFontSize();
		return textSize;
	}
	
	/**
	 * The point size of the text in the field.
	 * @throws PDFUnableToCompleteOperationException 
	 */
	public void setTextSize(Double aSize) 
			throws PDFInvalidDocumentException, PDFIOException, 
			PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}

		PDFDefaultAppearanceWrapper defaultAppearance = getDefaultAppearanceWrapper(currentField);
		PDFDefaultAppearance newAppearance = defaultAppearance.setFontSize(aSize);
		
		PDFField field = null;
		if(currentAnnot != null)
			field = PDFField.getInstance(this.currentAnnot.getCosObject());
		if(field == null)
			field = PDFField.getInstance(this.currentField.getCosObject());
		
		((PDFField)currentField).getVariableText().setDefaultAppearance(newAppearance);
		this.textSize = aSize;
	}
	
	/**
	 * The type of this form field. The possible types are:
	 * button | radiobutton | checkbox | text | combobox | listbox | signature
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	String type;
	public Object getType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		 String fieldType = currentField.getFieldType().toString();
		 if(fieldType.equalsIgnoreCase("Btn") && PDFFieldButton.getInstance(currentField.getCosObject()).isCheckBox())
		 {
			 return "checkbox";
		 }
		 else if(fieldType.equalsIgnoreCase("Ch") && PDFFieldChoice.getInstance(currentField.getCosObject()).isComboBox())
		 {
			 return "combobox";
		 }
		 else if(fieldType.equalsIgnoreCase("Ch") && !PDFFieldChoice.getInstance(currentField.getCosObject()).isComboBox())
		 {
			 return "listbox";
		 }
		 else if(fieldType.equalsIgnoreCase("Btn") && PDFFieldButton.getInstance(currentField.getCosObject()).isRadioButton())
		 {
			 return "radiobutton";
		 }
		 else if(fieldType.equalsIgnoreCase("Btn"))
		 {
			 return "button";
		 }
		 else if(fieldType.equalsIgnoreCase("Sig"))
		 {
			 return "signature";
		 }
		 else if(fieldType.equalsIgnoreCase("Tx"))
		 {
			 return "text";
		 }
		 else
		 {
			 return "text";
		 }
		
	}
	
	
	/**
	 * An alternate field name, which is primarily useful for generating
	 * user-friendly error messages.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	String userName;
	public String getUserName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(!(currentField instanceof PDFField))
		{
			PDFField scratch = PDFField.getInstance(currentField.getCosObject());
			userName = scratch.getAlternateName();
		}
		else 
		{
			userName = ((PDFField)currentField).getAlternateName();
		}
		return userName;
	}
	
	
	/**
	 * An alternate field name, which is primarily useful for generating
	 * user-friendly error messages.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptSecurityException 
	 */
	public void setUserName(String aUserName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(!(currentField instanceof PDFField))
		{
			PDFField scratch = PDFField.getInstance(currentField.getCosObject());
			scratch.setAlternateName(aUserName);
		}
		else 
		{
			((PDFField)currentField).setAlternateName(aUserName);
		}
	}
	
	Object value;
	public Object getValue() throws PDFInvalidDocumentException, 
							PDFIOException, PDFSecurityException, 
							PDFUnableToCompleteOperationException{
		
		return getValueByMode(GetValueMode.ALLOW_NUMERIC_CONVERSION);
	};
	
	private static enum GetValueMode {
		DONT_ALLOW_NUMERIC_CONVERSION,
		ALLOW_NUMERIC_CONVERSION;
		}	

	private Object getValueByMode(GetValueMode mode)
							throws PDFInvalidDocumentException, 
							PDFIOException, PDFSecurityException
	{
		String value;
		Object returnValue = null;
		if(currentField.getValueList() != null)
		{
			if((currentField.getValueList().size()) > 1)
			{
				return Context.javaToJS(currentField.getValueList(), this);
			} 
			else
			{
				value = currentField.getValueList().get(0).toString();
				if((this.getType().toString()).equalsIgnoreCase("radiobutton"))
				{
					if( value.equalsIgnoreCase("Off"))
					{
						return Context.javaToJS(value, this);
					}
					else
					{
						value = "Yes";
						return Context.javaToJS(value, this);
					}
				}
				else if (mode == GetValueMode.ALLOW_NUMERIC_CONVERSION)
				{
					try
					{
						Double doubleValue = new Double(value);
						return Context.javaToJS(doubleValue, this);
					}
					catch (NumberFormatException exception) { /* empty : fall through if not a numeric */}
				}
			
				if(currentField instanceof PDFFieldSignature) 
				{
					return Context.javaToJS(currentField.getValueList().get(0).toString(), 
							this); 
				}
				else {	
					returnValue = Context.javaToJS(currentField.getValueList().get(0), this);
				}
			}
		}  
		else if(currentField instanceof PDFFieldText){
			return Context.javaToJS("", this);
		} else {
			return null;
		}
		return returnValue;
	}

	/**
	 * The current value of the form field. 
	 * 
	 * @param aValue Value to set the current field to accept.
	 * 
	 * @exception JavaScriptSecurityException Thrown when form fill-in is not permitted.
	 * @exception PDFInvalidDocumentException Thrown in case of invalid PDF Document
	 * @exception PDFInvalidParameterException Thrown if any of the parameters specified are invalid.
	 * @exception PDFIOException Indicates some error in creating a stream or some IO operation
	 * @exception PDFSecurityException  Thrown in case of security checks on Session handlers
	 */
	public void setValue(Object aValue) 
						throws PDFInvalidDocumentException, 
						PDFIOException, PDFSecurityException, 
						JavaScriptSecurityException, 
						PDFUnableToCompleteOperationException, 
						PDFInvalidParameterException, IllegalAccessException, NoSuchFieldException {
		
		JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormFillinOk()) {
			throw new JavaScriptSecurityException();
		}

		String currentValue = null;
		String value = null;
		PDFField currentFieldObject = null;
		if(JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).getValueChangeListener() != null)
		{
			if(this.getValue() != null) {
				currentValue = this.getValue().toString();
			}
			currentFieldObject = PDFField.getInstance(this.getCurrentField().getCosObject());		
		}
		
		if(aValue instanceof ScriptableObject && "Date".equals(((Scriptable)aValue).getClassName())) {
			aValue = (Date) Context.jsToJava(aValue, Date.class);
		}

		StringBuilder multiLineValue = 
			new StringBuilder(" ");
		if(aValue instanceof Object[])
		{
			
			for(int i=0; i < ((Object[])aValue).length; i++)
			{
				multiLineValue.append(((Object[])aValue)[i].toString());
				multiLineValue.append("\n ");
			}
			value = multiLineValue.toString();
			if(JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).getValueChangeListener() != null){
				JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).getValueChangeListener().beforeChange(currentFieldObject,
					currentValue, value);
			}
			this.currentField.setStringValue(multiLineValue.toString());
		}
		else if(aValue == null)
		{
			if(JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).getValueChangeListener() != null){
				JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).getValueChangeListener().beforeChange(currentFieldObject, 
						currentValue, value);
			}
			this.currentField.removeValue();
		}
		else 
		{
			value = aValue.toString();
			if(JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).getValueChangeListener() != null){
				JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).getValueChangeListener().beforeChange(currentFieldObject,
					currentValue, value);
			}
			this.currentField.setStringValue(aValue.toString());
		}
		if(JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).getValueChangeListener() != null){
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).getValueChangeListener().afterChange(currentFieldObject,
					currentValue, value);
		}
	}
	
	/**
	 * The current value of the form field presented as a string.
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 */
	Object valueAsString;
	public Object getValueAsString() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException  {
		
		if(this.getValueByMode(GetValueMode.DONT_ALLOW_NUMERIC_CONVERSION) != null) {
			return this.getValueByMode(GetValueMode.DONT_ALLOW_NUMERIC_CONVERSION).toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Not supported; always throws UnsupportedJavaScriptFeatureException.
     */
    public void browseForFileToSubmit() {
		throw new UnsupportedJavaScriptFeatureException("Unsupported JavaScript evaluation feature  # browseForFileToSubmit");
	}
	
    /**
     * The buttonGetCaption method retrieves the specified caption text associated with the form
     * field.
     *
     * @param nFace 0 normal, 1 alternate, 2 rollover caption
     * @return the caption, or null
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public String buttonGetCaption(Integer nFace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		
		String returnValue = null;
    	PDFAnnotationWidget fieldA = currentAnnot;
		if(fieldA != null) {
			if (nFace.intValue() == 0) {
				returnValue = 
					fieldA.procureAppearanceCharacteristics().getNormalCaption();
			} else if (nFace.intValue() == 2) {
				returnValue = 
					fieldA.procureAppearanceCharacteristics().getRolloverCaption();
			} else if (nFace.intValue() == 1) {
				returnValue = 
					fieldA.procureAppearanceCharacteristics().getAlternateCaption();
			}
		}
		return returnValue;
    }
	
    /**
     * The buttonGetIcon method retrieves the specified icon associated with the form field.
     * 
     * @param nFace  nFace indicates which icon to retrieve: 0 is the
     *                widget's Normal icon; 1 is the widget's Alternate icon 2 is
     *                the widget's Rollover icon.
     * @return the button icon 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     * @throws PDFUnableToCompleteOperationException 
     * @throws JavaScriptSecurityException 
     */
    public Icon buttonGetIcon(Integer nFace) 
    		throws PDFInvalidDocumentException, PDFIOException, 
    		PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
    	
       	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormFillinOk()) {
			throw new JavaScriptSecurityException();
		}
		
    	Icon returnValue = null;
    	Scriptable parentScope = getParentScope();
		PDFAnnotationWidget fieldA = currentAnnot;
		if(fieldA != null) {
			if (nFace.intValue() == 0) {
				returnValue = new Icon(fieldA.procureAppearanceCharacteristics().getNormalIcon());
				returnValue.setParentScope(parentScope);
			} else if (nFace.intValue() == 2) {
				returnValue = new Icon(fieldA.procureAppearanceCharacteristics().getRolloverIcon());
				returnValue.setParentScope(parentScope);				
			} else if (nFace.intValue() == 1) {
				returnValue = new Icon(fieldA.procureAppearanceCharacteristics().getAlternateIcon());
				returnValue.setParentScope(parentScope);
			}
		}
    	return returnValue;
    }
	
	/**
	 * Not supported; always throws UnsupportedJavaScriptFeatureException.
	 *
     * @param cTxtFile 
     * @param nPave
     */
    public void buttonImportIcon(Object cTxtFile, Object nPave) {
		throw new UnsupportedJavaScriptFeatureException("Unsupported JavaScript evaluation feature  # buttonImportIcon");
	}
	
	/**
	 * Given a form field layer index (0 normal, 1 alternate, 2 rollover),
	 * buttonSetCaption() sets the caption text for that layer.
	 * @throws JavaScriptSecurityException 
     */
    public void buttonSetCaption(String cLabel, Integer nFace) throws PDFInvalidDocumentException, 
    													PDFIOException, PDFSecurityException, 
    													JavaScriptSecurityException, PDFUnableToCompleteOperationException{
    	
    	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormFillinOk()) {
			throw new JavaScriptSecurityException();
		}
    	
		PDFField field =  ((PDFField)currentField);
		PDFAnnotationIterator annotationsIterator = field.getAnnotationsIterator();
		
		while(annotationsIterator.hasNext())
		{
			PDFAnnotation annot = annotationsIterator.next();
			if(annot instanceof PDFAnnotationWidget) {
				if (nFace.intValue() == 0) {
					((PDFAnnotationWidget)annot).procureAppearanceCharacteristics().setNormalCaption(cLabel);
				} 
				if (nFace.intValue() == 2) {
					((PDFAnnotationWidget)annot).procureAppearanceCharacteristics().setRolloverCaption(cLabel);
				} 
				if (nFace.intValue() == 1) {
					((PDFAnnotationWidget)annot).procureAppearanceCharacteristics().setAlternateCaption(cLabel);
				}
			}
		}
    }
	
    /**
     * Given an Icon and a form field layer index (0 normal state, 1 down state, 2 rollover state)
     * buttonSetIcon() sets the icon for that layer.
     * 
     * @param oIcon 
     * @param nFace 
     * @throws PDFUnableToCompleteOperationException 
	 * @throws JavaScriptSecurityException 
     * 
     */
    public void buttonSetIcon(Icon oIcon, Integer nFace) 
    				throws PDFInvalidDocumentException, PDFIOException, 
    				PDFSecurityException, JavaScriptSecurityException, 
    				PDFUnableToCompleteOperationException {
    	
    	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormFillinOk()) {
			throw new JavaScriptSecurityException();
		}
    	
    	if(oIcon != null) {
    		PDFField pdfField = ((PDFField)currentField);
    		PDFAnnotationIterator annotationsIterator = pdfField.getAnnotationsIterator();
    		while(annotationsIterator.hasNext())
    		{
    			PDFAnnotation annot = annotationsIterator.next();    			
    			annot.setHidden(false);
    			annot.setPrintable(true);
    			    			    			    			
    			if(annot instanceof PDFAnnotationWidget) {
    				if (nFace.intValue() == 0) {
    					((PDFAnnotationWidget)annot).procureAppearanceCharacteristics().setNormalIcon(oIcon.getIconObject());
    				} 
    				if (nFace.intValue() == 2) {
    					((PDFAnnotationWidget)annot).procureAppearanceCharacteristics().setRolloverIcon(oIcon.getIconObject());    					
    				} 
    				if (nFace.intValue() == 1) {
    					((PDFAnnotationWidget)annot).procureAppearanceCharacteristics().setAlternateIcon(oIcon.getIconObject());
    				}
    			}
    		}
    	}
    }
	
	/**
     * Checks or unchecks the widget at the given index of a check box or radio button field.
     * 
     * @param nFace  The zero-based index of the widget to check. 
     * @param aOn   If aOn is TRUE , the function turns on the check box(or radio button). 
     *				If aOn is FALSE , the function turns off the check box(or radio button). 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     */
    public void checkThisBox(Integer nFace, Boolean aOn) 
    							throws PDFInvalidDocumentException, PDFIOException, 
    							PDFSecurityException{
    	
    	int i = 0;
    	String exportValue = "Yes";
    	boolean useExportValue = false;
    	if (((this.getType()).toString()).equalsIgnoreCase("checkbox") || 
				((this.getType()).toString()).equalsIgnoreCase("radiobutton")){
			PDFFieldButton button = PDFFieldButton.getInstance(currentField.getCosObject());
			List optionList = button.getOptionList();
			if(optionList != null && !optionList.isEmpty()) {
				useExportValue = true;
			}
			if(!button.isRadiosInUnison()) {
				PDFAnnotationIterator annotationsIterator = button.getAnnotationsIterator();
				while(annotationsIterator.hasNext())
				{
					PDFAnnotation annot = annotationsIterator.next();
					if (i == nFace) {
						if(useExportValue)
							exportValue = String.valueOf(i);
						((PDFAnnotationWidget)annot).setAppearanceState(aOn,exportValue);
					} else {
						((PDFAnnotationWidget)annot).setAppearanceState(!aOn,exportValue);
					}
					i++;
				}
	    		if (aOn) {
	    			currentField.setNameValue(ASName.create(nFace.toString()));
	    		} else {
	    			currentField.setNameValue(ASName.create("Off"));
	    		}
			}
			else {
			
	    		PDFAnnotationIterator annotationsIterator = button.getAnnotationsIterator();
				while(annotationsIterator.hasNext())
				{
					PDFAnnotation annot = annotationsIterator.next();
					
					if(useExportValue)
						exportValue = (String)optionList.get(i);
					((PDFAnnotationWidget)annot).setAppearanceState(aOn,	exportValue);
					CosObject normalCosObject = ((PDFAnnotationWidget)annot).getAppearance().getDictionaryCosObjectValue(ASName.k_N);
					for (ASName nextKey : ((CosDictionary)normalCosObject).getKeys()) {
						if(!nextKey.toString().equalsIgnoreCase("/off"))
						{
							CosStream streamObject = ((CosDictionary)normalCosObject).getCosStream(nextKey);
							((CosDictionary)normalCosObject).put(ASName.create(exportValue), streamObject);
							((CosDictionary)normalCosObject).remove(nextKey);
						}
					}
					
					i++;
				}
	    		if (aOn) {
		    		currentField.setNameValue(ASName.create(exportValue));
		    	}
	    		else {
	    			currentField.setNameValue(ASName.create("Off"));
	    		}
	    		if(useExportValue) {
	    			button.removeValue(ASName.k_Opt);
	    		}
			}
		}
    	
	}
    
    /** 
     * The clear method clears the list box associated with the specified form field. 
     * 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws JavaScriptSecurityException 
     * @throws PDFUnableToCompleteOperationException 
     * */
    public void clear() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
    	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormFillinOk()) {
			throw new JavaScriptSecurityException();
		}
		
    	if(currentField instanceof PDFFieldChoice) {
			((PDFFieldChoice)currentField).removeAllItems();
		}
    }
    
    /** 
     * The clearItems method clears the list box associated with the specified form field. 
     * 
     * @throws PDFUnableToCompleteOperationException 
     * @throws JavaScriptSecurityException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * */
    public void clearItems() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
    	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormFillinOk()) {
			throw new JavaScriptSecurityException();
		}
		
    	if(currentField instanceof PDFFieldChoice) {
			((PDFFieldChoice)currentField).removeAllItems();
		}
    }
    
    /**
     * Sets the appearance state of the widget at the given index of a check box or radio
     * button field.
     * 
     * @param nFace  The zero-based index of the widget. 
     * @param aOn A Boolean value: true to turn on the item, false to turn off the item.
     * @return true if the widget was found, false otherwise.
     */
    public Boolean defaultIsChecked(Integer nFace, Boolean aOn) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException {
    	if (((this.getType()).toString()).equalsIgnoreCase("checkbox") || 
				((this.getType()).toString()).equalsIgnoreCase("radiobutton")){
    		int i = 0;
    		PDFFieldButton field = 
    			PDFFieldButton.getInstance(currentField.getCosObject());
    		PDFAnnotationIterator annotationsIterator = field.getAnnotationsIterator();
			while(annotationsIterator.hasNext())
			{
				PDFAnnotation annot = annotationsIterator.next();
				if (i == nFace) {
					if(annot instanceof PDFAnnotationWidget){
						annot.setAppearanceState(aOn);
						return true;
					}
				}
				i++;    			
			}
    	}
		return false;
    }
    
	/**
     * The deleteItemAt method deletes a list item, given an index.
     * 
     * @param nIdx nIdx is the index of the item to be deleted, starting at 0.
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     * @throws JavaScriptSecurityException 
     * @throws PDFUnableToCompleteOperationException 
     */
    public void deleteItemAt(Integer nIdx) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
    	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
    	if(currentField instanceof PDFFieldChoice) {
			((PDFFieldChoice)currentField).deleteItemAt(nIdx);
		}
    }
    
    /**
     * Returns the terminal fields below this field as Field objects, each once,
     * or this field alone if there are none.
     * @return Returns array of Field objects.
     * @throws PDFSecurityException 
     * @throws JavaScriptException 
     * 
     */
    public Object getArray() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptException{
		
		Iterator fieldChildren = currentField.iterator(true);
		List<Object> returnArray = new ArrayList<Object>();
		List<PDFFieldNode> pdfFieldNodeList = new ArrayList<PDFFieldNode>();
		while (fieldChildren.hasNext()) {
			PDFFieldNode fieldNode = (PDFFieldNode)fieldChildren.next();
			if(fieldNode.isTerminalField()) 
			{
				if(!(PDFUtil.containsPDFCosObjectRef(pdfFieldNodeList, fieldNode))) {
					Field field = (Field)ESObject.create(getParentScope(), true, Field.class.getSimpleName(), false, null);
					field.setCurrentField(fieldNode);
					field.setCurrentAnnot(PDFAnnotationWidget.getInstance(fieldNode.getCosObject()));
					returnArray.add(field);
					pdfFieldNodeList.add(fieldNode);
				}
			}
		}
		if(returnArray.isEmpty()) {
			returnArray.add(this);
		}
		return returnArray.toArray();
	}

    /**
     * The getItemAt method retrieves the value of an item in a list box, given an index.
     * 
     * @param nIdx The index is zero-based.
     * @param oExport Optional parameter that specifies whether to return an export value or the user name of the item.
     * @return The item name or the export value at the specified index, or "undefined"
     * 		   if the field is not a choice field.
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     * 
     */
    public String getItemAt(Integer nIdx, Object oExport) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
    	boolean exportValue = true;
    	if(oExport instanceof Boolean) {
    		exportValue = ((Boolean)oExport).booleanValue();
    	}
    	
    	if(currentField instanceof PDFFieldChoice) {
			return (String) ((PDFFieldChoice)currentField).getItemAt(nIdx, exportValue);
		}
    	
    	return "undefined";
    }
    
    /**
     * Returns the lock of a signature field, or null if it has none.
     * */
    public Lock getLock() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptException{

    	if(currentField instanceof PDFFieldSignature) {
    		PDFFieldLock pdfLock = ((PDFFieldSignature)currentField).getPDFFieldLock();
    		if(pdfLock != null){
    			Lock lock = (Lock)ESObject.create(getParentScope(), true, Lock.class.getSimpleName(), false, null);
    			lock.setCurrentLock(pdfLock);
    			return lock;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * The insertItemAt method adds a list item at the desired position of the list box and
     * associates an export value with that list item.
     * 
     * @param cName The name of the list item to add.
     * @param cExport The export value of the list item.
     * @param nIdx The position where the list item will be added.
	 * @throws PDFUnableToCompleteOperationException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     * @throws JavaScriptSecurityException 
     * 
     */
    public void insertItemAt(String cName, String cExport, Integer nIdx) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
    	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		if(currentField instanceof PDFFieldChoice) {
			((PDFFieldChoice)currentField).insertItemAt(nIdx, cName, cExport);
		}
    }
	
    /** 
     * The isBoxChecked method returns true if the widget at the given index of a check box
     * or radio button field is not in the off state.
     * 
     * @param nFace The zero-based index of the widget.
     * @return Returns true if the specified check box field is checked for a given form field, false if it is not checked.
     * @throws PDFUnableToCompleteOperationException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     */
    public Boolean isBoxChecked(Integer nFace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException{
    	if ((this.getType().toString()).equalsIgnoreCase("checkbox") || 
				(this.getType().toString()).equalsIgnoreCase("radiobutton")){
        	int i = 0;
    		PDFFieldButton field = PDFFieldButton.getInstance(currentField.getCosObject());
    		PDFAnnotationIterator annotationsIterator = field.getAnnotationsIterator();
			while(annotationsIterator.hasNext())
			{
				PDFAnnotation annot = annotationsIterator.next();
				if (i == nFace) {
					if(annot instanceof PDFAnnotationWidget){
						ASName state = annot.getAppearanceState();
						return !("off".equalsIgnoreCase(state.asString()));
					}
				}
				i++;    			
			}
    	}
		return false;
    }
    
	/**
     * The isDefaultChecked method returns true if the widget at the given index of a check box
     * or radio button field is in the "Yes" appearance state.
     * @param nFace The zero-based index of the widget. 
     * @return Returns true if the widget is in the "Yes" state, false otherwise.
     * @throws PDFUnableToCompleteOperationException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public Boolean isDefaultChecked(Integer nFace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException{
    	if ((this.getType().toString()).equalsIgnoreCase("checkbox") || 
				(this.getType().toString()).equalsIgnoreCase("radiobutton")){
        	int i = 0;
    		PDFFieldButton field = PDFFieldButton.getInstance(currentField.getCosObject());
    		PDFAnnotationIterator annotationsIterator = field.getAnnotationsIterator();
			while(annotationsIterator.hasNext())
			{
				PDFAnnotation annot = annotationsIterator.next();
				if (i == nFace) {
					if(annot instanceof PDFAnnotationWidget){
						ASName state = annot.getAppearanceState();
						i++; 
						return ("Yes".equalsIgnoreCase(state.asString()));
					}
				}
				i++;    			
			}
    	}
		return false;
    }
    /**
     * The setAction method adds a JavaScript action to the given form field. Supported
     * triggers are "Validate", "Format", "Calculate" and "Keystroke"; any other trigger
     * throws UnsupportedJavaScriptFeatureException.
     * 
     * @param cTrigger The trigger name.
	 * @param cScript A string that contains the JavaScript script to execute.
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     * */
    public void setAction(String cTrigger, String cScript) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
    	if(cTrigger.equalsIgnoreCase("validate")) {
			((PDFAdditionalActionsField)
					currentField.procureAdditionalActions()).setActionOnChange(
								PDFActionJavaScript.newInstance(
										currentField.getPDFDocument(), 
										PDFText.newInstance(
												currentField.getPDFDocument(), 
												cScript)));
		} else if(cTrigger.equalsIgnoreCase("calculate")) {
			((PDFAdditionalActionsField)
					currentField.procureAdditionalActions()).setActionOnCalculate(
								PDFActionJavaScript.newInstance(
										currentField.getPDFDocument(), 
										PDFText.newInstance(
												currentField.getPDFDocument(), 
												cScript)));
		} else if(cTrigger.equalsIgnoreCase("format")) {
			((PDFAdditionalActionsField)
					currentField.procureAdditionalActions()).setActionOnFormat(
								PDFActionJavaScript.newInstance(
										currentField.getPDFDocument(), 
										PDFText.newInstance(
												currentField.getPDFDocument(), 
												cScript)));
		} else if(cTrigger.equalsIgnoreCase("keystroke")){
			((PDFAdditionalActionsField)
					currentField.procureAdditionalActions()).setActionOnKeystroke(
								PDFActionJavaScript.newInstance(
										currentField.getPDFDocument(), 
										PDFText.newInstance(
												currentField.getPDFDocument(), 
												cScript)));
		} else {
			throw new UnsupportedJavaScriptFeatureException(" Action not supported "+ cTrigger);
		}
    }
    
    /**
     * Not supported; always throws UnsupportedJavaScriptFeatureException.
     */
    public void setFocus(){
		throw new UnsupportedJavaScriptFeatureException(" Unsupported JavaScript feature # setFocus()");
	}
	
    /**
     * The setItems method inserts the items of a list box.
     * 
     * @param oArray An array of strings, used both as names and export values, or an array
     *  of [name, export value] string arrays.
	 * @throws PDFUnableToCompleteOperationException 
	 * @throws PDFInvalidDocumentException 
	 * @throws JavaScriptException 
     * 
     */
    public void setItems(Object oArray) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptException, PDFUnableToCompleteOperationException{
    	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormFillinOk()) {
			throw new JavaScriptSecurityException();
		}

    	
    	if(oArray instanceof NativeArray)
    	{
    		NativeArray nativeArrayValue = (NativeArray)oArray;
    		Object[] returnArray = new Object[(int) Integer.valueOf((int) nativeArrayValue.getLength())] ;
    		Object[] objectArray = null;
			try {
				objectArray = (Object[])JSUtils.scriptableToJava(nativeArrayValue, Context.getCurrentContext());
			} catch (IllegalAccessException e) {
				throw new JavaScriptSecurityException(e);
			} catch (NoSuchFieldException e) {
				throw new JavaScriptException(e);
			}
    		for (int i=0; i < objectArray.length; i++)
    		{

				if(objectArray[i] instanceof Object[]) {
					Object[] exportNameArray = (Object[])objectArray[i];
					insertItemAt(exportNameArray[0].toString(), exportNameArray[1].toString(), i);
				} else {
					insertItemAt(objectArray[i].toString(), objectArray[i].toString(), i);
				}
    		}
    	}
    }
    
    /**
     * The setLock method sets the lock of a signature field.
     * 
     * @param oLock The Lock object to apply.
     * @exception JavaScriptSecurityException.
     */
    public void setLock(Lock oLock) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, JavaScriptSecurityException, PDFUnableToCompleteOperationException{
    	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}

    	
    	PDFFieldLock pdfLock = oLock.getCurrentLock();
    	if(currentField instanceof PDFFieldSignature) {
    		((PDFFieldSignature)currentField).setPDFFieldLock(pdfLock);
    	}
    }
    
    /**
     * Not supported; always throws UnsupportedJavaScriptFeatureException.
     * */
    public void signatureGetModifications(){
		throw new UnsupportedJavaScriptFeatureException(" Unsupported JavaScript feature # signatureGetModifications()");
	}
    
    /**
     * The signatureGetSeedValue method retrieves the signature field seed value dictionary.
     *  */
    public Object signatureGetSeedValue() throws PDFInvalidDocumentException, 
    						PDFIOException, PDFSecurityException, JavaScriptException {

    	if(currentField instanceof PDFFieldSignature) {
	    	PDFSignatureFieldSeedValue sigFieldSeedValue = 
	    		PDFFieldSignature.getInstance(currentField.getCosObject()).
	    							getFieldSeedValue();
	    	if(sigFieldSeedValue != null) {
	    		SeedValue seedValue = 
	    			(SeedValue) ESObject.create(getParentScope(), true, SeedValue.class.getSimpleName(), false, null);
	    		seedValue.load(sigFieldSeedValue);
	    		return seedValue;
		    }
    	}
    	return Undefined.instance;
    }
   
    public Object signatureInfo(Object aSigPropWanted){
    	
    	PDFFieldSignature pdfSignField = null;
    	try {
	    	pdfSignField = 
	        	PDFFieldSignature.getInstance(currentField.getCosObject());
	    	JSExtensionOptions extOps = 
	    			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).
	    										getExtensionOptions();
	    	if(extOps == null)
	    	{
	    		throw new RuntimeException("Extension options are null");
	    	}
	    	JSSigValidateProvider jsSigValProvider = extOps.getJSSigValidateProvider();
	    	if(jsSigValProvider == null) {
	    		throw new RuntimeException("JSSigValidateProvider is null");
	    	}
    	}
    	catch (PDFInvalidDocumentException exc) {
    		throw new IllegalArgumentException("PDF document is invalid", exc);
    	}
    	
    	if(pdfSignField != null) {
    		try {
				SignatureInfo sigInfo = (SignatureInfo)ESObject.create(getParentScope(), 
													true, SignatureInfo.class.getSimpleName(), false, null);
				sigInfo.bindSignatureInfo(jsSigInfo, 
						new SignatureFieldPDF(pdfSignField));
				return sigInfo;
			} catch (PDFInvalidParameterException exc) {
				throw new RuntimeException(exc);
			}
    	}
    	return Undefined.instance;
    }
    
    /**
     * Not supported; throws UnsupportedJavaScriptFeatureException once the permission
     * check has passed.
     * @throws PDFUnableToCompleteOperationException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     * @throws JavaScriptSecurityException
     * 
     * */
    public void signatureSetSeedValue(SeedValue oSigFieldSeedValue) throws PDFInvalidDocumentException, 
    													PDFIOException, PDFSecurityException, 
    														JavaScriptSecurityException, PDFUnableToCompleteOperationException{
    	JavaScriptHandler securityHandler = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument());
		if (!securityHandler.isFormModifyOk()) {
			throw new JavaScriptSecurityException();
		}
		
		throw new UnsupportedJavaScriptFeatureException(" Unsupported JavaScript feature # signatureSetSeedValue()");
    }
    
    /**
     * Signing a signature field is not supported; always throws
     * UnsupportedJavaScriptFeatureException.
     * 
     * @param oSigHandler the signature handler
     * @param oDict the signing settings
     * @param oLockSettings the lock settings
     * @param oAppearanceSettings the appearance settings
     * @param oGraphicArgs the graphic content of the visual signature
     */
    public void signatureSign(Object oSigHandler, Object oDict, Object oLockSettings, Object oAppearanceSettings, Object oGraphicArgs){
    	throw new UnsupportedJavaScriptFeatureException(" Unsupported JavaScript feature # signatureSign()");
    }
    
	/**
     * Validates the signature in this field through the registered JSSigValidateProvider.
     * 
     * @param  avField ignored
     * @param bUI ignored
     * @return -1 if the field is not a signature field, 0 if it holds no signature,
     *         otherwise the status reported by the provider, or 1 if it reports none.
     * 
     * */
    
    public Integer signatureValidate(Object avField, Object bUI)
    {
    	if(!(currentField instanceof PDFFieldSignature))
    	{
    		return -1;
    	}
    	
    	/* Does the signature field have a signature? If not return 0 */
    	try
    	{
    		if( PDFFieldSignature.getInstance(currentField.getCosObject()).getSignature() == null)
    		{
    			return 0;
    		}
    	}
    	catch (PDFInvalidDocumentException exc) {
			throw new IllegalArgumentException("PDF document is invalid", exc);
		} catch (PDFIOException exc) {
			throw new RuntimeException(exc); }
		catch (PDFSecurityException exc) {
			throw new RuntimeException(exc);
		}
		
		/* validate signature	*/
		JSExtensionOptions extOps = 
			JavaScriptHandler.getRegisteredInstance(((Doc)getParentScope()).getActiveDocument()).
			getExtensionOptions();
		if(extOps == null)
		{
			throw new RuntimeException("Extension Options are null");
		}
		JSSigValidateProvider jsSigValProvider;
		try {
			jsSigValProvider = extOps.getJSSigValidateProvider();
			if(jsSigValProvider == null) {
				throw new RuntimeException("JSSigValidateProvider is null");
			}
			jsSigInfo = jsSigValProvider.validateSignature(currentField.getQualifiedName());
		} catch (PDFInvalidDocumentException exc) {
			throw new IllegalArgumentException("PDF document is invalid", exc);
		} catch (PDFIOException exc) {
			throw new RuntimeException(exc);
		} catch (PDFSecurityException exc) {
			throw new RuntimeException(exc);
		} catch (PDFInvalidParameterException exc) {
			throw new RuntimeException(exc);
		}
		
		if(jsSigInfo != null) {
			Number ret = jsSigInfo.getStatus();
			if(ret != null) {
				return ret.intValue();
			}
		}
    	return 1;
    }
    
    private PDFDefaultAppearanceWrapper getDefaultAppearanceWrapper(PDFFieldNode aField) 
    			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	PDFDefaultAppearanceWrapper wrapper = null;
    	PDFDefaultAppearance defaultAppearance = null;
    	
    	defaultAppearance = aField.getVariableText().getDefaultAppearance();
    	if (defaultAppearance == null) {
			throw new PDFInvalidDocumentException("Document doesn't contain default appearance /DA.");
		}

		// a missing or indirect /DA entry is replaced by a direct copy
		boolean isAppearanceMissing = false;		
		CosObject da = aField.getDictionaryValue(ASName.k_DA);
		if (da == null) {
			isAppearanceMissing = true;
		} else if (da.isIndirect()) {
			isAppearanceMissing = true;
		}

		if (isAppearanceMissing) {
			defaultAppearance = PDFDefaultAppearance.newInstance(aField.getPDFDocument(),
					defaultAppearance.asString());
			aField.getVariableText().setDefaultAppearance(defaultAppearance);
		}
 		try
		{
			wrapper = new PDFDefaultAppearanceWrapper(defaultAppearance);
		}
		catch (PDFUnableToCompleteOperationException exc)
		{
			throw new PDFInvalidDocumentException("Cannot instantiate default appearance.", exc);
		}
    	
    	return wrapper;
    }
}
