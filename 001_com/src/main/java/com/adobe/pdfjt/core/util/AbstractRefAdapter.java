/*
 * Wraps a reference: subclasses define equality, while hashCode defers to the wrapped object,
 * which must be non-null.
 */
package com.adobe.pdfjt.core.util;

/**
 * Holds a reference to an object; subclasses define equality and the hash
 * code is taken from the referenced object.
 */
public abstract class AbstractRefAdapter<T> {

    protected T objectRef;

    public T getObject() {
        return objectRef;
    }

    public abstract boolean equals(Object obj);

    public int hashCode(){
        return objectRef.hashCode();
    }
}
