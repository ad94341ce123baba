/*
 * Holds the attributes of one entry of the JavaScript API table as JSMesh reads it, one field per
 * spreadsheet column. Most setters store what they are given; setAccess, setType and
 * setPrivTriggers instead turn cell text or nested pairs into enum values. Fields typed Object
 * receive a Boolean when JSMesh saw "1" or "0" in the cell and the cell text as a String
 * otherwise, so readers must handle both types. Unset fields stay null, apart from access, type
 * and privTriggers, which start as READWRITE, OTHER and an empty set.
 */
package com.adobe.pdfjt.services.javascript.jsmesh;

import java.util.HashSet;
import java.util.Set;

public class JSMeshRow {

    /**
     * Text of column 1 as read; JSMesh keys its maps by this text with any "Net" prefix removed,
     * but the row keeps it unchanged.
     */
    String name;

    public enum Access {
        READ, WRITE, READWRITE
    }

    /**
     * Stays READWRITE when the access cell is missing, empty, or starts with neither 'W' nor 'R'.
     */
    Access access = Access.READWRITE;
    /**
     * Like the other Object fields here, holds Boolean.TRUE or Boolean.FALSE for a "1" or "0"
     * cell, the cell text otherwise, and null if the cell is absent.
     */
    Object deprecated;
    Object undocumented;
    Object pref;

    public enum PrivTriggers {

        READAPPINIT, READAPPCALC, READDOCOPEN, READPAGEOPEN, WRITEAPPINIT, WRITEAPPCALC, WRITEDOCOPEN, WRITEPAGEOPEN, OTHER
    }

    /**
     * Filled only by setPrivTriggers and never cleared, so a second call adds to the triggers
     * already present; the set keeps each trigger once.
     */
    Set<PrivTriggers> privTriggers = new HashSet<PrivTriggers>();

    public enum Type {

        STRING, NUMBER, BOOLEAN, OTHER
    }

    /**
     * Stays OTHER unless setType recognises the cell text.
     */
    Type type = Type.OTHER;
    String element;
    /**
     * Column 9. JSMesh uses it as the map key for three-part names such as Obj.method().param, and
     * forces it to 9 for Doc.print().printParams.
     */
    Integer index;
    Object optional;
    /**
     * Named defaultVal because default is a reserved word in Java; read and written through
     * getDefault and setDefault.
     */
    Object defaultVal;
    Object restrictedVal;
    Object forceDefault;
    String exclusionVal;
    String safePath;
    Object fs;
    /**
     * JSMesh parses this with Integer.valueOf, so a non-numeric cell stops the whole parse rather
     * than leaving the field null.
     */
    Integer stringBufferSize;
    /**
     * Both come from Double.valueOf on columns 18 and 19; null when those cells are absent.
     */
    Double numberMaxValue, numberMinValue;
    String requiredRights;
    Object allowedFromEmbeddedScript;
    Object allowedFromAcrobat;
    String targetDoc;
    String url;
    String dns;
    String fileSys;
    Object debug;
    Object database;
    Object media;
    Object chrome;
    Object ui;
    Object trust;
    Object infoDisclosure;
    Object persistence;
    Object docAppear;
    Object mail;
    Object xDoc;
    String docName;
    Object rhino;
    String notes;
    // Namespace entries
    private String xmlns, xmlnsO, xmlnsX, xmlnsSS, xmlnsHtml;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSMeshRow.Access getAccess() {
        return access;
    }

    /**
     * Looks only at the first one or two characters, case-sensitively: "W" or "Write" gives WRITE,
     * "RW" gives READWRITE, and "R" or "Read" gives READ because the second letter 'e' is not 'W'.
     * Lowercase text such as "rw" matches neither branch and keeps the current value.
     */
    public void setAccess(String val) {
        if (val == null || val.length() == 0) {
            return;
        }
        if (val.charAt(0) == 'W') {
            access = Access.WRITE;
        }
        if (val.charAt(0) == 'R') {
            if (val.length() > 1 && val.charAt(1) == 'W') {
                access = Access.READWRITE;
            } else {
                access = Access.READ;
            }
        }
    }

    public Object getDeprecated() {
        return deprecated;
    }

    public void setDeprecated(Object deprecated) {
        this.deprecated = deprecated;
    }

    public Object getUndocumented() {
        return undocumented;
    }

    public void setUndocumented(Object undocumented) {
        this.undocumented = undocumented;
    }

    public Object getPref() {
        return pref;
    }

    public void setPref(Object pref) {
        this.pref = pref;
    }

    /**
     * Takes the groups built by JSMesh.parseNestedPairs, where group 0 lists read triggers and
     * group 1 write triggers; further groups add nothing. Within a group, slots are read in pairs,
     * and each pair is judged by the upper-cased first letter of both halves: D/O is doc open, P/O
     * page open, A/I app init, A/C app calc. Any other pair adds nothing, and OTHER is never added
     * here.
     */
    public void setPrivTriggers( String[][] val)
    {
        if(val==null || val.length <=0) {
            return;
        }
        for (int i = 0; i< val.length;i++) {
            if (val[i] == null || val[i].length <=0) {
                continue;
            }
            // Stopping before the last slot keeps j+1 in bounds when a group has an odd length.
            for (int j = 0; j<val[i].length - 1;j=j+2) {
                // Null slots appear when parseNestedPairs met an item without "/", since it sizes
                // each group for two entries per item.
                if ( val[i][j] == null
                    || val[i][j+1] == null) {
                    continue;
                }
                char letter1 = val[i][j].toUpperCase().charAt(0);
                char letter2 = val[i][j+1].toUpperCase().charAt(0);
                
                // Example: {{"doc","open","app","calc"},{"page","open"}} yields READDOCOPEN,
                // READAPPCALC and WRITEPAGEOPEN.
                switch (letter1) {
                       case 'D':
                           if (letter2 == 'O') {
                                if (i == 0) {
                                    privTriggers.add(PrivTriggers.READDOCOPEN);
                                } //end if (i == 0)
                                if (i == 1) {
                                    privTriggers.add(PrivTriggers.WRITEDOCOPEN);
                                } //end if (i == 1)
                           } //end if (letter2 == 'O')
                           break;
                       case 'P':
                           if (letter2 == 'O') {
                                if (i == 0) {
                                    privTriggers.add(PrivTriggers.READPAGEOPEN);
                                } //end if (i == 0)
                                if (i == 1) {
                                    privTriggers.add(PrivTriggers.WRITEPAGEOPEN);
                                } //end if (i == 1)
                           } //end if (letter2 == 'O')
                           break;
                       case 'A':
                           switch (letter2) {
                               case 'I':
                                    if (i == 0) {
                                        privTriggers.add(PrivTriggers.READAPPINIT);
                                    } //end if (i == 0) 
                                if (i == 1) {
                                    privTriggers.add(PrivTriggers.WRITEAPPINIT);
                                } //end if (i == 1)
                                break;
                            case 'C':
                                if (i == 0) {
                                    privTriggers.add(PrivTriggers.READAPPCALC);
                                } //end if (i == 0) 
                                if (i == 1) {
                                    privTriggers.add(PrivTriggers.WRITEAPPCALC);
                                } //end if (i == 1)
                                break;
                           } //end switch (letter2)
                           break;
                       default:
                           break;                                         
                    } //end switch (letter1)
            } //end for (int j = 0; j<val[i].length - 1;j=j+2)
        } //end for (int i = 0; i< val.length;i++)
    }

    public JSMeshRow.Type getType() {
        return type;
    }

    /**
     * Matched case-insensitively; null or unrecognised text keeps the current type, so a fresh row
     * stays OTHER.
     */
    public void setType(String val) {
        if (val != null) {
            if (val.equalsIgnoreCase("String")) {
                type = Type.STRING;
            }
            else if (val.equalsIgnoreCase("Number")) {
                type = Type.NUMBER;
            }
            else if (val.equalsIgnoreCase("Boolean")) {
                type = Type.BOOLEAN;
            }
        }
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    /**
     * Integer rather than int, so a row without an index cell reports null.
     */
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Object getOptional() {
        return optional;
    }

    public void setOptional(Object optional) {
        this.optional = optional;
    }

    public Object getDefault() {
        return defaultVal;
    }

    public void setDefault(Object defVal) {
        this.defaultVal = defVal;
    }

    public Object getRestrictedVal() {
        return restrictedVal;
    }

    public void setRestrictedVal(Object restrictedVal) {
        this.restrictedVal = restrictedVal;
    }

    public Object getForceDefault() {
        return forceDefault;
    }

    public void setForceDefault(Object forceDefVal) {
        this.forceDefault = forceDefVal;
    }

    public String getExclusionVal() {
        return exclusionVal;
    }

    public void setExclusionVal(String exclusionVal) {
        this.exclusionVal = exclusionVal;
    }

    public String getSafePath() {
        return safePath;
    }

    public void setSafePath(String safePath) {
        this.safePath = safePath;
    }

    /**
     * Object-typed like the other flag fields, so callers must test for Boolean or String.
     */
    public Object getFS() {
        return fs;
    }

    public void setFS(Object fs) {
        this.fs = fs;
    }

    public Integer getStringBufferSize() {
        return stringBufferSize;
    }

    public void setStringBufferSize(Integer stringBufferSize) {
        this.stringBufferSize = stringBufferSize;
    }

    public Double getNumberMaxValue() {
        return numberMaxValue;
    }

    public void setNumberMaxValue(Double numberMax) {
        this.numberMaxValue = numberMax;
    }

    public Double getNumberMinValue() {
        return numberMinValue;
    }

    public void setNumberMinValue(Double numberMin) {
        this.numberMinValue = numberMin;
    }

    public String getRequiredRights() {
        return requiredRights;
    }

    public void setRequiredRights(String requiredRights) {
        this.requiredRights = requiredRights;
    }

    public Object getAllowedFromEmbeddedScript() {
        return allowedFromEmbeddedScript;
    }

    public void setAllowedFromEmbeddedScript(Object allowedFromEmbeddedScript) {
        this.allowedFromEmbeddedScript = allowedFromEmbeddedScript;
    }

    public Object getAllowedFromAcrobat() {
        return allowedFromAcrobat;
    }

    public void setAllowedFromAcrobat(Object allowedFromAcrobat) {
        this.allowedFromAcrobat = allowedFromAcrobat;
    }

    public String getTargetDoc() {
        return targetDoc;
    }

    public void setTargetDoc(String targetDoc) {
        this.targetDoc = targetDoc;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getDNS() {
        return dns;
    }

    public void setDNS(String dns) {
        this.dns = dns;
    }

    public String getFileSys() {
        return fileSys;
    }

    public void setFileSys(String fileSys) {
        this.fileSys = fileSys;
    }

    public Object getDebug() {
        return debug;
    }

    public void setDebug(Object o) {
        debug = o;
    }

    public Object getDatabase() {
        return database;
    }

    public void setDatabase(Object o) {
        database = o;
    }

    public Object getMedia() {
        return media;
    }

    public void setMedia(Object o) {
        media = o;
    }

    public Object getChrome() {
        return chrome;
    }

    public void setChrome(Object o) {
        chrome = o;
    }

    public Object getUI() {
        return ui;
    }

    public void setUI(Object o) {
        ui = o;
    }

    public Object getTrust() {
        return trust;
    }

    public void setTrust(Object o) {
        trust = o;
    }

    public Object getInfoDisclosure() {
        return infoDisclosure;
    }

    public void setInfoDisclosure(Object o) {
        infoDisclosure = o;
    }

    public Object getPersistence() {
        return persistence;
    }

    public void setPersistence(Object o) {
        persistence = o;
    }

    public Object getDocAppear() {
        return docAppear;
    }

    public void setDocAppear(Object o) {
        docAppear = o;
    }

    public Object getMail() {
        return mail;
    }

    public void setMail(Object o) {
        mail = o;
    }

    public Object getXDoc() {
        return xDoc;
    }

    public void setXDoc(Object o) {
        xDoc = o;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public Object getRhino() {
        return rhino;
    }

    public void setRhino(Object o) {
        rhino = o;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
    
    /**
     * The namespace values are only stored and returned by these accessors; no other method of the
     * row reads them.
     */
    public void setXmlns(String val) {
        xmlns = val;
    }
    
    public String getXmlns() {
        return xmlns;
    }
    
    public void setXmlnsO(String val) {
        xmlnsO = val;
    }
    
    public String getXmlnsO() {
        return xmlnsO;
    }

    public void setXmlnsX(String val) {
        xmlnsX = val;
    }

    public String getXmlnsX() {
        return xmlnsX;
    }
    
    public void setXmlnsSS(String val) {
        xmlnsSS = val;
    }
    
    public String getXmlnsSS() {
        return xmlnsSS;
    }
    
    public void setXmlnsHtml(String val) {
        xmlnsHtml = val;
    }
    
    public String getXmlnsHtml() {
        return xmlnsHtml;
    }
}
