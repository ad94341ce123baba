/*
 * Pairs one cached object, which may be null, with a map from names to objects. putObject replaces
 * any earlier object under the same name, and getNamedObject returns null for unknown names.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;

/**
 * A cached object together with objects cached under names.
 */
class CosObjectEntry
{
    private CosObject object = null;

    private HashMap<ASName, CosObject> namedObjects;

    public CosObjectEntry(CosObject obj)
    {
        this.object = obj;
        namedObjects = new HashMap<ASName, CosObject>();
    }

    void putObject(ASName key, CosObject obj)
    {
        namedObjects.put(key, obj);
    }

    CosObject getNamedObject(ASName key)
    {
        return namedObjects.get(key);
    }

    CosObject getObject()
    {
        return object;
    }
}
