package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.internal.io.InputStreamByteReader;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.encodings.Encoding;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Wraps the Encoding value of a Type 0 font. A CosName stands for a predefined CMap and a
 * CosStream for an embedded one. Only CID lookups are supported; the Unicode methods return null
 * or 0.
 */
public class PDFType0FontEncoding
    extends PDFCosObject
    implements Encoding
{

    public static final ASName k_CMAP = ASName.create("CMap");

    // Cache for the associated CMap
    private PDFCMap cMap;

    private PDFType0FontEncoding(CosObject encoding)
        throws PDFInvalidDocumentException
    {
        super(encoding);
    }

    /**
     *
     * Returns an instance that encapsulates the given CosStream/CosName object. This method must be used only for the
     * CosStream/CosName object that are the value of the encoding of a Type 0 font.
     * 
     * @param encoding a CosStream/CosName object
     * @return a PDFType0FontEncoding instance or null if "encoding" is null, CosObject.CosNull or CosObject.CosVoid
     * @throws PDFInvalidDocumentException
     *             if the implementation does not conform to the PDF specification
     */
    public static PDFType0FontEncoding getInstance(CosObject encoding)
        throws PDFInvalidDocumentException
    {

        if (checkNullCosObject(encoding) == null) {
            return null;
        }

        // Reuses a wrapper already cached for this object when there is one; otherwise a new one
        // is made.
        PDFType0FontEncoding instance =
            getCachedInstance(encoding, PDFType0FontEncoding.class);
        if (instance == null) {
            instance = new PDFType0FontEncoding(encoding);
        }
        return instance;

    }

    /**
     * Wraps a new name object for a predefined CMap; no stream is embedded.
     */
    public static PDFType0FontEncoding newInstance(PDFDocument pdfDocument, 
                                                   ASName cmapName)
        throws PDFInvalidDocumentException
    {
        CosName name = newCosName(pdfDocument, cmapName);
        return new PDFType0FontEncoding(name);
    }
    
    /**
     * Writes /Type /CMap into the caller's stream before wrapping it, so the given stream is
     * changed.
     */
    public static PDFType0FontEncoding newInstance(CosStream stream)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        stream.put(ASName.k_Type, k_CMAP);
        return new PDFType0FontEncoding(stream);
    }

    /**
     * 
     * @return true if this instance represents a predefined CMap
     */
    public boolean isPredefinedCMap()
    {

        // Only a name counts as predefined; a stream-backed instance reports false.
        if (getCosObject() instanceof CosName) {
            return true;
        }
        else {
            return false;
        }

    }

    public ASName getCMapName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {

        if (getCosObject() instanceof CosName) {
            return ((CosName) getCosObject()).nameValue();
        }
        else {
            // An embedded CMap keeps its name in the CMapName entry of the stream's dictionary.
            return ((CosDictionary) getCosObject()).getName(ASName.k_CMapName);
        }

    }

	public CIDSystemInfo getCIDSystemInfo()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
	
        if (getCosObject() instanceof CosName) {
            // For a predefined CMap, the values come from the loaded CMap resource; if no CMap
            // object is loaded, the result is null.
            CMapObject cmap = getPDFCMap().getCharCodeCMap();
            if (cmap == null) {
                return null;
            }
            // A predefined CMap's system info is built from the CMap's own
            // Registry, Ordering and Supplement values.
            String registry = cmap.getRegistry();
            String ordering = cmap.getOrdering();
            int supplement = cmap.getSupplement();
            return new PredefinedCMAPCIDSystemInfo(new ASString(registry), 
                    new ASString(ordering), supplement);
        } else {
            // An embedded CMap carries its own CIDSystemInfo dictionary.
            return PDFCIDSystemInfo.getInstance(
    			((CosDictionary) getCosObject()).get( ASName.k_CIDSystemInfo ));
        }
	}

	/**
	 * Reads the mode from the parsed CMap, which loads the CMap on first use.
	 */
	public PDFWritingMode getWMode()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFCMap cmap = getPDFCMap();
		return cmap.getWritingMode();
	}

	/**
	 * Reads only the WMode dictionary entry. The result is null for a predefined CMap and
	 * HORIZONTAL when the entry is absent. Any value other than 0 or 1 is reported as a document
	 * error.
	 */
	public PDFWritingMode getWModeFromCMapDict()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		
		PDFWritingMode retval = null;
		if (getCosObject() instanceof CosDictionary) {
			if (((CosDictionary) getCosObject()).containsKey( ASName.k_WMode)) {
				int wmode = ((CosDictionary) getCosObject()).get( ASName.k_WMode).intValue();
				try {
					retval = PDFWritingMode.getWritingModeForValue( wmode );
				} catch (PDFInvalidParameterException e) {
					throw new PDFInvalidDocumentException( "incorrect WMode value in CMap dictionary", e);
				}
			} else {
			    retval = PDFWritingMode.HORIZONTAL;
			}
		}
		return retval;
	}

    /**
     * The argument is looked up in the CMap and the mapped CID is returned.
     */
    public int getCID(int cid)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        
        return getPDFCMap().getCID(cid);
        
    }

    /**
     * Same lookup as getCID, but taking the raw code bytes.
     */
    public int getCIDFromCharBytes(byte[] charBytes)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        
        return getPDFCMap().getCID(charBytes);
        
    }

    public PDFType0FontEncoding getUseCMap()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {

        // A predefined CMap names its base inside the CMap data, so the result is a new name-based
        // instance.
        if (getCosObject() instanceof CosName) {
            String s = getPDFCMap().getUseCMap();
            return newInstance(getPDFDocument(), ASName.create(s));
        }
        else if (((CosDictionary) getCosObject()).containsKey(ASName.k_UseCMap)) {
            // An embedded UseCMap may be a name or a stream; getInstance wraps either one.
            return getInstance(((CosDictionary) getCosObject()).get(ASName.k_UseCMap));
        }
        else {
            return null;
        }

    }

    @Override
    public String toUnicode(ASString code)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // This method is not supposed to be used in this implementing class
        return null;
    }

    @Override
    public String toUnicode(byte[] b, int firstByteIndex, int numCodeBytes)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // This method is not supposed to be used in this implementing class
        return null;
    }

    @Override
    public char[] toUnicode(byte b)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // This method is not supposed to be used in this implementing class
        return null;
    }

    @Override
    public char[] toUnicode(byte b, ASName glyphName)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // This method is not supposed to be used in this implementing class
        return null;
    }

    @Override
	public int fromUnicode(char code) throws PDFInvalidDocumentException,
                                             PDFIOException,
		PDFSecurityException
	{
		// This method is not supposed to be used in this implementing class
		return 0;
	}


    @Override
    public String getGlyphName(int code)
    {
        // Character code does not map to a glyph name for Type 0 fonts
        return null;
    }

    /**
     * 
     * @return a new PDFType0FontEncoding instance that represents the embedded version of this instance
     * @throws PDFInvalidDocumentException
     *             if the implementation does not conform to the PDF specification
     * @throws PDFInvalidParameterException
     *             if the instance is already embedded in the document
     * @throws PDFIOException
     *             when an I/O exception occurs during the processing of the method
     * @throws PDFSecurityException
     *             when the processing of the request is not allowed by the security handler
     * @see #createCMapStream(CosName)
     */
    public PDFType0FontEncoding createEmbeddedInstance() 
            throws PDFInvalidDocumentException, PDFInvalidParameterException,
                   PDFIOException, PDFSecurityException
    {
        
        // Only a name-based instance can be embedded; a stream-backed one throws.
        if (! isPredefinedCMap())
            throw new PDFInvalidParameterException("Instance already embedded");
        
        return getInstance(createCMapStream((CosName) getCosObject()));
        
    }
    
    /**
     * @param name
     * @return a new stream that contains the embedded CMap designated by the CosName object passed as argument
     * @throws PDFInvalidDocumentException
     *             if the implementation does not conform to the PDF specification
     * @throws PDFIOException
     *             when an I/O exception occurs during the processing of the method
     * @throws PDFSecurityException
     *             when the processing of the request is not allowed by the security handler
     */
    public static CosStream createCMapStream(CosName name) 
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Loads the predefined CMap by name to copy its Registry, Ordering, Supplement and WMode
        // into the new stream.
        PDFCMap cMapDef = new PDFCMap(name.nameValue().asString(true)); 
        CMapObject charCodeCMap = cMapDef.getCharCodeCMap();
        
        // The new stream belongs to the same document as the name.
        CosDocument cosDocument = name.getDocument();        
        CosStream cmapStream = cosDocument.createCosStream();
        cmapStream.put(ASName.k_Type, ASName.create("CMap"));
        cmapStream.put(ASName.k_CMapName, name.nameValue());
        
        // CID System Info dictionary
        CosDictionary cidSysInfo = cosDocument.createDirectCosDictionary();
        cidSysInfo.put(ASName.k_Registry, 
                new ASString(charCodeCMap.getRegistry()));
        cidSysInfo.put(ASName.k_Ordering, 
                new ASString(charCodeCMap.getOrdering()));
        cidSysInfo.put(ASName.k_Supplement, 
                charCodeCMap.getSupplement());
        cmapStream.put(ASName.k_CIDSystemInfo, cidSysInfo);
        
        // WMode entry
        String wMode = charCodeCMap.getWritingMode();
        // Only the string "1" gives vertical mode; null or any other value writes 0.
        cmapStream.put(ASName.k_WMode, "1".equals(wMode) ? 1 : 0);
        
        // UseCMap entry
        String useCMap = charCodeCMap.getBaseName();
        // Recurses so that each base CMap in the usecmap chain becomes its own stream, linked
        // through UseCMap.
        if (useCMap != null) {
            cmapStream.put(ASName.k_UseCMap, 
                    createCMapStream(cosDocument.createCosName(
                            ASName.create(useCMap))));
        }
        
        // Stream data
        InputByteStream inputByteStream = null;
        try {
            Class clazz = charCodeCMap.getClass();
            // The CMap source is loaded as a class resource named by the CMap name. The name is
            // resolved relative to the package of the CMapObject class.
            InputStream cmapSourceStream = clazz.getResourceAsStream(
                    name.nameValue().asString(true));
            InputStreamByteReader byteReader = 
                new InputStreamByteReader(cmapSourceStream);
            inputByteStream = 
                cosDocument.getStreamManager().getInputByteStream(byteReader);
            
        } catch (IOException ioe) {
            throw new PDFIOException("Cannot create CMap stream", ioe);
        }
        // The data is supplied decoded, and the Filter entry names Flate for the stored form.
        cmapStream.newDataDecoded(inputByteStream);
        cmapStream.put(ASName.k_Filter, ASName.k_FlateDecode);
        
        return cmapStream;
        
    }
    
    /**
     * @return a PDFCMap instance that encapsulates the CMap associated with this font encoding 
     */
    public PDFCMap getPDFCMap()
        throws PDFInvalidDocumentException
    {

        // Built once and then kept. Later calls return the same PDFCMap, and a failed build leaves
        // the field null so the next call tries again.
        if (cMap == null) {
            if (getCosObject() instanceof CosName) {
                cMap = new PDFCMap(((CosName) getCosObject()).nameValue().asString(true));
            }
            else if (getCosObject() instanceof CosStream) {
                // Build a map of inputstreams for the associated encoding CMap and all its 
                // usecmap chained cmaps
                HashMap map = new HashMap();
                // Collects decoded data for each chained UseCMap stream, keyed by its CMapName, so
                // that PDFCMap can resolve usecmap references. The walk stops at the first UseCMap
                // value that is not a stream.
                InputByteStream inputByteStream = null;
                try {
                    inputByteStream = ((CosStream) getCosObject()).getStreamDecoded();
                    InputStream inputStream = inputByteStream.toInputStream();
                    CosObject useCmapCosStreamObject = 
                        ((CosStream) getCosObject()).get(ASName.k_UseCMap);
                    while (useCmapCosStreamObject instanceof CosStream) {
                        ASName cMapName = 
                            ((CosStream) useCmapCosStreamObject).getName(ASName.k_CMapName);
                        InputByteStream chainedCmapInputByteStream = 
                            ((CosStream) useCmapCosStreamObject).getStreamDecoded();
                        InputStream chainedCmapInputStream = null;
                        try {
                            chainedCmapInputStream = 
                                chainedCmapInputByteStream.toInputStream();
                        } finally {
                            try {
                                if (chainedCmapInputByteStream != null) {
                                    chainedCmapInputByteStream.close();
                                }
                            } catch (IOException ignored) {
                                // ignore
                            }
                        }
                        // If two chained streams share a name, the later one replaces the earlier
                        // one in the map.
                        map.put(cMapName.asString(), chainedCmapInputStream);
                        useCmapCosStreamObject = 
                            ((CosStream) useCmapCosStreamObject).get(ASName.k_UseCMap);
                    }

                    cMap = new PDFCMap(inputStream, map);
                }
                catch (Exception e) {
                    throw new PDFInvalidDocumentException("Cannot read CMap stream", e);
                }
                finally {
                    // The main byte stream is closed once the PDFCMap constructor has returned or
                    // failed.
                    try {
                        if (inputByteStream != null) {
                            inputByteStream.close();
                        }
                    } catch (IOException e) {
                        throw new PDFInvalidDocumentException(e);
                    }
                }
                
            }
            else {
                // Only a name or a stream is accepted as the encoding object.
                throw new PDFInvalidDocumentException("Illegal encoding object type");
            }
        }
        
        return cMap;
    
    }    
    
}
