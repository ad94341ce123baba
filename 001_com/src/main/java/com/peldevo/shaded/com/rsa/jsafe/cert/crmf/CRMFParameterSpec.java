package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;
import com.peldevo.shaded.com.rsa.cryptoj.core.DomainParams2;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class defines a certificate request message object.
 */
public final class CRMFParameterSpec implements AlgorithmParameterSpec {
    /**
     * After construction certReqId and certTemplate are never null. regInfo, controls and pop stay
     * null when not supplied.
     */
    private static final String nullParamsMessage = "Input parameters cannot be null";
    private BigInteger certReqId;
    private CertTemplateSpec certTemplate;
    private RegInfoSpec regInfo;
    private ControlsSpec controls;
    private ProofOfPossessionSpec pop;

    /**
     * Creates an instance of the <code>CRMFParameterSpec</code> object with
     * the specified CRMF information.
     *
     * @param certReqId Specified certificate request ID
     * @param certTemplate Specified certificate template the user requested to be generated
     * @throws IllegalArgumentException if either <code>certReqId</code> or
     *                                  <code>certTemplate</code> is <code>null</code> 
     */
    public CRMFParameterSpec(BigInteger certReqId, CertTemplateSpec certTemplate) {
        // Every other constructor chains here, so this null check always runs first.
        if (certReqId == null || certTemplate == null) {
            throw new IllegalArgumentException(nullParamsMessage);
        }

        // BigInteger is immutable, so it is kept directly; the mutable template is cloned.
        this.certReqId = certReqId;
        this.certTemplate = (CertTemplateSpec) certTemplate.clone();
    }

    /**
     * Creates an instance of the <code>CRMFParameterSpec</code> object with
     * the specified CRMF information.
     * <p>
     * This <code>CRMFParameterSpec</code> is to be used in a request where Proof of Possession
     * is provided.
     * </p>
     *
     * @param certReqId Specified certificate request ID
     * @param certTemplate Specified certificate template the user requested to be generated
     * @param pop Specified proof of possession information
     * @throws IllegalArgumentException if either <code>certReqId</code> or
     *                                  <code>certTemplate</code> is <code>null</code> 
     */
    public CRMFParameterSpec(BigInteger certReqId, CertTemplateSpec certTemplate, ProofOfPossessionSpec pop) {
        // The three-argument overloads differ only in the third parameter's type. A bare null
        // there is ambiguous to the compiler and must be cast to pick one.
        this(certReqId, certTemplate);
        // pop is stored as given, may be null, and is not cloned, unlike regInfo and controls.
        this.pop = pop;
    }

    /**
     * Creates an instance of the <code>CRMFParameterSpec</code> object with
     * the specified CRMF information.
     * <p>
     * This <code>CRMFParameterSpec</code> is to be used in a request where no Proof of Possession
     * is provided. Authentication information needs to be provided in a RegInfo.
     * </p>
     *
     * @param certReqId Specified certificate request ID
     * @param certTemplate Specified certificate template the user requested to be generated
     * @param regInfo Specified authentication and subscriber information requested
     * @throws IllegalArgumentException if either <code>certReqId</code> or
     *                                  <code>certTemplate</code> is <code>null</code> 
     */
    public CRMFParameterSpec(BigInteger certReqId, CertTemplateSpec certTemplate, RegInfoSpec regInfo) {
        this(certReqId, certTemplate);
        // A null regInfo is accepted and simply leaves the field null.
        if (regInfo != null) {
            this.regInfo = (RegInfoSpec) regInfo.clone();
        }
    }

    /**
     * Creates an instance of the <code>CRMFParameterSpec</code> object with
     * the specified CRMF information.
     * <p>
     * This <code>CRMFParameterSpec</code> is to be used in a request where no Proof of Possession
     * is provided and Controls are provided.
     * </p>
     *
     * @param certReqId Specified certificate request ID
     * @param certTemplate Specified certificate template the user requested to be generated
     * @param controls Specified controls for privatekey and serial number
     * @throws IllegalArgumentException if either <code>certReqId</code> or
     *                                  <code>certTemplate</code> is <code>null</code> 
     */
    public CRMFParameterSpec(BigInteger certReqId, CertTemplateSpec certTemplate, ControlsSpec controls) {
        // A null controls is accepted and simply leaves the field null.
        this(certReqId, certTemplate);
        if (controls != null) {
            this.controls = (ControlsSpec) controls.clone();
        }
    }

    /**
     * Creates an instance of the <code>CRMFParameterSpec</code> object with
     * the specified CRMF information.
     * <p>
     * This <code>CRMFParameterSpec</code> is to be used in a request where both Proof of Possession
     * and RegInfo are provided.
     * </p>
     *
     * @param certReqId Specified certificate request ID
     * @param certTemplate Specified certificate template the user requested to be generated
     * @param pop Specified proof of possession information
     * @param regInfo Specified authentication and subscriber information requested
     * @throws IllegalArgumentException if either <code>certReqId</code> or
     *                                  <code>certTemplate</code> is <code>null</code> 
     */
    public CRMFParameterSpec(BigInteger certReqId, CertTemplateSpec certTemplate, ProofOfPossessionSpec pop,
                             RegInfoSpec regInfo) {
        // Chains through the pop constructor, so pop is set before regInfo is handled.
        this(certReqId, certTemplate, pop);
        if (regInfo != null) {
            this.regInfo = (RegInfoSpec) regInfo.clone();
        }
    }

    /**
     * Creates an instance of the <code>CRMFParameterSpec</code> object with
     * the specified CRMF information.
     * <p>
     * This <code>CRMFParameterSpec</code> is to be used in a request where
     * both Proof of Possession and Controls are provided.
     * </p>
     *
     * @param certReqId Specified certificate request ID
     * @param certTemplate Specified certificate template the user requested to be generated
     * @param pop Specified proof of possession information
     * @param controls Specified controls for privatekey and serial number
     * @throws IllegalArgumentException if either <code>certReqId</code> or
     *                                  <code>certTemplate</code> is <code>null</code> 
     */
    public CRMFParameterSpec(BigInteger certReqId, CertTemplateSpec certTemplate, ProofOfPossessionSpec pop,
                             ControlsSpec controls) {
        // Chains through the pop constructor, so pop is set before controls is handled.
        this(certReqId, certTemplate, pop);
        if (controls != null) {
            this.controls = (ControlsSpec) controls.clone();
        }
    }

    /**
     * Creates an instance of the <code>CRMFParameterSpec</code> object with
     * the specified CRMF information.
     * <p>
     * This <code>CRMFParameterSpec</code> is to be used in a request where no Proof of Possession
     * is provided. Authentication information needs to be provided in a RegInfo along with private
     * key and serial number provided in Controls.
     * </p>
     *
     * @param certReqId Specified certificate request ID
     * @param certTemplate Specified certificate template the user requested to be generated
     * @param regInfo Specified authentication and subscriber information requested
     * @param controls Specified controls for privatekey and serial number
     * @throws IllegalArgumentException if either <code>certReqId</code> or
     *                                  <code>certTemplate</code> is <code>null</code> 
     */
    public CRMFParameterSpec(BigInteger certReqId, CertTemplateSpec certTemplate, RegInfoSpec regInfo,
                             ControlsSpec controls) {
        // Chains through the regInfo constructor, which already clones a non-null regInfo.
        this(certReqId, certTemplate, regInfo);
        if (controls != null) {
            this.controls = (ControlsSpec) controls.clone();
        }
    }

    /**
     * Creates an instance of the <code>CRMFParameterSpec</code> object with
     * the specified CRMF information.
     * <p>
     * This <code>CRMFParameterSpec</code> is to be used in a request where
     * all Proof of Possession, Reginfo and Controls are provided.
     * </p>
     *
     * @param certReqId Specified certificate request ID
     * @param certTemplate Specified certificate template the user requested to be generated
     * @param pop Specified proof of possession information
     * @param regInfo Specified authentication and subscriber information requested
     * @param controls Specified controls for privatekey and serial number
     * @throws IllegalArgumentException if either <code>certReqId</code> or
     *                                  <code>certTemplate</code> is <code>null</code> 
     */
    public CRMFParameterSpec(BigInteger certReqId, CertTemplateSpec certTemplate, ProofOfPossessionSpec pop,
                             RegInfoSpec regInfo, ControlsSpec controls) {
        // Chains through the pop-and-regInfo constructor, so only controls is left to set here.
        this(certReqId, certTemplate, pop, regInfo);
        if (controls != null) {
            this.controls = (ControlsSpec) controls.clone();
        }
    }

    /**
     * Gets the certificate request ID.
     *
     * @return the CRMF certificate request ID
     */
    public BigInteger getCertReqId() {
        // Returned directly, since BigInteger cannot be modified.
        return certReqId;
    }

    /**
     * Gets the certificate template.
     *
     * @return the CRMF <code>CertTemplateSpec</code> object
     */
    public CertTemplateSpec getCertTemplate() {
        // Returns a new clone each call, so callers cannot alter the stored template.
        return (CertTemplateSpec) certTemplate.clone();
    }

    /**
     * Gets the reginfo.
     *
     * @return reginfo object
     */
    public RegInfoSpec getRegInfo() {
        // Null when no regInfo was supplied; otherwise a new clone.
        return (regInfo == null) ? null : (RegInfoSpec) regInfo.clone();
    }

    /**
     * Gets the controls.
     *
     * @return controls object
     */
    public ControlsSpec getControls() {
        // Null when no controls were supplied; otherwise a new clone.
        return (controls == null) ? null : (ControlsSpec) controls.clone();
    }

    /**
     * Gets the proof of possession.
     *
     * @return proof of possession object
     */
    public ProofOfPossessionSpec getPOP() {
        // Returns the stored reference; pop is never copied in or out.
        return pop;
    }

    /**
     * Indicates whether two objects are "equal" to each other.
     *
     * @param obj The reference object with which to compare, which may be <code>null</code>
     * @return <code>true</code> if the given object is an <i>instance of</i> the same class
     *         as this object, and their fields are equivalent
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CRMFParameterSpec)) {
            return false;
        }
        CRMFParameterSpec crmf = (CRMFParameterSpec) obj;

        // Compare the certReqId fields
        boolean same = this.certReqId.equals(crmf.certReqId);

        // Compare the certTemplate fields if same 
        if (same) {
            same = (certTemplate == null) ? crmf.certTemplate == null : certTemplate.equals(crmf.certTemplate);
        }

        // Compare the controls fields if same
        if (same) {
            same = (controls == null) ? crmf.controls == null : controls.equals(crmf.controls);
        }

        // Compare the regInfo fields if same 
        if (same) {
            same = (regInfo == null) ? crmf.regInfo == null : regInfo.equals(crmf.regInfo);
        }

        // Compare the POP fields if same
        if (same) {
            same = (pop == null) ? crmf.pop == null : pop.equals(crmf.pop);
        }

        // Each later field is compared only while all earlier ones matched. The first mismatch
        // decides the result.
        return same;
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal specs get equal hash codes.
        int out = 7;
        out = DomainParams2.combineHash(out, certReqId);
        out = DomainParams2.combineHash(out, certTemplate);
        out = DomainParams2.combineHash(out, regInfo);
        out = DomainParams2.combineHash(out, controls);
        out = DomainParams2.combineHash(out, pop);
        return out;
    }

    /**
     * Provides a string representation of the <code>CRMFParameterSpec</code>.
     *
     * @return a string representation of the <code>CRMFParameterSpec</code>
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("CRMFParameterSpec: [ ").append(ArrayUtil.NEWLINE);
        buf.append("reqID: ").append(certReqId).append(ArrayUtil.NEWLINE);
        // The request ID and template are always printed. The optional parts follow only when
        // present, in the order controls, pop, regInfo.
        buf.append("template: ").append(certTemplate).append(ArrayUtil.NEWLINE);

        if (controls != null) {
            buf.append("controls: ").append(controls).append(ArrayUtil.NEWLINE);
        }

        if (pop != null) {
            buf.append("pop: ").append(pop).append(ArrayUtil.NEWLINE);
        }

        if (regInfo != null) {
            buf.append("regInfo: ").append(regInfo).append(ArrayUtil.NEWLINE);
        }

        return buf.toString();
    }

}
