package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The collection field dictionary.
 */
public class PDFCollectionField extends PDFCosDictionary 
{
   /**
    * ASName constants declared for Collection Field dictionary. 
    */
   public static final ASName k_CollectionField = ASName.create("CollectionField");
   
   /**
    * Private so that callers go through getInstance or newInstance. Only newInstance writes the
    * required Type, Subtype and N entries.
    */
   private PDFCollectionField(CosObject cosObject) throws PDFInvalidDocumentException
   {
      super(cosObject);
   }

   public static PDFCollectionField getInstance(CosObject cosObjectIn) throws PDFInvalidDocumentException
   {
      // A null result here means there is nothing to wrap, so the caller gets null back rather
      // than an exception.
      CosObject cosObject = PDFCosObject.checkNullCosObject(cosObjectIn);
      if (cosObject == null) 
      {
         return null;
      }
      else
      {
         // Reuses a wrapper already cached for this CosObject and only builds a new one when none
         // exists.
         PDFCollectionField pdfObject = PDFCosObject.getCachedInstance(cosObject, PDFCollectionField.class);
         if (pdfObject == null)
         {
            pdfObject = new PDFCollectionField(cosObject);
         }
         return pdfObject;
      }
   }
   
   /** 
    * Creates a new PDFCollectionField and sets up pdfDoc, Type, Subtype, and N.
    * 
    * @param pdfDoc
    * @param ft The value for the 'Subtype' entry, which must be non-null. 
    * @param   name The value for the 'N' entry, which must have a non-null, non-empty value.
    * @return  PDFCollectionField new instance.
    * @throws  PDFInvalidDocumentException
    * @throws  PDFIOException
    * @throws  PDFSecurityException
    * @throws  PDFInvalidParameterException The 'Subtype' and 'N' entries are 
    * both required for a PDFCollectionField, so if either is missing, 
    * then this exception is thrown.
    */
   public static PDFCollectionField newInstance(final PDFDocument pdfDoc, final PDFCollectionFieldType ft, 
         final String name) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
   {
      // The dictionary is created in pdfDoc before ft and name are checked. A null ft or an empty
      // name throws only after this point.
      final CosDictionary cosDictionary = PDFCosObject.newCosDictionary(pdfDoc);
      final PDFCollectionField pdfCollectionField = new PDFCollectionField(cosDictionary);
      
      pdfCollectionField.setDictionaryNameValue(ASName.k_Type, PDFCollectionField.k_CollectionField);
      // Subtype and N are set through the public setters so that their null and empty checks also
      // apply here.
      pdfCollectionField.setFieldType(ft);
      pdfCollectionField.setName(name);
      
      return pdfCollectionField;
   }   
   
   /**
    * Returns the 'Subtype' entry which specifies the field type and therefore the type of value that it
    * contains. 
    * 
    * @return PDFCollectionFieldType
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public PDFCollectionFieldType getFieldType() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // The raw Subtype name is mapped through PDFCollectionFieldType. requireFieldType treats a
      // null result from this method as a missing entry.
      return PDFCollectionFieldType.getInstance(getDictionaryNameValue(ASName.k_Subtype));
   }
   
   
   /**
    * Throws PDFInvalidDocumentException, not a parameter exception, because a missing Subtype is a
    * defect in the document rather than in the caller's input.
    */
   public PDFCollectionFieldType requireFieldType() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      final PDFCollectionFieldType ft = getFieldType();
      if (ft == null)
      {
         throw new PDFInvalidDocumentException("Subtype entry in PDFCollectionField is a required entry");
      }
      return ft;
   }
   
   /**
    * Sets the 'Subtype' entry of this collection field.
    * @param  ft The field type of the collection field.
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidParameterException
    */
   public void setFieldType(final PDFCollectionFieldType ft) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
   {
      // The check runs before any write, so a null ft leaves the existing Subtype unchanged.
      if (ft == null)
      {
         throw new PDFInvalidParameterException("SubType is required when creating newInstance of PDFCollectionField.");
      }
      setDictionaryNameValue(ASName.k_Subtype, ft.getASName());
   }
   
   /**
    * Returns the 'N' entry.
    * @return Returns the 'N' entry, which defines the name of the field in a user interface where they are listed. 
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public String getName() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Read as a text string. setName writes it with setDictionaryStringValue.
      return getDictionaryTextStringValue(ASName.k_N);
   }
   
   /**
    * Returns the name; this method may be used when the name is required.
    * @return
    * @throws PDFInvalidDocumentException If the name is missing, this exception is thrown.
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public String requireName() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      final String name = getName();
      // Only null is rejected here, so an empty N read from a file passes, even though setName
      // would refuse an empty name.
      if (name == null)
      {
         throw new PDFInvalidDocumentException("Required instance");
      }
      return name;
   }
   
   /**
    * Sets the 'N' entry. This is the name by which the collection field 
    * is to be known in a user interface.
    * @param  name A human readable means to identify the collection field.
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidParameterException Thrown if name is null or if there is 
    * no text in name. 
    */
   public void setName(final String name) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
   {
      // Both null and "" are rejected before writing, so this setter can never store an empty N.
      if (name == null || name.length() == 0)
      {
         throw new PDFInvalidParameterException("N is required when creating newInstance of PDFCollectionField.");
      }
      setDictionaryStringValue(ASName.k_N, name);
   }
   
   /**
    * Returns the order of the collection field. Specifies the order in which the collection fields
    * appear in a user interface. The default value is 0 if the 'O' entry is missing.
    * 
    * @return Order.
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public int getOrder() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Presence is tested before the Integer is unboxed, and an absent O reads as 0.
      return hasOrder() ? getDictionaryIntValue(ASName.k_O).intValue() : 0;
   }
   
   /**
    * Checks to see whether this collection field includes an 'O' entry. 
    * @return boolean. Returns true if this collection field 
    * contains an 'O' entry.
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public boolean hasOrder()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return dictionaryContains(ASName.k_O);
   }

   /**
    * Sets the order of the field. The order of the field in a user interface. See getOrder() for full description.
    * @param order The order of the collection field.
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */   
   public void setOrder(final int order) 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      setDictionaryIntValue(ASName.k_O, order);
   }

   /**
    * Removes the Order entry from the dictionary. 
    * Use hasOrder() to see if it exists first.
    */   
   public boolean removeOrder()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Returns whatever removeValue reports, so an absent O needs no hasOrder check first.
      return removeValue(ASName.k_O);
   }

   /**
    * Returns the 'V' entry, specifying whether to hide the collection field in a user interface
    * @return If the value is true or false, the field in the UI is visible or hidden, accordingly. The default value
    * is true if the 'V' entry is missing. 
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public boolean getVisibility() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // When V is absent the field counts as visible, so getVisibility returns true.
      return hasVisibility() ? getDictionaryBooleanValue(ASName.k_V) : true;
   }
 
   /**
    * Returns true if the 'V' entry is present. 
    * @return
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public boolean hasVisibility()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return dictionaryContains(ASName.k_V);
   }
   
   /**
    * Sets the value of the 'V' entry.
    * @param   isVisible Set this to false to hide the collection field in a user interface. Setting it to true is the default behavior.
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public void setVisibility(final boolean isVisible)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // Writing true stores an explicit V entry, so hasVisibility becomes true even though the
      // value matches the default.
      setDictionaryBooleanValue(ASName.k_V, Boolean.valueOf(isVisible));
   }
   
   /**
    * Returns the 'E' entry, specifying whether to allow a user to edit field.
    * @return Returns the 'E' entry, specifying whether to allow a user to edit the field. The default value
    * is false if the 'E' entry is missing.
    * 
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public boolean getAllowEdit() 
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      // When E is absent the field counts as not editable, so getAllowEdit returns false.
      return hasAllowEdit() ? getDictionaryBooleanValue(ASName.k_E) : false;
   }
 
   /**
    * Returns true if the 'E' entry is present. 
    * @return
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public boolean hasAllowEdit()
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      return dictionaryContains(ASName.k_E);
   }
   
   /**
    * Sets whether to allow a user to edit the field.
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    */
   public void setAllowEdit(final boolean isEditable)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
   {
      setDictionaryBooleanValue(ASName.k_E, Boolean.valueOf(isEditable));
   }   
}
