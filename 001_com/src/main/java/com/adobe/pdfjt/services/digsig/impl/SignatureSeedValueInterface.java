/*
 * Declares the accessors for the seed values of a signature field. There is one getter and setter
 * pair per seed-value property, a pair for the certificate seed value, and
 * getSeedValue/setSeedValue, which move all settings at once as a SigSeedValue. Several setters
 * also declare PDFInvalidXMLException or PDFUnableToCompleteOperationException, so callers of
 * those must handle failures beyond bad parameters or documents. The legal-attestation pair
 * declares a narrower set than the rest.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.services.digsig.SigCertificateSeedValue;
import com.adobe.pdfjt.services.digsig.SigSeedValue;

import java.util.List;

public interface SignatureSeedValueInterface
{

  /**
   * Returns a primitive, so an implementation has no null with which to signal an unset value and
   * must supply some boolean.
   */
  boolean getAddRevInfo() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
  void setAddRevInfo(final boolean aAddRevInfo) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException;
  /**
   * Digest methods come back as a list of strings; setDigestMethod below takes the same shape.
   */
  List<String> getDigestMethod() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
  /**
   * The filter is an ASName both when read and when written through setFilter.
   */
  ASName getFilter() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  void setFilter(final ASName filter) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFInvalidXMLException, PDFUnableToCompleteOperationException;
  /**
   * Flags and MDP are boxed Integers, so null is available to mean that no value is present, and
   * the setters accept null by the same type.
   */
  Integer getFlags() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  /**
   * Unlike setMDP, this setter declares no PDFInvalidXMLException.
   */
  void setFlags(final Integer flags) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  /**
   * The lock-document value is an ASName, read and written in the same form.
   */
  ASName getLockDocument() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  void setLockDocument(final ASName lockDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFInvalidXMLException;
  Integer getMDP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  void setMDP(final Integer MDP) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFInvalidXMLException;
  void setDigestMethod(final List<String> digestMethod) throws PDFInvalidParameterException, PDFInvalidDocumentException, 
                             PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException;
  /**
   * The time-stamp server URL and the time-stamp flag are separate properties, each with its own
   * getter and setter; the flag is a primitive boolean.
   */
  String getTimeStampServerURL() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  boolean getTimeStampFlag() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  void setTimeStampServerURL(final String timeStampServerURL) throws PDFInvalidParameterException, PDFInvalidDocumentException, 
                                PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException;
  void setTimeStampFlag(final boolean timeStamp) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  /**
   * Reasons are a list of strings, while the subfilters below are a list of ASName.
   */
  List<String> getReasons() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  void setReasons(final List<String> reasons) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException;
  List<ASName> getSubFilters() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
  void setSubFilters(final List<ASName> subFilter) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException;
  /**
   * The version is a boxed Double, so null can stand for no version.
   */
  Double getVersion() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
  void setVersion(final Double version) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException;
  /**
   * This pair uses an array instead of a list, and unlike the other pairs it declares no
   * PDFInvalidParameterException.
   */
  String[] getLegalAttestations() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
  void setLegalAttestations(final String[] legalAttestations) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
  /**
   * The appearance filter is a plain String, not an ASName like the filter above.
   */
  String getAppearanceFilter() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  void setAppearanceFilter(final String appearanceFilter) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;
  /**
   * Takes the certificate constraints as one SigCertificateSeedValue object;
   * getCertificateSeedValue returns the same type.
   */
  void setCertificateSeedValue(final SigCertificateSeedValue sigCertSeedValue) throws PDFInvalidParameterException, PDFInvalidDocumentException, 
                                                                            PDFIOException, PDFSecurityException, PDFInvalidXMLException;
  SigCertificateSeedValue getCertificateSeedValue() throws PDFInvalidParameterException, 
                                                     PDFInvalidDocumentException, 
                                                     PDFIOException,
                                                     PDFSecurityException;
  
  /**
   * Returns the seed value.
   * 
   * @return the seed value
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  SigSeedValue getSeedValue() throws PDFInvalidDocumentException, 
                                                       PDFIOException,
                                                       PDFSecurityException, 
                                                       PDFInvalidParameterException;
  
  /**
   * Sets the seed value.
   * @param seedValue
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  void setSeedValue(SigSeedValue seedValue) throws PDFInvalidDocumentException, 
                                                      PDFIOException,
                                                      PDFSecurityException, 
                                                      PDFInvalidParameterException;

}
