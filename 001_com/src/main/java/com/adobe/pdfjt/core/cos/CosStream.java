/*
 * Represents a PDF stream: a dictionary whose Filter, DecodeParms and Length entries describe a
 * body of bytes. The body lives either in the document file at dataOffset (the parsed state) or in
 * memory in dataStream, flagged as encoded or decoded. Changing a filter key or supplying new data
 * moves the body into memory. Reads combine raw bytes, decryption and filter decoding; when a
 * Crypt filter sits later in the chain, decryption runs after the filters. writeStream re-encodes
 * and encrypts as needed, writes a widened Length placeholder, copies the body and seeks back to
 * patch the real length; markClean then points reads at the written bytes.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.filter.CustomFilterRegistry;
import com.adobe.pdfjt.core.filter.DCTOutputStream;
import com.adobe.pdfjt.core.filter.FilterParams;
import com.adobe.pdfjt.core.filter.FilterStream;
import com.adobe.pdfjt.core.securityframework.EncryptionHandlerState;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.BooleanHolder;
import com.adobe.pdfjt.core.util.StringOps;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

/**
 * Extends the dictionary with body state. The overridden put and remove guard the filter keys,
 * while the internal rewrites of Filter, DecodeParms and Length call the superclass directly so
 * that guard is not triggered.
 */
public class CosStream extends CosDictionary
{
    /**
     * True while the body must be read from the document file at dataOffset using the Length
     * entry; false once the body is held in dataStream or is absent. It is set by the file
     * constructor and by markClean, and cleared by filter-key edits and by replaceData.
     */
    private boolean parsed;
    /**
     * File position of the first body byte, used with Length by readRawData and writeStream;
     * adjustPos shifts it.
     */
    private long dataOffset;
    /**
     * Output position where the body started on the last write; markClean copies it into
     * dataOffset so later reads find the body in the newly written output.
     */
    private long dataPosition;
    /**
     * Per-stream gates that requiresCrypt checks before it consults the document's encryption
     * settings; every constructor starts both as true.
     */
    private boolean encryptOnWrite;
    private boolean decryptOnRead;
    /**
     * Pending filter chain for the next write, as an array of two-element [name, parms] arrays;
     * null means the Filter entry governs. writeStream consumes it and resets it, and detach
     * discards it.
     */
    private CosArray outputFilters;
    /**
     * In-memory body owned by this object; setDataStream closes the previous one when it is
     * replaced.
     */
    private InputByteStream dataStream;
    /**
     * Whether dataStream holds bytes already encoded with the Filter chain (true) or plain decoded
     * bytes (false).
     */
    private boolean encoded;
    /**
     * Cache shared by getCryptName and lookupCryptName. A null name is cached too, and filter-key
     * edits clear the resolved flag so the name is looked up again.
     */
    private ASName cryptName;
    private boolean cryptNameResolved;

    /**
     * Builds a stream parsed from the file: entries come from the parsed dictionary, and offset is
     * where the body bytes start.
     */
    CosStream(CosDocument document, Map entries, CosObjectInfo info, long offset) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
        super(document, entries, info);
        this.initialize(true, offset, null, true, true);
    }

    /**
     * Builds a new, empty stream with no body; Length stays 0 until a write records the real size.
     */
    CosStream(CosDocument document, CosObjectInfo info) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        super(document, new LinkedHashMap(), info);
        this.initialize(false, 0L, null, true, true);
    }

    /**
     * Builds a new stream whose body is the given decoded data, which this object takes over and
     * later closes.
     */
    CosStream(CosDocument document, CosObjectInfo info, InputByteStream data) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        super(document, new LinkedHashMap(), info);
        this.initialize(false, 0L, data, true, true);
    }

    /**
     * Shared setup, where fromFile selects the parsed state. For a parsed stream without a numeric
     * Length, the file is scanned for endstream and the found length is recorded as a repaired
     * value, so later reads have a length to use.
     */
    private void initialize(boolean fromFile, long offset, InputByteStream data, boolean encrypt, boolean decrypt) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        this.parsed = fromFile;
        this.dataOffset = offset;
        this.dataPosition = this.dataOffset;
        if (!fromFile) {
            this.setDataStream(false, data);
            // Placeholder length; writeStream replaces it with the number of bytes actually
            // written.
            this.put(ASName.k_Length, 0);
        } else if (!(this.get(ASName.k_Length) instanceof CosNumeric)) {
            // findEndStream reports -1 when no endstream is found, and that is treated as a parse
            // failure.
            long foundLength = CosStreamEndFinder.findEndStream(this.getDocument(), offset);
            if (foundLength == -1L) {
                throw new PDFCosParseException("Expected 'endstream' for stream at pos " + offset);
            }

            this.setRepairedValue(ASName.k_Length, this.getDocument().createCosNumeric(foundLength));
        }

        this.encryptOnWrite = encrypt;
        this.decryptOnRead = decrypt;
    }

    @Override
    void detach() throws IOException {
        // Closes the in-memory body before the dictionary is detached, so no byte stream is left
        // open.
        this.closeStream();
        this.outputFilters = null;
        super.detach();
    }

    /**
     * Called after the stream has been written. The body now lives in the output at dataPosition,
     * so the object returns to the parsed state and reads from there. decryptOnRead takes the
     * value of encryptOnWrite, so reads of the written bytes apply the same gate the write used.
     */
    @Override
    void markClean() throws IOException {
        this.closeStream();
        this.parsed = true;
        this.decryptOnRead = this.encryptOnWrite;
        this.dataOffset = this.dataPosition;
        super.markClean();
    }

    private void closeStream() throws IOException {
        // Drops the in-memory body and resets the encoded flag to false.
        this.setDataStream(false, null);
    }

    /**
     * Returns the in-memory body only when its encoded state matches the request. For example,
     * decoded bytes held in memory give null when encoded bytes are asked for, and callers then
     * derive the other form.
     */
    private InputByteStream getDataStream(boolean wantEncoded) {
        return wantEncoded != this.encoded ? null : this.dataStream;
    }

    /**
     * Closes any previous body before storing the new one, so a body handed in here is closed once
     * it is replaced.
     */
    private void setDataStream(boolean isEncoded, InputByteStream data) throws IOException {
        if (this.dataStream != null) {
            this.dataStream.close();
        }

        this.dataStream = data;
        this.encoded = isEncoded;
    }

    @Override
    public CosObject put(ASName key, CosObject value) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            if ((this.parsed || this.encoded) && (key == ASName.k_Filter || key == ASName.k_DecodeParms)) {
                CosObject current = this.get(key);
                if (!value.equals(current)) {
                    // Changing the filters requires holding the data decoded first
                    InputByteStream decoded = this.openByteStream(false, false, true);
                    // The Crypt entry may change along with the chain, so the cached crypt name is
                    // recomputed on its next use.
                    this.cryptNameResolved = false;
                    this.setDataStream(false, decoded);
                    // From here the body is decoded bytes in memory, so writeStream will encode it
                    // with the new chain.
                    this.parsed = false;
                }
            }

            // Other keys, equal values and bodies already held decoded in memory go straight to
            // the dictionary.
            return super.put(key, value);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    @Override
    public CosObject remove(ASName key) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            if ((this.parsed || this.encoded) && (key == ASName.k_Filter || key == ASName.k_DecodeParms) && this.get(key) != null) {
                InputByteStream decoded = this.openByteStream(false, false, true);
                this.cryptNameResolved = false;
                this.setDataStream(false, decoded);
                this.parsed = false;
            }

            return super.remove(key);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    @Override
    public int getType() {
        return t_Stream;
    }

    public long getLength() throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // For a new stream this reads the placeholder 0 until the first write; for a parsed stream
        // it is the file's value or a repaired one.
        return this.getLong(ASName.k_Length);
    }

    public InputByteStream getStreamDecoded() throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            // Returns the decoded body as a sliced, registered byte stream built by
            // openByteStream.
            return this.openByteStream(false, true, true);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Returns a plain input stream of the decoded body. Without decryption, the filter-chain
     * stream is returned directly. When a decrypting wrapper was added, the whole decoded body is
     * first copied into an unregistered growable buffer, and a stream over that buffer is
     * returned.
     */
    public InputStream getStreamDecodedNoCopying() throws PDFCosParseException, PDFIOException, PDFSecurityException {
        OutputByteStream buffer = null;
        InputByteStream buffered = null;

        try {
            try {
                BooleanHolder decrypting = new BooleanHolder(false);
                InputStream in = this.openInputStream(false, decrypting);
                if (decrypting.getValue()) {
                    // available() only sets the initial size of a growable buffer, which copyTo
                    // then fills.
                    buffer = this.getStreamManager().getUnregisteredOutputByteStream(ByteWriterFactory.Fixed.GROWABLE, in.available());
                    this.copyTo(buffer, in, false);
                    buffer.flush();
                    // Ownership passes to the converted stream, so buffer is nulled and the
                    // finally block leaves it alone.
                    buffered = buffer.closeAndConvert();
                    buffer = null;
                    InputStream result = buffered.toInputStream();
                    // The returned stream reads from the buffered data, so it is not closed here.
                    buffered = null;
                    return result;
                }

                return in;
            } finally {
                // On a failure partway through, whichever buffer is still held is closed here; on
                // success both are null.
                if (buffer != null) {
                    buffer.close();
                }

                if (buffered != null) {
                    buffered.close();
                }
            }
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    public InputByteStream getStreamEncoded() throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            // Returns the encoded body, sliced and registered, through openByteStream.
            return this.openByteStream(true, true, true);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Copies the whole body, encoded or decoded, into destination, which must be an OutputStream
     * or an OutputByteStream. Returns whether the copy counted any bytes.
     */
    public <T> boolean copyStream(T destination, boolean wantEncoded) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            return this.copyTo(destination, this.openInputStream(wantEncoded, new BooleanHolder(false)), wantEncoded);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Uses source when one is given, and otherwise opens the body itself; the input is closed in
     * every case. A null input, meaning no body exists in the requested form, yields false.
     */
    private <T> boolean copyTo(T destination, InputStream source, boolean wantEncoded) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        InputStream in = null;

        boolean copied;
        try {
            in = source != null ? source : this.openInputStream(wantEncoded, new BooleanHolder(false));
            if (in != null) {
                long count;
                try {
                    // The destination type picks the IO.copy overload, and any other type is
                    // rejected.
                    if (destination instanceof OutputStream) {
                        count = IO.copy(in, (OutputStream)destination);
                    } else {
                        if (!(destination instanceof OutputByteStream)) {
                            throw new PDFIOException("Destination stream must be either OutputStream or OutputByteStream.");
                        }

                        count = IO.copy(in, (OutputByteStream)destination);
                    }
                } catch (EOFException e) {
                    // A body that ends in EOFException is counted as having copied something, so
                    // the result is true.
                    count = 1L;
                } catch (ZipException e) {
                    // A ZipException raised while decompressing filter data becomes a parse error
                    // rather than an I/O error.
                    throw new PDFCosParseException(e);
                }

                copied = count != 0L;
                return copied;
            }

            copied = false;
        } catch (IOException e) {
            throw new PDFIOException(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                throw new PDFIOException(e);
            }

        }

        return copied;
    }

    /**
     * Builds the read pipeline. Data held in the requested form is used as it is. For a parsed
     * body, the raw file bytes are decrypted first, unless a Crypt filter sits after the first
     * filter; in that case decryption is applied after the filters. Encoded data held in memory is
     * decoded through the filters on request. decrypting is set when a decrypting wrapper was
     * added.
     */
    private InputStream openInputStream(boolean wantEncoded, BooleanHolder decrypting) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        InputStream in = null;
        InputByteStream data = this.getDataStream(wantEncoded);
        if (data == null) {
            if (this.parsed) {
                data = this.readRawData();
                in = data.toInputStream();
                boolean cryptInChain = false;
                if (this.needsDecryption(data)) {
                    cryptInChain = this.hasCryptFilter();
                    if (!cryptInChain) {
                        EncryptionHandlerState state = this.getDocument().getEncryption().getStreamDecryptionState(this, data);
                        in = new CosDecryptingInputStream(this, in, state);
                        decrypting.setValue(true);
                    }
                }

                // Filters, and a decryption placed after them, run only when decoded data is
                // wanted.
                if (this.needsDecoding(wantEncoded)) {
                    in = this.applyFilters(in);
                    if (cryptInChain) {
                        EncryptionHandlerState state = this.getDocument().getEncryption().getStreamDecryptionState(this, data);
                        in = new CosDecryptingInputStream(this, in, state);
                        decrypting.setValue(true);
                    }
                }
            } else if (!wantEncoded) {
                data = this.getDataStream(true);
                if (data != null) {
                    in = this.applyFilters(data.toInputStream());
                }
            }
        }

        // data is non-null with in still null only when it was already held in the requested form.
        if (in != null) {
            return in;
        } else {
            return data != null ? data.toInputStream() : null;
        }
    }

    /**
     * Returns the body as a byte stream. Data held in the requested form, or raw file bytes that
     * need neither decryption nor decoding, are returned directly, sliced if asked. Otherwise the
     * body is streamed through copyStream into a new growable buffer sized from Length, taken from
     * the stream manager as registered or unregistered.
     */
    InputByteStream openByteStream(boolean wantEncoded, boolean slice, boolean registered) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        InputByteStream data = this.getDataStream(wantEncoded);
        if (data == null) {
            if (this.parsed) {
                data = this.readRawData();
                if (this.needsDecryption(data) || this.needsDecoding(wantEncoded)) {
                    // Raw bytes that still need work are closed here, because copyStream opens its
                    // own pipeline.
                    data.close();
                    data = null;
                }
            }

            if (data == null) {
                OutputByteStream buffer;
                if (registered) {
                    // Length only sizes the buffer; the copy writes however many bytes the
                    // pipeline yields.
                    buffer = this.getStreamManager().getOutputByteStreamDecryptedDocument(ByteWriterFactory.Fixed.GROWABLE, this.getLong(ASName.k_Length));
                } else {
                    buffer = this.getStreamManager().getUnregisteredOutputByteStream(ByteWriterFactory.Fixed.GROWABLE, this.getInt(ASName.k_Length).intValue());
                }

                // When no input exists in the requested form, the copy writes nothing and the
                // result is an empty stream.
                this.copyStream(buffer, wantEncoded);
                data = buffer.closeAndConvert();
            } else if (slice) {
                data = data.slice();
            }
        } else if (slice) {
            data = data.slice();
        }

        return data;
    }

    /**
     * Reads the stored body from the file using Length. Without repair mode, a missing Length or a
     * failed read raises a parse error. With repair mode, both of those cases, and a Length that
     * does not land on endstream, fall back to scanning for endstream.
     */
    private InputByteStream readRawData() throws PDFIOException, PDFCosParseException, PDFSecurityException {
        CosDocument document = this.getDocument();
        Long length = this.getLong(ASName.k_Length);
        InputByteStream data;
        if (length == null) {
            if (document.isUseRepairList()) {
                return this.readRepaired(document, this.dataOffset);
            }

            throw new PDFCosParseException("CosStream with object number -  " + this.getObjNum() + " does not have a length entry.");
        } else {
            try {
                data = document.getStream(this.dataOffset, length);
                // Example: offset 500 and Length 120 require endstream at 620; if it is not there,
                // the length is found by scanning instead.
                if (document.isUseRepairList() && !CosStreamEndFinder.isEndStreamAt(document, this.dataOffset + length)) {
                    data = this.readRepaired(document, this.dataOffset);
                }
            } catch (PDFIOException e) {
                if (!document.isUseRepairList()) {
                    throw new PDFCosParseException(e);
                }

                data = this.readRepaired(document, this.dataOffset);
            }
        }

        return data;
    }

    /**
     * Scans from dataOffset for endstream, reads that many bytes, and records the found length as
     * the repaired Length so later reads use it.
     */
    private InputByteStream readRepaired(CosDocument document, long offset) throws PDFIOException {
        long foundLength = CosStreamEndFinder.findEndStream(this.getDocument(), this.dataOffset);
        InputByteStream data = this.getDocument().getStream(this.dataOffset, foundLength);
        this.setRepairedValue(ASName.k_Length, this.getDocument().createCosNumeric(foundLength));
        return data;
    }

    /**
     * Moves the file and output positions together by delta when the object's bytes are moved.
     */
    protected void adjustPos(long delta) {
        this.dataOffset += delta;
        this.dataPosition += delta;
    }

    /**
     * Finds the crypt filter's name in the Filter entry and caches it after the first call. A
     * single /Crypt takes Name from the DecodeParms dictionary, or Identity when there is none. In
     * an array, the parameters at the Crypt index are used, with Identity when they lack Name.
     * Example: Filter [/Crypt /FlateDecode] with DecodeParms [<</Name /StdCF>> null] gives StdCF.
     * No Crypt filter, or an array chain without a DecodeParms array, gives null.
     */
    ASName getCryptName() throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        if (this.cryptNameResolved) {
            return this.cryptName;
        } else {
            ASName name = null;
            CosObject filter = this.get(ASName.k_Filter);
            if (filter != null) {
                if (filter.getType() == CosObject.t_Name) {
                    if (((CosName)filter).nameValue().equals(ASName.k_Crypt)) {
                        CosDictionary parms = this.getCosDictionary(ASName.k_DecodeParms);
                        name = parms != null ? parms.getName(ASName.k_Name) : ASName.k_Identity;
                    }
                } else if (filter.getType() == CosObject.t_Array) {
                    int index = ((CosArray)filter).findName(ASName.k_Crypt);
                    if (index >= 0) {
                        CosArray parmsArray = this.getCosArray(ASName.k_DecodeParms);
                        if (parmsArray != null) {
                            name = parmsArray.getCosDictionary(index).getName(ASName.k_Name);
                            if (name == null) {
                                name = ASName.k_Identity;
                            }
                        }
                    }
                }
            }

            this.cryptNameResolved = true;
            this.cryptName = name;
            return name;
        }
    }

    // True when a Crypt filter appears after the first filter in the chain
    private boolean hasCryptFilter() throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        // Index 0 does not count: a Crypt filter first in the chain is handled by decrypting
        // before any filter runs, the same as having no Crypt filter.
        CosObject filter = this.get(ASName.k_Filter);
        return filter instanceof CosArray && ((CosArray)filter).findName(ASName.k_Crypt) > 0;
    }

    /**
     * Works like getCryptName but over a [name, parms] list, as used for the output chain. The
     * first Crypt entry gives Name from its parameter dictionary, or Identity when its parameters
     * are not a dictionary. A non-null list always refreshes the cache, even to null; a null list
     * leaves the cache untouched.
     */
    private ASName lookupCryptName(CosArray filters) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        ASName name = null;
        if (filters != null) {
            for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
                CosArray entry = (CosArray)iterator.next();
                if (((CosName)entry.get(0)).nameValue() == ASName.k_Crypt) {
                    CosObject parms = entry.get(1);
                    name = parms instanceof CosDictionary ? ((CosDictionary)parms).getName(ASName.k_Name) : ASName.k_Identity;
                    break;
                }
            }

            this.cryptNameResolved = true;
            this.cryptName = name;
            return name;
        }

        return name;
    }

    /**
     * True when reading decoded data requires running at least one real filter. Examples:
     * /FlateDecode gives true, [/Crypt] gives false, [] gives false, any array of two or more
     * entries gives true, and no Filter gives false.
     */
    private boolean needsDecoding(boolean wantEncoded) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        if (wantEncoded) {
            return false;
        } else {
            CosObject filter = this.get(ASName.k_Filter);
            if (filter instanceof CosArray) {
                if (((CosArray)filter).isEmpty()) {
                    return false;
                }

                if (((CosArray)filter).size() > 1) {
                    return true;
                }

                filter = ((CosArray)filter).get(0);
            }

            return filter instanceof CosName && ((CosName)filter).nameValue() != ASName.k_Crypt;
        }
    }

    /**
     * Asks the same question for the write chain. With no pending output list, the Filter entry
     * decides; otherwise an empty list, or one holding only a Crypt entry, needs no encoding.
     */
    private boolean needsOutputFilter() throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        if (this.outputFilters == null) {
            return this.needsDecoding(false);
        } else if (this.outputFilters.isEmpty()) {
            return false;
        } else if (this.outputFilters.size() == 1 && ((CosName)((CosArray)this.outputFilters.get(0)).get(0)).nameValue() == ASName.k_Crypt) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces the body with decoded bytes and leaves the Filter entry as it is, so the next write
     * encodes them with that chain.
     */
    public void newDataDecoded(InputByteStream data) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        this.replaceData(data, false);
    }

    /**
     * Replaces the body with bytes already encoded for the current Filter entry; the next write
     * copies them without re-encoding.
     */
    public void newDataEncoded(InputByteStream data) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        this.replaceData(data, true);
    }

    /**
     * Marks the object dirty and leaves the parsed state; setDataStream closes the previous
     * in-memory body.
     */
    private void replaceData(InputByteStream data, boolean isEncoded) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            this.parsed = false;
            this.getObjectInfo().markDirty();
            this.setDataStream(isEncoded, data);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Marks the object dirty only when the setting actually changes; setDecryptOnRead does the
     * same.
     */
    void setEncryptOnWrite(boolean encrypt) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
        if (this.encryptOnWrite != encrypt) {
            this.getObjectInfo().markDirty();
            this.encryptOnWrite = encrypt;
        }
    }

    void setDecryptOnRead(boolean decrypt) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
        if (this.decryptOnRead != decrypt) {
            this.getObjectInfo().markDirty();
            this.decryptOnRead = decrypt;
        }
    }

    /**
     * Stores the list itself, without copying, as the chain for the next write. Its entries are
     * [name, parms] arrays, and ensureCcittParams may insert into them.
     */
    public void setOutputFiltersList(CosArray filters) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
        this.outputFilters = filters;
        this.getObjectInfo().markDirty();
    }

    public CosArray getOutputFiltersList() {
        return this.outputFilters;
    }

    /**
     * Returns the Filter and DecodeParms entries as a [name, parms] list, Crypt entries included.
     */
    public CosArray getInputFiltersList() throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            return this.computeInputFilters(false);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Turns the Filter and DecodeParms entries into [name, parms] pairs, with a null object where
     * no parameters exist; skipCrypt drops Crypt entries. Example: Filter [/ASCIIHexDecode
     * /FlateDecode] without DecodeParms gives [[/ASCIIHexDecode null] [/FlateDecode null]]. A
     * missing Filter gives an empty list.
     */
    CosArray computeInputFilters(boolean skipCrypt) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        CosArray result = this.getDocument().createCosArray();
        CosObject filter = this.get(ASName.k_Filter);
        CosObject decodeParms = this.get(ASName.k_DecodeParms);
        CosArray entry;
        if (filter instanceof CosName && (!skipCrypt || ((CosName)filter).nameValue() != ASName.k_Crypt)) {
            entry = this.getDocument().createCosArray();
            entry.add(filter);
            entry.add(decodeParms != null ? decodeParms : this.getDocument().createCosNull());
            result.add(entry);
        } else if (filter instanceof CosArray) {
            CosObject parms = null;

            // Parameters come from the DecodeParms array at the same index, so names and
            // parameters stay aligned even when Crypt entries are skipped.
            for(int index = 0; index < ((CosArray)filter).size(); ++index) {
                entry = this.getDocument().createCosArray();
                CosObject name = ((CosArray)filter).get(index);
                if (!skipCrypt || !(name instanceof CosName) || ((CosName)name).nameValue() != ASName.k_Crypt) {
                    if (decodeParms != null) {
                        parms = ((CosArray)decodeParms).get(index);
                    }

                    entry.add(name);
                    entry.add(parms != null ? parms : this.getDocument().createCosNull());
                    result.add(entry);
                }
            }
        }

        return result;
    }

    /**
     * Walks the dictionary's chain and the given one side by side, comparing filter names and
     * parameters, and returns false only when both run out at the same step. With skipCrypt, a
     * Crypt filter at the current step is stepped over on either side, so /FlateDecode and
     * [[/Crypt ...] [/FlateDecode ...]] are compared by their Flate parts.
     */
    private boolean filtersDiffer(CosArray filters, boolean skipCrypt) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
        CosObject filter = this.get(ASName.k_Filter);
        CosObject decodeParms = this.get(ASName.k_DecodeParms);
        int index = 0;
        int otherIndex = 0;

        while(true) {
            ASName name = this.getFilterName(filter, index);
            if (skipCrypt && name == ASName.k_Crypt) {
                name = this.getFilterName(filter, ++index);
            }

            ASName otherName = this.getFilterName(filters, otherIndex);
            if (skipCrypt && otherName == ASName.k_Crypt) {
                otherName = this.getFilterName(filters, ++otherIndex);
            }

            if (name == null && otherName == null) {
                return false;
            }

            if (name != otherName) {
                return true;
            }

            if (!this.getDecodeParms(decodeParms, index).equals(this.getDecodeParms(filters, otherIndex))) {
                return true;
            }

            ++index;
            ++otherIndex;
        }
    }

    /**
     * Reads the name at index from any of three shapes: a single name (index 0 only), an array of
     * names, or an array of [name, parms] pairs. Out-of-range indexes and other shapes give null,
     * which ends the walk in filtersDiffer.
     */
    private ASName getFilterName(CosObject filter, int index) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        ASName name;
        if (filter instanceof CosName) {
            if (index != 0) {
                return null;
            }

            name = ((CosName)filter).nameValue();
        } else {
            if (!(filter instanceof CosArray)) {
                return null;
            }

            if (index >= ((CosArray)filter).size()) {
                return null;
            }

            filter = ((CosArray)filter).get(index);
            if (filter instanceof CosName) {
                name = ((CosName)filter).nameValue();
            } else {
                if (!(filter instanceof CosArray)) {
                    return null;
                }

                name = ((CosName)((CosArray)filter).get(0)).nameValue();
            }
        }

        return name;
    }

    /**
     * Gets the parameters at index from a single dictionary (index 0 only), an array of
     * dictionaries, or an array of [name, parms] pairs. Anything that is not a dictionary becomes
     * a fresh null object, so callers can compare with equals without null checks.
     */
    private CosObject getDecodeParms(Object parms, int index) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        Object result = null;
        if (parms instanceof CosDictionary) {
            result = index == 0 ? (CosDictionary)parms : null;
        } else if (parms instanceof CosArray) {
            result = index >= ((CosArray)parms).size() ? null : ((CosArray)parms).get(index);
        }

        if (result instanceof CosArray && ((CosArray)result).size() > 1) {
            result = ((CosArray)result).get(1);
        }

        if (!(result instanceof CosDictionary)) {
            result = this.getDocument().createCosNull();
        }

        return (CosObject)result;
    }

    boolean needsEncryption() throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // Decides encryption on write, using the encrypt-on-write gate and no data length check.
        return this.requiresCrypt(null, true);
    }

    boolean needsDecryption(InputByteStream data) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return this.requiresCrypt(data, false);
    }

    /**
     * Applies its checks in this order: the per-stream gate for the direction, an empty body
     * (never crypted), the document's encryption being active and needed for this direction, and
     * the stream not being a cross-reference stream.
     */
    private boolean requiresCrypt(InputByteStream data, boolean forWrite) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            CosEncryption encryption = this.getDocument().getEncryption();
            boolean enabled = forWrite ? this.encryptOnWrite : this.decryptOnRead;
            boolean needed = forWrite ? encryption.needsEncryption() : encryption.needsDecryption();
            if (enabled) {
                if (data != null && data.length() == 0L) {
                    return false;
                } else {
                    CosObject type = this.get(ASName.k_Type);
                    ASName typeName = type instanceof CosName ? ((CosName)type).nameValue() : null;
                    if (encryption.getEncryptionState() && needed && !ASName.k_XRef.equals(typeName)) {
                        // The handler's metadata decision then rules: positive means crypt and
                        // negative means don't. At zero, dirty streams and object streams are
                        // crypted, while a clean stream is crypted only when it has no crypt
                        // filter name and the document is linearized.
                        int decision = this.getDocument().getEncryption().resolveMetadataFilter(typeName, this.getCryptName(), forWrite);
                        if (decision == 0) {
                            if (!this.isDirty() && !(this instanceof CosObjectStream)) {
                                return this.getCryptName() == null && this.getDocument().getLinearization() != null;
                            } else {
                                return true;
                            }
                        } else {
                            return decision > 0;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Wraps the input with each non-Crypt filter in chain order, so the first listed filter
     * decodes first. One FilterParams is built from the whole DecodeParms entry and passed to
     * every filter. A missing Filter returns the input unchanged.
     */
    private InputStream applyFilters(InputStream in) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException {
        CosObject filter = this.get(ASName.k_Filter);
        FilterParams params = FilterStream.buildFilterParams(this.get(ASName.k_DecodeParms));
        Iterator iterator;
        if (filter instanceof CosName) {
            List single = new ArrayList<>();
            single.add(filter);
            iterator = single.iterator();
        } else if (filter == null) {
            iterator = this.getDocument().createCosArray().iterator();
        } else {
            iterator = ((CosArray)filter).iterator();
        }

        while(iterator.hasNext()) {
            CosName filterName = (CosName)iterator.next();
            ASName name = filterName.nameValue();
            if (name != ASName.k_Crypt) {
                in = FilterStream.applyFilter(in, name, params, this.getFilterRegistry());
            }
        }

        return in;
    }

    /**
     * Finds the first CCITTFaxDecode entry in the write chain, which is the pending list or, when
     * none is set, the Filter entry. Parameters holding only Columns and a K of -1, with or
     * without Rows, are kept. Otherwise a new dictionary with the existing Columns value (default
     * 1728) and K of -1 is added, and the list becomes the pending output chain.
     */
    private void ensureCcittParams() throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
        CosArray filters = this.outputFilters;
        if (this.outputFilters == null) {
            filters = this.getInputFiltersList();
        }

        for(int index = 0; index < filters.size(); ++index) {
            CosArray entry = (CosArray)filters.get(index);
            if (entry.get(0) instanceof CosName && ((CosName)entry.get(0)).nameValue() == ASName.k_CCITTFaxDecode) {
                int columns = 1728;
                CosObject columnsValue;
                CosDictionary parms;
                if (entry.get(1) instanceof CosDictionary) {
                    parms = (CosDictionary)entry.get(1);
                    columnsValue = parms.get(ASName.k_Columns);
                    if (columnsValue instanceof CosNumeric) {
                        columns = columnsValue.intValue();
                        CosObject k = parms.get(ASName.k_K);
                        CosObject rows = parms.get(ASName.k_Rows);
                        if (k instanceof CosNumeric && k.intValue() == -1 && parms.size() == (rows == null ? 2 : 3)) {
                            break;
                        }
                    }
                }

                parms = this.getDocument().createDirectCosDictionary();
                parms.put(ASName.k_Columns, columns);
                parms.put(ASName.k_K, -1);
                // The new dictionary is inserted at position 1, so element 1, which later code
                // reads as the parameters, is the new one and any earlier parameters move after
                // it.
                entry.add(1, parms != null ? parms : this.getDocument().createCosNull());
                this.setOutputFiltersList(filters);
                break;
            }
        }

    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public long getStreamDataOffset() {
        // Returns the body's offset from the start of the object, or -1 when either position is
        // zero.
        long objPos = this.getObjPos();
        if (objPos != 0L && this.dataOffset != 0L) {
            return this.dataOffset - objPos;
        } else {
            return -1L;
        }
    }

    @Override
    void writeTo(OutputByteStream output, boolean writeOption, boolean headerOnly) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
        this.writeStream(output, writeOption, headerOnly, false);
    }

    /**
     * Makes Flate the sole filter unless the stream's Type is Metadata. It goes through the
     * overridden put and remove, so a body still in the file is first decoded into memory.
     */
    private void ensureFlateFilter() throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosObject type = this.get(ASName.k_Type);
        ASName typeName = type instanceof CosName ? ((CosName)type).nameValue() : null;
        if (typeName != ASName.k_Metadata) {
            this.put(ASName.k_Filter, this.getDocument().createCosName(ASName.k_FlateDecode));
            this.remove(ASName.k_DecodeParms);
        }

    }

    private boolean isFlateDecode(CosObject filter) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // True for /FlateDecode or for an array holding only /FlateDecode.
        if (filter instanceof CosName && filter.nameValue() == ASName.k_FlateDecode) {
            return true;
        } else {
            return filter instanceof CosArray && ((CosArray)filter).size() == 1 && ((CosArray)filter).get(0).nameValue() == ASName.k_FlateDecode;
        }
    }

    /**
     * Writes the dictionary and the body; headerOnly writes just the dictionary. Otherwise it
     * builds a read pipeline (raw bytes, decrypted or decoded as needed) and a write pipeline
     * (encoded with the target chain, encrypted as needed) and copies between them. When the
     * output size could differ from the input, it patches the Length value afterwards.
     */
    void writeStream(OutputByteStream output, boolean writeOption, boolean headerOnly, boolean extraOption) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException {
        boolean reencodeInput = false;
        boolean reencodeOutput = false;
        boolean decrypt = false;
        boolean cryptInChain = false;
        InputByteStream rawData = null;
        InputStream in = null;
        OutputStream out = null;
        long length = 0L;
        long lengthFieldPos = 0L;
        if (headerOnly) {
            super.writeTo(output, writeOption, headerOnly);
        } else {
            try {
                // CCITT parameters are normalised only for bodies held decoded in memory, which
                // are the ones encoded here.
                if (!this.parsed && !this.encoded) {
                    this.ensureCcittParams();
                }

                CosObject filter = this.get(ASName.k_Filter);
                // The compression policy applies only when no output chain is pending. With forced
                // compression, a stream without a Filter gets Flate, and a decoded in-memory body
                // with another filter is switched to Flate. Without forced compression, only that
                // switch happens.
                if (this.outputFilters == null) {
                    if (this.getDocument().isForceCompress()) {
                        if (filter == null || !this.isFlateDecode(filter) && !this.parsed && !this.encoded) {
                            this.ensureFlateFilter();
                        }
                    } else if (filter != null && !this.isFlateDecode(filter) && !this.parsed && !this.encoded) {
                        this.ensureFlateFilter();
                    }
                }

                // The encryption layer supplies the effective output chain; when encrypting on
                // write, its metadata rule replaces that choice.
                this.outputFilters = this.getDocument().getEncryption().getEffectiveOutputFilters(this);
                if (this.encryptOnWrite) {
                    this.outputFilters = this.getDocument().getEncryption().getMetadataOutputFilters(this);
                }

                // For a file-backed body, a failed read falls back to scanning for endstream and
                // records the repaired Length, whatever the repair setting. Decryption is needed
                // only for a non-empty body. Both sides are re-encoded when the output chain
                // differs from the input one, ignoring Crypt.
                if (this.parsed) {
                    length = this.getLong(ASName.k_Length);

                    try {
                        rawData = this.getDocument().getStream(this.dataOffset, length);
                    } catch (PDFIOException e) {
                        length = CosStreamEndFinder.findEndStream(this.getDocument(), this.dataOffset);
                        rawData = this.getDocument().getStream(this.dataOffset, length);
                        this.setRepairedValue(ASName.k_Length, this.getDocument().createCosNumeric(length));
                    }

                    decrypt = length != 0L && this.needsDecryption(rawData);
                    if (this.outputFilters != null && this.filtersDiffer(this.outputFilters, true)) {
                        reencodeInput = true;
                        reencodeOutput = true;
                    }
                } else {
                    // For an in-memory body, the stored data is read through a slice, and an
                    // absent body becomes an empty one. Encoding is needed only for decoded bytes
                    // whose target chain holds a real filter.
                    rawData = this.getDataStream(this.encoded);
                    if (rawData == null) {
                        rawData = this.getStreamManager().getInputByteStream(new byte[0]);
                    } else {
                        rawData = rawData.slice();
                    }

                    length = rawData.length();
                    reencodeOutput = !this.encoded && this.needsOutputFilter();
                }

                in = rawData.toInputStream();

                // As in openInputStream, decryption goes first unless a Crypt filter follows the
                // first filter.
                if (decrypt) {
                    cryptInChain = this.hasCryptFilter();
                    if (!cryptInChain) {
                        EncryptionHandlerState state = this.getDocument().getEncryption().getStreamDecryptionState(this, rawData);
                        in = new CosDecryptingInputStream(this, in, state);
                    }
                }

                // When an output chain is set, its crypt name is loaded into the cache so
                // needsEncryption judges the chain being written.
                this.lookupCryptName(this.outputFilters);
                boolean encrypt = false;
                // An empty body is written unencrypted.
                if (length != 0L) {
                    encrypt = this.needsEncryption();
                }

                if (encrypt) {
                    EncryptionHandlerState state = this.getDocument().getEncryption().getStreamEncryptionState(this);
                    out = new EncryptingOutputStream(this, output, state);
                } else {
                    out = output.toOutputStream();
                }

                // With nothing to copy, no filters are set up either.
                if (length == 0L) {
                    reencodeOutput = false;
                    reencodeInput = false;
                }

                // Builds the pipelines. The input filters, minus Crypt, are decoded only when
                // reencodeInput is set. The target is the pending chain, or the input chain when
                // none is pending.
                if (reencodeInput || reencodeOutput) {
                    CosArray inputFilters = reencodeInput ? this.computeInputFilters(true) : this.getDocument().createCosArray();
                    if (inputFilters == null) {
                        inputFilters = this.getDocument().createCosArray();
                    }

                    CosArray targetFilters = reencodeOutput ? (this.getOutputFiltersList() != null ? this.getOutputFiltersList() : this.computeInputFilters(true)) : this.getDocument().createCosArray();
                    if (targetFilters == null) {
                        targetFilters = this.getDocument().createCosArray();
                    }

                    CosArray decodeSteps = this.getDocument().createCosArray();
                    CosArray encodeSteps = this.getDocument().createCosArray();
                    // With a Crypt filter later in the chain, decryption runs after every decode
                    // step. keepAll therefore stops splitFilters from keeping shared trailing
                    // filters, so every input filter is decoded before decryption.
                    this.splitFilters(inputFilters, targetFilters, decodeSteps, encodeSteps, cryptInChain);
                    Iterator iterator = decodeSteps.iterator();

                    while(iterator.hasNext()) {
                        CosArray entry = (CosArray)iterator.next();
                        ASName name = ((CosName)entry.get(0)).nameValue();
                        FilterParams params = FilterStream.buildFilterParams(entry.get(1));
                        in = FilterStream.applyFilter(in, name, params, this.getFilterRegistry());
                    }

                    // Places decryption after the decode steps, matching a Crypt filter that sits
                    // later in the chain.
                    if (cryptInChain) {
                        EncryptionHandlerState state = this.getDocument().getEncryption().getStreamDecryptionState(this, rawData);
                        in = new CosDecryptingInputStream(this, in, state);
                    }

                    // Each encoder wraps the one before it, so written bytes pass through the last
                    // listed filter first and the first listed filter last. A reader decoding in
                    // list order then undoes them in the right order.
                    iterator = encodeSteps.iterator();

                    while(iterator.hasNext()) {
                        CosArray entry = (CosArray)iterator.next();
                        ASName name = ((CosName)entry.get(0)).nameValue();
                        FilterParams params = FilterStream.buildFilterParams(entry.get(1));
                        out = FilterStream.applyFilter(out, name, params, this.getFilterRegistry());
                        // Once a DCT encoder is in place, ColorTransform is removed from this
                        // step's parameter dictionaries and from params.
                        if (out instanceof DCTOutputStream) {
                            for(int index = 0; index < entry.size(); ++index) {
                                CosObject item = entry.get(index);
                                if (item instanceof CosDictionary && ((CosDictionary)item).containsKey(ASName.k_ColorTransform)) {
                                    ((CosDictionary)item).remove(ASName.k_ColorTransform);
                                }
                            }

                            if (params.containsKey("ColorTransform")) {
                                params.remove("ColorTransform");
                            }
                        }
                    }
                }

                // The pending chain is consumed here so it does not carry over to the next write.
                // When none was set and the body is decrypted but not re-encrypted, the input
                // chain minus Crypt becomes the chain recorded in the dictionary.
                CosArray finalFilters = this.outputFilters;
                this.outputFilters = null;
                if (finalFilters == null && decrypt && !encrypt) {
                    finalFilters = this.computeInputFilters(true);
                }

                // Rewrites Filter and DecodeParms to describe the bytes being written, before the
                // dictionary is written out.
                this.updateFilterParams(finalFilters);
                // When the body may change size, Length is first written as length times 1000 to
                // reserve digits, and its position is kept for patching. Example: an input Length
                // of 250 reserves "250000", and a 1234-byte output is later written as two spaces
                // then "1234". length is nonzero on this path, because every flag tested here is
                // false for an empty body.
                if (reencodeInput || reencodeOutput || decrypt || encrypt) {
                    // Reserve room for the Length value; the real length is patched in afterwards
                    super.put(ASName.k_Length, length * 1000L);
                    lengthFieldPos = this.writeDictionary(output, writeOption, headerOnly);
                } else {
                    super.put(ASName.k_Length, length);
                    super.writeTo(output, writeOption, headerOnly);
                }

                // dataPosition marks the first body byte in the output; markClean later adopts it
                // as dataOffset.
                output.write("stream\n".getBytes());
                this.dataPosition = output.getPosition();

                try {
                    // A truncated source ends the body early instead of failing, and a
                    // ZipException from decompression becomes a parse error.
                    IO.copy(in, out);
                } catch (EOFException e) {
                    ;
                } catch (ZipException e) {
                    throw new PDFCosParseException(e);
                }

                if (out != null) {
                    out.flush();
                }
            } finally {
                // Flushing and closing out pushes any bytes still held by the encoders into output
                // before its position is read below; errors while closing are ignored.
                try {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } finally {
                        try {
                            if (out != null) {
                                out.flush();
                            }
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } finally {
                                if (rawData != null) {
                                    rawData.close();
                                }

                            }
                        }
                    }
                } catch (IOException e) {
                    ;
                }
            }

            long endPosition = output.getPosition();
            // Measured from positions, so the count covers the bytes actually written after
            // filters and encryption.
            long writtenLength = endPosition - this.dataPosition;
            output.write("\nendstream".getBytes());
            // Runs only when a placeholder was written. The dictionary entry is updated, the
            // placeholder digits are overwritten in place, right-aligned with leading spaces, and
            // writing resumes at the end. A real length with more digits than the placeholder
            // cannot fit and raises an error.
            if (lengthFieldPos != 0L) {
                super.put(ASName.k_Length, writtenLength);
                long resumePosition = output.getPosition();
                output.seek(lengthFieldPos);
                String reserved = Long.toString(length * 1000L);
                String actual = Long.toString(writtenLength);
                int padding = reserved.length() - actual.length();
                if (padding < 0) {
                    throw new PDFIOException("CosStream length field string overflow.");
                }

                while(padding-- > 0) {
                    output.write(32);
                }

                output.write(StringOps.toByteArray(actual));
                output.seek(resumePosition);
            }

        }
    }

    /**
     * Sets Filter and DecodeParms from a [name, parms] list when it differs from the current
     * entries. One entry gives a single name and its parameters. Several give parallel arrays,
     * with a null object in each empty slot and DecodeParms omitted when every slot is empty. An
     * empty list removes both. The superclass methods are used so the filter-key guard in put does
     * not decode the body again.
     */
    private void updateFilterParams(CosArray filters) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
        if (filters != null && this.filtersDiffer(filters, false)) {
            CosObject filter = null;
            CosObject decodeParms = null;
            if (filters.size() == 1) {
                CosArray entry = (CosArray)filters.get(0);
                filter = entry.get(0);
                // Custom filters may rewrite their parameters through the registry before they are
                // stored.
                decodeParms = FilterStream.updateCustomFilterParams(((CosName)filter).nameValue(), entry.get(1), this.getFilterRegistry());
            } else if (filters.size() != 0) {
                boolean allNull = true;
                filter = this.getDocument().createCosArray();
                decodeParms = this.getDocument().createCosArray();
                Iterator iterator = filters.iterator();

                while(iterator.hasNext()) {
                    CosArray entry = (CosArray)iterator.next();
                    CosObject name = entry.get(0);
                    CosObject parms = entry.get(1);
                    ((CosArray)filter).add(name);
                    parms = FilterStream.updateCustomFilterParams(((CosName)name).nameValue(), parms, this.getFilterRegistry());
                    // A null placeholder keeps parameter positions aligned with filter positions.
                    if (parms == null) {
                        ((CosArray)decodeParms).add(this.getDocument().createCosNull());
                    } else {
                        ((CosArray)decodeParms).add(parms);
                        allNull = false;
                    }
                }

                if (allNull) {
                    decodeParms = null;
                }
            }

            super.remove(ASName.k_Filter);
            if (filter != null) {
                super.put(ASName.k_Filter, filter);
            }

            super.remove(ASName.k_DecodeParms);
            if (decodeParms != null && !(decodeParms instanceof CosNull)) {
                super.put(ASName.k_DecodeParms, decodeParms);
            }
        }

    }

    /**
     * Splits a re-encode into decode steps, taken from the input chain, and encode steps, taken
     * from the target chain, both without Crypt. Unless keepAll is set, matching trailing pairs
     * are dropped from both, so those inner layers pass through unchanged. Example: input [A B]
     * and target [C B] with equal B parameters give decode [A] and encode [C].
     */
    private void splitFilters(CosArray inputFilters, CosArray targetFilters, CosArray decodeSteps, CosArray encodeSteps, boolean keepAll) throws PDFCosParseException, IOException, PDFSecurityException, PDFIOException {
        Iterator iterator = inputFilters.iterator();

        CosArray entry;
        while(iterator.hasNext()) {
            entry = (CosArray)iterator.next();
            if (((CosName)entry.get(0)).nameValue() != ASName.k_Crypt) {
                decodeSteps.add(entry);
            }
        }

        iterator = targetFilters.iterator();

        while(iterator.hasNext()) {
            entry = (CosArray)iterator.next();
            if (((CosName)entry.get(0)).nameValue() != ASName.k_Crypt) {
                encodeSteps.add(entry);
            }
        }

        if (!keepAll) {
            // Drop trailing filters that are identical on both sides
            while(!decodeSteps.isEmpty() && !encodeSteps.isEmpty()) {
                CosArray decodeLast = (CosArray)decodeSteps.get(decodeSteps.size() - 1);
                entry = (CosArray)encodeSteps.get(encodeSteps.size() - 1);
                ASName decodeName = ((CosName)decodeLast.get(0)).nameValue();
                ASName encodeName = ((CosName)entry.get(0)).nameValue();
                CosObject decodeParms = decodeLast.get(1);
                CosObject encodeParms = entry.get(1);
                if (decodeName != encodeName || !decodeParms.equals(encodeParms)) {
                    break;
                }

                decodeSteps.remove(decodeSteps.size() - 1);
                encodeSteps.remove(encodeSteps.size() - 1);
            }
        }

    }

    /**
     * Writes the << key value ... >> form itself so the output position of the Length value can be
     * captured for later patching; returns 0 if there is no Length key.
     */
    private long writeDictionary(OutputByteStream output, boolean writeOption, boolean headerOnly) throws PDFCosParseException, IOException, PDFSecurityException, PDFIOException {
        long lengthPos = 0L;
        output.write(60);
        output.write(60);
        for (Map.Entry entry : this.entries.entrySet()) {
            ASName key = (ASName)entry.getKey();
            key.write(output);
            CosObject value = (CosObject)entry.getValue();
            // A space separates the key from values that would otherwise run into the name's
            // characters.
            if (value.isIndirect() || value instanceof CosBoolean || value instanceof CosNumeric || value instanceof CosNull) {
                output.write(32);
            }

            if (key == ASName.k_Length) {
                // Recorded after the separating space, so the patch in writeStream starts at the
                // first digit.
                lengthPos = output.getPosition();
            }

            value.writeTo(output, writeOption, headerOnly);
        }

        output.write(62);
        output.write(62);
        return lengthPos;
    }

    private CustomFilterRegistry getFilterRegistry() {
        return this.getDocument().getOptions().getCustomFilterRegistry();
    }

    @Override
    public boolean equals(CosObject other) {
        // Starts a fresh pair map for each top-level comparison.
        return this.collectObjectPairs(other, new HashMap<Integer, HashSet<Integer>>());
    }

    @Override
    boolean collectObjectPairs(CosObject other, HashMap<Integer, HashSet<Integer>> visited) {
        if (other instanceof CosStream && other.getDocument() == this.getDocument()) {
            if (other == this) {
                return true;
            } else if (this.cosObjectPairAlreadyInList(new Integer[]{this.getObjNum(), other.getObjNum()}, visited) == 0) {
                return true;
            } else {
                CosStream otherStream = (CosStream)other;
                if (!super.collectObjectPairs(otherStream, visited)) {
                    return false;
                } else {
                    try {
                        byte[] otherDigest = CosUtils.digest(otherStream.getStreamDecoded(), "SHA-1");
                        byte[] digest = CosUtils.digest(this.getStreamDecoded(), "SHA-1");
                        return Arrays.equals(otherDigest, digest);
                    } catch (Exception e) {
                        throw new RuntimeException("problem occured while equating " + otherStream.getObjNum() + " with " + this.getObjNum(), e);
                    }
                }
            }
        } else {
            return false;
        }
    }

    public boolean isEncoded() throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
        // For a file-backed body, this asks whether the Filter entry needs decoding; for an
        // in-memory body, it reports the stored form.
        return this.parsed ? this.needsDecoding(false) : this.encoded;
    }

    @Override
    public long getSizeInBytes() throws PDFCosParseException, PDFIOException, PDFSecurityException {
        long size = super.getSizeInBytes();
        size += "stream\n".length();
        size += "endstream\n".length();
        size += this.getLength();
        return size;
    }
}
