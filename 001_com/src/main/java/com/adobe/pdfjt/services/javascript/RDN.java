/*
 * Holds the attributes of a distinguished name and exposes them to scripts as 27 read-only string
 * properties. setRdnMap takes a map keyed by dotted OID strings, renames each key that oidMap
 * knows to its short attribute name, and keeps that map. Each getter looks up its short name in
 * the stored map and returns the string, or Undefined.instance when the attribute is absent. The
 * static scriptTable links each short name to its getter.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class RDN extends ESObject {

    /**
     * @exclude from public doc
     */
    private static final long serialVersionUID = -4944701406867873973L;

    /**
     * Starts empty, so every getter returns undefined until setRdnMap runs. After that call it is
     * the caller's own map object, not a copy.
     */
    private Map<String, String> rdnMap = new HashMap<String, String>();
    /**
     * Shared by all instances and filled once in the static block. Keys are short attribute names
     * and values are dotted OID strings; setRdnMap reads each pair from value back to key.
     */
    private static Map<String, String> oidMap = new HashMap<String, String>();
    static {
        // The 27 keys here match the 27 getters and the 27 scriptTable entries one for one. Adding
        // an attribute needs all three.
        oidMap.put("businessCategory", "2.16.840.1.113730.3.2.2");
        oidMap.put("c", "2.5.4.6");
        oidMap.put("cn", "2.5.4.3");
        oidMap.put("countryOfCitizenship", "1.3.6.1.5.5.7.9.4");
        oidMap.put("countryOfResidence", "1.3.6.1.5.5.7.9.5");
        oidMap.put("dateOfBirth", "1.3.6.1.5.5.7.9.1");
        oidMap.put("dc", "0.9.2342.19200300.100.1.25");
        oidMap.put("dnQualifier", "2.5.4.46");
        oidMap.put("e", "1.2.840.113549.1.9.1");
        oidMap.put("gender", "1.3.6.1.5.5.7.9.3");
        oidMap.put("generationQualifier", "2.5.4.44");
        oidMap.put("givenName", "2.5.4.42");
        oidMap.put("initials", "2.5.4.43");
        oidMap.put("l", "2.5.4.7");
        oidMap.put("name", "2.5.4.41");
        oidMap.put("nameAtBirth", "1.3.36.8.3.14");
        oidMap.put("o", "2.5.4.10");
        oidMap.put("ou", "2.5.4.11");
        oidMap.put("placeOfBirth", "1.3.6.1.5.5.7.9.2");
        oidMap.put("postalAddress", "2.5.4.16");
        oidMap.put("postalCode", "2.5.4.17");
        oidMap.put("pseudonym", "2.5.4.65");
        oidMap.put("serialNumber", "2.5.4.5");
        oidMap.put("sn", "2.5.4.4");
        oidMap.put("st", "2.5.4.8");
        oidMap.put("street", "2.5.4.9");
        oidMap.put("title", "2.5.4.12");
    }

    @Override
    public String getClassName() {
        return "RDN";
    }

    public Object getBusinessCategory() {
        String field = rdnMap.get("businessCategory");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    /**
     * Like every getter here, it returns the stored string as it is, with no trimming or case
     * change.
     */
    public Object getC() {
        String field = rdnMap.get("c");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getCn() {
        String field = rdnMap.get("cn");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getCountryOfCitizenship() {
        String field = rdnMap.get("countryOfCitizenship");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getCountryOfResidence() {
        String field = rdnMap.get("countryOfResidence");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    /**
     * The value comes back as the raw stored string; it is not parsed into a date.
     */
    public Object getDateOfBirth() {
        String field = rdnMap.get("dateOfBirth");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getDc() {
        String field = rdnMap.get("dc");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getDnQualifier() {
        String field = rdnMap.get("dnQualifier");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    /**
     * Reads key "e", which setRdnMap fills from the OID that oidMap pairs with "e".
     */
    public Object getE() {
        String field = rdnMap.get("e");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getGender() {
        String field = rdnMap.get("gender");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getGenerationQualifier() {
        String field = rdnMap.get("generationQualifier");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getGivenName() {
        String field = rdnMap.get("givenName");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getInitials() {
        String field = rdnMap.get("initials");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getL() {
        String field = rdnMap.get("l");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    /**
     * Reads only the "name" key, which comes from its own OID entry in oidMap. It does not fall
     * back to cn or any other attribute.
     */
    public Object getName() {
        String field = rdnMap.get("name");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getNameAtBirth() {
        String field = rdnMap.get("nameAtBirth");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getO() {
        String field = rdnMap.get("o");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getOu() {
        String field = rdnMap.get("ou");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getPlaceOfBirth() {
        String field = rdnMap.get("placeOfBirth");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getPostalAddress() {
        String field = rdnMap.get("postalAddress");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getPostalCode() {
        String field = rdnMap.get("postalCode");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getPseudonym() {
        String field = rdnMap.get("pseudonym");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    /**
     * Reads key "serialNumber" from the name's attributes; nothing here ties it to any other
     * object.
     */
    public Object getSerialNumber() {
        String field = rdnMap.get("serialNumber");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getSn() {
        String field = rdnMap.get("sn");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getSt() {
        String field = rdnMap.get("st");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    public Object getStreet() {
        String field = rdnMap.get("street");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    /**
     * Last of the 27 getters; all of them follow the same lookup-or-undefined pattern.
     */
    public Object getTitle() {
        String field = rdnMap.get("title");
        if (field != null)
            return field;
        else
            return Undefined.instance;
    }

    /**
     * Registers no functions and 27 read-only properties, one for each oidMap key. Insertion order
     * does not matter because the table is a HashMap.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(RDN.class.getSimpleName() + ".class",

    new HashMap<String, Function>(0) {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;
    }, new HashMap<String, Property>() {

        /**
         * @exclude from public doc
         */
        private static final long serialVersionUID = 1L;

        {
            put("placeOfBirth", new Property(RDN.class, "placeOfBirth", "getPlaceOfBirth", null, null, false, false));
            put("o", new Property(RDN.class, "o", "getO", null, null, false, false));
            put("pseudonym", new Property(RDN.class, "pseudonym", "getPseudonym", null, null, false, false));
            put("e", new Property(RDN.class, "e", "getE", null, null, false, false));
            put("cn", new Property(RDN.class, "cn", "getCn", null, null, false, false));
            put("ou", new Property(RDN.class, "ou", "getOu", null, null, false, false));
            put("countryOfCitizenship", new Property(RDN.class, "countryOfCitizenship", "getCountryOfCitizenship", null, null, false, false));
            put("generationQualifier", new Property(RDN.class, "generationQualifier", "getGenerationQualifier", null, null, false, false));
            put("nameAtBirth", new Property(RDN.class, "nameAtBirth", "getNameAtBirth", null, null, false, false));
            put("serialNumber", new Property(RDN.class, "serialNumber", "getSerialNumber", null, null, false, false));
            put("countryOfResidence", new Property(RDN.class, "countryOfResidence", "getCountryOfResidence", null, null, false, false));
            put("title", new Property(RDN.class, "title", "getTitle", null, null, false, false));
            put("street", new Property(RDN.class, "street", "getStreet", null, null, false, false));
            put("initials", new Property(RDN.class, "initials", "getInitials", null, null, false, false));
            put("dateOfBirth", new Property(RDN.class, "dateOfBirth", "getDateOfBirth", null, null, false, false));
            put("givenName", new Property(RDN.class, "givenName", "getGivenName", null, null, false, false));
            put("postalCode", new Property(RDN.class, "postalCode", "getPostalCode", null, null, false, false));
            put("l", new Property(RDN.class, "l", "getL", null, null, false, false));
            put("st", new Property(RDN.class, "st", "getSt", null, null, false, false));
            put("c", new Property(RDN.class, "c", "getC", null, null, false, false));
            put("gender", new Property(RDN.class, "gender", "getGender", null, null, false, false));
            put("dc", new Property(RDN.class, "dc", "getDc", null, null, false, false));
            put("businessCategory", new Property(RDN.class, "businessCategory", "getBusinessCategory", null, null, false, false));
            put("name", new Property(RDN.class, "name", "getName", null, null, false, false));
            put("sn", new Property(RDN.class, "sn", "getSn", null, null, false, false));
            put("dnQualifier", new Property(RDN.class, "dnQualifier", "getDnQualifier", null, null, false, false));
            put("postalAddress", new Property(RDN.class, "postalAddress", "getPostalAddress", null, null, false, false));
        }
    });

    @Override
    protected ScriptTable getScriptTable() {
        // Gives the ESObject base the table it uses to resolve property reads for this class.
        return scriptTable;
    }

    /**
     * @exclude from public doc
     */
    @Override
    public Object get(java.lang.String name, Scriptable start) {
        // Only delegates, so attribute reads go through the base lookup and the getters named in
        // scriptTable.
        return super.get(name, start);
    }

    /**
     * Walks every oidMap entry. When rdn_map has that entry's OID as a key, the value is moved
     * under the short name and the OID key is removed. The loop iterates oidMap rather than
     * rdn_map, so the puts and removes on rdn_map do not disturb the iteration. Keys that are not
     * listed OIDs stay as they are and are reachable only through getRdnMap.
     */
    void setRdnMap(Map<String, String> rdn_map) {
        Set<Entry<String, String>> set = oidMap.entrySet();
        Iterator<Entry<String, String>> it = set.iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String oid = entry.getValue();
            // A null result means the OID is absent, and the map is left alone for that entry.
            String field = rdn_map.get(oid);
            if (field != null) {
                // If rdn_map already held the short name as a key, the value from the OID key
                // overwrites it.
                rdn_map.put(entry.getKey(), field);
                rdn_map.remove(oid);
            }
        }

        // Stores the caller's map object itself, so later changes the caller makes to it show up
        // in the getters.
        rdnMap = rdn_map;
    }

    Map<String, String> getRdnMap() {
        // Returns the live map, not a copy. Changing it changes what the getters return.
        return rdnMap;
    }

} //public class RDN
