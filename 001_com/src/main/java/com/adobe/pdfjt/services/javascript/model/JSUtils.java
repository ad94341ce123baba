/*
 * Converts Rhino values into plain Java values, decides whether an event's trigger type and target
 * name match a table of allowed operations, and builds a document-level event object. toJavaValue
 * and scriptableToJava call each other, so nested arrays and objects become nested Java arrays and
 * maps. A conversion failure below the top level becomes null for that value. The two enums supply
 * the strings that the trigger checks compare against.
 */
package com.adobe.pdfjt.services.javascript.model;

import com.adobe.pdfjt.services.javascript.EventObject;
import com.adobe.pdfjt.services.javascript.JavaScriptHandler;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Decompiler;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.UintMap;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;
import org.mozilla.javascript.Wrapper;

/**
 * Various utility methods
 *
 *
 */
public class JSUtils
{
		
	/**
	 * Each constant carries the trigger-type string that esIsOperationAllowed compares,
	 * case-sensitively through equals, with EventObject.getType().
	 */
	public enum ESTriggerType 
	{
		ESTRIGGERTYPE_BATCH_STR("Batch"), ESTRIGGERTYPE_CONSOLE_STR("Console"), ESTRIGGERTYPE_APP_STR("App"), ESTRIGGERTYPE_DOC_STR("Doc"), 
		ESTRIGGERTYPE_PAGE_STR("Page"), ESTRIGGERTYPE_EXTERNAL_STR("External"), ESTRIGGERTYPE_INTERNAL_STR("Internal"), 
		ESTRIGGERTYPE_BOOKMARK_STR("Bookmark"), ESTRIGGERTYPE_LINK_STR("Link"), ESTRIGGERTYPE_FIELD_STR("Field"),
		ESTRIGGERTYPE_MENU_STR("Menu"), ESTRIGGERTYPE_SCREENANNOT_STR("Screen"), ESTRIGGERTYPE_MEDIAPLAYER_STR("MediaPlayer"),
		ESTRIGGERTYPE_SEARCH_STR("Search"), ESTRIGGERTYPE_OCG_STR("OCG"), AVTRIGGERTYPE_Annot_STR("Annot");
				
		private String value;
		
		private ESTriggerType(String value)
		{
			this.value = value;
		}
		
		public String getValue()
		{
			return value;
		}
	}
	
	/**
	 * Trigger names paired with display strings; getValue returns the string given to the
	 * constructor, e.g. ESTRIGGER_MOUSEUP_STR gives "Mouse Up" with its space.
	 */
	public enum ESTrigger
	{
		ESTRIGGER_KEYSTROKE_STR("Keystroke"), ESTRIGGER_VALIDATE_STR("Validate"), ESTRIGGER_FOCUS_STR("Focus"),ESTRIGGER_BLUR_STR("Blur"),
		ESTRIGGER_FORMAT_STR("Format"),ESTRIGGER_CALCULATE_STR("Calculate"), ESTRIGGER_MOUSEUP_STR("Mouse Up"),ESTRIGGER_MOUSEDOWN_STR("Mouse Down"),
		ESTRIGGER_MOUSEENTER_STR("Mouse Enter"),ESTRIGGER_MOUSEEXIT_STR("Mouse Exit"), ESTRIGGER_OPEN_STR("Open") ,ESTRIGGER_CLOSE_STR("Close"),
		ESTRIGGER_WILLSAVE_STR("Will Save"),ESTRIGGER_DIDSAVE_STR("Did Save"),ESTRIGGER_WILLPRINT_STR("Will Print"),ESTRIGGER_DIDPRINT_STR("Did Print"),
		ESTRIGGER_INIT_STR("Init"), ESTRIGGER_EXEC_STR("Exec"), ESTRIGGER_INVIEW_STR("InView"), ESTRIGGER_OUTVIEW_STR("OutView");
		
		private String value;
		
		private ESTrigger(String value)
		{
			this.value = value;
		}
		
		public String getValue()
		{
			return value;
		}		
	}
	
    /**
     * Attempts to convert a wrapped Java object into its Java value
     *
     * @param val
     *            A wrapped Java object
     * @param cx - execution context
     * @return The Java value of the given object
     */
    static private Object toJavaValue(final Object val, Context cx)
        {
        Object ret = null;
        try
        {
	        // null, Undefined and NOT_FOUND all map to Java null, so a missing property and an
	        // undefined value look the same after conversion.
	        if (val == null || val == Undefined.instance
	        		|| val == ScriptableObject.NOT_FOUND) {
	        	ret = null;
	        } else if (val instanceof Wrapper) {
	        	ret = ((Wrapper) val).unwrap();
	        } else if (val instanceof ScriptableObject) {
	        	// Wrappers are tested first, so a wrapped Java object is unwrapped rather than
	        	// walked as a script object; other script objects recurse into scriptableToJava.
	        	ret = scriptableToJava((ScriptableObject) val, cx);
	        }
	        else
	            {
	            ret = val;
	            }
        }
        catch(Exception e)
        {
        	// Any exception from the nested conversion, including the reflective lookup in
        	// scriptableToJava, yields null for this one value instead of aborting the enclosing
        	// array or map.
        	ret = null;
        }
        return ret;
        }

    /**
     * Converts a Scriptable value into an equivalent Java value
     *
     * @param scrObj
     *            Any object that may have an equivalent Java value
     * @param cx - execution context
     * @return The equivalent Java value
     * @throws IllegalAccessException 
     * @throws NoSuchFieldException 
     */
    static public Object scriptableToJava(ScriptableObject scrObj, Context cx) throws IllegalAccessException, NoSuchFieldException
        {
        Object ret = null;
        if(ScriptRuntime.isArrayObject(scrObj))
            {
            
            Object[] oArray =(cx.getElements(scrObj));
            // Takes the map route only when the id count differs from the element count. For
            // example, [10, 20] with an extra property x has ids 0, 1 and x, so three ids against
            // two elements, and becomes {0=10, 1=20, x=...} keyed by the original ids. An array
            // with no ids falls through and returns its elements as an Object[].
            if((scrObj.getIds().length != 0) && (oArray.length != scrObj.getIds().length)) // array with extra properties
            {
                Object[] oId = scrObj.getIds();
                Map<Object, Object> objMap = new HashMap<Object, Object>();               
                for(int k =0; k < oId.length; k++)
                {
                    //The id can be non-numeric or numeric. 
                    //If the id is numeric then looking it up by name yields a UniqueTag
                    String strid = oId[k].toString();
                    Object oValue = scrObj.get(strid, scrObj);
                    if (oValue.getClass().equals(UniqueTag.class)) // Means property is indexed one
                    {
                        oValue = scrObj.get(Integer.parseInt(strid), scrObj);
                    }                     
                    objMap.put(oId[k],toJavaValue(oValue, cx));
                }
                ret = objMap;
            }
            else
            {
	            // Converts the elements in place in the array from getElements, so the result
	            // keeps array order and length.
	            for(int i=0; i<oArray.length; i++)
	                {
	                oArray[i] = toJavaValue(oArray[i], cx);
	                }
	            ret = oArray;
            }
            }
        else
            {
            String cs = scrObj.getClassName();
            // A plain object becomes a HashMap keyed by each id's string form; property order is
            // not kept.
            if("Object".equals(cs))
                {
                Object[] oId = scrObj.getIds();
                Map<String, Object> objMap = new HashMap<String, Object>();
                for(int k =0; k < oId.length; k++)
                    {
                	String strid = oId[k].toString();
                    objMap.put(strid, toJavaValue(scrObj.get(strid, scrObj), cx));
                    }
                ret = objMap;
                }
            else if("Function".equals(cs) && scrObj instanceof NativeFunction)
                {
                NativeFunction nF = (NativeFunction)scrObj;
                // A script-defined function is returned as its source text, a String, not as
                // something callable.
                String strFunction = Decompiler.decompile(nF.getEncodedSource(), 2, new UintMap());
                ret = strFunction;
                }
            else
                {
                // Reads the static ScriptRuntime field named after the class name plus "Class",
                // e.g. a "Boolean" object reads BooleanClass, and lets Rhino convert to that Java
                // type. A class name with no such field throws NoSuchFieldException, which
                // toJavaValue turns into null.
                Class<?> javaClass = (Class<?>) ScriptRuntime.class.getDeclaredField(cs + "Class").get(scrObj);
                ret = Context.jsToJava(scrObj, javaClass);
                }
            }
        return ret;

        }
    /**
     * Private constructor to disallow instantiation
     */
    private JSUtils()
        {
        // Nothing to do
        }
    
    /**
     * 
     * @param doc DocumentContext object
     * @param evt - Event object
     * @param allowedOpsAndDocs - hash map of operations
     * @param system_event - boolean value 
     * @return true if the operation is allowed false otherwise
     */
    public static boolean esIsOperationAllowed(DocumentContext doc, EventObject evt, HashMap<ESTriggerType, String> allowedOpsAndDocs, boolean system_event) 
	{
		// Stays false unless a matching entry is found, so an empty table, or an event with a null
		// name or type, denies the operation.
		boolean enabled = false;

		if(allowedOpsAndDocs == null || evt == null) // no restrictions set on the function (trigger)
		{
			enabled = true; //return allowed true
		}
		else
		{
			if(evt != null)
			{
				String targetName = evt.getName();
				String targetType = evt.getType();
				
				if(targetName != null && targetType != null)
				{
				Set set = allowedOpsAndDocs.entrySet();
				Iterator it = set.iterator();
				while(it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();
					String actualDocs = null;
	
					ESTriggerType allowedOps = (ESTriggerType) entry.getKey();
					if(allowedOps == null)
					{
						continue;
					}
					// An entry matches when its trigger type's string equals the event type and
					// its value is null (any target) or equals the event name. For example,
					// {ESTRIGGERTYPE_FIELD_STR=Text1} allows a Field event named Text1 but not one
					// named Text2.
					if ( allowedOps.getValue().equals(targetType) )// the operation is allowed
					{
						actualDocs = (String) entry.getValue();
						if(actualDocs == null || actualDocs.equals(targetName))
						{
							enabled = true;
							break;
						}
					} 
				}
			}
			}
		} 
	
		return enabled;
	}
    
    /**
     * Creates an EventObject in the handler's document-level scope, stores it there as the
     * variable event, and points its target at that same scope.
     */
    public static EventObject setEventTargetToDoc(JavaScriptHandler impl) {
        // ESObject.create takes its context from Context.getCurrentContext, so a context is
        // entered before the call. The finally block exits it even when creation throws.
        impl.getContextFactory().enterContext();
        try {
            final EventObject o = ESObject.create(impl.getDocLevelScope(), true,
                    "EventObject", true, "event");
            o.setTarget(impl.getDocLevelScope());
            return o;
        } finally {
            Context.exit();
        }
    }
}
