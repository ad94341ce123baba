package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFThumbnailImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectFactory;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionItem;

/**
 * This class represents a PDFFileSpecification object which points to a file,
 * URL, or other external file system.
 *
 */
public class PDFFileSpecification extends PDFCosObject
{

    /** Key of the collection item entry. */
    public static final ASName k_CI = ASName.create("CI");

    /** The embedded file's Unicode file specification string, which provides an alternative
     * to F */
    public static final ASName k_UF = ASName.create("UF");

    private PDFFileSpecification(CosObject obj) throws PDFInvalidDocumentException
    {
        super(obj);
    }

    /**
     * Returns null for a null COS object and reuses the cached wrapper for obj when one exists.
     */
    public static PDFFileSpecification getInstance(CosObject obj) throws PDFInvalidDocumentException {
        if (PDFCosObject.checkNullCosObject(obj) == null) return null;
        PDFFileSpecification fs = PDFCosObject.getCachedInstance(obj, PDFFileSpecification.class);
        if (fs != null)
            return fs;
        return new PDFFileSpecification(obj);
    }

    /**
     * Only Type is set here. F, EF and the other entries are left for the caller.
     */
    public static PDFFileSpecification newSkeletonInstance(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CosDictionary fsDict = PDFCosObject.newCosDictionary(doc);
        fsDict.put(ASName.k_Type, ASName.k_Filespec);
        return new PDFFileSpecification(fsDict);
    }

    public static PDFFileSpecification newInstance(PDFDocument doc, byte[] bstr)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return newInstance(doc, new ASString(bstr), null);
    }

    public static PDFFileSpecification newInstance(PDFDocument doc, byte[] bstr,
                                                   PDFEmbeddedFile file)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return newInstance(doc, new ASString(bstr), file);
    }

    /**
     * A null file leaves EF unset, since setEmbeddedFile ignores null.
     */
    public static PDFFileSpecification newInstance(PDFDocument doc, ASString filename, PDFEmbeddedFile file)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        PDFFileSpecification fs = newSkeletonInstance(doc);
        fs.setFileName(filename);
        fs.setEmbeddedFile(file);
        return fs;
    }

    /**
     * Retrieve the type of PDF file system specified by this object.
     */
    public ASName getFSType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A file specification may be a bare string, which has no FS entry, so that form yields
        // null.
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            return fsDict.getName(ASName.k_FS);
        }

        return null;
    }

    /**
     * Set the type of PDF file system specified by this object.
     */
    public void setFSType(ASName fsType) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ensureDictionary();
        CosDictionary fsDict = (CosDictionary)getCosObject();
        fsDict.put(ASName.k_FS, fsType);
    }

    /**
     * Is there a filename for this file specification object?
     * @return true if this object contains a filename.
     */
    public boolean hasFilename()
    {
        // In string form the object itself is the filename, so it always counts as having one.
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            return fsDict.containsKey(ASName.k_F);
        } else {
            return true;
        }
    }

    /**
     * Get the filename for this file specification object.
     * @return The file name
     */
    public ASString getFilename()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            return fsDict.getString(ASName.k_F);
        } else {
            // In string form the wrapped string is the filename.
            return ((CosString)getCosObject()).stringValue();
        }
    }

    /**
     * Set the filename for this file specification object.
     * @param filename The file name
     */
    public void setFileName(ASString filename)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Any string form is converted to dictionary form first. The old string lands in F and is
        // overwritten here.
        ensureDictionary();
        CosDictionary fsDict = (CosDictionary)getCosObject();
        fsDict.put(ASName.k_F, filename);
    }

    /**
     * Set the filename for this file specification object.
     * @param filename The file name
     */
    public void setFileName(byte[] filename)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ensureDictionary();
        CosDictionary fsDict = (CosDictionary)getCosObject();
        fsDict.put(ASName.k_F, new ASString(filename));
    }

    /**
     * Get the Unicode filename for this file specification object.
     * @return The filename, or null if there is none.
     */
    public String getUnicodeName()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            // UF holds a text string, which is decoded through PDFText. An absent UF gives null.
            CosObject value = fsDict.get(k_UF);
            if (value != null) {
                PDFText text = PDFText.getInstance(value);
                return text.stringValue();
            }
            else
                return null;
        }
        else
            return null;
    }

    /**
     * Set the Unicode filename for this file specification object.
     * @param unicodeName The filename.
     */
    public void setUnicodeName(String unicodeName)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ensureDictionary();
        PDFText textUnicodeName = PDFText.createString(getPDFDocument(), unicodeName);
        CosDictionary fsDict = (CosDictionary)getCosObject();
        fsDict.put(k_UF, textUnicodeName.getCosObject());
    }

    /**
     * Get the DOS filename for this file specification object.
     * @return The file name
     */
    public ASString getDOSFilename()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            return fsDict.getString(ASName.k_DOS);
        } else {
            return null;
        }
    }

    /**
     * Set the DOS filename for this file specification object.
     * @param dosFilename The file name
     */
    public void setDOSFileName(byte[] dosFilename)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ensureDictionary();
        CosDictionary fsDict = (CosDictionary)getCosObject();
        fsDict.put(ASName.k_DOS, new ASString(dosFilename));
    }

    /**
     * Get the Unix filename for this file specification object.
     * @return The file name
     */
    public ASString getUnixFilename()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            return fsDict.getString(ASName.k_Unix);
        } else {
            return null;
        }
    }

    /**
     * Set the Unix filename for this file specification object.
     * @param unixFilename The file name
     */
    public void setUnixFileName(byte[] unixFilename)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ensureDictionary();
        CosDictionary fsDict = (CosDictionary)getCosObject();
        fsDict.put(ASName.k_Unix, new ASString(unixFilename));
    }

    /**
     * Get the Mac filename for this file specification object.
     * @return The file name
     */
    public ASString getMacFilename()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            return fsDict.getString(ASName.k_Mac);
        } else {
            return null;
        }
    }

    /**
     * Set the Mac filename for this file specification object.
     * @param macFilename The file name
     */
    public void setMacFileName(byte[] macFilename)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ensureDictionary();
        CosDictionary fsDict = (CosDictionary)getCosObject();
        fsDict.put(ASName.k_Mac, new ASString(macFilename));
    }

    /**
     * Is there a thumbnail for the file referenced by this object?
     * @return true if this object references a thumbnail.
     */
    public boolean hasThumbnail()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            return fsDict.containsKey(ASName.k_Thumb);
        } else {
            return false;
        }
    }

    /**
     * Get the thumbnail of the file referenced by this object.
     * @return The thumbnail
     */
    public PDFXObject getThumbnail()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CosDictionary fsDict = null;
        if (isDictionary()) {
            fsDict = (CosDictionary)getCosObject();
            // Thumb is fetched as a dictionary and handed to the XObject factory. An absent entry
            // gives null.
            fsDict = fsDict.getCosDictionary(ASName.k_Thumb);
            if (fsDict != null) {
                return PDFXObjectFactory.getInstance(fsDict);
            }
        }
        return null;
    }

    /**
     * Assign the thumbnail for the file referenced by this object.
     * @param thumbnail Thumbnail image
     */
    public void setThumbnail(PDFXObject thumbnail)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A string-form specification is left untouched. A null thumbnail removes Thumb.
        if (isDictionary()) {
            if (thumbnail == null) {
                CosDictionary fsDict = (CosDictionary)getCosObject();
                fsDict.remove(ASName.k_Thumb);
            } else {
                CosObject cosTn = thumbnail.getCosObject();
                CosDictionary fsDict = (CosDictionary)getCosObject();
                fsDict.put(ASName.k_Thumb, cosTn);
            }
        }
    }

    /**
     * Is there an embedded file for the file referenced by this object?
     * @return true if this object references an embedded file.
     */
    public boolean hasEmbeddedFile()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // True only when an EF dictionary exists and contains F. Other EF keys are not considered.
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            CosDictionary efDict = fsDict.getCosDictionary(ASName.k_EF);
            if (efDict != null) {
                return efDict.containsKey(ASName.k_F);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Get the embedded file for the file referenced by this object.
     * @return PDFEmbeddedFile The embedded file
     */
    public PDFEmbeddedFile getEmbeddedFile()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            CosDictionary efDict = fsDict.getCosDictionary(ASName.k_EF);
            if (efDict != null) {
                CosObject embeddedFileObj = efDict.get(ASName.k_F);
                return PDFEmbeddedFile.getInstance(embeddedFileObj);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the existing embedded file, or a new one that is not attached. A new file is only
     * stored once passed to setEmbeddedFile. A string form is converted to a dictionary even
     * though nothing else is written.
     */
    public PDFEmbeddedFile procureEmbeddedFile()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ensureDictionary();

        PDFEmbeddedFile ef = null;
        if (hasEmbeddedFile()) {
            ef = getEmbeddedFile();
        } else {
            ef = PDFEmbeddedFile.newInstance(getPDFDocument());
        }

        return ef;
    }

    /**
     * Assign the embedded file for the file referenced by this object.
     * @param embeddedFile Embedded file
     */
    public void setEmbeddedFile(PDFEmbeddedFile embeddedFile)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        ensureDictionary();

        if (embeddedFile != null) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            // An existing EF dictionary is reused, so its other entries survive and only F is
            // replaced. A null embeddedFile writes nothing, though string form has already been
            // converted.
            CosDictionary efDict = fsDict.getCosDictionary(ASName.k_EF);
            if (efDict == null) {
                efDict = PDFCosObject.newCosDictionary(getPDFDocument());
            }
            efDict.put(ASName.k_F, embeddedFile.getCosObject());
            fsDict = (CosDictionary)getCosObject();
            fsDict.put(ASName.k_EF, efDict);
        }
    }

    /**
     * Get the collection item
     * @return PDFCollectionItem object
     */
    public PDFCollectionItem getCollectionItem()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            CosDictionary ciDict = fsDict.getCosDictionary(k_CI);
            PDFCollectionItem item = PDFCollectionItem.getInstance(ciDict);
            return item;
        } else {
            return null;
        }
    }

    /**
     * Assign the collection item
     * @param item PDFCollectionItem object
     */
    public void setCollectionItem(PDFCollectionItem item)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // ensureDictionary runs only when a non-null item is given. A string-form specification is
        // then converted to dictionary form so that the item can be stored.
        if (item != null) {
            ensureDictionary();
        }

        if (isDictionary()) {
            if (item == null) {
                CosDictionary fsDict = (CosDictionary)getCosObject();
                fsDict.remove(k_CI);
            } else {
                CosDictionary fsDict = (CosDictionary)getCosObject();
                fsDict.put(k_CI, item.getCosObject());
            }
        }
    }

    /**
     * Is the file specification in the form of a dictionary?
     * @return True iff the underlying CosObject is a dictionary.
     */
    private boolean isDictionary()
    {
        return getCosObject() instanceof CosDictionary;
    }

    /**
     * Ensure that the file specification is in the form of a dictionary.
     * If it's not, upgrade it to a dictionary form.
     */
    private void ensureDictionary()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CosObject obj = getCosObject();
        // Only the string form is converted. Any other non-dictionary object is left as is.
        if (obj instanceof CosString) {
            CosDictionary fsDict = PDFCosObject.newCosDictionary(getPDFDocument());
            fsDict.put(ASName.k_Type, ASName.k_Filespec);
            // The dictionary replaces the wrapped object before the old string is stored as F, so
            // later getCosObject calls see the dictionary form.
            replaceCosObject(fsDict);
            fsDict.put(ASName.k_F, obj);
        }
    }

    /**
     * Sets the description of this file specification object
     * @param description The description
     */
    public void setDescription(String description) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        ensureDictionary();
        PDFText textDescription = PDFText.newInstance(this.getPDFDocument(), description);
        CosDictionary fsDict = (CosDictionary)getCosObject();
        fsDict.put(ASName.k_Desc, textDescription.getCosObject());
    }

    /**
     * Gets the description of this file specification object
     * @return String The description
     */
    public String getDescription() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException {
        String description = null;
        if (isDictionary()) {
            CosDictionary fsDict = (CosDictionary)getCosObject();
            CosObject value = fsDict.get(ASName.k_Desc);
            PDFText text = PDFText.getInstance(value);
            if (text != null) {
                description = text.stringValue();
            }
        }
        return description;
    }

    public PDFThumbnailImage getThumbnailStream()
    throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // This method, setThumbnailStream and the AFRelationship methods require dictionary form,
        // because the cast fails on a string-form specification.
        CosDictionary dict = (CosDictionary)getCosObject();
        CosStream thumbnail = dict.getCosStream(ASName.k_Thumb);
        return PDFThumbnailImage.getInstance(thumbnail);
    }

    public void setThumbnailStream(PDFThumbnailImage thumbnail)
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosDictionary dict = (CosDictionary)getCosObject();
        dict.put(ASName.k_Thumb, thumbnail.getCosObject());
    }

    /**
     * Get the AFRelationship entry.
     * @return The name of the relationship, or Source if it is not specified.
     */
    public ASName getAFRelationship()
    throws PDFCosParseException, PDFIOException, PDFSecurityException{
        // An absent AFRelationship reads as Source. Reading never writes the default back.
        ASName relationship = ((CosDictionary)getCosObject()).getName(ASName.k_AFRelationship);
        if (relationship != null) {
            return relationship;
        }

        // The relationship is not specified, return default
        return ASName.k_Source;
    }

    /**
     * Set the AFRelationship entry.
     * @param relationship The name of the relationship.
     */
    public void setAFRelationship(ASName relationship)
    throws PDFCosParseException, PDFIOException, PDFSecurityException{
        ((CosDictionary)getCosObject()).put(ASName.k_AFRelationship, relationship);
    }
}
