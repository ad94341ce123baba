package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.credentials.impl.utils.CertUtils;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Script-facing wrapper around one X.509 certificate. loadCertificate must run before any getter
 * that reads x509Certificate. Values derived from it are computed on first read and then cached in
 * certificateMap.
 */
public class Certificate extends ESObject {

	/**
	 * Returns the named property of this object.
	 */
	@Override
	public Object get(final String key, final Scriptable start) {
		return super.get(key, start);
	}


	@Override
	protected ScriptTable getScriptTable() {
		return scriptTable;
	}

	private static final long serialVersionUID = -2751069164807460820L;

	@SuppressWarnings("serial")
	protected final static ScriptTable scriptTable;
	static {
		// Every property is read-only: each entry names a getter and no setter, and the function
		// table is empty.
		scriptTable = new ScriptTable("Certificate.class",
				new HashMap<String, Function>(0) { private static final long serialVersionUID = 1L; },
				new HashMap<String, Property>(14) { private static final long serialVersionUID = 1L; {
					put("binary", new Property(Certificate.class, "binary", "getBinary", null, null, false, false));
					put("ubRights", new Property(Certificate.class, "ubRights", "getUbRights", null, null, false, false));
					put("usage", new Property(Certificate.class, "usage", "getUsage", null, null, false, false));
					put("keyUsage", new Property(Certificate.class, "keyUsage", "getKeyUsage", null, null, false, false));
					put("mD5Hash", new Property(Certificate.class, "mD5Hash", "getMD5Hash", null, null, false, false));
					put("privateKeyValidityEnd", new Property(Certificate.class, "privateKeyValidityEnd", "getPrivateKeyValidityEnd", null, null, false, false));
					put("validityEnd", new Property(Certificate.class, "validityEnd", "getValidityEnd", null, null, false, false));
					put("subjectCN", new Property(Certificate.class, "subjectCN", "getSubjectCN", null, null, false, false));
					put("serialNumber", new Property(Certificate.class, "serialNumber", "getSerialNumber", null, null, false, false));
					put("sHA1Hash", new Property(Certificate.class, "sHA1Hash", "getSHA1Hash", null, null, false, false));
					put("privateKeyValidityStart", new Property(Certificate.class, "privateKeyValidityStart", "getPrivateKeyValidityStart", null, null, false, false));
					put("subjectDN", new Property(Certificate.class, "subjectDN", "getSubjectDN", null, null, false, false));
					put("issuerDN", new Property(Certificate.class, "issuerDN", "getIssuerDN", null, null, false, false));
					put("validityStart", new Property(Certificate.class, "validityStart", "getValidityStart", null, null, false, false));
				} });
	};

	// Any formatted date string for ex : "Sat Apr 08 2006 03:10:37 GMT+0530"
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss 'GMT'Z");

	private X509Certificate x509Certificate = null;
	/**
	 * Used by getIssuerDN and getSubjectDN and handed to the RDN objects they create.
	 * populateDnMap replaces it with a new map on each call and then fills that map.
	 */
	private Map<String, String> dnMap = new HashMap<String, String>();
	/**
	 * Cache keyed by "derBytes", "binary", "MD5Hash", "SHA1Hash", "serialNumber" and "subjectCN".
	 * The DER bytes live only here, put in by loadCertificate.
	 */
	private HashMap<String, Object> certificateMap = new HashMap<String, Object>();

	/**
	 * Canonical DN attribute names recognised by populateDnMap.
	 */
	static private final Set<String> dnAttributeNames = new HashSet<String>();
	static {
		// canonicalDnKey matches against these ignoring case and returns this spelling, so a DN
		// type "CN" is stored under "cn". Types not listed are dropped.
		dnAttributeNames.add("businessCategory");
		dnAttributeNames.add("cn");
		dnAttributeNames.add("c");
		dnAttributeNames.add("countryOfCitizenship");
		dnAttributeNames.add("countryOfResidence");
		dnAttributeNames.add("dateOfBirth");
		dnAttributeNames.add("dc");
		dnAttributeNames.add("dnQualifier");
		dnAttributeNames.add("e");
		dnAttributeNames.add("gender");
		dnAttributeNames.add("generationQualifier");
		dnAttributeNames.add("givenName");
		dnAttributeNames.add("initials");
		dnAttributeNames.add("l");
		dnAttributeNames.add("name");
		dnAttributeNames.add("o");
		dnAttributeNames.add("ou");
		dnAttributeNames.add("placeOfBirth");
		dnAttributeNames.add("postalAddress");
		dnAttributeNames.add("postalCode");
		dnAttributeNames.add("pseudonym");
		dnAttributeNames.add("serialNumber");
		dnAttributeNames.add("sn");
		dnAttributeNames.add("st");
		dnAttributeNames.add("street");
		dnAttributeNames.add("title");
	}

	/**
	 * Key usage flag names, indexed like X509Certificate.getKeyUsage().
	 */
	static private final String[] keyUsageNames =
		{"kDigitalSignature", "kNonRepudiation", "kKeyEncipherment", "kDataEncipherment",
		"kKeyAgreement", "kKeyCertSign", "kCRLSign", "kEncipherOnly", "kDecipherOnly"};

	// Get the class name
	@Override
	public String getClassName() {
		return "Certificate";
	}

	// Returns the DER-encoded certificate as a binary option
	public String getBinary() {
		// A cached value is returned as is. With no DER bytes loaded this returns null and caches
		// nothing.
		String binary = (String) certificateMap.get("binary");
		if (binary != null) {
			return binary;
		}
		byte[] derBytes = this.getDerBytes();
		if (derBytes != null) {
			binary = ByteOps.getHexString(derBytes);
		}
		if (binary != null) {
			this.certificateMap.put("binary", binary);
		}
		return binary;
	}

	// Returns the issuer DN for this certificate as a DN object
	public Object getIssuerDN() {
		Object issuerDN = Undefined.instance;
		// The name comes in RFC 2253 form. A malformed name makes populateDnMap throw
		// IllegalArgumentException.
		this.populateDnMap(x509Certificate.getIssuerX500Principal().getName());

		if (this.dnMap != null) {
			RDN rdn = (RDN) ESObject.create(this.getParentScope(), true, "RDN", false, null);
			rdn.setRdnMap(this.dnMap);
			issuerDN = rdn;
		}

		return issuerDN;
	}

	/**
	 * Returns the Key usage flags for the signing certificate as array of flag names. The array may
	 * contain the key names kDigitalSignature, kNonRepudiation, kKeyEncipherment, kDataEncipherment,
	 * kKeyAgreement, kKeyCertSign, kCRLSign, kEncipherOnly, kDecipherOnly.
	 */
	public Object getKeyUsage() {
		List<String> keyLists = new ArrayList<String>();

		// getKeyUsage() returns null when the extension is absent, which yields an empty array.
		// Bit i maps to keyUsageNames[i], so bits 0 and 2 set give [kDigitalSignature,
		// kKeyEncipherment].
		boolean keyUsage[] = x509Certificate.getKeyUsage();
		if (keyUsage != null) {
			for (int i = 0; i < 9; i++) {
				if (keyUsage[i]) {
					keyLists.add(keyUsageNames[i]);
				}
			}
		}
		Scriptable scope = this.getParentScope();
		Context ctx = Context.getCurrentContext();
		// Builds a native script array in the current Rhino context, so the calling thread must
		// have an entered Context.
		return ctx.newArray(scope, keyLists.toArray());
	}

	// Returns the MD5 digest of this certificate as a binary option
	public String getMD5Hash() {

		// Cached under "MD5Hash", which differs from the property name "mD5Hash".
		String md5Hash = (String) certificateMap.get("MD5Hash");
		if (md5Hash != null) {
			return md5Hash;
		}

		MessageDigest md5Dig = null;
		try {
			// A missing MD5 provider surfaces as an unchecked RuntimeException.
			md5Dig = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		byte[] derBytes = this.getDerBytes();
		if (derBytes != null) {
			md5Hash = ByteOps.getHexString(md5Dig.digest(derBytes));
		}
		if (md5Hash != null) {
			this.certificateMap.put("MD5Hash", md5Hash);
		}
		return md5Hash;
	}

	public Object getPrivateKeyValidityEnd() {
		// getPrivateKeyValidity falls back to notAfter, so a certificate without the extension
		// still yields a date. dateFormat has no time zone set, so output uses the JVM default
		// zone.
		Date end = this.getPrivateKeyValidity(false);
		if (end != null) {
			return dateFormat.format(end);
		}
		return Undefined.instance;
	}

	public Object getPrivateKeyValidityStart() {
		// Same as the end date, but falls back to notBefore.
		Date end = this.getPrivateKeyValidity(true);
		if (end != null) {
			return dateFormat.format(end);
		}

		return Undefined.instance;
	}

	// Returns the SHA-1 digest of this certificate as a binary option
	public String getSHA1Hash() {
		String sha1Hash = (String) certificateMap.get("SHA1Hash");
		if (sha1Hash != null) {
				return sha1Hash;
		}
		MessageDigest sha1Dig = null;
		try {
			// A missing SHA1 provider surfaces as an unchecked RuntimeException.
			sha1Dig = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		byte[] derBytes = getDerBytes();
		if (derBytes != null) {
			sha1Hash = ByteOps.getHexString(sha1Dig.digest(derBytes));
		}

		if (sha1Hash != null) {
			certificateMap.put("SHA1Hash", sha1Hash);
		}

		return sha1Hash;
	}

	public String getSerialNumber() {

		String serialNumber = (String) certificateMap.get("serialNumber");
		if (serialNumber != null) {
				return serialNumber;
		}
		BigInteger sno = x509Certificate.getSerialNumber();
		// toByteArray is big-endian two's complement, so a serial with its top bit set gains a
		// leading zero byte: serial 128 gives bytes 0x00 0x80 before hex encoding.
		serialNumber = ByteOps.getHexString(sno.toByteArray());
		if (serialNumber != null) {
			certificateMap.put("serialNumber", serialNumber);
		}

		return serialNumber;
	}

	// Returns the common name part of the subject DN for this certificate
	public String getSubjectCN() {

		String subjectCN = (String) certificateMap.get("subjectCN");
		if (subjectCN != null) {
			return subjectCN;
		}
		subjectCN = CertUtils.getCommonSubjectName(x509Certificate);
		// A null name is stored too. Because lookup treats null as a miss, it is recomputed on
		// every read.
		certificateMap.put("subjectCN", subjectCN);

		return subjectCN;
	}

	// Returns the subject DN for this certificate as a JS DN object
	public Object getSubjectDN() {
		Object subjectDN = Undefined.instance;
		this.populateDnMap(x509Certificate.getSubjectX500Principal().getName());

		if (this.dnMap != null) {
			RDN rdn = (RDN) ESObject.create(this.getParentScope(), true, "RDN", false, null);
			rdn.setRdnMap(this.dnMap);
			subjectDN = rdn;
		}

		return subjectDN;
	}

	// Return Ubiquity Rights JS object
	public Rights getUbRights() {
		Rights rights = (Rights) ESObject.create(this.getParentScope(), true, "Rights", false, null);
		// getExtensionValue returns null when this extension is absent, and that null is passed on
		// unchanged.
		byte[] bs = x509Certificate.getExtensionValue("1.2.840.113583.1.1.7.1");
		rights.parseDeploymentData(bs);
		return rights;
	}

	// Returns information about what uses the certificate is valid for
	public Usage getUsage() {
		Usage usage = (Usage) ESObject.create(this.getParentScope(), true, "Usage", false, null);
		boolean isValidityPeriodCurrent = true;
		// Set the value of the variable isValidityPeriodCurrent
		try {
			// Compared against the current system time. Only the expired and not-yet-valid
			// outcomes are caught.
			x509Certificate.checkValidity();
		} catch (CertificateExpiredException cee) {
			isValidityPeriodCurrent = false;
		} catch (CertificateNotYetValidException cnyve) {
			isValidityPeriodCurrent = false;
		}
		boolean isRSA = x509Certificate.getSigAlgOID().startsWith("1.2.840.113549.1.1.")? true: false;
		usage.setCertificate(x509Certificate, !isRSA, isValidityPeriodCurrent);
		return usage;
	}

	public Object getValidityEnd() {
		Date validityEnd = x509Certificate.getNotAfter();
		// Formatted in the JVM default time zone, e.g. "Sat Apr 08 2006 03:10:37 GMT+0530".
		return dateFormat.format(validityEnd);
	}

	public Object getValidityStart() {
		Date validityStart = x509Certificate.getNotBefore();
		return dateFormat.format(validityStart);
	}

	void loadCertificate(byte[] derBytes)
	{
		if (derBytes != null)
		{
			// The bytes are stored before parsing, so getDerBytes returns them even if parsing
			// then throws. Null input leaves the object unloaded.
			this.certificateMap.put("derBytes", derBytes);
			InputStream in = new ByteArrayInputStream(derBytes);
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				this.x509Certificate = (X509Certificate) cf.generateCertificate(in);
			} catch (CertificateException e) {
				throw new RuntimeException("Can not able to create the X509Certificate", e);
			} 
			finally {
				try {
					in.close();
				}  catch (IOException e) {
					throw new RuntimeException (e);
				}
			}
		}
	}

	byte[] getDerBytes()
	{
		return (byte[]) this.certificateMap.get("derBytes");
	}

	private void populateDnMap(String principal)
	{
		dnMap = new HashMap<String, String>();
		LdapName ln = null;
		try {
			ln = new LdapName(principal);
		} catch (InvalidNameException e) {
			throw new IllegalArgumentException("Certificate DN is incorrectly formatted", e);
		}

		Rdn rdn;
		String key;
		// Types unknown to canonicalDnKey are skipped. A later RDN with the same canonical key
		// overwrites an earlier one.
		final Iterator<Rdn> iter = ln.getRdns().iterator();
		while (iter.hasNext()) {
			rdn = iter.next();
			key = rdn.getType();
			if (key != null) {
				key = canonicalDnKey(key);
				if (key != null) {
					dnMap.put(key, rdn.getValue().toString());
				}
			}
		}
		// Parse the nameAtBirth attribute (by name or by OID 1.3.36.8.3.14)
		// directly from the DN string.
		String nameAtBirth = null;
		String principalName = "1.3.36.8.3.14";
		// Splits the raw DN text on commas, then on equals signs. For "nameAtBirth=Smith,cn=X" the
		// value is "Smith". When several match, the last one wins.
		StringTokenizer st = new StringTokenizer(principal, ",");
		// the delimiters are 0x2c (,), 0x3d (=)
		while (st.hasMoreTokens()) {
			String value = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(value, "=");
			while (st2.hasMoreTokens()) {
				String x = st2.nextToken();
				if (x.matches("nameAtBirth") || x.matches(principalName)) {
					nameAtBirth = st2.nextToken();
					break;
				}
			}
		}
		if (nameAtBirth != null) {
			dnMap.put("nameAtBirth", nameAtBirth);
		}
	}

	/**
	 * Linear scan over dnAttributeNames. Returns the canonical spelling, or null when the type is
	 * not recognised.
	 */
	private static String canonicalDnKey(String key) {
		for (Iterator<String> iter = dnAttributeNames.iterator(); iter.hasNext();) {
			String curr = iter.next();
			if (curr.equalsIgnoreCase(key)) {
				return curr;
			}
		}
		return null;
	}

	/**
	 * Reads the start or end date of the Private Key Usage Period extension
	 * (2.5.29.16). When the extension or the requested date is absent, the
	 * certificate's own notBefore or notAfter date is returned instead.
	 *
	 * @param start true for the start date, false for the end date
	 */
	private Date getPrivateKeyValidity(boolean start) {
		Date date = null;
		try {
			// getExtensionValue returns the value still wrapped in a DER OCTET STRING. Scanning
			// from offset 2 skips that tag and its one-byte length.
			byte[] notAfterData = x509Certificate.getExtensionValue("2.5.29.16");
			if (notAfterData != null) {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
				fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				// Scan for the context tags 0x80 (notBefore) and 0x81 (notAfter).
				for (int j = 2; j < notAfterData.length; j++)
				{
					// && binds tighter than ||, so this reads as (0x80 and start) or (0x81 and not
					// start). A later match overwrites an earlier date.
					if (notAfterData[j] == (byte) 0x80 && start == true || notAfterData[j] == (byte) 0x81 && start == false) {
						// A one-byte length is assumed. For "20060408031037Z" the length byte is
						// 0x0F (15). The 14-digit pattern parses the leading digits, and
						// DateFormat.parse ignores the trailing "Z".
						int len = toUnsigned(notAfterData[j+1]);
						String notafter = new String(notAfterData, j+2, len);
						try {
							date = fmt.parse(notafter);
						} catch (ParseException se) {
							// Fall back to a two-digit year format.
							SimpleDateFormat fmt2 = new SimpleDateFormat("yyMMddHHmmss");
							fmt2.setTimeZone(TimeZone.getTimeZone("GMT"));
							date = fmt2.parse(notafter);
						}
						// Skips the length byte and all but the last content byte, and the loop's
						// j++ then lands on that last byte. With the tag at 2 and len 15, j
						// becomes 17 then 18, and the content spans 4..18.
						j = j+len;
					}
				}
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException("Encoding exception when extracting the bytes of the signing certificate", e);
		}
		// Either requested date falls back to the certificate's own validity bound, so this never
		// returns null.
		return start ? ((date != null) ? date : x509Certificate.getNotBefore()): ((date != null) ? date : x509Certificate.getNotAfter());
	}

	/**
	 * Helper to convert byte to unsigned
	 *
	 * @param byteOrig a byte
	 * @return a positive integer value representing the byte
	 */
	static int toUnsigned(byte byteOrig) {
		// Maps the signed range onto 0..255: -128 gives 128 and -1 gives 255.
		if (byteOrig < 0)
			return 256 + byteOrig;
		else
			return byteOrig;
	}
}
