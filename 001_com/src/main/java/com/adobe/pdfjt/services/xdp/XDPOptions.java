package com.adobe.pdfjt.services.xdp;

/**
 * Represents those portions of an XDP document that can be included when
 * writing the XDP document out.
 */
public class XDPOptions
{
    int bits = 0;

    /**
     * Creates a new XDPOptions object.
     * 
     * @param options The options to be put into the result.
     */
    XDPOptions(XDPOptions options)
    {
        if (options == null)
        {
            bits = 0;
        }
        else
        {
            bits = options.bits;
        }
    }

    /**
     * Creates a new XDPOptions object.
     * 
     * @param bits The internal value of the object.
     */
    XDPOptions(int bits)
    {
        this.bits = bits;
    }

    /**
     * Checks whether this object contains all bits of the given options.
     * 
     * @param x The object to be checked.
     * @return True if this object contains the bits in x, false otherwise.
     */
    public boolean contains(XDPOptions x)
    {
        return ((bits & x.bits) == x.bits);
    }

    /**
     * Access internal representation of this object.
     * 
     * @return The internal bits of this object.
     */
    public int getBitSet()
    {
        return bits;
    }
}
