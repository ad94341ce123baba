package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class XMPGPSCoordinate extends XMPSimpleType {

    /**
     * The anchors make find() match the whole value, e.g. "12,34.56N": one to three digits, a comma,
     * two digits, then a comma and two digits or a period and one or more digits, and a direction letter.
     */
    private final static Pattern coordinatePattern = Pattern.compile("^[0-9]{1,3}\\,[0-9][0-9](\\,[0-9][0-9]|\\.[0-9]+)[N|S|E|W]$");

    private static XMPGPSCoordinate instance = new XMPGPSCoordinate();
	
	private XMPGPSCoordinate() {
	}
	
	
	public static XMPGPSCoordinate getInstance()
	{
		return instance;
	}
	
    @Override
    public boolean isValid(MetadataUsageTreeNode n)
    {
		if (!super.isValid(n)) return false;

		String value = n.getValue();

		Matcher matcher = coordinatePattern.matcher(value);
		final boolean result = matcher.find();
		return result;
    }

}
