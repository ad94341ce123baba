/*
 * Validates XMP integer values by parsing them as a Java int, with range rules for a few named
 * properties. The one-argument isValid is the general check. When its flag is set, the
 * two-argument form switches to a narrower check that accepts only listed properties in the TIFF
 * namespace.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

class XMPInteger extends XMPSimpleType {

    private static XMPInteger instance = new XMPInteger();
	
	private XMPInteger() {
	}
	
	public static XMPInteger getInstance()
	{
		return instance;
	}
	
    public boolean isValid(MetadataUsageTreeNode n)
    {
    	if (!super.isValid(n)) return false;
        String s = n.getValue();
        Integer value;
        try
        {
            // Anything Integer.valueOf rejects fails, including digits outside the int range.
            value = Integer.valueOf(s);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        
        // special case for PS:Urgency
        if (n.getUri() != null && n.getUri().equalsIgnoreCase("http://ns.adobe.com/photoshop/1.0/") &&
            n.getName() != null &&  n.getName().equals("Urgency"))
        {
            return (value >= 1 && value <= 8);
        }
        
        return true;
    }	

    @Override
    public boolean isValid(MetadataUsageTreeNode n, boolean readExif)
    {
        // XMPBasicTypeValidator passes its minimal-validation flag here; when the flag is false,
        // the general check applies.
        if (!readExif)
        {
            return isValid(n);
        }
        
        if (!super.isValid(n)) return false;

        String value = n.getValue();
        
        if (n.getUri() != null && n.getUri().equalsIgnoreCase("http://ns.adobe.com/tiff/1.0/"))
        {
            if (n.getName() == null) return false;
            
            if (n.getName().equals("Compression"))
            {
            }
            
            // Orientation must parse and lie between 1 and 8; a non-number fails.
            if (n.getName().equals("Orientation"))
            {
                try
                {
                    Integer iv = Integer.valueOf(value);
                    return (iv >= 1 && iv <= 8);
                }
                catch (NumberFormatException e)
        		{
        			return false;
        		}
            }

            if (n.getName().equals("PhotometricInterpretation"))
            {
                return "2".equals(value) || "6".equals(value);
            }
            
            if (n.getName().equals("PlanarConfiguration"))
            {
                return "1".equals(value) || "2".equals(value);
            }
            
            if (n.getName().equals("ResolutionUnit"))
            {
                return "2".equals(value) || "3".equals(value);
            }
            
            if (n.getName().equals("YCbCrPositioning"))
            {
                return "1".equals(value) || "2".equals(value);
            }
            
        }
    	// Reaching this line means the node is not one of the listed TIFF properties with an
    	// accepted value, so the flagged check rejects it even if it parses as an integer.
    	return false;
    }	

}
