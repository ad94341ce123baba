package com.adobe.pdfjt.services.redaction.handler;

import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;

/**
 * The PDFColorSpace container to hold a PDFColorSpace.
 * 
 */
public class PDFColorSpaceContainer {
  /**
   * Null until a handler sets it. It serves as the output of getColorSpaceBasedOnColorComponents.
   */
  private PDFColorSpace colorSpace;


  /**
   * Set PDFColorSpace in the container.
   * @param colorSpace the color space to hold.
   */
  public void setPDFColorSpace(PDFColorSpace colorSpace){
    this.colorSpace = colorSpace;
  }
  
  /**
   * Get PDFColorSpace from the container.
   * @return PDFColorSpace held by the container.
   */
  public PDFColorSpace getPDFColorSpace(){
    return colorSpace;
  }
}
