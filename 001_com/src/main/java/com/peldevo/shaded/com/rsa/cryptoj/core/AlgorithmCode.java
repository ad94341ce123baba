package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Holds an integer code that identifies a cryptographic algorithm within this library, together with whether that
 * algorithm is enabled.
 * 
 */
public class AlgorithmCode
{
    /**
     * Each name gives the value in decimal: 0x104 is 260, 0x10B is 267 and 0x162 is 354.
     */
    public static final int CODE_1 = 0x1;
    public static final int CODE_260 = 0x104;
    public static final int CODE_261 = 0x105;
    public static final int CODE_262 = 0x106;
    public static final int CODE_263 = 0x107;
    public static final int CODE_264 = 0x108;
    public static final int CODE_265 = 0x109;
    public static final int CODE_266 = 0x10A;
    public static final int CODE_267 = 0x10B;
    public static final int CODE_354 = 0x162;

    /**
     * Both fields are final, so an instance never changes. There is no equals override, so two
     * instances with the same code compare unequal.
     */
    private final int code;
    private final boolean enabled;

    /**
     * Creates a new AlgorithmCode for a given integer.
     * 
     * @param code
     *            the Integer to associate with the algorithm
     * @param enabled
     *            whether the algorithm is enabled
     */
    public AlgorithmCode(int code,
                         boolean enabled)
    {
        this.code = code;
        this.enabled = enabled;
    }

    /**
     * Returns the Integer code for this algorithm.
     * 
     * @return the Integer code for this algorithm.
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Returns whether the algorithm is enabled (may be used).
     * 
     * @return whether the algorithm is enabled (may be used).
     */
    public boolean isEnabled()
    {
        return enabled;
    }
}
