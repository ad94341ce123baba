package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocumentInfo;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.InfoParams;

import java.util.Date;
import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

/**
 * Represents JavaScript 'info' object document properties
 */
public class Info extends ESObject {

    /**
     * Adds nothing to the inherited lookup; properties are still resolved by ESObject.
     */
    @Override
    public Object get(final String name,
                      final Scriptable start) {
        return super.get(name, start);

    }

    /**
     * Shared by every Info instance through getScriptTable, so it must not be changed for one
     * instance alone. No functions are registered, so every entry is a property.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(
            "Info.class",
            new HashMap<String, Function>(0) {
                // Each anonymous HashMap subclass is serializable, so it declares its own
                // serialVersionUID.
                private static final long serialVersionUID = 1L;
            },
    new HashMap<String, Property>() {
        private static final long serialVersionUID = 1L;

        {
            // Each key is all lower case and equals the second argument. The third and fourth
            // arguments name getter and setter methods declared below by their exact spelling, so
            // renaming a method means updating its string here. A null setter name lists only a
            // getter.
            put("producer", new Property(Info.class,
                    "producer", "getProducer", null, null, false, false));
            put("keywords", new Property(Info.class,
                    "keywords", "getKeywords", "setKeywords", InfoParams.Keywords, false, false));
            put("creationdate", new Property(Info.class,
                    "creationdate", "getCreationDate", null, null, false, false));
            put("trapped", new Property(Info.class,
                    "trapped", "getTrapped", null, InfoParams.Trapped, false, false));
            put("moddate", new Property(Info.class,
                    "moddate", "getModDate", null, null, false, false));
            put("subject", new Property(Info.class,
                    "subject", "getSubject", "setSubject", InfoParams.Subject, false, false));
            put("creator", new Property(Info.class,
                    "creator", "getCreator", null, null, false, false));
            put("title", new Property(Info.class,
                    "title", "getTitle", "setTitle", InfoParams.Title, false, false));
            put("author", new Property(Info.class,
                    "author", "getAuthor", "setAuthor", InfoParams.Author, false, false));
        }
    });

    /**
     * Returns the static table, so instances never hold a copy of their own.
     */
    @Override
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    private static final long serialVersionUID = 1829023298068338536L;

    /**
     * Stays null when the constructor gets anything but a PDFDocumentInfo. Until setInfo supplies
     * one, every getter and setter here throws NullPointerException.
     */
    private PDFDocumentInfo docInfo;

    /**
     * Default constructor to fulfill JavaScript requirements
     */
    public Info() {
    }

    /**
     * Main constructor for wrapping document info object
     * @param info document info
     */
    public Info(Object info) {
        // A null or other-typed argument is ignored without an error, leaving docInfo unset.
        if (info instanceof PDFDocumentInfo) this.docInfo = (PDFDocumentInfo) info;
    }

    @Override
    public String getClassName() {
        // Name this object reports to the Rhino engine as its class name.
        return "Info";
    }

    /**
     * @return document title
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public String getTitle()
            throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        // Each accessor forwards straight to the wrapped PDFDocumentInfo, and its checked
        // exceptions pass through unchanged.
        return this.docInfo.getTitle();
    }

    /**
     * Set document title
     * @param title title
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setTitle(String title)
            throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        this.docInfo.setTitle(title);
    }

    /**
     * @return document author
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public String getAuthor()
            throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        return this.docInfo.getAuthor();
    }

    /**
     * Set document author
     * @param author author
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setAuthor(String author)
            throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        this.docInfo.setAuthor(author);
    }

    /**
     * @return document subject
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public String getSubject()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return this.docInfo.getSubject();
    }

    /**
     * Set document subject
     * @param subject subject
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setSubject(String subject)
            throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        this.docInfo.setSubject(subject);
    }

    /**
     * @return document keywords
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public String getKeywords()
            throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        return this.docInfo.getKeywords();
    }

    /**
     * Set document keywords
     * @param keywords keywords
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setKeywords(String keywords)
            throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        this.docInfo.setKeywords(keywords);
    }

    /**
     * @return document creator
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public String getCreator()
            throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException {
        return this.docInfo.getCreator();
    }

    /**
     * @return document producer
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public String getProducer()
            throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException {
        return this.docInfo.getProducer();
    }

    /**
     * @return document creation date
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public Date getCreationDate() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // Converts the library's date value to java.util.Date for callers; moddate uses the same
        // conversion.
        return this.docInfo.getCreationDate().toDate();
    }

    /**
     * @return trapped info
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public String getTrapped()
            throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException {
        return this.docInfo.getTrapped();
    }

    /**
     * Set trapped info
     * @param trapped trapped info
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setTrapped(String trapped)
            throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException {
        this.docInfo.setTrapped(trapped);
    }

    /**
     * @return document modification date
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public Date getModDate() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        return this.docInfo.getModificationDate().toDate();
    }

    public PDFDocumentInfo getInfo() {
        return docInfo;
    }

    /**
     * Replaces the wrapped dictionary, so later reads and writes go to the new one. Null is
     * accepted and makes the accessors throw again.
     */
    public void setInfo(PDFDocumentInfo info) {
        this.docInfo = info;
    }
}
