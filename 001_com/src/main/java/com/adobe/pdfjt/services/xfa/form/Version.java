/*
 * Double constants for version numbers from 1.0 up to 3.3. PLUGIN_LATEST_VERSION equals the 3.3
 * constant and has to be moved if a higher constant is added.
 */
package com.adobe.pdfjt.services.xfa.form;

public final class Version
{
    public static final double PLUGIN_VERSION_1 = 1.0;
    public static final double PLUGIN_VERSION_1_1 = 1.1;
    public static final double PLUGIN_VERSION_1_2 = 1.2;
    public static final double PLUGIN_VERSION_2_0 = 2.0;
    public static final double PLUGIN_VERSION_2_1 = 2.1;
    public static final double PLUGIN_VERSION_2_5 = 2.5;
    public static final double PLUGIN_VERSION_2_6 = 2.6;
    public static final double PLUGIN_VERSION_2_8 = 2.8;
		public static final double PLUGIN_VERSION_3_0 = 3.0;
		public static final double PLUGIN_VERSION_3_3 = 3.3;
		public static final double PLUGIN_LATEST_VERSION = PLUGIN_VERSION_3_3;
}
