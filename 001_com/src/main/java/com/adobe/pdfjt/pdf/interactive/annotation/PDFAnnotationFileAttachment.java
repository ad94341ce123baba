package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFEmbeddedFile;
import com.adobe.pdfjt.pdf.document.PDFEmbeddedFileInfo;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

/**
 * File attachment markup annotation. It refers to a file through /FS and shows an icon named by
 * /Name.
 */
public class PDFAnnotationFileAttachment extends PDFAnnotationMarkup
                                   implements PDFAnnotationWithIcon
{
    private PDFAnnotationFileAttachment(CosObject cosObject)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }
	/**
     * {@inheritDoc}
     *
     * @param name The name of an icon to be used in displaying the annotation.
     * @throws PDFInvalidDocumentException    {@inheritDoc}
     * @throws PDFIOException                 {@inheritDoc}
     * @throws PDFSecurityException           {@inheritDoc}
     */
    @Override
    public void setIconName(String name)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The icon name is always written as a PDF name.
        setDictionaryNameValue(ASName.k_Name, name);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException    {@inheritDoc}
     * @throws PDFIOException                 {@inheritDoc}
     * @throws PDFSecurityException           {@inheritDoc}
     */ 
    @Override
    public String getIconName()
       throws
           PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
       // /Name is read as a name when it is one, and otherwise as a string. The result is null
       // when neither is present.
       if (getDictionaryValue(ASName.k_Name) instanceof CosName)
             return getDictionaryNameValue(ASName.k_Name).asString(true);
       else // otherwise the entry may be a string
       {
           ASString asName =  getDictionaryStringValue(ASName.k_Name);
           return asName != null ?  asName.asString():null;
       }
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException    {@inheritDoc}
     * @throws PDFIOException                 {@inheritDoc}
     * @throws PDFSecurityException           {@inheritDoc}
     */
    @Override
    public boolean hasIconName()  throws
                                       PDFInvalidDocumentException, PDFIOException,
                                       PDFSecurityException
    {
	  return dictionaryContains(ASName.k_Name);
    }

    /**
     * Get the PDFAnnotationFileAttachment instance for the given PDF COS object. If there
     * is no cached PDFAnnotationFileAttachment with equivalent COS objects, a new 
     * PDFAnnotationFileAttachment is instantiated and returned.
     * @param cosObject The inner PDF COS object
     */
    public static PDFAnnotationFileAttachment getInstance(CosObject cosObject)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        PDFAnnotationFileAttachment annoInstance = PDFCosObject.getCachedInstance(cosObject, PDFAnnotationFileAttachment.class);
        if (annoInstance == null)
            annoInstance = new PDFAnnotationFileAttachment(cosObject);

        return annoInstance;
    }
    
    /**
     * Factory method for creating a new PDFAnnotationFileAttachment on the specified PDFDocument.
     * @param doc The new PDFAnnotationFileAttachment <code>doc</code>.
     * @return Returns the new PDFAnnotationFileAttachment that was created.
     * @throws PDFInvalidDocumentException	{@inheritDoc}
     * @throws PDFIOException				{@inheritDoc}
     * @throws PDFSecurityException			{@inheritDoc}
     */
    public static PDFAnnotationFileAttachment newInstance(PDFDocument doc)
        throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAnnotationFileAttachment(doc);
    }

    private PDFAnnotationFileAttachment(PDFDocument doc) 
         throws 
             PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(doc);
        setSubtype(ASName.k_FileAttachment);
    }
    
    /**
     * Factory method for creating a new PDFAnnotationFileAttachment on the specified PDFDocument at the specified position.
     * 
     * @param doc The new PDFAnnotationFileAttachment <code>doc</code>.
     * @param rect The location of the newly created annotation in the page.
     * @param fs The file specification of the annotation.
     * 
     * @return The newly created instance of PDFAnnotationFileAttachment
     * @throws PDFSecurityException         {@inheritDoc}
     * @throws PDFIOException                {@inheritDoc}
     * @throws PDFInvalidDocumentException   {@inheritDoc}
     */
    public static PDFAnnotationFileAttachment newInstance(PDFDocument doc, 
    		                                       PDFRectangle rect,
    		                                       PDFFileSpecification fs)
         throws 
             PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
             PDFInvalidParameterException
    {
    	// The annotation is created before the spec is checked, so a null fs throws after the new
    	// annotation already exists.
    	PDFAnnotationFileAttachment fileAttachment = newInstance(doc);
    	fileAttachment.setRect(rect);
    	fileAttachment.setFileSpecification(fs);
        return fileAttachment;
    }
    
    /**
     * Put the given file specification into the annotation dictionary.
     *
     * @throws PDFInvalidDocumentException {@inheritDoc}
     * @throws PDFIOException {@inheritDoc}
     * @throws PDFSecurityException {@inheritDoc}
     * @throws PDFInvalidParameterException {@inheritDoc}
     */
    public void setFileSpecification(PDFFileSpecification fs)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
       if(fs == null)
       {
          throw new PDFInvalidParameterException("File specification can't be null");
       }
       // Null is rejected up front, so this method never writes a null /FS. The spec's own COS
       // object is stored directly.
       getCosDictionary().put(ASName.k_FS, fs.getCosObject());
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean hasFileSpecification()
    {
        // A presence check only. The value may still fail to wrap as a file specification.
        return getCosDictionary().containsKey(ASName.k_FS);
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException {@inheritDoc}
     * @throws PDFIOException {@inheritDoc}
     * @throws PDFSecurityException {@inheritDoc}
     */
    public PDFFileSpecification getFileSpecification()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFFileSpecification.getInstance(getDictionaryCosObjectValue(ASName.k_FS));
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFIOException                {@inheritDoc}
     * @throws PDFInvalidDocumentException   {@inheritDoc}
     * @throws PDFSecurityException          {@inheritDoc}
     */
    
    
    public PDFFileSpecification requireFileSpecification()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike getFileSpecification, a missing /FS counts as an invalid document rather than
        // returning null.
        PDFFileSpecification fs = getFileSpecification();
        if(fs != null)
           return fs;
        else
           throw new PDFInvalidDocumentException("Required file specification was null.");
    }

    /**
     * {@inheritDoc}
     *
     * @throws PDFInvalidDocumentException {@inheritDoc}
     * @throws PDFIOException {@inheritDoc}
     * @throws PDFSecurityException {@inheritDoc}
     */
    public PDFFileSpecification procureFileSpecification()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // With /FS present, the stored specification is returned unchanged.
        if(hasFileSpecification())
        {
            return getFileSpecification();
        }
        else
        {
            // A new specification is built from an empty ASString and is not stored in /FS here.
            // Callers keep it only by passing it to setFileSpecification.
            ASString string = new ASString("");
            return PDFFileSpecification.newInstance(getPDFDocument(), string, null);
        }
    }

    /**
     * Get or create the file info of the embedded file associated with this annotation.
     *
     * @throws PDFInvalidDocumentException {@inheritDoc}
     * @throws PDFIOException {@inheritDoc}
     * @throws PDFSecurityException {@inheritDoc}
     */
    public PDFEmbeddedFileInfo procureFileInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
       // Each procure step creates what is missing. When /FS is absent the new specification is
       // not stored by this method, so use setFileInfo to attach info to the annotation.
       return procureFileSpecification().procureEmbeddedFile().procureFileInfo();
    }

    /**
     * Add the given file info to this annotation's embedded file. 
     *
     * @param fileInfo The file info object to embed.
     * 
     * @throws PDFInvalidDocumentException {@inheritDoc}
     * @throws PDFIOException {@inheritDoc}
     * @throws PDFSecurityException {@inheritDoc}
     * @throws PDFInvalidParameterException {@inheritDoc}
     */
    public void setFileInfo(PDFEmbeddedFileInfo fileInfo)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
       // The objects are written back in order, embedded file into spec and then spec into /FS, so
       // that any newly procured ones become part of the annotation.
       PDFFileSpecification fs = procureFileSpecification();
       PDFEmbeddedFile obj = fs.procureEmbeddedFile();
       obj.setFileInfo(fileInfo);
       fs.setEmbeddedFile(obj);
       setFileSpecification(fs);
    }
    
    /**
     * Set the given PDFEmbeddedFile object on this annotation's file specification.
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException 
     */
    public void setEmbeddedFile(PDFEmbeddedFile eFile)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
    	// Writing the spec back to /FS attaches it even when procureFileSpecification had to
    	// create it.
    	PDFFileSpecification fileSpec = procureFileSpecification();
    	fileSpec.setEmbeddedFile(eFile);
    	setFileSpecification(fileSpec);
    }
    
    @Override
    public void transform(ASMatrix transformationMatrix, double uniformScale)
			throws PDFInvalidDocumentException, PDFIOException,
				   PDFSecurityException, PDFInvalidParameterException {
        // There is no fringe on this type, so only the rectangle and the appearances are
        // transformed.
        this.transformRect(transformationMatrix);
        this.transformAppearances(transformationMatrix, uniformScale);
    }
}
