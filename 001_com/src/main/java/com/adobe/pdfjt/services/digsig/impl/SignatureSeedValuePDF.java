/*
 * Maps a PDF signature field's seed-value dictionary to and from the SigSeedValue and
 * SigCertificateSeedValue beans. Public getters read entries from the wrapped
 * PDFSignatureFieldSeedValue, and setters write them back. getSeedValue gathers all the getters
 * into one bean, while setSeedValue walks a bean entry by entry and writes only what differs from
 * the PDF. The certificate part goes through the certificateSeed field, which
 * getCertificateSeedValue and setCertificateSeedValue reload before the private getCert/setCert
 * helpers use it, so those helpers depend on one of them running first.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFCertificateSeedValue;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureFieldSeedValue;
import com.adobe.pdfjt.pdf.digsig.PDFSubjectDNList;
import com.adobe.pdfjt.pdf.digsig.PDFTimeStampSeed;
import com.adobe.pdfjt.services.digsig.SigCertificateSeedValue;
import com.adobe.pdfjt.services.digsig.SigSeedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignatureSeedValuePDF
  implements SignatureSeedValueInterface
{
  /**
   * Set once by the constructor and never reassigned, so every method can dereference it without a
   * null check.
   */
  private PDFSignatureFieldSeedValue signatureFieldSeed; //Signature Field Seed Value
  /**
   * Null until getCertificateSeedValue or setCertificateSeedValue loads it from
   * signatureFieldSeed. During setCertificateSeedValue it may hold a newly made seed that is not
   * yet attached to the field seed.
   */
  private PDFCertificateSeedValue certificateSeed;  //Certificate Seed Value

  //Constructor
  public SignatureSeedValuePDF(PDFSignatureFieldSeedValue signatureFieldSeed)
    throws PDFInvalidParameterException
  {
    // Rejecting null here is what lets every other method use signatureFieldSeed directly.
    if(signatureFieldSeed == null)
      throw new PDFInvalidParameterException("Seed Value can't be null");

    this.signatureFieldSeed = signatureFieldSeed;
  }

  public List<String> getDigestMethod()
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    String[] digestMethod = signatureFieldSeed.getDigestMethod();
    // An empty array is returned as null, so callers need only a null test. The list is a
    // fixed-size view over the array that was read.
    return (digestMethod == null || digestMethod.length == 0) ? null : Arrays.asList(digestMethod);
  }

  public ASName getFilter()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return signatureFieldSeed.getFilter();
  }

  public Integer getFlags()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return signatureFieldSeed.getFlags();
  }

  public String getAppearanceFilter()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return signatureFieldSeed.getAppearanceFilter();
  }

  public String[] getLegalAttestations()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return signatureFieldSeed.getLegalAttestations();
  }

  public ASName getLockDocument()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return signatureFieldSeed.getLockDocument();
  }

  public Integer getMDP()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return signatureFieldSeed.getMDP();
  }

  public List<String> getReasons()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    String[] reasons = signatureFieldSeed.getReasons();
    // Same empty-to-null rule as getDigestMethod, so no reasons and an empty reasons array both
    // read as null.
    return (reasons == null || reasons.length == 0) ? null : Arrays.asList(reasons);
  }

  public boolean getAddRevInfo()
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return signatureFieldSeed.getAddRevInfo();
  }

  public List<ASName> getSubFilters() throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    ASName[] subFilters = signatureFieldSeed.getSubFilters();
    // Same empty-to-null rule, so callers never receive an empty list of sub-filters.
    return (subFilters == null || subFilters.length == 0) ? null : Arrays.asList(subFilters);
  }

  public String getTimeStampServerURL()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    PDFTimeStampSeed pdfTimeStamp = signatureFieldSeed.getPDFTimeStamp();
    // A missing time-stamp seed reads as no URL, and reading never creates one.
    return (pdfTimeStamp == null) ? null : pdfTimeStamp.getURL();
  }

  public boolean getTimeStampFlag()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    PDFTimeStampSeed pdfTimeStamp = signatureFieldSeed.getPDFTimeStamp();
    // A missing time-stamp seed reads as false, so it can't be told apart from a seed whose flag
    // is false.
    return (pdfTimeStamp == null) ? false : pdfTimeStamp.requiresTimeStamp();
  }

  public Double getVersion()
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return signatureFieldSeed.getVersion();
  }

  public void setDigestMethod(List<String> digestMethods)
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException
  {
    // A null list and an empty list are both written as null, which clears the entry. This mirrors
    // the read side, which never returns an empty list.
    if (digestMethods != null && !digestMethods.isEmpty())
    {
      signatureFieldSeed.setDigestMethod(digestMethods.toArray(new String[digestMethods.size()]));
    }
    else
    {
      signatureFieldSeed.setDigestMethod(null);
    }
  }

  public void setFilter(ASName filter)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    if (filter == null)
    {
      signatureFieldSeed.setFilter(null);
    }
    else
    {
      signatureFieldSeed.setFilter(filter);
    }
  }

  public void setFlags(Integer flags)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    signatureFieldSeed.setFlags(flags);
  }

  public void setAppearanceFilter(String appearanceFilter)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    signatureFieldSeed.setAppearanceFilter(appearanceFilter);
  }

  public void setLegalAttestations(String[] legalAttestations)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    signatureFieldSeed.setLegalAttestations(legalAttestations);
  }

  public void setLockDocument(ASName lockDocument)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    signatureFieldSeed.setLockDocument(lockDocument);
  }

  public void setMDP(Integer mdp)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Null skips the range check and is passed on to clear the entry. Otherwise only 0 to 3
    // inclusive are allowed: 3 is written, and 4 or -1 throws before anything changes.
    if (mdp != null)
      if ((mdp < 0) || (mdp > 3))
        throw new PDFInvalidParameterException("MDP Value should have value in between 0 - 3 ");
    signatureFieldSeed.setMDP(mdp);
  }

  public void setReasons(List<String> reasons)
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException
  {
    if (reasons != null && !reasons.isEmpty())
    {
      signatureFieldSeed.setReasons(reasons.toArray(new String[reasons.size()]));
    }
    else
    {
      signatureFieldSeed.setReasons(null);
    }
  }

  public void setAddRevInfo(boolean addRevInfo)
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidXMLException
  {
    signatureFieldSeed.setRevInfoFlag(addRevInfo);
  }

  public void setSubFilters(List<ASName> subFilters)
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException
  {
    if (subFilters != null && !subFilters.isEmpty())
    {
      signatureFieldSeed.setSubFilters(subFilters.toArray(new ASName[subFilters.size()]));
    }
    else
    {
      signatureFieldSeed.setSubFilters(null);
    }
  }

  public void setTimeStampServerURL(String url)
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException
  {
    // An existing time-stamp seed is reused, and only its URL changes. If there is none, one is
    // created in the field seed's document with this URL and attached; this is the only place in
    // this class that creates a time-stamp seed.
    PDFTimeStampSeed pdfTimeStamp = signatureFieldSeed.getPDFTimeStamp();
    if (pdfTimeStamp == null)
    {
      PDFTimeStampSeed timeSeed = PDFTimeStampSeed.newInstance(signatureFieldSeed.getPDFDocument(), url);
      signatureFieldSeed.setPDFTimeStamp(timeSeed);
    }
    else
    {
      pdfTimeStamp.setURL(url);
    }
  }

  public void setTimeStampFlag(boolean flag)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    // Needs an existing time-stamp seed. setSeedValue checks for one before calling, because the
    // flag lives inside that seed.
    PDFTimeStampSeed pdfTimeStampSeed = signatureFieldSeed.getPDFTimeStamp();
    pdfTimeStampSeed.setRequiresTimeStamp(flag);
  }

  public void setVersion(Double version)
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidXMLException
  {
    signatureFieldSeed.setVersion(version);
  }

  public SigSeedValue getSeedValue()
    throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // The bean is filled through this class's own getters, so the same empty-to-null rules apply.
    // The certificate part comes from getCertificateSeedValue, which also reloads certificateSeed
    // as a side effect.
    SigSeedValue seedVal = new SigSeedValue();
    seedVal.setFilter(getFilter());
    seedVal.setFlags(getFlags());
    seedVal.setLockDocument(getLockDocument());
    seedVal.setMDP(getMDP());
    seedVal.setAppearanceFilter(getAppearanceFilter());
    seedVal.setLegalAttestations(getLegalAttestations());
    seedVal.setRevInfo(getAddRevInfo());
    seedVal.setVersion(getVersion());
    seedVal.setDigestMethod(getDigestMethod());
    seedVal.setReasons(getReasons());
    seedVal.setSubFilters(getSubFilters());
    seedVal.setTimeStampUrl(getTimeStampServerURL());
    seedVal.setTimeStampFlag(getTimeStampFlag());
    seedVal.setCertificateSeedValue(getCertificateSeedValue());

    //return null if all Seed Value attributes are null
    if(seedVal.getFilter() == null && seedVal.getFlags() == null && seedVal.getLockDocument() == null && seedVal.getMDP()== null &&
            seedVal.getAppearanceFilter() == null && seedVal.getLegalAttestations() == null && seedVal.getVersion() == null &&
            seedVal.getDigestMethod() == null && seedVal.getReasons() == null && seedVal.getSubFilters() == null &&
            seedVal.getTimeStampURL() == null && seedVal.getCertificateSeedValue() == null &&
            !seedVal.getRevInfo() && !seedVal.getTimeStampFlag())
      return null;

    // Reached when at least one entry is set or one of the two booleans is true. A dictionary
    // whose only content is false flags reads as null by the check above.
    return seedVal;
  }

  /**
   * Sets the seed Value to PDF
   * <p/> if seedVal parameter is null then the seed value of pdf gets removed
   *
   * @param seedVal Seed Value to set to PDF
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setSeedValue(SigSeedValue seedVal)
    throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // The setters can throw PDFInvalidXMLException and PDFUnableToCompleteOperationException. Both
    // are wrapped below into PDFInvalidParameterException, so callers see only the exceptions
    // declared here, with the cause kept.
    try
    {
      // Each entry is read from both the bean and the PDF and written only when they differ, so
      // matching entries in the dictionary are not rewritten.
      if(seedVal != null)
      {
        //Filter
        if(seedVal.getFilter() != this.getFilter())
          this.setFilter(seedVal.getFilter());

        //Lock Document
        if(seedVal.getLockDocument() != this.getLockDocument())
          this.setLockDocument(seedVal.getLockDocument());

        //MDP
        if (seedVal.getMDP() != null)
        {
          // Integer.equals compares values, and a null stored MDP counts as different, so the new
          // value is written. setMDP's 0 to 3 check can still throw here.
          if (!seedVal.getMDP().equals(this.getMDP()))
            this.setMDP(seedVal.getMDP());
        }
        else if (this.getMDP() != null)
          this.setMDP(null);

        //Add Revocation Informations
        if (seedVal.getRevInfo() != this.getAddRevInfo())
          this.setAddRevInfo(seedVal.getRevInfo());

        //Version
        if (seedVal.getVersion() != null)
        {
          // Same value comparison as MDP. A null bean version with a stored version clears it.
          if (!seedVal.getVersion().equals(getVersion()))
            setVersion(seedVal.getVersion());
        } else if (getVersion() != null)
          setVersion(null);

        //Appearance Filter
        if (seedVal.getAppearanceFilter() != null)
        {
          // The comparison ignores case, so "Foo" against a stored "foo" causes no write. A null
          // stored value is unequal and is replaced.
          if (!seedVal.getAppearanceFilter().equalsIgnoreCase(this.getAppearanceFilter()))
            this.setAppearanceFilter(seedVal.getAppearanceFilter());
        }
        else if (this.getAppearanceFilter() != null)
          this.setAppearanceFilter(null);

        //Legal Attestation
        String[] seedVlegalatt = seedVal.getLegalAttestations();
        String[] attrVlegalatt = this.getLegalAttestations();

        // Both arrays are sorted in place before comparing, so order doesn't count. For example,
        // ["B","A"] against a stored ["A","B"] writes nothing, while a different set writes the
        // sorted new array. An empty or null new array clears a stored non-empty one.
        if (seedVlegalatt != null && seedVlegalatt.length > 0)
        {
          if (attrVlegalatt != null && attrVlegalatt.length > 0)
          {
            Arrays.sort(seedVlegalatt);
            Arrays.sort(attrVlegalatt);

            if (!Arrays.equals(seedVlegalatt,attrVlegalatt))
              this.setLegalAttestations(seedVlegalatt);
          }
          else
            this.setLegalAttestations(seedVlegalatt);
        } else if (attrVlegalatt != null && attrVlegalatt.length > 0)
          this.setLegalAttestations(null);

        //Digest Method
        List<String> digestSeedMethod = this.getDigestMethod();
        // Despite the names, digestSeedMethod holds the PDF's list and digestAttrMethod holds the
        // bean's list.
        List<String> digestAttrMethod = seedVal.getDigestMethod();

        // Same order-free rule as legal attestations, applied to lists with Collections.sort.
        // ["SHA256","SHA1"] against a stored ["SHA1","SHA256"] is equal after sorting, so nothing
        // is written.
        if (digestAttrMethod != null && !digestAttrMethod.isEmpty())
        {
          if (digestSeedMethod != null && !digestSeedMethod.isEmpty())
          {
            Collections.sort(digestAttrMethod);
            Collections.sort(digestSeedMethod);

            if (!digestAttrMethod.equals(digestSeedMethod))
              this.setDigestMethod(digestAttrMethod);
          }
          else
            this.setDigestMethod(digestAttrMethod);
        } else if (digestSeedMethod != null && !digestSeedMethod.isEmpty())
          this.setDigestMethod(null);

        //Sub Filter
        List<ASName> subFilterChange = this.getSubFilters();
        // subFilterChange is the PDF's list and subFilterNew is the bean's list. Collections.sort
        // compiling here means ASName is Comparable.
        List<ASName> subFilterNew = seedVal.getSubFilters();

        // An empty bean list is treated like null and clears stored sub-filters. Otherwise the
        // lists are compared after sorting both in place.
        if (subFilterNew != null && !subFilterNew.isEmpty())
        {
          if (subFilterChange != null && !subFilterChange.isEmpty())
          {
            Collections.sort(subFilterNew);
            Collections.sort(subFilterChange);

            if (!subFilterNew.equals(subFilterChange))
              this.setSubFilters(subFilterNew);
          }
          else
            this.setSubFilters(subFilterNew);
        } else if (subFilterChange != null && !subFilterChange.isEmpty())
          this.setSubFilters(null);

        //Reasons
        List<String> valReasonsNew = seedVal.getReasons();
        List<String> valReasonsOld = this.getReasons();

        // Reasons follow the same sort-then-compare rule, so reordering the reasons alone never
        // rewrites the entry.
        if (valReasonsNew != null && !valReasonsNew.isEmpty())
        {
          if (valReasonsOld!= null && !valReasonsOld.isEmpty())
          {
            Collections.sort(valReasonsNew);
            Collections.sort(valReasonsOld);

            if (!valReasonsNew.equals(valReasonsOld))
              this.setReasons(valReasonsNew);
          }
          else
            this.setReasons(valReasonsNew);
        } else if (valReasonsOld != null && !valReasonsOld.isEmpty())
          this.setReasons(null);

        //TimeStamp URL
        String timeStampURLMail = seedVal.getTimeStampURL();
        if (timeStampURLMail != null)
        {
          if (!timeStampURLMail.equalsIgnoreCase(this.getTimeStampServerURL()))
            this.setTimeStampServerURL(timeStampURLMail);
        }

        //TimeStamp Flag
        if (seedVal.getTimeStampFlag() != this.getTimeStampFlag())
        {
          // The flag is kept in the time-stamp seed, which needs a URL; without one it has no
          // place to go.
          if (signatureFieldSeed.getPDFTimeStamp() != null)
            this.setTimeStampFlag(seedVal.getTimeStampFlag());
        }

        // Called for every non-null bean, including one whose certificate part is null; that null
        // removes an existing certificate seed.
        setCertificateSeedValue(seedVal.getCertificateSeedValue());

        //Flags
        if (seedVal.getFlags() != null)
        {
          // Same value comparison as MDP, and a null bean value clears stored flags.
          if (!seedVal.getFlags().equals(getFlags()))
          {
            this.setFlags(seedVal.getFlags());
          }
        } else if (getFlags() != null)
          this.setFlags(null);

        //Legal Attestation, compared without sorting
        if (!Arrays.equals(this.getLegalAttestations(),seedVal.getLegalAttestations()))
          this.setLegalAttestations(seedVal.getLegalAttestations());
      }
      else //seedval is null
      {
        // A null bean clears the entries through the same setters, so their null paths apply.
        // setAddRevInfo(false) stands for the cleared revocation flag.
        this.setDigestMethod(null);
        this.setFilter(null);
        this.setLockDocument(null);
        this.setMDP(null);
        this.setAddRevInfo(false);
        this.setSubFilters(null);
        this.setTimeStampServerURL(null);
        this.setVersion(null);
        this.setReasons(null);
        this.setAppearanceFilter(null);
        this.setFlags(null);
        setCertificateSeedValue(null);
      }
    }
    catch (PDFInvalidXMLException pdfInvalidXMLException)
    {
      throw new PDFInvalidParameterException(pdfInvalidXMLException);
    } catch (PDFUnableToCompleteOperationException pdfUnableToCompleteOperationException)
    {
      throw new PDFInvalidParameterException(pdfUnableToCompleteOperationException);
    }
  }

  /**
   * Like each private certificate helper, this dereferences certificateSeed. It must run after
   * getCertificateSeedValue or setCertificateSeedValue has loaded that field.
   */
  private String getCertURL()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return certificateSeed.getURL();
  }

  private ASName getCertURLType()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return certificateSeed.getURLType();
  }

  private Integer getCertFlags()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return certificateSeed.getFlags();
  }

  private String[] getCertOIDs()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return certificateSeed.getOIDs();
  }

  private String[] getCertKeyUsage()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return certificateSeed.getKeyUsage();
  }

  private byte[][] getCertIssuers()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return certificateSeed.getIssuers();
  }

  private byte[][] getCertSubjects()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    return certificateSeed.getSubjects();
  }

  private List<Map> getCertSubjectDN()
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Builds one attribute map per subject-DN entry, in iterator order. It returns null when there
    // is no list or no iterator, and an empty list when the iterator yields nothing.
    PDFSubjectDNList pdfSubjectDNList = certificateSeed.getSubjectDN();
    if (pdfSubjectDNList != null)
    {
      PDFSubjectDNList.SubjectDNArrayListIterator subjectDNIterator = pdfSubjectDNList.getIterator();
      if (subjectDNIterator != null)
      {
        List<Map> maplistDN = new ArrayList<Map>();
        while (subjectDNIterator.hasNext())
        {
          maplistDN.add(subjectDNIterator.next().getAttributes());
        }
        return maplistDN;
      }
    }
    return null;
  }

  private void setCertURL(String p_URL)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    certificateSeed.setURL(p_URL);
  }

  private void setCertURLType(ASName p_type)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    certificateSeed.setURLType(p_type);
  }

  private void setCertFlags(Integer p_iFlags)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    certificateSeed.setFlags(p_iFlags);
  }

  private void setCertOIDs(String[] p_arrOids)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    certificateSeed.setOIDs(p_arrOids);
  }

  private void setCertKeyUsage(String[] p_arrKeyUsage)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    certificateSeed.setKeyUsage(p_arrKeyUsage);
  }

  private void setCertIssuers(byte[][] p_arrIssuers)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    certificateSeed.setIssuers(p_arrIssuers);
  }

  private void setCertSubjects(byte[][] p_arrSubjects)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    certificateSeed.setSubjects(p_arrSubjects);
  }

  private void setCertSubjectDN(List<Map> p_listCertSubjectDN)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    certificateSeed.setSubjectDN(p_listCertSubjectDN);
  }

  /**
   * Get the Certificate Seed from Seed Value
   *
   * @return Certificate Seed
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public SigCertificateSeedValue getCertificateSeedValue()
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException
  {
    SigCertificateSeedValue certVal = new SigCertificateSeedValue();

    // The shared field is reloaded on each call, so the helpers below read the field seed's
    // current certificate seed. One that was removed reads as null here.
    certificateSeed = signatureFieldSeed.getPDFCertificateSeedValue();

    if(certificateSeed == null)
      return null;

    // Each value comes from a private helper that reads the certificateSeed loaded just above.
    certVal.setIssuers(getCertIssuers());
    certVal.setKeyUsages(getCertKeyUsage());
    certVal.setOIDS(getCertOIDs());
    certVal.setSubjectDN(getCertSubjectDN());
    certVal.setSubjects(getCertSubjects());
    certVal.setURL(getCertURL());
    certVal.setURLType(getCertURLType());
    certVal.setFlags(getCertFlags());

    //return null if all cert Seed Value attributes are null
    if(certVal.getIssuers() == null && certVal.getKeyUsages() == null &&
            certVal.getOIDS() == null && certVal.getSubjectDN() == null &&
            certVal.getSubjects() == null && certVal.getURLType() == PDFCertificateSeedValue.k_Browser &&
            certVal.getURL() == null && certVal.getFlags() == 0)
      return null;

    // Returned when any array, list or URL is set, or the URL type isn't k_Browser, or the flags
    // are non-zero. The check above treats k_Browser and 0 as the resting values of an untouched
    // certificate seed.
    return certVal;
  }


  /**
   * Sets the Certificate Seed to Seed Value in PDF
   * <p/>if input parameter is null then Certificate Seed is removed from PDF
   *
   * @param seedVal Certificate Seed to set
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setCertificateSeedValue(SigCertificateSeedValue seedVal)
      throws PDFInvalidParameterException,PDFInvalidDocumentException,PDFIOException, PDFSecurityException, PDFInvalidXMLException
  {
    // Loaded first so that both branches know whether the field seed already holds a certificate
    // seed.
    certificateSeed = signatureFieldSeed.getPDFCertificateSeedValue();

    if (seedVal != null)
    {
      // A missing seed is created in the same document but attached only at the end, after every
      // entry below has been written to it.
      if (certificateSeed == null)
        certificateSeed = PDFCertificateSeedValue.newInstance(signatureFieldSeed.getPDFDocument());

      //URL
      String newCertURL = seedVal.getURL();
      // An empty URL counts as absent, so it clears a stored non-empty URL instead of writing an
      // empty string. Non-empty URLs are compared ignoring case.
      if (newCertURL != null && newCertURL.length() > 0)
      {
        if (!newCertURL.equalsIgnoreCase(this.getCertURL()))
          this.setCertURL(newCertURL);
      } else if (this.getCertURL() != null && this.getCertURL().length() > 0)
        this.setCertURL(null);

      //URL Type
      if (seedVal.getURLType() != this.getCertURLType())
        this.setCertURLType(seedVal.getURLType());

      //Issuers Certificate Reference
      byte[][] newIssuers = seedVal.getIssuers();
      byte[][] attrIssuers = this.getCertIssuers();

      // Issuer byte arrays are compared pairwise by index, so order counts. A stored [a,b] against
      // a new [b,a], or against any three-item array, triggers a write. Same-length arrays with
      // equal bytes at each index do not.
      if (newIssuers != null && newIssuers.length > 0)
      {
        boolean update = false;
        if (attrIssuers != null && attrIssuers.length > 0)
        {
          if (attrIssuers.length == newIssuers.length)
          {
            for (int i = 0; i < attrIssuers.length; i++)
            {
              if(!Arrays.equals(attrIssuers[i],newIssuers[i]))
              {
                update = true;
                break;
              }
            }
          }
          else
            update = true;
        } else
          update = true;

        // The write happens only when a length mismatch, a differing element or a missing stored
        // value was found above. An empty or null new array clears stored issuers.
        if (update)
          this.setCertIssuers(newIssuers);
      } else if (attrIssuers != null && attrIssuers.length > 0)
        this.setCertIssuers((byte[][]) null);

      //Key Usage
      String[] newKeyUsages = seedVal.getKeyUsages();
      String[] attrKeyUsages = this.getCertKeyUsage();

      // Both arrays are sorted in place before the check. An empty or null new array clears stored
      // key usages, and a missing stored value always takes the new one.
      if (newKeyUsages != null && newKeyUsages.length > 0)
      {
        if (attrKeyUsages != null && attrKeyUsages.length > 0)
        {
          Arrays.sort(newKeyUsages);
          Arrays.sort(attrKeyUsages);

          if (!newKeyUsages.equals(attrKeyUsages))
            this.setCertKeyUsage(newKeyUsages);
        }
        else
          this.setCertKeyUsage(newKeyUsages);
      } else if (attrKeyUsages != null && attrKeyUsages.length > 0)
        this.setCertKeyUsage((String[]) null);

      //OIDs
      String[] newOIDs = seedVal.getOIDS();
      String[] attrOIDs = this.getCertOIDs();

      // OIDs follow the same pattern as key usages: sort both in place, then clear on an empty or
      // null new array.
      if (newOIDs != null && newOIDs.length > 0)
      {
        if (attrOIDs != null && attrOIDs.length > 0)
        {
          Arrays.sort(newOIDs);
          Arrays.sort(attrOIDs);

          if (!newOIDs.equals(attrOIDs))
            this.setCertOIDs(newOIDs);
        }
        else
          this.setCertOIDs(newOIDs);
      } else if (attrOIDs != null && attrOIDs.length > 0)
        this.setCertOIDs((String[]) null);

      //cert Sub DN
      List<Map> newCertSubDN = seedVal.getSubjectDN();
      List<Map> attrCertSubDN = this.getCertSubjectDN();
      // List.equals compares the maps in order and by content. Unlike the array entries, an empty
      // new list is not treated as absent and is passed on as it is.
      if (newCertSubDN != null)
      {
        if (!newCertSubDN.equals(attrCertSubDN))
        {
          this.setCertSubjectDN(newCertSubDN);
        }
      }
      else if (attrCertSubDN != null)
        this.setCertSubjectDN(null);

      //Subjects Certificate Reference
      byte[][] newSubjects = seedVal.getSubjects();
      byte[][] attrSubjects = this.getCertSubjects();
      // Subjects use the same pairwise, order-sensitive byte comparison as issuers: a length
      // mismatch or any differing index causes a write.
      if (newSubjects != null && newSubjects.length > 0)
      {
        boolean update = false;

        if (attrSubjects != null && attrSubjects.length > 0)
        {
          if (attrSubjects.length == newSubjects.length)
          {
            for (int i = 0; i < attrSubjects.length; i++)
            {
              if (!Arrays.equals(attrSubjects[i] , newSubjects[i]))
              {
                update = true;
                break;
              }
            }
          }
          else
            update = true;
        } else
          update = true;

        if (update)
          this.setCertSubjects(newSubjects);
      } else if (attrSubjects != null && attrSubjects.length > 0)
        this.setCertSubjects((byte[][]) null);

      //Flags
      if (seedVal.getFlags() != null)
      {
        // Same value comparison as the field-level flags. A null bean value clears stored
        // certificate flags.
        if (!seedVal.getFlags().equals(getCertFlags()))
        {
          this.setCertFlags(seedVal.getFlags());
        }
      } else if (getCertFlags() != null)
        this.setCertFlags(null);

      // Attaching at the end hands over the edited seed, which is needed when it was created
      // above. An existing seed is set back as well.
      signatureFieldSeed.setPDFCertificateSeedValue(certificateSeed);
    }
    else if (certificateSeed != null)
    {
      // A null bean removes the certificate seed only when one exists, so a field without one is
      // left untouched.
      signatureFieldSeed.setPDFCertificateSeedValue(null);
    }
  }


}
