/*
 * Keeps a CosObjectEntry for each object number, holding a repaired object and objects stored by
 * name under a dictionary's number. getEntry and getObject return null whenever the document has
 * its repair list switched off. remap rekeys the whole table after objects are renumbered.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache of repaired objects and of named entries, keyed by object number.
 */
class CosObjectCache
{
    private HashMap<Integer, CosObjectEntry> entries = new HashMap<Integer, CosObjectEntry>();

    private CosDocument document;

    public CosObjectCache(CosDocument doc)
    {
        this.document = doc;
    }

    /**
     * Keyed by the dictionary's object number. If no entry exists yet, one is created with no main
     * object, and a later cacheObject call for that key then leaves it unchanged.
     */
    void putEntry(CosDictionary dict, ASName name, CosObject obj)
    {
        Integer key = Integer.valueOf(dict.getObjNum());

        CosObjectEntry entry = entries.get(key);
        if (entry == null)
        {
            entry = new CosObjectEntry(null);
            entries.put(key, entry);
        }

        entry.putObject(name, obj);
    }

    void cacheObject(Integer key, CosObject obj)
    {

        // Don't allow null objects to be cached up
        if (obj == null)
            return;

        CosObjectEntry entry = entries.get(key);
        if (entry == null)
        {
            entry = new CosObjectEntry(obj);
            entries.put(key, entry);
            // The object is marked repaired only when it becomes the cached object; if an entry
            // already exists for the key, it is kept and obj is not marked.
            obj.setRepaired(true);
        }

    }

    boolean contains(Integer key)
    {
        return entries.containsKey(key);
    }

    CosObject getEntry(Integer key, ASName name)
    {
        if (!document.isUseRepairList())
            return null;

        CosObjectEntry entry = entries.get(key);
        if (entry == null)
            return null;

        return entry.getNamedObject(name);
    }

    CosObject getObject(Integer key)
    {
        if (!document.isUseRepairList())
            return null;

        CosObjectEntry entry = entries.get(key);
        if (entry == null)
            return null;

        return entry.getObject();
    }

    void clear()
    {
        entries.clear();
    }

    /**
     * Re-map the cache for re-numbering operation.
     * 
     * @param objNumMap
     *            objNumMap the mapping of old object number to new object
     *            number
     */
    void remap(HashMap<Integer, Integer> objNumMap)
    {
        // Builds a new map from the mapping. Old numbers that have no entry are stored as null
        // under their new number, and entries whose number is absent from objNumMap are dropped.
        Iterator itr = objNumMap.entrySet().iterator();
        HashMap<Integer, CosObjectEntry> newEntries = new HashMap<Integer, CosObjectEntry>();
        while (itr.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry) itr.next();
            Integer oldNum = (Integer) mapEntry.getKey();
            Integer newNum = (Integer) mapEntry.getValue();
            CosObjectEntry coe = entries.get(oldNum);
            newEntries.put(newNum, coe);
        }
        entries.clear();
        entries = newEntries;
    }

}
