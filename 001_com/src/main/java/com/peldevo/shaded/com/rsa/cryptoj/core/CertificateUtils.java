/*
 * Static helpers that work on raw DER: they unwrap certificate extensions, derive the RFC 5280 key
 * identifier of a public key, and read or rebuild X.500 names. Names are handled by decoding the
 * principal's encoding as an RDNSequence, editing the list of RDN values, and re-encoding it into
 * a new X500Principal, so the principal passed in is never changed. ASN.1 failures surface as the
 * unchecked Asn1DecodeException, and module failures as the JCA NoSuchAlgorithmException.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Certificate helpers of the credential and certificate request classes.
 */
public final class CertificateUtils
{
    private CertificateUtils()
    {
    }

    /**
     * The value of a certificate extension: the DER encoding held in its extnValue.
     *
     * @param certificate the certificate
     * @param extension the extension identifier
     * @return the encoded extension value, or {@code null} if the certificate has no such extension
     */
    public static byte[] getExtension(X509Certificate certificate, ControlType extension)
    {
        byte[] octetString = certificate.getExtensionValue(extension.getOid().getOid());
        if (octetString == null) {
            return null;
        }
        try {
            // getExtensionValue returns the extnValue OCTET STRING with its own header, so
            // getContent strips that header to leave the extension's DER.
            return Asn1InputStream.open(octetString).getContent();
        } catch (IOException e) {
            throw new Asn1DecodeException(e);
        }
    }

    /**
     * The key identifier of RFC 5280, method 1: the SHA-1 digest of the subjectPublicKey bits of
     * the key's SubjectPublicKeyInfo, computed on the first available module.
     *
     * @param key the public key
     * @param context the FIPS 140 context
     * @param devices the devices, in order of preference
     * @return the 20-byte key identifier
     * @throws NoSuchAlgorithmException if no module can compute SHA-1
     */
    public static byte[] computeKeyIdentifier(PublicKey key, FipsContext context, List<Device> devices)
        throws NoSuchAlgorithmException
    {
        byte[] keyBits;
        try {
            // The key's encoding is read as the SubjectPublicKeyInfo SEQUENCE. The first element,
            // the algorithm identifier, is read and discarded, and the element after it must be
            // the BIT STRING of the key.
            Asn1InputStream in = Asn1InputStream.open(key.getEncoded());
            if (in.getTag() != Asn1Codec.TAG_SEQUENCE || !in.hasNext()) {
                throw new Asn1DecodeException("Not a SubjectPublicKeyInfo.");
            }
            in.getContent();
            if (!in.hasNext() || in.getTag() != Asn1Codec.TAG_BIT_STRING) {
                throw new Asn1DecodeException("Not a SubjectPublicKeyInfo.");
            }
            byte[] bits = in.getContent();
            // The first content byte of a BIT STRING counts the unused bits, not key bits, so it
            // is dropped. For example, content 00 30 82 … becomes 30 82 … before hashing.
            keyBits = java.util.Arrays.copyOfRange(bits, 1, bits.length);
        } catch (IOException e) {
            throw new Asn1DecodeException(e);
        }
        try {
            // Only the first module that resolves is used. If that module lacks SHA1, the method
            // fails without trying later devices.
            CryptoModule module = ModuleLocator.getFirstAvailableModule(context, devices);
            MessageDigest digest = module.newMessageDigest("SHA1");
            digest.update(keyBits, 0, keyBits.length);
            byte[] out = new byte[digest.getDigestSize()];
            digest.digest(out, 0);
            return out;
        } catch (CryptoModuleException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        } catch (com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    /**
     * @param name an X.500 name
     * @param attributeType the attribute type
     * @return whether any RDN of the name holds an attribute of the type
     */
    public static boolean hasAttribute(X500Principal name, ControlType attributeType)
    {
        return hasAttribute(name, attributeType.getOid().getOid());
    }

    /**
     * @param name an X.500 name
     * @param attributeType the attribute type
     * @return whether any RDN of the name holds an attribute of the type
     */
    public static boolean hasAttribute(X500Principal name, CertOid attributeType)
    {
        return hasAttribute(name, attributeType.toDottedString());
    }

    /**
     * Checks every AttributeTypeAndValue of every RDN, so a type hidden in a multi-valued RDN such
     * as CN=a+OU=b is still found. An empty name yields false.
     */
    private static boolean hasAttribute(X500Principal name, String oid)
    {
        Asn1Value rdnSequence = Asn1Codec.decode("RDNSequence", name.getEncoded(), 0);
        for (int i = 0; i < rdnSequence.componentCount(); i++) {
            Asn1Value rdn = rdnSequence.getComponent(i);
            for (int j = 0; j < rdn.componentCount(); j++) {
                if (typeOf(rdn.getComponent(j)).equals(oid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The name with a unique serialNumber attribute (2.5.4.5, random hexadecimal digits) added as a
     * last RDN.
     *
     * @param name an X.500 name
     * @return the name with the serial number
     */
    public static X500Principal normalize(X500Principal name)
    {
        Asn1Value rdnSequence = Asn1Codec.decode("RDNSequence", name.getEncoded(), 0);
        List<Asn1Value> rdns = new ArrayList<Asn1Value>();
        for (int i = 0; i < rdnSequence.componentCount(); i++) {
            rdns.add(rdnSequence.getComponent(i));
        }
        // Eight random bytes become sixteen hex digits, two per byte. The mask keeps the high
        // nibble positive for negative bytes, so byte -1 (0xFF) gives "ff", which is upper-cased
        // in a fixed locale to "FF".
        byte[] bytes = new byte[SERIAL_NUMBER_BYTES];
        SecureRandomHolder.getRandom().nextBytes(bytes);
        StringBuilder serial = new StringBuilder();
        for (byte b : bytes) {
            serial.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        Asn1Value attribute = AttributeValueSet.typeAndValue(ControlType.SERIAL_NUMBER_ATTR.getOid().getOid(),
            serial.toString().toUpperCase(java.util.Locale.ROOT));
        // The serial number goes into a new single-attribute RDN placed last. Every call draws
        // fresh random bytes, so two calls on the same name give different names.
        rdns.add(Asn1Codec.encode("RelativeDistinguishedName", new Object[] { attribute }));
        return new X500Principal(Asn1Codec.encodeDer(Asn1Codec.encode("RDNSequence", rdns)));
    }

    /**
     * The name with new RDNs added after its own. An attribute type that is replaceable and that the
     * new RDNs hold is first removed from the name's RDNs (an RDN left empty is dropped).
     *
     * @param name an X.500 name
     * @param newRdns the RelativeDistinguishedName values to add
     * @param replaceableTypes the replaceable attribute types, in dotted form
     * @return the new name
     */
    public static X500Principal replaceAttributes(X500Principal name, List<Asn1Value> newRdns,
                                                  Set<String> replaceableTypes)
    {
        // Only types that are both in newRdns and in replaceableTypes are removed. A new RDN whose
        // type is not replaceable is simply added beside any existing value of that type.
        Set<String> replaced = new HashSet<String>();
        for (Asn1Value rdn : newRdns) {
            for (int j = 0; j < rdn.componentCount(); j++) {
                String type = typeOf(rdn.getComponent(j));
                if (replaceableTypes.contains(type)) {
                    replaced.add(type);
                }
            }
        }
        Asn1Value rdnSequence = Asn1Codec.decode("RDNSequence", name.getEncoded(), 0);
        List<Asn1Value> rdns = new ArrayList<Asn1Value>();
        for (int i = 0; i < rdnSequence.componentCount(); i++) {
            Asn1Value rdn = rdnSequence.getComponent(i);
            List<Asn1Value> kept = new ArrayList<Asn1Value>();
            for (int j = 0; j < rdn.componentCount(); j++) {
                if (!replaced.contains(typeOf(rdn.getComponent(j)))) {
                    kept.add(rdn.getComponent(j));
                }
            }
            // An untouched RDN keeps its original value, while a partly emptied one is rebuilt
            // from what is left. For example, with CN replaceable and a new CN=d, the name
            // CN=a+OU=b, O=c becomes OU=b, O=c, CN=d.
            if (kept.size() == rdn.componentCount()) {
                rdns.add(rdn);
            } else if (!kept.isEmpty()) {
                rdns.add(Asn1Codec.encode("RelativeDistinguishedName", kept.toArray()));
            }
        }
        // New RDNs always go after all kept RDNs, in the order given.
        rdns.addAll(newRdns);
        return new X500Principal(Asn1Codec.encodeDer(Asn1Codec.encode("RDNSequence", rdns)));
    }

    /** The attribute type of an AttributeTypeAndValue, in dotted form. */
    private static String typeOf(Asn1Value attributeTypeAndValue)
    {
        // Component 0 of an AttributeTypeAndValue is its type, decoded as an AlgorithmId whose
        // getOid gives the dotted form compared by the callers.
        return ((AlgorithmId) attributeTypeAndValue.getComponent(0)).getOid();
    }

    /** Length in bytes of the random serial number of {@link #normalize}. */
    private static final int SERIAL_NUMBER_BYTES = 8;
}
