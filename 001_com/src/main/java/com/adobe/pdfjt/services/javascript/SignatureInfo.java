/*
 * Exposes one PDF signature field to Rhino JavaScript as a SignatureInfo object, whose
 * script-visible properties are resolved through the static scriptTable to the getter and setter
 * methods named there. bindSignatureInfo supplies two sources, a JSSigInfo and a
 * SignatureFieldInterface. Status, validity, handler and date values come from the JSSigInfo.
 * Dictionary values such as reason, location, contents, subfilter and byte range come from the
 * field's PDF signature. A getter returns Undefined.instance when its source is unbound, the field
 * is unsigned or the value is empty. Checked PDF exceptions are rethrown as unchecked ones, and
 * revocation data is handed out through nested RevocationInfo objects holding hex strings.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.pdf.digsig.PDFBuildProp;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureFieldPDF;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.digsig.SignatureUtils;
import com.adobe.pdfjt.services.javascript.extension.JSRevocationInfo;
import com.adobe.pdfjt.services.javascript.extension.JSSigInfo;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.SigInfoParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Delegator;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class SignatureInfo extends ESObject
{
    /**
     * Maps each JavaScript property name to the getter and setter method names that serve it. A
     * null getter (appearance, password, timeStamp) gives the property no read method in this
     * table, and a null setter makes it read-only from script. The function map is empty, so no
     * callable methods are declared for SignatureInfo.
     */
    protected static final ScriptTable scriptTable = new ScriptTable("SignatureInfo.class",
            new HashMap<String, Function>(0) {
                private static final long serialVersionUID = 1L;
            },
            new HashMap<String, Property>() {
                private static final long serialVersionUID = 1L;
                {
                    put("dateTrusted",             new Property(SignatureInfo.class, "dateTrusted",             "getDateTrusted",        null,                 null,                    false, false));
                    put("byteRange",               new Property(SignatureInfo.class, "byteRange",               "getByteRange",          null,                 null,                    false, false));
                    put("numFieldsFilledIn",       new Property(SignatureInfo.class, "numFieldsFilledIn",       "getNumFieldsFilledIn",  null,                 null,                    false, false));
                    put("buildInfo",               new Property(SignatureInfo.class, "buildInfo",               "getBuildInfo",          null,                 null,                    false, false));
                    put("reason",                  new Property(SignatureInfo.class, "reason",                  "getReason",             "setReason",          SigInfoParams.reason,    false, true ));
                    put("verifyHandlerUIName",     new Property(SignatureInfo.class, "verifyHandlerUIName",     "getVerifyHandlerUIName",null,                 null,                    false, false));
                    put("appearance",              new Property(SignatureInfo.class, "appearance",              null,                    "setAppearance",      SigInfoParams.appearance,false, true ));
                    put("contactInfo",             new Property(SignatureInfo.class, "contactInfo",             "getContactInfo",        "setContactInfo",     SigInfoParams.contactInfo,false,true ));
                    put("certificates",            new Property(SignatureInfo.class, "certificates",            "getCertificates",       null,                 null,                    false, false));
                    put("date",                    new Property(SignatureInfo.class, "date",                    "getDate",               null,                 null,                    false, false));
                    put("handlerUserName",         new Property(SignatureInfo.class, "handlerUserName",         "getHandlerUserName",    null,                 null,                    false, false));
                    put("password",                new Property(SignatureInfo.class, "password",                null,                    "setPassword",        SigInfoParams.password,  false, true ));
                    put("objValidity",             new Property(SignatureInfo.class, "objValidity",             "getObjValidity",        null,                 null,                    false, false));
                    put("statusText",              new Property(SignatureInfo.class, "statusText",              "getStatusText",         null,                 null,                    false, false));
                    put("verifyDate",              new Property(SignatureInfo.class, "verifyDate",              "getVerifyDate",         null,                 null,                    false, false));
                    put("digestMethod",            new Property(SignatureInfo.class, "digestMethod",            "getDigestMethod",       "setDigestMethod",    SigInfoParams.digestMethod,false,true ));
                    put("subFilter",               new Property(SignatureInfo.class, "subFilter",               "getSubFilter",          "setSubFilter",       SigInfoParams.subFilter, false, true ));
                    put("idPrivValidity",          new Property(SignatureInfo.class, "idPrivValidity",          "getIdPrivValidity",     null,                 null,                    false, false));
                    put("mdp",                     new Property(SignatureInfo.class, "mdp",                     "getMdp",                "setMdp",             SigInfoParams.mdp,       false, true ));
                    put("docValidity",             new Property(SignatureInfo.class, "docValidity",             "getDocValidity",        null,                 null,                    false, false));
                    put("sigValue",                new Property(SignatureInfo.class, "sigValue",                "getSigValue",           null,                 null,                    false, false));
                    put("timeStamp",               new Property(SignatureInfo.class, "timeStamp",               null,                    "setTimeStamp",       SigInfoParams.timeStamp, false, true ));
                    put("location",                new Property(SignatureInfo.class, "location",                "getLocation",           "setLocation",        SigInfoParams.location,  false, true ));
                    put("handlerName",             new Property(SignatureInfo.class, "handlerName",             "getHandlerName",        null,                 null,                    false, false));
                    put("revision",                new Property(SignatureInfo.class, "revision",                "getRevision",           null,                 null,                    false, false));
                    put("numRevisions",            new Property(SignatureInfo.class, "numRevisions",            "getNumRevisions",       null,                 null,                    false, false));
                    put("idValidity",              new Property(SignatureInfo.class, "idValidity",              "getIdValidity",         null,                 null,                    false, false));
                    put("name",                    new Property(SignatureInfo.class, "name",                    "getName",               null,                 null,                    false, false));
                    put("verifyHandlerName",       new Property(SignatureInfo.class, "verifyHandlerName",       "getVerifyHandlerName",  null,                 null,                    false, false));
                    put("handlerUIName",           new Property(SignatureInfo.class, "handlerUIName",           "getHandlerUIName",      null,                 null,                    false, false));
                    put("revInfo",                 new Property(SignatureInfo.class, "revInfo",                 "getRevInfo",            null,                 null,                    false, false));
                    put("status",                  new Property(SignatureInfo.class, "status",                  "getStatus",             null,                 null,                    false, false));
                    put("trustFlags",              new Property(SignatureInfo.class, "trustFlags",              "getTrustFlags",         null,                 null,                    false, false));
                    put("numPagesAltered",         new Property(SignatureInfo.class, "numPagesAltered",         "getNumPagesAltered",    null,                 null,                    false, false));
                    put("numFieldsAltered",        new Property(SignatureInfo.class, "numFieldsAltered",        "getNumFieldsAltered",   null,                 null,                    false, false));
                }
            });

    private static final long serialVersionUID = -5741854618259052749L;

    /* (non-Javadoc)
     * @see org.mozilla.javascript.ScriptableObject#get(java.lang.String, org.mozilla.javascript.Scriptable)
     */
    @Override
    public Object get(final String propName, Scriptable start)
    {
        return super.get(propName, start);
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.services.javascript.model.ESObject#getScriptTable()
     */
	@Override
	protected ScriptTable getScriptTable()
    {
        return SignatureInfo.scriptTable;
    }

	/**
	 * Formats as weekday, month, day, year, 24-hour time and a literal GMT followed by the numeric
	 * zone offset such as +0100, using the JVM default locale and time zone; getDate and
	 * getVerifyDate share this one per-object instance.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss 'GMT'Z");
	/**
	 * Holds the validation results supplied by bindSignatureInfo; while it is null, every getter
	 * that reads it returns Undefined.
	 */
	private JSSigInfo               jsSigInfo = null;
	/**
	 * Getters that read the PDF signature dictionary dereference this field without a null check,
	 * so bindSignatureInfo must have supplied a field before they run.
	 */
	private SignatureFieldInterface sigField  = null;

    /* (non-Javadoc)
     * @see org.mozilla.javascript.ScriptableObject#getClassName()
     */
    @Override
    public String getClassName()
    {
        return "SignatureInfo";
    }

    /**
     * A null sigInfo keeps whichever JSSigInfo was bound before, while sigField is always
     * replaced, even by null; rebinding with only a new field therefore leaves the older
     * validation results attached.
     */
    void bindSignatureInfo(final JSSigInfo sigInfo, final SignatureFieldInterface sigField)
    {
    	if (sigInfo != null) {
    		this.jsSigInfo = sigInfo;
    	}
    	this.sigField  = sigField;
    }
    
    /**
     * Builds a BuildInfo script object in this object's parent scope and points it at the
     * signature's build-properties dictionary; an unsigned field or a signature without that
     * dictionary yields Undefined.
     */
    public Object getBuildInfo()
    {
        try {
        	if (this.sigField.isSigned()) {
        		final PDFBuildProp buildProp = 
        				sigField	.getPDFField()
        							.getPDFFieldSignature()
        							.getSignature()
        							.getPDFBuildPropDictionary();
        		if (buildProp != null) {
                    BuildInfo result = (BuildInfo)ESObject.create(getParentScope(), true, "BuildInfo", false, null);
                    result.setBuildPropDict(buildProp);
            		return result;
        		}
        	}
		} 
        catch (PDFInvalidDocumentException e) {
            // Invalid-document errors reach script as IllegalArgumentException, and IO and
            // security errors are wrapped in RuntimeException; every getter here that reads the
            // PDF signature uses this same mapping.
            throw new IllegalArgumentException("PDF document is invalid", e);
        }
        catch (PDFIOException e) {
        	throw new RuntimeException(e);
		}
        catch (PDFSecurityException e) {
        	throw new RuntimeException(e);					
        }
        return Undefined.instance;
    }

    /**
     * Returns the signing date as a string in dateFormat's pattern, not as a Date; an unbound
     * JSSigInfo or a null date gives Undefined.
     */
    public Object getDate()
    {
    	if (this.jsSigInfo != null) {
    		final Date date = this.jsSigInfo.getDate();
    		if (date != null) {
    			return this.dateFormat.format(date);
    		}
    	}
        return Undefined.instance;
    }

    /**
     * Unlike date and verifyDate, the trusted date is passed through unformatted, exactly as
     * JSSigInfo returns it.
     */
    public Object getDateTrusted()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getDateTrusted();
    	}
        return Undefined.instance;
    }

    /**
     * Pass-through getters like this one return whatever JSSigInfo yields, including null; only an
     * unbound JSSigInfo maps to Undefined.
     */
    public Object getDigestMethod()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getDigestMethod();
    	}
        return Undefined.instance;
    }

    public Object getHandlerName()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getHandlerName();
    	}
        return Undefined.instance;
    }

    public Object getHandlerUserName()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getHandlerUserName();
    	}
        return Undefined.instance;
    }

    public Object getHandlerUIName()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getHandlerUIName();
    	}
        return Undefined.instance;
    }

    /**
     * Returns the location entry of the signature dictionary for a signed field; an unsigned field
     * gives Undefined.
     */
    public Object getLocation()
    {
        try {
        	if (this.sigField.isSigned()) {
        		return	this.sigField	.getPDFField()
        								.getPDFFieldSignature()
        								.getSignature()
        								.getLocation();        	
        	}
		} 
        catch (PDFInvalidDocumentException e) {
            throw new IllegalArgumentException("PDF document is invalid", e);
        }
        catch (PDFIOException e) {
        	throw new RuntimeException(e);
		}
        catch (PDFSecurityException e) {
        	throw new RuntimeException(e);					
        }
        return Undefined.instance;
    }

    /**
     * Reads the permissions through a SignatureManager built over the field's document rather than
     * from this field's own signature, so the result does not depend on which field this object
     * wraps.
     */
    public Object getMdp()
    {
        Object result = null;
        try {
        	final PDFDocMDPPermissions perms = SignatureManager.newInstance(this.sigField.getPDFDocument()).getPDFDocMDPPermissions();
        	if (perms != null) {
        		// Permission levels 1, 2 and 3 map to allowNone, default and defaultAndComments;
        		// any other level, or no permissions object, leaves result null so the property
        		// reads as Undefined.
        		switch (perms.getValue()) {
        		case 1:
        			result = "allowNone";
        			break;
        		case 2:
        			result = "default";
        			break;
        		case 3:
        			result = "defaultAndComments";
        			break;
        		}
        	}
		} 
        catch (PDFInvalidDocumentException e) {
            throw new IllegalArgumentException("PDF document is invalid", e);
        }
        catch (PDFIOException e) {
        	throw new RuntimeException(e);
		}
        catch (PDFSecurityException e) {
        	throw new RuntimeException(e);					
        }
        return (result != null ? result : Undefined.instance);
    }

    /**
     * A null name is turned into Undefined, unlike most pass-through getters, which hand null back
     * to script.
     */
    public Object getName()
    {
		if (this.jsSigInfo != null) {
			final String name = this.jsSigInfo.getName();
			if (name != null) {
				return name;
			}
		}
		return Undefined.instance;
    }

    /**
     * The count is returned as JSSigInfo reports it, with no conversion.
     */
    public Object getNumFieldsAltered()
    {
        if (this.jsSigInfo != null) {
            return this.jsSigInfo.getnumFieldsAltered();
        }
        return Undefined.instance;
    }

    public Object getNumFieldsFilledIn()
    {
        if (this.jsSigInfo != null) {
            return this.jsSigInfo.getnumFieldsFilledIn();
        }
        return Undefined.instance;
    }

    public Object getNumPagesAltered()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getnumPagesAltered();
    	}
        return Undefined.instance;
    }

    /**
     * Total number of revisions from computeRevision, boxed to an Integer; 0 when this field is
     * not among the signed fields.
     */
    public Number getNumRevisions()
    {
        return computeRevision(false);
    }

    /**
     * For a signed field this returns whatever getReason yields without mapping null to Undefined;
     * only an unsigned field gives Undefined.
     */
    public Object getReason()
    {
        Object result = null;
        try {
            if (this.sigField.isSigned()) {
                result = sigField.getPDFField().getPDFFieldSignature().getSignature().getReason();
                return result;
            }
        } 
        catch (PDFInvalidDocumentException e) {
            throw new IllegalArgumentException("PDF document is invalid", e);
        }
        catch (PDFIOException e) {
            throw new RuntimeException(e);
        }
        catch (PDFSecurityException e) {
            throw new RuntimeException(e);					
        }
        return Undefined.instance;
    }

    /**
     * Position of this signature in signing order, 1 for the earliest, or 0 when this field is not
     * among the signed fields.
     */
    public Object getRevision()
    {
        return computeRevision(true);
    }

    /**
     * Renders the signature's contents bytes as a hex string via ByteOps; an unsigned field or
     * null contents gives Undefined.
     */
    public Object getSigValue()
    {
        try {
            if (this.sigField.isSigned()) {
                final byte[] sigBlob = sigField.getPDFField().getPDFFieldSignature().getSignature().getContents();
                if (sigBlob != null) {
                    return ByteOps.getHexString(sigBlob);
                }
            }
        }            
        catch (PDFInvalidDocumentException e) {
            throw new IllegalArgumentException("PDF document is invalid", e);
        }
        catch (PDFIOException e) {
            throw new RuntimeException(e);
        }
        catch (PDFSecurityException e) {
            throw new RuntimeException(e);                    
        }
        return Undefined.instance;
    }

    public Object getStatus()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getStatus();
      	}
        return Undefined.instance;
    }

    public Object getStatusText()
    {
        if (this.jsSigInfo != null) {
            return this.jsSigInfo.getStatusText();
        }
        return Undefined.instance;
    }

    /**
     * Returns the subfilter name from the signature dictionary for a signed field, otherwise
     * Undefined.
     */
    public Object getSubFilter()
    {
        try {
            if (this.sigField.isSigned()) {
                return sigField.getPDFField().getPDFFieldSignature().getSignature().getSubFilterName();
            }
        } 
        catch (PDFInvalidDocumentException e) {
            throw new IllegalArgumentException("PDF document is invalid", e);
        }
        catch (PDFIOException e) {
            throw new RuntimeException(e);
        }
        catch (PDFSecurityException e) {
            throw new RuntimeException(e);                    
        }
        return Undefined.instance;
    }

    /**
     * Formatted with the same dateFormat pattern as getDate; a null verification date gives
     * Undefined.
     */
    public Object getVerifyDate()
    {
    	if (this.jsSigInfo != null) {
    		final Date date = this.jsSigInfo.getVerifyDate();
    		if (date != null) {
    			return this.dateFormat.format(date);
    		}
    	}
        return Undefined.instance;
    }

    public Object getVerifyHandlerName()
    {
        if (this.jsSigInfo != null) {
            return this.jsSigInfo.getVerifyHandlerName();
        }
        return Undefined.instance;
    }

    public Object getVerifyHandlerUIName()
    {
        if (this.jsSigInfo != null) {
            return this.jsSigInfo.getVerifyHandlerUIName();
        }
        return Undefined.instance;
    }

    /**
     * Each byte array from JSSigInfo becomes its own Certificate script object loaded from those
     * bytes, in the same order. The list is returned as a JavaScript array in the parent scope; a
     * null or zero-length array gives Undefined.
     */
    public Object getCertificates()
    {
    	if (this.jsSigInfo != null) {
    		final byte[][] certArray = this.jsSigInfo.getCertificates();
    		if ((certArray != null) && (certArray.length > 0)) {
    			final Scriptable parentScope = getParentScope();
                final List<Object> certList = new ArrayList<Object>();
                Certificate c;
    		    for (int i = 0; i < certArray.length; i++) {
    		    	c = (Certificate)ESObject.create(getParentScope(), true, "Certificate", false, null);
    		    	c.loadCertificate(certArray[i]);
                    certList.add(c);
    		    }
                // Context.getCurrentContext returns the context entered on the current thread, so
                // this getter has to run while a Rhino context is active; getByteRange and the
                // RevocationInfo getters share that requirement.
                return Context.getCurrentContext().newArray(parentScope, certList.toArray());
    		}
    	}
        return Undefined.instance;
    }

    /**
     * Unlike the other dictionary getters, this one does not check isSigned; it needs only a
     * non-null PDF field and a non-null signature object to return the contact info.
     */
    public Object getContactInfo()
    {
    	try {
    		SignatureFieldPDF sigFieldPdf = this.sigField.getPDFField();
    		PDFSignature pdfSig = null;
    		if (sigFieldPdf != null) {
    			pdfSig = sigFieldPdf.getPDFFieldSignature().getSignature();
    		}
    		if (pdfSig != null) {
    			return pdfSig.getContactInfo();
    		}
    	}
		catch (PDFInvalidDocumentException e) {
			throw new IllegalArgumentException("PDF document is invalid", e);
		}
		catch (PDFIOException e) {
			throw new RuntimeException(e);
		}
        catch (PDFSecurityException e) {
            throw new RuntimeException(e);                    
        }
		return Undefined.instance;
    }

    /**
     * Copies the byte-range values in order as boxed Longs into a JavaScript array; an unsigned
     * field or a null or empty range gives Undefined.
     */
    public Object getByteRange()
    {
    	try {
    		if (this.sigField.isSigned()) {
    			final long[] byteRange = this.sigField	.getPDFField()
    													.getPDFFieldSignature()
    													.getSignature()
    													.getByteRanges();
    			final List<Object> rangeList = new ArrayList<Object>();
    			if ((byteRange != null) && (byteRange.length > 0)) {
    				final Scriptable parentScope = getParentScope();
    	    		for (int i = 0; i < byteRange.length; i++) {
    	    			rangeList.add(Long.valueOf(byteRange[i]));
    	    		}
    	            return Context.getCurrentContext().newArray(parentScope, rangeList.toArray());
    			}
    		}
    	}
		catch (PDFInvalidDocumentException e) {
			throw new IllegalArgumentException("PDF document is invalid", e);
		}
		catch (PDFIOException e) {
			throw new RuntimeException(e);
		}
        catch (PDFSecurityException e) {
            throw new RuntimeException(e);                    
        }
		return Undefined.instance;
    }

    public Object getDocValidity()
    {
        if (this.jsSigInfo != null) {
            return this.jsSigInfo.getDocValidity();
        }
        return Undefined.instance;
    }

    public Object getIdPrivValidity()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getIdPrivValidity();
        }
        return Undefined.instance;
    }

    public Object getIdValidity()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getIdValidity();
       	}
        return Undefined.instance;
    }

    public Object getObjValidity()
    {
        if (this.jsSigInfo != null) {
            return this.jsSigInfo.getObjValidity();
        }
        return Undefined.instance;
    }

    /**
     * Revocation data is converted by wrapRevocationInfo; a null result from JSSigInfo also
     * becomes Undefined there.
     */
    public Object getRevInfo()
    {
    	if (this.jsSigInfo != null) {
    		return wrapRevocationInfo(this.jsSigInfo.getRevInfo());
    	}
    	return Undefined.instance;
    }

    /**
     * Trust flags are passed through as JSSigInfo reports them.
     */
    public Object getTrustFlags()
    {
    	if (this.jsSigInfo != null) {
    		return this.jsSigInfo.getTrustFlags();
    	}
        return Undefined.instance;
    }

    /**
     * Returns this signature's revision number (signatures written before it, plus one),
     * or the total revision count, which adds one when no signature covers the whole document.
     * Returns 0 when this field is not among the signed fields.
     */
    private int computeRevision(final boolean asRevision)
    {
    	try {
    		final PDFDocument doc = sigField.getPDFDocument();
    		if (doc == null) {
    			return 0;
    		}
    		// Collects every signed field, keyed by field, with the getObjEOF value of its
    		// signature's COS object as the value used to order signatures.
    		final Iterator<?> it = SignatureManager.newInstance(doc).getPDFSignatureFieldIterator();        
    		final Map<SignatureFieldInterface, Long> fieldEOFMap = new HashMap<>();
    		while (it.hasNext()) {
    			SignatureFieldInterface field = (SignatureFieldInterface)it.next();
    			if ((field != null) && (field.isSigned())) {
    				fieldEOFMap.put(field, field.getPDFField().getPDFFieldSignature().getSignature().getCosObject().getObjEOF());
    			}
    		}
            int revision = 1;
            int numRevisions = 0;
            // containsKey and get depend on the field type's equals and hashCode, while the loop
            // below skips this field by reference identity.
            if ((fieldEOFMap != null) && (fieldEOFMap.containsKey(this.sigField))) {
            	// totalFields starts as the number of signed fields, each counted once as a map
            	// key.
            	int totalFields = fieldEOFMap.size();
            	if (totalFields > 0) {
            		final Long maxEOF = fieldEOFMap.get(this.sigField);
            		boolean finalRevisionExists = false;
            		for (Map.Entry<SignatureFieldInterface, Long> entry : fieldEOFMap.entrySet()) {
            			final SignatureFieldInterface currField  = entry.getKey();
            			final Long                    currentEOF = entry.getValue();
            			// Revision counts this signature plus every other signed field with a
            			// strictly smaller EOF. Example: EOFs 1200, 3400 and 5600 with this field
            			// at 3400 give revision 2. Equal EOFs add nothing.
            			if ((currField != this.sigField) && (currentEOF.compareTo(maxEOF) < 0)) {
            				revision++;
            			}
            			if (currField.isSigned()) {
            				final PDFSignature s = currField.getPDFField().getPDFFieldSignature().getSignature();
            				// One signature covering the whole document is enough to suppress the
            				// extra revision added below.
            				if (SignatureUtils.coversEntireDocument(s)) {
            					finalRevisionExists = true;
            				}
            			}
            		}               		
            		// Continuing the example, numRevisions is 3 if any signature covers the entire
            		// document, otherwise 4.
            		if (!finalRevisionExists) {
            			totalFields = totalFields + 1;
            		}
            	}
            	numRevisions = totalFields;
            } else {
            	// A field that is unsigned or not returned by the iterator gives 0 for both
            	// revision and numRevisions.
            	return 0;
            }
            return asRevision ? revision : numRevisions;
    	} 
        catch (PDFInvalidDocumentException e) {
            throw new IllegalArgumentException("PDF document is invalid", e);
        }
        catch (PDFIOException e) {
            throw new RuntimeException(e);
        }
        catch (PDFSecurityException e) {
            throw new RuntimeException(e);                    
        }
        catch (PDFInvalidParameterException e) {
            // Parameter errors from SignatureManager are also wrapped in RuntimeException.
            throw new RuntimeException(e);
        }
    }   
    
    /**
     * Each CRL and OCSP byte array becomes a hex string in the same order. A null array leaves the
     * matching RevocationInfo list unset, so that property reads Undefined, while a zero-length
     * array yields an empty list. A null revInfo gives Undefined.
     */
    private Object wrapRevocationInfo(final JSRevocationInfo revInfo)
    {
        if (revInfo != null) {
            final byte[][] crlData = revInfo.getCRLData();
            final byte[][] ocspData = revInfo.getOCSPResponses();
            final RevocationInfo result = (RevocationInfo)ESObject.create(getParentScope(), true, "RevocationInfo", false, null);
            if (crlData != null) {
                String[] c = new String[crlData.length];
                for (int i = 0; i < crlData.length; i++) {
                    c[i] = ByteOps.getHexString(crlData[i]);
                }
                result.setCRLs(c);
            }
            if (ocspData != null) {
                String[] o = new String[ocspData.length];
                for (int i = 0; i < ocspData.length; i++) {
                    o[i] = ByteOps.getHexString(ocspData[i]);
                }
                result.setOCSPs(o);
            }            
            return result;
        }
        return Undefined.instance;
    }    
    
    /**
     * Script object with read-only CRL and OCSP properties backed by hex-string arrays that
     * wrapRevocationInfo sets through setCRLs and setOCSPs.
     */
    public static class RevocationInfo extends ESObject {
    	protected static final ScriptTable scriptTable = new ScriptTable("SignatureInfo.class",
    			new HashMap<String, Function>(0) {
    				private static final long serialVersionUID = 1L;
    			},
    			new HashMap<String, Property>(2) {
    				private static final long serialVersionUID = 1L;
    				{
    					put("CRL",  new Property(RevocationInfo.class, "CRL",  "getCRL",  null, null, false, false));
    					put("OCSP", new Property(RevocationInfo.class, "OCSP", "getOCSP", null, null, false, false));
    				}
    			});

    	private static final long serialVersionUID = -7132585303844486362L;

    	/* (non-Javadoc)
    	 * @see org.mozilla.javascript.ScriptableObject#get(java.lang.String, org.mozilla.javascript.Scriptable)
    	 */
    	@Override
    	public Object get(final String propName, Scriptable start)
    	{
    		return super.get(propName, start);
    	}

    	/* (non-Javadoc)
    	 * @see com.adobe.pdfjt.services.javascript.model.ESObject#getScriptTable()
    	 */
    	@Override
    	protected ScriptTable getScriptTable()
    	{
    		return RevocationInfo.scriptTable;
    	}

    	/* (non-Javadoc)
    	 * @see org.mozilla.javascript.ScriptableObject#getClassName()
    	 */
    	@Override
    	public String getClassName()
    	{
    		return "RevocationInfo";
    	}

    	/*
    	 * Implementation
    	 */
    	private String[] crls  = null;
    	private String[] ocsps = null;

    	/**
    	 * Returns a JavaScript array built from a copy of crls, wrapped in a Delegator. Indexed
    	 * reads go to the current crls field, so a later setCRLs shows through indexed access.
    	 * length and other members come from the snapshot array.
    	 */
    	public Object getCRL()
    	{
    		if (this.crls != null) {
    			final List<String> lst = new ArrayList<String>();
    			lst.addAll(Arrays.asList(this.crls));
    			final Scriptable scope = getParentScope();
    			final Scriptable array = Context.getCurrentContext().newArray(scope, lst.toArray());
    			return new Delegator(array) {
    				@Override
    				public Object get(int index, Scriptable start) {
    					String[] a = RevocationInfo.this.crls;
    					// An index at or past the end of the current array reads as Undefined.
    					if ((a != null) && (a.length > index)) {
    						return a[index];
    					}
    					return Undefined.instance;
    				}    				
    			};
    		}
    		return Undefined.instance;
    	}
    	
    	/**
    	 * Stores the array reference as given; no copy is made.
    	 */
    	public void setCRLs(final String[] crls)
    	{
    		this.crls = crls;
    	}

    	/**
    	 * Same snapshot-plus-Delegator pattern as getCRL, with indexed reads going to the current
    	 * ocsps field.
    	 */
    	public Object getOCSP()
      	{
    		if (this.ocsps != null) {
    			final List<String> lst = new ArrayList<String>();
    			lst.addAll(Arrays.asList(this.ocsps));
    			final Scriptable scope = getParentScope();
    			final Scriptable array = Context.getCurrentContext().newArray(scope, lst.toArray());
    			return new Delegator(array) {
    				@Override
    				public Object get(int index, Scriptable start) {
    					String[] a = RevocationInfo.this.ocsps;
    					if ((a != null) && (a.length > index)) {
    						return a[index];
    					}
    					return Undefined.instance;
    				}    				
    			};
    		}
    		return Undefined.instance;
    	}

    	/**
    	 * Stores the array reference as given; no copy is made.
    	 */
    	public void setOCSPs(final String[] ocsps)
    	{
    		this.ocsps = ocsps;
    	}
    }
}
