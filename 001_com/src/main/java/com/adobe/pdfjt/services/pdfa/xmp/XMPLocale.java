/*
 * Validates a locale value of the form language or language-country against the ISO code lists
 * that java.util.Locale supplies.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class XMPLocale extends XMPSimpleType
{
    private static final List<String>  isoCountries = Arrays.asList(Locale.getISOCountries());
    
    private static final List<String>  isoLanguages = Arrays.asList(Locale.getISOLanguages());

    static {
        // The lists must be sorted with the same case-insensitive comparator that the binarySearch
        // calls below use.
        Collections.sort(isoCountries, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(isoLanguages, String.CASE_INSENSITIVE_ORDER);
    }
    
    private static XMPLocale instance = new XMPLocale();
	
	private XMPLocale()
	{
	}
	
	public static XMPLocale getInstance()
	{
		return instance;
	}

	@Override
	public boolean isValid(MetadataUsageTreeNode n)
	{
		if (!super.isValid(n)) return false;

		// Splitting "en-US" gives two parts. A value such as "a-b-c" gives three and fails, and
		// "-" gives none because split drops trailing empty strings.
		String[] s = n.getValue().split("-");
        if (s.length == 0 || s.length > 2) return false;
        
        String lang = s[0];
        if (Collections.binarySearch(isoLanguages, lang, String.CASE_INSENSITIVE_ORDER) < 0) return false;
        
        if (s.length == 2)
        {
            String country = s[1];
            if (country != null && Collections.binarySearch(isoCountries, country, String.CASE_INSENSITIVE_ORDER) < 0) return false;
        }
    	
    	return true;
	}
}
