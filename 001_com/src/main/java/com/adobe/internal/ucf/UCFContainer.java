package com.adobe.internal.ucf;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * I/O Library UCF Container - an interface for UCF containers (e.g. zip files)
 */
public final class UCFContainer {
    /**
     * Invariant: files and filesByName hold the same entries, with the name index keyed by
     * upper-cased path name. files == null marks a closed container.
     */
    private UCFOpenOptions openOptions;
    private ByteReader reader;
    private InputByteStream inputStream;
    private StreamManager streamManager;
    private ArrayList files;
    /**
     * Files registered through trackOpenFile; close() closes each of them.
     */
    private ArrayList openFiles;
    private HashMap filesByName;
    /**
     * Both offsets are positions in the output written by save() and are read back by
     * writeEndOfCentralDirectory.
     */
    private long centralDirOffset;
    private long endOfCentralDirOffset;

    // User-callable methods
    /**
     * Creates a new UCF container holding only a 'mimetype' UCF file.
     * <p>
     * May be invoked by the user to create a new container for later writing
     * to a file.
     *
     * @param openOptions an object used to customize this container
     * @param mimeType mime type text to insert into 'mimetype' file
     *
     * @throws IOException if bytes cannot be read or written
     * @throws UCFInvalidStateException if this container state is invalid 
     */
    public UCFContainer( UCFOpenOptions openOptions, String mimeType ) throws 
            IOException, UCFInvalidStateException
    {
        try
        {
            // A null reader leaves inputStream null until the first save.
            initialize( openOptions, null );
            
            UCFFile file = new UCFFile( this, "mimetype" );
            file.setContent( mimeType );
            addFile( file );
        }
        catch( UCFInvalidParameterException x )
        {
            // Not expected here: addFile rejects only a null or duplicate name or a bad position,
            // and none of these applies to the first file of an empty container.
            throw new RuntimeException( x );
        }
    }
    
    /**
     * Determines if the first file of the container is a mime type file.
     *
     * @return true if container contains a mime type file.
     *
     * @throws IOException
     * @throws UCFInvalidStateException
     */
    public boolean hasMimeType() throws UCFInvalidStateException, IOException
    {
        // getFile(0) is null on an empty container, which gives false. This name check is
        // case-sensitive, unlike lookups by name.
        UCFFile file = getFile( 0 );
        return file != null && file.getPathName().equals("mimetype");
    }
    /**
     * Opens an existing UCF container.
     * <p>
     * May be invoked by the user to open an existing container.
     *
     * @param openOptions an object used to customize this container
     * @param br a byte reader for reading bytes from this container byte source
     *
     * @throws IOException if bytes cannot be read
     * @throws UCFInvalidDocumentException if the end of central directory
     *         record cannot be found
     * @throws UCFInvalidStateException if various synchronization or state
     *         errors occur
     */
    public UCFContainer( UCFOpenOptions openOptions, ByteReader br ) throws 
            IOException, UCFInvalidDocumentException, UCFInvalidStateException
    {
        initialize( openOptions, br );
        //
        // Locate the central directory, then read its entries one by one
        //
        long offsetCentral = findCentralDirectoryOffset( getInputByteStream() );

        // Entries are read until a 4-byte value other than the central header signature turns up,
        // normally the end record's signature.
        getInputByteStream().seek( offsetCentral );
        for ( ;; ) 
        {
            if ( ZipFormat.readInt( getInputByteStream() ) !=
                    ZipFormat.kCENTRALDIR )
            {
                break;
            }
            
            // Read raw ZIP entry, create UCFFile from it
            // Make sure to remember the original position before returning
            // to the current position
            long saveChPos = getInputByteStream().getPosition() - 4;
            // saveChPos points at the signature just read, hence the minus 4. The UCFFile
            // constructor may leave the stream anywhere, so the next entry is found from saveChPos
            // and not from the current position.
            UCFFile file = new UCFFile( this, getInputByteStream(), saveChPos );
            seekToNextEntry( getInputByteStream(), saveChPos );
            
            //
            // Entries without uncompressed content (such as directory
            // entries) are not added to the container
            //
            if ( file.getSizeUncomp() == 0 )
            {
                // Skip empty entry
            }
            else
            {
                // Any entry with uncompressed size 0 is dropped, including empty regular files.
                // When a name repeats, ignoring case, both entries are listed but getFile(String)
                // returns the first.
                getFiles().add( file );
                indexFile( file.getPathName(), file );
            }
        }
    }
    
    /**
     * A central header is 46 fixed bytes followed by the name, extra field and comment, whose
     * 16-bit lengths sit at offsets 28, 30 and 32. For example, name 20, extra 0 and comment 0 put
     * the next entry at saveChPos + 66.
     */
    private void seekToNextEntry( InputByteStream stream, long saveChPos ) throws
            IOException
    {
        stream.seek( saveChPos + 28 );
        
        // Masking reads each length as unsigned, 0..65535.
        int nameLen = ZipFormat.readShort( stream ) & 0xFFFF;
        int extraLen = ZipFormat.readShort( stream ) & 0xFFFF;
        int commentLen = ZipFormat.readShort( stream ) & 0xFFFF;
        stream.seek( saveChPos + 46 + nameLen + extraLen + commentLen );
    }
    
    /**
     * Scans backwards one byte at a time from the last place the 22-byte end record can start, so
     * a trailing archive comment of any length is tolerated. A signature match counts only if the
     * offset stored at +16 points at a central header signature; this rejects matching bytes
     * inside a comment or data. A file shorter than 22 bytes skips the loop and throws.
     */
    private long findCentralDirectoryOffset( 
            InputByteStream stream ) throws IOException, UCFInvalidDocumentException
    {
        //
        // Look for end of central directory
        // Start from the offset of the end record if it is in the standard
        // location at the end of the file (if there is no archive comment). 
        // Save and read the offset. Then search tail-to-head.
        //
        long chPos = stream.length() - 22;
        while ( chPos >= 0 ) 
        {
            stream.seek( chPos );
            if ( ZipFormat.readInt( stream ) == 
                    ZipFormat.kENDOFCENTRALDIR )
            {
                // check the central directory offset
                long cdirOffset = ZipFormat.readInt( stream.seek( chPos + 16 ) );
                if ( ZipFormat.readInt( stream.seek( cdirOffset ) ) == 
                        ZipFormat.kCENTRALDIR )
                {
                    return cdirOffset;
                }
                
            }
            chPos--;
        }
        
        throw new UCFInvalidDocumentException( 
                    "Unsupported ZIP format, End Of Central Directory Signature Not Found" );
    }
    
    /**
     * Used by both constructors. openOptions must not be null. Creating the three lists is what
     * lets ensureOpen pass.
     */
    void initialize( UCFOpenOptions openOptions, ByteReader reader ) throws IOException
    {
        //
        // Cache open options
        //
        this.openOptions = openOptions;

        //
        // Create stream manager
        //
        this.reader = reader;
        streamManager = StreamManager.newInstance( 
                                this.openOptions.getByteWriterFactory(),
                                this.reader );

        if ( this.reader != null )
        {
            inputStream = streamManager.getInputByteStream( this.reader );
        }
        
        files = new ArrayList();
        openFiles = new ArrayList();
        filesByName = new HashMap();
    }
    
    /**
     * Writes the contents of this container to the supplied byte writer
     * opened for output.
     * <p>
     * The ZIP file is saved to the provided ByteWriter (does not have to be the
     * same ByteWriter as was used to open the container). After a successful
     * save, the container reads its data from the newly written output.
     *
     * @param bw a byte writer opened for output to this container byte source
     *
     * @throws IOException if bytes cannot be read or written
     * @throws UCFInvalidStateException if this container state is invalid 
     * @throws UCFInvalidDocumentException if the first file is not the
     *         'mimetype' file
     */
    public void save( ByteWriter bw ) throws 
            IOException, UCFInvalidStateException, UCFInvalidDocumentException
    {
        ensureOpen();
        
        // The mimetype check runs before the output stream is obtained, so a failing save writes
        // nothing to bw.
        if ( !hasMimeType() )
        {
            throw new UCFInvalidDocumentException( "First UCF file must be mimetype" );
        }
        
        // Order matters: all local headers and data come first, then the central directory, then
        // the end record. The two offsets must be taken between those steps, because
        // writeEndOfCentralDirectory reads them.
        OutputByteStream outStrm = streamManager.getOutputByteStream( bw );

        // Write all local headers and file contents
        for ( UCFFileIterator it = fileIterator(); it.hasNext(); )
        {
            UCFFile file = it.next();
            file.writeLocalHeader( outStrm, false );
        }

        // Write all central headers
        centralDirOffset = outStrm.getPosition();
        for ( UCFFileIterator it = fileIterator(); it.hasNext(); )
        {
            UCFFile file = it.next();
            file.writeCentralHeader( outStrm, false );
        }

        // Write end of central directory
        endOfCentralDirOffset = outStrm.getPosition();


        // With false, zip64 records are written only when the offset or the file count needs them.
        writeEndOfCentralDirectory( outStrm, false );
        
        // From here on getInputByteStream() returns the data just written. The previous stream is
        // closed only after the new one is obtained.
        streamManager.resetMasterByteReader( bw );
        // Read from the newly written data from now on
        InputByteStream newByteStream = outStrm.closeAndConvert();
        if ( inputStream != null )
        {
            inputStream.close(); // close the previous input stream
        }
        
        inputStream = newByteStream;
    }

    /**
     * Returns the index of the specified UCF file in this container.
     *
     * @param file the UCF file to get the index of
     *
     * @return the index of the UCF file, or -1 if the file is not in this
     *     container
     *
     * @throws UCFInvalidStateException if this container state is invalid 
     */
    public int getFileIndex( UCFFile file) throws UCFInvalidStateException
    {
        ensureOpen();

        // Returns -1 for a file not in the list. Matching uses UCFFile.equals.
        return files.indexOf( file );
    }
    
    /**
     * Returns the stream manager for this container.
     * @return the stream manager for this container.
     * @throws UCFInvalidStateException if this container state is invalid 
     */
    public StreamManager getStreamManager() throws UCFInvalidStateException
    {
        ensureOpen();
        return streamManager;
    }
    
    /**
     * Returns the number of UCF files in this container.
     * <p>
     *
     * @return the number of UCF files in this container
     *
     * @throws UCFInvalidStateException if this container state is invalid 
     */
    public int getNumFiles() throws UCFInvalidStateException
    {
        ensureOpen();

        return files.size();
    }
    
    /**
     * Not guarded by ensureOpen. Returns null for a new container before its first save, and after
     * close.
     */
    InputByteStream getInputByteStream()
    {
        return inputStream; 
    }

    /**
     * Returns a UCFFileIterator for accessing the UCFFiles in this container.
     * <p>
     * To remove an UCFFile while iterating, use the iterator's remove method.
     *
     * @return an UCFFileIterator for accessing the UCFFiles in this container
     *
     * @throws UCFInvalidStateException if this container state is invalid 
     */
    public UCFFileIterator fileIterator() throws UCFInvalidStateException
    {
        ensureOpen();

        // The iterator walks the live list. Adding or removing files through the container while
        // iterating makes next() throw ConcurrentModificationException.
        return new UCFFileIterator( this );
    }
    
    /**
     * Creates the mime type file.
     * <p>
     * Creates the mime type 'file' with the given mimeType and makes it the
     * first file in the container, replacing the current first file.
     *
     * @param mimeType mime type text to insert into 'mimetype' file
     * @throws com.adobe.internal.ucf.UCFInvalidStateException
     * @throws IOException
     */
    public void setMimeType( String mimeType ) throws 
            UCFInvalidStateException, IOException
    {
        try
        {
            UCFFile mimeFile = new UCFFile( this, "mimetype" );
            mimeFile.setContent( mimeType );

            //
            // Always remove the old and make this the first for simplicity
            //
            if ( !files.isEmpty() )
            {
                // Index 0 is removed whatever its name, so a first file that is not the mimetype
                // file is dropped, not moved.
                removeFile( 0 );
            }
            addFile( 0, mimeFile );
        }
        catch( UCFInvalidParameterException x )
        {
            // Wrapped because this method does not declare it. The name is non-null and position 0
            // is always in range.
            throw new RuntimeException( x );
        }

    }

    /**
     * Adds a UCF file to this container.
     * <p>
     * The file is added at the end of the container.
     * <p>
     * Added UCF files must have a name. Search on file names in a container
     * is case-insensitive.
     *
     * @param file the UCF file to add to this container
     *
     * @throws IOException if there is an I/O error
     * @throws UCFInvalidStateException if this container state is invalid 
     * @throws UCFInvalidParameterException if the file has no path name or
     *         its path name is already in use
     */
    public void addFile( UCFFile file) throws IOException, UCFInvalidParameterException, UCFInvalidStateException
    {
        // Appends, since the position equals the current count.
        addFile( getNumFiles(), file );
    }

    /**
     * Adds a UCF file to this container at the specified container position.
     * <p>
     * Added UCF files must have a name. Search on file names in a container
     * is case-insensitive.
     * <p>
     * Container position is the index in the container's internal list of
     * UCF files.
     * <p>
     *
     * @param pos the position to add the UCF file at
     * @param file the UCF file to add to this container
     *
     * @throws IOException if there is an I/O error
     * @throws UCFInvalidStateException if this container state is invalid 
     * @throws UCFInvalidParameterException if the file has no path name, its
     *         path name is already in use or the position is out of bounds
     */
    public void addFile( int pos, UCFFile file) throws IOException, UCFInvalidParameterException, UCFInvalidStateException
    {
        ensureOpen();

        String pathName = file.getPathName();

        if ( pathName == null )
        {
            throw new UCFInvalidParameterException( 
                "Added UCF files must have a path name" );
        }

        // The name is indexed before the list insert, so a duplicate (ignoring case) is rejected
        // without touching the list.
        if ( !indexFile( pathName, file ) )
        {
            throw new UCFInvalidParameterException( 
                "Added UCF file path name already in use" );
        }

        try
        {
            // Valid positions are 0..size. If the insert fails, the index entry is undone so list
            // and index stay in step.
            files.add( pos, file );
        }
        catch ( IndexOutOfBoundsException e )
        {
            unindexFile( pathName );
            throw new UCFInvalidParameterException( 
                        "Container subfile index out of bounds", e );
        }
    }

    /**
     * Removes a UCF file from this container.
     * <p>
     * The user may wish to remove a UCF file in order to add a file
     * with the same name, since two UCF files may not have the same name in
     * the same container.
     * <p>
     * To remove a UCF file during container enumeration, use the iterator's
     * remove method.
     *
     * @param pathName pathname of the UCF file to remove
     *
     * @throws IOException if there is an I/O error
     * @throws UCFInvalidStateException if this container state is invalid 
     */
    public void removeFile( String pathName ) throws IOException, UCFInvalidStateException
    {
        // The lookup ignores case. An unknown name is a no-op.
        UCFFile file = getFile( pathName );

        if ( file != null )
        {
            try
            {
                // Not expected: the file came from this container's own index.
                removeFile( file );
            }
            catch( UCFInvalidParameterException x )
            {
                // Unexpected
                throw new RuntimeException( x );
            }
        }
    }

    /**
     * Removes the specified UCF file from this container.
     * <p>
     * The user may wish to remove a UCF file in order to add a file
     * with the same name, since two UCF files may not have the same name in
     * the same container.
     * <p>
     * To remove a UCF file during container enumeration, use the iterator's
     * remove method.
     *
     * @param file The UCFFile to remove (cannot be null)
     *
     * @throws IOException if there is an I/O error
     * @throws UCFInvalidStateException if this container state is invalid 
     * @throws UCFInvalidParameterException if the file belongs to another
     *         container
     */
    public void removeFile( UCFFile file ) throws IOException, UCFInvalidStateException, UCFInvalidParameterException
    {
        if ( file.getContainer() != this )
        {
            throw new UCFInvalidParameterException( "File does not belong to this container" );
        }
        // getFileIndex returns -1 for a file that is no longer listed, and removeFile(int) ignores
        // that.
        removeFile( getFileIndex( file ) );
    }

    /**
     * An index outside 0..getNumFiles()-1 is silently ignored. The name is unindexed first, while
     * getFile(i) still returns the entry.
     */
    public void removeFile( int i ) throws IOException, UCFInvalidStateException
    {
        ensureOpen();
        if ( i >= 0 && i < getNumFiles() )
        {
            unindexFile( getFile( i ).getPathName() );
            files.remove( i );
        }
    }

    /**
     * Gets an UCF file from this container.
     *
     * @param pathName The path name of the UCF file to get
     *
     * @return the UCF file, or null if the file is not found
     *
     * @throws UCFInvalidStateException if this container state is invalid 
     */
    public UCFFile getFile( String pathName ) throws UCFInvalidStateException
    {
        ensureOpen();
        // Keys are upper-cased, so the lookup ignores case. A null pathName throws
        // NullPointerException.
        return ( UCFFile )filesByName.get( pathName.toUpperCase() );
    }

    /**
     * Gets an UCF file from this container.
     *
     * @param i the index of the UCF file to get
     *
     * @return the UCF file, or null if the index is out of range
     *
     * @throws UCFInvalidStateException if this container state is invalid 
     */
    public UCFFile getFile( int i ) throws UCFInvalidStateException
    {
        ensureOpen();
        if ( i >= 0 && i < getNumFiles() )
        {
            return ( UCFFile )files.get( i );
        }

        return null;
    }

    /**
     * Closes this container.
     * <p>
     * After calling this method, any further access to this container will
     * raise a UCFInvalidStateException. The action of this method cannot be
     * undone.
     *
     * @throws IOException
     */
    public void close() throws IOException
    {
        //
        // Close streams currently open
        //
        for ( int i = 0; i < openFiles.size(); i++ )
        {
            // Order: open entry streams are closed first, then the stream manager, then the input
            // stream. Clearing files below makes every later ensureOpen throw.
            UCFFile file = ( ( UCFFile )openFiles.get( i ) );

            file.close();
        }

        streamManager.close();
        if ( inputStream != null )
        {
            inputStream.close();
        }
        
        openOptions = null;

        reader = null;
        inputStream = null;
        streamManager = null;

        files = null;
        openFiles = null;
        filesByName = null;
    }
    
    void ensureOpen() throws UCFInvalidStateException
    {
        // files == null is the only closed-state marker.
        if ( files == null )
        {
            throw new UCFInvalidStateException( "Container is closed" );
        }
    }

    /**
     * Files recorded here are closed by close(). They are never removed from openFiles.
     */
    void trackOpenFile( UCFFile file ) throws UCFInvalidStateException
    {
        ensureOpen();

        openFiles.add( file );
    }
    
    /**
     * Returns the removed entry, or null for a null or unindexed name.
     */
    UCFFile unindexFile( String pathName )
    {
        if ( pathName == null )
        {
            return null;
        }

        return ( UCFFile )filesByName.remove( pathName.toUpperCase() );
    }

    /**
     * Returns false and adds nothing for a null name or one already present ignoring case; for
     * example, "A/b.xml" after "a/B.XML".
     */
    boolean indexFile( String pathName, UCFFile file )
    {
        if ( pathName == null )
        {
            return false;
        }

        pathName = pathName.toUpperCase();

        if ( filesByName.containsKey( pathName ) )
        {
            return false;
        }

        filesByName.put( pathName, file );

        return true;
    }

    /**
     * Returns the live list, not a copy. Changes made through it bypass filesByName.
     */
    ArrayList getFiles() throws UCFInvalidStateException
    {
        ensureOpen();
        return files;
    }

    /**
     * Writes at the current position. centralDirOffset and endOfCentralDirOffset must already hold
     * this save's values.
     */
    void writeEndOfCentralDirectory( OutputByteStream outStrm, boolean allowWriteZip64 ) throws 
            IOException
    {
        // The plain record has 32-bit offsets and 16-bit counts. Beyond 0xFFFFFFFF bytes or 0xFFFF
        // files, the zip64 records are needed.
        boolean zip64Offset = ( centralDirOffset > 0xFFFFFFFFl );
        // zip64 records are written when requested or when the values do not fit the plain record
        boolean writeZip64 = allowWriteZip64 || zip64Offset || files.size() > 0xFFFF; 
        if ( !writeZip64 )
        {
            // no zip64, totally easy
            ZipFormat.writeInt( outStrm, ZipFormat.kENDOFCENTRALDIR );
            ZipFormat.writeShort( outStrm, ( short )0 ); // disk num
            ZipFormat.writeShort( outStrm, ( short )0 ); // disk num totals
            // The cast fits, because this path runs only with at most 0xFFFF files.
            ZipFormat.writeShort( outStrm, ( short )files.size() ); // file count
            ZipFormat.writeShort( outStrm, ( short )files.size() ); // file count totals
            ZipFormat.writeInt( outStrm, 
                (int)( endOfCentralDirOffset - centralDirOffset ) );  // central directory size
            ZipFormat.writeInt( outStrm, ( int )centralDirOffset );

            // hardcode the comment length - no comments for now
            ZipFormat.writeShort( outStrm, ( short )0 ); //comment length
        }
        else
        {
            //
            // write zip64 end of central dir stuff
            //
            ZipFormat.writeInt( outStrm, ZipFormat.kZIP64ENDOFCENTRALDIR );
            // 4+4+2+2+8+8+8+8 = 44 bytes, the zip64 record length without its 12-byte signature
            // and size fields.
            ZipFormat.writeLong( outStrm, 
                    4 + 4 + 2 + 2 + 8 + 8 + 8 + 8 ); //zip64 end of central directory size minus the signature and size fields
            ZipFormat.writeShort( outStrm, ( short )45 ); // version written
            ZipFormat.writeShort( outStrm, ( short )45 ); // version needed
            ZipFormat.writeInt( outStrm, 0 ); // disk num
            ZipFormat.writeInt( outStrm, 0 ); // disk num totals
            ZipFormat.writeLong( outStrm, files.size() ); // file count
            ZipFormat.writeLong( outStrm, files.size() ); // file count totals
            ZipFormat.writeLong( outStrm, 
                    endOfCentralDirOffset - centralDirOffset );  // central directory size
            ZipFormat.writeLong( outStrm, centralDirOffset );
            // Locator fields: the disk holding the zip64 record, that record's offset (it starts
            // at endOfCentralDirOffset), then the disk count.
            ZipFormat.writeInt( outStrm, ZipFormat.kZIP64ENDOFCENTRALDIRLOCATOR );
            ZipFormat.writeInt( outStrm, 0 );
            ZipFormat.writeLong( outStrm, endOfCentralDirOffset );
            ZipFormat.writeInt( outStrm, 0 ); // total number of disks

            ZipFormat.writeInt( outStrm, ZipFormat.kENDOFCENTRALDIR );
            ZipFormat.writeShort( outStrm, ( short )0 ); // disk num
            ZipFormat.writeShort( outStrm, ( short )0 ); // disk num totals
            // All-ones values in the plain record tell readers to take the real values from the
            // zip64 record.
            ZipFormat.writeShort( outStrm, ( short )-1 ); // file count
            ZipFormat.writeShort( outStrm, ( short )-1 ); // file count totals
            ZipFormat.writeInt( outStrm, -1 );  // central directory size
            ZipFormat.writeInt( outStrm, -1 );

            // hardcode the comment length - no comments for now
            ZipFormat.writeShort( outStrm, ( short )0 ); //comment length
        }
    }
}
