package com.adobe.pdfjt.services.xfa.form.scripthandler;

import com.adobe.pdfjt.services.xfa.impl.JavaScriptHandler;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Arg;
import com.adobe.xfa.DependencyTracker;
import com.adobe.xfa.Obj;
import com.adobe.xfa.SOMParser;
import com.adobe.xfa.ScriptDebugger;
import com.adobe.xfa.ScriptFuncObj;
import com.adobe.xfa.ut.ExFull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Scope object that resolves script names against the app model's current context object. Its get
 * and put also special-case "event", "xfa" and a set of reserved names.
 */
public class GibsonXFALevelScope extends ScriptableObject  {

    private static final long serialVersionUID = 1853010678358666589L;

    // Map of reserved names that are never resolved against the XFA context
    private static final Map<String,Object> RESERVED_NAMES = new HashMap<String,Object>() {
        private static final long serialVersionUID = 1L;
        {
            put("Infinity", null);
            put("NaN", null);
            put("Math", null);
            put("Output", null);
            put("StopIteration", null);
            put("undefined", null);
        }
    };

    /**
     * Class Constructor
     *
     * @param apScope
     *            Object - the JavaScriptHandler that owns this scope.
     * @param apContext
     *            Obj - the AppModel this scope belongs to.
     */
    public GibsonXFALevelScope(Object apScope, Obj apContext) {
        // These checks run only with assertions enabled; without them a wrong type fails at the
        // cast, and a null passes.
        assert apScope instanceof JavaScriptHandler;
        handler = (JavaScriptHandler)apScope;
        assert apContext instanceof AppModel;
        appModel = (AppModel) apContext;
    }

    @Override
    public String getClassName() {
        return "GibsonXFALevelScope";
    }

    /**
     * Gets the value of a property with a name
     *
     * <p>
     * Order of precedence:<br>
     * <ol>
     * <li>special case - "event" property
     * <li>"XFAObject" - Undefined
     * <li>Reserved names - Infinity, NaN, Math, Output, StopIteration, undefined.
     * These are not found.
     * <li>"xfa" - the handler's app model live object
     * <li>appModel.getContext() - script method, then super, then SOM resolution
     * <li>Not Found
     * </ol>
     */
    @Override
    public Object get(final String name, final Scriptable start) {
        if ("event".equals(name)) {
            // "event" lives in the Acrobat document-level scope and is read from there.
            return handler.getAcrobatJSHandler().getDocLevelScope().get(name, start);
        } else if (name.equals(GibsonLiveObject.CLASSNAME)) {
            // Rule: When Gibson asks for "XFAObject", we give back "Undefined"
            return Undefined.instance;
        } else if (RESERVED_NAMES.containsKey(name)) {
            // Returning NOT_FOUND lets Rhino keep searching, so these standard globals are never
            // replaced by XFA nodes of the same name.
            return Scriptable.NOT_FOUND;
        } else if (name.equals("xfa")) {
            /*
             * Rule: When Gibson asks for "xfa", we give back the handler's live appModelLiveObject object.
             */
            return handler.getAppModelLiveObject();
        } else if (appModel != null) {
            try {
                // check for the method first because method names can
                // override property names
                final ScriptFuncObj method = appModel.getContext().getScriptMethodInfo(name);
                // We accept function calls, if method is not null, and not an invalid form.
                // (!validateUsageFailedIsFatal)
                if (method != null && !appModel.getContext().validateUsageFailedIsFatal(method.getXFAVersion(), method.getAvailability())) {
                    // A new FunctionObject is created on every read.
                    return new FunctionObject(name, invokeMethod, this);
                } else {
                    // Values stored in this scope's own slots by put win over SOM resolution.
                    final Object rc = super.get(name, start);
                    if (rc != Scriptable.NOT_FOUND) {
                        return rc;
                    }
                    // if didn't find method, try the property
                    final SOMParser parser = new SOMParser(null);
                    final List<SOMParser.SomResultInfo> vResult = new ArrayList<SOMParser.SomResultInfo>();
                    parser.resolve(appModel.getContext(), name, vResult);
                    // Exactly one match is required; zero or several matches mean not found.
                    if (vResult.size() == 1) {
                        return handler.argToVariant(vResult.get(0).value, appModel);
                    }
                    // There could be ambiguous resolutions of the SOM,
                    // or possible no resolutions.  Either way, it's
                    // a failure to find the requested property.
                }
            } catch (final ExFull e) {
                // If it's an object from a script, allow
                // the method to be not found
                handler.throwError(e);
            }
        }

        return Scriptable.NOT_FOUND;
    }

    /**
     * Executes a function call within the scope (ie. Rhino directly calls the function)
     */
    private final static Method invokeMethod;

    static {
        Method invokeTemp = null;
        try {
            invokeTemp = GibsonXFALevelScope.class.getMethod("invoke",
                    new Class[] { org.mozilla.javascript.Context.class, Scriptable.class, Object[].class,
                    org.mozilla.javascript.Function.class });
        } catch (final NoSuchMethodException e) {
            assert false;
        }
        invokeMethod = invokeTemp;
    }

    /**
     * Sets the value of a property with a name
     *
     * <p>
     * Order of precedence:<br>
     * <ol>
     * <li>special case - "event" property
     * <li>"XFAObject" - do nothing</li>
     * <li>appModel.getContext() - Set as script property, unless the value is an
     * IdFunctionObject or the name is reserved
     * <li>Otherwise set on super
     * </ol>
     */
    @Override
    public void put(final String name, final Scriptable start, final Object value) {
        if ("event".equals(name)) {
            // Special case of the "event" variable. First, let's get the
            // Acrobat event handler's document-level scope because that's
            // where the "event" object lives. Next, call its put method
            // using itself as the source for the put command. This will
            // guarantee that the call will make its way to the Scriptable.put()
            // method for the document-level scope and properly set the variable.
            final Scriptable docScope = handler.getAcrobatJSHandler().getDocLevelScope();
            docScope.put(name, docScope, value);
            return;
        } else if (name.equals(GibsonLiveObject.CLASSNAME)) {
            /*
             * Rule: When Gibson asks to put "XFAObject", we do nothing.
             */
            return;
        } else if (!(value instanceof IdFunctionObject) && !RESERVED_NAMES.containsKey(name)) {
            if (appModel != null) {
                try {
                    appModel.getContext().setScriptProperty(name, handler.variantToArg(value), false);
                    // On success the value is not stored in this scope.
                    return;
                } catch (final ExFull ee) {
                    // Errors without a resource id are reported; the others
                    // fall through to super
                    if (ee.firstResId() == 0) {
                        handler.throwError(ee);
                    }
                }
            }
        }

        // Also reached when appModel is null.
        super.put(name, start, value);
    }

    // gibsonLiveObject - this is how we handle the calling of function
    // invocations from the XFALevelScope
    public static Object invoke(final Context cx, final Scriptable scope, final Object[] args, final Function fun) {
        // scope is this GibsonXFALevelScope and fun is the
        // existing FunctionObject
        final GibsonXFALevelScope self = (GibsonXFALevelScope) scope;
        try {
            final DependencyTracker moSaveDepends = self.handler.getAppModel().dependencyTracker();
            final Arg vResult = new Arg();
            final String funcName = ((FunctionObject) fun).getFunctionName();
            final Arg[] vArgs = new Arg[args.length];
            for (int i = 0; i < args.length; i++) {
                vArgs[i] = self.handler.variantToArg(args[i]);
            }
            // The context object is read at call time, so it may differ from the one the function
            // was looked up on.
            self.appModel.getContext().invokeFunction(vResult, funcName, vArgs, moSaveDepends, false);

            // Resolve current deferred value for debugging.
            final ScriptDebugger debugger = self.handler.getDebugger();
            if (debugger != null) {
                debugger.resolvedValue(funcName, vResult);
            }
            return self.handler.argToVariant(vResult, self.appModel);
        } catch (final ExFull ee) {
            self.handler.throwError(ee);
        }
        // Reached only when throwError returns instead of throwing.
        return Undefined.instance;
    }

    private transient JavaScriptHandler handler;
    private transient AppModel appModel;
}
