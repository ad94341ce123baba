/*
 * Tracks the encryption state of one CosDocument in both directions: reading, driven by the
 * trailer's /Encrypt dictionary, and writing, driven by a security manager and parameter map that
 * the caller sets. All cipher work goes to an implementation object that is loaded by reflection
 * on first need and then cached, so most entry points call getEncryptionImpl before using it. A
 * typical order is setupDecryption, then applyDecryptionSecurityManager or
 * setDecryptionSecurityManager to unlock, then setEncryptionSecurityManager and setupEncryption
 * before writing. Applying a decryption manager also installs it for encryption when no encryption
 * manager is set. String and stream helpers choose per-object keys from the encryption version,
 * and stream work caches one handler state per handler.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.securityframework.DecryptedState;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;
import com.adobe.pdfjt.core.securityframework.EncryptionHandlerState;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;
import com.adobe.pdfjt.core.securityframework.SecurityManager;
import com.adobe.pdfjt.core.securityframework.impl.EnableEncryption;
import com.adobe.pdfjt.core.types.ASName;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CosEncryption
{
    /**
     * Cipher implementation, null until getEncryptionImpl loads it; getters that read it directly
     * without loading it report no manager while it is null.
     */
    private EnableEncryption encryptionImpl = null;

    /**
     * The trailer's /Encrypt dictionary, set by setupDecryption only when the document reports
     * itself encrypted; getDecryptionMap and the read-side version both depend on it.
     */
    private CosDictionary encryptionDict = null;

    private CosDocument document;
    
    /**
     * Write-side manager and parameters, stored by setEncryptionSecurityManager and handed to the
     * implementation only in setupEncryption.
     */
    private SecurityManager encryptionManager = null;
    private Map encryptionParams;
    /**
     * Per-handler stream state caches, created lazily; each handler gets one state object that is
     * reused for every stream it serves.
     */
    private Map decryptionStates;
    private Map encryptionStates;

    /**
     * decryptionRequired mirrors the document's encrypted flag after setupDecryption;
     * encryptionRequired becomes true when an encryption manager is set and false after a reset;
     * encryptionEnabled gates string encryption and decryption as a whole.
     */
    private boolean decryptionRequired;
    private boolean encryptionRequired = false;
    private boolean encryptionEnabled;

    /**
     * Set when an encryption manager is stored or reset, cleared when a decryption manager is
     * reused for encryption or by setDecryptionAsEncryption; setupEncryption authenticates the
     * manager only while it is true.
     */
    private boolean encryptionPending = false;

    /**
     * Set by setupEncryption and cleared by setDecryptionAsEncryption; it selects which rule
     * resolveMetadataFilter applies.
     */
    private boolean setupComplete = false;

    private static final String encryptMetadataKey;
    private static final String stmFKey;
    private static final String cfKey;
    private static final String versionKey;
    
    /**
     * Key strings for reading the plain Map views of the encryption dictionaries, which are looked
     * up by the names' string forms.
     */
    static
    {
        encryptMetadataKey = ASName.k_EncryptMetadata.asString(true); //EncryptMetadata
        stmFKey = ASName.k_StmF.asString(true); //StmF
        cfKey = ASName.k_CF.asString(true); //CF
        versionKey = ASName.k_V.asString(true); //V
    }
    
    
    /**
     * With no document there is nothing to decrypt, so both flags are cleared; otherwise they keep
     * their defaults until setupDecryption runs.
     */
    public CosEncryption(CosDocument document)
    {
        super();
        this.encryptionParams = null;
        this.decryptionStates = null;
        this.encryptionStates = null;

        this.document = document;

        if (document == null)
        {
            this.decryptionRequired = false;
            this.encryptionEnabled = false;
        }
    }

    /**
     * Reads the encrypted flag from the document and, when it is set, caches the trailer's
     * /Encrypt dictionary, or null if the trailer lacks one. String encryption is enabled even
     * when the document is null or unencrypted. applyDecryptionSecurityManager and
     * setDecryptionAsEncryption call this again so the cache follows the current document state.
     */
    public void setupDecryption()
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (this.document != null)
        {
            this.decryptionRequired = this.document.isEncrypted();
            if (this.decryptionRequired)
            {
                CosDictionary trailer = this.document.getTrailer();
                if (trailer != null)
                {
                    this.encryptionDict = trailer.containsKey(ASName.k_Encrypt) ?
                           trailer.getCosDictionary(ASName.k_Encrypt) : null;
                }
            }
        }
        this.encryptionEnabled = true;
    }

    public boolean needsDecryption()
    {
        return this.decryptionRequired;
    }

    /**
     * Returns the previous value so a caller can put it back later.
     */
    public boolean setNeedsDecryption(boolean state)
    {
        final boolean oldState = this.decryptionRequired;
        this.decryptionRequired = state;
        return oldState;
    }

    public boolean needsEncryption()
    {
        return this.encryptionRequired;
    }

    public CosDictionary getEncryption()
    {
        return this.encryptionDict;
    }

    /**
     * Requires setupDecryption to have found an /Encrypt dictionary; the dictionary's value is
     * returned as a raw Map keyed by entry name strings.
     */
    @SuppressWarnings("unchecked")
    public Map getDecryptionMap()
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return (Map)this.encryptionDict.getValue();
    }

    /**
     * Loads the implementation if needed and returns the parameters it holds for encryption, which
     * setupEncryption and applyDecryptionSecurityManager put there.
     */
    public Map getEncryptionMap()
            throws PDFSecurityAuthorizationException
    {
        return getEncryptionImpl().getEncryptionParameters();
    }

    /**
     * Unlike most entry points this does not load the implementation: with no implementation, or
     * with no decryption manager, it fails with a configuration exception. The handler is chosen
     * from the implementation's decryption parameters.
     */
    public SecurityHandler getDefaultDecryptionHandler()
              throws PDFCosParseException, PDFSecurityException
    {
        if (this.encryptionImpl == null)
        {
            PDFSecurityConfigurationException secExc = 
                new PDFSecurityConfigurationException("Security Manager is not set");
            throw secExc;
        }

        Map dictMap = this.encryptionImpl.getDecryptionParameters();

        SecurityHandler handler = getSecurityHandler(dictMap,
                        this.encryptionImpl.getDecryptionSecurityManager());
        
        return handler;
    }

    /**
     * Asks the manager for a handler named by the map's Filter entry. A missing Filter and a
     * manager that returns no handler both end in a parse exception, so a returned handler is
     * never null.
     */
    private SecurityHandler getSecurityHandler(Map dictMap,
                                    SecurityManager encManager)
            throws PDFCosParseException, PDFSecurityException
    {
        if ((this.encryptionImpl == null) || (encManager == null))
        {
            PDFSecurityConfigurationException secExc =
                    new PDFSecurityConfigurationException("Security Manager is not set");
            throw secExc;
        }

        SecurityHandler handler = null;

        String filter = (String)dictMap.get("Filter");
        if (filter != null)
        {
            handler = encManager.getSecurityHandler(filter, dictMap);
        }

        if(handler != null)
            return handler;

        String message = "Invalid /Encrypt dictionary";
        PDFCosParseException cosParseExc =
                new PDFCosParseException(message);
        throw cosParseExc;
    }

    /**
     * On first call this creates the implementation class from its fixed name through a public
     * no-argument constructor and caches it. Any failure, such as the class not being present,
     * becomes an unsupported-feature exception with the cause attached.
     */
    public EnableEncryption getEncryptionImpl()
            throws PDFUnsupportedFeatureException
    {
        if (this.encryptionImpl == null)
        {
            try
            {
                String className = "com.adobe.pdfjt.core.encryption.EncryptionImpl";
                Class cl = Class.forName(className);
                this.encryptionImpl = (EnableEncryption) cl.getConstructor().newInstance();
            }
            catch (Exception e)
            {
                String message = "Encryption is not supported";
                PDFUnsupportedFeatureException unsExc =
                        new PDFUnsupportedFeatureException(message, e);
                throw unsExc;
            }
        }
        
        return this.encryptionImpl;
    }

    /**
     * Returns false only for a Metadata dictionary whose EncryptMetadata is explicitly false. Any
     * other dictionary name, and metadata with no such entry anywhere, count as encrypted.
     * Example: no top-level entry, StmF naming StdCF, and CF/StdCF/EncryptMetadata false gives
     * false.
     */
    private boolean isMetadataEncrypted(ASName dictName, ASName subDictName, boolean encrypt)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        Boolean b = null;
        if (ASName.k_Metadata.equals(dictName))
        {
            Map dict = encrypt ? getEncryptionMap() : getDecryptionMap();
            
            // Look for EncryptMetadata entry in the main dictionary.
            b = (Boolean)dict.get(encryptMetadataKey);

            // If EncryptMetadata not found in the main dictionary,
            // look for it in the crypt filter indicated by the subDictName.
            if (b == null)
            {
                Map cf = (Map)dict.get(ASName.k_CF.asString(true)); //CF
                
                if (cf != null)
                {
                    // An explicit crypt filter name is used first; when there is none, the default
                    // stream filter named by StmF is used.
                    String stdCfName = subDictName == null
                                       ? (String)dict.get(stmFKey) : subDictName.asString(true);
                    
                    Map identityDict = (Map)cf.get(stdCfName);

                    if (identityDict != null)
                    {
                        b = (Boolean)identityDict.get(encryptMetadataKey);
                    }
                }
            }
        }

        return ((b == null) || b.booleanValue());
    }


    /**
     * Returns 1, -1 or 0. Before setupEncryption the result is 1 if metadata is encrypted and -1
     * if it is not. After setupEncryption it is -1 if metadata is not encrypted, 1 if it is
     * encrypted and an encryption manager is still pending, and 0 otherwise. Example: after setup,
     * with the manager reused by applyDecryptionSecurityManager (pending false) and encrypted
     * metadata, the result is 0.
     */
    int resolveMetadataFilter(ASName dictName, ASName subDictName, boolean encrypt)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        int result = 0;

        boolean isMetadataEncrypted =
                isMetadataEncrypted(dictName, subDictName, encrypt);
        if (!this.setupComplete) {
            result = isMetadataEncrypted ? 1 : -1;
        } else if (!isMetadataEncrypted) {
            result = -1;
        } else if (this.encryptionPending) {
            result = 1;
        }
        return result;
    }

    public SecurityManager getDecryptionSecurityManager()
    {
        SecurityManager secMgr = null;
        if (this.encryptionImpl != null)
        {
            secMgr = this.encryptionImpl.getDecryptionSecurityManager();
        }

        return secMgr;
    }

    /**
     * Parse errors while building the handler, including an /Encrypt dictionary with no usable
     * Filter, are rethrown as authorization failures with the cause kept.
     */
    public boolean authenticateDecryption(DecryptedState decryptedState)
            throws PDFSecurityException
    {
        SecurityHandler handler;
        try
        {
            handler = getDefaultDecryptionHandler();
        }
        catch (PDFCosParseException e)
        {
            throw new PDFSecurityAuthorizationException(
                            "Authentication failed", e);
        }

        return this.encryptionImpl.authenticateSecurity(handler,
                                                        decryptedState);
    }

    /**
     * Unlocks with the document's /Encrypt dictionary; an IOException from lower layers is wrapped
     * in PDFIOException.
     */
    public void setDecryptionSecurityManager(SecurityManager secMgr)
            throws PDFSecurityException,
                   PDFCosParseException,
                   PDFIOException
    {
        try
        {
            Map dict = getDecryptionMap();

            applyDecryptionSecurityManager(secMgr, dict);
        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
    }

    /**
     * Installs secMgr as the decryption manager, tied to the first element of the trailer /ID. The
     * call fails while a decryption manager is still set, so a reset must come first.
     * setupDecryption runs before installation so that the /Encrypt cache and the flags are
     * current. When no encryption manager exists, the same manager and dictionary are also used
     * for encryption, so a later save encrypts like the source.
     */
    void applyDecryptionSecurityManager(SecurityManager secMgr, Map dict)
            throws PDFSecurityException,
                   PDFCosParseException,
                   PDFIOException,
                   IOException
    {
        if (this.encryptionImpl == null)
        {
            getEncryptionImpl();
        }

        SecurityManager oldSecMgr = getDecryptionSecurityManager();
        if (oldSecMgr != null)
        {
            String message =
                    "Cannot unlock again already unlocked document";
            PDFSecurityAuthorizationException secAuthExc =
                    new PDFSecurityAuthorizationException(message);
            throw secAuthExc;
        }

        setupDecryption();
        
        byte[] firstFileId = this.getDocumentId();

        this.encryptionImpl.setDecryptionSecurityManager(secMgr, dict, firstFileId);

        SecurityManager encMgr = getEncryptionSecurityManager();

        if (encMgr == null)
        {
            // setEncryptionSecurityManager sets pending to true, so the clearing of pending below
            // must follow it to take effect; setupEncryption then skips its authentication step
            // for this manager.
            setEncryptionSecurityManager(secMgr, dict);

            this.encryptionImpl.setEncryptionSecurityManager(secMgr, dict, firstFileId);
            this.encryptionPending = false;
        }
    }

    public SecurityManager getEncryptionSecurityManager()
    {
        SecurityManager secMgr = null;
        if (this.encryptionImpl != null)
        {
            secMgr = this.encryptionImpl.getEncryptionSecurityManager();
        }

        return secMgr;
    }

    /**
     * Records the manager and parameters only; nothing reaches the implementation until
     * setupEncryption. Loading the implementation here makes a missing implementation fail at this
     * call.
     */
    public void setEncryptionSecurityManager(SecurityManager secMgr, Map params)
    {
        getEncryptionImpl();

        this.encryptionRequired = true;
        this.encryptionPending = true;
        this.encryptionManager = secMgr;
        this.encryptionParams = params;
    }

    /**
     * Makes the current encryption settings the decryption settings. For an encrypted document the
     * encryption manager and parameters are captured first, then the decryption manager is reset,
     * because applyDecryptionSecurityManager refuses to run while one is set. Afterwards pending
     * and setupComplete are cleared and the /Encrypt cache is read again.
     */
    public void setDecryptionAsEncryption()
            throws PDFSecurityException,
                   PDFCosParseException,
                   PDFIOException
    {
        try
        {
            if (this.document.isEncrypted())
            {
                SecurityManager secMgr = getEncryptionSecurityManager();
                Map encryptMap = getEncryptionMap();

                resetDecryptionSecurityManager();
                if (secMgr != null)
                {
                    applyDecryptionSecurityManager(secMgr, encryptMap);
                }
            }
            else
            {
                resetDecryptionSecurityManager();
            }

            this.encryptionPending = false;
            this.setupComplete = false;
            setupDecryption();
        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
    }

    /**
     * Marks setup complete before the early return, so resolveMetadataFilter switches rules even
     * when nothing is to be encrypted. When encryption is required, it hands the stored manager,
     * parameters and first file ID to the implementation. If the manager is still pending, it
     * builds the handler from the parameters and authenticates it, and a missing or unknown Filter
     * fails here with a parse exception.
     */
    public void setupEncryption()
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
            this.setupComplete = true;
            if (this.encryptionRequired == false)
                return;

            getEncryptionImpl();
        
            byte[] firstFileId = getDocumentId();

            this.encryptionImpl.setEncryptionSecurityManager(this.encryptionManager,
                                                             this.encryptionParams,
                                                             firstFileId);
            
            if(this.encryptionPending)
            {
                SecurityHandler handler = getSecurityHandler(this.encryptionParams,
                        this.encryptionManager);
                
                this.encryptionImpl.authenticateSecurity(this.encryptionParams,
                                                     firstFileId, handler, null);
            }


        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
    }


    /**
     * Drops the encryption manager, marks encryption as not required and sets pending;
     * encryptionParams is left as it is.
     */
    public void resetEncryptionSecurityManager()
    {
        if (this.encryptionImpl != null)
        {
            this.encryptionImpl.resetEncryptionSecurityManager();
        }

        this.encryptionRequired = false;
        this.encryptionManager = null;
        this.encryptionPending = true;
    }

    public void resetDecryptionSecurityManager()
    {
        if (this.encryptionImpl != null)
        {
            this.encryptionImpl.resetDecryptionSecurityManager();
        }
    }

    /**
     * Write-side version, taken from the V entry of the stored encryption parameters; it is 0 when
     * there are no parameters or no V.
     */
    private int getEncryptionVersion()
    {
        int version = 0;

        if (this.encryptionParams != null)
        {
            Integer v = (Integer)this.encryptionParams.get(versionKey);
            if (v != null)
            {
                version = v.intValue();
            }
        }

        return version;
    }

    /**
     * Read-side version, taken from the document's /Encrypt V entry and 0 when absent. Parse and
     * I/O failures are rewrapped as security exceptions, which lets decryptString declare only
     * PDFSecurityException.
     */
    private int getDocumentEncryptionVersion()
            throws PDFSecurityException
    {
        int version = 0;

        if ((this.encryptionDict != null) &&
            (this.encryptionDict.containsKey(ASName.k_V)))
        {
            try
            {
                version = this.encryptionDict.getInt(ASName.k_V);
            }
            catch (PDFCosParseException cosExc)
            {
                String message =
                        "PDFCosParseException while reading /Encrypt/V ";
                PDFSecurityException secExc =
                        new PDFSecurityException(message, cosExc);
                throw secExc;
            }
            catch (PDFIOException ioExc)
            {
                String message =
                        "PDFIOException while reading /Encrypt/V ";
                PDFSecurityException secExc =
                        new PDFSecurityException(message, ioExc);
                throw secExc;
            }
        }

        return version;
    }

    /**
     * Returns data unchanged when shouldEncryptString says no. Otherwise, below version 5 the
     * string's object ID bytes are passed along with the data, while version 5 and above pass
     * null. Example: parameters with V = 4 use the object ID, and parameters with V = 5 do not.
     */
    public byte[] encryptString(CosString parentObject,
                                byte[] data)
            throws PDFSecurityException
    {
        if (!shouldEncryptString(parentObject))
        {
            return data;
        }

        byte[] key = null;

        // Below version 5 the key depends on the object id.
        int encVer = getEncryptionVersion();
        if (encVer < 5)
        {
            key = parentObject.objectIdBytes(true);
        }

        byte[] result =
                this.getEncryptionImpl().encryptString(data, key);

        return result;
    }

    /**
     * Read-side mirror of encryptString: the version comes from the document's /Encrypt dictionary
     * rather than from the write parameters, and objectIdBytes is called with false instead of
     * true.
     */
    public byte[] decryptString(CosString parentObject, byte[] data)
            throws PDFSecurityException
    {
        if (!shouldDecryptString(parentObject))
        {
            return data;
        }

        byte[] key = null;

        // Below version 5 the key depends on the object id.
        int encVer = getDocumentEncryptionVersion();
        if (encVer < 5)
        {
            key = parentObject.objectIdBytes(false);
        }

        byte[] result =
                this.getEncryptionImpl().decryptString(data, key);

        return result;
    }

    /**
     * Decrypts the whole stream body into a growable buffer presized to the input length, then
     * turns that buffer into an input stream for the caller. The stream type name is passed as a
     * string, or null when absent, together with a per-object key when getStreamKeyOverride yields
     * one.
     */
    public InputByteStream
    decryptStream(ASName streamType, CosStream stream, InputByteStream data)
            throws PDFIOException,
                   PDFSecurityException,
                   PDFCosParseException
    {
        InputByteStream ibs = null;
        try
        {
            getEncryptionImpl();

            OutputByteStream obs =
                    stream.getStreamManager().getOutputByteStreamEncryptedDocument(
                    ByteWriterFactory.Fixed.GROWABLE, data.length());

            String stmType = streamType != null ? streamType.asString(true) : null;

            byte[] keyOverride = getStreamKeyOverride(stream, false);

            this.encryptionImpl.decryptStream(stmType, data, obs, keyOverride);
            ibs = obs.closeAndConvert();
        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }

        return ibs;
    }

    /**
     * A stream with its own crypt filter name gets no override. Without one, versions below 5 use
     * the stream's object ID bytes and 5 and above return null; encrypting selects the write-side
     * or the read-side version.
     */
    byte[] getStreamKeyOverride(CosStream stream, boolean encrypting)
            throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        byte[] keyOverride = null;

        if (stream.getCryptName() == null)
        {
            int v = encrypting ? getEncryptionVersion() : getDocumentEncryptionVersion();
            
            // Below version 5 the key depends on the object id.
            if (v < 5)
            {
                keyOverride = stream.objectIdBytes(encrypting);
            }
        }

        return keyOverride;
    }

    public InputByteStream
    encryptStream(ASName streamType, CosStream stream, InputByteStream data)
            throws PDFCosParseException,
                   PDFIOException,
                   PDFSecurityException
    {
        InputByteStream ibs = null;
        try
        {
            getEncryptionImpl();

            OutputByteStream obs =
                    stream.getStreamManager().getOutputByteStreamEncryptedDocument(
                    ByteWriterFactory.Fixed.GROWABLE, data.length());

            // Rewinds the input so the whole body is encrypted wherever the caller left the
            // position.
            data.seek(0L);

            String stmType = streamType != null ? streamType.asString(true) : null;

            byte[] keyOverride = getStreamKeyOverride(stream, true);
            
            this.encryptionImpl.encryptStream(stmType, data, obs, keyOverride);
            ibs = obs.closeAndConvert();
        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }

        return ibs;
    }

    /**
     * Returns the previous value; this flag gates both shouldEncryptString and
     * shouldDecryptString.
     */
    public boolean setEncryptionState(boolean state)
    {
        boolean oldState = getEncryptionState();
        this.encryptionEnabled = state;
        return oldState;
    }

    public boolean getEncryptionState()
    {
        return this.encryptionEnabled;
    }

    /**
     * Returns the first element of the trailer's /ID array as bytes, or null when there is no
     * trailer, no /ID, or an /ID that is not an array. The cast requires that first element to be
     * a CosString.
     */
    private byte[] getDocumentId()
            throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        byte[] firstFileId = null;

        CosDictionary trailer = this.document.getTrailer();
        if (trailer != null)
        {
            CosObject idArrObj = trailer.get(ASName.k_ID);
            // type 5 is an array
            if ((idArrObj != null) &&
                (idArrObj.getType() == CosObject.t_Array))
            {
                CosArray idArr = (CosArray)idArrObj;
                firstFileId =
                        ((CosString)idArr.get(0)).byteArrayValue();
            }
        }
        
        return firstFileId;
    }


    /**
     * True only when encryption is required and the encryption parameters contain an EFF entry;
     * the entry's value is not examined.
     */
    private boolean usesEffFilter() throws PDFSecurityAuthorizationException
    {
        boolean usesEff = false;
        if (needsEncryption())
        {
            Map encMap = getEncryptionMap();
            if ((encMap != null) &&
                (encMap.containsKey("EFF")))
            {
                usesEff = true;
            }
        }
        return usesEff;
    }

    /**
     * Looks for object info on the string itself, then on its container. When encryption is
     * required, a string with no info anywhere is always encrypted. With info, it also needs
     * encryptionEnabled and an owning object not flagged as saving.
     */
    private boolean shouldEncryptString(CosString parentObject)
    {
        if (!needsEncryption())
        {
            return false;
        }

        CosObjectInfo info = parentObject.getObjectInfo();
        if (info == null)
        {
            CosObject parent = parentObject.getContainer();
            if (parent == null)
            {
                return true;
            }
            info = parent.getObjectInfo();
        }

        if (info == null)
        {
            return true;
        }
        else
        {
            return encryptionEnabled && !info.isSaving();
        }
    }
    
    /**
     * Uses the same info lookup as shouldEncryptString, but membership in an object stream is what
     * excludes a string.
     */
    private boolean shouldDecryptString(CosString parentObject)
    {
        if (!needsDecryption())
        {
            return false;
        }

        CosObjectInfo info = parentObject.getObjectInfo();
        if (info == null)
        {
            CosObject parent = parentObject.getContainer();
            if (parent == null)
            {
                return true;
            }
            info = parent.getObjectInfo();
        }

        if (info == null)
        {
            return true;
        }
        else
        {
            // Strings in an object stream have already been decrypted
            // together with that stream.
            return encryptionEnabled && !info.isInObjectStream();
        }
    }

    /**
     * Returns the stream's explicit output filters when present. Otherwise the input filters
     * without their first Crypt entry become the output filters, but only when the encryption
     * parameters have EFF and the stream is dirty; in every other case the result is null.
     */
    CosArray getEffectiveOutputFilters(CosStream stream)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosArray oFilters = stream.getOutputFiltersList();
        if (oFilters == null)
        {
            boolean usesEff = usesEffFilter();
            if (usesEff)
            {
                if (stream.isDirty())
                {
                    oFilters = stream.getInputFiltersList();

                    if (oFilters != null)
                    {
                        removeCryptFilter(oFilters);
                    }
                }
            }
        }

        return oFilters;
    }

    /**
     * Applies only to streams whose Type is Metadata while encryption is required; any other
     * stream gets its output filters back unchanged. For metadata, the input filters stand in when
     * there are no output filters and any Crypt entry is removed. When CF is present and metadata
     * is not to be encrypted, an explicit Crypt entry with a null parameter is then added.
     */
    CosArray getMetadataOutputFilters(CosStream stream)
            throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        CosArray oFilters = stream.getOutputFiltersList();

        CosObject type = stream.get(ASName.k_Type);
        if ((type != null) && needsEncryption() &&
            ASName.k_Metadata.equals(type.nameValue()))
        {
            if (oFilters == null)
            {
                oFilters = stream.getInputFiltersList();
            }

            Map encryptMap = getEncryptionMap();
            if (encryptMap != null)
            {
                removeCryptFilter(oFilters);
                
                if ((encryptMap.containsKey(cfKey)) && //CF
                    (!isMetadataEncrypted(type.nameValue(), null, true)))
                {
                    CosArray newCrypt = this.document.createCosArray();
                    newCrypt.add(document.createCosName(ASName.k_Crypt));
                    newCrypt.add(document.createCosNull());
                    // Index 0 puts the Crypt entry ahead of every other filter in the list.
                    oFilters.add(0, newCrypt);
                }
            }
        }
        
        return oFilters;
    }

    /**
     * Each filter entry is an array whose first element is the filter name. Only the first Crypt
     * entry is removed, and the result tells whether one was found.
     */
    private boolean removeCryptFilter(CosArray filters)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        Iterator iter = filters.iterator();
        while (iter.hasNext())
        {
            CosArray filterElements = (CosArray)iter.next();
            CosName name = (CosName)filterElements.get(0);
            if (ASName.k_Crypt.equals(name.nameValue()))
            {
                iter.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when the stream needs no decryption or the implementation has no handler for
     * its crypt filter name. Otherwise it returns the single state cached for that handler,
     * creating it on first use, so streams sharing a handler share its state.
     */
    EncryptionHandlerState getStreamDecryptionState(CosStream stream, InputByteStream data)
            throws PDFCosParseException,
                   PDFIOException,
                   PDFSecurityException, IOException
    {
        if (!stream.needsDecryption(data))
        {
            return null;
        }

        EncryptionHandlerState state = null;

        ASName cryptNameObj = stream.getCryptName();
        String cryptName = (cryptNameObj == null) ? null : cryptNameObj.asString(true);
        getEncryptionImpl();
        EncryptionHandler handler =
                this.encryptionImpl.getStreamDecryptionHandler(cryptName);
        if (handler != null)
        {
            if (this.decryptionStates == null)
            {
                this.decryptionStates = new HashMap();
            }

            state = (EncryptionHandlerState)this.decryptionStates.get(handler);
            if (state == null)
            {
                state = handler.createEncryptionHandlerState();
                this.decryptionStates.put(handler, state);
            }
        }

        return state;
    }

    /**
     * Write-side counterpart of getStreamDecryptionState; it keeps a separate cache, so read and
     * write states for the same handler never mix.
     */
    EncryptionHandlerState getStreamEncryptionState(CosStream stream)
            throws PDFCosParseException,
                   PDFIOException,
                   PDFSecurityException, IOException
    {
        if (!stream.needsEncryption())
        {
            return null;
        }

        getEncryptionImpl();

        EncryptionHandlerState state = null;

        ASName cryptNameObj = stream.getCryptName();
        String cryptName = (cryptNameObj == null) ? null : cryptNameObj.asString(true);
        EncryptionHandler handler =
                this.encryptionImpl.getStreamEncryptionHandler(cryptName);
        if (handler != null)
        {
            if (this.encryptionStates == null)
            {
                this.encryptionStates = new HashMap();
            }

            state = (EncryptionHandlerState)this.encryptionStates.get(handler);
            if (state == null)
            {
                state = handler.createEncryptionHandlerState();
                this.encryptionStates.put(handler, state);
            }
        }

        return state;
    }
}
