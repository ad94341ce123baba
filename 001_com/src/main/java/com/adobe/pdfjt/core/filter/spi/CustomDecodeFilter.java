package com.adobe.pdfjt.core.filter.spi;

import com.adobe.pdfjt.core.filter.FilterParams;

import java.io.InputStream;

/**
 * A plugin filter that decodes PDF stream data by wrapping the encoded input stream in a decoding
 * one.
 */
public interface CustomDecodeFilter extends CustomFilter
{

    /**
     * Decodes data of PDF streams.
     *
     * @param inStream
     *      the stream to be decoded or further processed with other filters
     * @param params
     *      the parameters of this filter in the PDF stream
     * @return the decoded stream
     */
    InputStream decode(InputStream inStream, FilterParams params) throws CustomFilterException;

}
