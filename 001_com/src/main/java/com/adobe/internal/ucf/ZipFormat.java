/*
 * Static helpers for the ZIP record layer: the read and write methods move 2-, 4- and 8-byte
 * integers as little-endian bytes, the DOS methods pack and unpack the 16-bit date and time words
 * of entries, computeCrc32 checksums a whole stream and the UTF-8 methods convert text. No state
 * is kept, so calls may come in any order.
 */
package com.adobe.internal.ucf;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.CRC32;

final class ZipFormat
{
    /**
     * Each signature is the int that readInt returns for the record's four leading bytes, so
     * writeInt with the same constant reproduces them.
     */
    static final int kZIP64ENDOFCENTRALDIR = 0x06064B50; // Zip 64 End of Central Directory
    static final int kZIP64ENDOFCENTRALDIRLOCATOR = 0x07064B50; // Zip 64 End of Central Directory Locator
    static final int kCENTRALDIR = 0x02014B50; // central header 0x02014B50
    static final int kENDOFCENTRALDIR = 0x06054B50; // end of central directory header 0x06054B50

    static void writeShort( OutputByteStream outStrm, short val )
            throws IOException
    {
        // Write little-endian (intel)
        byte buf[] = new byte[ 2 ];
        short decode = val;
        // Takes the low byte first, then shifts right; only the low 8 bits are kept each round, so
        // sign extension does not matter. Example: 0x1234 is written as 0x34, 0x12.
        for ( int i = 0; i < 2; i++ )
        {
            buf[ i ] = ( byte )decode;
            decode = ( short )( decode >> 8 );
        }

        outStrm.write( buf, 0, 2 );
    }

    static void writeInt( OutputByteStream outStrm, int val )
            throws IOException
    {
        // Write little-endian (intel)
        byte buf[] = new byte[ 4 ];
        int decode = val;
        for ( int i = 0; i < 4; i++ )
        {
            buf[ i ] = ( byte )decode;
            decode = decode >> 8;
        }

        outStrm.write( buf, 0, 4 );
    }

    static void writeLong( OutputByteStream outStrm, long val )
            throws IOException
    {
        // Write little-endian (intel)
        byte buf[] = new byte[ 8 ];
        long decode = val;
        for ( int i = 0; i < 8; i++ )
        {
            buf[ i ] = ( byte )decode;
            decode = decode >> 8;
        }
        outStrm.write( buf, 0, 8 );
    }

    static short readShort( 
            InputByteStream inStrm ) throws IOException
    {
        // Read little-endian (intel)
        byte buf[] = new byte[ 2 ];

        inStrm.read( buf, 0, 2 );
        short encode = ( short )0;
        // Builds the value from the last byte back; masking each byte with 0xFF stops sign
        // extension. Bytes 0x34, 0x12 give 0x1234; the result is signed, so callers mask lengths
        // with 0xFFFF.
        for ( int i = 1; i >= 0; i-- )
        {
            encode = ( short )( encode << 8 ); // shift
            encode = ( short )( encode | buf[ i ] & 0xFF ); // add
        }
        return encode;
    }

    static int readInt( 
            InputByteStream inStrm ) throws IOException
    {
        // Read little-endian (intel)
        byte buf[] = new byte[ 4 ];

        inStrm.read( buf, 0, 4 );
        int encode = 0;
        for ( int i = 3; i >= 0; i-- )
        {
            encode = encode << 8; // shift
            encode = encode | ( buf[ i ] & 0xff ); // add
        }
        return encode;
    }

    static long readLong( 
            InputByteStream inStrm ) throws IOException
    {
        // Read little-endian (intel)
        byte buf[] = new byte[ 8 ];

        inStrm.read( buf, 0, 8 );
        long encode = 0;
        for ( int i = 7; i >= 0; i-- )
        {
            // shift and add bytes
            encode = encode << 8;
            // The long mask 0xffL keeps a byte at or above 0x80 from filling the upper bits with
            // ones.
            encode = encode | ( buf[ i ] & 0xffL );
        }
        
        return encode;
    }

    static Date dosToDate( short dosDate, short dosTime )
    {
        GregorianCalendar gc = new GregorianCalendar( Locale.US );
        // use the Gregorian rules for all dates
        gc.setGregorianChange( new Date( Long.MIN_VALUE ) );
        // The date word holds the year offset from 1980 in bits 9-15, the 1-based month in bits
        // 5-8 and the day in bits 0-4; the month drops by one for Calendar, and the masks undo
        // sign extension of the short.
        int year = ( dosDate >> 9 & 0x007F ) + 1980;
        int month = ( dosDate >> 5 & 0x000F ) - 1;
        int day = dosDate & 0x001F;
        int hours = dosTime >> 11 & 0x001F;
        int minutes = dosTime >> 5 & 0x003F;
        // Seconds are stored halved, so the low five bits are doubled. Example: time word 0x634F
        // gives hours 12, minutes 26 and seconds 15*2 = 30, set in the default time zone.
        int seconds = dosTime << 1 & 0x003F;
        gc.set( year, month, day, hours, minutes, seconds );
        return gc.getTime();
    }

    static short dateToDosTime( Date date )
    {
        GregorianCalendar gc = new GregorianCalendar( Locale.US );
        // use the Gregorian rules for all dates
        gc.setGregorianChange( new Date( Long.MIN_VALUE ) );
        gc.setTime( date );
        // Seconds are halved on packing, so an odd second rounds down: 12:26:31 packs to 0x634F,
        // the same as 12:26:30.
        short dosTime = ( short )( gc.get( Calendar.HOUR_OF_DAY ) << 11 );
        dosTime |= gc.get( Calendar.MINUTE ) << 5;
        dosTime |= gc.get( Calendar.SECOND ) >> 1;

        return dosTime;
    }

    static short dateToDosDate( Date date )
    {
        GregorianCalendar gc = new GregorianCalendar( Locale.US );
        // use the Gregorian rules for all dates
        gc.setGregorianChange( new Date( Long.MIN_VALUE ) );
        gc.setTime( date );
        int year = gc.get( Calendar.YEAR );
        // The 7-bit year field spans offsets 0 to 127, so years are clamped to 1980 through 2107.
        if ( year < 1980 )
        {
            year = 1980;
        }
        else if ( year > 2107 )
        {
            year = 2107;
        }
        short dosDate = ( short )( ( year - 1980 ) << 9 );
        dosDate |= ( gc.get( Calendar.MONTH ) + 1 ) << 5;
        dosDate |= gc.get( Calendar.DAY_OF_MONTH );

        return dosDate;
    }

    static int computeCrc32( InputByteStream inStrm ) throws IOException
    {
        long sizeUncomp = inStrm.length();

        // no need to compute the crc on an empty stream.
        if ( sizeUncomp == 0 )
        {
            return 0;
        }
        
        inStrm.seek( 0 );
        CRC32 crc = new CRC32();

        // process an input stream as blocks of 64K
        int BLOCKSIZE = 65536;
        byte[] buffer = new byte[ BLOCKSIZE ];
        // Reads from position 0 in 64K blocks, so a 150000-byte stream is read as 65536, 65536 and
        // 18928 bytes, leaving the stream at its end.
        while ( sizeUncomp != 0 )
        {
            int count = ( int )( ( sizeUncomp > BLOCKSIZE ) ? BLOCKSIZE : sizeUncomp );
            inStrm.read( buffer, 0, count );
            crc.update( buffer, 0, count );
            sizeUncomp -= count;
        }

        return ( int )crc.getValue();
    }
    
    static byte[] toUtf8Bytes( String s )
    {
        byte[] bytes = null;
        try 
        {
            bytes = s.getBytes( "UTF-8" );
        } 
        catch ( UnsupportedEncodingException e ) 
        {
            throw new RuntimeException( "Platform does not support UTF-8", e );
        }

        return bytes;
    }

    static String fromUtf8Bytes( byte[] bytes )
    {
        String s = null;
        try 
        {
            s = new String( bytes, "UTF-8" );
        } 
        catch ( UnsupportedEncodingException e ) 
        {
            throw new RuntimeException( "Platform does not support UTF-8", e );
        }

        return s;
    }
}
