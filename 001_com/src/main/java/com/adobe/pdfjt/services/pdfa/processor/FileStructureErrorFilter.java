/*
 * Keeps found file-structure error codes apart from codes to ignore; getRemainingErrors removes
 * the ignored codes from the found set and returns a new set built from those left.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFileStructure;

class FileStructureErrorFilter
{
    FileStructureErrorFilter() {};
    
    PDFAErrorSetFileStructure errors =
            new PDFAErrorSetFileStructure();
            
    PDFAErrorSetFileStructure excludedErrors =
            new PDFAErrorSetFileStructure();
    
    PDFAErrorSetFileStructure
    getRemainingErrors()
    {
        errors.getErrorCodes().removeAll(excludedErrors.getErrorCodes());
        
        return new PDFAErrorSetFileStructure(errors);
    }
}
