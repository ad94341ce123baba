/*
 * Wraps a named page template of a PDF document for scripts, with one function, spawn, a read-only
 * name and a readable and writable hidden flag. Hidden and spawn build a PMMTemplates from the
 * template page's own document and delegate to it, so pdfTemplate must be set, through the
 * three-argument constructor or setPdfTemplate, before scripts use them. The template name is
 * passed along to hideTemplate and spawnPageFromTemplate.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFTemplate;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.TemplateParams;
import com.adobe.pdfjt.services.manipulations.PMMTemplates;

import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

@SuppressWarnings("serial")
public class Template extends ESObject {

    private static final long serialVersionUID = -3076603934132101786L;

    private PDFPage pdfTemplate;
    private String templateName;

	@Override
	public Object get(String name, Scriptable start) {
		return super.get(name, start);
	}

	@Override
	protected ScriptTable getScriptTable() {
		return scriptTable;
	}

		/**
		 * Spawn takes four parameters described by TemplateParams.spawn and returns an object;
		 * name has no setter or descriptor, so scripts can only read it.
		 */
		protected static final ScriptTable scriptTable = new ScriptTable(
		"Template.class", new HashMap<String, Function>(1) {
			private static final long serialVersionUID = 1L;
			{
				put("spawn", new Function(Template.class, "spawn",
						Param.Type.Object, TemplateParams.spawn, 4, false, false));
			}
		}, new HashMap<String, Property>(2) {
			private static final long serialVersionUID = 1L;
			{
				put("name", new Property(Template.class, "name",
						"getName", null, null, false, false));

				put("hidden", new Property(Template.class, "hidden",
						"getHidden", "setHidden", TemplateParams.hidden, false, false));
				
			}
		});

    public PDFPage getPdfTemplate()
    {
        return pdfTemplate;
    }

    public void setPdfTemplate(PDFPage pdfTemplate)
    {
        this.pdfTemplate = pdfTemplate;
    }

    public void setTemplateName(String templateName)
    {
        this.templateName = templateName;
    }
    
    /**
     * Leaves both fields null; setPdfTemplate and setTemplateName must be called before the script
     * properties are used.
     */
    public Template() {
		// creates a blank template
	}
    
    public Template(Object pdfTemplate, String templateName, boolean hidden)
    {
    	
        // Any value that is not a PDFTemplate leaves the field null, and later hidden or spawn
        // calls then fail on it.
        if (pdfTemplate instanceof PDFTemplate) {
			this.pdfTemplate = (PDFTemplate)pdfTemplate;
		}
        this.templateName = templateName;
    }
    
    @Override
    public String getClassName()
    {
        return "Template";
    }
    
    /**
     * A template counts as hidden when PMMTemplates finds no template entry for its page.
     */
    public boolean getHidden() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return !(new PMMTemplates(pdfTemplate.getPDFDocument())).templateExistsForPage(pdfTemplate);
    }

    public void setHidden(Boolean isHidden) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {
    	// Only true acts, hiding the template under the stored name; false leaves the document
    	// unchanged.
    	if (isHidden) {
			(new PMMTemplates(pdfTemplate.getPDFDocument())).hideTemplate(pdfTemplate, templateName);
		}
    }
    
    public String getName()
    {
        return templateName;
    }
    
    public Object spawn(Integer pageNum, Boolean bottom, Boolean rotate, Object matrixObj)
    		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
    	PDFDocument pdfDocument = pdfTemplate.getPDFDocument();
    	PDFXObject pdfXObject = null;
    	
    	// An omitted matrix argument arrives as Undefined and becomes a null XObject; any other
    	// value must be a PDFXObject or the cast throws ClassCastException.
    	if (matrixObj!=Undefined.instance) {
			pdfXObject = (PDFXObject)matrixObj;
		}
    	// The spawned result is wrapped with Context.javaToJS in this object's parent scope so
    	// scripts receive a script value.
    	return Context.javaToJS(new PMMTemplates(pdfDocument).spawnPageFromTemplate(
        		pdfDocument,
        		pageNum, 
        		bottom,
        		rotate,
        		pdfXObject,
        		templateName),
        		getParentScope()
        		);
    }
}
