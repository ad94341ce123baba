/*
 * Rhino SecurityController that runs script calls under Java access control. createClassLoader
 * reuses a JSClassLoader given as the static domain or else makes a new one tied to the
 * ProtectionDomain passed to the constructor. getDynamicSecurityDomain keeps such a loader or else
 * captures the caller's AccessControlContext. callWithDomain turns either kind of domain back into
 * an AccessControlContext and runs the callable inside AccessController.doPrivileged with it.
 */
package com.adobe.pdfjt.services.javascript.security;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.GeneratedClassLoader;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.SecurityController;
import org.mozilla.javascript.WrappedException;

public class JSSecurityController extends SecurityController {

	private ProtectionDomain protectionDomain;

	public JSSecurityController(ProtectionDomain protectionDomain) {
		this.protectionDomain = protectionDomain;
	}
	
	@Override
	public GeneratedClassLoader createClassLoader(ClassLoader parent, Object staticDomain) 
	{
		if (staticDomain instanceof JSClassLoader) {
		    return (JSClassLoader) staticDomain;
		} else {
		    return new JSClassLoader(parent, protectionDomain);
		}
	}
	
	@Override
	public Object getDynamicSecurityDomain(Object securityDomain) 
	{
		// instanceof is already false for null, so a null domain also falls through and yields the
		// current context.
		if (securityDomain != null && securityDomain instanceof JSClassLoader) {
		    return securityDomain;
		} else {
		    return AccessController.getContext();
		}
	}

	@Override
	public Object callWithDomain(Object securityDomain, final Context context, final Callable callable, final Scriptable scope, final Scriptable thisObj, final Object[] args) 
	{
		AccessControlContext acc = null;
		if (securityDomain instanceof AccessControlContext) {
			acc = (AccessControlContext) securityDomain;
		}
		else
		{ //it's our own class loader, which carries the access control context
			// Any domain that is not an AccessControlContext is cast to JSClassLoader, so another
			// type fails with ClassCastException and null fails with NullPointerException when the
			// field is read.
			JSClassLoader cl = (JSClassLoader) securityDomain;
			acc = cl.rhinoAccessControlContext;
		}
		
		try {
		return AccessController.doPrivileged(new PrivilegedExceptionAction() {

	            @Override
	            public Object run() {
	                return callable.call(context, scope, thisObj, args);
	            }
			}, acc);
		} catch (RuntimeException runtimeException) {
            // Runtime exceptions from the script pass through unchanged, while checked ones, which
            // doPrivileged reports as exceptions, are wrapped in Rhino's WrappedException because
            // this method declares none.
            throw runtimeException;
		} catch (Exception privilegedActionException) {
            throw new WrappedException(privilegedActionException);
        }
	}
}
