/*
 * Exposes an XFA Obj to Rhino JavaScript, so that script property reads, property writes and
 * function calls reach that object. When a ScriptObject has been attached through setScriptObject,
 * get and put forward to it. Otherwise get returns a FunctionObject bound to the static invoke for
 * usable script methods, or reads a script property and may resolve it further. put writes a
 * script property on the XFA object. The three proc fields, set through their setters, decide
 * whether failures are swallowed or rethrown and which extra name resolution get performs.
 */
package com.adobe.pdfjt.services.xfa.form.scripthandler;

import com.adobe.pdfjt.services.xfa.impl.JavaScriptHandler;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Arg;
import com.adobe.xfa.DependencyTracker;
import com.adobe.xfa.Node;
import com.adobe.xfa.Obj;
import com.adobe.xfa.ScriptDebugger;
import com.adobe.xfa.ScriptFuncObj;
import com.adobe.xfa.ut.ExFull;

import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * When you see "Gibson live object", it means a JS function/field that's associated with an XFA object.
 *
 * NB: consider subclassing this class rather than making it more complex.
 */
public class GibsonLiveObject extends ScriptableObject {

    private static final long serialVersionUID = -2263492138887058350L;

    /**
     * get swallows failures only for Get and put only for Set, while resolveArg acts only for
     * Resolve and Resolve28.
     */
    public static enum XFAObjectProc {
        Get28,
        Get,
        Set28,
        Set,
        Resolve28,
        Resolve;
    }

    /**
     * With the null defaults, failures in get and put are rethrown and resolveArg does no node
     * resolution.
     */
    private XFAObjectProc getPropProc = null;
    private XFAObjectProc setPropProc = null;
    private XFAObjectProc resolvePropProc = null;

    private AppModel appModel = null;

    public GibsonLiveObject(JavaScriptHandler handler, Obj obj, AppModel appModel) {
        moXFAObject = obj;
        moHandler = handler;
        this.appModel = appModel;
    }

    @Override
    public String getClassName() {
        return CLASSNAME;
    }

    @Override
    public void put(final String name, final Scriptable s, final Object value) {
        // Failures from the script object or from setScriptProperty are swallowed only when
        // setPropProc is Set; in every other case they propagate to the caller.
        try {
            if (moScriptObj != null) {
                // putting the value on the ScriptObject takes care of making
                // sure event propagation works correctly
                moScriptObj.put(name, s, value);
            } else {
                // Just try to set the script property this is shotgun
                // accessioning
                try {
                    moXFAObject.setScriptProperty(name, moHandler.variantToArg(value), false);
                } catch (final ExFull e) {
                    moHandler.throwError(e);
                }
            }
        } catch (final ExFull e) {
            // Ignore the failure if the caller wants to truck on
            rethrowUnlessProc(setPropProc == XFAObjectProc.Set, e);
        } catch (final RhinoException e) {
            // Ignore the failure if the caller wants to truck on
            rethrowUnlessProc(setPropProc == XFAObjectProc.Set, e);
        }
    }

    /**
     * Reflected handle to the static invoke, which get binds into each FunctionObject it returns.
     */
    private final static Method invokeMethod;

    static {
        Method invokeTemp = null;
        try {
            invokeTemp = GibsonLiveObject.class.getMethod("invoke",
                    new Class[] { org.mozilla.javascript.Context.class, Scriptable.class, Object[].class,
                            org.mozilla.javascript.Function.class });
        } catch (final NoSuchMethodException e) {
            // This lookup fails only if the signature of invoke changes; the field then stays
            // null, and the assert reports it only when assertions are enabled.
            assert false;
        }
        invokeMethod = invokeTemp;
    }

    // gibsonLiveObject - this is how we handle the calling of function
    // invocations
    public static Object invoke(final Context cx, final Scriptable scope, final Object[] args, final Function fun) {
        // scope is the XFAObjectLiveObject and fun is the existing FunctionObject
        final GibsonLiveObject self = (GibsonLiveObject) scope;
        // get builds the FunctionObject with this instance as its scope, so the cast holds and the
        // function name selects the XFA method to run. Each JavaScript argument is converted with
        // variantToArg, and the result comes back through argToVariant.
        try {
            final DependencyTracker moSaveDepends = self.moHandler.getAppModel().dependencyTracker();
            final Arg vResult = new Arg();
            final String sFuncName = ((FunctionObject) fun).getFunctionName();
            final Arg[] vArgs = new Arg[args.length];

            for (int i = 0; i < args.length; i++) {
                vArgs[i] = self.moHandler.variantToArg(args[i]);
            }
            self.moXFAObject.invokeFunction(vResult, sFuncName, vArgs, moSaveDepends, false);

            // Resolve current deferred value for debugging.
            final ScriptDebugger debugger = self.moHandler.getDebugger();
            if (debugger != null) {
                debugger.resolvedValue(sFuncName, vResult);
            }

            return self.moHandler.argToVariant(vResult, self.appModel);
        } catch (final ExFull ee) {
            self.moHandler.throwError(ee);
        }
        // Reached only when throwError returns without throwing.
        return Undefined.instance;
    }

    public void setScriptObject(final ScriptObject scriptObj) {
        moScriptObj = scriptObj;
    }

    public Obj getXFAObject() {
        return moXFAObject;
    }

    @Override
    public Object get(final String name, final Scriptable s) {
        final Obj xfaObject;

        try {
            // "Function" always goes to Rhino's own property table rather than being looked up on
            // the XFA object.
            if (name.equals("Function")) {
                return super.get(name, s);
            } else if (moScriptObj != null) {
                return moScriptObj.get(name, s);
            } else {
                try {
                    // Method names are checked before property names, so a method shadows a
                    // property of the same name.
                    final ScriptFuncObj method = moXFAObject.getScriptMethodInfo(name);

                    // We accept function calls, if method is not null, and not an invalid form. (!validateUsageFailedIsFatal)
                    if (method != null && !moXFAObject.validateUsageFailedIsFatal(method.getXFAVersion(), method.getAvailability())) {
                        return new FunctionObject(name, invokeMethod, this);
                    } else {
                        final DependencyTracker moSaveDepends = moHandler.getAppModel().dependencyTracker();
                        final Arg vResult = new Arg();
                        moXFAObject.getScriptProperty(vResult, name, moSaveDepends, false, false);
                        // May rewrite vResult, but only when the result has arg type 8.
                        resolveArg(name, s, vResult);

                        // Resolve current deferred value for debugging.
                        final ScriptDebugger debugger = moHandler.getDebugger();
                        if (debugger != null) {
                            debugger.resolvedValue(name, vResult);
                        }
                        return moHandler.argToVariant(vResult, appModel);
                    }
                } catch (final ExFull e) {
                    // If it's an object from a script, allow
                    // the method to be not found
                    moHandler.throwError(e);
                    // Reached only if throwError returns normally, and then the name reads as not
                    // found.
                    return NOT_FOUND;
                }
            }
        } catch (final ExFull e) {
            rethrowUnlessProc(getPropProc == XFAObjectProc.Get, e);
        } catch (final RhinoException e) {
            rethrowUnlessProc(getPropProc == XFAObjectProc.Get, e);
        }

        // Ignore the failure
        return NOT_FOUND;
    }

    /**
     * true means the caller keeps going, so the exception is dropped.
     */
    private void rethrowUnlessProc(final boolean ignoreFailure, final RuntimeException e) {
        if (!ignoreFailure) {
            throw e;
        }
    }

    protected void resolveArg(final String name, final Scriptable s, final Arg vResult) {
        // Only results of arg type 8 are resolved further; any other result is left as read.
        if (vResult.getArgType() != 8) {
            return;
        }

        // The field points at the script-this object only while the name is resolved below.
        final Obj savedXFAObject = moXFAObject;
        // The helpers below read moXFAObject, so it is pointed at the script-this object; the
        // finally block restores it even on an early return or an exception.
        moXFAObject = moXFAObject.getScriptThis();
        try {
            // A "$" name first tries the property without the prefix: "$foo" reads "foo", and a
            // result whose type is not 8 replaces vResult and ends the lookup.
            if (name.startsWith("$")) {
                final DependencyTracker moSaveDepends = moHandler.getAppModel().dependencyTracker();
                final Arg v2 = new Arg();
                moXFAObject.getScriptProperty(v2, name.substring(1), moSaveDepends, false, false);
                if (v2.getArgType() != 8) {
                    vResult.assign(v2);
                    return;
                }
            }

            // Resolve honours strict scope mode, while Resolve28 resolves by node name
            // unconditionally.
            if (resolvePropProc == XFAObjectProc.Resolve) {
                resolveInStrictScope(name, vResult);
            } else if (resolvePropProc == XFAObjectProc.Resolve28) {
                resolveByNodeName(name, vResult);
            }
        } finally {
            moXFAObject = savedXFAObject;
        }
    }

    private void resolveNodeInto(final String name, final Arg vResult) {
        // Only a Node can resolve a name; in all other cases, and when resolveNode returns null,
        // vResult keeps its earlier value.
        if (!(moXFAObject instanceof Node)) {
            return;
        }

        final Node node = ((Node) moXFAObject).resolveNode(name);
        if (node != null) {
            vResult.setObject(node);
        }
    }

    public Obj getXFAObj() {
        return moXFAObject;
    }

    private void resolveByNodeName(final String name, final Arg vResult) {
        resolveNodeInto(name, vResult);
    }

    private void resolveInStrictScope(final String name, final Arg vResult) {
        // No resolution happens on the app model itself, and in strict scope mode it happens only
        // when the object is the app model's current context.
        if (moXFAObject == appModel) {
            return;
        }
        final JavaScriptHandler.XFAObjectMapImpl mapJS2XFA = moHandler.getObjectMap(appModel, false);
        if (mapJS2XFA != null && mapJS2XFA.bStrictScopeMode()) {
            if (appModel.getContext() != moXFAObject) {
                return;
            }
        }

        resolveNodeInto(name, vResult);
    }

    public void setSetPropProc(final XFAObjectProc proc) {
        setPropProc = proc;
    }

    public void setGetPropProc(final XFAObjectProc proc) {
        getPropProc = proc;
    }

    public void setResolvePropProc(final XFAObjectProc proc) {
        resolvePropProc = proc;
    }

    /**
     * These fields are transient, so they are null after deserialization until they are assigned
     * again.
     */
    protected transient JavaScriptHandler moHandler;
    protected transient ScriptObject moScriptObj;
    protected transient Obj moXFAObject;

    public static final String CLASSNAME = "XFAObject";

}
