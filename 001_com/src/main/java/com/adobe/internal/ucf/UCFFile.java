/*
 * Represents one ZIP entry of a UCF container and moves its bytes between the container's input, a
 * caller's reader or a deflated buffer, and the output of a save. A file is built in one of three
 * ways: empty, from caller content, or by parsing a central directory record. setContent and the
 * setData methods work out the CRC and sizes and keep the bytes in storedData, while a parsed or
 * saved file reads them through localHeaderOffset from the container's input. copyData and
 * copyCompressedData read through readStored, which picks between those two sources, and inflate
 * handles deflated data. A save must call writeLocalHeader before writeCentralHeader, since the
 * first moves the file's offset to the written header that the second records.
 */
package com.adobe.internal.ucf;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * I/O Library UCF Container - one file (ZIP entry) of a UCF container.
 * <p>
 * A file read from a container keeps only the facts of its central directory record; its bytes
 * stay in the container and are read from there. A file given new content keeps the bytes as they
 * will be stored: as they are (method 0, stored) or deflated (method 8). Saving the container
 * writes each file where its bytes then live, and from then on the file reads them from the
 * container again.
 */
public class UCFFile
{
    /**
     * Signature of a ZIP local file header, checked by dataOffset and written by writeLocalHeader.
     */
    private static final int kLOCALHEADER = 0x04034B50;
    private static final short kMETHOD_STORED = 0;
    private static final short kMETHOD_DEFLATED = 8;
    /** General purpose flag: the path name is UTF-8. */
    private static final short kFLAG_UTF8 = 0x0800;
    /** Header id of the zip64 extended information extra field. */
    private static final short kZIP64EXTRA = 0x0001;
    /**
     * Serves both as the mask that turns a signed 32-bit read into an unsigned long and as the
     * all-ones marker saying the real value is in the zip64 extra field.
     */
    private static final long kMAX32 = 0xFFFFFFFFL;

    private UCFContainer container;
    private final String pathName;
    /**
     * ZIP compression method; only stored and deflated can be read back by copyData, while any
     * other value is carried through a save unchanged, as copyStored copies the raw bytes.
     */
    private short method;
    /**
     * CRC-32 of the uncompressed content, kept as a signed int with the same bits ZIP stores.
     */
    private int crc;
    /**
     * Number of bytes as stored; copyStored and the stored branch of copyData read exactly this
     * many.
     */
    private long sizeComp;
    private long sizeUncomp;
    /**
     * MS-DOS packed time and date, in the form both headers carry them.
     */
    private short dosTime;
    private short dosDate;

    /** Offset of the local header in the container's input; -1 while the bytes are held here. */
    private long localHeaderOffset = -1;

    /** The bytes as they will be stored, while they are held here. */
    private ByteReader storedData;

    /** A writer this file made for deflated data, closed with the file. */
    private ByteWriter ownWriter;

    /**
     * Creates a new, empty file for the container. The file is not in the container until it is
     * added to it.
     *
     * @param container the container the file is for
     * @param pathName the path of the file in the container, such as "META-INF/manifest.xml"
     *
     * @throws UCFInvalidParameterException if the path name is null or empty
     */
    public UCFFile( UCFContainer container, String pathName ) throws UCFInvalidParameterException
    {
        // Null or empty is the only check made on the path name.
        if ( pathName == null || pathName.length() == 0 )
        {
            throw new UCFInvalidParameterException( "UCF files must have a path name" );
        }
        this.container = container;
        this.pathName = pathName;
        // A new file is stored with sizes 0 and crc 0; the CRC-32 of zero bytes is 0, so copyData
        // on it passes its check and writes nothing.
        this.method = kMETHOD_STORED;
        setModified( new Date() );
        this.storedData = null;
    }

    /**
     * Reads a file from the central directory record at centralPos; the stream stands just after
     * the record's signature.
     */
    UCFFile( UCFContainer container, InputByteStream stream, long centralPos ) throws
            IOException, UCFInvalidDocumentException
    {
        this.container = container;
        // centralPos is taken as the record's first byte. The method is 10 bytes on, and time,
        // date, CRC, the two sizes and the name and extra lengths follow in order up to byte 32.
        stream.seek( centralPos + 10 );
        method = ZipFormat.readShort( stream );
        dosTime = ZipFormat.readShort( stream );
        dosDate = ZipFormat.readShort( stream );
        crc = ZipFormat.readInt( stream );
        // Masking keeps sizes of 2 GiB and above positive: a stored 0x80000000 becomes 2147483648,
        // not a negative long.
        sizeComp = ZipFormat.readInt( stream ) & kMAX32;
        sizeUncomp = ZipFormat.readInt( stream ) & kMAX32;
        int nameLen = ZipFormat.readShort( stream ) & 0xFFFF;
        int extraLen = ZipFormat.readShort( stream ) & 0xFFFF;
        // Comment length, disk number and attributes are skipped; the local header offset sits at
        // 42, and the name follows it at 46, which is where the stream then stands.
        stream.seek( centralPos + 42 );
        localHeaderOffset = ZipFormat.readInt( stream ) & kMAX32;

        byte[] name = new byte[ nameLen ];
        // With nameLen 0 the read is skipped and the path is empty; a short read means the record
        // runs past the data.
        if ( nameLen > 0 && stream.read( name, 0, nameLen ) != nameLen )
        {
            throw new UCFInvalidDocumentException( "Truncated ZIP central directory entry" );
        }
        // The name is decoded as UTF-8 whatever the general purpose flag holds, since the flag is
        // never read.
        pathName = ZipFormat.fromUtf8Bytes( name );

        // Values that do not fit 32 bits are in the zip64 extra field, in this order.
        long extraEnd = stream.getPosition() + extraLen;
        // The loop needs room for a 4-byte block header, so a trailing 1 to 3 bytes are left
        // unread. Each block's end is computed before its data, and the seek below skips unknown
        // blocks and any zip64 values not taken.
        while ( stream.getPosition() + 4 <= extraEnd )
        {
            short id = ZipFormat.readShort( stream );
            int size = ZipFormat.readShort( stream ) & 0xFFFF;
            long next = stream.getPosition() + size;
            if ( id == kZIP64EXTRA )
            {
                // Only fields whose 32-bit value is the all-ones marker are present. For an entry
                // with only a large uncompressed size, the block holds one 8-byte value.
                if ( sizeUncomp == kMAX32 )
                {
                    sizeUncomp = ZipFormat.readLong( stream );
                }
                if ( sizeComp == kMAX32 )
                {
                    sizeComp = ZipFormat.readLong( stream );
                }
                if ( localHeaderOffset == kMAX32 )
                {
                    localHeaderOffset = ZipFormat.readLong( stream );
                }
            }
            stream.seek( next );
        }
    }

    /**
     * Returns the path name of this file in its container.
     *
     * @throws UCFInvalidStateException if the container is closed
     */
    public String getPathName() throws UCFInvalidStateException
    {
        // Throws once the container is closed; the size, date and container getters make no such
        // check.
        container.ensureOpen();
        return pathName;
    }

    public UCFContainer getContainer()
    {
        return container;
    }

    /**
     * The number of bytes the file takes in the container (after compression).
     */
    public long getSizeComp()
    {
        return sizeComp;
    }

    /**
     * The number of bytes of the file's content.
     */
    public long getSizeUncomp()
    {
        return sizeUncomp;
    }

    /**
     * The time the file was last modified, to the two seconds ZIP keeps.
     */
    public Date getModified()
    {
        return ZipFormat.dosToDate( dosDate, dosTime );
    }

    private void setModified( Date date )
    {
        // Converts to the packed DOS form the headers store; each content change calls this so the
        // entry carries the time its content was set.
        dosTime = ZipFormat.dateToDosTime( date );
        dosDate = ZipFormat.dateToDosDate( date );
    }

    /**
     * Makes the text (as UTF-8) the content of this file, stored uncompressed, as the 'mimetype'
     * file of a UCF container must be.
     */
    public void setContent( String content ) throws IOException
    {
        // The UTF-8 bytes go through setDataUncompressed, so this content is never deflated.
        setDataUncompressed( new com.adobe.internal.io.ByteArrayByteReader( ZipFormat.toUtf8Bytes( content ) ) );
    }

    /**
     * Makes the bytes of the reader the content of this file, stored as they are. The reader is
     * read when the container is saved, so it must stay open until then.
     */
    public void setDataUncompressed( ByteReader data ) throws IOException
    {
        // Any writer this file made is closed first; if that writer held the current content,
        // storedData is cleared with it.
        releaseOwnWriter();
        long length = data.length();
        CRC32 crc32 = new CRC32();
        byte[] buffer = new byte[ 65536 ];
        // The reader is read once here, in 64 KiB chunks, only to compute the CRC. Its bytes are
        // read again at save, so they must not change in between, or the written CRC will not
        // match.
        for ( long pos = 0; pos < length; )
        {
            int n = data.read( pos, buffer, 0, ( int )Math.min( buffer.length, length - pos ) );
            // A read of 0 would leave pos unchanged and loop forever, so it ends the method.
            if ( n <= 0 )
            {
                throw new IOException( "ByteReader ended before its length" );
            }
            crc32.update( buffer, 0, n );
            pos += n;
        }
        method = kMETHOD_STORED;
        crc = ( int )crc32.getValue();
        sizeUncomp = length;
        // Stored data is the content itself, so both sizes equal the length.
        sizeComp = length;
        storedData = data;
        // -1 marks that the bytes are held here rather than in the container's input.
        localHeaderOffset = -1;
        setModified( new Date() );
    }

    /**
     * Makes the bytes of the reader the content of this file, stored deflated. The reader is read
     * now; the deflated bytes are kept in a writer of the container's stream manager.
     */
    public void setDataCompressed( ByteReader data ) throws IOException, UCFInvalidStateException
    {
        long length = data.length();
        // length / 2 is passed as the writer's starting size; the writer's bytes become this
        // file's stored data.
        ByteWriter writer = container.getStreamManager().getByteWriter( ByteWriterFactory.Fixed.GROWABLE, length / 2 );
        CRC32 crc32 = new CRC32();
        // true gives raw deflate without a zlib header or trailer, the form a ZIP entry stores.
        Deflater deflater = new Deflater( Deflater.DEFAULT_COMPRESSION, true );
        byte[] in = new byte[ 65536 ];
        byte[] out = new byte[ 65536 ];
        long written = 0;
        try
        {
            for ( long pos = 0; pos < length; )
            {
                int n = data.read( pos, in, 0, ( int )Math.min( in.length, length - pos ) );
                if ( n <= 0 )
                {
                    throw new IOException( "ByteReader ended before its length" );
                }
                crc32.update( in, 0, n );
                deflater.setInput( in, 0, n );
                // Drains output until this chunk is consumed; written advances with each piece, so
                // the writer receives the deflated stream contiguously.
                while ( !deflater.needsInput() )
                {
                    int m = deflater.deflate( out );
                    writer.write( written, out, 0, m );
                    written += m;
                }
                pos += n;
            }
            // finish makes the deflater emit the rest, including the final block; without it the
            // stored bytes would not end a deflate stream.
            deflater.finish();
            while ( !deflater.finished() )
            {
                int m = deflater.deflate( out );
                writer.write( written, out, 0, m );
                written += m;
            }
        }
        finally
        {
            // end frees the deflater's native memory even when a read fails.
            deflater.end();
        }
        writer.flush();

        // The old writer is closed only now. If the reader passed in is that writer, it has
        // already been read in full.
        releaseOwnWriter();
        ownWriter = writer;
        container.trackOpenFile( this );
        method = kMETHOD_DEFLATED;
        crc = ( int )crc32.getValue();
        sizeUncomp = length;
        // sizeComp is the deflated byte count and sizeUncomp the original length; copyData later
        // checks the inflated count and CRC against sizeUncomp and crc.
        sizeComp = written;
        storedData = writer;
        localHeaderOffset = -1;
        setModified( new Date() );
    }

    /**
     * Writes the content of this file (decompressed) to the stream.
     *
     * @throws IOException if the bytes cannot be read, use an unsupported compression method or
     *         do not match the recorded size and CRC
     * @throws UCFInvalidStateException if the container is closed
     */
    public void copyData( OutputStream out ) throws IOException, UCFInvalidStateException
    {
        container.ensureOpen();
        CRC32 crc32 = new CRC32();
        long total = 0;
        if ( method == kMETHOD_STORED )
        {
            byte[] buffer = new byte[ 65536 ];
            // Stored bytes are copied in chunks, each one updating the CRC before it is written.
            for ( long pos = 0; pos < sizeComp; )
            {
                int n = readStored( pos, buffer, ( int )Math.min( buffer.length, sizeComp - pos ) );
                crc32.update( buffer, 0, n );
                out.write( buffer, 0, n );
                pos += n;
            }
            // For stored data the content length is sizeComp, so a record whose sizeUncomp differs
            // fails the check below.
            total = sizeComp;
        }
        else if ( method == kMETHOD_DEFLATED )
        {
            total = inflate( out, crc32, null );
        }
        else
        {
            throw new IOException( "Unsupported ZIP compression method " + method + " for " + pathName );
        }
        // The check comes after every byte is written, so on a mismatch out already holds the
        // data.
        if ( total != sizeUncomp || ( int )crc32.getValue() != crc )
        {
            throw new IOException( "Size or CRC of " + pathName + " does not match its ZIP entry" );
        }
    }

    /**
     * Writes the bytes of this file as they are kept in the container. Deflated bytes are written
     * as a zlib stream (header, the deflated data, Adler-32 checksum), as a FlateDecode filter
     * reads them.
     *
     * @return true when the bytes written are compressed (zlib), false when they are the content
     *     itself
     * @throws UCFInvalidStateException if the container is closed
     */
    public boolean copyCompressedData( OutputByteStream out ) throws IOException, UCFInvalidStateException
    {
        container.ensureOpen();
        if ( method == kMETHOD_DEFLATED )
        {
            // The Adler-32 of the content is only known after inflating it once.
            Adler32 adler = new Adler32();
            // This first pass inflates only into the checksum; copyStored then reads the raw bytes
            // again, so deflated data is read twice.
            inflate( null, null, adler );
            // The two zlib header bytes come first, and the entry's raw deflate bytes then form
            // the zlib body unchanged.
            out.write( 0x78 );
            out.write( 0x9C );
            copyStored( out );
            // The Adler-32 follows, most significant byte first, as the zlib trailer is laid out.
            int a = ( int )adler.getValue();
            out.write( a >>> 24 );
            out.write( a >>> 16 );
            out.write( a >>> 8 );
            out.write( a );
            return true;
        }
        if ( method != kMETHOD_STORED )
        {
            throw new IOException( "Unsupported ZIP compression method " + method + " for " + pathName );
        }
        // Stored bytes are copied as they are, with no zlib wrapping, hence false.
        copyStored( out );
        return false;
    }

    /**
     * Writes the local header of this file and its bytes at the position of the stream. From then
     * on the file refers to that place (the container reads from the written data after a save).
     *
     * @param allowWriteZip64 write the zip64 extra field even when the values fit 32 bits
     */
    void writeLocalHeader( OutputByteStream outStrm, boolean allowWriteZip64 ) throws IOException
    {
        // Taken before anything is written; it becomes the file's new localHeaderOffset.
        long headerPos = outStrm.getPosition();
        // >= rather than >: a size of exactly 0xFFFFFFFF would read back as the zip64 marker, so
        // it also needs the extra field.
        boolean zip64 = allowWriteZip64 || sizeComp >= kMAX32 || sizeUncomp >= kMAX32;
        byte[] name = ZipFormat.toUtf8Bytes( pathName );

        ZipFormat.writeInt( outStrm, kLOCALHEADER );
        ZipFormat.writeShort( outStrm, ( short )( zip64 ? 45 : 20 ) ); // version needed
        // The UTF-8 flag matches the toUtf8Bytes encoding used for the name.
        ZipFormat.writeShort( outStrm, kFLAG_UTF8 );
        ZipFormat.writeShort( outStrm, method );
        ZipFormat.writeShort( outStrm, dosTime );
        ZipFormat.writeShort( outStrm, dosDate );
        ZipFormat.writeInt( outStrm, crc );
        // With zip64 both 32-bit size fields hold the all-ones marker (-1). The real sizes go in
        // the extra block, uncompressed first, as the reading constructor expects.
        ZipFormat.writeInt( outStrm, zip64 ? -1 : ( int )sizeComp );
        ZipFormat.writeInt( outStrm, zip64 ? -1 : ( int )sizeUncomp );
        ZipFormat.writeShort( outStrm, ( short )name.length );
        // 20 is the 4-byte block header plus two 8-byte sizes; the local header carries no offset.
        ZipFormat.writeShort( outStrm, ( short )( zip64 ? 20 : 0 ) );
        outStrm.write( name, 0, name.length );
        if ( zip64 )
        {
            ZipFormat.writeShort( outStrm, kZIP64EXTRA );
            ZipFormat.writeShort( outStrm, ( short )16 );
            ZipFormat.writeLong( outStrm, sizeUncomp );
            ZipFormat.writeLong( outStrm, sizeComp );
        }
        // The bytes are read from where they live now: storedData, or the old position in the
        // container's input. This must therefore run before the two lines below change that.
        copyStored( outStrm );

        // The bytes now live in the written data.
        localHeaderOffset = headerPos;
        // From here readStored goes to the container's input; a writer this file made stays open
        // until close or the next content change.
        storedData = null;
    }

    /**
     * Writes the central directory record of this file at the position of the stream. Called
     * after writeLocalHeader, whose position the record points at.
     *
     * @param allowWriteZip64 write the zip64 extra field even when the values fit 32 bits
     */
    void writeCentralHeader( OutputByteStream outStrm, boolean allowWriteZip64 ) throws IOException
    {
        // Unlike the local header, an offset at or above 4 GiB also forces zip64 here, since only
        // the central record stores the offset.
        boolean zip64 = allowWriteZip64 || sizeComp >= kMAX32 || sizeUncomp >= kMAX32
            || localHeaderOffset >= kMAX32;
        byte[] name = ZipFormat.toUtf8Bytes( pathName );

        ZipFormat.writeInt( outStrm, ZipFormat.kCENTRALDIR );
        ZipFormat.writeShort( outStrm, ( short )( zip64 ? 45 : 20 ) ); // version made by
        ZipFormat.writeShort( outStrm, ( short )( zip64 ? 45 : 20 ) ); // version needed
        ZipFormat.writeShort( outStrm, kFLAG_UTF8 );
        ZipFormat.writeShort( outStrm, method );
        ZipFormat.writeShort( outStrm, dosTime );
        ZipFormat.writeShort( outStrm, dosDate );
        ZipFormat.writeInt( outStrm, crc );
        ZipFormat.writeInt( outStrm, zip64 ? -1 : ( int )sizeComp );
        ZipFormat.writeInt( outStrm, zip64 ? -1 : ( int )sizeUncomp );
        ZipFormat.writeShort( outStrm, ( short )name.length );
        // 28 is the 4-byte block header plus three 8-byte values.
        ZipFormat.writeShort( outStrm, ( short )( zip64 ? 28 : 0 ) );
        // Comment, disk number and attributes are all zero; the reading constructor skips these
        // fields.
        ZipFormat.writeShort( outStrm, ( short )0 ); // comment length
        ZipFormat.writeShort( outStrm, ( short )0 ); // disk number
        ZipFormat.writeShort( outStrm, ( short )0 ); // internal attributes
        ZipFormat.writeInt( outStrm, 0 ); // external attributes
        // Holds the position writeLocalHeader recorded, which is why this method runs after it.
        ZipFormat.writeInt( outStrm, zip64 ? -1 : ( int )localHeaderOffset );
        outStrm.write( name, 0, name.length );
        if ( zip64 )
        {
            ZipFormat.writeShort( outStrm, kZIP64EXTRA );
            ZipFormat.writeShort( outStrm, ( short )24 );
            // The order uncompressed, compressed, offset matches what the reading constructor
            // takes.
            ZipFormat.writeLong( outStrm, sizeUncomp );
            ZipFormat.writeLong( outStrm, sizeComp );
            ZipFormat.writeLong( outStrm, localHeaderOffset );
        }
    }

    /**
     * Releases what this file holds. Closing the container closes its files.
     */
    public void close() throws IOException
    {
        releaseOwnWriter();
    }

    private void releaseOwnWriter() throws IOException
    {
        // Nothing happens when no writer was made, so a second call does nothing.
        if ( ownWriter != null )
        {
            ByteWriter w = ownWriter;
            ownWriter = null;
            // storedData is cleared only if it still is that writer; after a save it is already
            // null and the data lives in the container's input.
            if ( storedData == w )
            {
                storedData = null;
            }
            // The field is cleared before close, so a failing close leaves no reference to the
            // writer.
            w.close();
        }
    }

    // Access to the stored bytes

    /**
     * Offset of the stored bytes in the container's input: after the local header, whose name
     * and extra field lengths are read from it.
     */
    private long dataOffset( InputByteStream in ) throws IOException
    {
        // The local header is read on each call, because its name and extra lengths may differ
        // from the central record's. For example, a local header may lack the zip64 block the
        // central one has.
        in.seek( localHeaderOffset );
        if ( ZipFormat.readInt( in ) != kLOCALHEADER )
        {
            throw new IOException( "ZIP local header of " + pathName + " not found" );
        }
        // The name length sits 26 bytes into the fixed 30-byte header, and the data begins after
        // name and extra. For example, offset 100 with a 20-byte name and no extra gives 150.
        in.seek( localHeaderOffset + 26 );
        int nameLen = ZipFormat.readShort( in ) & 0xFFFF;
        int extraLen = ZipFormat.readShort( in ) & 0xFFFF;
        return localHeaderOffset + 30 + nameLen + extraLen;
    }

    /**
     * Reads stored bytes from pos on; returns the number read (at least one).
     */
    private int readStored( long pos, byte[] buffer, int len ) throws IOException
    {
        int n;
        // Held bytes are read at pos directly. Otherwise pos is relative to the data start in the
        // container's input, which is found again on each call.
        if ( storedData != null )
        {
            n = storedData.read( pos, buffer, 0, len );
        }
        else
        {
            InputByteStream in = containerInput();
            in.seek( dataOffset( in ) + pos );
            n = in.read( buffer, 0, len );
        }
        // A read of nothing counts as truncation, so every caller's loop advances.
        if ( n <= 0 )
        {
            throw new IOException( "Data of " + pathName + " is truncated" );
        }
        return n;
    }

    private InputByteStream containerInput() throws IOException
    {
        InputByteStream in = container.getInputByteStream();
        // With no input, or an offset of -1 while nothing is held (as after releaseOwnWriter
        // cleared storedData before a save), there is nowhere to read from.
        if ( in == null || localHeaderOffset < 0 )
        {
            throw new IOException( "No data for " + pathName );
        }
        return in;
    }

    private void copyStored( OutputByteStream out ) throws IOException
    {
        byte[] buffer = new byte[ 65536 ];
        // Copies exactly sizeComp bytes, compressed or not; saving and copyCompressedData both use
        // it.
        for ( long pos = 0; pos < sizeComp; )
        {
            int n = readStored( pos, buffer, ( int )Math.min( buffer.length, sizeComp - pos ) );
            out.write( buffer, 0, n );
            pos += n;
        }
    }

    /**
     * Inflates the stored bytes, passing the content to out, crc32 and adler where not null.
     *
     * @return the number of content bytes
     */
    private long inflate( OutputStream out, CRC32 crc32, Adler32 adler ) throws IOException
    {
        // true selects raw deflate, matching the deflater in setDataCompressed.
        Inflater inflater = new Inflater( true );
        byte[] in = new byte[ 65536 ];
        byte[] result = new byte[ 65536 ];
        long total = 0;
        long pos = 0;
        try
        {
            while ( !inflater.finished() )
            {
                if ( inflater.needsInput() )
                {
                    // Once the stored bytes are used up, the inflater gets one zero byte and pos
                    // counts it. A second request means the stream never ended: with sizeComp 10,
                    // pos would reach 12 and the method throws.
                    if ( pos >= sizeComp )
                    {
                        // Raw deflate may want one byte more than the data holds to end cleanly.
                        inflater.setInput( new byte[ 1 ] );
                        pos++;
                        if ( pos > sizeComp + 1 )
                        {
                            throw new IOException( "Deflated data of " + pathName + " is truncated" );
                        }
                    }
                    else
                    {
                        int n = readStored( pos, in, ( int )Math.min( in.length, sizeComp - pos ) );
                        inflater.setInput( in, 0, n );
                        pos += n;
                    }
                }
                // Output goes to each sink given: copyData passes out and crc32,
                // copyCompressedData only adler.
                int m = inflater.inflate( result );
                if ( m > 0 )
                {
                    if ( out != null )
                    {
                        out.write( result, 0, m );
                    }
                    if ( crc32 != null )
                    {
                        crc32.update( result, 0, m );
                    }
                    if ( adler != null )
                    {
                        adler.update( result, 0, m );
                    }
                    total += m;
                }
                else if ( inflater.needsDictionary() )
                {
                    throw new IOException( "Deflated data of " + pathName + " needs a dictionary" );
                }
            }
        }
        catch ( DataFormatException e )
        {
            // The DataFormatException is kept as the cause.
            throw new IOException( "Deflated data of " + pathName + " is corrupt", e );
        }
        finally
        {
            inflater.end();
        }
        // The count of inflated bytes, which copyData compares with sizeUncomp.
        return total;
    }
}
