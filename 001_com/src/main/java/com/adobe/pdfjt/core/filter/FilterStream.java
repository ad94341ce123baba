/*
 * Turns PDF stream filter names and their decode-parameter dictionaries into Java stream wrappers
 * for decoding and encoding. buildFilterParams flattens parameter dictionaries into one
 * FilterParams, keyed by the names the filter streams look up; it accepts them as COS objects or
 * as AS objects. applyFilter then picks the wrapper for one filter name. A filter registered in
 * the CustomFilterRegistry always wins; otherwise the built-in input or output stream is used, and
 * Flate is wrapped in a TIFF predictor stream when Predictor is not 1. updateCustomFilterParams
 * passes parameters through the registry before encoding with a custom filter.
 */
package com.adobe.pdfjt.core.filter;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosBoolean;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.filter.spi.CustomFilterException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASBoolean;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class FilterStream
{
    /**
     * Deflater output stream that releases its deflater when closed.
     */
    static class FlateOutputStream2 extends DeflaterOutputStream
    {
        FlateOutputStream2(OutputStream outputstream, Deflater deflater)
        {
            super(outputstream, deflater);
        }

        /**
         * DeflaterOutputStream.close finishes the compressed data and closes the wrapped stream,
         * but it does not end a Deflater that the caller supplied. The Deflater is therefore ended
         * here in finally, which frees its native memory even when finishing or closing throws.
         */
        @Override
        public void close()
            throws IOException
        {
            try
            {
                super.close();
            } finally
            {
                if(def != null)
                    def.end();
            }
        }
    }

    public FilterStream()
    {
    }

    /**
     * Reads a DecodeParms value from the COS layer. A dictionary gives a fresh FilterParams. For
     * an array, every dictionary element is read into one shared FilterParams and other elements
     * such as nulls are skipped. Any other object, including null, returns null, so the caller
     * sees no parameters.
     */
    public static FilterParams buildFilterParams(CosObject cosobject)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        FilterParams filterparams = null;
        if(cosobject instanceof CosDictionary)
        {
            filterparams = readCosParams(new FilterParams(), (CosDictionary)cosobject);
        } else
        if(cosobject instanceof CosArray)
        {
            filterparams = new FilterParams();
            // Example: an array [null, <</Predictor 12>>] skips the null and yields params holding
            // only Predictor 12.
            for(int i = 0; i < ((CosArray)cosobject).size(); i++)
            {
                CosObject cosobject1 = ((CosArray)cosobject).get(i);
                if(cosobject1 instanceof CosDictionary)
                    filterparams = readCosParams(filterparams, (CosDictionary)cosobject1);
            }

        }
        return filterparams;
    }

    /**
     * Same flattening as the COS overload, but for AS objects; readASParams has no ColorTransform,
     * ColorSpace or JBIG2Globals handling. Input that is neither a dictionary nor an array returns
     * null.
     */
    public static FilterParams buildFilterParams(ASObject asobject)
        throws PDFInvalidParameterException
    {
        FilterParams filterparams = null;
        if(asobject instanceof ASDictionary)
        {
            filterparams = readASParams(new FilterParams(), (ASDictionary)asobject);
        } else
        if(asobject instanceof ASArray)
        {
            filterparams = new FilterParams();
            for(int i = 0; i < ((ASArray)asobject).size(); i++)
            {
                ASObject asobject1 = ((ASArray)asobject).get(i);
                if(asobject1 instanceof ASDictionary)
                    filterparams = readASParams(filterparams, (ASDictionary)asobject1);
            }

        }
        return filterparams;
    }

    /**
     * Copies each recognised entry present in the dictionary into filterparams and returns that
     * same object. Absent entries leave the object untouched, so values from earlier array
     * elements survive. Numbers and booleans are unwrapped from their COS types; an entry of
     * another type makes the cast throw ClassCastException.
     */
    private static FilterParams readCosParams(FilterParams filterparams, CosDictionary cosdictionary)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject cosobject = cosdictionary.get(ASName.k_Predictor);
        if(cosobject != null)
            filterparams.put("Predictor", ((CosNumeric)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_Columns);
        if(cosobject != null)
            filterparams.put("Columns", ((CosNumeric)cosobject).getValue());
        // Colors is stored under the key Components; likewise EndOfLine becomes DoEOL,
        // EncodedByteAlign becomes ByteAlign and EndOfBlock becomes DoRTC, so lookups must use the
        // stored key rather than the PDF name.
        cosobject = cosdictionary.get(ASName.k_Colors);
        if(cosobject != null)
            filterparams.put("Components", ((CosNumeric)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_ColorTransform);
        if(cosobject != null)
            filterparams.put("ColorTransform", ((CosNumeric)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_EarlyChange);
        if(cosobject != null)
            filterparams.put("EarlyChange", ((CosNumeric)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_K);
        if(cosobject != null)
            filterparams.put("K", ((CosNumeric)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_EndOfLine);
        if(cosobject != null)
            filterparams.put("DoEOL", ((CosBoolean)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_EncodedByteAlign);
        if(cosobject != null)
            filterparams.put("ByteAlign", ((CosBoolean)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_Rows);
        if(cosobject != null)
            filterparams.put("Rows", ((CosNumeric)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_EndOfBlock);
        if(cosobject != null)
            filterparams.put("DoRTC", ((CosBoolean)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_BlackIs1);
        if(cosobject != null)
            filterparams.put("BlackIs1", ((CosBoolean)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_DamagedRowsBeforeError);
        if(cosobject != null)
            filterparams.put("DamagedRowsBeforeError", ((CosNumeric)cosobject).getValue());
        cosobject = cosdictionary.get(ASName.k_BitsPerComponent);
        if(cosobject != null)
            filterparams.put("BitsPerComponent", ((CosNumeric)cosobject).getValue());
        // ColorSpace is stored as the unconverted CosObject, unlike every other entry.
        cosobject = cosdictionary.get(ASName.k_ColorSpace);
        if(cosobject != null)
            filterparams.put("ColorSpace", cosobject);
        // JBIG2Globals is read only when it is a stream, and then its decoded bytes are stored as
        // a byte array; a value of any other type is ignored.
        cosobject = cosdictionary.get(ASName.k_JBIG2Globals);
        if(cosobject instanceof CosStream)
        {
            InputByteStream inputbytestream = null;
            try
            {
                try
                {
                    inputbytestream = ((CosStream)cosobject).getStreamDecoded();
                    long l = inputbytestream.length();
                    // Array sizes are ints, so a negative length or one above Integer.MAX_VALUE is
                    // rejected before the cast. A 3 GB length, for example, is refused here rather
                    // than wrapping to a negative size.
                    if(l < 0L || l > Integer.MAX_VALUE)
                        throw new IOException("Invalid JBIG2Globals stream length: " + l);
                    byte abyte0[] = new byte[(int)l];
                    inputbytestream.read(abyte0);
                    filterparams.put("JBIG2Globals", abyte0);
                } finally
                {
                    // Closing in finally releases the decoded stream whether reading succeeds or
                    // fails. An IOException from reading or closing is rethrown below as
                    // PDFIOException.
                    if(inputbytestream != null)
                        inputbytestream.close();
                }
            }
            catch(IOException ioexception)
            {
                throw new PDFIOException(ioexception);
            }
        }
        return filterparams;
    }

    /**
     * AS-side counterpart of readCosParams: numbers are taken with intValue, booleans with isTrue,
     * and the same key renamings apply.
     */
    private static FilterParams readASParams(FilterParams filterparams, ASDictionary asdictionary)
        throws PDFInvalidParameterException
    {
        try
        {
            ASNumber asnumber = asdictionary.getNumber(ASName.k_Predictor);
            if(asnumber != null)
                filterparams.put("Predictor", asnumber.intValue());
            asnumber = asdictionary.getNumber(ASName.k_Columns);
            if(asnumber != null)
                filterparams.put("Columns", asnumber.intValue());
            asnumber = asdictionary.getNumber(ASName.k_Colors);
            if(asnumber != null)
                filterparams.put("Components", asnumber.intValue());
            asnumber = asdictionary.getNumber(ASName.k_EarlyChange);
            if(asnumber != null)
                filterparams.put("EarlyChange", asnumber.intValue());
            asnumber = asdictionary.getNumber(ASName.k_K);
            if(asnumber != null)
                filterparams.put("K", asnumber.intValue());
            ASBoolean asboolean = asdictionary.getBoolean(ASName.k_EndOfLine);
            if(asboolean != null)
                filterparams.put("DoEOL", asboolean.isTrue());
            asboolean = asdictionary.getBoolean(ASName.k_EncodedByteAlign);
            if(asboolean != null)
                filterparams.put("ByteAlign", asboolean.isTrue());
            asnumber = asdictionary.getNumber(ASName.k_Rows);
            if(asnumber != null)
                filterparams.put("Rows", asnumber.intValue());
            asboolean = asdictionary.getBoolean(ASName.k_EndOfBlock);
            if(asboolean != null)
                filterparams.put("DoRTC", asboolean.isTrue());
            asboolean = asdictionary.getBoolean(ASName.k_BlackIs1);
            if(asboolean != null)
                filterparams.put("BlackIs1", asboolean.isTrue());
            asnumber = asdictionary.getNumber(ASName.k_DamagedRowsBeforeError);
            if(asnumber != null)
                filterparams.put("DamagedRowsBeforeError", asnumber.intValue());
            asnumber = asdictionary.getNumber(ASName.k_BitsPerComponent);
            if(asnumber != null)
                filterparams.put("BitsPerComponent", asnumber.intValue());
        }
        catch(PDFUnableToCompleteOperationException pdfunabletocompleteoperationexception)
        {
            // Any lookup failure rejects the whole dictionary. Entries read before the failure
            // still remain in the filterparams object the caller passed in.
            throw new PDFInvalidParameterException("Invalid decode paramaters dictionary", pdfunabletocompleteoperationexception);
        }
        return filterparams;
    }

    /**
     * Wraps inputstream with the decoder for one filter name and returns the wrapper, from which
     * decoded bytes are read. Both full and abbreviated names are accepted, for example
     * FlateDecode and Fl.
     */
    public static InputStream applyFilter(InputStream inputstream, ASName asname, FilterParams filterparams, CustomFilterRegistry customfilterregistry)
        throws PDFCosParseException, IOException
    {
        try
        {
            // The registry is consulted first, so a registered decoder replaces the built-in one
            // for the same name. A failure inside the registry is rethrown as PDFCosParseException
            // carrying the filter name.
            if(customfilterregistry != null && customfilterregistry.isDecodeFilterRegistered(asname))
                return customfilterregistry.decode(asname, inputstream, filterparams);
        }
        catch(CustomFilterException customfilterexception)
        {
            PDFCosParseException pdfcosparseexception = new PDFCosParseException("Unable to use filter registry to decode stream that uses " + asname, customfilterexception);
            throw pdfcosparseexception;
        }
        if(asname.equals(ASName.k_FlateDecode) || asname.equals(ASName.k_Fl))
        {
            // skip the zlib header; the raw deflate data follows
            inputstream.skip(2L);
            // Inflater(true) expects raw deflate data without a zlib header, which is why the two
            // header bytes are skipped first, and it does not check the Adler-32 trailer.
            // InflaterInputStream does not end a caller-supplied Inflater, so the close override
            // ends it in finally.
            InflaterInputStream inflaterinputstream = new InflaterInputStream(inputstream, new Inflater(true)) {
                @Override
                public void close()
                    throws IOException
                {
                    try
                    {
                        super.close();
                    } finally
                    {
                        inf.end();
                    }
                }
            };
            // A Predictor other than 1 wraps the inflated data in TIFFInputStream with the same
            // params; a missing Predictor or the value 1 returns the inflated data as is. The
            // value must be stored as an Integer, or the cast throws ClassCastException.
            if(filterparams != null && filterparams.containsKey("Predictor") && ((Integer)filterparams.get("Predictor")).intValue() != 1)
                return new TIFFInputStream(inflaterinputstream, filterparams);
            else
                return inflaterinputstream;
        }
        if(asname.equals(ASName.k_ASCII85Decode) || asname.equals(ASName.k_A85))
            return new ASCII85InputStream(inputstream, filterparams);
        if(asname.equals(ASName.k_ASCIIHexDecode) || asname.equals(ASName.k_AHx))
            return new ASCIIHexInputStream(inputstream, filterparams);
        if(asname.equals(ASName.k_LZWDecode) || asname.equals(ASName.k_LZW))
            return new LZWInputStream(inputstream, filterparams);
        // Crypt returns the input stream unchanged, with no decoder applied.
        if(asname.equals(ASName.k_Crypt))
            return inputstream;
        if(asname.equals(ASName.k_CCITTFaxDecode) || asname.equals(ASName.k_CCF))
            return new CCITTFaxInputStream(inputstream, filterparams);
        if(asname.equals(ASName.k_DCTDecode) || asname.equals(ASName.k_DCT))
            return new DCTInputStream(inputstream, filterparams);
        // A name not matched here and not handled by the registry ends in PDFCosParseException
        // naming the filter.
        if(asname.equals(ASName.k_RunLengthDecode) || asname.equals(ASName.k_RL))
            return new RunLengthInputStream(inputstream, filterparams);
        else
            throw new PDFCosParseException("Undefined filter - " + asname.asString(true));
    }

    /**
     * Encoding counterpart: returns an OutputStream that encodes the bytes written to it into
     * outputstream, using the same registry-first order and the same name matching.
     */
    public static OutputStream applyFilter(OutputStream outputstream, ASName asname, FilterParams filterparams, CustomFilterRegistry customfilterregistry)
        throws PDFCosParseException
    {
        try
        {
            if(customfilterregistry != null && customfilterregistry.isEncodeFilterRegistered(asname))
                return customfilterregistry.encode(asname, outputstream, filterparams);
        }
        catch(CustomFilterException customfilterexception)
        {
            PDFCosParseException pdfcosparseexception = new PDFCosParseException("Unable to use filter registry to encode stream that uses " + asname, customfilterexception);
            throw pdfcosparseexception;
        }
        if(asname.equals(ASName.k_FlateDecode) || asname.equals(ASName.k_Fl))
        {
            // Deflater(9) uses the highest compression level. Unlike the decoder's Inflater(true),
            // it writes a zlib header and Adler-32 trailer, which matches the decode path skipping
            // two header bytes. The final compressed bytes are written only when the stream is
            // closed.
            FlateOutputStream2 flateoutputstream2 = new FlateOutputStream2(outputstream, new Deflater(9));
            if(filterparams != null && filterparams.containsKey("Predictor") && ((Integer)filterparams.get("Predictor")).intValue() != 1)
                return new TIFFOutputStream(flateoutputstream2, filterparams);
            else
                return flateoutputstream2;
        }
        if(asname.equals(ASName.k_ASCII85Decode) || asname.equals(ASName.k_A85))
            return new ASCII85OutputStream(outputstream, filterparams);
        if(asname.equals(ASName.k_ASCIIHexDecode) || asname.equals(ASName.k_AHx))
            return new ASCIIHexOutputStream(outputstream, filterparams);
        if(asname.equals(ASName.k_LZWDecode) || asname.equals(ASName.k_LZW))
            return new LZWOutputStream(outputstream, filterparams);
        if(asname.equals(ASName.k_RunLengthDecode) || asname.equals(ASName.k_RL))
            return new RunLengthOutputStream(outputstream);
        if(asname.equals(ASName.k_CCITTFaxDecode) || asname.equals(ASName.k_CCF))
            return new CCITTFaxOutputStream(outputstream, filterparams);
        if(asname.equals(ASName.k_DCTDecode) || asname.equals(ASName.k_DCT))
            return new DCTOutputStream(outputstream, filterparams);
        if(asname.equals(ASName.k_Crypt))
            return outputstream;
        else
            throw new PDFCosParseException("Undefined filter - " + asname.asString(true));
    }

    /**
     * Same as the four-argument form without a registry, so only built-in decoders apply.
     */
    public static InputStream applyFilter(InputStream inputstream, ASName asname, FilterParams filterparams)
        throws PDFCosParseException, IOException
    {
        return applyFilter(inputstream, asname, filterparams, null);
    }

    /**
     * Same as the four-argument form without a registry, so only built-in encoders apply.
     */
    public static OutputStream applyFilter(OutputStream outputstream, ASName asname, FilterParams filterparams)
        throws PDFCosParseException
    {
        return applyFilter(outputstream, asname, filterparams, null);
    }

    /**
     * Lets a registered custom encoder rewrite a stream's decode parameters before encoding. The
     * parameters are flattened with buildFilterParams, passed to updateFilterParams, and converted
     * back into a COS object in the same document as cosobject. Without a registry, or for a name
     * with no registered encoder, cosobject is returned unchanged.
     */
    public static CosObject updateCustomFilterParams(ASName asname, CosObject cosobject, CustomFilterRegistry customfilterregistry)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if(customfilterregistry != null && customfilterregistry.isEncodeFilterRegistered(asname))
        {
            FilterParams filterparams = customfilterregistry.updateFilterParams(asname, buildFilterParams(cosobject));
            // A null result from the registry is passed on as null, meaning no parameters.
            if(filterparams == null)
                return null;
            CosObject cosobject1 = filterparams.toCosObject(cosobject.getDocument());
            return cosobject1;
        } else
        {
            return cosobject;
        }
    }

    /**
     * AS form of the same update; the registry's result is converted with toASDictionary rather
     * than being bound to a document.
     */
    public static ASDictionary updateCustomFilterParams(ASName asname, ASDictionary asdictionary, CustomFilterRegistry customfilterregistry)
        throws PDFInvalidParameterException
    {
        if(customfilterregistry != null && customfilterregistry.isEncodeFilterRegistered(asname))
        {
            FilterParams filterparams = customfilterregistry.updateFilterParams(asname, buildFilterParams(asdictionary));
            if(filterparams == null)
                return null;
            ASDictionary asdictionary1 = filterparams.toASDictionary();
            return asdictionary1;
        } else
        {
            return asdictionary;
        }
    }

}
