package com.adobe.pdfjt.pdf.graphics.colorspaces.cmykresources;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 *
 * Opens the CMYK ICC profile resource "Reader9CMYK.icc"
 *
 */
public class ResourcesBuilder
{

   /**
    * Loads the profile from this class's package.
    * @return a buffered stream over the profile data
    */
	public static InputStream loadCMYKResources()
	{
        // The name resolves against this class's package. A missing resource is wrapped as null
        // and fails only on the first read.
        return new BufferedInputStream(ResourcesBuilder.class.getResourceAsStream("Reader9CMYK.icc"));
	}
}
