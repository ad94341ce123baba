/*
 * Holds the state of a form event as a script object whose properties are resolved through the
 * static scriptTable. Each script name in that table maps to a getter and an optional setter on
 * this class. The caller sets value, change, name, type, source and target before a script runs,
 * and reads value and rc back afterwards. When the stored target is not a Field, target resolves
 * to the parent scope's doc property, so a parent scope must exist before target or targetName is
 * read. Several properties throw an unsupported-feature exception as soon as they are read.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.EventParams;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

@SuppressWarnings("serial")
public class EventObject extends ESObject
{
    private static final long serialVersionUID = 6263215748960707647L;

    @Override
	public Object get(String property_name, Scriptable scope) {
        return super.get(property_name, scope);
    }

    /**
     * The base class resolves this object's script property names against the table returned here,
     * so every name scripts can use must have an entry in scriptTable.
     */
    @Override
	protected ScriptTable getScriptTable()
    {
        return scriptTable;
    }
    
    /**
     * Starts as an empty string, so reading change before any setChange call yields "" rather than
     * null.
     */
    private String change = "";
	private Object target;
    private Object value;
    private String name;
    private String type;
    /**
     * Defaults to true until a script assigns rc through setRc, and the caller reads the outcome
     * back with getRc.
     */
    private boolean rc = true;
    public final static String className = "EventObject";
    private Object source;
    
    @Override
    public String getClassName() {
        return className;
    }
    
    public Object getValue()
    {
    	return value;
    }
    
    public void setValue(Object value)
    {
        this.value = value;
    }

    public void setTarget(Object target)
    {
        this.target = target;
    }

    /**
     * Only a Field target is returned as stored; null or any other value is replaced by the parent
     * scope's "doc" property, looked up with the parent scope as the start object.
     */
    public Object getTarget()
    {
    	if (target instanceof Field)
    		return target;
    	else
    		return getParentScope().get("doc", getParentScope());
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
    	return name;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
    	return type;
    }

    /**
     * Always reports true; the matching setter throws, so a script can read willCommit but any
     * assignment fails.
     */
    public boolean getWillCommit()
    {
    	return true;
    }

    public void setWillCommit(Object o)
    {
    	throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }

    /**
     * Gets the qualified name of the target object associated with the event. 
     * The target is expected to be a field.
     * 
     * @return  The qualified name of the target object associated with the event.
     */
    public String getTargetName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The cast throws ClassCastException when getTarget has fallen back to the doc object,
        // which happens whenever the stored target is not a Field.
        return ((Field)getTarget()).getName();
    }

    public Object getChange()
    {
    	return change;
    }
    
    public void setChange(String change)
    {
    	this.change = change;
    }

    
    public Object getChangeEx()
    {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }
    
    public Object getCommitKey()
    {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }

    public boolean getFieldFull()
    {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }
 
    public boolean getKeyDown()
    {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }

    public boolean getModifier()
    {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }

    public Boolean getRc()
    {
        return rc;
    }

    /**
     * The argument is unboxed into a primitive, so passing null throws NullPointerException.
     */
    public void setRc(Boolean oRC)
    {
        rc = oRC;
    }

    public Object getSource()
    {
        return source;
    }

    public void setSource(Object source)
    {
        this.source = source;
    }

    /**
     * Each Property names its getter and setter as strings, so renaming a method without updating
     * its entry breaks the lookup for that script name. Entries whose setter position is null name
     * no setter method.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(
        "EventObject.class",
        new HashMap<String, Function>(0), 
        new HashMap<String, Property>(13) {
            { 
            	put("commitKey", new Property(EventObject.class, "commitKey", "getCommitKey", null, null, true, false));
            	put("value", new Property(EventObject.class, "value", "getValue", "setValue", EventParams.value, false, false));
            	put("targetName", new Property(EventObject.class, "targetName", "getTargetName", null, null, false, false));
            	put("change", new Property(EventObject.class, "change", "getChange", "setChange", EventParams.change, false, false));
            	put("keyDown", new Property(EventObject.class, "keyDown", "getKeyDown", null, null, true, false));
            	put("type", new Property(EventObject.class, "type", "getType", null, null, false, false));
            	put("modifier", new Property(EventObject.class, "modifier", "getModifier", null, null, true, false));
            	put("changeEx", new Property(EventObject.class, "changeEx", "getChangeEx", null, null, true, false));
            	put("name", new Property(EventObject.class, "name", "getName", null, EventParams.name, false, false));
            	put("source", new Property(EventObject.class, "source", "getSource", null, EventParams.source, false, false));
            	// Registers setWillCommit as the setter, so an assignment to willCommit reaches
            	// that method and throws.
            	put("willCommit", new Property(EventObject.class, "willCommit", "getWillCommit", "setWillCommit", EventParams.willCommit, false, true));
            	put("target", new Property(EventObject.class, "target", "getTarget", null, null, false, false));
            	put("rc", new Property(EventObject.class, "rc", "getRc", "setRc", EventParams.rc, false, false));
            	put("fieldFull", new Property(EventObject.class, "fieldFull", "getFieldFull", null, null, true, false));
           } } );
}
