package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFEmbeddedFile;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.DataParams;

import java.util.Date;
import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

/**
 * Scriptable view of a file specification and its embedded file. description is the only property
 * with a setter.
 */
public class Data extends ESObject {

    /** Force Java to use the same version value for serialization/deserialization */
	private static final long serialVersionUID = 5696559350250807433L;

	/** Internal JS mapping table */
    protected static final ScriptTable scriptTable = new ScriptTable("Data.class",
            new HashMap(0) {
             /** Force Java to use the same version value for serialization/deserialization */
 			private static final long serialVersionUID = 1L;
             }, //

            /** JS Object properties table */
            new HashMap(7) {
            	/** Force Java to use the same version value for serialization/deserialization */
    			private static final long serialVersionUID = 1L;

				{
                    put("name", new Property(Data.class, "name", "getName",
                            null, null, false, false));
                    put("description", new Property(Data.class, "description",
                            "getDescription", "setDescription",
                            DataParams.description, false, false));
                    put("MIMEType", new Property(Data.class, "MIMEType",
                            "getMIMEType", null, null, false, false));
                    // path resolves to getPath, which always throws.
                    put("path", new Property(Data.class, "path", "getPath",
                            null, null, true, false));
                    put("size", new Property(Data.class, "size", "getSize",
                            null, null, false, false));
                    put("creationDate", new Property(Data.class,
                            "creationDate", "getCreationDate", null, null,
                            false, false));
                    put("modDate", new Property(Data.class, "modDate",
                            "getModDate", null, null, false, false));
                }
            }); // properties
    
    /**
     * Package-private, unlike the other fields.
     */
    PDFFileSpecification fileSpec;
    private PDFEmbeddedFile embeddedFile;
    private ASString nameTreeKey;

    public Object get(String aPropertyAlias, Scriptable aScriptScope) {
        return super.get(aPropertyAlias, aScriptScope);
    }

    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    /** Simple ctor */
    public Data() {
    }

    /**
     * Only a PDFFileSpecification is used. Any other source leaves fileSpec and embeddedFile null
     * until the setters are called.
     */
    public Data(Object src) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        if (src instanceof PDFFileSpecification) {
            fileSpec = (PDFFileSpecification) src;
            embeddedFile = fileSpec.getEmbeddedFile();
        }
    }

    public String getClassName() {
        return "Data";
    }

    /**
     * Returns a property of the Data object.
     * 
     * @return Returns the creationDate.
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFCosParseException
     * @throws PDFSecurityException
     */
    public Date getCreationDate() throws PDFCosParseException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // embeddedFile must be set. The result is null when there is no file info or no creation
        // date.
        if (embeddedFile.hasFileInfo()
                && embeddedFile.getFileInfo().hasCreationDate()) {
            return embeddedFile.getFileInfo().getCreationDate().toDate();
        }

        return null;
    }

    /**
     * Returns a property of the Data object.
     * 
     * @return Returns the modDate.
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFCosParseException
     * @throws PDFSecurityException
     */
    public Date getModDate() throws PDFCosParseException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // null when there is no file info or no modification date.
        if (embeddedFile.hasFileInfo()
                && embeddedFile.getFileInfo().hasModificationDate()) {
            return embeddedFile.getFileInfo().getModificationDate().toDate();
        }

        return null;
    }

    /**
     * Returns a property of the Data object.
     * 
     * @return Returns the MIMEType.
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFCosParseException
     */
    public String getMIMEType() throws PDFCosParseException, PDFIOException,
            PDFSecurityException {
        // null when the embedded file records no MIME type.
        if (embeddedFile.hasMIMEType()) {
            return embeddedFile.getMIMEType();
        }

        return null;
    }

    /**
     * Returns a property of the Data object.
     * 
     * @return Returns the name.
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public String getName() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {
        // The returned name is the name-tree key, not the spec's file name. hasFilename only
        // decides whether a name is returned, and setNameTreeKey must have been called first.
        if (fileSpec.hasFilename()) {
            return getNameTreeKey().asString();
        }

        return null;
    }

    public Object getPath() {
        // Reading path from script always fails with this exception.
        throw new UnsupportedJavaScriptFeatureException(
                "Unsupported JavaScript evaluation feature  # path");
    }

    /**
     * Returns a property of the Data object.
     * 
     * @return Returns the size.
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws PDFCosParseException
     */
    public int getSize() throws PDFCosParseException, PDFIOException,
            PDFSecurityException, PDFInvalidDocumentException {
        // 0 stands both for an empty file and for a size that is not recorded.
        int fileSize = 0;
        if (embeddedFile.hasFileInfo() && embeddedFile.getFileInfo().hasSize()) {
            fileSize = embeddedFile.getFileInfo().getSize();
        }

        return fileSize;
    }

    public String getDescription() throws PDFCosParseException,
            PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException {
        return fileSpec.getDescription();
    }

    public void setDescription(String newDescription)
            throws PDFCosParseException, PDFIOException,
            PDFSecurityException, PDFInvalidDocumentException {
        // Writes straight through to the file specification.
        fileSpec.setDescription(newDescription);
    }

    public PDFEmbeddedFile getEmbeddedFile() {
        return embeddedFile;
    }

    public void setEmbeddedFile(PDFEmbeddedFile embeddedFile) {
        this.embeddedFile = embeddedFile;
    }

    public PDFFileSpecification getFileSpec() {
        return fileSpec;
    }

    public void setFileSpec(PDFFileSpecification fileSpec) {
        this.fileSpec = fileSpec;
    }
    
    public void setNameTreeKey(ASString nameTreeKey){
    	this.nameTreeKey = nameTreeKey;
    }
    
    public ASString getNameTreeKey(){
    	return nameTreeKey;
    }

}
