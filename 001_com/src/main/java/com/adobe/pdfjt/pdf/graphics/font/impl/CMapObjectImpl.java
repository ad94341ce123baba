package com.adobe.pdfjt.pdf.graphics.font.impl;

import com.adobe.fontengine.FontEngineException;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.InputStreamByteReader;
import com.adobe.internal.io.LazyRandomAccessFileByteReader;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.font.CMapObject;
import com.adobe.pdfjt.pdf.graphics.font.PDFCMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * The basic class that forms the building block of the CMaps backing
 * <code>PDFCMap</code> instances. It resolves a character code to
 * its <code>CID</code> values.
 *
 * @exclude
 */
public class CMapObjectImpl implements CMapObject, Serializable {
    
    /**
     * Stores the arrays and maps by reference, so later changes by the caller show through.
     * getValue reads both CID maps without a null check whenever baseName is non-null, so both
     * must then be non-null.
     */
    CMapObjectImpl(String registry, String ordering,
                   int supplement,
                   String writingMode, String name, String baseName,
                   CMapCodesSpace[] spaces, int minBytesNeeded,
                   int maxBytesAllowed,
                   HashMap<Long, Integer> spaceCharCodeMap,
                   HashMap<Long, Integer> charCodeCIDMap,
                   HashMap<Long, int[]> charCodeCIDMapLong) {
        this.registry = registry;
        this.ordering = ordering;
        this.supplement = supplement;
        this.writingMode = writingMode;
        this.name = name;
        this.baseName = baseName;
        this.codesSpaces = spaces;
        this.minBytesNeeded = minBytesNeeded;
        this.maxBytesAllowed = maxBytesAllowed;
        this.spaceCharCodeMap = spaceCharCodeMap;
        this.charCodeCIDMap = charCodeCIDMap;
        this.charCodeCIDMapLong = charCodeCIDMapLong;
    }

    /**
     * Returns the <code>CID</code> values for the <code>charCode</code>
     * provided as a parameter. When this CMap has a base CMap, the
     * mappings of the CMap table are tried first, then the codespaces.
     * Returns null if no mapping is found.
     *
     * @param charCode the character code to look up
     *
     * @return the mapped values, or null
     */
    public int[] getValue(long charCode) {
        int[] code = null;

        // The CMap table maps are consulted only when a base CMap is named. A hit there returns at
        // once, and the codespaces are not tried.
        if (this.baseName != null) {
            /* try cmap values */
            if ((charCode <= 0x7fffffff) &&
                !this.charCodeCIDMap.isEmpty() &&
                this.charCodeCIDMap.containsKey(charCode)) {
                // Only codes up to Integer.MAX_VALUE are looked up in the single-CID map; larger
                // codes can match only the multi-CID map or a codespace.
                int cid = this.charCodeCIDMap.get(charCode).intValue();
                code = new int[1];
                code[0] = cid;
                return code;
            } else if (!this.charCodeCIDMapLong.isEmpty() &&
                       this.charCodeCIDMapLong.containsKey(charCode)) {
                // Returns the array stored in the map itself, so a caller that modifies it changes
                // later lookups.
                code = this.charCodeCIDMapLong.get(charCode);
                return code;
            }
        }

        /* try codespace values */
        for (int codespaceCount = 0;
             codespaceCount < this.codesSpaces.length;
             codespaceCount++) {
            CMapCodesSpace codesspace = this.codesSpaces[codespaceCount];
            if (codesspace.isCodeInCodeSpace(charCode)) {
                code = codesspace.getCodeValue(charCode);
            }
        }

        return (code);
    } 

    /**
     * Only the codespaces are enumerated, in array order. The CMap table maps are not visited.
     */
    public void enumerateValues(CMapValueConsumer consumer)
        throws FontEngineException {
        for (int i = 0; i < codesSpaces.length; i++) {
            CMapCodesSpace cs = codesSpaces[i];
            cs.enumerateValues(consumer);
        }
    }

    /**
     * Method used to instantiate a specific PDF CMap object based upon
     * the name provided
     *
     * @param cmapName String containing the name of the CMap to be
     *    loaded.
     *
     * @return a fully-instantiated CMap object.
     *
     * @exception MissingResourceException if the CMap cannot be
     *    loaded. This exception wraps the underlying failure as
     *    its cause.
     */
    public synchronized static CMapObject get(String cmapName)
    throws MissingResourceException {
        ObjectInputStream cmapStream = null;
        try {
            // The class lock makes this run once. resourceBuilder is assigned before the
            // predefined CMaps load, so if a load throws, later calls skip this block and keep
            // whatever predefinedCMaps holds.
            if (resourceBuilder == null) {              
                // Cache for storing char code to CID mappings in the actual CMap data
                resourceBuilder = CMapResourceBuilder.getInstance();               
                charCodeCache = new HashMap<Long, Integer>();
                predefinedCMaps = new CMapObject[PREDEFINED_NAMES.length];
                for (int i = 0; i < PREDEFINED_NAMES.length; i++) {
                    predefinedCMaps[i] = 
                        resourceBuilder.loadNamedCMap(PREDEFINED_NAMES[i], false,    
                                                      charCodeCache, false);
                }
            }

            // Predefined names return the single shared instance built above. Every other name
            // goes back to the resource builder on each call.
            if (cmapName.startsWith("Adobe-")) {
                for (int i = 0; i < PREDEFINED_NAMES.length; i++) {
                    if (cmapName.equals(PREDEFINED_NAMES[i])) {
                        return predefinedCMaps[i];
                    }
                }
            }

            return resourceBuilder.loadNamedCMap(cmapName, false, charCodeCache, false);
        } catch (Exception ioEx) {
            // Every exception, unchecked ones included, becomes a MissingResourceException with
            // empty message, class name and key. Only the cause says what failed.
            MissingResourceException mre =
                new MissingResourceException("", "", "");
            mre.initCause(ioEx);
            throw mre;
        } finally {
            try {
                if (cmapStream != null) {
                    cmapStream.close();
                }
            } catch (IOException ioEx) {
            }
        }
    }

    /**
     * Method used to instantiate a specific PDF CMap object based upon
     * the input stream provided
     *
     * @param cmapStream stream object with the contents of the CMap.
     *
     * @return a fully-instantiated CMap object.
     *
     * @exception MissingResourceException if the CMap cannot be
     *    loaded. This exception wraps the underlying failure as
     *    its cause.
     */
    public synchronized static CMapObject get(InputStream cmapStream, Map<String, InputStream> embeddedCMaps)
    throws MissingResourceException {        
        LineNumberReader lnr = null;        
        try {
            if (resourceBuilder == null) {
                // Cache for storing char code to CID mappings in the actual CMap data
                resourceBuilder = CMapResourceBuilder.getInstance();               
                charCodeCache = new HashMap<Long, Integer>();
                predefinedCMaps = new CMapObject[PREDEFINED_NAMES.length];
                for (int i = 0; i < PREDEFINED_NAMES.length; i++) {
                    predefinedCMaps[i] = 
                        resourceBuilder.loadNamedCMap(PREDEFINED_NAMES[i], false,    
                                                      charCodeCache, false);
                }
            }
            // InputStreamReader without a charset decodes with the platform default charset.
            return resourceBuilder.parseCMap(new LineNumberReader(new InputStreamReader(cmapStream)),
                                             embeddedCMaps, false, charCodeCache, false);
        } catch (Exception ioEx) {
            MissingResourceException mre =
                new MissingResourceException("", "", "");
            mre.initCause(ioEx);
            throw mre;
        } finally {
            try {
                // The caller's stream is closed here on every path, success or failure, so it
                // cannot be reused afterwards.
                if (cmapStream != null) {
                    cmapStream.close();
                }
            } catch (IOException ioEx) {
            }
            try {
                if (lnr != null) {
                    lnr.close();
                }
            } catch (IOException ioEx) {
            }
        }
    }    
    
    /* (non-Java-doc)
     * @see com.adobe.pdfjt.pdf.graphics.font.CMapObject#getRegistry()
     */
    public String getRegistry() {
        return this.registry;
    }

    /* (non-Java-doc)
     * @see com.adobe.pdfjt.pdf.graphics.font.CMapObject#getOrdering()
     */
    public String getOrdering() {
        return this.ordering;
    }

    /* (non-Java-doc)
     * @see com.adobe.pdfjt.pdf.graphics.font.CMapObject#getSupplement()
     */
    public int getSupplement() {
        return this.supplement;
    }

    /* (non-Java-doc)
     * @see com.adobe.pdfjt.pdf.graphics.font.CMapObject#getWritingMode()
     */
    public String getWritingMode() {
        return this.writingMode;
    }

    /* (non-Java-doc)
     * @see com.adobe.pdfjt.pdf.graphics.font.CMapObject#getName()
     */
    public String getName() {

        return this.name;
    }

    /* (non-Java-doc)
     * @see com.adobe.pdfjt.pdf.graphics.font.CMapObject#getBaseName()
     */
    public String getBaseName() {

        return this.baseName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public void setRegistry(String registry) {
        this.registry = registry;
    }

    public void setWritingMode(String writingMode) {
        this.writingMode = writingMode;
    }

    // --------------------------------------------------------------
    // <code>CMapObjectImpl</code> variables
    // --------------------------------------------------------------
    /**
     * Variable pointing to registry key in <code>CIDSystemInfo</code>
     * dictionary
     */
    String registry;

    /**
     * Variable pointing to ordering key in <code>CIDSystemInfo</code>
     * dictionary
     */
    String ordering;

    /**
     * Variable pointing to supplement key in <code>CIDSystemInfo</code>
     * dictionary
     */
    int supplement;

    /**
     * The writing mode for the CMap.
     */
    String writingMode;

    /**
     * Name of the CMap
     */
    String name;

    /**
     * Name of the base CMap for this CMap
     */
    String baseName;

    /**
     * Codespace array that effectively determines the encoding scheme.
     */
    CMapCodesSpace[] codesSpaces;

    /**
     * Mininum bytes needed to form a character code
     */
    int minBytesNeeded = 0;

    /**
     * Maximum bytes allowed to form a character code
     */
    int maxBytesAllowed = 0;

    /**
     * Character codes to CID Map
     */
    HashMap<Long, Integer> spaceCharCodeMap;

    /**
     * Character code to CID Map as per CMap table
     */
    HashMap<Long, Integer> charCodeCIDMap = null;

    /**
     * Character code to CID values Map as per CMap table
     */
    HashMap<Long, int[]> charCodeCIDMapLong = null;

    // --------------------------------------------------------------
    // <code>CMapObject</code> interface methods implementation
    // --------------------------------------------------------------

    public CMapCodesSpace[] getCodesSpaces() {
        return this.codesSpaces;
    }

    /**
     * @exclude
     */
    public int getMaxBytesAllowed() {
        return this.maxBytesAllowed;
    }

    /**
     * @exclude
     */
    public int getMinBytesNeeded() {
        return this.minBytesNeeded;
    }

    /**
     * @exclude
     */
    public HashMap<Long, Integer> getSpaceCharCodeMap() {
        return this.spaceCharCodeMap;
    }

    /* (non-Java-doc)
     * @see com.adobe.pdfjt.pdf.graphics.font.CMapObject#hasPrebuiltCMaps()
     */
    public boolean hasPrebuiltCMaps() {
        return false;
    }

    /* (non-Java-doc)
     * @see com.adobe.pdfjt.pdf.graphics.font.CMapObject#getCMapStream(CosDocument, boolean)
     */
    public CosStream getCMapStream(CosDocument ownerDoc, boolean useBaseName) 
        throws PDFIOException,
               PDFSecurityException,
               PDFInvalidDocumentException {
        // The stream is created in ownerDoc before any checks, including on the path that returns
        // null.
        CosStream cmapStream = ownerDoc.createCosStream();
        try {
            ASName stdType = ASName.k_CMap;
            ASName stdName = ASName.k_CMapName;
            ASName stdSubType = ASName.k_CIDSystemInfo;
                        
            cmapStream.put(ASName.k_Type, stdType);
            cmapStream.put(stdName, getName());
            
            CosDictionary cidInfo = ownerDoc.createDirectCosDictionary();
            ASName regName = ASName.k_Registry;
            cidInfo.put(regName, new ASString(getRegistry()));
            ASName ordName = ASName.k_Ordering;
            cidInfo.put(ordName, new ASString(getOrdering()));
            ASName supName = ASName.k_Supplement;
            cidInfo.put(supName, getSupplement());
            cmapStream.put(stdSubType, cidInfo);
            
            String writeMode = getWritingMode();
            // Only the exact string "1" gives vertical mode. Null or any other value writes WMode
            // 0.
            int vertMode = ("1".equals(writeMode)) ? 1 : 0;
            cmapStream.put(ASName.k_WMode, vertMode);
            
            String basedOn = getBaseName();
            if (basedOn != null) {                             
                if (useBaseName) {
                    if ("Identity_H".equals(basedOn)) {
                        cmapStream.put(ASName.k_UseCMap, ASName.k_Identity_H);
                    } else if ("Identity_V".equals(basedOn)) {
                        cmapStream.put(ASName.k_UseCMap, ASName.k_Identity_V);
                    } else {
                        // Each level of the base chain is written as its own stream through this
                        // same method.
                        CMapObject justBasedOnCMap = 
                            PDFCMap.getCMapObjectForName(basedOn);
                        CosStream baseCmapStream = 
                            justBasedOnCMap.getCMapStream(ownerDoc, useBaseName);
                        cmapStream.put(ASName.k_UseCMap, baseCmapStream);
                    }
                } else {
                    // When the base is not referenced through useBaseName, it may only be named. A
                    // base outside the permitted predefined set makes the whole method return
                    // null.
                    if (CMapsUtil.isPredefinedCmapPermitted(basedOn)) {
                        cmapStream.put(ASName.k_UseCMap, ASName.create(basedOn));
                    } else {
                        return null;
                    }
                }
            }
            
            com.adobe.internal.io.ByteReader byteReader = null;
            // This class always answers false, so here the data always comes from CMapObjectCache.
            // The file path is relative to the working directory.
            if (hasPrebuiltCMaps()) {                
                File s = new File("resources/cmaps/" + name);
                byteReader = new LazyRandomAccessFileByteReader(s);
            } else {      
                OutputByteStream outByteStream =  
                    ownerDoc.getStreamManager().getOutputByteStreamClearTemp(
                        ByteWriterFactory.Fixed.GROWABLE, 1024);      
                InputByteStream inByteStream = CMapObjectCache.writeCMapData(getName(), 
                                                                             outByteStream);
                
                byteReader = new InputStreamByteReader(inByteStream.toInputStream());
            }
            // The data is supplied decoded, and the Filter entry names FlateDecode for the stored
            // form.
            cmapStream.newDataDecoded(ownerDoc.getStreamManager().getInputByteStream(byteReader));            
            cmapStream.put(ASName.k_Filter, ASName.k_FlateDecode);            
            return cmapStream;                    
        } catch(IOException ioe) {
            // Only IOException is wrapped here. The PDF exceptions propagate unchanged.
            throw new PDFIOException(ioe);
        }
    }

    static final long serialVersionUID = 1L;
    /**
     * These statics are shared by every instance and both get overloads, and they are touched only
     * under the class lock in those methods.
     */
    static HashMap<Long, Integer> charCodeCache;
    static CMapResourceBuilder resourceBuilder;
    static CMapObject[] predefinedCMaps;
    /**
     * Index i here matches predefinedCMaps[i]. Reordering one array without the other returns the
     * wrong CMap.
     */
    static final String[] PREDEFINED_NAMES = {"Adobe-CNS1-UCS2", "Adobe-GB1-UCS2",
                                              "Adobe-Japan1-UCS2","Adobe-Korea1-UCS2",
    };
}
