/*
 * Exposes a certificate seed-value state object to scripts as a JavaScript object whose properties
 * read and write the fields of a JSStateListener.SeedValueState.CertificateState. The script table
 * maps each property name to a getter and setter by method name, and a setter stores its converted
 * value straight into the shared state. setCertificateSpecifier has to be called before any
 * property is used, because the getters and setters reach the fields through that reference. The
 * getters for issuer, subject, oid and subjectDN return script arrays wrapped in a Delegator whose
 * indexed put writes the assignment back into the state. Certificates are kept as DER bytes and
 * turned back into Certificate objects on every read.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.model.manual.CertificateSpecifierParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Delegator;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class CertificateSpecifier extends ESObject {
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

	private static final long serialVersionUID = -762147576421458363L;

	@SuppressWarnings("serial")
	protected final static ScriptTable scriptTable;
	static {
		// The function map is empty and the property map has eight entries. Each entry names its
		// getter and setter as strings and carries a CertificateSpecifierParams entry, so renaming
		// a method without updating its entry here breaks script access to that property.
		scriptTable = new ScriptTable("CertificateSpecifier.class",
				new HashMap<String, Function>(0) { private static final long serialVersionUID = 1L; },
				new HashMap<String, Property>(8) {
					private static final long serialVersionUID = 1L; {
					put("keyUsage", new Property(CertificateSpecifier.class, "keyUsage", "getKeyUsage", "setKeyUsage", CertificateSpecifierParams.keyUsage, false, false));
					put("url", new Property(CertificateSpecifier.class, "url", "getUrl", "setUrl", CertificateSpecifierParams.url, false, false));
					put("issuer", new Property(CertificateSpecifier.class, "issuer", "getIssuer", "setIssuer", CertificateSpecifierParams.issuer, false, false));
					put("subject", new Property(CertificateSpecifier.class, "subject", "getSubject", "setSubject", CertificateSpecifierParams.subject, false, false));
					put("oid", new Property(CertificateSpecifier.class, "oid", "getOid", "setOid", CertificateSpecifierParams.oid, false, false));
					put("flags", new Property(CertificateSpecifier.class, "flags", "getFlags", "setFlags", CertificateSpecifierParams.flags, false, false));
					put("urlType", new Property(CertificateSpecifier.class, "urlType", "getUrlType", "setUrlType", CertificateSpecifierParams.urlType, false, false));
					put("subjectDN", new Property(CertificateSpecifier.class, "subjectDN", "getSubjectDN", "setSubjectDN", CertificateSpecifierParams.subjectDN, false, false));
				}});
	}

	/**
	 * Every getter and setter reads or writes this object directly, so another holder of the same
	 * state object sees script changes at once. It stays null until setCertificateSpecifier runs.
	 */
	private JSStateListener.SeedValueState.CertificateState certificateSpecifier = null;

	// Get the class name
	@Override
	public String getClassName() {
		return "CertificateSpecifier";
	}

	// Returns the flags, or undefined when none are set.
	public Object getFlags() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

			Object flag = Undefined.instance;
			// flags is an Integer, so null means unset and the script gets undefined rather than
			// 0.
			Integer flags = certificateSpecifier.flags;
			if (flags != null) {
				flag = flags;
			}
			return flag;
	}

	public void setFlags(Integer flags) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
			certificateSpecifier.flags = flags;
	}

	// This property limits the allowable certificate issuer
	public Object getIssuer() {
		byte[][] issuers = certificateSpecifier.issuers;
		Object obj = Undefined.instance;
		List<Certificate> issList = new ArrayList<Certificate>();
		// A null or zero-length issuers array both give undefined, never an empty script array.
		if ((issuers != null) && (issuers.length > 0)) {
			final Scriptable scope = getParentScope();
			for (int i = 0; i < issuers.length; i++) {
				// A new Certificate is built from the stored DER bytes on each read.
				// loadCertificate parses them as X.509 and throws a RuntimeException if the bytes
				// do not parse.
				Certificate cert = (Certificate) ESObject.create(getParentScope(), true, "Certificate", false, null);
				cert.loadCertificate(issuers[i]);
				issList.add(cert);
			}
			Context ctx = Context.getCurrentContext();
			obj = ctx.newArray(scope, issList.toArray());
			// Only indexed assignments such as spec.issuer[1] = cert are intercepted. They go
			// through replaceCertificateBytes into the state, so the next read of issuer rebuilds
			// the array from the updated bytes.
			obj = new Delegator((Scriptable) obj) {
					@Override
			public void put(final int k, final Scriptable arg1, final Object arg2) {
					byte[][] derBytes = CertificateSpecifier.this.certificateSpecifier.issuers;
					if (derBytes != null) {
						final byte[][] newSealDerBytes =
							CertificateSpecifier.this.replaceCertificateBytes(derBytes, k, arg2);
							CertificateSpecifier.this.certificateSpecifier.issuers = newSealDerBytes;
					}
				}
			};
		}
		return obj;
	}

	public void setIssuer(final Object object) {
		Context ctx = Context.getCurrentContext();
		// The argument must be a Scriptable array-like object. An element that is not a
		// Certificate leaves a null slot at its index, so [cert, "x"] is stored as [der, null]
		// with the input length kept.
		final Object[] objects = ctx.getElements((Scriptable) object);
		final Certificate[] certificates = new Certificate[objects.length];
		byte[] bytes;
		final byte[][] derEncodedValue = new byte[certificates.length][];

		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof Certificate) {
				certificates[i] = (Certificate) objects[i];
				bytes = certificates[i].getDerBytes();
				derEncodedValue[i] = bytes;
			}
		}
		// The new array replaces any earlier issuers outright. Entries are not merged.
		this.certificateSpecifier.issuers = derEncodedValue;
	}

	// Returns the stored key usage entries joined into one string.
	public Object getKeyUsage() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
			Object obj = Undefined.instance;
			String[] keys = certificateSpecifier.keyUsage;
			// An empty keyUsage array also gives undefined.
			if ((keys != null) && (keys.length > 0)) {
				final StringBuilder buffer = new StringBuilder();
				for (int i = 0; i < keys.length; i++) {
					// The entries are joined with no separator, so {"1","0","1"} gives "101". This
					// undoes the per-character split done by setKeyUsage.
					buffer.append(keys[i]);
				}
				obj = buffer.toString();
			}
			return obj;
	}

	// Stores the key usage string split into single characters.
	public void setKeyUsage(Object keyUsage) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		// The target array is sized to the string length, as splitChars requires. An empty string
		// stores a zero-length array, which getKeyUsage then reports as undefined.
		final String[] keyIndex = new String[String.valueOf(keyUsage).length()];
		certificateSpecifier.keyUsage = this.splitChars(String.valueOf(keyUsage), keyIndex);
	}

	// Returns the OIDs as a script array; writes to it update this specifier.
	public Object getOid() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		Object obj = Undefined.instance;
		String[] oids = certificateSpecifier.oids;
		List<String> oidList = new ArrayList<String>();
		final Scriptable scope = getParentScope();
		// Unlike issuer and subject, an empty oids array still gives an empty script array. Only
		// null gives undefined.
		if (oids != null) {	
			oidList.addAll(Arrays.asList(oids));
			Context ctx = Context.getCurrentContext();
			obj = ctx.newArray(scope, oidList.toArray());
			obj = new Delegator((Scriptable) obj) {
			@Override
					public void put(final int k, final Scriptable arg1, final Object arg2) {
					// The array returned by Util.setElementGrowing replaces the stored oids, so
					// the state always holds that result.
					CertificateSpecifier.this.certificateSpecifier.oids = Util.setElementGrowing(CertificateSpecifier.this.certificateSpecifier.oids, k, arg2);
				}
			};
		}
		return obj;
	}

	// Stores the OIDs
	public void setOid(Object oid) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.certificateSpecifier.oids = Util.toStringArray(oid);
	}

	// This property limits the allowable certificate subject. It is specified
	// as an array of certificates.
	public Object getSubject() {
		byte[][] subjects = certificateSpecifier.subjects;
		Object obj = Undefined.instance;
		List<Certificate> subList = new ArrayList<Certificate>();
		// As with issuer, null or empty subjects give undefined.
		if ((subjects != null) && (subjects.length > 0)) {
			final Scriptable scope = getParentScope();
			for (int i = 0; i < subjects.length; i++) {
				Certificate cert = (Certificate) ESObject.create(getParentScope(), true, "Certificate", false, null);
				cert.loadCertificate(subjects[i]);
				subList.add(cert);
			}
			Context ctx = Context.getCurrentContext();
			obj = ctx.newArray(scope, subList.toArray());
			obj = new Delegator((Scriptable) obj) {
					@Override
					public void put(final int k, final Scriptable arg1, final Object arg2) {
						// replaceCertificateBytes returns null when subjects is null, so an
						// assignment then leaves the field null.
						CertificateSpecifier.this.certificateSpecifier.subjects = CertificateSpecifier.this.replaceCertificateBytes(CertificateSpecifier.this.certificateSpecifier.subjects, k, arg2);
				}
			};
		}
		return obj;
	}

	public void setSubject(final Object object) {
		Context ctx = Context.getCurrentContext();
		// As in setIssuer, non-Certificate elements become null slots and the array keeps the
		// input length.
		final Object[] objects = ctx.getElements((Scriptable) object);
		final Certificate[] certificates = new Certificate[objects.length];
		byte[] bytes;
		final byte[][] derEncodedValue = new byte[certificates.length][];

		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof Certificate) {
				certificates[i] = (Certificate) objects[i];
				bytes = certificates[i].getDerBytes();
				derEncodedValue[i] = bytes;
			}
		}
		this.certificateSpecifier.subjects = derEncodedValue;
	}

	// Returns the subject DNs as an array of RDN objects.
	public Object getSubjectDN() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		Object obj = Undefined.instance;
		// The state's list is held by reference, so the delegator below changes that same list.
		java.util.List<Map<String, String>> subjectDNs = certificateSpecifier.subjectDNs;
		List<RDN> subjectDNList = new ArrayList<RDN>();
		if ((subjectDNs != null) && (!subjectDNs.isEmpty())) {
			Iterator<?> dnItor = subjectDNs.iterator();
			final Scriptable scope = getParentScope();
			while (dnItor.hasNext()) {
				Map<String, String> dnMap1 = (Map<String, String>) dnItor.next();
				RDN rdn = (RDN) ESObject.create(this.getParentScope(), true, "RDN", false, null);
				rdn.setRdnMap(dnMap1);
				subjectDNList.add(rdn);
			}
			Context ctx = Context.getCurrentContext();
			obj = ctx.newArray(scope, subjectDNList.toArray());
			obj = new Delegator((Scriptable) obj) {
				@Override
				public void put(final int k, final Scriptable arg1, final Object arg2) {
					// Non-RDN values are ignored. An index inside the list replaces its entry; an
					// index at or past the end appends, leaving no gap.
					if (arg2 instanceof RDN) {
						Map<String, String> map = ((RDN) arg2).getRdnMap();
						List<Map<String, String>> list = CertificateSpecifier.this.certificateSpecifier.subjectDNs;
						if (list != null) {
						// Example: with 2 entries, k = 1 replaces the second entry, while k = 5
						// appends as the third entry.
						if (k < list.size()) {
							list.set(k, map);
						} else {
							list.add(map);
						}
						}
					}
				}
			};
		}
		return obj;
	}

	public void setSubjectDN(Object subjectDN) {
		// Casting null does not throw in Java, so the null check below still runs and leaves the
		// stored list unchanged.
		Scriptable scriptable = (Scriptable) subjectDN;
		if (subjectDN == null)
		return;
		Context ctx = Context.getCurrentContext();
		final Object[] objects = ctx.getElements(scriptable);
		final RDN[] dnObjects = new RDN[objects.length];
		Map<String, String> rdnMap;
		// The new list replaces any stored one. Non-RDN elements are skipped.
		this.certificateSpecifier.subjectDNs = new ArrayList<Map<String, String>>();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof RDN) {
				dnObjects[i] = (RDN) objects[i];
				rdnMap = dnObjects[i].getRdnMap();
				this.certificateSpecifier.subjectDNs.add(rdnMap);
			}
		}
	}

	// Returns the URL, or undefined when none is set.
	public Object getUrl() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
			Object obj = Undefined.instance;
			String url = certificateSpecifier.url;
			if (url != null) {
				obj = url;
			}
			return obj;

	}

	// Stores the URL as a string.
	public void setUrl(Object url) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
			// String.valueOf turns any script value into text. For example a number 5 is stored as
			// "5".
			certificateSpecifier.url = String.valueOf(url);
	}

	public Object getUrlType() throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		Object obj = Undefined.instance;
		ASName name = certificateSpecifier.urlType;
		if (name != null) {
			// The stored ASName is returned as its string text, not as a name object.
			obj = name.asString();
		}
		return obj;
	}

	public void setUrlType(Object urlType) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// The value is converted to a string first, then wrapped as an ASName.
		certificateSpecifier.urlType = ASName.create(String.valueOf(urlType));
	}

	/**
	 * d must have at least input.length slots. Each slot receives one character as its own string,
	 * e.g. "ab" fills d with "a" and "b".
	 */
	private String[] splitChars(final String input, final String[] d) {
		final StringBuilder buffer = new StringBuilder(input);
		for (int i = 0; i < input.length(); i++) {
			d[i] = buffer.substring(i, i + 1);
		}
		return d;
	}

	/**
	 * This must run before any property access, since the getters and setters use this reference
	 * without checking it.
	 */
	void setCertificateSpecifier(JSStateListener.SeedValueState.CertificateState seedValueState) {
		this.certificateSpecifier = seedValueState;
	}

	JSStateListener.SeedValueState.CertificateState getCertificateSpecifier() {
		return this.certificateSpecifier;
	}

	/**
	 * An index inside the array is written in place and curr is returned. An index past the end
	 * copies into a new array of length idx+1 with null gaps: length 2 and idx 4 give length 5,
	 * with slots 2 and 3 null. Returns null when curr is null, and curr unchanged when value is not
	 * a Certificate.
	 */
	private byte[][] replaceCertificateBytes(final byte[][] curr, final int idx, final Object value) {
		byte[][] ret = null;
		if (curr != null) {
			ret = curr;
			final Object ipc = value;
			if (ipc instanceof Certificate) {
				final Certificate ipc2 = (Certificate) ipc;
				if (idx >= curr.length) {
					ret = new byte[idx + 1][];
					// Existing entries are copied by reference. The byte arrays themselves are
					// shared, not cloned.
					System.arraycopy(curr, 0, ret, 0, curr.length);
					ret[idx] = ipc2.getDerBytes();
				} else {
					// The write changes the array the state already holds, so callers that store
					// ret store the same array.
					curr[idx] = ipc2.getDerBytes();
					ret = curr;
				}
			}
		}
		return ret;
	}
}
