/*
 * Holds one fixed row of the provider service table: the engine type, the standard algorithm name,
 * the implementing class and its aliases. The alias varargs are wrapped in an unmodifiable list at
 * construction, so an entry built without aliases reports an empty list and callers cannot change
 * the list.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One entry of the provider service table ({@link ServiceTable}): the engine type, the standard algorithm
 * name, the implementing class and the alias names.
 */
public final class ServiceEntry
{
    private final String type;
    private final String algorithm;
    private final Class<?> implementation;
    private final List<String> aliases;

    ServiceEntry(String type, String algorithm, Class<?> implementation, String... aliases)
    {
        this.type = type;
        this.algorithm = algorithm;
        this.implementation = implementation;
        // Arrays.asList keeps the passed array as its backing store, so the view shows any later
        // change a caller makes to that array.
        this.aliases = Collections.unmodifiableList(Arrays.asList(aliases));
    }

    /** @return the engine type, such as "Cipher" or "KeyFactory" */
    public String getType()
    {
        return type;
    }

    /** @return the standard algorithm name */
    public String getAlgorithm()
    {
        return algorithm;
    }

    /** @return the class that implements the service */
    public Class<?> getImplementation()
    {
        return implementation;
    }

    /** @return the alias names of the algorithm */
    public List<String> getAliases()
    {
        return aliases;
    }
}
