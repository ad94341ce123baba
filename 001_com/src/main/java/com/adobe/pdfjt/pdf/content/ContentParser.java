/*
 * Reads a page content stream one instruction at a time, gathering operand tokens from a
 * ContentTokenizer on an operand stack until an operator token arrives, then packaging both into
 * an Instruction. The tokenizer and the inline-image reader share one InputByteStream. When the ID
 * operator appears, readInlineImage works out how long the raw image data is from the image
 * dictionary and its first filter. It returns those bytes as a slice and leaves the stream where
 * the tokenizer should resume. Inline image color space names are resolved against the resources
 * dictionary to count color components. A sub-parser can continue from the current position over a
 * slice of the same bytes.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.filter.CCITTFaxInputStream;
import com.adobe.pdfjt.core.filter.DCTInputStream;
import com.adobe.pdfjt.core.filter.DecodeInputStream;
import com.adobe.pdfjt.core.filter.FilterParams;
import com.adobe.pdfjt.core.filter.FilterStream;
import com.adobe.pdfjt.core.filter.InflaterCountingStreamWrapper;
import com.adobe.pdfjt.core.filter.LZWInputStream;
import com.adobe.pdfjt.core.filter.RunLengthInputStream;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.pdf.document.PDFContents;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

class ContentParser
{
    /**
     * Content bytes. The tokenizer reads from this stream, and readInlineImage reads, seeks and
     * ungets it directly, so both share one read position.
     */
    private InputByteStream stream;
    /**
     * Operands gathered since the last operator. Each Instruction receives the current stack,
     * which is then replaced by a new one rather than cleared in place.
     */
    private OperandStack operands;
    /**
     * Within this class it is only handed on to sub-parsers.
     */
    private CosDocument cosDocument;
    /**
     * Used only to resolve named color spaces of inline images. It may be null, in which case any
     * color space name other than the device gray, RGB and CMYK names is rejected.
     */
    private CosDictionary resources;
    private ContentTokenizer lexer;

    /**
     * Same as the three-argument constructor with no name cache, so the tokenizer receives null
     * for it.
     */
    ContentParser(PDFContents contents, CosDictionary resources) throws PDFInvalidDocumentException, 
                                                                   PDFIOException, 
                                                                   PDFSecurityException
    {
        this(contents, resources, null);
    }

    /**
     * Takes the content bytes from the contents object and the COS document from its PDF document.
     * The optional name cache goes straight to the tokenizer.
     */
    ContentParser(PDFContents contents, 
                  CosDictionary resources, 
                  HashSet<ASName> nameCache) throws PDFInvalidDocumentException, 
                                                 PDFIOException, 
                                                 PDFSecurityException
    {
        this.stream = contents.getContents();
        this.operands = new OperandStack();
        this.resources = resources;
        this.cosDocument = contents.getPDFDocument().getCosDocument();

        this.lexer = new ContentTokenizer(this.stream, nameCache);
    }

    /**
     * Used by createSubParser. It wraps an existing stream slice with a fresh operand stack and a
     * tokenizer that has no name cache.
     */
    private ContentParser(InputByteStream stream, 
                          CosDictionary resources,
                          CosDocument cosDoc)
    {
        this.operands = new OperandStack();
        this.stream = stream;
        this.resources = resources;
        this.cosDocument = cosDoc;

        this.lexer = new ContentTokenizer(this.stream, null);
    }

    /**
     * Builds a parser over the bytes from the current read position to the end, so the nested
     * parse starts exactly where this one stands. Example: at position 120 of a 500-byte stream,
     * the slice covers 380 bytes. Resources and document are shared with the new parser. An
     * IOException from getPosition, length or slice becomes a PDFIOException.
     */
    ContentParser createSubParser() throws PDFIOException
    {
        try {
            long position = this.stream.getPosition();

            return new ContentParser(
                        this.stream.slice(position,
                                                  this.stream.length() - position),
                resources,
                cosDocument);
        }
        catch (IOException ioe) {
            throw new PDFIOException("Could not slice ContentParser", ioe);
        }
    }

    /**
     * Closes the shared content stream, after which neither the tokenizer nor readInlineImage can
     * read further.
     */
    void close() throws IOException
    {
        this.stream.close();
    }

    /**
     * Returns the next operator together with every operand that came before it since the previous
     * operator. Returns null once the tokenizer runs out of tokens.
     */
    Instruction nextInstruction() throws PDFParseException, 
                                         PDFIOException, 
                                         PDFSecurityException, 
                                         PDFInvalidDocumentException 
    {
        Instruction instruction = null;
        ASDictionary dict = null;

        for (;;) {
            Token token = this.lexer.nextToken();

            // Operands still on the stack when the tokens run out are dropped with the null
            // return.
            if (token == null) {
                return null;
            }
            
            if (token.getType() == TokenType.OPERATOR) {
                // For ID, the operands collected since BI are the inline image's key/value pairs.
                // The raw image bytes are then read straight from the shared stream, leaving it
                // positioned after the image data for the tokenizer.
                if (token.getValue() == ASName.k_ID) {
                    dict = this.operands.stackToImageDictionary();
                    
                    InputByteStream iStream = null;

                    // Parameter, I/O and incomplete-operation failures while sizing the image are
                    // all reported as invalid content.
                    try {
                        iStream = readInlineImage(dict);
                    }
                    catch(PDFInvalidParameterException ipe) {
                        throw new PDFInvalidContentException(ipe);
                    }
                    catch (PDFIOException e) {
                        throw new PDFInvalidContentException(e);
                    } catch (PDFUnableToCompleteOperationException e) {
                        throw new PDFInvalidContentException(e);
                    }

                    // The image slice is pushed as an operand, so the ID instruction carries it to
                    // the consumer.
                    this.operands.pushInputByteStream(iStream);
                }

                // The old stack goes to the Instruction and a fresh one takes its place, so later
                // tokens never alter an Instruction already returned.
                instruction = new Instruction(this.operands, (ASName) token.getValue());
                this.operands = new OperandStack();
                    
                return instruction;
            }
            else if (token.getType() == TokenType.OPERAND) {
                this.operands.push(token.getValue());
            }
            else {
                // Any token type other than OPERATOR or OPERAND is rejected.
                throw new PDFInvalidContentException("unrecognized token");
            }
        }
    }

    /**
     * Maps an LZW, RunLength, CCITTFax or DCT filter name, abbreviated or full, to its decoding
     * stream. Any other name gives null.
     */
    private DecodeInputStream createFilterStream(InputStream iStream, 
                                                 ASName filter,
                                                 FilterParams params)
    {
        if (filter == ASName.k_LZW || filter == ASName.k_LZWDecode) {
            return new LZWInputStream(iStream, params);
        }
        else if (filter == ASName.k_RL ||
                 filter == ASName.k_RunLengthDecode) {
            return new RunLengthInputStream(iStream, params);
        }
        else if (filter == ASName.k_CCF ||
                 filter == ASName.k_CCITTFaxDecode) {
            return new CCITTFaxInputStream(iStream, params);
        }
        else if (filter == ASName.k_DCT ||
                 filter == ASName.k_DCTDecode) {
            return new DCTInputStream(iStream, params);
        }
        else {
            return null;
        }
    }
    
    /**
     * Finds where inline image data ends and returns those bytes as a slice of the content stream,
     * starting after the ID operator. Without a filter, the length comes from the image size. With
     * a filter, it comes from scanning for the filter's end marker or from running the decoder and
     * counting the input it consumed. Dictionary keys are accepted in abbreviated or full form,
     * with the short form checked first. Any IOException is rethrown as PDFIOException.
     */
    @SuppressWarnings("resource")
    private InputByteStream readInlineImage(ASDictionary dict) throws PDFIOException, 
                                                                      PDFParseException, 
                                                                      PDFSecurityException, 
                                                                      PDFUnableToCompleteOperationException, 
                                                                      PDFInvalidParameterException, 
                                                                      PDFInvalidDocumentException
    {
        try {
            ASArray filters = null;
            byte b1;
            byte b2;

            long startOffset = 0;
            long streamLength = 0;

            long imageDataLength = 0;
            long imageWidth = 0;
            long imageHeight = 0;
            int bitsPerComponent = 0;
            int colorComponents = 0;

            // Whether one whitespace byte after ID is consumed before the data starts. It is
            // cleared below for the ASCII filters.
            boolean needTerminateToken = true;

            boolean isImageMask = false;
            ASObject colorSpace = null;

            // IM is tried before ImageMask. A mask always has one 1-bit component, so BPC and CS
            // are not read for it.
            if (dict.containsKey(ASName.k_IM)) {
                isImageMask = dict.getBoolean(ASName.k_IM).isTrue();
            }
            else if (dict.containsKey(ASName.k_ImageMask)) {
                isImageMask = dict.getBoolean(ASName.k_ImageMask).isTrue();
            }

            if (isImageMask == true) {
                bitsPerComponent = 1;
                colorComponents = 1;
            }
            else {
                // BPC and CS are required for any image that is not a mask, and a missing entry
                // throws.
                if (dict.containsKey(ASName.k_BPC)) {
                    bitsPerComponent = dict.getNumber(ASName.k_BPC).intValue();
                }
                else if (dict.containsKey(ASName.k_BitsPerComponent) ){
                    bitsPerComponent = dict.getNumber(ASName.k_BitsPerComponent).intValue();
                }
                else {
                    throw new PDFInvalidContentException("Image dictionary did not contain required BPC entry");
                }  

                if (dict.containsKey(ASName.k_CS)) {
                    colorSpace = dict.get(ASName.k_CS);
                }
                else if (dict.containsKey(ASName.k_ColorSpace)) {
                    colorSpace = dict.get(ASName.k_ColorSpace);
                }
                else {
                    throw new PDFInvalidContentException("Image dictionary did not contain required CS entry");
                }

                // Device gray, RGB and CMYK names map directly, for example /CS /RGB gives 3
                // without a lookup. Any other name must be a key in the resources dictionary given
                // at construction. That key's value, an array or a name, is then counted.
                if (colorSpace instanceof ASName) {
                    if (colorSpace == ASName.k_G || 
                            colorSpace == ASName.k_DeviceGray) {
                        colorComponents = 1;
                    }
                    else if (colorSpace == ASName.k_RGB || 
                             colorSpace == ASName.k_DeviceRGB) {
                        colorComponents = 3;
                    }
                    else if (colorSpace == ASName.k_CMYK || 
                             colorSpace == ASName.k_DeviceCMYK) {
                        colorComponents = 4;
                    }
                    else {
                        if (this.resources != null) {
                            if (this.resources.get((ASName) colorSpace) != null) {
                                CosObject cosColorSpace = this.resources.get((ASName) colorSpace);
                                // type 5 is an array, type 3 a name
                                if (cosColorSpace.getType() == CosObject.t_Array) {
                                    colorComponents = 
                                        colorComponentsForCosArray((CosArray)cosColorSpace);
                                }
                                else if (cosColorSpace.getType() == CosObject.t_Name) {
                                    colorComponents = 
                                            colorComponentsForName(((CosName) cosColorSpace).nameValue());
                                }
                                else {
                                    throw new PDFInvalidContentException("Image dictionary contained unknown CS type");
                                }
                            }
                            else {
                                throw new PDFInvalidContentException("Image dictionary contained unknown CS type");
                            }
                        }
                        else {
                            throw new PDFInvalidContentException("Image dictionary contained unknown CS type");
                        }
                    }
                }
                else if (colorSpace instanceof ASArray) {
                    colorComponents = 
                                    colorComponentsForArray((ASArray)colorSpace);
                }
                else {
                    throw new PDFInvalidContentException("Image dictionary contained unknown CS type");
                }
            }

            // W and H, or Width and Height, are required. They are read as long values, so the
            // zero test and the byte count below use long arithmetic.
            if (dict.containsKey(ASName.k_W)) {
                imageWidth = dict.getNumber(ASName.k_W).longValue();
            }
            else if (dict.containsKey(ASName.k_Width)) {
                imageWidth = dict.getNumber(ASName.k_Width).longValue();
            }
            else {
                throw new PDFInvalidContentException("Image dictionary missing required width");
            }

            if (dict.containsKey(ASName.k_H)) {
                imageHeight = dict.getNumber(ASName.k_H).longValue();
            }
            else if (dict.containsKey(ASName.k_Height)) {
                imageHeight = dict.getNumber(ASName.k_Height).longValue();
            }
            else {
                throw new PDFInvalidContentException("Image dictionary missing required height");
            }

            // Valid BPC values are 1,2,4 or 8
            if (bitsPerComponent != 1 &&
                bitsPerComponent != 2 &&
                bitsPerComponent != 4 &&
                bitsPerComponent != 8) {
                throw new PDFInvalidContentException("Invalid image dictionary");
            }

            // valid color space values are 1,3 or 4
            if (colorComponents != 1 &&
                colorComponents != 3 &&
                colorComponents != 4) {
                throw new PDFInvalidContentException("Invalid image dictionary");                
            }

            // image widht and heigth cannot be 0
            if (imageWidth * imageHeight == 0) {
                throw new PDFInvalidContentException("Invalid image dictionary");
            }

            // F is preferred over Filter. A single name is wrapped in a one-element array so both
            // forms are handled alike, and any other object type is unsupported. Without either
            // key, filters stays null and the unfiltered path is taken.
            if (dict.containsKey(ASName.k_F)) {
                // Check for Abbreviated filter key first
                ASObject filterObject = dict.get(ASName.k_F);

                if (filterObject instanceof ASArray) { 
                    filters = (ASArray)filterObject;
                }
                else if (filterObject instanceof ASName) {
                    filters = new ASArray();
                    filters.add(filterObject);
                }
                else {
                    throw new PDFUnsupportedFeatureException("Image dictionary contains unsupported filter - " + filterObject);
                }
            }
            else if (dict.containsKey(ASName.k_Filter)) {
                ASObject filterObject = dict.get(ASName.k_Filter);

                if (filterObject instanceof ASArray) { 
                    filters = (ASArray)filterObject;
                }
                else if (filterObject instanceof ASName) {
                    filters = new ASArray();
                    filters.add(filterObject);
                }
                else {
                    throw new PDFUnsupportedFeatureException("Image dictionary contains unsupported filter - " + filterObject);
                }
            }

            // Only the full names are tested here, anywhere in the list. With either one present,
            // the byte after ID is left unread and becomes the first byte of the scanned data.
            if (filters != null &&
                (filters.contains(ASName.k_ASCIIHexDecode) ||
                 filters.contains(ASName.k_ASCII85Decode))) {
                needTerminateToken = false;
            }

            if (needTerminateToken == true && !ByteOps.isWhitespace((byte)this.stream.read())) {
                // Consume a single whitespace byte after the ID operator,
                // otherwise put the byte back.
                this.stream.unget();
            }

            if (filters == null || filters.size() == 0) {
                // No Filters. We can just read N bytes, each row
                // padded to a whole byte.
                imageDataLength = imageHeight *
                                  ((bitsPerComponent * colorComponents * imageWidth + 7) / 8);

                // Example: W 10, BPC 1 and one component give (10 + 7) / 8 = 2 bytes per row, so H
                // 5 needs 10 bytes. Fewer bytes left in the stream than that is invalid content.
                if (imageDataLength > this.stream.bytesAvailable()) {
                    throw new PDFInvalidContentException("Unable to parse image at" + this.stream.getPosition());
                }

                // The data starts here, and the stream jumps over the computed length to inspect
                // what follows.
                startOffset = this.stream.getPosition();
                this.stream.seek(this.stream.getPosition() + imageDataLength);

                // If the next byte is whitespace, the data ends at the computed length and that
                // byte is consumed. Otherwise bytes are scanned in pairs until E is followed by I,
                // with each step adding one to streamLength; the two ungets then leave the stream
                // on the E for the tokenizer. Example: a computed end followed by xyEI adds 2, so
                // x and y join the slice. Reaching end of stream first throws.
                b1 = (byte)this.stream.read();

                if (!ByteOps.isWhitespace(b1)) {
                    b2 = (byte)this.stream.read();

                    for (;;) {
                        if (b1 == 'E' && b2 == 'I') {
                            this.stream.unget();
                            this.stream.unget();
                            break;
                        }

                        if (this.stream.eof()) {
                            throw new PDFInvalidContentException("Unable to parse image at" + this.stream.getPosition());
                        }

                        b1 = b2;
                        streamLength += 1;
                        b2 = (byte)this.stream.read();
                    }
                }

                // Bytes found before EI extend the computed length, and the slice starts at the
                // first data byte.
                imageDataLength += streamLength;
                return this.stream.slice(startOffset, imageDataLength);
            }
            else {
                // DecodeParms is preferred over DP. Only a dictionary, or the first element of an
                // array when that element is a dictionary, is kept; anything else leaves parms
                // null.
                ASObject parmsObject = dict.get(ASName.k_DecodeParms);

                if (parmsObject == null) { 
                    parmsObject = dict.get(ASName.k_DP);
                }

                ASDictionary parms = null;

                if (parmsObject instanceof ASDictionary) {
                    parms = (ASDictionary) parmsObject;
                }
                else if (parmsObject instanceof ASArray) {
                    ASArray decodeParms = (ASArray) parmsObject;

                    if (decodeParms.size() > 0) {
                        ASObject firstParms = decodeParms.get(0);
                        if (firstParms instanceof ASDictionary) {
                            parms = (ASDictionary) firstParms;
                        }
                    }
                }

                // Only the first filter decides how the end of the data is found. Later filters in
                // the array do not affect the length.
                startOffset = this.stream.getPosition();

                ASName filterName = filters.getName(0);

                // Counts bytes up to the '>' end marker, whitespace included. The slice adds one
                // byte for the marker, and the stream is left just after it. Example: 0A1B> counts
                // 4 and returns 5 bytes. End of stream before '>' throws.
                if (filterName == ASName.k_AHx ||
                    filterName == ASName.k_ASCIIHexDecode) {
                        
                    int hexByte;
                    while ((hexByte = this.stream.read()) != '>') {
                        if (hexByte == -1) {
                            throw new PDFInvalidContentException("Unable to parse image at" + this.stream.getPosition());
                        }
                        streamLength += 1;
                    }

                    imageDataLength += streamLength;
                    return this.stream.slice(startOffset, imageDataLength + 1);
                }
                else if (filterName == ASName.k_A85 ||
                         filterName == ASName.k_ASCII85Decode) {
                    // Scans byte pairs for the ~> end marker, counting the bytes before it, and
                    // returns them plus the two marker bytes. Example: 87cUR~> counts 5 and
                    // returns 7. Reaching end of stream ends the scan without an error.
                    b1 = (byte)this.stream.read();
                    b2 = (byte)this.stream.read();

                    for (;;) {
                        if (b1 == '~' && b2 == '>') {
                            break;
                        }

                        streamLength += 1;
                        b1 = b2;

                        if (this.stream.eof()) {
                            break;
                        }

                        b2 = (byte)this.stream.read();
                    }
                        
                    imageDataLength += streamLength;
                    return this.stream.slice(startOffset, imageDataLength + 2);
                }
                else if (filterName == ASName.k_Fl ||
                         filterName == ASName.k_FlateDecode) {
                    // getData runs on a wrapper over everything from the data start to the end of
                    // the content stream. The count from getTotalIn is taken as the compressed
                    // length, and the content stream is moved to just past it. The returned slice
                    // is one byte longer than that count.
                    InflaterCountingStreamWrapper fwis = null;
                    InputByteStream inflateStream = null;
                    long streamLen = this.stream.length();

                    try {
                        inflateStream = this.stream.slice(startOffset,
                                streamLen - startOffset);

                        fwis = new InflaterCountingStreamWrapper(inflateStream.toInputStream());
                        fwis.getData();
                        imageDataLength = fwis.getTotalIn();
                        this.stream.seek(startOffset + imageDataLength);

                        return this.stream.slice(startOffset, imageDataLength + 1);
                    } finally {
                        try {
                            if (fwis != null) {
                                fwis.close();
                            }
                        } finally {
                            if (inflateStream != null) {
                                inflateStream.close();
                            }
                        }
                    }
                }
                else if (filterName == ASName.k_LZW ||
                         filterName == ASName.k_LZWDecode ||
                         filterName == ASName.k_RL ||
                         filterName == ASName.k_RunLengthDecode ||
                         filterName == ASName.k_CCF ||
                         filterName == ASName.k_CCITTFaxDecode ||
                         filterName == ASName.k_DCT ||
                         filterName == ASName.k_DCTDecode) {
                    // The decoder for the named filter reads everything from the data start to the
                    // end of the content stream in 4096-byte chunks, until read returns -1; the
                    // output is discarded. getInPos then gives how many input bytes it used.
                    InputStream inStream = null;
                    DecodeInputStream fis = null;
                    byte wb[] = new byte[4096];
                    FilterParams fp = null;

                    try {
                        // Filter parameters come from the decode-parameter dictionary when one was
                        // found; otherwise a default FilterParams is used.
                        if (parms != null) {
                            fp = FilterStream.buildFilterParams(parms);
                        }

                        if (fp == null) {
                            fp = new FilterParams();
                        }

                        // The input spans all remaining bytes, because the encoded length is not
                        // known until decoding finishes.
                        long len = this.stream.length() - startOffset;
                        InputByteStream sliceStream = this.stream.slice(startOffset, len);

                        try {
                            inStream = sliceStream.toInputStream();
                        }
                        catch (IOException ioe) {
                            throw new PDFIOException(ioe);
                        } finally {
                            if (sliceStream != null) {
                                sliceStream.close();
                            }
                        }

                        // createFilterStream cannot return null here, since this branch is entered
                        // only for the four filter families it handles.
                        fis = createFilterStream(inStream, 
                                filterName, 
                                fp);

                        while (fis.read(wb) > -1);

                        // At this point the filter streams
                        // buffer contains the unused data.
                        // Need to calculate the length of the
                        // stream data and then seek the content
                        // stream past the end of the filtered
                        // stream.

                        // After this point, the first usable data
                        // byte will be consumed by the terminating 
                        // 'EI' token.
                        imageDataLength = fis.getInPos();

                        // Moves the content stream past the consumed input. The returned slice is
                        // one byte longer than the consumed count.
                        this.stream.seek(startOffset + imageDataLength);

                        return this.stream.slice(startOffset, imageDataLength + 1);
                    }
                    catch (IOException ioe) {
                        throw new PDFIOException(ioe);
                    } finally {
                        // Both the decoder and its input stream are closed whether decoding
                        // completes or throws.
                        if (fis != null) {
                            fis.close();
                        }

                        if (inStream != null) {
                            inStream.close();
                        }
                    }
                }
                else {
                    // Any other first filter name cannot be sized, so it is reported as
                    // unsupported.
                    throw new PDFUnsupportedFeatureException("Image dictionary contains unsupported filter - " + filterName);
                }
            }
        } catch(IOException ioe) {
            throw new PDFIOException(ioe);
        }
    }

    /**
     * Counts components for a color space stored as a bare name in the resources. Gray gives 1,
     * RGB 3 and CMYK 4, in abbreviated or full form; any other name throws.
     */
    private int colorComponentsForName(ASName colorSpace) throws PDFInvalidContentException 
    {
        if (colorSpace == ASName.k_G || 
                colorSpace == ASName.k_DeviceGray) {
            return 1;
        }
        else if (colorSpace == ASName.k_RGB || 
                 colorSpace == ASName.k_DeviceRGB) {
            return 3;
        }
        else if (colorSpace == ASName.k_CMYK || 
                 colorSpace == ASName.k_DeviceCMYK) {
            return 4;
        }
        else {
            throw new PDFInvalidContentException("CS array contained unknown CS type");
        }
    }

    /**
     * Counts components from the first name of a color space array. Indexed and Separation count
     * as 1 and Lab as 3. ICCBased reads N from the dictionary at index 1, and DeviceN takes the
     * size of the array at index 1, so [/DeviceN [/A /B /C] ...] gives 3. The caller still accepts
     * only 1, 3 or 4.
     */
    private int colorComponentsForArray(ASArray colorSpace) throws PDFInvalidContentException,
                                                                   PDFUnableToCompleteOperationException 
    {
        ASName colorSpaceName = colorSpace.getName(0);

        if (colorSpaceName == ASName.k_DeviceGray ||
                colorSpaceName == ASName.k_G ||
                colorSpaceName == ASName.k_CalGray ||
                colorSpaceName == ASName.k_Separation ||
                colorSpaceName == ASName.k_Indexed ||
                colorSpaceName == ASName.k_I) {
            return 1;
        }
        else if (colorSpaceName == ASName.k_DeviceRGB ||
                 colorSpaceName == ASName.k_RGB ||
                 colorSpaceName == ASName.k_CalRGB ||
                 colorSpaceName == ASName.k_Lab) {
            return 3;
        }
        else if (colorSpaceName == ASName.k_DeviceCMYK ||
                 colorSpaceName == ASName.k_CMYK)  {
            return 4;
        }
        else if (colorSpaceName == ASName.k_ICCBased) {
            return colorSpace.getDictionary(1).getNumber(ASName.k_N).intValue();            
        }
        else if (colorSpaceName == ASName.k_DeviceN) {
            return colorSpace.getArray(1).size();
        }

        throw new PDFInvalidContentException("CS array contained unknown CS type");
    }

    /**
     * Uses the same mapping as colorComponentsForArray, applied to a COS array taken from the
     * resources. A PDFCosParseException while reading its entries becomes a PDFParseException.
     */
    private int colorComponentsForCosArray(CosArray colorSpace) throws PDFInvalidContentException, 
                                                                       PDFParseException, 
                                                                       PDFSecurityException, PDFIOException 
    {
        try {
            ASName colorSpaceName = colorSpace.getName(0);

            if (colorSpaceName == ASName.k_DeviceGray ||
                colorSpaceName == ASName.k_G ||
                colorSpaceName == ASName.k_CalGray ||
                colorSpaceName == ASName.k_Separation ||
                colorSpaceName == ASName.k_Indexed ||
                colorSpaceName == ASName.k_I) {
                return 1;
            }
            else if (colorSpaceName == ASName.k_DeviceRGB ||
                     colorSpaceName == ASName.k_RGB ||
                     colorSpaceName == ASName.k_CalRGB ||
                     colorSpaceName == ASName.k_Lab) {
                return 3;
            }
            else if (colorSpaceName == ASName.k_DeviceCMYK ||
                     colorSpaceName == ASName.k_CMYK)  {
                return 4;
            }
            else if (colorSpaceName == ASName.k_ICCBased) {
                return colorSpace.getCosDictionary(1).getInt(ASName.k_N);            
            }
            else if (colorSpaceName == ASName.k_DeviceN) {
                return colorSpace.getCosArray(1).size();
            }

            throw new PDFInvalidContentException("CS array contained unknown CS type");
        }
        catch (PDFCosParseException cpe) {
            throw new PDFParseException(cpe);
        }
    }

}
