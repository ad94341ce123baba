package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.ByteOps;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

//-----------------------------------------------------------------------------
//
// Class: CosString
//
//-----------------------------------------------------------------------------
/**
 String object.

 @see CosDocument
 @see CosObject
 */
public class CosString extends CosScalar
{
    /**
     * Cache of the decoded value, possibly decrypted. It stays null until first read and is
     * cleared whenever the source changes.
     */
    private byte[] bytes;

    /**
     * Together with offset and length, this marks the slice of the source array that holds the
     * value.
     */
    private byte[] rawBytes;

    private int offset;

    private int length;

    private boolean writeHex;

    private boolean oddBall;

    private boolean toEncrypt;

    private CosContainer container;

    private boolean isEncrypted;

    CosString(CosDocument document, byte[] a_bytes, int a_nOffset, int a_nLength, boolean a_isEncrypted, CosObjectInfo a_info)
    {
        super(document, a_info);
        // The flag expressions give writeHex false, oddBall false and toEncrypt true.
        lazyInitialize(a_bytes, a_nOffset, a_nLength, a_isEncrypted, 1 == 0, 0 == 1, 1 == 1);
    }

    CosString(CosDocument document, byte[] a_bytes, int a_nOffset, int a_nLength, boolean a_isEncrypted, CosObjectInfo a_info, boolean a_bWriteHex)
    {
        super(document, a_info);
        lazyInitialize(a_bytes, a_nOffset, a_nLength, a_isEncrypted, a_bWriteHex, false, true);
    }

    CosString(CosDocument document, byte[] bytes, int offset, int len, boolean isEncrypted, CosObjectInfo info, boolean writeHex, boolean odd)
    {
        super(document, info);
        lazyInitialize(bytes, offset, len, isEncrypted, writeHex, (odd ? 1 == 1 : false), true);
    }

    // Returns this string if it is indirect, otherwise a new direct copy of it
    CosString makeDirectCopy() throws PDFSecurityException
    {
        // The copy holds the decrypted bytes with isEncrypted false and no object info. It keeps
        // writeHex and toEncrypt.
        if (isIndirect())
        {
            return this;
        }
        else
        {
            CosString copy = new CosString(getDocument(), byteArrayValue(), 0, byteArrayValue().length, false, null, getWriteHex());
            copy.setToEncrypt(this.getToEncrypt());
            return copy;
        }
    }

    @Override
    public int getType()
    {
        return t_String;
    }

    private void lazyInitialize(byte[] a_bytes, int a_nOffset, int a_nLength, boolean a_isEncrypted, boolean a_bWriteHex, boolean a_bOddball, boolean a_bToEncrypt)
    {
        this.bytes = null;

        this.rawBytes = a_bytes;
        this.offset = a_nOffset;
        this.length = a_nLength;
        this.isEncrypted = a_isEncrypted;
        this.writeHex = a_bWriteHex;
        this.oddBall = a_bOddball;
        this.toEncrypt = a_bToEncrypt;
    }

    private void decodeBytes(boolean decrypt) throws PDFSecurityException
    {
        // When the slice covers the whole array, that array itself becomes the cache, so changes
        // to rawBytes show up in the returned value.
        if (offset == 0 && length == rawBytes.length)
        {
            bytes = rawBytes;
        }
        else
        {
            bytes = new byte[length];
            System.arraycopy(rawBytes, offset, bytes, 0, length);
        }

        if (isEncrypted && decrypt)
        {
            bytes = getDocument().getEncryption().decryptString(this, bytes);
        }
    }

    void setContainer(CosContainer ct)
    {
        container = ct;
    }

    CosContainer getContainer()
    {
        return container;
    }

    /**
     Get the value of the string object as an array of bytes, decrypted if needed.

     @return an array of bytes
     @exception PDFSecurityException if it is not possible to decrypt the string if it needs
     to be decrypted
     */
    public byte[] byteArrayValue() throws PDFSecurityException
    {
        return getBytes(true);
    }

    /**
     Get the value of the string object as an array of bytes.

     @param decrypt indicate whether decryption should be performed
     @return an array of bytes
     @exception PDFSecurityException if it is not possible to decrypt the string if it needs
     to be decrypted
     */
    private byte[] getBytes(boolean decrypt) throws PDFSecurityException
    {
        // Only values read with decryption (or never encrypted) are cached. A read of an encrypted
        // string without decryption copies the raw slice each time and leaves the cache alone.
        if (isEncrypted && !decrypt)
        {
            byte[] raw = new byte[length];
            System.arraycopy(rawBytes, offset, raw, 0, length);
            return raw;
        }
        if (bytes == null)
        {
            decodeBytes(decrypt);
        }

        return bytes;
    }

    /**
     Get the value of the node as a general-purpose string.  The string may contain null characters.

     @return an ASString
     @exception PDFSecurityException if it is not possible to decrypt the string if it needs
     to be decrypted
     */
    @Override
    public ASString stringValue() throws PDFSecurityException
    {
        return new ASString(byteArrayValue());
    }

    @Override
    public ASHexString hexStringValue() throws PDFSecurityException
    {
        return new ASHexString(byteArrayValue());
    }

    /**
     Get the value of the string as a Java string. A PDF string is typically not a simple string
     in an 8-bit encoding.  Therefore, calling this method when the string is not a "simple string"
     is risky and should not be done.  A simple string contains only 8-bit characters that are
     translated one-to-one to 16-bit Unicode characters.

     @return a Java string
     @exception PDFSecurityException if it is not possible to decrypt the string if it needs
     to be decrypted
     @see #stringValue
     */
    public String asString() throws PDFSecurityException
    {
        return stringValue().asString();
    }

    @Override
    public Object getValue() throws PDFSecurityException
    {
        return byteArrayValue();
    }

    @Override
    public String textValue() throws PDFSecurityException
    {
        String value = "";
        byte[] ba = byteArrayValue();

        // A leading FE FF selects UTF-16, and that decoder consumes the mark. For example, FE FF
        // 00 41 decodes to "A". Anything else is read as ISO-8859-1.
        boolean isUnicode = (ba.length > 1) && ((ba[0] == (byte) 0xFE) && (ba[1] == (byte) 0xFF));
        try
        {
            value = new String(ba, isUnicode ? "UTF-16" : "ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            // Both charsets must exist on every Java platform.
            throw new RuntimeException("Platform does not support encoding.", e);
        }
        return value;
    }

    /**
     * Returns 5 bytes: 3 for the object number and 2 for the generation. They come from this
     * string when it is indirect, otherwise from its container, which must be set for a direct
     * string.
     */
    @Override
    byte[] objectIdBytes(boolean currDoc)
    {
        byte[] result = new byte[5];

        int objNum = 0;
        if (this.isIndirect())
        {
            objNum = this.getObjectInfo().getObjNum();
        }
        else
        {
            objNum = this.container.getObjectInfo().getObjNum();
        }

        int objGen = 0;
        if (this.isIndirect())
        {
            objGen = this.getObjectInfo().getObjGen();
        }
        else
        {
            objGen = this.container.getObjectInfo().getObjGen();
        }

        if (!currDoc) // remap to contemporary target doc
        {
            CosDocument thisDoc = this.getDocument();
            CosLinearization linearization = thisDoc.getLinearization();
            if (linearization != null)
            {
                objNum = linearization.mapPrimary(objNum);
                // The generation lookup uses the number that has already been remapped.
                objGen = linearization.mapSecondary(objNum);
            }
        }

        System.arraycopy(ByteOps.splitInt2Bytes(objNum, 3), 0, result, 0, 3);

        System.arraycopy(ByteOps.splitInt2Bytes(objGen, 2), 0, result, 3, 2);

        return result;
    }

    @Override
    boolean markNotDirty()
    {
        // A direct string has no dirty state of its own, so it delegates to its container. It
        // returns false when there is no container.
        if (this.isIndirect())
        {
            return super.markNotDirty();
        }
        else
        {
            if (this.container != null)
            {
                return this.container.markNotDirty();
            }
        }

        return false;
    }

    /**
     * The array is kept rather than copied. isEncrypted is cleared, so the new bytes are never
     * decrypted on read.
     */
    public void setDataInternal(byte[] ztoday, boolean setDirty)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        this.bytes = null;

        this.rawBytes = ztoday;
        this.offset = 0;
        this.length = ztoday.length;
        this.isEncrypted = false;

        // Mark this object (or its container) as dirty when requested, so that
        // a later save knows the array contents have changed.

        try
        {
            if (setDirty)
            {
                if (this.isIndirect())
                {
                    this.getObjectInfo().markDirty();
                }
                else if (this.container != null)
                {
                    this.container.getObjectInfo().markDirty();
                }
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    ////////////////////////////////////////////////////////////////////
//
//              --- Private fields
//
    ////////////////////////////////////////////////////////////////////

    private final static byte[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    @Override
    void writeTo(OutputByteStream stream, boolean b, boolean cf)
            throws PDFCosParseException, PDFSecurityException, IOException
    {
        int i;
        int len;
        byte ca;
        // With cf set, bytes are read without decryption and written without encryption. Otherwise
        // the clear text is re-encrypted when toEncrypt is set.
        byte[] clear = this.getBytes(!cf);
        byte[] ba = clear;

        if (toEncrypt && !cf)
        {
            ba = this.getDocument().getEncryption().encryptString(this, clear);
        }

        if (writeHex)
        {
            stream.write('<');

            for (i = 0, len = ba.length; i < len; i++)
            {
                ca = ba[i];
                // Each byte becomes two uppercase hex digits, for example 0x3C becomes "3C". The
                // mask after the shift removes sign bits from negative bytes.
                stream.write(HEX_DIGITS[(ca >> 4) & 0x0F]);
                stream.write(HEX_DIGITS[ca & 0x0F]);
            }

            stream.write('>');
        }
        else
        {
            stream.write('(');

            for (i = 0, len = ba.length; i < len; i++)
            {
                ca = ba[i];

                // Only newline, CR, parentheses and backslash are escaped. All other bytes,
                // including those above 0x7F, are written as they are.
                if (ca == '\n')
                {
                    stream.write('\\');
                    stream.write('n');
                }
                else if (ca == '\r')
                {
                    stream.write('\\');
                    stream.write('r');
                }
                else if (ca == '(')
                {
                    stream.write('\\');
                    stream.write('(');
                }
                else if (ca == ')')
                {
                    stream.write('\\');
                    stream.write(')');
                }
                else if (ca == '\\')
                {
                    stream.write('\\');
                    stream.write('\\');
                }
                else
                {
                    stream.write(ca);
                }
            }

            stream.write(')');
        }

        // Once the string has been written, the oddball flag no longer applies.
        this.oddBall = false;
    }

    ////////////////////////////////////////////////////////////////////
//
//              --- Public Methods
//
    ////////////////////////////////////////////////////////////////////

    @Override
    public String toString()
    {
        boolean print = false;
        return toString(print);
    }

    public ASDate asDate() throws PDFCosParseException, PDFSecurityException
    {
        ASDate d = null;
        try
        {
            d = new ASDate(new ASString(byteArrayValue()));
        }
        catch (PDFParseException x)
        {
            throw new PDFCosParseException(x);
        }
        return d;
    }

    public void setWriteHex(boolean hex)
    {
        this.writeHex = hex;
    }

    public boolean getWriteHex()
    {
        return this.writeHex;
    }

    public boolean isOddBall()
    {
        return oddBall;
    }

    public void setToEncrypt(boolean flag)
    {
        this.toEncrypt = flag;
    }

    public boolean getToEncrypt()
    {
        return this.toEncrypt;
    }

    public void setIsEncrypted(boolean flag)
    {
        if (flag != this.isEncrypted)
        {
            // Dropping the cache makes the next read decode again with the new setting.
            this.bytes = null;
            this.isEncrypted = flag;
        }
    }

    public boolean getIsEncrypted()
    {
        return this.isEncrypted;
    }

    public boolean equals(ASString str)
    {
        return equals(str.getBytes());
    }

    /**
     * Compares the bytes of this string with those of another string, using byteArrayValue ().
     */
    public boolean equals(CosString ba)
    {
        try
        {
            // A decryption failure counts as not equal.
            return equals(ba.byteArrayValue());
        }
        catch (PDFSecurityException sx)
        {
            return false;
        }
    }


    @Override
    public boolean equals(CosObject cursor)
    {
        if (cursor instanceof CosString)
        {
            // Strings from different documents never compare equal, even when their bytes match.
            if (cursor.getDocument() != this.getDocument())
            {
                return false;
            }
            if (cursor == this)
            {
                return true;
            }
            return equals((CosString) cursor);
        }
        return false;
    }


    public boolean equals(byte[] ba)
    {
        try
        {
            byte[] thisBa = byteArrayValue();
            if (thisBa.length != ba.length)
            {
                return false;
            }

            for (int i = 0; i < thisBa.length; i++)
            {
                if (thisBa[i] != ba[i])
                {
                    return false;
                }
            }

            return true;
        }
        catch (PDFSecurityException x)
        {
            return false;
        }
    }
}
