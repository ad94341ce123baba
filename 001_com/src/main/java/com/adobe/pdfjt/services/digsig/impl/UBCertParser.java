package com.adobe.pdfjt.services.digsig.impl;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.BitStringContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.EnumeratedContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;

import java.security.cert.X509Certificate;

/**
 * Reads the rights extension of a certificate into a version, a deployment mode, the raw bit
 * string and one boolean per known bit. All parsing happens in the constructor, and the getters
 * only return the stored results.
 */
public final class UBCertParser 
{
    private X509Certificate certificate;
    
    // Extracting the following from the subrights extension value.
    private int version;
    
    private int deploymentMode;
    
    private byte[] subrights;
    
    /*
     * (0 bit in PDFRights First Octet) //Fill-in and submit (saving) of interactive form fields
     */
    private boolean formFillInAndSaveEnabled = false;
    
    /*
     * (1 bit in PDFRights First Octet) // Import / export of form data
     */
    private boolean formImportExportEnabled = false;
    
    /*
     * (2 bit in PDFRights First Octet) // Add/Delete of pages and form fields
     */
    private boolean formAddDeleteEnabled = false;
    
    /*
     * (3 bit in PDFRights First Octet) //Submit standalone (using submit form)
     */
    private boolean submitStandaloneEnabled = false;
    
    /*
     * (4 bit in PDFRights First Octet) // Spawn of Template Pages
     */
    private boolean spawnTemplateEnabled = false;
    
    /*
     * (5 bit in PDFRights First Octet) // Digital Signatures
     */
    private boolean signingEnabled = false;
    
    /*
     * (6 bit in PDFRights First Octet) // Modify annotations of form fields
     */
    private boolean annotModifyEnabled = false;
    
    /*
     * (7 bit in PDFRights First Octet) // Import / Export of annotattions
     */
    private boolean annotImportExportEnabled = false;
    
    /*
     * PDFRights Second Octet...
     */
    
    /*
     * (0 bit in PDFRights second Octet) // Process Barcode plain text
     */
    private boolean barcodePlainTextEnabled = false;
    
    /*
     * (1 bit in PDFRights second Octet) // Annotations Online Enabled
     */
    private boolean annotOnlineEnabled = false;
    
    /*
     * (2 bit in PDFRights second Octet) // Form Online Enabled
     */
    private boolean formOnlineEnabled = false;
    
    /*
     * (3 bit in PDFRights second Octet) // EF Modification Enabled
     */
    private boolean efModifyEnabled = false;
    
    /**
     * This flag is only read during parsing, which already runs in the constructor. Setting it
     * afterwards affects only a later call to parseCertificateExtension.
     */
    private boolean debug = false;
    
    /**
     * Parsing runs here, so a decode failure surfaces as ASN_Exception and no instance is
     * returned.
     */
    public UBCertParser(X509Certificate ubCert) throws ASN_Exception
    {
        this.certificate = ubCert;
        parseCertificateExtension();
    }
    
    /**
     * @return the version
     */
    public int getVersion() 
    {
        return version;
    }
    
    /**
     * @param version the version to set
     */
    void setVersion(int version) 
    {
        this.version = version;
    }
    
    /**
     * @return the deploymentMode
     */
    public int getDeploymentMode() 
    {
        return deploymentMode;
    }
    
    /**
     * @param deploymentMode the deploymentMode to set
     */
    void setDeploymentMode(int deploymentMode) 
    {
        this.deploymentMode = deploymentMode;
    }
    
    /**
     * @return the subrights
     */
    public byte[] getSubrights() 
    {
        // Returns the stored array itself, so changes made by the caller alter this parser's
        // subrights.
        return subrights;
    }
    
    /**
     * None of the flags is reset to false before reading, so a second call only adds flags on top
     * of the current ones. The version, deployment mode and subrights are replaced.
     */
    void parseCertificateExtension() throws ASN_Exception 
    {
        // X509Certificate.getExtensionValue returns the value still wrapped in a DER OCTET STRING,
        // which is why parseExtensionValue decodes twice.
        byte[] extensionValue = certificate.getExtensionValue("1.2.840.113583.1.1.7.1");
        parseExtensionValue(extensionValue);
    }
    
    private void parseExtensionValue(byte[] extensionValue) throws ASN_Exception
    {
        // The first decode strips the outer OCTET STRING. Afterwards dataOffset and dataLen locate
        // the inner encoding inside the container's buffer.
        OctetStringContainer octetStringContainer = new OctetStringContainer(0);
        ASN1.berDecode(extensionValue, 0, new ASN1Container[] {octetStringContainer});
        
        // Debug output turns the raw inner encoding bytes into a String using the platform default
        // charset.
        if (debug)
            System.out.println("Outer Octet Container Data: " + 
                               new String(octetStringContainer.data, octetStringContainer.dataOffset, octetStringContainer.dataLen));
        
        // The inner encoding is copied into its own array so the second decode can start at offset
        // 0 rather than at the outer container's offset.
        byte[] subRightExtensionValue = new byte[octetStringContainer.dataLen];
        
        // An empty payload leaves a zero-length array and skips the copy.
        if (subRightExtensionValue.length > 0)
            System.arraycopy(octetStringContainer.data, octetStringContainer.dataOffset, subRightExtensionValue, 0, 
                             octetStringContainer.dataLen);
        
        SequenceContainer seq = new SequenceContainer(0);
        EndContainer endCont = new EndContainer();
        IntegerContainer intcontainer = new IntegerContainer(0);
        BitStringContainer bitcon = new BitStringContainer(0, 12);
        EnumeratedContainer enumCont = new EnumeratedContainer(0);
        
        // The container list must follow the encoded order: a SEQUENCE holding an INTEGER version,
        // a BIT STRING of rights and an ENUMERATED deployment mode, then the end of the sequence.
        // Reordering the array changes which element each container is matched against.
        ASN1.berDecode(subRightExtensionValue, 0, new ASN1Container[] {seq, intcontainer, bitcon, enumCont, endCont});
        
        setVersion(intcontainer.getValueAsInt());
        setDeploymentMode(enumCont.getValueAsInt());
        
        if (debug) {
            System.out.println("Version - " + intcontainer.getValueAsInt());
            System.out.println("Deployment Mode - " + enumCont.getValueAsInt());
        }
        
        // The stored subrights are a separate copy of the bit string bytes, not a view into the
        // decoder buffer.
        byte[] bitString = new byte[bitcon.dataLen];
        
        System.arraycopy(bitcon.data, bitcon.dataOffset, bitString, 0, bitcon.dataLen);
        
        setSubrights(bitString);
        
        // Flags are only switched on here. A clear bit leaves its field at the false default from
        // initialization.
        byte byteOne = bitcon.data[bitcon.dataOffset];
        
        // ASN.1 BIT STRING numbering starts at the most significant bit. Named bit 0 of an octet
        // is therefore tested as position 7 (mask 0x80), and named bit 7 as position 0 (mask
        // 0x01).
        if (hasBit(byteOne, 7)) {
            setFormFillInAndSaveEnabled(true);
        }
        
        if (hasBit(byteOne, 6)) {
            setFormImportExportEnabled(true);
        }
        
        if (hasBit(byteOne, 5)) {
            setFormAddDeleteEnabled(true);
        }
        
        if (hasBit(byteOne, 4)) {
            setSubmitStandaloneEnabled(true);
        }
        
        if (hasBit(byteOne, 3)) {
            setSpawnTemplateEnabled(true);
        }
        
        if (hasBit(byteOne, 2)) {
            setSigningEnabled(true);
        }
        
        if (hasBit(byteOne, 1)) {
            setAnnotModifyEnabled(true);
        }
        
        if (hasBit(byteOne, 0)) {
            setAnnotImportExportEnabled(true);
        }
        
        // The second octet is optional. With a one-octet bit string, the four second-octet flags
        // stay false.
        if (!(bitcon.dataLen > 1)) {
            return;
        }
        
        byte byteTwo = bitcon.data[bitcon.dataOffset + 1];
        
        // Same numbering as the first octet: named bit 0 is the high bit.
        if (hasBit(byteTwo, 7)) {
            setBarcodePlainTextEnabled(true);
        }
        
        if (hasBit(byteTwo, 6)) {
            setAnnotOnlineEnabled(true);
        }
        
        if (hasBit(byteTwo, 5)) {
            setFormOnlineEnabled(true);
        }
        
        if (hasBit(byteTwo, 4)) {
            setEFModifyEnabled(true);
        }
        
    }
    
    /**
     * The value arrives as a sign-extended byte. For pos 0 to 7 only the low eight bits are
     * tested, so the sign does not matter. Example: byte 0x80 becomes int -128 (0xFFFFFF80), and
     * pos 7 gives mask 0x80 and a nonzero result.
     */
    private boolean hasBit(int value, int pos)
    {
        int mask = 1 << pos;
        return (value & mask) != 0;
    }
    
    /**
     * @return the annotImportExportEnabled
     */
    public boolean isAnnotImportExportEnabled() 
    {
        return annotImportExportEnabled;
    }
    
    /**
     * @return the formFillInAndSaveEnabled
     */
    public boolean isFormFillInAndSaveEnabled() 
    {
        return formFillInAndSaveEnabled;
    }
    
    /**
     * @return the formImportExportEnabled
     */
    public boolean isFormImportExportEnabled() 
    {
        return formImportExportEnabled;
    }
    
    /**
     * @return the formAddDeleteEnabled
     */
    public boolean isFormAddDeleteEnabled() 
    {
        return formAddDeleteEnabled;
    }
    
    /**
     * @return the submitStandaloneEnabled
     */
    public boolean isSubmitStandaloneEnabled() 
    {
        return submitStandaloneEnabled;
    }
    
    /**
     * @return the spawnTemplateEnabled
     */
    public boolean isSpawnTemplateEnabled() 
    {
        return spawnTemplateEnabled;
    }
    
    /**
     * @return the signingEnabled
     */
    public boolean isSigningEnabled() 
    {
        return signingEnabled;
    }
    
    /**
     * @return the annotModifyEnabled
     */
    public boolean isAnnotModifyEnabled() 
    {
        return annotModifyEnabled;
    }
    
    /**
     * @return the barcodePlainTextEnabled
     */
    public boolean isBarcodePlainTextEnabled() 
    {
        return barcodePlainTextEnabled;
    }
    
    /**
     * @return the annotOnlineEnabled
     */
    public boolean isAnnotOnlineEnabled() 
    {
        return annotOnlineEnabled;
    }
    
    /**
     * @return the formOnlineEnabled
     */
    public boolean isFormOnlineEnabled() 
    {
        return formOnlineEnabled;
    }
    
    /**
     * @return the efModifyEnabled
     */
    public boolean isEFModifyEnabled() 
    {
        return efModifyEnabled;
    }
    
    /**
     * @param ubCert the ubCert to set
     */
    public void setUbCert(X509Certificate ubCert) 
    {
        // Replacing the certificate does not re-parse, so every getter keeps returning values read
        // from the earlier certificate.
        this.certificate = ubCert;
    }
    
    /**
     * @param formFillandSave the formFillInAndSaveEnabled to set
     */
    void setFormFillInAndSaveEnabled(boolean formFillandSave) 
    {
        this.formFillInAndSaveEnabled = formFillandSave;
    }
    
    /**
     * @param formImportExport the formImportExportEnabled to set
     */
    void setFormImportExportEnabled(boolean formImportExport) 
    {
        this.formImportExportEnabled = formImportExport;
    }
    
    /**
     * @param formAddDelete the formAddDeleteEnabled to set
     */
    void setFormAddDeleteEnabled(boolean formAddDelete) 
    {
        this.formAddDeleteEnabled = formAddDelete;
    }
    
    /**
     * @param submitStandalone the submitStandaloneEnabled to set
     */
    void setSubmitStandaloneEnabled(boolean submitStandalone) 
    {
        this.submitStandaloneEnabled = submitStandalone;
    }
    
    /**
     * @param spawnTemplate the spawnTemplateEnabled to set
     */
    void setSpawnTemplateEnabled(boolean spawnTemplate) 
    {
        this.spawnTemplateEnabled = spawnTemplate;
    }
    
    /**
     * @param signing the signingEnabled to set
     */
    void setSigningEnabled(boolean signing) 
    {
        this.signingEnabled = signing;
    }
    
    /**
     * @param annotModify the annotModifyEnabled to set
     */
    void setAnnotModifyEnabled(boolean annotModify) 
    {
        this.annotModifyEnabled = annotModify;
    }
    
    /**
     * @param annotImportExport the annotImportExportEnabled to set
     */
    void setAnnotImportExportEnabled(boolean annotImportExport) 
    {
        this.annotImportExportEnabled = annotImportExport;
    }
    
    /**
     * @param barcodePlainText the barcodePlainTextEnabled to set
     */
    void setBarcodePlainTextEnabled(boolean barcodePlainText) 
    {
        this.barcodePlainTextEnabled = barcodePlainText;
    }
    
    /**
     * @param annotOnline the annotOnlineEnabled to set
     */
    void setAnnotOnlineEnabled(boolean annotOnline) 
    {
        this.annotOnlineEnabled = annotOnline;
    }
    
    /**
     * @param formOnline the formOnlineEnabled to set
     */
    void setFormOnlineEnabled(boolean formOnline) 
    {
        this.formOnlineEnabled = formOnline;
    }
    
    /**
     * @param efModify the efModifyEnabled to set
     */
    void setEFModifyEnabled(boolean efModify) 
    {
        this.efModifyEnabled = efModify;
    }
    
    /**
     * @param subrights the subrights to set
     */
    void setSubrights(byte[] subrights) 
    {
        this.subrights = subrights;
    }
    
    public void setDebug(boolean debug) 
    {
        this.debug = debug;
    }
    
    /**
     * Prints every field to standard output, one line per flag, in the same order the bits are
     * read.
     */
    public void printCertificateInformation() 
    {
        System.out.println("Version - " + getVersion());
        System.out.println("Deployment Mode - " + getDeploymentMode());
        if (isFormFillInAndSaveEnabled())
            System.out.println("FormFillInAndSave enabled");
        else
            System.out.println("FormFillInAndSave disabled");
        if (isFormImportExportEnabled())
            System.out.println("FormImportExport enabled");
        else
            System.out.println("FormImportExport disabled");
        if (isFormAddDeleteEnabled())
            System.out.println("FormAddDelete enabled");
        else
            System.out.println("FormAddDelete disabled");
        if (isSubmitStandaloneEnabled())
            System.out.println("SubmitStandalone enabled");
        else
            System.out.println("SubmitStandalone disabled");
        if (isSpawnTemplateEnabled())
            System.out.println("SpawnTemplate enabled");
        else
            System.out.println("SpawnTemplate disabled");
        if (isSigningEnabled())
            System.out.println("Signing enabled");
        else
            System.out.println("Signing disabled");
        if (isAnnotModifyEnabled())
            System.out.println("AnnotModify enabled");
        else
            System.out.println("AnnotModify disabled");
        if (isAnnotImportExportEnabled())
            System.out.println("AnnotImportExport enabled");
        else
            System.out.println("AnnotImportExport disabled");
        if (isBarcodePlainTextEnabled())
            System.out.println("Barcode PlainText enabled");
        else
            System.out.println("Barcode PlainText disabled");
        if (isAnnotOnlineEnabled())
            System.out.println("Annot Online enabled");
        else
            System.out.println("Annot Online disabled");
        if (isFormOnlineEnabled())
            System.out.println("Form Online enabled");
        else
            System.out.println("Form Online disabled");
        if (isEFModifyEnabled())
            System.out.println("EFModify enabled");
        else
            System.out.println("EFModify disabled");
    }
}
