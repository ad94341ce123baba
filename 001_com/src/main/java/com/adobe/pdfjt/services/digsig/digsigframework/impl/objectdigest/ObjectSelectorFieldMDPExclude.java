package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

/**
 * Returns <Code>true</Code> for all document fields not specified in the input list.
 **/
public final class ObjectSelectorFieldMDPExclude extends ObjectSelectorFieldMDP
{

     /**
      * Fully qualified field names, matched exactly with equals. An empty array excludes nothing.
      * The array must not be null.
      */
     String[] excludedFieldNames;

     public ObjectSelectorFieldMDPExclude(String[] fieldNames)
	 {
          excludedFieldNames = fieldNames;
     }

     /**
      * An excluded field's annotation is left out of the digest entirely, not just its value.
      */
     public boolean shouldDigestFieldAnnot(PDFField field)
         throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     {
          return (!isExcluded(field));
     }

     /** If the field has changed, then exclude it from digest. Also, exclude any field which has been 'excluded'. **/
     public boolean shouldDigestFieldAnnotValue(PDFField field, boolean changed)
         throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
     {
          // A null field is never looked up and always yields true.
          if(field != null)
          {
               if (isExcluded(field))
                    return false;
               if (changed)
                    return false;
          }

          return true;
     }

     // Determines if field is excluded and returns true if so.
     private boolean isExcluded(PDFField field)
         throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException
     {

          String qName = field.getQualifiedName();

          // Linear scan, so lookup cost grows with the number of excluded names.
          for (int i = 0; i < excludedFieldNames.length; i++)
          {
              if (qName.equals(excludedFieldNames[i]))
                   return true;
          }

          return false;
     }
}
