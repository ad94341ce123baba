/*
 * Class loader for classes that Rhino generates from scripts. defineClass puts each class into the
 * protection domain given at construction, and linkClass resolves it. An AccessControlContext that
 * holds only that domain is built once, for code in this package to run script calls under.
 */
package com.adobe.pdfjt.services.javascript.security;

import java.security.AccessControlContext;
import java.security.ProtectionDomain;

import org.mozilla.javascript.GeneratedClassLoader;

/**
 * Loads the classes Rhino generates for scripts into the given ProtectionDomain, and
 * carries the access control context that calls from those scripts run under.
 */
public class JSClassLoader extends ClassLoader implements GeneratedClassLoader {

	/**
	 * This domain is passed to every defineClass call, so all script classes from one loader share
	 * it; it may be null.
	 */
	private final ProtectionDomain protectionDomain;

	/**
	 * The context made of the script's protection domain alone; a null domain gives a
	 * context without restrictions of its own.
	 */
	final AccessControlContext rhinoAccessControlContext;

	public JSClassLoader(ClassLoader parent, ProtectionDomain protectionDomain) {
		super(parent);
		this.protectionDomain = protectionDomain;
		this.rhinoAccessControlContext = new AccessControlContext(
				protectionDomain == null ? new ProtectionDomain[0] : new ProtectionDomain[] { protectionDomain });
	}

	@Override
	public Class<?> defineClass(String name, byte[] data) {
		// The whole byte array is defined, starting at offset 0. With a null domain, the JVM
		// assigns the class its default protection domain.
		return super.defineClass(name, data, 0, data.length, protectionDomain);
	}

	@Override
	public void linkClass(Class<?> cl) {
		// Resolves the class, linking it against the classes it refers to.
		resolveClass(cl);
	}
}
