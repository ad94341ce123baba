package com.adobe.pdfjt.core.filter;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDictionary;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Provides an inflater counting stream wrapper for a TIFF Flate stream.
 */
public class TIFFCountingStreamWrapper
    extends InflaterCountingStreamWrapper
{

    /**
     * Constructs a new wrapper for TIFFInputStream stream.
     *
     * @param source the data on which to perform flate decoding.
     * @param sd Flate filter parameters
     * @throws PDFCosParseException if the parameters cannot be parsed.
     * @throws PDFIOException if an IO error.
     * @throws PDFSecurityException on a security violation.
     */
    public TIFFCountingStreamWrapper(
        final InputStream source, final CosDictionary sd)
    throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        FilterInputStream filterStream;

        // With parameters the TIFFInputStream decodes and mInflater stays null, so getTotalIn()
        // throws and close() skips end().
        if(sd != null) {
            final FilterParams streamParams =
                FilterStream.buildFilterParams(sd);
            filterStream = new TIFFInputStream(source, streamParams);
        } else {
            // Without parameters this is plain inflation, as in the base constructor.
            mInflater = new Inflater();
            filterStream = new InflaterInputStream(source, mInflater);
        }

        // This must be set, since copyData() and close() use it without a null check.
        mFilterStream = filterStream;
    }

    /**
     * Constructs a new wrapper for TIFFInputStream stream.
     *
     * @param source the data on which to perform flate decoding.
     * @param sd Flate filter parameters
     * @throws PDFInvalidParameterException if an illegal data input.
     */
    public TIFFCountingStreamWrapper(
        final InputStream source, final ASDictionary sd)
            throws PDFInvalidParameterException
    {
        FilterInputStream filterStream;

        // Same choice as the CosDictionary constructor, for an ASDictionary source.
        if(sd != null) {
            final FilterParams streamParams =
                FilterStream.buildFilterParams(sd);
            filterStream = new TIFFInputStream(source, streamParams);
        } else {
            mInflater = new Inflater();
            filterStream = new InflaterInputStream(source, mInflater);
        }

        mFilterStream = filterStream;
    }

    /**
     * Return the total number of filtered bytes consumed.
     *
     * @return the total number of filtered bytes consumed.
     */
    public int getTotalIn()
    {
        // Only a null sd sets mInflater, so the count exists only then.
        if(mInflater == null) {
            throw new UnsupportedOperationException(
                "getTotalIn not defined for uncompressed TIFF streams");
        }

        return super.getTotalIn();
    }

}
