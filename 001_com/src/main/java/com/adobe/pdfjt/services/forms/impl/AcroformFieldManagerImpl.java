/*
 * Adds, reads, changes and removes AcroForm fields on one PDF document, and runs the form's
 * JavaScript format and calculate events. The constructor fixes the interactive form that every
 * instance method works on, creating one when the document has none. Add methods fill in default
 * options when given null, build the field through FormFieldBuilder.createField, then set type
 * flags and starting values. Getters and setters look up a node by fully qualified name through
 * FormFieldBuilder.findFieldNode and act only when its runtime class and button or choice kind
 * match. The script methods get a JavaScriptHandler from makeJSHandler and run the document-level
 * script before any field event.
 */
package com.adobe.pdfjt.services.forms.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActionsField;
import com.adobe.pdfjt.pdf.interactive.action.PDFJavaScriptEvent;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldType;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.forms.CheckBoxOptions;
import com.adobe.pdfjt.services.forms.FieldType;
import com.adobe.pdfjt.services.forms.FormFieldManager;
import com.adobe.pdfjt.services.forms.ListBoxOptions;
import com.adobe.pdfjt.services.forms.PushButtonOptions;
import com.adobe.pdfjt.services.forms.RadioButtonOptions;
import com.adobe.pdfjt.services.forms.TextFieldOptions;
import com.adobe.pdfjt.services.javascript.JavaScriptException;
import com.adobe.pdfjt.services.javascript.JavaScriptHandler;
import com.adobe.pdfjt.services.javascript.extension.JSADBEProvider;
import com.adobe.pdfjt.services.javascript.extension.JSAppProvider;
import com.adobe.pdfjt.services.javascript.extension.JSExtensionOptions;
import com.adobe.pdfjt.services.javascript.extension.JSPlugInProvider;
import com.adobe.pdfjt.services.permissions.PermissionsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.iterators.IteratorIterable;

public class AcroformFieldManagerImpl implements FormFieldManager
{
	/**
	 * Set once in the constructor; every lookup, new field and script run in the instance methods
	 * goes through this form.
	 */
	private PDFInteractiveForm interactiveForm;
	
	/**
	 * Reuses the document's existing form; otherwise a new form is made and attached to the
	 * document, so fields added later end up in the document's AcroForm.
	 */
	public AcroformFieldManagerImpl(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		interactiveForm = doc.getInteractiveForm();
		if(interactiveForm == null)
		{
			interactiveForm = PDFInteractiveForm.newInstance(doc, null);
			doc.setInteractiveForm(interactiveForm);
		}
	}
	
	@Override
	public void addTextField(String fQName, String value, PDFRectangle rect, PDFPage page, TextFieldOptions tOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		// Null options become defaults, so the getters on tOptions below need no null checks.
		if(tOptions == null)
			tOptions = new TextFieldOptions();
		
		// The cast holds because the Text field type is requested; the value and multiline flag
		// are applied only after the field and its widget exist.
		PDFFieldText field = (PDFFieldText) FormFieldBuilder.createField(fQName, tOptions, tOptions.getFont(), rect, page, PDFFieldType.Text, interactiveForm);
		field.setStringValue(value);
		field.setMultiline(tOptions.isMultiLine());
	}

	
	@Override
	public void addCheckBox(String fQName, boolean isChecked, PDFRectangle rect, PDFPage page, CheckBoxOptions cOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		if(cOptions == null)
			cOptions = new CheckBoxOptions();
		
		// Check boxes are built with no font argument, unlike text fields, list boxes and push
		// buttons, which pass the font from their options.
		PDFFieldButton checkBox = (PDFFieldButton) FormFieldBuilder.createField(fQName, cOptions, null, rect, page, PDFFieldType.Button, interactiveForm);
		checkBox.setCheckBox();
		
		//set the default states
		FormFieldBuilder.setButtonState(isChecked, checkBox);
	}

	
	/**
	 * All index checks run before createField, so bad input throws without adding a field to the
	 * form; an empty selectedOptions array passes both checks.
	 */
	@Override
	public void addListBox(String fQName, List<String> options, PDFRectangle rect, PDFPage page, ListBoxOptions lOptions, int... selectedOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		if(lOptions == null)
			lOptions = new ListBoxOptions();
				
		// A single-select list accepts at most one index, e.g. {1, 2} with multi-select off is
		// rejected here, before any range check.
		if(!lOptions.isMultiSelect() && selectedOptions.length > 1)
			throw new PDFInvalidParameterException("Multi-select is not allowed and selected indexs contain multiple values");
		
		for(int index = 0; index < selectedOptions.length; index++)
		{
			// Each index must lie in [0, options.size()), e.g. with three options {0, 3} fails on
			// 3.
			if(selectedOptions[index] < 0 || selectedOptions[index]>= options.size())
				throw new PDFInvalidParameterException("Out of range index value in selected options index array");
		}
			
		PDFFieldChoice choice = (PDFFieldChoice) FormFieldBuilder.createField(fQName, lOptions, lOptions.getFont(), rect, page, PDFFieldType.Choice, interactiveForm);
		choice.setOptionList(options);
		// The option list and the combo, multi-select and sort flags are all copied from lOptions
		// before the default selection is applied.
		choice.setComboBox(lOptions.isComboBox());
		choice.setMultipleSelectionAllowed(lOptions.isMultiSelect());
		choice.setSort(lOptions.isSortItems());
		
		//set the default selected options
		FormFieldBuilder.setChoiceSelection(choice, selectedOptions);
	}

	
	@Override
	public void addPushButton(String fQName, PDFRectangle rect, PDFPage page, PushButtonOptions pOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		if(pOptions == null)
			pOptions = new PushButtonOptions();

		((PDFFieldButton) FormFieldBuilder.createField(fQName, pOptions, pOptions.getFont(), rect, page, PDFFieldType.Button, interactiveForm)).setPushButon();				
	}

	
	@Override
	public void addRadioButton(String fQName, String exportValue, PDFRectangle rect, PDFPage page, boolean  isChecked, RadioButtonOptions rOptions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		if(rOptions == null)
			rOptions = new RadioButtonOptions();
	
		// Each call adds one widget to the radio group named fQName, so repeated calls with the
		// same name build up one group.
		PDFFieldButton radioButton = (PDFFieldButton) FormFieldBuilder.createField(fQName, rOptions, null, rect, page, PDFFieldType.Button, interactiveForm);
		radioButton.setRadioButton();

		//retrieve the widget annotation associated with this field
		int index = radioButton.getAnnotations().size() - 1;
		// The widget just created is the field's last annotation; index is its zero-based place in
		// the group, e.g. 2 when this is the third button added.
		PDFAnnotationWidget widget = (PDFAnnotationWidget)radioButton.getAnnotations().get(index);
		
		//form the export values for this radio button
		List optionEnumValues = radioButton.getOptionList();
		// When the group has no option list yet, it is filled with "0" up to index - 1 so that
		// list positions keep matching widget positions.
		if(optionEnumValues == null)
		{
			optionEnumValues = new ArrayList();
			for(int i = 0; i < index; i++)
				optionEnumValues.add(new Integer(i).toString());
		}
		// A null export value falls back to the index string, e.g. the third button with no option
		// list and export value "C" gives ["0", "1", "C"], and with a null export value gives
		// ["0", "1", "2"].
		optionEnumValues.add(exportValue != null ? exportValue : new Integer(index).toString());
		radioButton.setOptionList(optionEnumValues);
		
		//set the default states of the value and annotations to selected index
		if(isChecked)
		{
			// The field value is the index string, not the export value, so it matches the
			// appearance state name given to the widget below.
			radioButton.setNameValue(ASName.create(new Integer(index).toString()));
			PDFAnnotationList annotations = radioButton.getAnnotations();
			for(int i = 0; i < annotations.size(); i++)
			{
				// Only a checked new button turns the other widgets off; an unchecked one leaves
				// the current selection as it is.
				if(i == index)
					continue;
				else
					((PDFAnnotationWidget)annotations.get(i)).setAppearanceState(false);	
			}
		}
		
		//set the appearance state of the new widget
		widget.setAppearanceState(isChecked, new Integer(index).toString());
		
	}

	
	@Override
	public FieldType getFieldType(String fQName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		// Returns null when the name does not resolve to a PDFField or the field is none of the
		// classes tested below; a button of no known kind throws instead.
		PDFFieldNode fieldNode = FormFieldBuilder.findFieldNode(fQName, interactiveForm);
		
		PDFField field;
		if(fieldNode instanceof PDFField)
		{	
			field = (PDFField)fieldNode;
			
			if(field instanceof PDFFieldText)
				return FieldType.TEXT;
			else if(field instanceof PDFFieldButton)
			{
				PDFFieldButton button = (PDFFieldButton)field;
				if(button.isCheckBox())
					return FieldType.CHECK_BOX;
				else if(button.isRadioButton())
					return FieldType.RADIO_GROUP;
				else if(button.isPushButton())
					return FieldType.PUSH_BUTTON;
				else
					throw new PDFInvalidDocumentException("Invalid Button Type Field");
			}
			else if(field instanceof PDFFieldChoice)
			{
				// Choice fields are split only by the combo flag, so every non-combo choice field
				// reports LIST_BOX.
				if(((PDFFieldChoice)field).isComboBox())
					return FieldType.COMBO_BOX;
				else
					return FieldType.LIST_BOX;
			}
			else if(field instanceof PDFFieldSignature)
				return FieldType.SIGNATURE;			
		}
		
		return null;
	}

	
	@Override
	public boolean removeField(String fQName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		// Returns false when the name is unknown or resolves to a node that is not a PDFField, and
		// removes nothing in that case.
		PDFFieldNode fieldNode = FormFieldBuilder.findFieldNode(fQName, interactiveForm);
		if(fieldNode instanceof PDFField)
		{
			PDFFieldUtils.removeField((PDFField)fieldNode);
			return true;
		}
		else
			return false;
	}

	
	@Override
	public String getTextFieldValue(String fQName) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		PDFFieldNode field = FormFieldBuilder.findFieldNode(fQName, interactiveForm);
		
		// An unknown name also falls through to the exception, since a missing node fails the
		// instanceof test.
		if(field instanceof PDFFieldText)
		{
			List strs = field.getValueList(); 

			// Only the first entry of the value list is returned; a null or empty list gives null.
			return ((strs != null) && (strs.size() > 0)) ? (String) strs.get(0) : null;
		}
		
		throw new PDFInvalidParameterException(fQName + "does not represent a text field");
	}
	
	@Override
	public boolean getCheckBoxValue(String fQName) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		PDFFieldNode field = FormFieldBuilder.findFieldNode(fQName, interactiveForm);
		
		if((field instanceof PDFFieldButton) && ((PDFFieldButton)field).isCheckBox())
		{
			List strs = field.getValueList();
			
			// The box counts as checked unless its first value, trimmed, equals "Off" in any case,
			// e.g. " off " reads as unchecked; a missing or empty value also reads as unchecked.
			return ((strs != null) && (strs.size() > 0)) ? ((!strs.get(0).toString().trim().equalsIgnoreCase("Off")) ? true : false) : false;
		}
		
		throw new PDFInvalidParameterException(fQName + "does not represent a check box field");		
	}
	
	@Override
	public int getSelectedRadioButtonIndex(String fQName) throws NumberFormatException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		PDFFieldNode field = FormFieldBuilder.findFieldNode(fQName, interactiveForm);
		// The result is a position in annotation order, which matches the index that
		// addRadioButton writes into the field value and state names.
		if((field instanceof PDFFieldButton) && ((PDFFieldButton)field).isRadioButton())
		{			
			PDFAnnotationIterator annotIt = ((PDFFieldButton)field).getAnnotationsIterator();
			int index = 0;
		
			// Returns the position of the first widget whose appearance state is not the off
			// state; when every widget is off, or there are none, the loop ends and -1 is
			// returned.
			while(annotIt.hasNext())
			{
				PDFAnnotationWidget widget = (PDFAnnotationWidget)annotIt.next();
				if(widget.getAppearanceState() != PDFFieldButton.offState)
					return index;
				
				index++;
			}		
		}
		else
		{
			throw new PDFInvalidParameterException(fQName + "does not represent a radio button group");
		}	
		
		return  -1;				
	}
	
	@Override
	public List<String> getSelectedListBoxOptions(String fQName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		PDFFieldNode field = FormFieldBuilder.findFieldNode(fQName, interactiveForm);
		// Any choice field passes, combo boxes included, and the raw value list is returned as the
		// field holds it.
		if(field instanceof PDFFieldChoice)
			return field.getValueList();
		else
			throw new PDFInvalidParameterException(fQName + "does not represent a list box");		
	}

	
	@Override
	public boolean setRadioButtonGroupValue(String fQName, int pos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		PDFFieldNode field = FormFieldBuilder.findFieldNode(fQName, interactiveForm);

		// Negative positions throw before the field's type is checked; a position at or beyond the
		// widget count is accepted, sets the value, and leaves every widget off.
		if(pos < 0)
			throw new PDFInvalidParameterException("Index of selected radio button outside the range");
		
		if((field instanceof PDFFieldButton) && ((PDFFieldButton)field).isRadioButton())
		{
			PDFFieldButton button = (PDFFieldButton)field;
			// The value is the position string, the same naming addRadioButton uses, so the
			// selected widget's state name and the field value agree.
			field.setNameValue(ASName.create(new Integer(pos).toString()));
			if(button.isRadioButton())
			{
				PDFAnnotationList annotations = button.getAnnotations();
				// Exactly one widget, the one at pos, is switched on under that name; all others
				// are switched off.
				for(int i = 0; i < annotations.size(); i++)
				{
					if(i != pos)
						((PDFAnnotationWidget)annotations.get(i)).setAppearanceState(false);
					else
						((PDFAnnotationWidget)annotations.get(i)).setAppearanceState(true, new Integer(pos).toString());
				}
			}
			
			return true;
		}
		else
			return false;	
	}

	
	@Override
	public boolean setTextFieldValue(String fQName, String value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		PDFFieldNode field = FormFieldBuilder.findFieldNode(fQName, interactiveForm);
		// Returns false, without throwing, for unknown names and non-text fields, unlike
		// getTextFieldValue.
		if(field instanceof PDFFieldText)
		{
			field.setStringValue(value);
			return true;
		}
		else
			return false;	
	}

	
	@Override
	public boolean setCheckBoxValue(String fQName, boolean isChecked) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		PDFFieldNode field = FormFieldBuilder.findFieldNode(fQName, interactiveForm);
		// Uses the same FormFieldBuilder.setButtonState call as addCheckBox, so a check box
		// changed here ends up in the state a newly added one would get.
		if((field instanceof PDFFieldButton) && ((PDFFieldButton)field).isCheckBox())
		{
			FormFieldBuilder.setButtonState(isChecked, (PDFFieldButton)field);
			return true;
		}
		else
			return false;	
	}

	
	@Override
	public boolean setListBoxValue(String fQName, int... selectedIndexs) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		PDFFieldNode field = FormFieldBuilder.findFieldNode(fQName, interactiveForm);
		if(field instanceof PDFFieldChoice)
		{
			PDFFieldChoice list = (PDFFieldChoice)field;
			// Only the single-select rule is checked here; the indexes go to setChoiceSelection
			// unchanged, and an empty array is passed on.
			if(selectedIndexs.length > 1 && !list.isMultipleSelectionAllowed())
				throw new PDFInvalidParameterException("Mutiple values supplied for list box which allows single selection");
			
			FormFieldBuilder.setChoiceSelection(list, selectedIndexs);
			return true;
		}
		else
			return false;
	}

	
	/**
	 * Builds a domain whose code source is the user's home directory as a URL with no
	 * certificates, and whose permission set is empty and then made read-only, so no permission
	 * can be added to it afterwards.
	 */
	private static ProtectionDomain createProtectionDomain()
		throws PDFIOException
	{
		ProtectionDomain result = null;
		URL url;
		try
		{
			url = new File(System.getProperty("user.home")).toURI().toURL();
		}
		catch (MalformedURLException xMURL)
		{
			throw new PDFIOException(xMURL);
		}
		CodeSource cs = new CodeSource(url, (Certificate[]) null);
		Permissions perms = new Permissions();
		perms.setReadOnly();

		result = new ProtectionDomain(cs, perms);
		return result;
	}

	
	/**
	 * Reuses the handler already registered for the document; otherwise builds one from the
	 * AForm.js resource found next to the JavaScriptHandler class, the restricted protection
	 * domain, a new permissions manager and fresh extension options.
	 */
	public static JavaScriptHandler makeJSHandler(PDFDocument pdfDoc)
		throws PDFUnableToCompleteOperationException, PDFIOException, PDFInvalidParameterException, 
		PDFInvalidDocumentException, PDFSecurityException, PDFConfigurationException, PDFInvalidXMLException
	{
		JavaScriptHandler result = null;
		try
		{
			result = JavaScriptHandler.getRegisteredInstance(pdfDoc);
			if (result == null)
				{
				InputStream aFormJS = JavaScriptHandler.class.getResourceAsStream("AForm.js");
				ProtectionDomain pd = createProtectionDomain();
				JSExtensionOptions opts = JSExtensionOptions.newInstance();
				result = JavaScriptHandler.getInstance(pdfDoc, aFormJS, pd, PermissionsManager.newInstance(pdfDoc), true, opts);
				// The resource stream is closed once the handler has been built from it.
				aFormJS.close();
				}
			// The provider checks run for reused and new handlers alike, and a provider is
			// registered only where none exists, so providers set by a caller are kept.
			JSExtensionOptions opts = result.getExtensionOptions();
			if (opts.getJSADBEProvider() == null)
				{
				// Reports a fixed version number to scripts that ask for one through this
				// provider.
				opts.registerJSADBEProvider(new JSADBEProvider()
					{
					public double pmdNeedVersion()
						{
						return 9.0;
						}
					});
				}
			if (opts.getJSAppProvider() == null)
				{
				// Reports fixed viewer and forms versions and an empty plug-in list, so scripts
				// see zero plug-ins.
				opts.registerJSAppProvider(new JSAppProvider()
					{
					public double viewerVersion()
						{
						return 11.0;
						}
					public double formsVersion()
						{
						return 11.004;
						}
					public int numPlugIns()
						{
						return 0;
						}
					public List<JSPlugInProvider> plugIns()
						{
						return new ArrayList<JSPlugInProvider>();
						}
					});
				}
		}
		catch (JavaScriptException xJS)
		{
			// Script errors are wrapped in the library's own exception type, and I/O errors in
			// PDFIOException.
			throw new PDFUnableToCompleteOperationException(xJS);
		}
		catch (IOException xIO)
		{
			throw new PDFIOException(xIO);
		}
		return result;		
	}

	
	/*
	 * Runs the format script of every field that has one and returns the
	 * formatted display values.
	 */
	@Override
	@Deprecated
	public Map runFormatScripts() throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, 
	PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFConfigurationException, PDFInvalidXMLException 
	{
		/* Display value list */
		Map result = null;
		// The document-level script runs before any field event, so functions and variables it
		// defines are available to the format scripts.
		JavaScriptHandler javascriptHandler = makeJSHandler(interactiveForm.getPDFDocument());
		try
			{
			/*
			 * First, execute the document-level-script.
			 */
			javascriptHandler.executeDocumentScript();
			}
		catch (Exception xRuntime)
			{
			throw new PDFUnableToCompleteOperationException(xRuntime);
			}

		// Fields are visited in the form's iteration order; each item is cast to PDFField, and
		// fields with no additional actions or no format action are skipped.
		for (Iterator it = new IteratorIterable(interactiveForm.iterator()).iterator(); it.hasNext();)
			{
			 PDFField di = (PDFField)(it.next());
			PDFAdditionalActionsField aa = (PDFAdditionalActionsField) di.getAdditionalActions();
			if (aa != null)
				{
				PDFAction z = aa.getActionOnFormat();
				if (z != null)
					{
					// The field has a format action; run it.
					// Make an event.
					PDFJavaScriptEvent e = new PDFJavaScriptEvent(di, (PDFActionJavaScript) z,
							ASName.k_F.asString());
					try
						{
						// The first failing format script stops the loop and is rethrown wrapped,
						// so later fields are not formatted.
						javascriptHandler.execute(e);
						}
					catch (Exception xRuntime)
						{
						throw new PDFUnableToCompleteOperationException(xRuntime);
						}
					}
				}
			}
		// The display values come from the handler, which gathers them while the format events
		// run.
		result = javascriptHandler.getFormattedFieldValueMap();
		return (result);
	}

	@Override
	public void runCalculateScripts() throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, 
	PDFSecurityException, PDFInvalidParameterException, PDFConfigurationException, PDFInvalidXMLException 
	{
		// Builds or reuses the handler the same way as runFormatScripts, and runs the
		// document-level script first for the same reason.
		JavaScriptHandler javascriptHandler = makeJSHandler(interactiveForm.getPDFDocument());
		try
			{
			/*
			 * First, execute the document-level-script.
			 */
			javascriptHandler.executeDocumentScript();
			}
		catch (Exception xRuntime)
			{
			throw new PDFUnableToCompleteOperationException(xRuntime);
			}


		// Only fields in the form's calculation order get a calculate event; with no calculation
		// order, just the document-level script runs.
		PDFFieldList xyz = interactiveForm.getCalculationOrder();
		if (xyz != null)
			{
			for (Iterator it = new IteratorIterable(xyz.iterator(true)).iterator(); it.hasNext();)
				{

				// Each entry is cast to PDFField, and its calculate event runs with a null
				// argument, in the order the list yields.
				PDFFieldNode di = (PDFFieldNode) (it.next());
				((PDFField) di).runJavaScriptCalculateEvent(null);

				}
			}
		return;
	}
}
