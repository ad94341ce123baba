/*
 * Holds the settings one signing run reads: the subfilter, signer and save options, digest and
 * algorithm names, and pluggable providers for timestamps, revocation data, signing and
 * document-modification analysis, along with XFA change recording and snapshot flags. Instances
 * come only from newInstance or subclass constructors, since the constructor is protected. Many
 * fields are plain get/set pairs, but some getters fill in defaults: a null encryption algorithm
 * reads as RSA, and a missing DocModAnalyzer is created on first request and kept. Provider
 * presence doubles as a switch, so registering a timestamp or revocation provider is what turns
 * that feature on.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.pdf.digsig.PDFAppBuildData;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureSubFilter;
import com.adobe.pdfjt.pdf.document.PDFSaveOptions;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzer;
import com.adobe.pdfjt.services.digsig.docmodanalysis.impl.DefaultDocModAnalyzer;
import com.adobe.pdfjt.services.digsig.impl.SigningUtils;
import com.adobe.pdfjt.services.digsig.spi.RevocationInfoProvider;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.digsig.spi.TimeStampProvider;
import com.adobe.pdfjt.services.digsig.spi.XFASnapshotInterface;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;

import java.util.EnumSet;

public class SignatureOptions {
    private PDFSignatureSubFilter subFilter = null;
    private UserInfo userInfo;
    private PDFSaveOptions saveOptions;
    /**
     * Starts non-null and the setter in this class never stores null, so code reading it through
     * this class's getter needs no null check.
     */
    private SignatureAppearanceOptions signatureAppearanceOptions = SignatureAppearanceOptions.newInstance();
    private String digestMethod;
    /**
     * Defaults to Dummy rather than null, so hasObjectDigestMode is true unless a caller or
     * subclass clears it with setObjectDigestMode(null).
     */
    private ObjectDigestMode objectDigestMode = ObjectDigestMode.Dummy;
    private String encryptionAlgorithm;
    private String signatureAlgorithm;
    private TimeStampProvider timeStampProvider;
    private RevocationInfoProvider revocationInfoProvider;
    private PDFAppBuildData appBuildData;
    private SignatureServiceProvider signatureServiceProvider;
    /**
     * On by default; apart from this initializer, enableA9Validation and disableA9Validation are
     * the only writers.
     */
    private boolean a9Validation = true;
    /**
     * Created together with the options and has no setter; getXFAChangeLogger returns this
     * instance.
     */
    private XFAChangeLogger xfaChangeLogger = new XFAChangeLogger();
    private boolean xfaChangeRecording = false;
    private boolean lockDocument = false;
    /**
     * Null until registered; getDocModAnalyzer then fills in a DefaultDocModAnalyzer.
     */
    private DocModAnalyzer docModAnalyzer = null;
    /**
     * Protected so subclass constructors can narrow it after this class's constructor fills it
     * with every SigningEvent; the document timestamp options remove PRESIGN and POSTSIGN this
     * way.
     */
    protected EnumSet<XFAProcessingOptions.SigningEvent> signingEventsList = null;
    private XFASnapshotInterface snapshotGenerator = null;
    private boolean snapshotGenerationEnabled = true;
    private SigningUtils.SigningType signingType = null;

    protected SignatureOptions()  {
        // This runs before any subclass constructor body, and subclasses rely on the set already
        // holding all events before they remove some.
        signingEventsList = EnumSet.allOf(XFAProcessingOptions.SigningEvent.class);
    }

    public static SignatureOptions newInstance() {
        return new SignatureOptions();
    }


   public boolean getSnapshotGenerationEnabled() {
       return snapshotGenerationEnabled;
   }

   public void setSnapshotGenerationEnabled(boolean snapshotValue) {
       this.snapshotGenerationEnabled = snapshotValue;
   }

   public XFASnapshotInterface getSnapshotGenerator() {
       return snapshotGenerator;
   }

   public void setSnapshotGenerator(XFASnapshotInterface snapshotGenerator) {
       this.snapshotGenerator = snapshotGenerator;
   }

   /**
    * Returns the stored set itself, so changes made through it alter these options; the setter
    * likewise keeps the caller's set, null included.
    */
   public EnumSet<XFAProcessingOptions.SigningEvent> getSigningEventsList() {
       return signingEventsList;
   }

   public void setSigningEventsList(EnumSet<XFAProcessingOptions.SigningEvent> signingEventsList) {
       this.signingEventsList = signingEventsList;
   }

    public PDFSignatureSubFilter getSubFilter() {
        return subFilter;
    }

    public void setSubFilter(PDFSignatureSubFilter subFilter) {
        this.subFilter = subFilter;
    }

    public boolean hasUserInfo() {
        return userInfo != null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean hasSaveOptions() {
        return saveOptions != null;
    }

    public PDFSaveOptions getSaveOptions() {
        return saveOptions;
    }

    public void setSaveOptions(PDFSaveOptions saveOptions) {
        this.saveOptions = saveOptions;
    }

    public boolean hasSignatureAppearanceOptions() {
        return signatureAppearanceOptions != null;
    }

    public SignatureAppearanceOptions getSignatureAppearanceOptions() {
        return signatureAppearanceOptions;
    }

    public void setSignatureAppearanceOptions(SignatureAppearanceOptions signatureAppearanceOptions) {
        // Null is replaced by a fresh default instance, so passing null resets the appearance
        // settings rather than clearing them.
        if (signatureAppearanceOptions == null) {
            this.signatureAppearanceOptions = SignatureAppearanceOptions.newInstance();
        } else {
            this.signatureAppearanceOptions = signatureAppearanceOptions;
        }
    }

    public String getDigestMethod() {
        return digestMethod;
    }

    public void setDigestMethod(String digestMethod) {
        this.digestMethod = digestMethod;
    }

    public boolean hasObjectDigestMode() {
        return objectDigestMode != null;
    }

    public ObjectDigestMode getObjectDigestMode(){
        return objectDigestMode;
    }

    public void setObjectDigestMode(ObjectDigestMode objectDigestMode) {
        this.objectDigestMode = objectDigestMode;
    }

    public String getEncryptionAlgorithm() {
        // An unset or null algorithm reads as RSA; e.g. after setEncryptionAlgorithm(null) this
        // still returns RSA.
        if (encryptionAlgorithm == null) {
            return "RSA";
        }
        return encryptionAlgorithm;
    }

    public void setEncryptionAlgorithm(String encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * True exactly when a TimeStampProvider is registered; registering null turns timestamping
     * back off.
     */
    public boolean isApplyTimestamp() {
        if(timeStampProvider != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Register a Timestamp Provider object for embedding a timestamp in the signature
     * @param timeStampProvider - valid TimeStamp Provider
     */
    public void registerTimeStampProvider(TimeStampProvider timeStampProvider) {
        this.timeStampProvider = timeStampProvider;
    }

    public TimeStampProvider getTimeStampProvider() {
        return this.timeStampProvider;
    }


    /**
     * Same pattern as isApplyTimestamp: revocation data is embedded only when a provider is
     * registered, and registering null switches it off.
     */
    public boolean embedRevocationInfo() {
        if(revocationInfoProvider != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public void registerRevocationInfoProvider(RevocationInfoProvider revocationInfoProvider) {
        this.revocationInfoProvider = revocationInfoProvider;
    }

    public RevocationInfoProvider getRevocationInfoProvider() {
        return this.revocationInfoProvider;
    }


    public void setAppBuildData(PDFAppBuildData appBuildData)
    {
        this.appBuildData = appBuildData;
    }

    public PDFAppBuildData getAppBuildData()
    {
        return appBuildData;
    }

    public SignatureServiceProvider getSignatureServiceProvider() {
        return signatureServiceProvider;
    }

    public void registerSignatureServiceProvider(SignatureServiceProvider signatureServiceProvider) {
        this.signatureServiceProvider = signatureServiceProvider;
    }

    public void enableA9Validation() {
        this.a9Validation = true;
    }

    public void disableA9Validation() { this.a9Validation = false; }

    public boolean useA9Validation() {
        return a9Validation;
    }

    public void enableXFAChangeRecording() {
        this.xfaChangeRecording = true;
    }

    public void disableXFAChangeRecording() { this.xfaChangeRecording = false; }

    public boolean XFAChangeRecordingEnabled() {
        return xfaChangeRecording;
    }

    public XFAChangeLogger getXFAChangeLogger() {
        return xfaChangeLogger;
    }

    public void setLockDocument(boolean lockDoc) {
        this.lockDocument = lockDoc;
    }

    public boolean isLockDocument() {
        return this.lockDocument;
    }

    public void registerDocModAnalyzer(DocModAnalyzer docModAnalyzer) { this.docModAnalyzer = docModAnalyzer; }

    /**
     * Lazily creates a DefaultDocModAnalyzer on the first call when none was registered and keeps
     * it, so later calls return the same analyzer; registering null afterwards makes the next call
     * build a new default.
     */
    public DocModAnalyzer getDocModAnalyzer() {
        if(docModAnalyzer == null) {
            docModAnalyzer = new DefaultDocModAnalyzer();
        }
        return docModAnalyzer;
    }

    public void setSigningType(SigningUtils.SigningType signingType) {
        this.signingType = signingType;
    }

    public SigningUtils.SigningType getSigningType() {
        return signingType;
    }

}
