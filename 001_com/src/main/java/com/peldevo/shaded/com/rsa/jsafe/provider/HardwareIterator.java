package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This interface provides methods to iterate over the objects within a 
 * hardware store. 
 * <p>
 * In addition to the {@link java.util.Iterator} methods it provides 
 * removeNext, stop to prematurely stop the iterator, and accessors for the
 * ID and Label attributes of the next object.
 *
 */
public interface HardwareIterator<E> extends Iterator<E>{
    /**
     * Removes the object that <code>next()</code>would return. Throws {@link NoSuchElementException} if nothing exists
     * to be removed.
     * 
     * @throws NoSuchElementException if nothing exists to be removed
     */
    public void removeNext() throws NoSuchElementException;

    /**
     * Stops iteration when no more objects are required. Should be called
     * instead of the full set of <code>hasNext()</code> calls where a premature
     * end is needed.
     */
    public void stop();

    /**
     * Gets the ID attribute from the attribute list associated with the next key in the iteration.
     * 
     * @return the ID attribute as a byte [].
     * @throws NoSuchElementException if there is no next element
     */
    public byte[] getId() throws NoSuchElementException;

    /**
     * Gets the Label attribute from the attribute list associated with the next key in the iteration.
     * 
     * @return the Label attribute as a String.
     * @throws NoSuchElementException if there is no next element
     */
    public String getLabel() throws NoSuchElementException;
}
