package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

/**
 * Defines archive option of CRMF controls. 
 */
public interface ArchiveOptions {

    /**
     * Provides a string representation of the archive options object.
     *
     * @return a string representation of the archive options object
     */
    @Override
    String toString();

    /**
     * Indicates whether two objects are "equal" to each other.
     *
     * @param obj An object with which to compare, which may be <code>null</code>
     * @return <code>true</code> if the given object is an <i>instance of</i> the same class
     *         as this object, and their fields are equivalent
     */
    @Override
    boolean equals(Object obj);

    /**
     * Returns a hash code value for this object.
     *
     * @return A hash code value for this object
     */
    @Override
    int hashCode();
}
