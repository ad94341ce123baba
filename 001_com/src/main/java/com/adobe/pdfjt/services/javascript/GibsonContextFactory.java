/*
 * Creates Rhino contexts that run document scripts in interpreted mode, with a class visibility
 * filter, an optional security controller and a time limit. makeContext configures each new
 * context. doTopCall stamps the start time of each top-level call. Rhino calls
 * observeInstructionCount once per threshold of executed instructions, and it stops the script by
 * throwing ThreadDeath once the timeout has passed or interruptScript has flagged the context.
 * setSecurityController must be called before a context is created, because makeContext reads it
 * only then; observeInstructionCount reads executeOptions on every call.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.security.JSSecurityController;

import java.lang.reflect.Method;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

public class GibsonContextFactory extends ContextFactory
{
    /**
     * Carries the per-call start time and the interrupt flag that observeInstructionCount checks.
     * Each context has its own copy, so interrupting one context does not affect the others.
     */
    public static class GibsonStoppableContext extends Context
    {
        long startTime;
        boolean interruptRequested;
        public GibsonStoppableContext(GibsonContextFactory gibsonContextFactory)
        {
            super(gibsonContextFactory);
        }	
    }

    @Override
    protected Context makeContext()
    {
        Context cx = new GibsonStoppableContext(this); 
        cx.setClassShutter(new ScriptClassShutter());
        
        if(securityController != null)
        {
        	cx.setSecurityController(securityController);
        }
        // Level -1 selects Rhino's interpreter, in which the instruction observer is called;
        // compiled code would never reach observeInstructionCount.
        cx.setOptimizationLevel(-1);
        // The threshold sets how many instructions run between observer calls, so it also bounds
        // how late a timeout or interrupt takes effect; without options it is 1000.
        if (executeOptions != null) {
        	cx.setInstructionObserverThreshold(executeOptions.getInstructionCount());
        }
        else {
        	cx.setInstructionObserverThreshold(1000);
        }
        // Java strings and numbers returned to scripts become JavaScript primitives rather than
        // wrapped Java objects.
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }
    
    JSSecurityController securityController = null;
    public void setSecurityController(JSSecurityController securityController) {
    	this.securityController = securityController;
    }

    JSExecuteOptions executeOptions = null;
    public void setExecuteOptions(JSExecuteOptions executeOptions) {
    	this.executeOptions = executeOptions;
    }
    
    @Override
	public boolean hasFeature(Context cx, int featureIndex)
    {
        // Forces these four features on; every other feature keeps Rhino's default answer.
        switch(featureIndex)
        {
        	// make sure these features are enabled.
            case Context.FEATURE_NON_ECMA_GET_YEAR:
                return true;

            case Context.FEATURE_MEMBER_EXPR_AS_FUNCTION_NAME:
                return true;

            case Context.FEATURE_RESERVED_KEYWORD_AS_IDENTIFIER:
                return true;

            case Context.FEATURE_DYNAMIC_SCOPE:
                return true;
                
            default:
            	return super.hasFeature(cx, featureIndex);
        }
    }
    
    /**
     * Request the execution of the script in this context to interrupt.
     * If script is running in this context this method will take effect
     * the next time the instruction observer is invoked.
     */
    public void interruptScript()
    {
    	// Acts on the context bound to the calling thread, so it takes effect only when called on
    	// the thread running the script. The cast throws if that context was not made by this
    	// factory.
    	GibsonStoppableContext cx = (GibsonStoppableContext)Context.getCurrentContext();
    	cx.interruptRequested = true;
    }

    @Override
    protected void observeInstructionCount(Context cx, int instructionCount)
    {
    	GibsonStoppableContext gibson_cx = (GibsonStoppableContext)cx; 
        // ThreadDeath is an Error, not an Exception, so catch (Exception) blocks do not stop it
        // from unwinding the script.
        if(gibson_cx.interruptRequested)
            throw new ThreadDeath();
        
        long currentTime = System.currentTimeMillis();
        // The timeout is in seconds and compared in milliseconds. With the default of 10, a call
        // started at t=0 stops at the first observation after 10000 ms have elapsed.
        int executeOptionsTimeOut = 10; // 10 seconds
        if (executeOptions != null) {
        	executeOptionsTimeOut = executeOptions.getScriptTimeOutInterval();
        }
        if(currentTime - gibson_cx.startTime > executeOptionsTimeOut * 1000)
            throw new ThreadDeath();
    }

    @Override
    protected Object doTopCall(Callable callable, Context cx,
                               Scriptable scope, Scriptable thisObj,
                               Object[] args)
    {
    	GibsonStoppableContext gibson_cx = (GibsonStoppableContext)cx; 
        // Resetting the start time on each top-level call makes the timeout apply per call, not
        // per context. interruptRequested is not cleared here, so once set it stops later calls on
        // the same context too.
        gibson_cx.startTime = System.currentTimeMillis();
        return super.doTopCall(callable, gibson_cx, scope, thisObj, args);
    }
    
	/**
	 * Matching uses startsWith, so each entry admits any class name that begins with it, not only
	 * the exact class.
	 */
	private static final String[] allowedClassNames = {
		"org.mozilla.javascript.EvaluatorException",
		"java.lang.Object",
		"java.io.PrintStream",
		"com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm"
	};
	
	static class ScriptClassShutter implements ClassShutter
	{
	     public boolean visibleToScripts(String fullClassName) {
	    	 for (int ii = 0; ii < allowedClassNames.length; ++ii) {
	    		 if (fullClassName.startsWith(allowedClassNames[ii]))
	    			 return true; 
	    	 }
	    	 return false;
	     }
	     
	     /**
	      * Only Object.length and PrintStream.println pass this check; every other method is
	      * reported as not visible.
	      */
	     public boolean visibleToScripts(Method method) {
	    	 String className = method.getDeclaringClass().getCanonicalName();
	    	 String methodName = method.getName();
	    	 if ("length".equals(methodName) && "java.lang.Object".equals(className))
	    		 return true;
	    	 if ("println".equals(methodName) && "java.io.PrintStream".equals(className))
	    		 return true;
	    	 return false;
	     }
	}
}
