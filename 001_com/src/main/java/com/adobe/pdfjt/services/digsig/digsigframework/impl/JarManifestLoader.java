package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import java.net.JarURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.jar.Attributes;

/**
 * This class just implements the singleton pattern
 */
public class JarManifestLoader {
    public String getRevNumber() {
        return revNumber;
    }

    public String getDate() {
        return date;
    }

    /**
     * Holder class, which holds the singleton instance for class JarManifestLoader.
     *
     */
    private static class InstanceHolder {
        /**
         * The instance is created on the first getInstance call, and class initialization makes
         * that happen only once across threads.
         */
        private static final JarManifestLoader INSTANCE = new JarManifestLoader();
    }

    /**
     * Returns the singleton instance for this class.
     *
     * @return the singleton instance for this class.
     */
    public static JarManifestLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Set the default rev number.
     */
    private String revNumber = "0.0";

    /**
     * Build date read from the manifest.
     */
    private String date = null;

    /**
     * No public constructor since this implements singleton pattern.
     */

    private JarManifestLoader() {
        // Defaults stay in place when no manifest attributes are found.
        loadManifestAttributes();
    }

    private void loadManifestAttributes() {
        Attributes att = getManifestAttributes();
        if (null != att) {
            for (Map.Entry<Object, Object> oneEntry : att.entrySet()) {
                Attributes.Name name = (Attributes.Name) oneEntry.getKey();
                if (name.toString().equals("Implementation-Version")) {
                    revNumber = (String) oneEntry.getValue();
                }
                if (name.toString().equals("BuildDate")) {
                    date = (String) oneEntry.getValue();
                }
            }
        }
    }

    private Attributes getManifestAttributes() {
        try {
          // The manifest is found through the jar that holds this class file. When the class is
          // loaded from a directory, the attributes are null.
          URL resource = getClass().getResource("/com/adobe/pdfjt/services/digsig/digsigframework/impl/SignatureHandlerPPKLite.class");

          if(!(resource.toString().startsWith("jar")))
          {
              return null;
          }

          Map<String, Attributes> entries = ((JarURLConnection)resource.openConnection()).getManifest().getEntries();
          Attributes att = null;

          // The per-entry section "pdfservices.jar" is preferred. "pdfservices_security.jar" is
          // read only when the first section is absent.
          att = entries.get("pdfservices.jar");

          if(null == att)
          {
              att = entries.get("pdfservices_security.jar");
          }
          return att;

        } catch (Exception e) {
            // A missing resource or an unreadable manifest also lands here. revNumber then stays
            // "0.0" and date stays null.
            return null;
        }
    }
}
