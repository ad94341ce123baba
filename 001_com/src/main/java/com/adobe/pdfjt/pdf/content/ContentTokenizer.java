package com.adobe.pdfjt.pdf.content;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASBoolean;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNull;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.core.util.ParseOps;

import java.io.IOException;
import java.util.HashSet;

/**
 * When stop names are given, tokens are skipped until a stop-name operator is met, and tokens are
 * then returned starting with that operator's operands.
 */
class ContentTokenizer
{
    // What this class basically does is: reads a string of bytes and spits out tokens. 
    // Tokens here are either values (ASObject) or operator(ASName).  
    
    private static final byte[] dictEndBytes = {'>', '>'};
    /**
     * The marker arrays are matched by reference (==), never by content, so only these exact
     * instances end an array or dictionary.
     */
    private static final byte[] arrayEndBytes = {']'};
    /**
     * Only skipToken returns this marker, so the skip loops can stop at end of stream.
     */
    private static final byte[] eofBytes = {(byte)0xFF};

    private InputByteStream stream;
    private HashSet<ASName> stopNames;
    /**
     * True while skipToken searches for a stop name; skipToken clears it on a match, and readToken
     * sets it again after returning an operator.
     */
    private boolean scanning = true;
    /**
     * Stream position just after the last operator seen by skipToken; 0 until one is seen.
     */
    private long lastPosition = 0;

    private final boolean hasStopNames;

    public ContentTokenizer(final InputByteStream stream,
                            final HashSet<ASName> stopNames
    )
    {
        this.stream = stream;
        this.stopNames = stopNames;

        // A null or empty set means nextToken returns every token unfiltered.
        hasStopNames = (stopNames != null && !stopNames.isEmpty());
    }

    /**
     * returns next readable token from the stream. 
     */
    Token nextToken()
        throws PDFParseException, PDFIOException
    {
        if (hasStopNames) {
            // stop names are specified, we scan through until we find on of them.
            return readTokenAfterScan();
        } else {
            return readToken();
        }
    }

    // ************* PRIVATE METHODS **********************************
    
    /**
     * reads next token
     */
    private Token readToken()
        throws PDFParseException, PDFIOException
    {
        try {
            if (stream == null) {
                return null;
            }
            // Null signals end of input to callers and ends the readArray and readDictionary
            // loops.
            if (stream.eof()) {
                return null;
            }
            // If a whitespace byte comes back, no other byte was found, and no token is reported.
            byte b = ParseOps.skipWhitespace(stream);
            if (ByteOps.isWhitespace(b)) {
                return null;
            }

            
            // A number may start with a sign or a bare decimal point, as in "-.5".
            if (ByteOps.isDigit(b) || b == '+' || b == '-' || b == '.') {
                return Token.ofOperand(ParseOps.readNumber(b, stream));
            }

            if (b == '/') {
                return Token.ofOperand(ParseOps.readName(stream));
            }

            if (b == '(') {
                return Token.ofOperand(new ASString(ParseOps.readLiteral(stream)));
            }

            // A lone '>' is an error. "]" and ">>" return the marker arrays so the enclosing read
            // loops can stop.
            if (b == '<' || b == '>' || b == '[' || b == ']') {
                if (b == '<') {
                    byte temp = (byte) stream.read();
                    if (temp == (byte) '<') {
                        ASDictionary dict = readDictionary();
                        return Token.ofOperand(dict);
                    } else {
                        // Put the byte back so it is the first byte of the hex string.
                        stream.unget();
                    }
                    byte[] hexBytes = ParseOps.readHex(stream);
                    return Token.ofOperand(new ASHexString(hexBytes));
                } else if (b == '>') {
                    final byte[] bytes = { (byte)stream.read(), };
                    if (bytes[ 0 ] == (byte)'>') {
                        return Token.ofOperand(dictEndBytes);
                    }
                    throw new PDFParseException("Expected '>' - " + Long.toString(stream.getPosition()));
                } else if (b == '[') {
                    ASArray array = readArray();
                    return Token.ofOperand(array);
                } else {
                    return Token.ofOperand(arrayEndBytes);
                }
            }

            // Put the first byte back so it becomes part of the operator name.
            stream.unget();
            ASName operator = ParseOps.readName(stream);

            // An empty name means no token starts at this byte.
            if (operator.getBytes().length == 0) {
                throw new PDFParseException("Error in tokenizing content stream.");
            }
            
            // The keywords true, false and null are values, not operators; they are compared by
            // reference with the shared name constants.
            if (operator == ASName.k_true) {
                return Token.ofOperand(new ASBoolean(true));
            } else if (operator == ASName.k_false) {
                return Token.ofOperand(new ASBoolean(false));
            } else if (operator == ASName.k_null) {
                return Token.ofOperand(new ASNull());
            } else {
                // An operator ends the current stop-name match, so the next call scans for a stop
                // name again.
                if (scanning == false) {
                    // start scan over again for next stop name
                    scanning = true;
                }
                return Token.ofOperator(operator);
            }
        } catch (IOException ex) {
            throw new PDFIOException(ex);
        }
    }

    /**
     * Read through the stream until we find one of the stop names. 
     */
    Token readTokenAfterScan()
        throws PDFParseException, PDFIOException 
    {
        try {
            // Skips until skipToken finds a stop name (clearing scanning and rewinding the stream)
            // or the stream ends.
            while ((stream != null) && (stream.eof() == false) && (scanning == true)) {
                skipToken();  
            }

            // After a match the stream sits just after the previous operator, so this returns the
            // stop name's first operand, or the stop name itself if it has no operands.
            return readToken();
        } catch (IOException ex) {
            throw new PDFIOException(ex);
        }
    }        

    /**
     * skip non terminal tokens until we find a terminal token
     * @return terminal token
     */
    Token skipToken()
        throws PDFParseException, PDFIOException
    {
        try {
            if (stream == null) {
                // no stream: report it as end of stream
                return Token.ofOperand(eofBytes);
            }
            if (stream.eof()) {
                // end of stream is signalled with the EOF marker
                return Token.ofOperand(eofBytes);
            }
            byte b = ParseOps.skipWhitespace(stream);
            if (ByteOps.isWhitespace(b)) {
                return null;
            }

            if (ByteOps.isDigit(b) || b == '+' || b == '-' || b == '.') {
                ParseOps.skipNumber(b, stream);
                return null;
            }

            if (b == '/') {
                ParseOps.skipName(stream);
                return null;
            }

            if (b == '(') {
                ParseOps.skipLiteral(stream);
                return null;
            }

            if (b == '<' || b == '>' || b == '[' || b == ']') {
                if (b == '<') {
                    byte temp = (byte) stream.read();
                    if (temp == (byte) '<') {
                        skipDictionary();
                        return null;
                    } else {
                        stream.unget();
                    }
                    ParseOps.skipHex(stream);
                    return null;
                } else if (b == '>') {
                    final byte[] bytes = { (byte)stream.read(), };
                    if (bytes[ 0 ] == (byte)'>') {
                        return Token.ofOperand(dictEndBytes);
                    }
                    throw new PDFParseException("Expected '>' - " + Long.toString(stream.getPosition()));
                } else if (b == '[') {
                    skipArray();
                    return null;
                } else {
                    return Token.ofOperand(arrayEndBytes);
                }
            }

            stream.unget();
            ASName operator = ParseOps.readName(stream);

            if (operator == ASName.k_true) {
                return null;
            } else if (operator == ASName.k_false) {
                return null;
            } else if (operator == ASName.k_null) {
                return null;
            } else {
                if (operator.getBytes().length == 0) {
                    // empty name: read 1 char from stream.
                    stream.read();
                    return null;
                }

                // The rewind target is the end of the previous operator. Example: in "1 0 0 1 5 5
                // cm /F1 12 Tf" with Tf as a stop name, the stream goes back to just after "cm",
                // so /F1 and 12 are read again as operands before Tf.
                long lastpos = lastPosition;
                lastPosition = stream.getPosition();

                // stopNames is non-null on the path from nextToken, since scanning only happens
                // when hasStopNames holds.
                if (stopNames.contains(operator)) {
                    scanning = false;
                    stream.seek(lastpos);
                    return null;
                }

                return null;
            }
        } catch (IOException ex) {
            throw new PDFIOException(ex);
        }
    }         

    /**
     * Ends at ">>" or end of stream; skipToken skips nested dictionaries and arrays whole.
     */
    private void skipDictionary()
        throws PDFParseException, PDFIOException 
    {
        while (true) {
            Token t = skipToken();
            if (t != null && (t.getValue() == dictEndBytes || t.getValue() == eofBytes)) {
                return;
            }

            t = skipToken();
        }
    }

    /**
     * Keys must be name tokens. If the stream ends before ">>", the entries read so far are
     * returned.
     */
    private ASDictionary readDictionary()
        throws PDFParseException, PDFIOException 
    {
        try {
            ASDictionary dictionary = new ASDictionary();

            while (true) {

                //can have either a key or dictionary end.
                Token t = readToken();
                if (t == null || t.getValue() == dictEndBytes) {
                    return dictionary;
                } else {
                    ASName key;
                    ASObject value;
                    // A non-name key throws, with the stream position appended to the message.
                    if (t.getValue() instanceof ASName == false) {
                        throw new PDFParseException("name expected" + Long.toString(stream.getPosition()));
                    }
                    key = (ASName) t.getValue();

                    //value
                    t = nextToken();
                    value = (ASObject) t.getValue();
                    dictionary.put(key, value);
                }
            }
        } catch (IOException ex) {
            throw new PDFIOException(ex);
        }
    }

    /**
     * A null token is a non-terminal token already skipped. The loop stops at "]" or at end of
     * stream.
     */
    private void skipArray()
        throws PDFParseException, PDFIOException 
    {
        while (true) {
            Token t = skipToken();
            if (t == null) {
                continue;
            }
            if (t.getValue() == arrayEndBytes || t.getValue() == eofBytes) {
                return;
            }
        }
    }

    /**
     * Nested arrays and dictionaries are read recursively; at end of stream the elements read so
     * far are returned.
     */
    private ASArray readArray()
        throws PDFParseException, PDFIOException 
    {
        ASArray array = new ASArray();
        while (true) {
            Token t = readToken();
            if (t == null || t.getValue() == arrayEndBytes) {
                return array;
            }
            array.add((ASObject) t.getValue());
        }
    }
}
