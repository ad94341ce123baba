package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a DistributionPointName element of a DistributionPoint. This class
 * currently only supports a full name.
 */
public class DistributionPointName {
    /**
     * Set once in the constructor as an unmodifiable copy, so encoded and asn1Value always
     * describe this same list.
     */
    private List<GeneralName> fullName;
    private byte[] encoded;
    private Asn1Value asn1Value;

    /**
     * Constructs a DistributionPointName.
     * 
     * @param fullName the FullName of this DistributionPointName
     * @throws IllegalArgumentException if full name is null or empty or contains null elements
     */
    public DistributionPointName(List<GeneralName> fullName) {
        if (fullName == null || fullName.isEmpty() || fullName.contains(null)) {
            throw new IllegalArgumentException("Full name is null or empty");
        }
        this.fullName = Collections.unmodifiableList(new ArrayList<GeneralName>(fullName));
        // Encoding runs in the constructor, so every instance holds its bytes from the start for
        // equals and hashCode.
        encode();
    }

    private void encode() {
        Object[] temp = new Object[fullName.size()];
        for (int i = 0; i < fullName.size(); ++i) {
            temp[i] = Asn1Codec.decode("GeneralName", fullName.get(i).getEncoded(), 0);
        }
        Asn1Value generalNames = Asn1Codec.encode("GeneralNames", temp);
        // This tag 0 selects the fullName choice of DistributionPointName.
        Asn1Value asn1 = Asn1Codec.encode("DistributionPointName", generalNames.withImplicitTag(Asn1Codec.contextTag(0)));
        // The second tag 0 is the distributionPoint field of DistributionPoint, so the stored
        // value is ready to go straight into that sequence.
        this.asn1Value = asn1.withExplicitTag(Asn1Codec.contextTag(0));
        this.encoded = Asn1Codec.encodeDer(asn1Value);
    }

    /**
     * Returns the FullName as a list of GeneralName objects.
     * 
     * @return the FullName as a list of GeneralName objects.
     */
    public List<GeneralName> getFullName() {
        return fullName;
    }

    /**
     * Returns the DistributionPointName as an ASN.1 value.
     * 
     * @return the DistributionPointName as an ASN.1 value.
     */
    public Asn1Value getASN1Value() {
        return asn1Value;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Distribution Point Name [").append(ValueClassSupport.LINE_SEPARATOR);

        if (fullName != null) {
            buffer.append("   ").append("Full Name [").append(ValueClassSupport.LINE_SEPARATOR);
            buffer.append("      ");
            for (GeneralName name : fullName) {
                buffer.append(name).append(ValueClassSupport.LINE_SEPARATOR);
            }
            buffer.append("   ").append("]").append(ValueClassSupport.LINE_SEPARATOR);
        }
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        // Uses the encoded bytes, as equals does. Two names built from separate but equal lists
        // are therefore equal and hash alike.
        return HashCodeSupport.fold(7, encoded);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        DistributionPointName other = (DistributionPointName) obj;
        return Arrays.equals(this.encoded, other.encoded);
    }

}
