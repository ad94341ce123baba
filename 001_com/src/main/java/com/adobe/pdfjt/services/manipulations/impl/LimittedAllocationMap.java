package com.adobe.pdfjt.services.manipulations.impl;

import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.utils.PDFCosObjectRefAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map that is divided into multiple maps.
 * <br/>
 * Each map holds a limited number of entries.
 * <br/>
 * When a map runs full, 
 * a new map is added and the code switches over to it.
 */
public class LimittedAllocationMap {
	/**
	 *  The initial capacity of each map.
	 */
	private static int initialCapacity = 64065;
	/**
	 * With this load factor the initial capacity rounds up to a 65536-slot table whose resize
	 * threshold is about 65536 * 0.999 = 65470. That is above 64000, so a map is never rehashed
	 * before it counts as full.
	 */
	private static int maxEntriesPerMap = 64000;
	
	/**
	 * The load factor of each map.
	 */
	private static float loadFactor = (float) 0.999;
	
	/**
	 * All the maps in this table.
	 */
	private ArrayList<HashMap<PDFCosObjectRefAdapter, PDFCosObjectRefAdapter>> maps = new ArrayList<HashMap<PDFCosObjectRefAdapter, PDFCosObjectRefAdapter>>(); 

	/**
	 * For the full table, the size is the sum of the size of all the current maps.
	 */
	public int size() {
		// Sums every map, so no entry is missed after the switch to a newer map.
		if (maps.isEmpty()) {
			return 0;
		}
		int sum = 0;
		for (int i=0; i<maps.size(); i++) {
			sum += maps.get(i).size();
		}
		return sum;
	}
	
	/**
	 * For the full table, just check every subtable.
	 */
	public boolean isEmpty() {
		if (maps.isEmpty()) {
			return true;
		}
		for (int i=0; i<maps.size(); i++) {
			if (!maps.get(i).isEmpty()) {
				return false;
			}
		}
	    return true;

	}
	
	/**
	 * For the full table, just check every subtable.
	 */
    public boolean containsKey(PDFCosObject cosObj) {
		if (maps.isEmpty()) {
			return false;
		}
		PDFCosObjectRefAdapter key = PDFCosObjectRefAdapter.newInstance(cosObj);
		for (int i=0; i<maps.size(); i++) {
			if (maps.get(i).containsKey(key)) {
				return true;
			}
		}
	    return false;
	}

	/**
	 * For the full table, just check every subtable.
	 */
	public boolean containsValue(PDFCosObject cosObj) {
		if (maps.isEmpty()) {
			return false;
		}
		PDFCosObjectRefAdapter value = PDFCosObjectRefAdapter.newInstance(cosObj);
		for (int i=0; i<maps.size(); i++) {
			if (maps.get(i).containsValue(value)) {
				return true;
			}
		}
	    return false;
	}
	
	/**
	 * For the full table, just check every subtable.
	 * 
	 * @return
	 * the value, if found
	 * null, otherwise
	 */
	public Object get(PDFCosObject cosObj) {
		if (maps.isEmpty()) {
			return null;
		}
		PDFCosObjectRefAdapter key = PDFCosObjectRefAdapter.newInstance(cosObj);
		// Maps are searched oldest first, and the first match wins.
		for (int i=0; i<maps.size(); i++) {
			PDFCosObjectRefAdapter value = 
					maps.get(i).get(key);
			if (value != null) {
				// The stored adapter is unwrapped, so callers get the object and not the adapter.
				return value.getObject();
			}
		}
	    return null;
	}
	
    /**
     * The first map is created lazily. The return value is the previous object for the key, or
     * null if there was none.
     */
    public Object put(PDFCosObject obj, PDFCosObject value) {
    	if (maps.isEmpty()) {
    		maps.add(createMap());
    	}
    	HashMap<PDFCosObjectRefAdapter, PDFCosObjectRefAdapter> topMap = maps.get(maps.size()-1);
    	// A map is full at exactly maxEntriesPerMap entries. New keys go to the newest map, and a key
    	// already held by an older map is updated in that map.
    	PDFCosObjectRefAdapter key = PDFCosObjectRefAdapter.newInstance(obj);
    	for (int i=0; i<maps.size(); i++) {
    		if (maps.get(i).containsKey(key)) {
    			topMap = maps.get(i);
    			break;
    		}
    	}
    	if (topMap.size() >= maxEntriesPerMap && !topMap.containsKey(key)) {
    		HashMap<PDFCosObjectRefAdapter, PDFCosObjectRefAdapter> newMap = createMap();
    		maps.add(newMap);
    		topMap = maps.get(maps.size()-1);
    	}
    	// The previous value is looked up across all maps, not only the top one.
    	Object ret = this.get(obj);
    	// Fresh adapters are stored. Later lookups build their own adapter, so matching depends on
    	// the adapter's equals and hashCode.
    	topMap.put(
    			PDFCosObjectRefAdapter.newInstance(obj), 
    			PDFCosObjectRefAdapter.newInstance(value));
    	return ret;
	}
    
    private HashMap<PDFCosObjectRefAdapter, PDFCosObjectRefAdapter> createMap() {
    	return new HashMap<PDFCosObjectRefAdapter, PDFCosObjectRefAdapter>(initialCapacity, loadFactor);
    }
    
    public String toString() {
    	StringBuilder b = new StringBuilder();
    	b.append("########## LimitedAllocationMap" + "\n");
    	// Within each map, entries print in HashMap iteration order, not insertion order.
    	for (int i=0; i<maps.size(); i++) {
    		b.append("@@@@@ Map #" + i + "\n");
    		HashMap<PDFCosObjectRefAdapter, PDFCosObjectRefAdapter> m = maps.get(i);
    		
    		Iterator<Map.Entry<PDFCosObjectRefAdapter, PDFCosObjectRefAdapter>> iterator = m.entrySet().iterator();
    		while (iterator.hasNext()) {
    			Map.Entry<PDFCosObjectRefAdapter, PDFCosObjectRefAdapter> e = iterator.next();
    			b.append(e.getKey().hashCode());
    			b.append(", ");
    			b.append(e.getKey());
    			b.append(", ");
    			b.append(e.getValue());
    			b.append("\n");
    		}
    	}
    	b.append("###############");
    	return b.toString();
    }

}
