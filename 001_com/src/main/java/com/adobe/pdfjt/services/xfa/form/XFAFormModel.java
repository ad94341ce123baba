package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.xfa.Attribute;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.Proto;
import com.adobe.xfa.ScriptHandler;
import com.adobe.xfa.XFA;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.template.containers.ExclGroup;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.template.containers.Subform;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the XFA form model of one PDF document and fetches the DOM again for every operation.
 */
public class XFAFormModel
{

	PDFDocument document;
	
	/**
	 * Constructs an XFA Form Model from the XFA Document in <code>document</code>.
	 * 
	 * @param document The document to extract the XFA form model from
	 * 
	 * @throws PDFInvalidParameterException If the document has no acroform entry or no XFA DOM can be created.
	 */
	public XFAFormModel(PDFDocument document) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.document = document;
		XFAProcessingOptions xfaProcessingOptions = XFADOMService.getXFAProcessingOptions(document);
		
        // Checked after the processing options are read, so a document without an AcroForm fails
        // here before any DOM work.
        if (document.getInteractiveForm() == null)
        {
            throw new PDFInvalidParameterException("No acroform entry present in supplied document");
        }

        XFADOM xfaDom = getXFADOM(document);
        if (xfaDom == null)
        {
            throw new PDFInvalidParameterException("Cannot create an XML DOM for the supplied document");
        }
        
		// Create the FormModel if enabled and not yet present
		if(xfaProcessingOptions.createFormDOMEnabled() && (!xfaDom.formModelExists())) {
			xfaDom.createFormModel();
		}
	}
	
	/**
     * Remerges data with the XFA form model of the document.
     */
    public void remerge() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	XFADOM xfaDom = getXFADOM(document);
    	FormModel formModel = xfaDom.getFormModel();

    	formModel.remerge();
    }
    
    /**
     * Recalculates all fields in the XFA form. Not implemented.
     *
     */
    public void recalculate() {
    	throw new PDFUnsupportedFeatureException("Not implemented yet");
    }
    
    /**
     * Executes a script in the form model. Not implemented.
     *
     * @param script The script text to execute
     * @param type The type of script to execute
     * @param handler A script handler to use
     */
    public void executeScript(String script, String type, ScriptHandler handler) {
    	throw new PDFUnsupportedFeatureException("Not implemented yet");
    }
    
    /**
     * Resets the form model, if one exists.
     */
    public void reset() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	XFADOM xfaDom = getXFADOM(document);
    	
    	if (xfaDom.getFormModel() != null){
    		xfaDom.getFormModel().reset();
    	}
    }
    
    /**
     * Removes the data model and the form model from the app model.
     *
     */
    public void remove() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
       	XFADOM xfaDom = getXFADOM(document);
       	// Both models are removed only when a form model exists; without one the data model is
       	// left in place.
       	if(xfaDom.getFormModel() != null) {
       		xfaDom.getAppModel().getNodes().remove(xfaDom.getDataModel());
       		xfaDom.getAppModel().getNodes().remove(xfaDom.getFormModel());
       	}
    }

    
    /**
     * Re-applies XFA permissions. Not implemented.
     *
     */
    public void reApplyXFAPermissions() {
    	throw new PDFUnsupportedFeatureException("Not implemented yet");
    }
        
    /**
     * Returns the submit target URLs of the form, or null if there is no form model.
     *
     */
    public List<String> getSubmitURLS() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
     	// Stays null when there is no form model; with a form model but no targets, the result is
     	// an empty list.
     	List<String> listSubmitURLs = null;	
    	XFADOM xfaDom = XFADOMService.ensureXFADOMCreated(document);
    	FormModel formModel = xfaDom.getFormModel();

		if (formModel != null ) {

			listSubmitURLs = new ArrayList<String>();
			
			//Scan the whole FormModel recursively
			collectSubmitURLs(formModel.getFirstXFAChild(), listSubmitURLs);

		}
    	return listSubmitURLs;
    }

	private void collectSubmitURLs(Node node,List<String>  listSubmitURLs) { 
		boolean isInheritedProperties = true;		
		boolean isAttributesOnly = false; 
				
		// Results keep depth-first document order; the same URL is added again for each container
		// that names it.
		for (Node child = node.getFirstXFAChild(); child != null; child = child.getNextXFASibling()) { 
			if ( child instanceof Field ||
				child instanceof Proto ||
				child instanceof Subform ||
				child instanceof ExclGroup) {
				Element element = ((Element) child); 
				// Only the first event, and within it the first submit, is looked at, with
				// inherited properties included.
				Element ele = (element.getElement(XFA.EVENTTAG, isInheritedProperties, 0, isAttributesOnly, false)); 
				
				if (ele != null) {  
					Element ele1 = (ele.getElement(XFA.SUBMITTAG, isInheritedProperties, 0, isAttributesOnly, false)); 
					if (ele1 != null) {  
					 Attribute attribute = ele1.getAttribute(XFA.TARGETTAG, isInheritedProperties, false);
						if (attribute != null) {
							listSubmitURLs.add(attribute.getAttrValue());
						}
					}  
				} 
				// Fields are not descended into; subforms, exclusion groups and protos are
				// searched for nested containers.
				if(! (child instanceof Field) ) {
					collectSubmitURLs(child, listSubmitURLs);
				}
				if (child.getClassTag() == XFA.DRAWTAG) {
					collectSubmitURLs(child, listSubmitURLs);
				}
			}			
		}			
	} 	
	
	/**
	 * Every public operation goes through ensureXFADOMCreated instead of keeping the DOM from the
	 * constructor.
	 */
	private XFADOM getXFADOM(PDFDocument document) throws PDFCosParseException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		return XFADOMService.ensureXFADOMCreated(document);
	}
}
