/*
 * Exposes the seed values stored on an XFA signature field through SignatureSeedValueInterface.
 * All reads and writes go through one XFASeedValue built in the constructor. Getters turn the XFA
 * text into PDF-side types: strings become ASName or Double, empty strings and empty lists become
 * null, and an MDP of -1 becomes null. Setters mostly pass values through, adding a trailing false
 * argument. setSeedValue and setCertificateSeedValue reconcile the stored values with an incoming
 * SigSeedValue or SigCertificateSeedValue and write only the properties that differ, while
 * getSeedValue and getCertificateSeedValue build snapshot objects. Certificates are byte arrays on
 * the PDF side and Base64 text wrapped at 76 characters on the XFA side.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.filter.Base64Engine;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.SigCertificateSeedValue;
import com.adobe.pdfjt.services.digsig.SigSeedValue;
import com.adobe.pdfjt.services.xfa.impl.XFAInternalUtils;
import com.adobe.pdfjt.services.xfa.template.XFASeedValue;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.template.containers.Field;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SignatureSeedValueXFA implements SignatureSeedValueInterface {

    /**
     * XFA Based Seed Value Implementation
     * @param XFAField the XFA Field that is to be based on that has the XFA Seed Values
     */
    public SignatureSeedValueXFA(PDFDocument doc, Field XFAField) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The field is checked before the document, so a call with both arguments null reports the
        // field.
        if (XFAField == null) 
            throw new PDFInvalidParameterException("XFA Field can't be null");
        
        if (doc == null)
            throw new PDFInvalidParameterException("PDF Document can't be null");
            
        // For a FormField the seed values sit on its prototype, so the prototype is used. The
        // result of getProto() is cast to Field, so a prototype of another type throws
        // ClassCastException. A plain Field, or a FormField whose getProto() returns null, is used
        // directly.
        Field nativeField = null;

        // Need to obtain the prototype, where signature seed values are stored.
        if (XFAField instanceof FormField){
            nativeField = (Field) ((FormField) XFAField).getProto();
        }

        if (nativeField == null)
            nativeField = XFAField;

        // No other state is kept in this object, so every getter reads the field's current XFA
        // state and every setter writes straight to it.
        this.seedValue = new XFASeedValue (doc, nativeField);
    }
    
    
    /**
     * Returns null rather than an empty list, so setSeedValue and getSeedValue need only a null
     * check to tell whether any digest method is stored.
     */
    public List<String> getDigestMethod() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        List<String> digestMethods = this.seedValue.getDigestMethod();
        if (digestMethods != null && !digestMethods.isEmpty())
            return digestMethods;
        else
            return null;
    }

    /**
     * A null string gives null. An empty string is not filtered here and still goes to
     * ASName.create.
     */
    public ASName getFilter() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        String name = this.seedValue.getFilter();
        return name == null ? null : ASName.create(name);
    }

    /**
     * Unlike the other getters, no empty-to-null mapping is applied here; the Integer is returned
     * exactly as XFASeedValue gives it.
     */
    public Integer getFlags() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        return this.seedValue.getFlags();
    }

    public ASName getLockDocument() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        String lockName = this.seedValue.getLockDocument();
        return  lockName == null ? null : ASName.create(lockName);
    }

    /**
     * -1 stands for no MDP, and setMDP(null) writes that same -1, so clearing and reading
     * round-trip: a null set is read back as null. Every other number, including 0, is returned
     * boxed.
     */
    public Integer getMDP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {        
        int mdpPermission = this.seedValue.getMDP();
        return mdpPermission == -1 ? null : new Integer(mdpPermission);
    }

    public List<String> getReasons() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        List<String> reasons = this.seedValue.getReasons();
        if (reasons != null && !reasons.isEmpty())
            return reasons;
        else
            return null;
    }

    public boolean getAddRevInfo() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return this.seedValue.getAddRevInfo();
    }

    public List<ASName> getSubFilters() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Same null-for-empty rule as the digest methods, which lets setSeedValue treat a missing
        // list and an empty list alike.
        List<ASName> subfilters = this.seedValue.getSubFilters();
        if (subfilters != null && !subfilters.isEmpty())
            return subfilters;
        else 
            return null;
    }

    /**
     * An empty URL string counts as unset and becomes null. setSeedValue then compares the
     * incoming URL against null rather than an empty string.
     */
    public String getTimeStampServerURL() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        String timeStampURL = this.seedValue.getTimeStampURL();
        
        if (timeStampURL == null || timeStampURL.length() == 0)
            return null;
        else
            return timeStampURL;
    }
    
    public boolean getTimeStampFlag() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return this.seedValue.getTimeStampFlag();
    }

    /**
     * The stored text is parsed with the Double constructor, so text such as "1.7" gives 1.7 and
     * non-numeric text throws NumberFormatException. Null or empty text gives null.
     */
    public Double getVersion() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        String version = this.seedValue.getVersion();
        if (version == null || version.length() == 0)
            return null;
        else
            return new Double (version);
    }

    /**
     * Empty text is reported as null, matching the other string getters.
     */
    public String getAppearanceFilter() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        String usedNameDate = this.seedValue.getAppearanceFilter();
        if (usedNameDate == null || usedNameDate.length() == 0)
            return null;
        else
            return usedNameDate;
    }

    /**
     * Gets the legal attestation texts of the XFA seed value.
     * @return an array with the legal attestation texts, or null if there are none
     */
    public String[] getLegalAttestations() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Because an empty array is reported as null, a stored empty list and no stored list read
        // back the same.
        String[] textList = this.seedValue.getLegalAttestations();
        if ((textList != null) && (textList.length != 0))
            return textList;
        
        // else is null
        return null;
    }

    /**
     * A null list is how setSeedValue and the delete branch clear the stored digest methods.
     */
    public void setDigestMethod(List<String> digestMethods) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        seedValue.setDigestMethod (digestMethods, false);
    }

    /**
     * The ASName is turned back into its string form for the XFA side, and null clears the filter.
     * setLockDocument below follows the same pattern.
     */
    public void setFilter(ASName filterName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        if (filterName != null) {
            String utf8Name = filterName.asString();
            seedValue.setFilter(utf8Name, false);
        } else 
            seedValue.setFilter(null, false);
    }

    public void setFlags(Integer flags) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {       
        seedValue.setFlags(flags);
    }

    public void setLockDocument(ASName lockName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFInvalidXMLException {
        if (lockName != null) 
            seedValue.setLockDocument(lockName.asString(), false);
        else 
            seedValue.setLockDocument(null, false);        
    }

    /**
     * Maps the PDF MDP value onto an XFA entry with a signer type. Null writes -1, which getMDP
     * reads back as null; 0 is paired with "filler"; every other value is paired with "author".
     * For example, setMDP(2) calls setMDP(2, "author") and setMDP(0) calls setMDP(0, "filler").
     */
    public void setMDP(Integer MDPValue) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFInvalidXMLException {
        if (MDPValue == null)
            seedValue.setMDP(-1, "author");
        else {
            int mdp = MDPValue.intValue();
            if (mdp == 0)
                seedValue.setMDP(mdp, "filler");
            else 
                seedValue.setMDP(mdp, "author");
        }
    }

    public void setReasons(List<String> reasons) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        seedValue.setReasons(reasons, false);        
    }

    public void setAddRevInfo(boolean isRequired) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        seedValue.setAddRevInfo (isRequired);
    }

    public void setSubFilters(List<ASName> list) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        seedValue.setSubFilters(list, false);
    }

    public void setTimeStampServerURL(String url) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
        seedValue.setTimeStampUrl(url, false);
    }

    public void setTimeStampFlag(boolean requiredByTimeStampServer) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        seedValue.setTimeStampFlag(requiredByTimeStampServer);
    }

    /**
     * Double.toString supplies the stored text, so 1.0 is written as "1.0" and getVersion parses
     * it back to the same value. Null clears the version.
     */
    public void setVersion(Double version) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
        if (version == null)
            seedValue.setVersion(null);
        else 
          seedValue.setVersion(version.toString());
    }

    /**
     * Null or empty text is passed on as given. getAppearanceFilter reads either one back as null.
     */
    public void setAppearanceFilter(String appFilter) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {     
        seedValue.setAppearanceFilter(appFilter, false);        
    }

    /**
     * Sets the legal attestation texts on the XFA seed value.
     * @param attestationsText Any number of text attestations
     */
    public void setLegalAttestations(String[] attestationsText) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Passed through without the trailing false argument the other list setters use.
        seedValue.setLegalAttestations(attestationsText);       
    }

    /**
     * Reconciles the stored seed values with sigSeedValue one property at a time. Each current
     * value is read through this class's own getters, with their null-for-empty rules, and a
     * setter runs only when the values differ, so unchanged XFA entries are not rewritten. A null
     * argument clears every listed property instead. PDFUnableToCompleteOperationException and
     * PDFInvalidXMLException from the setters are rethrown as PDFInvalidParameterException, so the
     * method declares only four exception types.
     */
    public void setSeedValue(SigSeedValue sigSeedValue) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException{
        try {
            if (sigSeedValue != null) {
                // Filter and lock-document names are ASName values compared with !=. A mismatch
                // writes the incoming value, and a null incoming value clears the stored one.
                if (sigSeedValue.getFilter() != this.getFilter())
                    this.setFilter(sigSeedValue.getFilter());
    
                if (sigSeedValue.getLockDocument() != this.getLockDocument())
                    this.setLockDocument(sigSeedValue.getLockDocument());
                
                // There are three MDP cases. An incoming value equal to the stored one writes
                // nothing. A different non-null value is written. A null incoming value clears the
                // stored one only if getMDP reports a value. For example, incoming null with a
                // stored 2 calls setMDP(null), which writes -1.
                if (sigSeedValue.getMDP() == null || !sigSeedValue.getMDP().equals(this.getMDP())) {
                    if (sigSeedValue.getMDP() != null)
                        this.setMDP(sigSeedValue.getMDP());
                    else if (getMDP() != null)
                        this.setMDP(null);
                }
    
                // Both sides are primitive booleans, so a plain != is an exact comparison.
                if (sigSeedValue.getRevInfo() != this.getAddRevInfo())
                    this.setAddRevInfo(sigSeedValue.getRevInfo());
                
                // Versions are compared with Double.equals, so an incoming 1.7 against a stored
                // 1.7 writes nothing. A null incoming version clears the stored one only when one
                // exists.
                if (sigSeedValue.getVersion() != null) {
                    if (!sigSeedValue.getVersion().equals(this.getVersion()))
                        this.setVersion(sigSeedValue.getVersion());
                } else
                    if (this.getVersion() != null)
                        this.setVersion(null);
                
                // Appearance filters are compared ignoring case, so "Name" against a stored "name"
                // writes nothing. equalsIgnoreCase(null) returns false, so a non-null incoming
                // filter is always written when none is stored.
                if (sigSeedValue.getAppearanceFilter() != null) {
                   if (!sigSeedValue.getAppearanceFilter().equalsIgnoreCase(this.getAppearanceFilter()))
                        this.setAppearanceFilter(sigSeedValue.getAppearanceFilter());
                } else 
                    if (this.getAppearanceFilter() != null) 
                        this.setAppearanceFilter(null);

                // Digest methods are compared ignoring order. Both lists are sorted in place
                // before equals, so ["SHA256","SHA1"] against a stored ["SHA1","SHA256"] writes
                // nothing, while duplicates still count. The list object returned by
                // sigSeedValue.getDigestMethod() is left sorted. A null or empty incoming list
                // clears the stored methods only when some exist.
                List<String> mySeedList = sigSeedValue.getDigestMethod();
                List<String> currentList = this.getDigestMethod();
                if (mySeedList != null && !mySeedList.isEmpty()) {
                    if (currentList == null || currentList.isEmpty())
                        this.setDigestMethod(mySeedList); 
                    else { 
                        Collections.sort(mySeedList);
                        Collections.sort(currentList);
                        if (!mySeedList.equals(currentList)) 
                            this.setDigestMethod(mySeedList);
                    }
                }
                else
                 if (currentList != null && !currentList.isEmpty())
                    this.setDigestMethod(null);
 
                // Subfilters follow the same rules as digest methods. The lists are raw, so
                // Collections.sort needs the elements to be mutually Comparable at run time.
                List mySubFilters = sigSeedValue.getSubFilters();
                List currentSubFilters = this.getSubFilters();
                if (mySubFilters != null && !mySubFilters.isEmpty()) {
                     if (currentSubFilters == null || currentSubFilters.isEmpty())
                        this.setSubFilters(mySubFilters);
                     else { 
                         Collections.sort(mySubFilters);
                         Collections.sort(currentSubFilters);
                         if (!mySubFilters.equals(currentSubFilters)) 
                             this.setSubFilters(mySubFilters);                         
                    } 
                }
                else
                    if (currentSubFilters != null && !currentSubFilters.isEmpty()) 
                        this.setSubFilters(null);

                // The two list variables are reused for reasons, which follow the same
                // compare-after-sort and clear-only-if-present rules.
                mySeedList = sigSeedValue.getReasons();
                currentList = this.getReasons();
                if (mySeedList != null && !mySeedList.isEmpty()) {
                    if (currentList == null || currentList.isEmpty())
                        this.setReasons(mySeedList);
                    else { 
                        Collections.sort(mySeedList);
                        Collections.sort(currentList);
                        if (!mySeedList.equals(currentList)) 
                            this.setReasons(mySeedList);                         
                }
                }
                else
                    if (currentList != null && !currentList.isEmpty()) 
                        this.setReasons(null);
                
                // A timestamp URL is written only when the incoming one is non-null and differs,
                // ignoring case, from the stored one. A null incoming URL leaves any stored URL in
                // place.
                if (sigSeedValue.getTimeStampURL() != null) {
                    if (!sigSeedValue.getTimeStampURL().equalsIgnoreCase(this.getTimeStampServerURL()))
                        this.setTimeStampServerURL(sigSeedValue.getTimeStampURL());
                }
                
                // The timestamp flag is a primitive boolean, so != gives an exact comparison.
                if (sigSeedValue.getTimeStampFlag() != this.getTimeStampFlag())
                    this.setTimeStampFlag(sigSeedValue.getTimeStampFlag());
                
                // Arrays.equals treats two nulls as equal and compares element by element in
                // order. Reordered attestations therefore count as a change, unlike the sorted
                // lists above.
                if (!Arrays.equals(sigSeedValue.getLegalAttestations(), this.getLegalAttestations()))
                    this.setLegalAttestations(sigSeedValue.getLegalAttestations());
                
                // Set Certificate Seed Values
                this.setCertificateSeedValue(sigSeedValue.getCertificateSeedValue());    
                
                //Set Flags                
                if ((sigSeedValue.getFlags() == null) && (this.getFlags() != null))
                    this.setFlags(null);
                else if (!(sigSeedValue.getFlags().equals(this.getFlags())))
                    this.setFlags(sigSeedValue.getFlags());
                
            } else { 
                /** Delete all */
                this.setDigestMethod(null);                
                // Every setter here runs with its unset value, whatever is stored. For the
                // revocation flag, false stands for unset.
                this.setFilter(null);
                this.setLockDocument(null);
                this.setMDP(null);
                this.setAddRevInfo(false);
                this.setSubFilters(null);
                this.setTimeStampServerURL(null);
                this.setVersion(null);
                this.setReasons(null);
                this.setAppearanceFilter(null);
                this.setFlags(null);
                // Certificate entries are cleared only if getCertificateSeedValue reports
                // something set; see setCertificateSeedValue's null branch.
                this.setCertificateSeedValue(null);
            }
                
        } catch (PDFUnableToCompleteOperationException e)
        {
            // Both catch blocks keep the original exception as the cause.
            throw new PDFInvalidParameterException(e);
        } catch (PDFInvalidXMLException obe)
        {
            throw new PDFInvalidParameterException(obe);
        }
    }

    /**
     * Builds a SigSeedValue snapshot from this class's getters, so it carries the same
     * null-for-empty conventions. The certificate part comes from getCertificateSeedValue, which
     * is itself null when no certificate values are set.
     */
    public SigSeedValue getSeedValue() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        SigSeedValue currentValue = new SigSeedValue();
        
        currentValue.setDigestMethod(this.getDigestMethod());
        currentValue.setFilter(this.getFilter());        
        currentValue.setLockDocument(this.getLockDocument());
        currentValue.setAppearanceFilter(this.getAppearanceFilter());
        currentValue.setLegalAttestations(this.getLegalAttestations());
        currentValue.setMDP(this.getMDP());
        currentValue.setReasons(this.getReasons());
        currentValue.setRevInfo(this.getAddRevInfo());
        currentValue.setSubFilters(this.getSubFilters());
        currentValue.setTimeStampUrl(this.getTimeStampServerURL());
        currentValue.setTimeStampFlag(this.getTimeStampFlag());
        currentValue.setVersion(this.getVersion());
        currentValue.setFlags(this.getFlags());
        currentValue.setCertificateSeedValue(this.getCertificateSeedValue());
        
        
        // Returns null when nothing is set. Flags of 0 count as unset. getFlags() is unboxed
        // here, so the stored flags must not be null.
        if ((currentValue.getFilter() != null) ||
                (currentValue.getFlags().intValue() != 0) ||
                (currentValue.getLockDocument() != null) ||
                (currentValue.getMDP() != null) ||
                (currentValue.getAppearanceFilter() != null) ||
                (currentValue.getLegalAttestations() != null) ||
                (currentValue.getVersion() != null) ||
                (currentValue.getDigestMethod() != null) ||
                (currentValue.getReasons() != null) ||
                (currentValue.getSubFilters() != null) ||
                (currentValue.getTimeStampURL() != null) ||
                currentValue.getRevInfo() || currentValue.getTimeStampFlag() ||
                (currentValue.getCertificateSeedValue() != null))
        {
            return currentValue;            
        }

        return null;
    }

    ////////////////////// Certificate Seed Value  ///////////////////////////////

    private String getCertificateURL() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Empty URL text counts as unset and gives null.
        String url = this.seedValue.getURL();
        if (url == null || url.length() == 0)
            return null;
        else
            return url;        
    }

    private ASName getCertificateURLType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // The stored URL policy text serves as the URL type and is converted to an ASName. Null or
        // empty text means none.
        String urlType = this.seedValue.getURLPolicy();
        if (urlType == null || urlType.length() == 0)
            return null;
        else
                return ASName.create(urlType);
    }

    private Integer getCertificateFlags() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Returned unchanged, so a null here would reach the intValue() unboxing in
        // getCertificateSeedValue.
        return this.seedValue.getCertificateSeedValueFlags();     
    }

    private String[] getCertificateOIDs() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // The list is copied into a new array of the same size. An empty list gives null, which
        // setCertificateSeedValue treats the same as no OIDs.
        List<String> oidList = this.seedValue.getOIDS();
        if (oidList != null && !oidList.isEmpty())
                return oidList.toArray(new String[oidList.size()]);
        else
            return null;        
    }

    private String[] getCertificateKeyUsages() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // The whole stored key usage text becomes the single element of an array, without
        // splitting. setKeyUsages writes back only element 0, so a one-element array round-trips
        // unchanged.
        String keyUsages = this.seedValue.getKeyUsages();
        if (keyUsages == null || keyUsages.length() == 0) 
            return null;
        else
            return new String[]{ keyUsages };
    }

    private byte[][] getCertificateIssuers() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Each stored Base64 string is turned into UTF-8 bytes and decoded by XFAInternalUtils,
        // giving one byte array per issuer in stored order. Every Java platform supports UTF-8, so
        // the UnsupportedEncodingException branch does not occur in practice.
        List<String> mySeedList = this.seedValue.getIssuerCertificates();
        if (mySeedList != null && !mySeedList.isEmpty()) 
        {
            byte[][] certs = new byte[mySeedList.size()][];
            for (int i = 0, len = certs.length; i < len; i++)
            {
                try {
                    certs[i] = XFAInternalUtils.getDecodedBase64DERCert (((String)mySeedList.get(i)).getBytes( "UTF-8" ));
                } catch (UnsupportedEncodingException uee)
                {
                    throw new RuntimeException ("Encoding exception when extracting the bytes of the signing certificate", uee);
                }
                
            }
            return certs;
        } else 
            return null;
    }
 
    private byte[][] getCertificateSubjects() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // Signing certificates are decoded the same way as issuers, one byte array per stored
        // string, in order.
        List<String> mySeedList = this.seedValue.getSigningCertificates();
        if (mySeedList != null && !mySeedList.isEmpty()) 
        {
            byte[][] certs = new byte[mySeedList.size()][];
            for (int i = 0, len = certs.length; i < len; i++)
            {
                try {
                    certs[i] = XFAInternalUtils.getDecodedBase64DERCert(((String)mySeedList.get(i)).getBytes("UTF-8"));
                } catch (UnsupportedEncodingException uee)
                {
                    throw new RuntimeException("Encoding exception when extracting the bytes of the signing certificate", uee);
                }
            }
            return certs;
        } else 
            return null;
        
    }
        
     
    private List<Map>getCertificateSubjectDNs() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {        
        // Each stored subject DN string is split on ';' into a map by parseKeyValuePairs, and the
        // list keeps the stored order. For example, "CN=Example;O=Unit" gives a map with CN mapped
        // to Example and O mapped to Unit.
        List<String> mySeedList = this.seedValue.getSubjectDNS();
        if (mySeedList != null && !mySeedList.isEmpty()) {
            List<Map> subjects = new ArrayList<Map>();
            for (int i = 0; i < mySeedList.size(); i++) 
                subjects.add(parseKeyValuePairs (mySeedList.get(i), ";"));

            return subjects;
        } else 
            return null;
    }

    /**
     * Parse the source string (for example "key1=value1;key2=value2") and return a Hashmap instance that contains associations 
     * with each tokenized string in the form of key/value pair.
     * @param source the source string to tokenize and process
     * @param delimiter the delimiter characters that split the incoming source string
     * @return a map of key/value associations
     */
    private HashMap parseKeyValuePairs (String source, String delimiter)
    {                
        // StringTokenizer skips empty tokens, so "a=1;;b=2" yields two tokens and an empty source
        // yields an empty map. countTokens only sets the map's initial capacity.
        StringTokenizer st = new StringTokenizer(source, delimiter);                 
        int count = st.countTokens();
        HashMap keyValueMap = new HashMap(count);        
        while (st.hasMoreTokens()) 
        {
            String dn = st.nextToken();            
            // Each token is split at its first '=' only, so "a=b=c" maps a to "b=c" and "=x" maps
            // the empty key to "x". A token with no '=' maps to "", and a repeated key keeps its
            // last value.
            int indexValue = dn.indexOf('=');
            if (indexValue != -1) 
            {
                String key = dn.substring(0, indexValue);
                String elements = dn.substring(indexValue+1);
                keyValueMap.put(key, elements);
            }
            else
            {
                /** Key without a value */
                 keyValueMap.put(dn, "");
            }
        }
        return keyValueMap;
    }
    
    private void setSigningCertificates (byte[][] certificates) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Each certificate is Base64-encoded and wrapped by encodeBase64Wrapped before storing. A
        // null or empty element becomes a null entry in the list, and a null array clears the
        // stored certificates.
        if (certificates != null) {
            List<String> mySeedList = new ArrayList<String>(certificates.length);
            for (int i = 0; i < certificates.length; i++) 
                mySeedList.add(encodeBase64Wrapped(certificates[i]));
            seedValue.setSigningCertificates (mySeedList, false);
        } else 
          seedValue.setSigningCertificates (null, false);
    }
    
    private void setIssuerCertificates (byte[][] certificates) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Issuers are encoded with the same rules as signing certificates.
        if (certificates != null) {
            List<String> mySeedList = new ArrayList<String>(certificates.length);
            for (int i = 0; i < certificates.length; i++) 
                mySeedList.add(encodeBase64Wrapped(certificates[i]));
            seedValue.setIssuerCertificates(mySeedList, false);        
        } else 
            seedValue.setIssuerCertificates(null, false);
    }
    
    /**
     * Encodes a byte array to Base64 ASCII chars, breaking lines every 76 chars
     * @param allBytes encodes an incoming array of bytes
     * @return an ASCII BASE64 encoded string (with each line 76 chars length), or null for null or empty input
     */
    private static String encodeBase64Wrapped (byte [] allBytes) throws PDFInvalidParameterException {
        // Null or empty input gives null rather than an empty string.
        if ((allBytes == null) || (allBytes.length == 0))
            return null;
        
        /** Convert the bytes to Base64 */
        char [] base64ascii = Base64Engine.encode(allBytes,0, allBytes.length);
        StringBuilder sb = new StringBuilder();        
        // Copies the characters in chunks of 76 and adds CRLF after each full chunk. For 100
        // characters, i=0 copies 76 and adds CRLF, then i=76 copies 24 with no CRLF, for 102
        // characters in all. A length that is an exact multiple of 76, such as 152, ends with a
        // CRLF.
        for (int i = 0; i < base64ascii.length; i += 76) {
            int l = Math.min(base64ascii.length - i, 76);
            sb.append(base64ascii, i, l);
            if (l == 76)
                sb.append("\r\n");
        }

        return sb.toString();
    }

    private void setOIDs (String[] oids) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The array is copied into a list in the same order. An empty array is passed on as an
        // empty list; only null clears the stored OIDs.
        if ((oids != null))
        {
            List<String> oidList = new ArrayList<String>();
            for (int i=0;i<oids.length;i++)
                oidList.add(oids[i]);
            
            seedValue.setOIDS (oidList, false);            
        } else 
          seedValue.setOIDS(null, false);        
    }
    
    private void setKeyUsages (String[] keyUsages) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
        try {
            // Only keyUsages[0] is written, as a char array, so any later elements are ignored and
            // an empty array throws ArrayIndexOutOfBoundsException. XML and operation failures are
            // rethrown as PDFInvalidParameterException with the cause kept.
            if (keyUsages != null)
               seedValue.setKeyUsages(keyUsages[0].toCharArray(), false);
            else 
                seedValue.setKeyUsages(null, false);
        } catch (PDFInvalidXMLException pe)
        {
            throw new PDFInvalidParameterException("Exception when setting XFA Key Usages Seed", pe);
        } catch (PDFUnableToCompleteOperationException pu)
        {
            throw new PDFInvalidParameterException("Exception when setting XFA Key Usages Seed", pu);            
        }
    }
    
    /**
     * Set the URL for the Authority Certification Document Location
     * @param certificateURL the certificate URL
     * @param urlType the URL type, or null
     */
    private void setURL (String certificateURL, ASName urlType) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        try {
            // A null type is passed on as a null string. A non-null ASName is converted with
            // asString(true), and the URL and type are always written together.
            String utfType = null;
            if (urlType != null)
                utfType = urlType.asString(true);
            seedValue.setURL(certificateURL, utfType, false);
        } catch (PDFInvalidXMLException pe)
        {
            throw new PDFInvalidParameterException("Exception when setting XFA URL, URLType Seed", pe);
        } catch (PDFUnableToCompleteOperationException pu)
        {
            throw new PDFInvalidParameterException("Exception when setting XFA URL, URLType Seed", pu);            
        }
    }
 
    /**
     * Joins each map of the incoming list into a semicolon separated key=value string
     * and sets the result as the subject DNs.
     */
    private void setSubjectDNs (List<Map> subjectDN)  throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {        
        // Each map becomes one string of key=value pairs joined by ';'. The pairs follow the map's
        // iteration order, which a HashMap leaves unspecified, so the joined text may list pairs
        // in a different order than the parsed source. Keys and values must be Strings, because
        // the generic entry types make append cast them. An empty map adds an empty string. When
        // clearing, the separator is null as well.
        if (subjectDN != null)        
        {
            Iterator<Map> hashMapIterator = subjectDN.iterator();
            if (hashMapIterator != null) 
            {
                List<String> subjectDNList = new ArrayList<String>();
                // One builder serves all maps and is emptied after each string is added, so each
                // map's text starts from nothing.
                StringBuilder dnInternalBuilder = new StringBuilder();                
                while (hashMapIterator.hasNext()) 
                {

                    Iterator<Map.Entry<String,String>> iter = hashMapIterator.next().entrySet().iterator();
                    while (iter.hasNext())
                    {
                        Map.Entry<String, String> entry = iter.next();
                        dnInternalBuilder.append(entry.getKey()).append('=').append(entry.getValue());
                        if (iter.hasNext())
                            dnInternalBuilder.append(';');
                    }
                    subjectDNList.add(dnInternalBuilder.toString());
                    /** Reset the internal builder for now adding the result to the list */
                    dnInternalBuilder.delete(0, dnInternalBuilder.length());
                }
                
                 /** Now set as key/value separated by semicolons without empty spaces */
                seedValue.setSubjectDNS (subjectDNList, ";", false);                   
            }
        } else 
            seedValue.setSubjectDNS(null, null, false);
    }
    
    
     /**
     * Sets the certificate seed value flags.
     * @param flags the new seed value.
     */
    private void setCertificateFlags (Integer flags) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        seedValue.setCertificateSeedValueFlags(flags);
    }
    
    /**
     * Converts the certificate properties of the XFA seed value to a SigCertificateSeedValue.
     * @return a SigCertificateSeedValue or null if not certificate seed values are set
     */
    public SigCertificateSeedValue getCertificateSeedValue() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException{        
        // This local seedValue shadows the field. The private getters called below still read the
        // XFASeedValue field, because they use this.seedValue.
        SigCertificateSeedValue seedValue = new SigCertificateSeedValue();        
     
        seedValue.setIssuers(getCertificateIssuers());
        seedValue.setKeyUsages(getCertificateKeyUsages());
        seedValue.setOIDS(getCertificateOIDs());        
        seedValue.setSubjectDN(getCertificateSubjectDNs());
        seedValue.setSubjects(getCertificateSubjects());
        seedValue.setURL(getCertificateURL());
        seedValue.setURLType(getCertificateURLType());        
        seedValue.setFlags(getCertificateFlags());
                        

        // Returns null when issuers, key usages, OIDs, subject DNs, signing certificates and URL
        // are all unset and flags are 0. URL type alone does not count. getFlags() is unboxed
        // here, so certificate flags must not be null.
        if ((seedValue.getIssuers() == null &&                                  
                 (seedValue.getKeyUsages() == null) &&
                 (seedValue.getOIDS() == null ) &&
                 (seedValue.getSubjectDN() == null ) &&
                 (seedValue.getSubjects() == null ) &&
                 (seedValue.getURL() == null ) &&
                 ( seedValue.getFlags().intValue() == 0 )))
             return null;
        else
            return seedValue;
    }

    /**
     * Updates the XFA certificate seed values so that they match the given value.
     * Each value is compared and only changed values are written.
     */
    public void setCertificateSeedValue (SigCertificateSeedValue seedValue) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException{
        // Compares each certificate property read through the private getters with the incoming
        // one, and writes only those that differ. With a null argument, every certificate entry is
        // cleared, but only when getCertificateSeedValue reports something set.
        if (seedValue != null)
        {     
            byte [][] incomingByteChain = seedValue.getIssuers();
            // Issuer chains are compared in order, without sorting. A length difference rewrites
            // the whole chain. Otherwise the first element whose bytes differ triggers one full
            // rewrite and ends the loop. For example, a stored [A,B] against an incoming [B,A] is
            // rewritten.
            byte [][] currentChain = getCertificateIssuers();
            if ((incomingByteChain != null) && (incomingByteChain.length > 0)) 
            {
                if (currentChain == null || currentChain.length <= 0)
                    setIssuerCertificates(incomingByteChain);
                else if (currentChain.length != incomingByteChain.length)
                    setIssuerCertificates(incomingByteChain);
                else { 
                    // Navegate thru the chains and compare row by row the content
                    for (int i = 0; i < currentChain.length; i++) 
                    {
                        if (!Arrays.equals(currentChain[i], incomingByteChain[i])) 
                        {
                            setIssuerCertificates(incomingByteChain);
                            break;
                        }
                    }
                }
            } else {
                if (currentChain != null && currentChain.length > 0)
                    setIssuerCertificates((byte[][]) null);                    
            }
            // Key usages are sorted in place before comparing, so order alone never causes a
            // write. The arrays sorted are the ones returned by the incoming object and by
            // getCertificateKeyUsages.
            String[] incomingKeyUsages = seedValue.getKeyUsages();
            String[] currentKeyUsages = getCertificateKeyUsages();
            if (incomingKeyUsages != null && incomingKeyUsages.length > 0)
            {
                if (currentKeyUsages == null || currentKeyUsages.length <= 0)
                    setKeyUsages(incomingKeyUsages);
                else {
                    Arrays.sort(incomingKeyUsages);
                    Arrays.sort(currentKeyUsages);
                    if (!Arrays.equals(incomingKeyUsages, currentKeyUsages))
                        setKeyUsages(incomingKeyUsages);                    
                }
                    
            } else {
                if (currentKeyUsages != null && currentKeyUsages.length > 0)
                    setKeyUsages((String[]) null);                    
            }
                
            // OIDs follow the key usage rules: an incoming ["b","a"] against a stored ["a","b"]
            // writes nothing after sorting. An empty incoming array clears the stored OIDs only
            // when some exist.
            String [] incomingOids = seedValue.getOIDS();
            String [] currentOIDS = getCertificateOIDs();
            if ((incomingOids != null) && (incomingOids.length > 0)) 
            {
                if (currentOIDS == null || currentOIDS.length <= 0)
                    setOIDs(incomingOids);
                else {
                    Arrays.sort(incomingOids);
                    Arrays.sort(currentOIDS);
                    if (!Arrays.equals(incomingOids, currentOIDS))
                        setOIDs(incomingOids);                    
                }
                    
            } else {
                if (currentOIDS != null && currentOIDS.length > 0)
                    setOIDs((String[]) null);                    
            }
                
            // Check Subject DNS
            if (seedValue.getSubjectDN() != null) {
                // List.equals compares the maps pairwise in list order, and map equality ignores
                // entry order. A DN whose pairs come back reordered after parsing therefore still
                // matches.
                if (!seedValue.getSubjectDN().equals(getCertificateSubjectDNs()))
                    setSubjectDNs(seedValue.getSubjectDN());
            } else
             if (getCertificateSubjectDNs() != null)
                setSubjectDNs(null);

            // Signing certificate subjects
            
            byte [][] currentSubjects = getCertificateSubjects();
            // Signing certificates follow the same in-order, length-first comparison as issuers.
            incomingByteChain = seedValue.getSubjects();
            if ((incomingByteChain != null) && (incomingByteChain.length > 0)) 
            {
                if (currentSubjects == null || currentSubjects.length <= 0)
                    setSigningCertificates(incomingByteChain);
                else if (currentSubjects.length != incomingByteChain.length)
                    setSigningCertificates(incomingByteChain);
                else { 
                    // Navegate thru the chains and compare row by row the content
                    for (int i = 0; i < currentSubjects.length; i++) {
                        if (!Arrays.equals(currentSubjects[i], incomingByteChain[i])) {
                            setSigningCertificates(incomingByteChain);
                            break;
                        }
                    }
                }
            } else {
                if (currentSubjects != null && currentSubjects.length > 0)
                    setSigningCertificates((byte[][]) null);                    
            }

            
            // A differing URL, compared ignoring case, or a URL type that differs by != rewrites
            // both values together. A null incoming URL clears the stored pair only when a URL is
            // stored.
            if (seedValue.getURL() != null) {
                if (!seedValue.getURL().equalsIgnoreCase(getCertificateURL()) ||
                        seedValue.getURLType() != getCertificateURLType())
                    setURL(seedValue.getURL(), seedValue.getURLType());
            } else 
                if (getCertificateURL() != null) 
                    setURL(null, null);
            

            // For flags, just have to evaluate by being careful when needs to be set as null.
            if ((seedValue.getFlags() == null) && (this.getCertificateFlags() != null))
                this.setCertificateFlags(null);
            else if (!(seedValue.getFlags().equals(this.getCertificateFlags())))
                this.setCertificateFlags(seedValue.getFlags());
            
        } else 
        {
            /*  Remove certificate seed values */
            if (getCertificateSeedValue() != null)
            {                
                // Every certificate setter runs with null; setURL(null, null) clears the URL and
                // its type in one call.
                setIssuerCertificates((byte[][]) null);
                setKeyUsages((String[]) null);
                setOIDs((String[]) null);
                setSubjectDNs(null);
                setSigningCertificates((byte[][]) null);
                setURL(null, null);
                setCertificateFlags(null);                
            }
        }
    }
    
    // Internal variables
    private XFASeedValue seedValue; 
    
}
