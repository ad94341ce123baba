/*
 * Only a constructor and four package-visible fields with no accessors, so code in this package
 * reads and changes them directly.
 */
package com.adobe.pdfjt.services.readingorder.impl;

/**
 * The extent of the lines on the two sides of a break: the smallest and largest
 * positions of the lines leading up to it and of the lines trailing after it.
 */
public class Boundary
{
	double leadingMin;
	double leadingMax;
	double trailingMin;
	double trailingMax;

	public Boundary(double leadingMin, double leadingMax, double trailingMin, double trailingMax)
	{
		this.leadingMin = leadingMin;
		this.leadingMax = leadingMax;
		this.trailingMin = trailingMin;
		this.trailingMax = trailingMax;
	}
}
