/*
 * Holds the level, self-test listener and jar file handed to its constructor and returns them
 * through the ModuleProperties getters; nothing in the class changes them after construction.
 */
package com.peldevo.shaded.com.rsa.cryptoj.jcm;

import com.peldevo.shaded.com.rsa.crypto.ModuleProperties;
import com.peldevo.shaded.com.rsa.crypto.SelfTestEventListener;

import java.io.File;

public class JavaModuleProperties implements ModuleProperties {
    private File jarFile;
    private int level;
    private SelfTestEventListener listener;

    public JavaModuleProperties(int level, SelfTestEventListener listener, File jarFile) {
        this.level = level;
        this.listener = listener;
        this.jarFile = jarFile;
    }

    @Override
    public File getJarFile() {
        return this.jarFile;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public SelfTestEventListener getListener() {
        return this.listener;
    }
}
