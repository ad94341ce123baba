package com.adobe.pdfjt.services.javascript.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSMeshValidator 
{
	public static final int JAVA_UNSUPPORTED_TYPE = 0;
    public static final int JAVA_STRING_TYPE = 1;
    public static final int JAVA_INT_TYPE = 2;
    public static final int JAVA_BOOLEAN_TYPE = 3;
    public static final int JAVA_DOUBLE_TYPE = 4;
    public static final int JAVA_SCRIPTABLE_TYPE = 5;
    public static final int JAVA_OBJECT_TYPE = 6;
	
	
	/**
	 * Does input validation and converts obj to appropriate type 
	 * specified by the parameter descriptions
	 * @param params
	 * @param fName
	 * @param argVal
	 * @param parameters
	 * @param cx
	 * @param scope
	 */
	static void 
		validateArgs(Param params[], String fName, Object[] argVal, 
			final Object[] parameters, final Context cx, 
			final Scriptable scope)
	{
		// A null argument array counts as zero arguments, so every parameter is treated as
		// missing.
		int nArgVal = (argVal == null ? 0 : argVal.length); //argument provided by user	
		if(params == null || params.length == 0)
		{
			return;
		}
		
		
		for (int index = 0; index < params.length; index = index + 1) 
		{			
			Param param = params[index];
			// A null descriptor is skipped and leaves its slot in parameters null.
			if (param == null)
			{
				continue;
			}
			
		    // Indexes are 1-based: index 3 reads argVal[2] and writes parameters[2].
		    int argIndex = param.getIndex() - 1; //convert to index like 0
		    String defaultVal = param.getDefaultValue();
		    			    
		    
		    
		    if (argIndex >= nArgVal) //compulsory/optional argument missing
		    {
		    	// An optional flag left null counts as compulsory.
		    	if ( (param.isOptional() == null) || !(param.isOptional()) )
			    {
			    	throw Context.throwAsScriptRuntimeEx(new RuntimeException("Compulsory parameter missing for function name " 
			    			+ fName + " !"));
			    }	 		
			    else
			    {
			    //Add to parameters object
			    parameters[argIndex] = convertParamValue(defaultVal, param,
			    		(defaultVal != null ? null : Undefined.instance), cx, scope);
			    }
		    }
		    else
		    {
			    //Indicates that the argument was provided
			    Object obj = argVal[argIndex];
			    parameters[argIndex] = convertParamValue(defaultVal, param, obj, cx, scope);
			   
			    // Exclusion and restrict values are Strings, so only a String-typed converted
			    // value can equal them; a value equal to the exclusion value skips every check
			    // below.
			    if (parameters[argIndex] != null && 
			    		parameters[argIndex] != Undefined.instance &&
			    		!parameters[argIndex].equals(param.getExclusionValue()))
			    {
			    	//Get restrict value and bForceDefault
			    	String restrictVal = param.getRestrictValue();
						    	
			    	if (restrictVal != null 
			    		&& parameters[argIndex].equals(restrictVal)
			    		&& param.getBForceDefault())
			    	{
			    		// The forced default is stored as the raw default String; it is not passed
			    		// through convertArg.
			    		parameters[argIndex] = param.getDefaultValue();
			    	}
			    			 
			    	
			    	//Do Range check
			    	Object param_obj = parameters[argIndex];
			    	
			    	if (param.getType() == Param.Type.String)
			    	{
			    		if (! (param_obj instanceof String) )
			    		{
			    			param_obj = param_obj.toString();
			    			parameters[argIndex] = param_obj;
			    		}
			    		checkStringLength(fName, param_obj, param.getMaxStringSize());
			    	}
			    
			    	if (param.getType() == Param.Type.Double) 
			    	{
			    		checkNumberRange(fName, param_obj, 
			    			param.getNumberMaxValue(), param.getNumberMinValue());
			    	}
				    	
			    	
			    	
			    }
		    }
		}
		
	}
	
	
	/**
	 * defaultVal replaces only a null obj; an Undefined obj is converted as it is,
	 * e.g. to "undefined" for a String parameter.
	 */
	private static Object convertParamValue(String defaultVal, 
		Param param, 
		Object obj,
		Context cx,
		Scriptable scope)
	{
        if ( (defaultVal != null) && (obj == null) ) {
        	//set default val here
            obj = defaultVal;
        }
        
        // A Param type absent from typeClassMap is handed on unconverted, as Object.
        Class tempClazz = Param.typeClassMap.get(param.getType());
        if (null == tempClazz) {
            tempClazz = Object.class;
        }
        return JSMeshValidator.convertArg(cx, 
                		scope, obj, JSMeshValidator.getTypeTag(tempClazz));
	}
	
	private static void checkStringLength(final String funcName, final Object obj, 
			final Integer max) {
		if(obj instanceof String)
		{
			String str = (String) obj;
			int len = str.length();
			if (max != null){
				// A length equal to max is also rejected: max 5 admits at most 4 characters.
				if(len >= max)
				{
					throw Context.throwAsScriptRuntimeEx(new RuntimeException("In method " + 
							funcName + ", input value length " + len + " is greater than " + max));
				}
			}
		}
		else
		{
			throw Context.throwAsScriptRuntimeEx(new RuntimeException("In method " + funcName 
					+ " expected parameter to be string"));
		}
	}
	
	private static void checkNumberRange(String fName, Object obj, Double max, Double min) 
	{
		if(!(obj instanceof Number))
		{
			throw new RuntimeException("In method " + fName + " expected a numeric parameter");
		}
		Number numArg = (Number) obj;
		if (max != null){
			// Both bounds are exclusive: with max 10.0 the value 10.0 is rejected and 9.99 passes;
			// min behaves the same way from below.
			if(numArg.doubleValue() >= max.doubleValue())
			{
				throw Context.throwAsScriptRuntimeEx(new RuntimeException("In method " + 
						fName + ", input value length " + obj + " is greater than " + max));
			}
		}
		if (min != null)
		{
			if(numArg.doubleValue() <= min.doubleValue())
			{
				throw Context.throwAsScriptRuntimeEx(new RuntimeException("In method " + 
						fName + ", input value length " + obj + " is very less than " + min));
			}
		}
	}
	
	    /**
     * Returns a type tag based on the given class
     *
     * @param c
     *            A class
     * @return A type tag based on the given class
     */
    public static int getTypeTag(final Class<?> c)
        {
        if (c == ScriptRuntime.StringClass)
            {
            return JAVA_STRING_TYPE;
            }
        if ((c == ScriptRuntime.IntegerClass) || (c == Integer.TYPE))
            {
            return JAVA_INT_TYPE;
            }
        if ((c == ScriptRuntime.BooleanClass) || (c == Boolean.TYPE))
            {
            return JAVA_BOOLEAN_TYPE;
            }
        // Number maps to the double tag, so Type.Number arguments arrive as Double.
        if ((c == ScriptRuntime.DoubleClass) || (c == Double.TYPE)
                || (c == ScriptRuntime.NumberClass))
            {
            return JAVA_DOUBLE_TYPE;
            }
        if (ScriptRuntime.ScriptableClass.isAssignableFrom(c))
            {
            return JAVA_SCRIPTABLE_TYPE;
            }
        if (c == ScriptRuntime.ObjectClass)
            {
            return JAVA_OBJECT_TYPE;
            }
        return JAVA_UNSUPPORTED_TYPE;
        }

    /**
     * Converts a JS value to a Java value based on the given type tag
     *
     * @param cx
     *            A context
     * @param scope
     *            The current scope
     * @param value
     *            A JS value
     * @param typeTag
     *            The type tag to convert the JS value to
     * @return The converted object
     */
    public static Object convertArg(final Context cx, final Scriptable scope,
            final Object value, final int typeTag)
        {
        switch (typeTag)
            {
            case JSMeshValidator.JAVA_STRING_TYPE:
                return (value instanceof String) ? value : ScriptRuntime.toString(value);
            case JSMeshValidator.JAVA_INT_TYPE:
                // toInt32 wraps modulo 2^32, so 4294967297 becomes 1 and NaN becomes 0.
                return (value instanceof Integer) ? value : ScriptRuntime.toInt32(value);
            case JSMeshValidator.JAVA_BOOLEAN_TYPE:
                if (value instanceof Boolean)
                    {
                    return value;
                    }
                boolean b = ScriptRuntime.toBoolean(value);
                return (b ? Boolean.TRUE : Boolean.FALSE);
            case JSMeshValidator.JAVA_DOUBLE_TYPE:
                return (value instanceof Double) ? value
                        : new Double(
                                ScriptRuntime.toNumber(value));
            case JSMeshValidator.JAVA_SCRIPTABLE_TYPE:
                // null and undefined become null here; other primitives are wrapped as script
                // objects.
                return ScriptRuntime.toObjectOrNull(cx, value, scope);
            case JSMeshValidator.JAVA_OBJECT_TYPE:
                return value;
            }
        // Reached only for JAVA_UNSUPPORTED_TYPE or a tag not listed above.
        throw new IllegalArgumentException();
        }
}
