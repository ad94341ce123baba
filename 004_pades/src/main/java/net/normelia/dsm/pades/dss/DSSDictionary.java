package net.normelia.dsm.pades.dss;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.normelia.dsm.DSMException;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.util.Hex;
import org.bouncycastle.cert.CertException;

/**
 * Adds, reads and removes the Document Security Store (DSS) dictionary of a PDF, which holds
 * certificates, CRLs and OCSP responses, optionally referenced per signature through a VRI dictionary.
 */
public class DSSDictionary {
    // This enum defines elemental names used in DSS type of a PDF
    public enum DSS_DATA_TYPE {DSS, VRI, Certs, OCSPs, CRLs}

    /**
     * This method adds a Document Security Store (DSS) to a PDF file
     *
     * @param pdfFile the PDF document
     * @param certificates encoded certificates, may be null
     * @param crls encoded CRLs, may be null
     * @param ocspResponses encoded OCSP responses, may be null
     * @param signatureByte signature value used to key the VRI entry, may be null
     * @return the incrementally saved document
     * @throws IOException
     */
    public ByteArrayOutputStream addDssDictionary(byte[] pdfFile, Iterable<byte[]> certificates, Iterable<byte[]> crls, Iterable<byte[]> ocspResponses, byte[] signatureByte) throws IOException, CertException, NoSuchAlgorithmException {
        // The parsed document is buffered in temporary files rather than on the heap. Closing a
        // ByteArrayOutputStream has no effect, so the returned stream still holds the saved bytes
        // after the try block ends.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(); ByteArrayInputStream stream = new ByteArrayInputStream(pdfFile);
             PDDocument pdDocument = PDDocument.load(stream, MemoryUsageSetting.setupTempFileOnly());) {
            COSDictionary cosDictionary = pdDocument.getDocumentCatalog().getCOSObject();
            // setItem replaces any DSS already in the catalog, so its old certificates, CRLs and
            // OCSP responses are not merged in.
            cosDictionary.setItem(DSS_DATA_TYPE.DSS.toString(), createDssDictionary(pdfFile, certificates, crls, ocspResponses, signatureByte));
            // The catalog must be flagged as changed; an incremental save writes only flagged
            // objects and appends them after the existing bytes.
            cosDictionary.setNeedToBeUpdated(true);
            pdDocument.saveIncremental(baos);
            return baos;
        }
    }

    /**
     * This method creates a PDF DSS Dictionary with the following structure
     * <p/>
     * &lt;&lt;/Type /DSS /Certs [...] /CRLs [...] /OCSPs [...]
     * /VRI &lt;&lt;/&lt;upper case hex SHA-1 of signature&gt;
     * &lt;&lt;/Certs [...] /CRLs [...] /OCSPs [...]&gt;&gt;&gt;&gt;&gt;&gt;
     */
    private COSDictionary createDssDictionary(byte[] pdfFile, Iterable<byte[]> certificates, Iterable<byte[]> crls, Iterable<byte[]> ocspResponses, byte[] signatureByte) throws IOException, NoSuchAlgorithmException {
        COSDictionary dssDictionary = new COSDictionary();
        // The flag is needed for the same reason, so that the incremental save writes the new
        // dictionary.
        dssDictionary.setNeedToBeUpdated(true);
        dssDictionary.setName(COSName.TYPE, DSS_DATA_TYPE.DSS.toString());
        COSDictionary vriDictionary = new COSDictionary();
        COSDictionary sigVriDictionary = new COSDictionary();
        // The VRI dictionary is written inline inside the DSS rather than as a separate indirect
        // object.
        vriDictionary.setDirect(true);

        if (certificates != null) {
            dssDictionary.setItem(DSS_DATA_TYPE.Certs.toString(), createArray(certificates));
            // createArray runs twice for each kind, so the DSS and the VRI entry get separate
            // streams with the same bytes. For example, 3 certificates are written as 6 streams.
            sigVriDictionary.setItem(DSS_DATA_TYPE.Certs.toString(), createArray(certificates));
        }
        if (crls != null) {
            dssDictionary.setItem(DSS_DATA_TYPE.CRLs.toString(), createArray(crls));
            sigVriDictionary.setItem(DSS_DATA_TYPE.CRLs.toString(), createArray(crls));
        }
        if (ocspResponses != null) {
            dssDictionary.setItem(DSS_DATA_TYPE.OCSPs.toString(), createArray(ocspResponses));
            sigVriDictionary.setItem(DSS_DATA_TYPE.OCSPs.toString(), createArray(ocspResponses));
        }

        // Without a signature value no VRI is added, and the per-signature dictionary built above
        // is dropped.
        if (signatureByte != null) {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] thedigest = md.digest(signatureByte);
            // The key is the 20-byte SHA-1 digest written as 40 upper case hex characters.
            String hexHash = Hex.getString(thedigest).toUpperCase();
            vriDictionary.setItem(hexHash, sigVriDictionary);
            dssDictionary.setItem(DSS_DATA_TYPE.VRI.toString(), vriDictionary);
        }

        return dssDictionary;
    }

    /**
     * This method removes the VRI and DSS entries from the catalog of a Pdf File
     *
     * @param pdfFile the PDF document
     * @return the saved document
     * @throws IOException
     */
    public ByteArrayOutputStream removeRevocationInformation(byte[] pdfFile) throws IOException {
        // This is a full save, not an incremental one, so the whole document is rewritten.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(); ByteArrayInputStream stream = new ByteArrayInputStream(pdfFile);
             PDDocument pdDocument = PDDocument.load(stream, MemoryUsageSetting.setupTempFileOnly());) {
            // This looks for VRI directly in the catalog. The VRI written by this class sits
            // inside the DSS and is removed along with it.
            removeDictionaryObject(pdDocument, DSS_DATA_TYPE.VRI);
            removeDictionaryObject(pdDocument, DSS_DATA_TYPE.DSS);
            pdDocument.save(baos);
            return baos;
        }
    }

    private void removeDictionaryObject(PDDocument pdDocument, DSS_DATA_TYPE dataType) {
        PDDocumentCatalog catalog = pdDocument.getDocumentCatalog();
        COSDictionary catalogDictionary = catalog.getCOSObject();
        // The cast throws ClassCastException if the entry is present but is not a dictionary.
        COSDictionary objectDictionary = (COSDictionary) catalogDictionary.getDictionaryObject(dataType.toString());
        if (objectDictionary != null) {
            catalogDictionary.removeItem(COSName.getPDFName(dataType.toString()));
        }
    }

    private COSArray createArray(Iterable<byte[]> datas) throws IOException {
        COSArray array = new COSArray();
        array.setNeedToBeUpdated(true);
        // A null input gives an empty array.
        if (datas != null) {
            for (byte[] data : datas) {
                array.add(createStream(data));
            }
        }
        return array;
    }

    private COSStream createStream(byte[] data) throws IOException {
        COSStream stream = new COSStream();
        // The data is written with no filter, so it is stored uncompressed.
        try (OutputStream unfilteredStream = stream.createOutputStream()) {
            unfilteredStream.write(data);
            unfilteredStream.flush();
        }
        return stream;
    }

    /**
     * Returns the decoded streams of one DSS array. Only Certs, CRLs and OCSPs name arrays; DSS or
     * VRI would fail the COSArray cast.
     */
    public List<byte[]> getDSSEmbeddedData(byte[] pdfFile, DSS_DATA_TYPE dataType) throws DSMException {
        List<byte[]> dssRevocationDataList = new ArrayList<>();
        try {
            try (ByteArrayInputStream stream = new ByteArrayInputStream(pdfFile);
                    PDDocument pdDocument = PDDocument.load(stream, MemoryUsageSetting.setupTempFileOnly());) {
                String dssElementName = dataType.toString();
                COSDictionary catalogDictionary = pdDocument.getDocumentCatalog().getCOSObject();
                // If the catalog has no DSS, this is null and the next line throws
                // NullPointerException, which is caught below and turned into an empty list.
                COSDictionary dssDictionary = (COSDictionary) catalogDictionary
                        .getDictionaryObject(DSS_DATA_TYPE.DSS.toString());

                // We can get the type of elements to return from ENUM DSS_DATA_TYPES
                COSArray dssElementArray = (COSArray) dssDictionary.getDictionaryObject(dssElementName);

                // The result is null when the DSS lacks this entry, and the list stays empty.
                if (dssElementArray instanceof COSArray) {
                    for (COSBase individualElement : dssElementArray) {
                        // Elements must be indirect references; entries that are not streams are
                        // skipped.
                        COSObject individualCosObj = (COSObject) individualElement;
                        if (individualCosObj.getObject() instanceof COSStream) {
                            COSStream elementStream = (COSStream) individualCosObj.getObject();
                            byte[] elementBytes = IOUtils.toByteArray(elementStream.createInputStream());
                            dssRevocationDataList.add(elementBytes);
                        }
                    }
                }
                return dssRevocationDataList;
            }
        } catch (NullPointerException e) {
            return dssRevocationDataList; // No DSS dictionary found. Return an empty list.
        } catch (IOException e) {
            throw new DSMException(e);
        }
    }
}
