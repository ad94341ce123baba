package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.CompositeContainer;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.X509V3Extensions;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.CertPolicies;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.GeneralName;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.GeneralNames;
import com.peldevo.shaded.com.rsa.certj.cert.extensions.PolicyQualifiers;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Encode certificate data into DER form.
 *
 */
class SigningCertificateEncoder {
      /**
       * Given a digest algorithm, creates a DER encoded AlgorithmIdentifier.
       *
       * @param digestAlgorithm the digest algorithm
       * @param isNullDerRequired whether a NULL parameter follows the OID
       * @return the DER encoded algorithm identifier
       * @throws ASN_Exception
       */
      static ASN1Container createAlgorithmIdentifier(String digestAlgorithm, boolean isNullDerRequired)
        throws ASN_Exception {
        //Create an OIDContainer from the digest algorithm.
        OIDContainer oidContainer = new OIDContainer(0, true, 0, digestAlgorithm, 11);

        SequenceContainer seqOfDigestAndOIDContainer = null;

        EncodedContainer encodedNULLDerContainer = null;
        //Wrap the OIDContainer inside of a SequenceContainer which completes the AlgorithmIdentifier.

        if (!isNullDerRequired) {
            // Every array built in this class opens with a SequenceContainer and closes with an
            // EndContainer. Here the result is SEQUENCE { OID } with no parameter.
            ASN1Container[] asn1ElementsArray = {
              new SequenceContainer(0),
              oidContainer,
              new EndContainer()
            };

            return new CompositeContainer(asn1ElementsArray);
        }

        //Create a NULL DER value which is added after the OID.
        encodedNULLDerContainer = new EncodedContainer(65536, false, 5, null, 0, 0); //NULL DER in this case is the Tag and the length byte. This will be 0x05 0x00.

        // The NULL must follow the OID inside the same sequence, giving SEQUENCE { OID, NULL }.
        ASN1Container[] derEncodedOIDContainerElementsArray = {
          new SequenceContainer(0),
          oidContainer,
          encodedNULLDerContainer,
          new EndContainer()
        };

        return new CompositeContainer(derEncodedOIDContainerElementsArray);
      }

      /**
       * Creates a OCTET wrapped message digest for a given array of bytes and
       * digest algorithm.
       *
       * @param data the array of bytes
       * @param digestAlgorithm the digest algorithm
       * @return Octet wrapped message digest
       * @throws ASN_Exception
       * @throws NoSuchAlgorithmException
       * @throws PDFSignatureException
       * @throws PDFIOException
       */
      static ASN1Container createDigestContainer(byte[] data, String digestAlgorithm)
        throws ASN_Exception, NoSuchAlgorithmException, PDFIOException, PDFSignatureException
      {
        RSAMessageDigester messageDigester = new RSAMessageDigester(digestAlgorithm);

        // The digest covers the whole of data, so data must not be null.
        messageDigester.feedDataToDigester(new ByteArrayInputStream(data));
        byte[] digest = messageDigester.calculateDigest();

        // The OCTET STRING holds the full digest, from offset 0 to digest.length.
        return new OctetStringContainer(0, true, 0, digest, 0, digest.length);
      }

      /**
       * Creates a DER encoded issuer serial.
       *
       * @param cert certificate
       * @return DER encoded issuer serial
       * @throws ASN_Exception
       * @throws NoSuchAlgorithmException
       * @throws NameException
       */
      static ASN1Container createIssuerContainer(X509Certificate cert)
        throws ASN_Exception, NoSuchAlgorithmException, NameException {

        X500Name issuer = cert.getIssuerName();
        issuer.getDEREncoding(new byte[issuer.getDERLen(0)], 0, 0);

        GeneralName gname = new GeneralName();
        gname.setGeneralName(issuer, 5);

        GeneralNames gnames = new GeneralNames();
        gnames.addGeneralName(gname);

        // The buffer is sized by getDERLen(0) and then filled in place, so both calls must use the
        // same offset.
        byte[] derGeneralNames = new byte[ gnames.getDERLen(0) ];
        gnames.getDEREncoding(derGeneralNames, 0, 0);

        EncodedContainer encodedDerGeneralNamesContainer = new EncodedContainer(0, true, 0, null, 0, 0);
        // The encoded GeneralNames are added as ready-made bytes and are written out as they are.
        encodedDerGeneralNamesContainer.addData(derGeneralNames, 0, derGeneralNames.length, true, true);

        byte[] serialNumberBytes = cert.getSerialNumber();
        IntegerContainer serialIntegerContainer = new IntegerContainer(0, true, 0, serialNumberBytes, 0, serialNumberBytes.length, true); //We use true because this is a DER encoding.

        // Order matters: the issuer names come first and the serial number second.
        ASN1Container[] asn1ElementsArray = {
          new SequenceContainer(65536),
          encodedDerGeneralNamesContainer,
          serialIntegerContainer,
          new EndContainer()
        };

        return new CompositeContainer(asn1ElementsArray);
      }

      /** Creates a signing certificate data structure for a  given X509 certificate
       * and digest algorithm.
       *
       * @param digestAlgorithm the digest algorithm
       * @param cert certificate
       * @return signing certificate data structure
       * @throws ASN_Exception
       * @throws CertificateException
       * @throws NoSuchAlgorithmException
       * @throws NameException
       * @throws PDFIOException
       * @throws PDFSignatureException
       */
      static ASN1Container createSigningCertificateContainer(String digestAlgorithm, X509Certificate cert)
          throws ASN_Exception, CertificateException, NoSuchAlgorithmException, NameException, PDFIOException, PDFSignatureException
      {
        // The certificate digest is taken over its full DER encoding, so it changes if that
        // encoding changes.
        byte[] derCert = new byte[cert.getDERLen(0)];
        cert.getDEREncoding(derCert, 0, 0);

        ASN1Container digestContainer = createDigestContainer(derCert, digestAlgorithm);

        ASN1Container issuerContainer = createIssuerContainer(cert);

        SequenceContainer algorithmContainer = null;

        //The algorithm identifier is only written for digests other than SHA1.
        if(!(digestAlgorithm.equalsIgnoreCase("SHA1")))
        {
            // This identifier carries the NULL parameter, unlike the one built for policy digests.
            // The element order is algorithm, digest, issuer.
            ASN1Container algorithmIdentifierContainer = createAlgorithmIdentifier(digestAlgorithm, true);

            ASN1Container[] essCertArray = {
              new SequenceContainer(0),
              algorithmIdentifierContainer,
              digestContainer,
              issuerContainer,
              new EndContainer()
            };

            return new CompositeContainer(essCertArray);
        }

        // Taken only when the name equals "SHA1" ignoring case, so "sha1" lands here but "SHA-1"
        // takes the branch above.
        ASN1Container[] essCertArray = {
          new SequenceContainer(0),
          digestContainer,
          issuerContainer,
          new EndContainer()
        };

        return new CompositeContainer(essCertArray);
      }

      /**
       * Create a CertPolicies DER container from a provided cert.
       *
       * @param cert certificate
       * @return CertPolicies DER container
       * @throws CertificateException
       * @throws ASN_Exception
       */
      static ASN1Container createPoliciesContainer(X509Certificate cert)
          throws CertificateException, ASN_Exception {

        // Returns null when the certificate has no policies or none could be read. The caller then
        // leaves the policies element out.
        CertPolicies certPolicies = getCertPolicies(cert);
        if(certPolicies != null && certPolicies.getPoliciesCount() > 0) {

          //Allocate an array of ASN1Container for the SequenceContainer, one CompositeContainer of PolicyInformation per policy and the EndContainer that closes the sequence.
          ASN1Container[] sequenceOfPolicyInformationContainer = new ASN1Container[certPolicies.getPoliciesCount() + 2];
          sequenceOfPolicyInformationContainer[0] = new SequenceContainer(0);
          // Policy i goes to slot i+1. For example, 2 policies give an array of 4: [sequence, p0,
          // p1, end].
          for(int i=0; i< certPolicies.getPoliciesCount(); i++)
          {
              sequenceOfPolicyInformationContainer[i+1] = createPolicyInformation(certPolicies.getCertPolicyId(i), certPolicies.getPolicyQualifiers(i));

          }
          sequenceOfPolicyInformationContainer[sequenceOfPolicyInformationContainer.length-1] = new EndContainer();

          // Encoded up front, so the policy sequence is embedded as finished bytes.
          byte[] derSequenceOfPolicyInformationContainerBytes = ASN1.derEncode(sequenceOfPolicyInformationContainer);

          return new EncodedContainer(65536, true, 0, derSequenceOfPolicyInformationContainerBytes, 0, derSequenceOfPolicyInformationContainerBytes.length);
        }

        return null;
      }

      /**
       * Builds SEQUENCE { OID, qualifiers } with the qualifiers left out when null.
       * getContainers() on the result has 3 elements without qualifiers and 4 with them, and
       * encodeMatchingPolicy depends on that count.
       */
      private static CompositeContainer createPolicyInformation(byte[] certPolicyId,
          PolicyQualifiers policyQualifier) throws CertificateException, ASN_Exception {

          OIDContainer oidContainer = new OIDContainer(16777216, true, 0, certPolicyId, 0, certPolicyId.length, -1);

          EncodedContainer encodedDerPolicyQualifier = null;

          if(policyQualifier != null)
          {
              byte[] derPolicyQualifierBytes = new byte[policyQualifier.getDERLen(0)];
              policyQualifier.getDEREncoding(derPolicyQualifierBytes, 0, 0);

              encodedDerPolicyQualifier = new EncodedContainer(65536, true, 5, derPolicyQualifierBytes, 0, derPolicyQualifierBytes.length);

              ASN1Container[] policyInformationContainerArray = {
                new SequenceContainer(0),
                oidContainer,
                encodedDerPolicyQualifier,
                new EndContainer()
              };

              return new CompositeContainer(policyInformationContainerArray);
          }

          ASN1Container[] policyInformationContainerArray = {
            new SequenceContainer(0),
            oidContainer,
            new EndContainer()
          };

          return new CompositeContainer(policyInformationContainerArray);
      }

      /** Encodes the signing certificate structure, optionally followed by
       * the certificate policies, to a byte array.
       *
       * @param digestAlgorithm digest algorithm to be used
       * @param cert certificate
       * @param includeCertPolicies flag which indicates if the CertPolicies
       *        of the certificate should be included
       * @return array of bytes
       * @throws CertificateException
       * @throws ASN_Exception
       * @throws NoSuchAlgorithmException
       * @throws NameException
       * @throws PDFIOException
       * @throws PDFSignatureException
       */
      static byte[] encodeSigningCertificate(String digestAlgorithm, X509Certificate cert, boolean includeCertPolicies)
          throws CertificateException, ASN_Exception, NoSuchAlgorithmException, NameException, PDFIOException, PDFSignatureException {

        // Policies are looked up only when requested. Even then they are omitted if the
        // certificate has none.
        ASN1Container essCertificateContainer = createSigningCertificateContainer(digestAlgorithm, cert);
        ASN1Container policiesContainer = null;
        if(includeCertPolicies)
        {
          policiesContainer = createPoliciesContainer(cert);
        }

        //Wrap the essCertificateContainer into an OfContainer.
        OfContainer sequenceOfEssCertContainer = new OfContainer(0, true, 0, 12288, essCertificateContainer);
        // The OfContainer holds exactly one entry, the signing certificate's own structure.
        sequenceOfEssCertContainer.addContainer(essCertificateContainer);

        // Result is SEQUENCE { SEQUENCE OF certificate, policies } when policies exist, and
        // otherwise SEQUENCE { SEQUENCE OF certificate }.
        if (policiesContainer != null) {
          ASN1Container[] theSequenceArray = {
            new SequenceContainer(0),
            sequenceOfEssCertContainer,
            policiesContainer,
            new EndContainer()
          };
            return ASN1.derEncode(theSequenceArray);
        } else {
          ASN1Container[] theSequenceArray = {
            new SequenceContainer(0),
            sequenceOfEssCertContainer,
            new EndContainer()
          };
          return ASN1.derEncode(theSequenceArray);
        }
        
      }

      /** Finds the certificate policy with the given identifier and returns
       * its PolicyInformation, extended by a digest of it, encoded to a
       * byte array.
       *
       * @param digestAlgorithm digest algorithm to be used
       * @param cert certificate
       * @param matchingHashbytes identifier of the certificate policy to match
       * @return array of bytes, or null if no policy matches
       * @throws CertificateException
       * @throws ASN_Exception
       * @throws NoSuchAlgorithmException
       * @throws NameException
       * @throws PDFIOException
       * @throws PDFSignatureException
       */
      static byte[] encodeMatchingPolicy(String digestAlgorithm, X509Certificate cert, byte[] matchingHashbytes)
          throws CertificateException, ASN_Exception, NoSuchAlgorithmException, NameException, PDFIOException, PDFSignatureException
      {
        // The first policy whose ID matches byte for byte wins. Null is returned when there is no
        // policy extension, it holds zero policies, or nothing matches.
        CertPolicies certPolicies = getCertPolicies(cert);
        if(certPolicies != null && certPolicies.getPoliciesCount() > 0) {
          for(int i=0; i< certPolicies.getPoliciesCount(); i++)
          {
              byte[] certPolicyId = certPolicies.getCertPolicyId(i);
              if(Arrays.equals(certPolicyId, matchingHashbytes))
              {
                  // Index 0 is the SequenceContainer, so the OID sits at index 1 and any
                  // qualifiers at index 2.
                  ASN1Container[] policyInformationArray = createPolicyInformation(certPolicyId, certPolicies.getPolicyQualifiers(i)).getContainers();
                  byte[] derEncodedPolicyInformationBytes = ASN1.derEncode(policyInformationArray);

                  // The digest covers the DER of the whole PolicyInformation, including its
                  // qualifiers when present.
                  ASN1Container digestContainer = createDigestContainer(derEncodedPolicyInformationBytes, digestAlgorithm);

                  // No NULL parameter here, in contrast to the signing-certificate identifier.
                  ASN1Container digestAlgorithmIdentifierContainer = createAlgorithmIdentifier(digestAlgorithm, false);

                  ASN1Container[] digestInfoArray = {
                    new SequenceContainer(0),
                    digestAlgorithmIdentifierContainer,
                    digestContainer,
                    new EndContainer()
                  };

                  CompositeContainer digestInfoContainer = new CompositeContainer(digestInfoArray);
                  ASN1Container[] policyInformationWithDigestInfoArray = null;
                  //Three elements mean the PolicyInformation has no qualifiers.
                  if(policyInformationArray.length == 3)
                  {
                      policyInformationWithDigestInfoArray = new ASN1Container[]{
                        new SequenceContainer(0),
                        policyInformationArray[1],
                        digestInfoContainer,
                        new EndContainer()
                      };
                  }
                  else
                  {
                      // The qualifiers move after the DigestInfo, giving SEQUENCE { OID,
                      // DigestInfo, qualifiers }.
                      policyInformationWithDigestInfoArray = new ASN1Container[]{
                        new SequenceContainer(0),
                        policyInformationArray[1],
                        digestInfoContainer,
                        policyInformationArray[2],
                        new EndContainer()
                      };
                  }

                  return ASN1.derEncode(policyInformationWithDigestInfoArray);
              }
          }
        }

        return null; //No certificate policy matches the given identifier.
      }

      /**
       * Returns null when the certificate carries no extensions. Callers treat null as having no
       * policies.
       */
      static CertPolicies getCertPolicies(X509Certificate cert) throws CertificateException {
        X509V3Extensions v3Extensions = cert.getExtensions();
        if(v3Extensions != null) {
          return (CertPolicies)v3Extensions.
              getExtensionByType(32);
        }
        return null;
      }

    }
