package com.peldevo.shaded.com.rsa.crypto;

/**
 * An extension interface that allows algorithm input parameters to be set.
 *
 */
public interface AlgInputParams extends AlgorithmParams, JCMCloneable
{

/** 
 * Associates a parameter with an algorithm or other parameter, such as
 * associating an EC curve name with the algorithm.
 * 
 * @param param the parameter being set
 * @param value the value of the parameter
 */
public void set( String param, Object value );

/** 
 * Gets the value of the designated parameter.
 * 
 * @param param the parameter being got
 */
public Object get( String param );

}
