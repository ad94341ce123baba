package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFFieldLock;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

/**
 * Holds a signature field lock as the lock dictionary plus its action name and field names. The
 * script table is empty, so scripts reach none of these members through it.
 */
public class Lock extends ESObject
{
    private static final long serialVersionUID = 1L;

    /** Delegate to get the property values
     */
    public Object get(final String name, final Scriptable start)
    {
        return super.get(name, start);
    }

    protected static final ScriptTable scriptTable = new ScriptTable(
	"Lock.class",
	new HashMap<String, Function>(0) {
	    private static final long serialVersionUID = 1L;
	},
	new HashMap<String, Property>(0) {
	    private static final long serialVersionUID = 1L;
	}
    );

    @Override
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }
    /** The name of the PDF action to be performed to a signed field before modifying any of the lock fields or their values.
     */

    private String lockAction;

    /** An array of field names to which the lock action applies.
     */
    private String[] lockFieldNames;

    /**
     * PDFFieldLock which holds the lock dictionary of the signature field
     */
    private PDFFieldLock currentLock;

    public String getClassName()
    {
        return "Lock";
    }

    public String getLockAction() {
        return lockAction;
    }

    public void setLockAction(String lockAction) {
        this.lockAction = lockAction;
    }

    /**
     * Returns the stored array itself, so changes by the caller show up here.
     */
    public String[] getLockFieldNames() {
        return lockFieldNames;
    }

    public void setLockFieldNames(String[] lockFieldNames) {
        this.lockFieldNames = lockFieldNames;
    }

    public PDFFieldLock getCurrentLock() {
        return currentLock;
    }

    /**
     * The action name and field names are copied from the lock when it is assigned. Later calls to
     * setLockAction or setLockFieldNames change only these copies, not the PDFFieldLock. A null
     * lock is stored first and then throws a NullPointerException.
     */
    public void setCurrentLock(PDFFieldLock currentLock) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        this.currentLock = currentLock;
        lockAction = currentLock.getPDFFieldAction().toString();
        lockFieldNames = currentLock.getPDFFieldNames();
    }
}
