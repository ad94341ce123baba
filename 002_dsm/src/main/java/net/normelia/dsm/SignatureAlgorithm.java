/*
 * Defines each supported signature algorithm as a pairing of encryption and digest algorithm, with
 * an optional JCA name and XML signature identifier, and converts between these and OID, XML and
 * JWA identifiers. Lookup maps live in the nested Registry holder class, which is initialized on
 * first use of one of its fields, after every enum constant exists. The forOID, forXML and forJWA
 * methods read those maps and throw DSMException for unknown names. getJWAId reads a reverse map
 * that also gives each plain ECDSA constant the JWA id of its ECDSA counterpart.
 */
package net.normelia.dsm;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * All supported signature (or signature-digest) algorithms with associated {@link EncryptionAlgorithm}.
 */
public enum SignatureAlgorithm {

	RSA_RAW(EncryptionAlgorithm.RSA, null, "NONEwithRSA", null), // RSA encryption, no digest

	RSA_SHA1(EncryptionAlgorithm.RSA, DigestAlgorithm.SHA1, "SHA1withRSA", "http://www.w3.org/2000/09/xmldsig#rsa-sha1"),

	RSA_SHA224(EncryptionAlgorithm.RSA, DigestAlgorithm.SHA224, "SHA224withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224"),

	RSA_SHA256(EncryptionAlgorithm.RSA, DigestAlgorithm.SHA256, "SHA256withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"),

	RSA_SHA384(EncryptionAlgorithm.RSA, DigestAlgorithm.SHA384, "SHA384withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"),

	RSA_SHA512(EncryptionAlgorithm.RSA, DigestAlgorithm.SHA512, "SHA512withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"),

	ECDSA_RAW(EncryptionAlgorithm.ECDSA, null, "NONEwithECDSA", null),

	ECDSA_SHA1(EncryptionAlgorithm.ECDSA, DigestAlgorithm.SHA1, "SHA1withECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1"),

	ECDSA_SHA224(EncryptionAlgorithm.ECDSA, DigestAlgorithm.SHA224, "SHA224withECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224"),

	ECDSA_SHA256(EncryptionAlgorithm.ECDSA, DigestAlgorithm.SHA256, "SHA256withECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"),

	ECDSA_SHA384(EncryptionAlgorithm.ECDSA, DigestAlgorithm.SHA384, "SHA384withECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384"),

	ECDSA_SHA512(EncryptionAlgorithm.ECDSA, DigestAlgorithm.SHA512, "SHA512withECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512"),

	/**
	 * Plain ECDSA constants carry no JCA name or XML id, so they are reached only through
	 * getAlgorithm or the JWA reverse map.
	 */
	PLAIN_ECDSA_SHA1(EncryptionAlgorithm.PLAIN_ECDSA, DigestAlgorithm.SHA1, null, null),

	PLAIN_ECDSA_SHA224(EncryptionAlgorithm.PLAIN_ECDSA, DigestAlgorithm.SHA224, null, null),

	PLAIN_ECDSA_SHA256(EncryptionAlgorithm.PLAIN_ECDSA, DigestAlgorithm.SHA256, null, null),

	PLAIN_ECDSA_SHA384(EncryptionAlgorithm.PLAIN_ECDSA, DigestAlgorithm.SHA384, null, null),

	PLAIN_ECDSA_SHA512(EncryptionAlgorithm.PLAIN_ECDSA, DigestAlgorithm.SHA512, null, null);

	/**
	 * Holder class whose static maps are built lazily; the fields initialize in declaration order,
	 * so JWA_ALGORITHMS must stay above JWA_ALGORITHMS_FOR_KEY, which iterates it and would
	 * otherwise find it null.
	 */
	private static class Registry {

		private static final Map<String, SignatureAlgorithm> OID_ALGORITHMS = registerOIDAlgorithms();

		private static final Map<String, SignatureAlgorithm> ALGORITHMS = registerAlgorithms();

		private static final Map<String, SignatureAlgorithm> XML_ALGORITHMS = registerXMLAlgorithms();

		private static final Map<String, SignatureAlgorithm> JWA_ALGORITHMS = registerJsonWebAlgorithms();

		private static final Map<SignatureAlgorithm, String> JWA_ALGORITHMS_FOR_KEY = registerJsonWebAlgorithmsForKey();

		private static Map<String, SignatureAlgorithm> registerAlgorithms() {
			Map<String, SignatureAlgorithm> map = new HashMap<String, SignatureAlgorithm>();
			for (SignatureAlgorithm signatureAlgorithm : SignatureAlgorithm.values()) {
				// Constants without a JCA name all share the null key; later puts overwrite
				// earlier ones, so null ends up mapped to the last such constant,
				// PLAIN_ECDSA_SHA512.
				map.put(signatureAlgorithm.jcaAlgorithm, signatureAlgorithm);
			}
			return map;
		}

		private static Map<String, SignatureAlgorithm> registerOIDAlgorithms() {
			Map<String, SignatureAlgorithm> algorithmsByOid = new HashMap<String, SignatureAlgorithm>();
			algorithmsByOid.put("1.2.840.113549.1.1.5", SignatureAlgorithm.RSA_SHA1);
			// Two OIDs resolve to RSA_SHA1; SHA-224 and raw variants have no OID entry, so forOID
			// rejects them.
			algorithmsByOid.put("1.3.14.3.2.29", SignatureAlgorithm.RSA_SHA1);
			algorithmsByOid.put("1.2.840.113549.1.1.11", SignatureAlgorithm.RSA_SHA256);
			algorithmsByOid.put("1.2.840.113549.1.1.12", SignatureAlgorithm.RSA_SHA384);
			algorithmsByOid.put("1.2.840.113549.1.1.13", SignatureAlgorithm.RSA_SHA512);
			algorithmsByOid.put("1.2.840.10045.4.1", SignatureAlgorithm.ECDSA_SHA1);
			algorithmsByOid.put("1.2.840.10045.4.3.2", SignatureAlgorithm.ECDSA_SHA256);
			algorithmsByOid.put("1.2.840.10045.4.3.3", SignatureAlgorithm.ECDSA_SHA384);
			algorithmsByOid.put("1.2.840.10045.4.3.4", SignatureAlgorithm.ECDSA_SHA512);
			return algorithmsByOid;
		}

		private static Map<String, SignatureAlgorithm> registerXMLAlgorithms() {
			Map<String, SignatureAlgorithm> map = new HashMap<String, SignatureAlgorithm>();
			for (SignatureAlgorithm signatureAlgorithm : SignatureAlgorithm.values()) {
				// As with JCA names, every constant with a null xmlId shares the null key and the
				// last one in declaration order is kept.
				map.put(signatureAlgorithm.xmlId, signatureAlgorithm);
			}
			return map;
		}

		private static Map<String, SignatureAlgorithm> registerJsonWebAlgorithms() {
			Map<String, SignatureAlgorithm> jsonWebAlgorithms = new HashMap<String, SignatureAlgorithm>();
			jsonWebAlgorithms.put("RS256", SignatureAlgorithm.RSA_SHA256);
			jsonWebAlgorithms.put("RS384", SignatureAlgorithm.RSA_SHA384);
			jsonWebAlgorithms.put("RS512", SignatureAlgorithm.RSA_SHA512);
			jsonWebAlgorithms.put("ES256", SignatureAlgorithm.ECDSA_SHA256);
			jsonWebAlgorithms.put("ES384", SignatureAlgorithm.ECDSA_SHA384);
			jsonWebAlgorithms.put("ES512", SignatureAlgorithm.ECDSA_SHA512);
			return jsonWebAlgorithms;
		}

		/**
		 * Builds the reverse of JWA_ALGORITHMS; for example "ES256" maps back from both
		 * ECDSA_SHA256 and PLAIN_ECDSA_SHA256, while RSA_SHA1 gets no entry.
		 */
		private static Map<SignatureAlgorithm, String> registerJsonWebAlgorithmsForKey() {
			Map<SignatureAlgorithm, String> jsonWebAlgorithms = new EnumMap<SignatureAlgorithm, String>(SignatureAlgorithm.class);
			for (Map.Entry<String, SignatureAlgorithm> e : JWA_ALGORITHMS.entrySet()) {
				jsonWebAlgorithms.put(e.getValue(), e.getKey());
				ensurePlainECDSA(jsonWebAlgorithms, e.getValue(), e.getKey());
			}
			return jsonWebAlgorithms;
		}
	}

	/**
	 * For an ECDSA algorithm, also records the key under the PLAIN_ECDSA constant with the same
	 * digest; each ECDSA entry in the JWA map has such a counterpart, so the lookup finds a
	 * constant.
	 */
	private static void ensurePlainECDSA(Map<SignatureAlgorithm, String> algMap, SignatureAlgorithm signatureAlgorithm, String key) {
		if (signatureAlgorithm != null && EncryptionAlgorithm.ECDSA.equals(signatureAlgorithm.getEncryptionAlgorithm())) {
			algMap.put(getAlgorithm(EncryptionAlgorithm.PLAIN_ECDSA, signatureAlgorithm.getDigestAlgorithm()), key);
		}
	}

	/**
	 * Only exact OID strings listed in the registry resolve; a null or unknown OID finds no entry
	 * and raises DSMException.
	 */
	public static SignatureAlgorithm forOID(String oid) throws DSMException {
		SignatureAlgorithm algorithm = SignatureAlgorithm.Registry.OID_ALGORITHMS.get(oid);
		if (algorithm == null) {
			throw new DSMException("Unsupported algorithm: " + oid);
		}
		return algorithm;
	}

	public static SignatureAlgorithm forXML(String xmlName) throws DSMException {
		SignatureAlgorithm algorithm = SignatureAlgorithm.Registry.XML_ALGORITHMS.get(xmlName);
		if (algorithm == null) {
			throw new DSMException("Unsupported algorithm: " + xmlName);
		}
		return algorithm;
	}

	/**
	 * Scans constants in declaration order and returns the first whose pair matches;
	 * Objects.equals lets a null digest match, so (RSA, null) yields RSA_RAW, while an unmatched
	 * pair such as (PLAIN_ECDSA, null) yields null.
	 */
	public static SignatureAlgorithm getAlgorithm(EncryptionAlgorithm encryptionAlgorithm, DigestAlgorithm digestAlgorithm) {
		for (SignatureAlgorithm currentAlgo : SignatureAlgorithm.values()) {
			if (Objects.equals(currentAlgo.getEncryptionAlgorithm(), encryptionAlgorithm)
					&& Objects.equals(currentAlgo.getDigestAlgorithm(), digestAlgorithm)) {
				return currentAlgo;
			}
		}
		return null;
	}

	private final DigestAlgorithm digestAlgo;

	private final EncryptionAlgorithm encryptionAlgo;

	private final String jcaAlgorithm;

	private final String xmlId;

	SignatureAlgorithm(final EncryptionAlgorithm encryptionAlgorithm, final DigestAlgorithm digestAlgorithm, final String jcaAlgorithm, final String xmlId) {
		this.encryptionAlgo = encryptionAlgorithm;
		this.digestAlgo = digestAlgorithm;
		this.jcaAlgorithm = jcaAlgorithm;
		this.xmlId = xmlId;
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgo;
	}

	public DigestAlgorithm getDigestAlgorithm() {
		return digestAlgo;
	}

	public String getJcaAlgorithm() {
		return jcaAlgorithm;
	}

	/**
	 * Returns null for algorithms with no JWA name, such as RSA_SHA1 or RSA_RAW.
	 */
	public String getJWAId() {
		return SignatureAlgorithm.Registry.JWA_ALGORITHMS_FOR_KEY.get(this);
	}

	/**
	 * Accepts only the six registered names RS256 to RS512 and ES256 to ES512, so it never returns
	 * a PLAIN_ECDSA constant.
	 */
	public static SignatureAlgorithm forJWA(String jsonWebAlgorithm) throws DSMException {
		SignatureAlgorithm algorithm = SignatureAlgorithm.Registry.JWA_ALGORITHMS.get(jsonWebAlgorithm);
		if (algorithm == null) {
			throw new DSMException("Unsupported algorithm: " + jsonWebAlgorithm);
		}
		return algorithm;
	}
}
