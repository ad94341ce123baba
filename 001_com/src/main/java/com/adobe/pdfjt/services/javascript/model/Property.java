/*
 * Binds one Acrobat JavaScript property to Java methods found by reflection. The constructor looks
 * up a public getter by name with no arguments, and a setter by name with one argument whose class
 * comes from the Param type. invokeGetProp and invokeSetProp then call these on an ESObject; a
 * write first converts the incoming JS value to the setter's parameter class. Errors from the
 * called methods are unwrapped and rethrown as script runtime errors, except Rhino's
 * ContinuationPending, which passes through untouched.
 */
package com.adobe.pdfjt.services.javascript.model;

import com.adobe.pdfjt.services.javascript.UnsupportedJavaScriptFeatureException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContinuationPending;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Represents a property in the Acrobat JavaScript API, read and written through
 * the getter and setter methods named for it.
 */
public final class Property
    {
    private final String name;
    private final Method getter;
    private final Method setter;
    /**
     * Describes the setter's value; its type selects the class of the setter's parameter.
     */
    private final Param param;
    private final boolean unsupported; // TRUE => unsupported acroJS API
    /**
     * As for functions, marks a GUI based API. Kept with the entry only: reads and writes of a
     * property do not check it.
     */
    private final boolean guiError;
    /**
     * Not final: only the eight-argument constructor sets it, so the seven-argument one leaves it
     * false.
     */
    private boolean securityRestricted; // TRUE => security restriced API

    /**
     * @param clazz
     *            The class holding the getter and setter
     * @param name
     *            The name of the property
     * @param getterName
     *            The name of the getter method, null when the property cannot be read
     * @param setterName
     *            The name of the setter method, null when the property cannot be written
     * @param param
     *            The description of the value the setter takes
     * @param unsupported
     *            Whether the property is unsupported
     * @param guiError
     *            Whether the property belongs to a GUI based API
     */
    public Property(final Class<?> clazz, final String name, final String getterName,
            final String setterName, final Param param, final boolean unsupported,
            final boolean guiError)
        {
        this.name = name;
        this.param = param;
        this.unsupported = unsupported;
        this.guiError = guiError;

        // As for functions, unsupported properties register no methods. A getter or setter the
        // class does not declare leaves the property without it: reads give undefined and
        // writes are stored on the object itself.
        Method getterObj = null;
        Method setterObj = null;
        if (!unsupported)
            {
            if (getterName != null)
                {
                getterObj = findMethod(clazz, getterName);
                }
            if (setterName != null)
                {
                Class<?> valueClass = null;
                if (param != null && param.getType() != null)
                    {
                    // Maps the Param type to a Java class. A type with no mapping, or no param at
                    // all, falls back to Object, so the setter must then be declared as taking
                    // Object.
                    valueClass = Param.typeClassMap.get(param.getType());
                    }
                if (valueClass == null)
                    {
                    valueClass = Object.class;
                    }
                // Example: if the type maps to String, only setterName(String) matches; an
                // overload taking another class is not found, and the setter stays null.
                setterObj = findMethod(clazz, setterName, valueClass);
                }
            }
        getter = getterObj;
        setter = setterObj;
        }

    /**
     * @param securityRestricted
     *            Whether the property may be used in trusted mode only
     */
    public Property(final Class<?> clazz, final String name, final String getterName,
            final String setterName, final Param param, final boolean unsupported,
            final boolean guiError, final boolean securityRestricted)
        {
        this(clazz, name, getterName, setterName, param, unsupported, guiError);
        this.securityRestricted = securityRestricted;
        }

    /**
     * Class.getMethod finds public methods only, inherited ones included, and a miss returns null
     * here instead of throwing.
     */
    private static Method findMethod(final Class<?> clazz, final String name,
            final Class<?>... paramClasses)
        {
        try
            {
            return clazz.getMethod(name, paramClasses);
            }
        catch (NoSuchMethodException e)
            {
            return null;
            }
        }

    /**
     * Returns the name of the property
     *
     * @return The name of the property
     */
    public String getName()
        {
        return name;
        }

    public boolean isUnsupported()
        {
        return unsupported;
        }

    public boolean isSecurityRestricted()
        {
        return securityRestricted;
        }

    /**
     * @return Whether scripts may assign the property
     */
    public boolean hasSetter()
        {
        // True for an unsupported property even though no setter is registered, so such a property
        // is not reported as read-only.
        return unsupported || setter != null;
        }

    /**
     * Reads the property from the given object
     *
     * @param obj
     *            The object
     * @return The value, undefined when the property has no getter
     */
    public Object invokeGetProp(final ESObject obj)
        {
        // The unsupported check comes before the getter check because unsupported properties never
        // have methods registered.
        if (unsupported)
            {
            throw new UnsupportedJavaScriptFeatureException(obj.getClassName() + "." + name
                    + " is unsupported.");
            }
        if (getter == null)
            {
            return Undefined.instance;
            }
        // Calls the getter with no arguments; Method.invoke treats a null argument array as empty.
        return invoke(getter, obj, null);
        }

    /**
     * Writes the property on the given object
     *
     * @param obj
     *            The object
     * @param value
     *            The JS value to write
     * @param scope
     *            The current scope
     */
    public void invokeSetProp(final ESObject obj, final Object value, final Scriptable scope)
        {
        if (unsupported)
            {
            throw new UnsupportedJavaScriptFeatureException(obj.getClassName() + "." + name
                    + " is unsupported.");
            }
        // The setter's declared parameter class, not the Param, chooses the conversion, so the
        // converted value always matches what invoke passes.
        Class<?> valueClass = setter.getParameterTypes()[0];
        // Uses the Rhino context bound to the current thread for the conversion.
        Object javaValue = JSMeshValidator.convertArg(Context.getCurrentContext(), scope, value,
                JSMeshValidator.getTypeTag(valueClass));
        invoke(setter, obj, new Object[] {javaValue});
        }

    private Object invoke(final Method method, final ESObject obj, final Object[] args)
        {
        try
            {
            return method.invoke(obj, args);
            }
        catch (IllegalAccessException e)
            {
            // An inaccessible method is reported as a script error that names the property.
            throw Context.throwAsScriptRuntimeEx(new RuntimeException(
                    "Exception occured while accessing property " + name, e));
            }
        catch (InvocationTargetException e)
            {
            Throwable targetException = e.getTargetException();
            // Nested reflective wrappers are peeled off until the object actually thrown is
            // reached, so the script sees the method's own error.
            while (targetException instanceof InvocationTargetException)
                {
                targetException = ((InvocationTargetException) targetException).getTargetException();
                }
            // ContinuationPending is Rhino's signal for capturing a continuation, so it must
            // escape unchanged and not be wrapped as a script error.
            if (targetException instanceof ContinuationPending)
                {
                throw (ContinuationPending) targetException;
                }
            // throwAsScriptRuntimeEx throws on its own; the throw keyword only satisfies the
            // compiler's need for an exit.
            throw Context.throwAsScriptRuntimeEx(targetException);
            }
        }
    }
