package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.services.sanitization.SanitizationOptions;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Internal class SanitizationContext: it holds the options, the resource usage, the hidden content manager and the
 * image optimizer used during sanitization.
 */
public class SanitizationContext
{


    // sanitizationOptions which is used to store the information required for sanitization
    private SanitizationOptions options = null;

    // resource names used per resource dictionary, grouped by resource type
    private Map<CosObject, Map<ASName, Set<ASName>>> resourceUsage = null;

    // a helper class used to handle the hidden content
    private HiddenContentManager hiddenContent = null;

    // a helper class used to optimize the image
    private ImageOptimizer imageOptimizer = null;

    ImageOptimizer getImageOptimizer()
    {
        return imageOptimizer;
    }

    /**
     * The image optimizer always exists. Resource usage stays null until the first name is
     * recorded.
     */
    public SanitizationContext(final SanitizationOptions options)
    {
        this.options = options;
        imageOptimizer = new ImageOptimizer();
    }

    SanitizationOptions getOptions()
    {
        return options;
    }

    Map<CosObject, Map<ASName, Set<ASName>>> getResourceUsage()
    {
        return resourceUsage;
    }

    void recordResourceName(final CosObject resObj, final ASName resType,
            final ASName resName)
    {
        if (resourceUsage == null) {
            // Keys are compared by identity, so two distinct resource dictionaries with equal
            // contents are tracked separately.
            resourceUsage = new IdentityHashMap<CosObject, Map<ASName, Set<ASName>>>();
        }

        Map<ASName, Set<ASName>> typeMap = resourceUsage.get(resObj);
        if (typeMap == null) {
            // Resource types are also keyed by identity. Names inside a type use a HashSet and are
            // compared with equals.
            typeMap = new IdentityHashMap<ASName, Set<ASName>>();
        }

        Set<ASName> nameSet = typeMap.get(resType);
        if (nameSet == null) {
            nameSet = new HashSet<ASName>();
        }

        nameSet.add(resName);
        // The maps are stored back every time so that newly created ones get attached; adding the
        // same name twice has no effect.
        typeMap.put(resType, nameSet);
        resourceUsage.put(resObj, typeMap);
    }

    /**
     * The page sanitizer sets this for each page and clears it once the page is finished.
     */
    void setHiddenContent(final HiddenContentManager hiddenContent)
    {
        this.hiddenContent = hiddenContent;
    }

    HiddenContentManager getHiddenContent()
    {
        return hiddenContent;
    }

}
