/*
 * Holds the PDF/A-2 font errors found for one unembedded font, with its character codes and name,
 * and links back to an earlier record through previous. getLastFontInfo exposes that link, so
 * callers can walk the records backwards until previous is null. The no-argument constructor
 * starts with an empty error set. The three-argument one keeps the given set and resets the
 * inherited font-data fields, with platform IDs at -1.
 */
package com.adobe.pdfjt.services.pdfa2.font;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.services.pdfa.common.BaseUnembeddedFontInfo;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;

import java.util.Set;

class FontErrorInfo extends BaseUnembeddedFontInfo
{
  
  /**
   * Earlier record in the chain; null until setPrevious is called, which ends a backward walk.
   */
  private FontErrorInfo previous;
  private PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errors;

  FontErrorInfo()
  {
    this.charCodes = null;
    this.errors = new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();
  }

  FontErrorInfo(Set charCodes, PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errors, ASName name)
  {
    this.charCodes = charCodes;
    this.errors = errors;
    this.name = name;
    this.lastFontInstance = null;
    this.fontFile = null;
    this.fontDataType = 0;
    this.glyphNames = null;
    this.codePoints = null;
    this.postNames = null;
    this.charNamesMap = null;
    this.charcodeCidGidMap = null;
    this.subsetFontName = null;
    this.platformID = -1;
    this.platformSpecificID = -1;
  }

  public PDFA2ErrorSet<PDFA2AbstractFontErrorCode> getErrors() {
    return errors;
  }

  public FontErrorInfo getPrevious() {
    return previous;
  }

  public void setPrevious(FontErrorInfo previous) {
    this.previous = previous;
  }
  
  @Override
  public BaseUnembeddedFontInfo getLastFontInfo()
  {
      return this.getPrevious();
  }
}
