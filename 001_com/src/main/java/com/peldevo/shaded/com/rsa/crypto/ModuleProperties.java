package com.peldevo.shaded.com.rsa.crypto;

import java.io.File;

/**
 * Retrieves module properties.
 *
 */
public interface ModuleProperties
{

    /**
     * These are the values returned by getLevel(): 2 for the native module and 1 for the Java one.
     * No other level is defined here.
     */
    public final static int NATIVE_MODULE_PROPERTIES = 2;
    public final static int JAVA_MODULE_PROPERTIES = 1;
    
    /**  
     * Get the File of the JAR, if available.
     * @return the JAR file, or null
     */
    public File getJarFile();

    /**
     * Get the level of module this represents.
     * @return level of the module properties object (1 to Java, 2 to Native)
     */
    public int getLevel();

    /**
     * Get the self test listener.
     * <p>
     * @return the self test event listener
     */
    public SelfTestEventListener getListener();

}
