package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.graphics.font.impl.CMapObjectImpl;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

/**
   The {@link PDFCMap} class is used to interpret data from <i>PDFDataFormat</i> 
   files containing <b>CMap</b> information. The {@link PDFCMap} class is initialised 
   with a string containing the CMap name. This is the value of the <b>Encoding</b> 
   key in a type 0 font.
*/
public class PDFCMap {
    /**
     * Null for Identity-H and Identity-V, where a char code is its own CID.
     */
    private CMapObject charCodeCMap;
    private CMapObject unicodeCMap;
    private int writingModeCode;
    /**
     * Shared by all instances. It is touched only inside the synchronized getCMapObjectForName.
     */
    private static HashMap<String, CMapObject> cmapCache = new HashMap<String, CMapObject>();
    private MissingResourceException loadError = null;

  /** Initialize a new <code>PDFCMap</code> according to the CMap named in <code>enc</code>.
      @param enc name of CMap file
   */
    public PDFCMap(String enc) throws PDFInvalidDocumentException {
	// The identity names leave both CMaps null. Code 0 means horizontal and 1 means vertical.
	if("Identity-H".equals(enc)) {
	    writingModeCode = 0;
	}
	else if("Identity-V".equals(enc)) {
	    writingModeCode = 1;
	}
	else {

	    charCodeCMap = getCMapObjectForName(enc);
	    String mode = charCodeCMap.getWritingMode();
            // Only "0" and "1" are accepted, so the digit arithmetic below yields 0 or 1. For
            // example, '1' - '0' = 1.
            if (!"0".equals(mode) && !"1".equals(mode)) {
	        throw new PDFInvalidDocumentException("Illegal writing mode");
            }
	    writingModeCode = (int)mode.charAt(0) - '0';
	    // A missing Unicode CMap is recorded and reported on first use
	    try {
	        // Here a failure is only recorded. getUnicode throws later with it as the cause.
	        loadUnicodeCMap(charCodeCMap.getRegistry(), charCodeCMap.getOrdering());
            }
            catch (MissingResourceException e) {
                loadError = e;
            }
	}
  }

    /**
     * A lookup that throws is not cached, so the next call tries again.
     */
    public static synchronized CMapObject getCMapObjectForName(String cMapName) throws MissingResourceException {
	CMapObject cmapObj = null;

	if (cmapCache.containsKey(cMapName)) {
	    cmapObj = cmapCache.get(cMapName);
	} else {
	    cmapObj = CMapObjectImpl.get(cMapName);
	    cmapCache.put(cMapName, cmapObj);
	}
	return cmapObj;
    }
    
    // Uses an embedded CMap
  public PDFCMap(InputStream stream, Map<String, InputStream> resolves) throws PDFInvalidDocumentException {
	// Embedded CMaps bypass the shared name cache.
	charCodeCMap = CMapObjectImpl.get(stream, resolves);
	String mode = charCodeCMap.getWritingMode();
	if (!"0".equals(mode) && !"1".equals(mode)) {
	    throw new PDFInvalidDocumentException("Illegal writing mode");
	}
	writingModeCode = (int)mode.charAt(0) - '0';
	// A missing Unicode CMap is recorded and reported on first use
            try {
	        loadUnicodeCMap(charCodeCMap.getRegistry(), charCodeCMap.getOrdering());
            }
            catch (MissingResourceException e) {
                loadError = e;
            }
    }


  /**
    *   Returns the minimum number of bytes needed.
    *   @return minimum number of bytes
    */
    public int getMinBytesNeeded() {
        // Identity encodings always use 2-byte codes.
        return (charCodeCMap == null) ? 2 : charCodeCMap.getMinBytesNeeded();
    }

  /**
    *   Returns the maximum number of bytes allowed.
    *   @return maximum number of bytes
    */
    public int getMaxBytesAllowed() {
        return (charCodeCMap == null) ? 2 : charCodeCMap.getMaxBytesAllowed();
    }
    
  /**
    * Returns the CID mapping to array of byte values <code>byteCharacter</code>. 
    * Data is interpreted according to the encoding of the CMap of this 
    * <code>PDFCMap</code>, or as an identity mapping when there is none.
    * @param byteCharacter byte character array of 2 or 4 bytes
    * @return the CID of the specified character
    */
  public int getCID(byte[] byteCharacter) throws PDFInvalidDocumentException {
      int returnCode;

      returnCode = getCID(PDFCMapUtils.getCharCode(byteCharacter));

      return returnCode;
  }

    /**
     * Identity returns the code cast to int. An unmapped code gives -1, and a code mapped to
     * several CIDs throws.
     */
    public int getCID(long byteCharacter) throws PDFInvalidDocumentException {
	if (charCodeCMap == null)
	    return (int)byteCharacter;

	int[] values = charCodeCMap.getValue(byteCharacter);
	if (values == null) 
	    return -1;
	if (values.length > 1) 
	    throw new PDFInvalidDocumentException("Character code is mapped to more than one CID");
	return values[0];
    }

    /**
     * Valid only for identity encodings. The caller supplies the ROS that the Unicode CMap is
     * loaded from.
     */
    public int[] getUnicodeIdentity(String registry, String ordering, byte[] byteCharacter) throws PDFInvalidDocumentException {
	if (charCodeCMap != null)
	    throw new PDFInvalidDocumentException("CMap is not identity encoded");
        loadUnicodeCMap(registry, ordering);
	return getUnicode(byteCharacter);
    }

    /**
     * Returns the unicode corresponding to the input bytes (byteCharacter)
     * The Unicode CMap corresponding to the input data must be loaded to 
     * retrieve the unicode value.
     *
     * @param byteCharacter input string for which Unicode is required
     * @return array of Unicode values (note: this may be a surrogate pair)
     */
    public int[] getUnicode(byte[] byteCharacter) throws PDFInvalidDocumentException {
	int cid = getCID(byteCharacter);
        if (unicodeCMap == null)
	    throw new PDFInvalidDocumentException("Error in loading mUnicodeCMap", loadError);
	return unicodeCMap.getValue(cid);
    }

    public String getUnicodeStringIdentity(String registry, String ordering, byte[] byteCharacter) throws PDFInvalidDocumentException {
	if (charCodeCMap != null)
	    throw new PDFInvalidDocumentException("CMap is not identity encoded");
        loadUnicodeCMap(registry, ordering);
	return getUnicodeString(byteCharacter);
    }

    public String getUnicodeString(byte[] byteCharacter) throws PDFInvalidDocumentException {
	int[] uni = getUnicode(byteCharacter);
	if ((uni == null) || (uni.length == 0)) {
	    return null;
	}
	StringBuilder sb = new StringBuilder();
	int i = 0;
	for (; i < uni.length; i++) {
	    // Each value is appended as one UTF-16 unit. The cast keeps only the low 16 bits.
	    sb.append((char)uni[i]);
	}
	return sb.toString();
    }


    public long getSpaceCharCode() throws PDFInvalidDocumentException {
	if (charCodeCMap == null)
	    throw new PDFInvalidDocumentException("CMap is identity encoded");
	return findSpaceCharCode(charCodeCMap);

    }

    public long getSpaceCharCodeIdentity(String registry, String ordering) throws PDFInvalidDocumentException {
	if (charCodeCMap != null)
	    throw new PDFInvalidDocumentException("CMap is not identity encoded");
        loadUnicodeCMap(registry, ordering);
	return findSpaceCharCode(unicodeCMap);

    }

    /**
     * Returns the code that maps to 0x20. If none does, it returns the first key in HashMap
     * iteration order, which is not fixed. Throws when the CMap lists no space codes.
     */
    private  long findSpaceCharCode(CMapObject cmap) throws PDFInvalidDocumentException {
        long[] byteCharacters = null;
        long sCharCode = -1;

        /** Get mapping table for space characters in the cmap file */
        HashMap spaceCodes= cmap.getSpaceCharCodeMap();
        if (spaceCodes == null || spaceCodes.isEmpty()) {
            throw new PDFInvalidDocumentException("Space character cannot be found in CMap");
        }

        /* There can be multiple spaces in the cmap file.
         * 0x20 is assumed to be the code which represents space.
         * Loop through the values until a 0x20 code (space) is encountered.
         */

        Object[] spaceCodeIds = spaceCodes.keySet().toArray();
        byteCharacters = new long[spaceCodeIds.length];
        boolean spaceCodePresent = false;

        for (int charCount = 0; charCount < spaceCodeIds.length; charCount++) {
            /* Store the byte code in the array */
            byteCharacters[charCount] = ((Long)spaceCodeIds[charCount]).longValue();

            /* Check if the code is 0x20 - Then space char code is got */
            int spaceCharCode = ((Integer)spaceCodes.get(spaceCodeIds[charCount])).intValue();
            
            if (spaceCharCode == 0x20) {
                sCharCode = byteCharacters[charCount];
                spaceCodePresent = true;
                break;
            }
        }

        /* If the code byte(space) was not found then the first index of the byteCharacters object
         * will be taken as space 
         */
        if (!spaceCodePresent) {
            sCharCode = byteCharacters[0];
        }
        
        return sCharCode;
    }

    /**
     * Get the unicode CMap corresponding to the registry/ordering values
     * @return unicode cmap used to map to UCS-2 codepoints
     */
    public static CMapObject getUnicodeCMapForROS(String registry, String ordering) {
        // For example, registry A with ordering Japan1 loads the CMap named A-Japan1-UCS2.
        return getCMapObjectForName(registry + "-" + ordering + "-" + "UCS2");        
    }


    /**
     * Load the unicode CMap corresponding to the registry/ordering values
     * @param registry is the registry string of the font's ROS
     * @param ordering is the ordering string of the fonts ROS
     */
    private void loadUnicodeCMap(String registry, String ordering) throws PDFInvalidDocumentException {
	String fileName = registry + "-" + ordering + "-" + "UCS2";

	// The first loaded map is kept. A later call with a different ROS reuses it and then fails the
	// ordering check.
	if (unicodeCMap == null) {
            unicodeCMap = getCMapObjectForName(fileName);
	    if (unicodeCMap == null) {
    		throw new PDFInvalidDocumentException("Error in loading mUnicodeCMap", loadError);
            }
	}

	// The loaded map's ordering must equal Registry_Ordering_UCS2, with underscores instead of
	// hyphens.
	String cosRegOrder = registry + "_" + ordering + "_" + "UCS2";
	if(cosRegOrder.equals(unicodeCMap.getOrdering()) == false) {
	    throw new PDFInvalidDocumentException("Ordering mismatch");
	}
    }

  /**
    * Returns the writing mode specified by the CMap of this {@link PDFCMap}.
    * @return the writing mode
    */
  public PDFWritingMode getWritingMode() {
      PDFWritingMode writingMode;
      // Any code other than 0 is treated as vertical.
      if(writingModeCode == 0){
	  writingMode = PDFWritingMode.HORIZONTAL;
      }
      else{
	  writingMode = PDFWritingMode.VERTICAL;
      }

      return(writingMode);
  } 

  /**
    * Returns the name of the base CMap file.
    * @return the named of the base CMap file
    */
  public String getUseCMap() {
      // Identity encodings have no base CMap.
      if(charCodeCMap == null) {
	return null;
      }

      return charCodeCMap.getBaseName();
  }

  /** Return the character code subclass of CMapObject representing the
    * entire CMap file.
    * @return char code subclass of CMapObject
    */
  public CMapObject getCharCodeCMap() {
        return charCodeCMap;
  }

  /** Return the Unicode ROS subclass of CMapObject representing the
    * relevant Unicode CMap.
    * @return Unicode ROS subclass of CMapObject
    */
  public CMapObject getUnicodeCMap() {
        return unicodeCMap;
  }
}
