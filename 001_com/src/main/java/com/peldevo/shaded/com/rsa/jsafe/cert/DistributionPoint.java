package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a CrlDistPoint element of a CRL DistributionPoints extension.
 */
public class DistributionPoint implements Cloneable {
    /**
     * All three fields are optional and stay null until set. getEncoded and toString skip
     * whichever of them are null.
     */
    private DistributionPointName pointName;

    private List<GeneralName> crlIssuer;

    private boolean[] reasonFlags;

    /**
     * Sets the DistributionPointName of this DistributionPoint.
     * 
     * @param pointName the DistributionPointName of this DistributionPoint
     * @throws IllegalArgumentException if pointName is null.
     */
    public void setDistributionPointName(DistributionPointName pointName) {
        if (pointName == null) {
            throw new IllegalArgumentException("DistributionPointName is null");
        }
        this.pointName = pointName;
    }

    /**
     * Sets the CRLIssuer of this DistributionPoint.
     * 
     * @param crlIssuer the CRLIssuer of this DistributionPoint
     * @throws IllegalArgumentException if crlIssuer is null or empty or contains null elements
     */
    public void setCRLIssuer(List<GeneralName> crlIssuer) {
        // Null lists, empty lists and lists with null elements are all rejected. The copy is
        // wrapped unmodifiable, so later changes to the caller's list are not seen and the list
        // from getCrLIssuer cannot be changed.
        if (crlIssuer == null || crlIssuer.contains(null) || crlIssuer.isEmpty()) {
            throw new IllegalArgumentException("cRLIssuer is null or contains null elements");
        }
        this.crlIssuer = Collections.unmodifiableList(new ArrayList<GeneralName>(crlIssuer));
    }

    /**
     * Sets the ReasonFlags of this DistributionPoint.
     * 
     * @param reasonFlags the ReasonFlags of this DistributionPoint
     * @throws IllegalArgumentException if reasonFlags is null, empty or has at least 10 elements.
     */
    public void setReasonFlags(boolean[] reasonFlags) {
        if (reasonFlags == null || reasonFlags.length == 0) {
            throw new IllegalArgumentException("Reason flags is null or empty");
        }
        // The X.509 ReasonFlags bit string names nine bits, so lengths 1 to 9 are accepted and 10
        // or more rejected.
        if (reasonFlags.length > 9) {
            throw new IllegalArgumentException("Unexpected number of reason flags");
        }

        this.reasonFlags = DefensiveCopier.copy(reasonFlags);
    }

    /**
     * Returns the DistributionPointName of this DistributionPoint.
     * 
     * @return the DistributionPointName
     */
    public DistributionPointName getDistributionPointName() {
        return pointName;
    }

    /**
     * Returns the CRLIssuer of this DistributionPoint.
     * 
     * @return the CRLIssuer
     */
    public List<GeneralName> getCrLIssuer() {
        return crlIssuer;
    }

    /**
     * Returns the ReasonFlags of this DistributionPoint.
     * 
     * @return the ReasonFlags
     */
    public boolean[] getReasonFlags() {
        return DefensiveCopier.copy(reasonFlags);
    }

    /**
     * Returns the DistributionPoint encoded as defined in the DistributionPoint and ReasonFlags ASN.1 types.
     * 
     * @return the encoded DistributionPoint
     */
    public byte[] getEncoded() {
        // Each part stays null when its field is unset and is passed as null in the array below.
        Asn1Value namesAsn1 = null;
        Asn1Value reasonsAsn1 = null;
        Asn1Value issuerAsn1 = null;
        if (pointName != null) {
            namesAsn1 = pointName.getASN1Value();
        }
        if (crlIssuer != null) {
            Object[] temp = new Object[crlIssuer.size()];
            for (int i = 0; i < crlIssuer.size(); ++i) {
                temp[i] = Asn1Codec.decode("GeneralName", crlIssuer.get(i).getEncoded(), 0);
            }
            // 2 is the context tag of cRLIssuer in the X.509 DistributionPoint sequence.
            // pointName's value already carries tag 0 from DistributionPointName.
            issuerAsn1 = Asn1Codec.encode("GeneralNames", temp).withImplicitTag(Asn1Codec.contextTag(2));
        }
        if (reasonFlags != null) {
            // 1 is the context tag of reasons in the same sequence.
            reasonsAsn1 = Asn1Codec.encode("ReasonFlags", reasonFlags).withImplicitTag(Asn1Codec.contextTag(1));
        }

        // The array order (name, reasons, issuer) must follow the field order of the
        // DistributionPoint sequence.
        return Asn1Codec.encodeDer(Asn1Codec.encode("DistributionPoint", new Object[]{namesAsn1, reasonsAsn1, issuerAsn1}));
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal objects hash alike.
        return HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(7, crlIssuer), reasonFlags), pointName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // DistributionPoint.
        if (obj == null || getClass() != obj.getClass())
            return false;
        DistributionPoint other = (DistributionPoint) obj;

        return ValueClassSupport.equal(this.reasonFlags, other.reasonFlags) && 
               ValueClassSupport.equal((Object) this.crlIssuer, (Object) other.crlIssuer) && 
               ValueClassSupport.equal(this.pointName, other.pointName);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Distribution Point [").append(ValueClassSupport.LINE_SEPARATOR);

        if (pointName != null) {
            buffer.append(pointName.toString());
        }
        if (crlIssuer != null) {
            buffer.append("   ").append("CRL Issuer [").append(ValueClassSupport.LINE_SEPARATOR);
            buffer.append("      ");
            for (GeneralName name : crlIssuer) {
                buffer.append(name).append(ValueClassSupport.LINE_SEPARATOR);
            }
            buffer.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }
        if (reasonFlags != null) {
            buffer.append("   ").append("Reason Flags [").append(ValueClassSupport.LINE_SEPARATOR);
            buffer.append("      ");
            // Every flag is followed by ", ", including the last: {true, false} prints "true,
            // false, ".
            for (int i = 0; i < reasonFlags.length; ++i) {
                buffer.append(reasonFlags[i]).append(", ");
            }
            buffer.append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }

        buffer.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        return buffer.toString();
    }

    /**
     * This method clones the DistributionPoint by creating a new instance. Any changes to the clone will not be
     * reflected in this DistributionPoint.
     *
     * @return The cloned DistributionPoint.
     */
    @Override
    public Object clone() {
        DistributionPoint clone;
        try {
            // This class implements Cloneable, so this cannot fail. The Error only satisfies the
            // checked exception.
            clone = (DistributionPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error("Could not clone object");
        }
        // Only reasonFlags is reassigned. crlIssuer is an unmodifiable list and pointName has no
        // setters, so the original and the clone share both.
        clone.reasonFlags = DefensiveCopier.copy(this.reasonFlags);
        return clone;
    }

}
