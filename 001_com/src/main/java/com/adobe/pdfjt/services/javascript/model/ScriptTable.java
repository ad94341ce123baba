/*
 * Maps the names a script uses to the function and property descriptions of one scriptable class,
 * in two separate maps so a function and a property may share a name without clashing. Both maps
 * are set once at construction and only read afterwards. A null map behaves like an empty one, so
 * every lookup in it returns null.
 */
package com.adobe.pdfjt.services.javascript.model;

import java.util.Map;

import org.mozilla.javascript.Scriptable;

/**
 * The table of functions and properties a JS Mesh class exposes to scripts,
 * looked up by the name a script uses.
 */
public final class ScriptTable
    {
    /**
     * Returned unchanged by getName; nothing here checks its form.
     */
    private final String name;
    private final Map<String, Function> functions;
    private final Map<String, Property> properties;

    /**
     * @param name
     *            The name of the table, the class name with ".class"
     * @param functions
     *            The functions by script name
     * @param properties
     *            The properties by script name
     */
    public ScriptTable(final String name, final Map<String, Function> functions,
            final Map<String, Property> properties)
        {
        // The maps are stored as passed, not copied, so entries the caller adds to them later are
        // visible to lookups.
        this.name = name;
        this.functions = functions;
        this.properties = properties;
        }

    /**
     * Returns the name of the table
     *
     * @return The name of the table
     */
    public String getName()
        {
        return name;
        }

    /**
     * Returns the property a script knows under the given name
     *
     * @param name
     *            The script name of the property
     * @param scope
     *            The current scope
     * @return The property, or null when the table has none of that name
     */
    public Property getProperty(final String name, final Scriptable scope)
        {
        return (properties == null) ? null : properties.get(name);
        }

    /**
     * Returns the function a script knows under the given name
     *
     * @param name
     *            The script name of the function
     * @return The function, or null when the table has none of that name
     */
    public Function getFunction(final String name)
        {
        return (functions == null) ? null : functions.get(name);
        }
    }
