package com.adobe.pdfjt.services.xdp;

/**
 * Represents those portions of an XDP document that can be included when
 * writing the XDP document out.
 */
public final class XDPOptionsSet extends XDPOptions
{
    public static final XDPOptions kTemplate = new XDPOptions(0x01);
    public static final XDPOptions kDatasets = new XDPOptions(0x02);
    public static final XDPOptions kConfig = new XDPOptions(0x04);
    public static final XDPOptions kXfdf = new XDPOptions(0x08);
    public static final XDPOptions kSourceSet = new XDPOptions(0x10);
    public static final XDPOptions kLocaleSet = new XDPOptions(0x20);
    // This value means we export the full XFA stream.
    static final XDPOptions kFullXFA = new XDPOptions(0x40);

    /// All value means all bits are set.
    public static final XDPOptions kAll = new XDPOptions(kTemplate.bits |
                                                         kDatasets.bits |
                                                         kConfig.bits |
                                                         kXfdf.bits |
                                                         kSourceSet.bits |
                                                         kLocaleSet.bits |
                                                         kFullXFA.bits);

    /**
     * Creates a new XDPOptions object.
     * 
     * @param options The options to be put into the result.
     */
    private XDPOptionsSet(XDPOptions options)
    {
        super(options);
    }

    /**
     * Creates a new XDPOptions object.
     * 
     * @param bits The internal value of the object.
     */
    private XDPOptionsSet(int bits)
    {
        super(bits);
    }

    /**
     * Creates a new XDPOptionsSet.
     *
     * @param options the initial set of options.
     * @return a new XDPOptionsSet.
     */
    public static XDPOptionsSet newInstance(XDPOptions options)
    {
        return new XDPOptionsSet(options);
    }

    /**
     * Creates a new XDPOptionsSet with no options set.
     *
     * @return a new XDPOptionsSet
     */
    public static XDPOptionsSet newInstance()
    {
        return new XDPOptionsSet(0);
    }

    /**
     * Sets the options in the XDPOptionsSet to the specified options.
     *
     * @param options the options to set.
     */
    public void set(XDPOptions options)
    {
        bits = options.bits;
    }

    /**
     * This is like bit-wise or, it enables the given options.
     * 
     * @param x the options to enable.
     */
    public void enable(XDPOptions x)
    {
        bits |= x.bits;
    }

    /**
     * This is like bit-wise and ~, it disables the given options.
     * 
     * @param x the options to disable.
     */
    public void disable(XDPOptions x)
    {
        bits &= ~x.bits;
    }
}
