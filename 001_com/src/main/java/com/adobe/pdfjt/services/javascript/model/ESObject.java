package com.adobe.pdfjt.services.javascript.model;

import com.adobe.pdfjt.services.javascript.Doc;
import com.adobe.pdfjt.services.javascript.JavaScriptHandler;
import com.adobe.pdfjt.services.javascript.JavaScriptSecurityException;
import com.adobe.pdfjt.services.javascript.UnsupportedJavaScriptFeatureException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContinuationPending;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * This is base class for all other JS Mesh Classes
 */
public abstract class ESObject extends ScriptableObject
    {
    /**
     * invoke is resolved once here; if it cannot be found, class initialization fails and no
     * subclass can load.
     */
    private static final long serialVersionUID = -8562261418805403801L;
      
    /**
     * Method object for ESObject.invoke.
     */
    private static final Method invokeMethod;
    
    static {
    	Method invokeTempMethod = null;
    	try {
			invokeTempMethod = ESObject.class.getMethod(
			        "invoke",
			        new Class[] {Context.class, Scriptable.class, Object[].class,
			                org.mozilla.javascript.Function.class });
		} catch (NoSuchMethodException e) {
			 throw new RuntimeException("Could not find method invoke", e);
		}
    	invokeMethod = invokeTempMethod;
    }

    public ESObject()
        {
        }

    public ESObject(Scriptable scope, Scriptable prototype)
        {
        super(scope, prototype);
        }

    /**
     * Called when a property on the object is invoked, finds the correct AcroJS
     * property or method
     *
     * @param name
     *            The name of the property or method
     * @param scope
     *            The current scope
     * @return The invoked property or method
     */
    @Override
    public Object get(String name, Scriptable scope)
        {
        Property prop;
        Function fun;

        ScriptTable enumerator = getScriptTable();
        // Properties are looked up before functions, so a name present in both tables always
        // resolves to the property.
        prop = enumerator.getProperty(name, scope);
        if (prop != null)
            {
        	 if (prop.isSecurityRestricted())
	    	  {
        		 // Security checks require the parent scope to be a Doc; any other parent fails
        		 // this cast before trusted mode is tested.
        		 Doc doc = (Doc)(getParentScope()) ;
        		 JavaScriptHandler handler = JavaScriptHandler.getRegisteredInstance(doc.getActiveDocument());
        		 if (! handler.isTrustedMode() ) {
		    		  
		    	      throw Context.throwAsScriptRuntimeEx(new JavaScriptSecurityException());   	   		  
	    	 }    	 
	    	
	      }
            return prop.invokeGetProp(this);
            }

        fun = enumerator.getFunction(name);

        if (fun != null)
 	       {
 	       // Unsupported is tested before the security flag, so an unsupported restricted function
 	       // reports itself unsupported even in trusted mode.
 	       if (fun.getIsUnsupported())
	 	      {
	 		  throw new UnsupportedJavaScriptFeatureException(this.getClassName() + "." + name + "() is unsupported.");
	 	      }
 	       else if (fun.isSecurityRestricted())
 	    	  {
 	          Doc doc = (Doc)(getParentScope()) ;
	    	  JavaScriptHandler handler = JavaScriptHandler.getRegisteredInstance(doc.getActiveDocument() );
	    	  if (!handler.isTrustedMode() ) {
	    		  
	    		  throw Context.throwAsScriptRuntimeEx(new JavaScriptSecurityException());   	   		  
	    	  	} else {
		    	  	// The returned FunctionObject always dispatches to the static invoke, which
		    	  	// looks the function up again by name; no Java method is bound here.
		    	  	FunctionObject ret = new FunctionObject(name, invokeMethod, this);
		    	  	return ret;
		    	  }	
 	       }
 	      else if (fun.getIsGUIError()) {
 	    	  throw Context.throwAsScriptRuntimeEx(new RuntimeException("GUI based JS API " + name + " is unsupported."));
 	      }
 	      else
	 	       {
	 	       FunctionObject ret = new FunctionObject(name, invokeMethod, this);
	 	       return ret;
	 	       }
 	       }

        // Names found in neither table fall back to ordinary properties stored on the object.
        return super.get(name, scope);
        }

    /**
     * Returns ScriptTable
     * @return ScriptTable
     */
    protected abstract ScriptTable getScriptTable();

    
    /**
     * Return class name
     * @return class name
     */
    public String getClassName()
    {
    	// Subclasses that do not override this report "ESObject", and that name appears in the
    	// unsupported-function message.
    	return ESObject.class.getSimpleName();
    }
    
    
    
    /**
     * Called when a property on the object is set, finds the correct AcroJS
     * property or method
     *
     * @param name
     *            The name of the property or method
     * @param scope
     *            The current scope
     * @param value
     *            The value to set
     */
    @Override
    public void put(String name, Scriptable scope, Object value)
        {
    	
        ScriptTable enumerator = getScriptTable();
        Property prop = enumerator.getProperty(name, scope);
        // A table property without a setter falls through to super.put; get still answers from the
        // table first, so the stored value is not read back by get.
        if (prop != null && prop.hasSetter())
            {
        	        	 
        	 if (prop.isSecurityRestricted())
	    	  {
        		 Doc doc = (Doc)(getParentScope()) ;
        		 JavaScriptHandler handler = JavaScriptHandler.getRegisteredInstance(doc.getActiveDocument());
        		 if (! handler.isTrustedMode() ) {
		    		  
		    	      throw Context.throwAsScriptRuntimeEx(new JavaScriptSecurityException());   	   		  
	    	 }    	 
	    	
	      }
        	
        	
        	
            prop.invokeSetProp(this, value, scope);
            }
        else
            {
            super.put(name, scope, value);
            }
        }

    /**
     * Invokes a function on this object
     *
     * @param ctx
     *            The current context
     * @param thisObj
     *            The object
     * @param args
     *            The function arguments
     * @param func
     *            The function to call
     * @return The result of the function invocation
     */
    public static Object invoke(final Context ctx, final Scriptable thisObj,
            final Object[] args, final org.mozilla.javascript.Function func)
        {
        Object result = null;
        if (thisObj instanceof ESObject)
            {            
            ESObject esObj = (ESObject) thisObj;
            // func is expected to be a FunctionObject made by get; its name selects the table
            // entry whose Java method is called.
            String name = ((FunctionObject) func).getFunctionName(); 
            com.adobe.pdfjt.services.javascript.model.Function f = 
            	esObj.getScriptTable().getFunction(name);
            Param[] params = f.getParams();
            
            //JS Mesh validation
            Object[] paramArray = null; 
            // With no Param descriptors paramArray stays null, which reflection accepts only for a
            // method with no parameters; otherwise the IllegalArgumentException below is raised.
            if (params != null) {
            	// Sized by the descriptor count; each descriptor's 1-based index must fall within
            	// it.
            	paramArray = new Object[params.length];
            	JSMeshValidator.validateArgs(f.getParams(), f.getName(), 
                		args, paramArray, ctx, thisObj);
            }
            try 
            {
				result = f.getMMethod().invoke(thisObj, paramArray);
			} catch (IllegalArgumentException e) {
				throw Context.throwAsScriptRuntimeEx(new RuntimeException("Exception occured while calling method " + name, e));
			} catch (IllegalAccessException e) {
				throw Context.throwAsScriptRuntimeEx(new RuntimeException("Exception occured while calling method " + name, e));
			} catch (InvocationTargetException e) {
				  // Reflective calls can be nested, so the cause may be wrapped several times;
				  // unwrap to the innermost exception that is not an InvocationTargetException.
				  InvocationTargetException invocE = e;
	               Throwable targetException ;
	               do {
	                   targetException = invocE.getTargetException();
	                   if (targetException instanceof InvocationTargetException) {
	                       invocE = (InvocationTargetException) targetException;
	                   } else {
	                       break;
	                   }
	               } while (invocE != null);
	     
	               // ContinuationPending must reach Rhino unchanged so the interpreter can capture
	               // the continuation; wrapping it would turn it into a script error.
	               if (targetException instanceof ContinuationPending) {
	                   // propagate the continuation
	                   throw (ContinuationPending) targetException;
	               } else {
	                   throw Context.throwAsScriptRuntimeEx(targetException);
	               }
			}
            }
        else
            {
            // A this that is not an ESObject makes the call a no-op returning undefined.
            result = Undefined.instance;
            }
        return result;
        }

    /**
     * Creates a JS Mesh object and sets it into scope
     *
     * @param scope
     *            The current scope
     * @param defaultCtor
     *            Not used
     * @param className
     *            The type of object
     * @param shouldPut
     *            Whether to store the object in the scope under varName
     * @param varName
     *            The name of the object
     * @return The new object
     */
    @SuppressWarnings("unchecked")
	public static <T extends Scriptable> T create(Scriptable scope, boolean defaultCtor, final String className,
        final boolean shouldPut, final String varName)
        {
        // Requires an entered Context on this thread, and className must name a constructor
        // visible from scope; defaultCtor is ignored.
        Scriptable esObj = Context.getCurrentContext().newObject(scope, className);
        if (shouldPut)
            {
            scope.put(varName, scope, esObj);
            }
        // Set after the optional put; get and put later cast this parent scope to Doc for their
        // security checks.
        esObj.setParentScope(scope);
        return (T) esObj;
        }
    }
