/*
 * Builds the global scope for document scripts. It starts from Rhino's ImporterTopLevel and
 * registers each script-visible host class with defineClass, which creates a constructor in this
 * scope under the name the class's getClassName returns. The caller must have already entered the
 * Context it passes in. Reflection failures during registration are rethrown: access errors become
 * JavaScriptSecurityException, and instantiation and invocation errors become JavaScriptException.
 */
package com.adobe.pdfjt.services.javascript;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;

public final class GibsonTopLevelScope extends ImporterTopLevel
{
	private static final long serialVersionUID = 1747944462139137035L;

	/**
	 * Package-private, so only code in this package can create the scope.
	 */
	GibsonTopLevelScope(Context cx) throws JavaScriptException {
        super(cx);
        try
        {
            // The sealed flag true stops scripts from adding or changing properties on the defined
            // constructor and prototype. defineClass builds each prototype through the class's
            // no-argument constructor, so every class listed needs one.
            defineClass(this, ADBE.class, true);
            defineClass(this, Annot3D.class, true);
            defineClass(this, Annotation.class, true);
            defineClass(this, App.class, true);
            defineClass(this, AppBuildData.class, true);
            defineClass(this, Bookmark.class, true);
            defineClass(this, BuildInfo.class, true);
            defineClass(this, Certificate.class, true);
            defineClass(this, CertificateSpecifier.class, true);
            defineClass(this, Color.class, true);
            defineClass(this, Console.class, true);
            defineClass(this, Constants.class, true);
            defineClass(this, Data.class, true);
            defineClass(this, Doc.class, true);
            defineClass(this, Error.class, true);
            defineClass(this, EScriptString.class, true);
            defineClass(this, EventObject.class, true);
            defineClass(this, Field.class, true);
            defineClass(this, FilterBuildData.class, true);
            defineClass(this, Icon.class, true);
            defineClass(this, Info.class, true);
            // Intents and States, here and further down, use the two-argument overload with no
            // sealed flag, so those two classes are left unsealed.
            defineClass(this, Constants.Intents.class);
            defineClass(this, Link.class, true);
            defineClass(this, Lock.class, true);
            defineClass(this, OCG.class, true);
            defineClass(this, PlugIn.class, true);
            defineClass(this, PubSecBuildData.class, true);
            defineClass(this, RDN.class, true);
            defineClass(this, ReadStream.class, true);
            defineClass(this, SignatureInfo.RevocationInfo.class, true);
            defineClass(this, Rights.class, true);
            defineClass(this, SeedValue.class, true);
            defineClass(this, SignatureInfo.class, true);
            defineClass(this, SigQBuildData.class, true);
            defineClass(this, Sound.class, true);
            defineClass(this, Span.class, true);
            defineClass(this, Constants.States.class);
            defineClass(this, Template.class, true);
            defineClass(this, TimeStamp.class, true);
            defineClass(this, Usage.class, true);
            defineClass(this, Util.class, true);
            defineClass(this, XFAField.class, true);
            defineClass(this, XMLData.class, true);
            defineClass(this, Font.class, true);

        } catch(java.lang.IllegalAccessException iaEx)
        {
            // An access failure, for example a constructor that is not public, is reported as a
            // security exception rather than a general script exception.
            throw new JavaScriptSecurityException(iaEx);
        } catch(java.lang.InstantiationException iEx)
        {
            throw new JavaScriptException(iEx);
        } catch(InvocationTargetException iEx)
        {
            throw new JavaScriptException(iEx);
        }
    }
}
