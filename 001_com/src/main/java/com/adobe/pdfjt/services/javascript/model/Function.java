package com.adobe.pdfjt.services.javascript.model;

import java.lang.reflect.Method;

/**
 * Represents a function in the Acrobat JavaScript API
 *
 */
public final class Function
    {
    private final Param.Type[] paramTypes;
    private final Param.Type retType;
    private final String name;
    private final Method mMethod;
    private final Param[] params;
    private final boolean unsupported; // TRUE => unsupported acroJS API
    private final boolean guiError; // TRUE => Errors if GUI based JS API
    private final int minParam; // min # of required params specified
    /**
     * Not final: only the eight-argument constructor sets it, so the seven-argument one leaves it
     * false.
     */
    private boolean securityRestricted; // TRUE => security restriced API
        
    /**
     * 
     * @param clazz
     * @param name
     * @param retType
     * @param params
     * @param minParam
     * @param unsupported
     * @param guiError
     */
    public Function(final Class<?> clazz, final String name,
            final Param.Type retType, Param[] params, final int minParam,
            final boolean unsupported, final boolean guiError)
        {
        this.name = name;
        this.retType = retType;
        this.params = params;
        this.minParam = minParam;
        this.unsupported = unsupported;
        this.guiError = guiError;
        this.paramTypes = null;
        
        Method methodObj = null;
        // Unsupported functions keep a null method; ESObject.get throws for them before invoke
        // could use it.
        if (!unsupported) // do not register functions that are not supported 
        {
        	// Parameter classes come from params in array order, so the array must follow the Java
        	// method signature.
        	Class[] paramClasses = Param.toClassArray(params);        	
           
        	try {
        	    // getMethod finds only public methods, inherited ones included; a missing match
        	    // aborts construction of this entry.
        	    methodObj = clazz.getMethod(name, paramClasses);
        	} catch (NoSuchMethodException e) {
        		throw new RuntimeException("Could not find method for name "
        	                    + name, e);
        	}     
        }
        mMethod = methodObj;
        Method tempValidateMethod = null;
        
        }
    
    /**
     * 
     * @param clazz
     * @param name
     * @param retType
     * @param params
     * @param minParam
     * @param unsupported
     * @param guiError
     * @param securityRestricted
     */
    public Function(final Class<?> clazz, final String name,
            final Param.Type retType, Param[] params, final int minParam,
            final boolean unsupported, final boolean guiError, final boolean securityRestricted)
       {
    	   this(clazz, name, retType, params, minParam, unsupported, guiError);
    	   this.securityRestricted = securityRestricted;
       }
 
    /**
     * Accessor for minimum number of params
     * @return
     */
    public int getMinParam()
    {
    	return this.minParam;
    }
    
    /**
     * Return param type array
     * @return
     */
    public Param.Type[] getParamTypes()
        {
        return paramTypes;
        }
    
    /**
     * Returns the name of the function
     *
     * @return Return the name of the function
     */
    public String getName()
        {
        return name;
        }

    /**
     * Retruns the return type of the function
     *
     * @return The return type of the function
     */
    public Param.Type getRetType()
        {
        return retType;
        }

    /**
     * Returns the Method object of the FunctionObject
     *
     * @return The Method object of the FunctionObject
     */
    public Method getMMethod()
        {
        return mMethod;
        }
    
    public boolean getIsUnsupported()
    {
        return unsupported;
    }
    
    public boolean getIsGUIError()
    {
        return guiError;
    }
    
    public Param[] getParams()
    {
    	return params;
    }   
    
    public boolean isSecurityRestricted()
    {
    	return this.securityRestricted;
    }
    
    }
