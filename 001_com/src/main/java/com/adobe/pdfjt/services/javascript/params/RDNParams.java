/*
 * Declares one Param constant per property of the RDN class. Every field is a public static final
 * Param initialised to null where it is declared, so any code that reads these descriptions
 * receives null for each RDN property.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Holds the parameter descriptions of the properties of the RDN class.
 */
public class RDNParams
{
	/**
	 * Each field is final and set in its own declaration, so nothing else can assign it later, and
	 * each one reads as null; the short names are kept exactly as the properties are named.
	 */
	public static final Param title = null;
	public static final Param c = null;
	public static final Param pseudonym = null;
	public static final Param postalCode = null;
	public static final Param businessCategory = null;
	public static final Param initials = null;
	public static final Param dnQualifier = null;
	public static final Param givenName = null;
	public static final Param name = null;
	public static final Param gender = null;
	public static final Param countryOfResidence = null;
	public static final Param o = null;
	public static final Param placeOfBirth = null;
	public static final Param ou = null;
	public static final Param street = null;
	public static final Param countryOfCitizenship = null;
	public static final Param nameAtBirth = null;
	public static final Param l = null;
	public static final Param generationQualifier = null;
	public static final Param sn = null;
	public static final Param cn = null;
	public static final Param dateOfBirth = null;
	public static final Param postalAddress = null;
	public static final Param dc = null;
	public static final Param serialNumber = null;
	public static final Param st = null;
	public static final Param e = null;
}
