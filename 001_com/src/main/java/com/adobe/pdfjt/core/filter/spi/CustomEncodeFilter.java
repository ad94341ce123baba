package com.adobe.pdfjt.core.filter.spi;

import com.adobe.pdfjt.core.filter.FilterParams;

import java.io.OutputStream;

/**
 * A plugin filter that encodes PDF stream data by wrapping an output stream, and may revise the
 * parameters stored with the filter.
 */
public interface CustomEncodeFilter extends CustomFilter
{

    /**
     * Encodes data of PDF streams.
     *
     * @param outStream
     *     the stream to encoded or used as input for the next filter
     * @param params
     *     the parameters of this filter in the PDF filter stream
     * @return the encoded stream
     */
    OutputStream encode(OutputStream outStream, FilterParams params) throws CustomFilterException;

    /**
     * Updates the parameters of this filter.
     *
     * @param params
     *      a list of parameters for the filter
     * @return the updated list of parameters for the filter
     */
    FilterParams updateFilterParams(FilterParams params);

}
