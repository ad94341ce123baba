package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for JCM objects that can be cloned.
 *
 */
public interface JCMCloneable extends Cloneable
{

/**
 * Creates a copy of this object. The cloned object may be modified without
 * affecting the original object.
 * 
 */
public Object clone();

}
