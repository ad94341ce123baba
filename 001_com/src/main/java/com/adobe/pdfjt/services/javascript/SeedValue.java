package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFCertificateSeedValue;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureFieldSeedValue;
import com.adobe.pdfjt.pdf.digsig.PDFSubjectDN;
import com.adobe.pdfjt.pdf.digsig.PDFSubjectDNList;
import com.adobe.pdfjt.pdf.digsig.PDFTimeStampSeed;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.model.manual.SeedValueParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Delegator;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Script wrapper over a signature field seed value dictionary. All property values live in a
 * JSStateListener.SeedValueState that is shared by every wrapper loaded from the same dictionary
 * object number, so script changes survive across wrappers.
 */
public class SeedValue extends ESObject {

    /**
     * Method for retrieving the property of the object
     *
     * @param name the property name
     * @param start the object
     *
     * Return the property object
     */
    @Override public Object get(String name, Scriptable start) {
        // Only delegates; property lookup goes through the script table below.
        return super.get(name, start);
    }

    protected static final ScriptTable scriptTable =
        new ScriptTable("SeedValue.class",
            new HashMap<String, Function>(0) {
                private static final long serialVersionUID = 1L;},
                new HashMap<String, Property>(11) {
                    private static final long serialVersionUID = 1L;
                    
                    {
                        // The getter and setter strings must match the method names in this class
                        // exactly, including the capital S in setTimeStampSpec below.
                        put("mdp", new Property(SeedValue.class, "mdp",
                            "getMdp", "setMdp", SeedValueParams.mdp, false, false));
                        put("legalAttestations", new Property(SeedValue.class, "legalAttestations",
                            "getLegalAttestations", "setLegalAttestations", SeedValueParams.legalAttestations, false, false));
                        put("timeStampspec", new Property(SeedValue.class, "timeStampspec",
                            "getTimeStampspec", "setTimeStampSpec", SeedValueParams.timeStampspec, false, false));
                        put("version", new Property(SeedValue.class, "version",
                            "getVersion", "setVersion", SeedValueParams.version, false, false));
                        put("flags", new Property(SeedValue.class, "flags",
                            "getFlags", "setFlags", SeedValueParams.flags, false, false));
                        put("filter", new Property(SeedValue.class, "filter",
                            "getFilter", "setFilter", SeedValueParams.filter, false, false));
                        put("shouldAddRevInfo", new Property(SeedValue.class, "shouldAddRevInfo",
                            "getShouldAddRevInfo", "setShouldAddRevInfo", SeedValueParams.shouldAddRevInfo, false, false));
                        put("digestMethod", new Property(SeedValue.class, "digestMethod",
                            "getDigestMethod", "setDigestMethod", SeedValueParams.digestMethod, false, false));
                        put("certspec", new Property(SeedValue.class, "certspec",
                            "getCertspec", "setCertspec", SeedValueParams.certspec, false, false));
                        put("reasons", new Property(SeedValue.class, "reasons",
                            "getReasons", "setReasons", SeedValueParams.reasons, false, false));
                        put("subFilter", new Property(SeedValue.class, "subFilter",
                            "getSubFilter", "setSubFilter", SeedValueParams.subFilter, false, false));
                    }
                });

    /**
     * Method for returning script table of the object
     */
    @Override 
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    @Override
    public String getClassName() {
        return "SeedValue";
    }

    private JSStateListener.SeedValueState seedValue = null;
    private Integer seedvalueId = null;

    /**
     * Internal method
     */
    void load(PDFSignatureFieldSeedValue pdSeedValue) {
        // Must be set before getOrCreateState, because findState and the state map both key on
        // seedvalueId.
        seedvalueId = pdSeedValue.getCosObject().getObjNum();
        // Must be assigned before copyFields, because buildCertificateState creates an inner
        // CertificateState of this object.
        seedValue = getOrCreateState(pdSeedValue);
        // Each load overwrites the shared state with the dictionary's current values. Any unsaved
        // script edits for the same object number are lost.
        copyFields(pdSeedValue);
    }

    private void copyFields(PDFSignatureFieldSeedValue pdSeedValue) {
        try {
            // Without a certificate seed value, details keeps whatever the shared state already
            // held, possibly a value from an earlier load.
            PDFCertificateSeedValue pdCertPDFCertificateSeedValue = pdSeedValue.getPDFCertificateSeedValue();
            if (pdCertPDFCertificateSeedValue != null) {
                seedValue.details = buildCertificateState(pdCertPDFCertificateSeedValue);
            }

            // The state field names do not follow the dictionary keys. For example, filters holds
            // the digest methods, subFilter holds the filter, version holds the flags and score
            // holds the version. The getters and setters below rely on this same mapping.
            seedValue.signed = pdSeedValue.getCosDictionary().containsKey(ASName.k_JavaScript);
            seedValue.filters = pdSeedValue.getDigestMethod();
            seedValue.subFilter = pdSeedValue.getFilter();
            seedValue.version = pdSeedValue.getFlags();
            seedValue.references = pdSeedValue.getLegalAttestations();
            seedValue.permissions = pdSeedValue.getMDP();
            seedValue.contents = pdSeedValue.getReasons();
            seedValue.modified = pdSeedValue.getAddRevInfo();
            seedValue.digestMethods = pdSeedValue.getSubFilters();
            seedValue.score = pdSeedValue.getVersion();
            seedValue.timeStampSeed = pdSeedValue.getPDFTimeStamp();
        } catch (PDFInvalidDocumentException e) {
            // Invalid documents surface as IllegalArgumentException. IO and security failures are
            // rethrown unchecked so the script engine sees them without checked exceptions.
            throw new IllegalArgumentException("PDF document is invalid", e);
        } catch (PDFIOException e) {
            throw new RuntimeException(e);
        } catch (PDFSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * get Acrobat specific logic of the certificate specifier        
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getCertspec() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            JavaScriptException {
        // Undefined, not null, tells the script that no certificate seed is present.
        Object result = Undefined.instance;

        JSStateListener.SeedValueState.CertificateState state = seedValue.details;
        if (state != null) {

            // A new specifier is built on every read, but it is bound to the shared state object
            // rather than to a copy.
            CertificateSpecifier spec = (CertificateSpecifier) ESObject.create(getParentScope(), true, "CertificateSpecifier", false,
                    null);
            spec.setCertificateSpecifier(state);
            result = spec;
        }
        return result;
    }

    /**
     * set Acrobat specific logic of the certificate specifier        
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param spec the certificate specifier object
     */
    public void setCertspec(CertificateSpecifier spec) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // Replaces the whole certificate state with the one held by the given specifier.
        seedValue.details = spec.getCertificateSpecifier();
    }

    /**
     * get Acrobat specific logic of the digest method      
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getDigestMethod() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        Object result = Undefined.instance;
        final String[] value;

        value = seedValue.filters;
        if (value != null) {
            List<String> outArray = new ArrayList<String>();
            Scriptable scope = getParentScope();
            outArray.addAll(Arrays.asList(value));

            Scriptable arr = Context.getCurrentContext().newArray(scope, outArray.toArray());

            // The returned array is a snapshot taken now. Only element assignments are redirected,
            // and they write into the state array, so later reads through this same array still
            // show the snapshot. A fresh getDigestMethod call shows the change.
            result = new Delegator(arr) {

                @Override 
                public void put(int index, Scriptable start, Object value) {
                    seedValue.filters = Util.setElementGrowing(seedValue.filters, index, value);
                }
            };
        }
        return result;
    }

    /**
     * set Acrobat specific logic of the digest method      
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param obj the digest method object
     */
    public void setDigestMethod(Object obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        String[] value = Util.toStringArray(obj);
        // A null result from toStringArray clears the digest methods.
        seedValue.filters = value;
    }

    /**
     * get Acrobat specific logic of the filter      
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getFilter() throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        Object result = Undefined.instance;
        ASName value;

        value = seedValue.subFilter;
        if (value != null) {
            // Returned as a plain string, so the script never sees the ASName type.
            result = value.asString();
        }
        return result;
    }

    /**
     * set Acrobat specific logic of the filter      
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param obj the filter object
     */
    public void setFilter(Object obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Any script value is accepted and turned into a name through its string form.
        String value = String.valueOf(obj);
        seedValue.subFilter = ASName.create(value);
    }

    /**
     * get Acrobat specific logic of the flag      
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getFlags() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        Object result = Undefined.instance;
        Integer value;

        value = seedValue.version;
        if (value != null) {
            // Stored in the state field named version, which holds the dictionary flags.
            result = value;
        }
        return result;
    }

    /**
     * set Acrobat specific logic of the flag      
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param value the flag value
     */
    public void setFlags(final Integer value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        seedValue.version = value;
    }

    /**
     * get Acrobat specific logic of the legal attestations      
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getLegalAttestations() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The same snapshot-and-redirect pattern as getDigestMethod, backed by the references
        // field.
        Object result = Undefined.instance;
        String[] value;

        value = seedValue.references;
        if (value != null) {
            List<String> listValue = new ArrayList<String>();
            Scriptable scope = getParentScope();
            listValue.addAll(Arrays.asList(value));

            Scriptable arr = Context.getCurrentContext().newArray(scope, listValue.toArray());

            result = new Delegator(arr) {

                @Override 
                public void put(int index, Scriptable start, Object value) {
                    seedValue.references = Util.setElementGrowing(seedValue.references, index, value);
                }
            };
        }
        return result;
    }

    /**
     * set Acrobat specific logic of the legal attestations      
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param obj the legal attestations object
     */
    public void setLegalAttestations(final Object obj) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // A null result from toStringArray clears the legal attestations.
        String[] value = Util.toStringArray(obj);
        seedValue.references = value;
    }

    /**
     * get Acrobat specific logic of the  mdp     
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getMdp() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        Object result = Undefined.instance;
        Integer value;

        value = seedValue.permissions;
        if (value != null) {
            result = value;
        }

        return result;
    }

    /**
     * set Acrobat specific logic of the mdp     
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param value the mdp value
     */
    public void setMdp(final Integer value) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Stored in the permissions field, which holds the dictionary MDP value.
        seedValue.permissions = value;
    }

    /**
     * get Acrobat specific logic of the reasons     
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getReasons() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The same snapshot-and-redirect pattern as getDigestMethod, backed by the contents field.
        Object result = Undefined.instance;
        String[] value;

        value = seedValue.contents;
        if (value != null) {
            List<String> listValue = new ArrayList<String>();
            Scriptable scope = getParentScope();
            listValue.addAll(Arrays.asList(value));

            Scriptable arr = Context.getCurrentContext().newArray(scope, listValue.toArray());

            result = new Delegator(arr) {

                @Override 
                public void put(int index, Scriptable start, Object value) {
                    seedValue.contents = Util.setElementGrowing(seedValue.contents, index, value);
                }
            };
        }
        return result;
    }

    /**
     * set Acrobat specific logic of the reasons     
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param obj the reasons object
     */
    public void setReasons(final Object obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        String[] value = Util.toStringArray(obj);
        seedValue.contents = value;
    }

    /**
     * get Acrobat specific logic of the shouldAddRevInfo     
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getShouldAddRevInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Unlike the other getters, an unset value reads as false rather than undefined.
        Object result = false;
        Boolean value;

        value = seedValue.modified;
        if (value != null) {
            result = value;
        }
        return result;
    }

    /**
     * set Acrobat specific logic of the shouldAddRevInfo     
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param value the shouldAddRevInfo value
     */
    public void setShouldAddRevInfo(final Boolean value) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // A null value unsets the entry, which then reads back as false.
        seedValue.modified = value;
    }

    /**
     * get Acrobat specific logic of the sub filter     
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getSubFilter() throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        Object result = Undefined.instance;
        ASName[] names;

        names = seedValue.digestMethods;
        // An empty list reads as undefined, the same as a missing one.
        if (names != null && names.length > 0) {

            String[] value = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                value[i] = names[i].asString();
            }

            List<String> outArray = new ArrayList<String>();

            if (value != null && value.length > 0) {
                outArray.addAll(Arrays.asList(value));
            }

            Scriptable scope = getParentScope();

            Scriptable arr = Context.getCurrentContext().newArray(scope, outArray.toArray());

            result = new Delegator(arr) {

                @Override 
                public void put(int index, Scriptable start, Object value) {
                    // Names are round-tripped through strings so that setElementGrowing can work
                    // on a String array. The result is converted back to names before it is
                    // stored.
                    final ASName[] names = seedValue.digestMethods;
                    // If the stored list has become null or empty since the read, the assignment
                    // is silently dropped.
                    if (names != null && names.length > 0) {

                        String[] input = new String[names.length];
                        for (int i = 0; i < names.length; i++) {
                            input[i] = names[i].asString();
                        }

                        String[] value1 = Util.setElementGrowing(input, index, value);

                        if (value1 != null && value1.length > 0) {
                            ASName[] outArray = new ASName[value1.length];

                            for (int i = 0; i < value1.length; i++) {
                                outArray[i] = ASName.create(value1[i]);
                            }

                            seedValue.digestMethods = outArray;
                        }
                    }
                }
            };
        }
        return result;
    }

    /**
     * set Acrobat specific logic of the sub filter     
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param obj the sub filter object
     */
    public void setSubFilter(Object obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        String[] value = Util.toStringArray(obj);

        // Unlike setDigestMethod, a null conversion result leaves the existing subfilters
        // unchanged instead of clearing them.
        if (value != null) {
            ASName[] outArray = new ASName[value.length];
            for (int i = 0; i < outArray.length; i++) {
                outArray[i] = ASName.create(value[i]);
            }

            seedValue.digestMethods = outArray;
        }
    }

    /**
     * get Acrobat specific logic of the timestamp spec    
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getTimeStampspec() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        Object result = Undefined.instance;

        // A new TimeStamp wrapper is created on every read, each holding the shared seed.
        final PDFTimeStampSeed value = seedValue.timeStampSeed;
        if (value != null) {
            TimeStamp stamp = (TimeStamp) ESObject
                    .create(getParentScope(), true, "TimeStamp", false, null);
            stamp.setTimeStamp(value);
            result = stamp;
        }
        return result;
    }

    /**
     * set Acrobat specific logic of the timestamp spec    
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param stamp the timestamp object
     */
    public void setTimeStampSpec(final TimeStamp stamp) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // Replaces the timestamp seed with the one held by the given TimeStamp.
        seedValue.timeStampSeed = stamp.getTimeStamp();
    }

    /**
     * get Acrobat specific logic of the version field  
     * <br>
     * see Acrobat JS docs for details.
     */
    public Object getVersion() throws NumberFormatException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        Object result = Undefined.instance;
        Double value;

        value = seedValue.score;
        if (value != null) {
            // Truncated toward zero, so a stored 1.9 reads as 1.
            result = value.intValue();
        }

        return result;
    }

    /**
     * set Acrobat specific logic of the version field  
     * <br>
     * see Acrobat JS docs for details.
     *
     * @param obj the version object
     */
    public void setVersion(Object obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException {
        // A null value clears the version. A non-Number value throws ClassCastException. Any
        // numeric type is widened to Double.
        Double value = obj == null ? null : Double.valueOf(((Number) obj).doubleValue());
        seedValue.score = value;
    }

    // --------------------------------------------------------------------------------
    // PRIVATE METHODS
    // --------------------------------------------------------------------------------

    // Find if JS state managed by listener
    private JSStateListener.SeedValueState findState(PDFSignatureFieldSeedValue pdSeedValue) {
        // Returns null when the document has no JSStateListener registered yet. Until then, no
        // state exists for any seed value.
        JSStateListener listener = (JSStateListener) pdSeedValue.getPDFDocument().getListenerRegistry()
                .getListener(JSStateListener.class);
        JSStateListener.SeedValueState state = null;
        if (listener != null) {
            state = listener.signatureStates.get(seedvalueId);
        }
        return state;
    }

    // Create state managed by listener or return already created state when
    // exists
    private JSStateListener.SeedValueState getOrCreateState(PDFSignatureFieldSeedValue pdSeedValue) {
        JSStateListener.SeedValueState state = null;
        state = findState(pdSeedValue);
        if (state == null) {
            // The listener is registered lazily on first use, and only one is registered per
            // document.
            JSStateListener listener = (JSStateListener) pdSeedValue.getPDFDocument().getListenerRegistry().getListener(
                    JSStateListener.class);
            if (listener == null) {
                listener = new JSStateListener();
                pdSeedValue.getPDFDocument().getListenerRegistry().registerListener(JSStateListener.class, listener);
            }
            state = new JSStateListener.SeedValueState();
            // Keyed by object number, so later loads of the same dictionary find and reuse this
            // state.
            listener.signatureStates.put(seedvalueId, state);
        }
        return state;
    }

    private JSStateListener.SeedValueState.CertificateState buildCertificateState(PDFCertificateSeedValue cert) {
        // Inner instance of the current seedValue, which load must set before this runs.
        JSStateListener.SeedValueState.CertificateState state = seedValue.new CertificateState();
        try {
            state.flags = cert.getFlags();
            state.keyUsage = cert.getKeyUsage();
            state.oids = cert.getOIDs();
            state.urlType = cert.getURLType();
            state.url = cert.getURL();
            state.issuers = cert.getIssuers();
            state.subjects = cert.getSubjects();

            PDFSubjectDNList dnlist = cert.getSubjectDN();
            if (dnlist != null) {
                // subjectDNs stays unset when the certificate seed has no subject DN list, and
                // becomes an empty list when the list has no entries.
                state.subjectDNs = new ArrayList<>();
                PDFSubjectDNList.SubjectDNArrayListIterator iter = dnlist.getIterator();
                while (iter.hasNext()) {
                    PDFSubjectDN dn = iter.next();
                    // Null entries in the DN list are skipped, not stored.
                    if (dn != null) {
                        try {
                            state.subjectDNs.add(dn.getAttributes());
                        } catch (PDFInvalidParameterException e) {
                            // A DN whose attributes cannot be read aborts the whole certificate
                            // copy.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        } catch (PDFInvalidDocumentException e) {
            throw new IllegalArgumentException("PDF document is invalid", e);
        } catch (PDFIOException e) {
            throw new RuntimeException(e);
        } catch (PDFSecurityException e) {
            throw new RuntimeException(e);
        }
        return state;
    }

    private static final long serialVersionUID = 4367224129620141022L;
}
