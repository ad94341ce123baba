/*
 * Wraps a PDF XObject as a script-visible icon whose single property, name, reads the Name entry
 * of the XObject's dictionary. The no-argument constructor creates an empty icon, which
 * defineClass needs to build the prototype. The one-argument constructor keeps its argument only
 * when it is a PDFXObject. getIconObject and setIconObject let Java callers read or replace the
 * wrapped object later. toString and valueOf are registered as script functions, but both throw an
 * unsupported-feature exception.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.IconParams;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

@SuppressWarnings("serial")
public class Icon extends ESObject
{
    private static final long serialVersionUID = 9016398139461881768L;

    @Override
	public Object get(java.lang.String name, Scriptable start) {
        return super.get(name, start);
    }

    @Override
    protected ScriptTable getScriptTable()
    {
        return scriptTable;
    }
    /**
     * Stays null until a PDFXObject arrives through the constructor or setIconObject; getName and
     * setName dereference it, so calling either while it is null throws NullPointerException.
     */
    private PDFXObject iconObject;
    public Icon()
    {
        
    }
    public Icon(Object params)
    {
        // Any other argument, including null, is silently ignored and leaves iconObject null.
        if (params instanceof PDFXObject)
            this.iconObject = (PDFXObject)params;
    }
    
    @Override
    public String getClassName() {
        return "Icon";
    }
    /**
     * Returns name of the corresponding icon characteristic.
     */
    public String getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return iconObject.getDictionaryNameValueAsString(ASName.k_Name);
    }
    
    /**
     * Sets the name of the corresponding icon characteristic.
     */
    public void setName(String name) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // The name entry in scriptTable gives no setter method. This method writes the given
        // string into the XObject dictionary as the Name entry.
        iconObject.setDictionaryNameValue(ASName.k_Name,name);
    }
	@Override
	public String toString() {
		// Because this overrides Object.toString, Java code that concatenates or logs an Icon
		// throws as well, not only scripts.
		throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature # icon.toString()");
	}
	public Object valueOf() {
		throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature # icon.valueOf()");
	}
	/**
	 * Both functions declare zero parameters, and the table refers to the methods by name, so the
	 * method names and the keys must stay in step.
	 */
	protected static final ScriptTable scriptTable = new ScriptTable(
			"Icon.class",
             new HashMap<String, Function>(2) {
                 { 
                	 put("toString", new Function(Icon.class, "toString", Param.Type.Object, IconParams.toString, 0, true, false));
                	 put("valueOf", new Function(Icon.class, "valueOf", Param.Type.Object, IconParams.valueOf, 0, true, false));
                } }, 

            new HashMap<String, Property>(1) {
           	{
           		 put("name", new Property(Icon.class, "name", "getName", null, IconParams.name, false, false));
             } } );

	public PDFXObject getIconObject() {
		return iconObject;
	}
	public void setIconObject(PDFXObject iconObject) {
		this.iconObject = iconObject;
	}
}
