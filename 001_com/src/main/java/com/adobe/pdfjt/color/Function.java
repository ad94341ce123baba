/*
 * A single-method contract for evaluating a PDF function on an array of inputs.
 */
package com.adobe.pdfjt.color;

/**
 * A PDF function: maps m input values to n output values.
 */
public interface Function
{
    double[] apply(double[] input);
}
