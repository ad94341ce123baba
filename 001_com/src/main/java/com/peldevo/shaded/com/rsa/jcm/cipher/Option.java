/*
 * Five distinct constants, compared by identity; the private constructor means no other instances
 * can exist.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public final class Option
{
    public static final Option OPTION_ONE;
    public static final Option OPTION_TWO;
    public static final Option OPTION_THREE;
    public static final Option OPTION_FOUR;
    public static final Option OPTION_FIVE;
    
    private Option() {
    }
    
    static {
        // Each constant is created once, when the class is initialized.
        OPTION_ONE = new Option();
        OPTION_TWO = new Option();
        OPTION_THREE = new Option();
        OPTION_FOUR = new Option();
        OPTION_FIVE = new Option();
    }
}
