package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * ASN.1 decoding, encoding and tag helper routines.
 */
public final class Asn1Codec {

  /**
   * Tag value used when there is no valid tag.
   *
   * @see #getTagClass(int)
   * @see #getTagNumber(int)
   */
  public static final int INVALID_TAG_VALUE = -1;

  /**
   * Long value used in place of an invalid length.
   */
  public static final long INVALID_LONG_VALUE = -1L;

  /**
   * Tag class UNIVERSAL.
   *
   * @see #universalTag(int)
   * @see #makeTag(int, int)
   */
  public static final int TAG_CLASS_UNIVERSAL = 0;

  /**
   * Tag class PRIVATE; also the highest tag class accepted by makeTag.
   *
   * @see #privateTag(int)
   * @see #makeTag(int, int)
   */
  public static final int TAG_CLASS_PRIVATE = 3;

  /**
   * Same value as TAG_CLASS_UNIVERSAL.
   *
   * @see #TAG_CLASS_UNIVERSAL
   */
  public static final int TAG_CLASS_UNIVERSAL_ALIAS = 0;

  /**
   * Tag class APPLICATION.
   *
   * @see #applicationTag(int)
   * @see #makeTag(int, int)
   */
  public static final int TAG_CLASS_APPLICATION = 1;

  /**
   * Context-specific tag class.
   *
   * @see #contextTag(int)
   * @see #makeTag(int, int)
   */
  public static final int TAG_CLASS_CONTEXT = 2;

  /**
   * Same value as TAG_CLASS_PRIVATE.
   *
   * @see #TAG_CLASS_PRIVATE
   */
  public static final int TAG_CLASS_PRIVATE_ALIAS = 3;
  
  /** 
   * Tag number 0.
   *
   * @see #contextTag(int)
   * @see #makeTag(int, int)
   */
  public static final int TAG_NUMBER_ZERO = 0;

  /**
   * Maximum tag number accepted by makeTag.
   *
   * @see #makeTag(int, int)
   * @see #getTagNumber(int)
   */
  public static final int MAX_TAG_NUMBER = 0x1FFFFFFF;

  /** UNIVERSAL tag number of BOOLEAN. */
  public static final int TAG_BOOLEAN = 1;

  /** UNIVERSAL tag number of INTEGER. */
  public static final int TAG_INTEGER = 2;

  /** UNIVERSAL tag number of BIT STRING. */
  public static final int TAG_BIT_STRING = 3;

  /** UNIVERSAL tag number of OCTET STRING. */
  public static final int TAG_OCTET_STRING = 4;

  /** UNIVERSAL tag number of NULL. */
  public static final int TAG_NULL = 5;

  /** UNIVERSAL tag number of OBJECT IDENTIFIER. */
  public static final int TAG_OBJECT_IDENTIFIER = 6;

  /** UNIVERSAL tag number of ENUMERATED. */
  public static final int TAG_ENUMERATED = 10;

  /** UNIVERSAL tag number of RELATIVE OID. */
  public static final int TAG_RELATIVE_OID = 13;

  /** UNIVERSAL tag number of SEQUENCE. */
  public static final int TAG_SEQUENCE = 16;

  /** UNIVERSAL tag number of SET. */
  public static final int TAG_SET = 17;

  /** UNIVERSAL tag number of UTF8String. */
  public static final int TAG_UTF8_STRING = 12;

  /** UNIVERSAL tag number of NumericString. */
  public static final int TAG_NUMERIC_STRING = 18;

  /** UNIVERSAL tag number of PrintableString. */
  public static final int TAG_PRINTABLE_STRING = 19;

  /** UNIVERSAL tag number of TeletexString. */
  public static final int TAG_TELETEX_STRING = 20;

  /** UNIVERSAL tag number of T61String, the same as TeletexString. */
  public static final int TAG_T61_STRING = 20;

  /** UNIVERSAL tag number of VideotexString. */
  public static final int TAG_VIDEOTEX_STRING = 21;

  /** UNIVERSAL tag number of IA5String. */
  public static final int TAG_IA5_STRING = 22;

  /** UNIVERSAL tag number of GraphicString. */
  public static final int TAG_GRAPHIC_STRING = 25;

  /** UNIVERSAL tag number of VisibleString. */
  public static final int TAG_VISIBLE_STRING = 26;

  /** UNIVERSAL tag number of ISO646String, the same as VisibleString. */
  public static final int TAG_ISO646_STRING = 26;

  /** UNIVERSAL tag number of GeneralString. */
  public static final int TAG_GENERAL_STRING = 27;

  /** UNIVERSAL tag number of UniversalString. */
  public static final int TAG_UNIVERSAL_STRING = 28;

  /** UNIVERSAL tag number of BMPString. */
  public static final int TAG_BMP_STRING = 30;

  /** UNIVERSAL tag number of UTCTime. */
  public static final int TAG_UTC_TIME = 23;

  /** UNIVERSAL tag number of GeneralizedTime. */
  public static final int TAG_GENERALIZED_TIME = 24;
  
  static final int TAG_RESERVED_29 = 29;
  
  /**
   * Same value as MAX_TAG_NUMBER.
   */
  static final int MAX_TAG_NUMBER_ALIAS = 0x1FFFFFFF;

  /**
   * Only static helpers; no instances.
   */
  private Asn1Codec() {}

  /*************************************************************************
   ***   DECODERS                                                        ***
   *************************************************************************/
 
  /**
   * Decodes a value from a stream using the type registered under the given
   * name.
   *
   * @throws IOException if an error occurs reading from the stream
   */
  public static Asn1Value decode(String asn1TypeName, InputStream inputStream)
    throws IOException {

    // The name is resolved through Asn1Registry first, and decoding then goes through the
    // type-based overload.
    return Asn1Codec.decode(Asn1Registry.INSTANCE.lookup(asn1TypeName),
                            inputStream);
  }

  /**
   * Decodes a value from a stream using the specified type.
   *
   * @throws IOException if an error occurs reading from the stream
   *
   * @throws IllegalArgumentException if inputStream is null.
   * 
   * @throws Asn1DecodeException if the stream is at EOF immediately.
   */
  public static Asn1Value decode(Asn1Type asn1Type, InputStream inputStream)
      throws IOException {

    if (inputStream == null) {
      throw new IllegalArgumentException("inputStream parameter is null.");
    }
    Asn1InputStream input = Asn1InputStream.wrap(inputStream);
    // An empty stream is reported as Asn1DecodeException before any type decoder runs.
    if (!input.hasData()) {
      throw new Asn1DecodeException("Immediate EOF on inputStream parameter.");
    }
    return asn1Type.decode(input);
  }
  
  /**
   * Decodes a value from a channel using the type registered under the given
   * name.
   *
   * @throws IOException if an error occurs reading from the channel
   */
  public static Asn1Value decode(String asn1TypeName, ReadableByteChannel channel)
      throws IOException {
    return Asn1Codec.decode(Asn1Registry.INSTANCE.lookup(asn1TypeName), channel);
  }

  /**
   * Decodes a value from a channel using the specified type, reading it
   * through an input stream over the channel.
   *
   * @throws IOException if an error occurs reading from the channel
   */
  public static Asn1Value decode(Asn1Type asn1Type, ReadableByteChannel channel)
      throws IOException {
    return Asn1Codec.decode(asn1Type, Channels.newInputStream(channel));
  }
  

  /**
   * Decodes a value from a byte array, starting at offset 0, using the type
   * registered under the given name.
   */
  public static Asn1Value decode(String asn1TypeName, byte[] buf) {
    return Asn1Codec.decode(Asn1Registry.INSTANCE.lookup(asn1TypeName),
                            buf, 0);
  }

  /**
   * Decodes a value from a byte array, starting at offset 0, using the
   * specified type.
   */
  public static Asn1Value decode(Asn1Type asn1Type, byte[] buf) {
    return Asn1Codec.decode(asn1Type, buf, 0);
  }

  /**
   * Decodes a value from a byte array, starting at the given offset, using
   * the type registered under the given name.
   */
  public static Asn1Value decode(String asn1TypeName, byte[] buf, int offset) {
    return Asn1Codec.decode(Asn1Registry.INSTANCE.lookup(asn1TypeName),
                            buf, offset);
  }
  
  /**
   * Decodes a value from a byte array, starting at the given offset, using
   * the specified type.
   *
   * @throws IllegalArgumentException if buf is null or offset is negative or
   * larger than the buf length.
   * 
   * @throws Asn1DecodeException if an IOException occurs while decoding.
   */
  public static Asn1Value decode(Asn1Type asn1Type, byte[] buf,
                                 int offset) {
    if (buf == null) {
      throw new IllegalArgumentException("buf parameter is null.");
    }
    // An offset equal to buf.length is accepted. It gives an empty stream, which the stream
    // overload reports as Asn1DecodeException.
    if (offset < 0 || offset > buf.length) {
      throw new IllegalArgumentException("offset parameter is out of bounds: " +
                                         offset + " (buf length = " + 
                                         buf.length + ")");
    }

    try {
      // The stream spans from offset to the end of buf. For example, a 10-byte buf at offset 4
      // gives a 6-byte stream.
      ByteArrayInputStream stream = 
        new ByteArrayInputStream(buf, offset, buf.length - offset);
      return decode(asn1Type, stream);
    }
    catch (IOException e) {
      // The IOException is rethrown unchecked, so callers of the byte-array form need no throws
      // clause.
      throw new Asn1DecodeException(e);
    }
  }

  /**
   * Decodes a value from a buffer using the type registered under the given
   * name.
   */
  public static Asn1Value decode(String asn1TypeName, ByteBuffer buffer) {
    return  Asn1Codec.decode(Asn1Registry.INSTANCE.lookup(asn1TypeName),
                             buffer);
  }
  
  /**
   * Decodes a value from a buffer using the specified type.
   *
   * @throws IllegalArgumentException if asn1Type or buffer is null.
   * 
   * @throws Asn1DecodeException if the buffer is empty or an IOException
   * occurs while decoding.
   */
  public static Asn1Value decode(Asn1Type asn1Type,  ByteBuffer buffer) {
    if (asn1Type == null) {
      throw new IllegalArgumentException("asn1Type parameter is null.");
    }
    if (buffer == null) {
      throw new IllegalArgumentException("buffer parameter is null.");
    }
    Asn1InputStream input = Asn1InputStream.wrap(buffer);
    try {
      // hasData can throw IOException, so the check sits inside the try and is rewrapped along
      // with decode errors.
      if (!input.hasData()) {
          throw new Asn1DecodeException("Immediate EOF on inputStream " +
                                      "parameter.");
      }
      return asn1Type.decode(input);
    }    
    catch (IOException e) {
      throw new Asn1DecodeException(e);
    }  
  }




  /**
   * Decodes a value from a wrapped stream using the type registered under
   * the given name.
   */
  public static Asn1Value decode(String asn1TypeName, Asn1InputStream stream)
    throws IOException{
    return Asn1Codec.decode(Asn1Registry.INSTANCE.lookup(asn1TypeName),
                            stream);
  } 

  /**
   * Decodes a value from a wrapped stream using the specified type.
   *
   * @throws IllegalArgumentException if asn1Type is null.
   */
   public static Asn1Value decode(Asn1Type asn1Type, Asn1InputStream stream)
    throws IOException{
  
  // Unlike the stream, array and buffer forms, this overload does not first check the stream for
  // data.
  if (asn1Type == null) {
      throw new IllegalArgumentException("asn1Type parameter is null.");
    }

    return asn1Type.decode(stream);

  } 
 

  /**
   * Decodes a value of type Asn1Class.ANY from the stream and returns its
   * contents as a buffer.
   */
  public static ByteBuffer readOctetString(InputStream stream)
      throws IOException {
    // The cast relies on decoding with Asn1Class.ANY yielding an AnyValue. Any other result would
    // throw ClassCastException.
    AnyValue value = (AnyValue)decode(Asn1Class.ANY, stream);
    return value.asByteBuffer();
  }

  public static ByteBuffer readOctetString(ReadableByteChannel channel)
      throws IOException {
    AnyValue value = (AnyValue)decode(Asn1Class.ANY, channel);
    return value.asByteBuffer();
  }

  public static ByteBuffer readOctetString(ByteBuffer bytes) {
    AnyValue value = (AnyValue)decode(Asn1Class.ANY, bytes);
    return value.asByteBuffer();
  }

  /*************************************************************************
   ***   ENCODERS                                                        ***
   *************************************************************************/

  /**
   * Creates a value from a Java object using the type registered under the
   * given name.
   */ 
  public static Asn1Value encode(String asn1TypeName, Object content) {
    return Asn1Codec.encode(Asn1Registry.INSTANCE.lookup(asn1TypeName),
                            content);
  }
 
  /**
   * Creates a value from a Java object using the specified type.
   *
   * @throws IllegalArgumentException if the asn1Type parameter is null.
   */
  public static Asn1Value encode(Asn1Type asn1Type, Object content) {

    if (asn1Type == null) {
      throw new IllegalArgumentException("asn1Type parameter is null.");
    }
      
    // No bytes are produced here. fromObject only builds the value, which one of the encode
    // methods then writes.
    return asn1Type.fromObject(content);
  }


  /**
   * Creates a new Asn1Writer that writes bytes to an output stream.
   *
   * @throws IllegalArgumentException if outputStream is null.
   */
  public static Asn1Writer createWriter(OutputStream outputStream) {
    if (outputStream == null) {
      throw new IllegalArgumentException("outputStream parameter is null.");
    }
    return new Asn1Writer(outputStream);
  }

  /**
   * Creates a new Asn1Writer that writes bytes to a channel.
   */
  public static Asn1Writer createWriter(WritableByteChannel channel) {
    return createWriter(Channels.newOutputStream(channel));
  }

  /**
   * Creates a new Asn1Writer that writes bytes into a ByteBuffer; writing
   * past the buffer's limit raises an IOException.
   *
   * @throws IllegalArgumentException if the given buffer is null.
   */  
  public static Asn1Writer createBufferWriter(final ByteBuffer buffer) {
    if (buffer == null) {
      throw new IllegalArgumentException("buffer parameter is null.");
    }

    // Adapter that lets Asn1Writer, which works on an OutputStream, write into the buffer. A
    // BufferOverflowException becomes an IOException. Bytes put before the overflow stay in the
    // buffer and have already advanced its position.
    OutputStream outputStream = new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        try {
          buffer.put((byte)b);
        } catch (BufferOverflowException bof) {
          throw new IOException("Unsufficient space to store encoding.");
        }
      } 
      @Override
      public void write(byte[] b, int off, int len) throws IOException { 
        try {
          buffer.put(b, off, len);
        } catch (BufferOverflowException bof) {
          throw new IOException("Unsufficient space to store encoding.");
        }
      }
    };

    return new Asn1Writer(outputStream);
  }

  /**
   * Creates a new Asn1Writer that writes bytes into a byte array, starting
   * at the given offset; writing past the array's end raises an IOException.
   *
   * @throws IllegalArgumentException if the given byte array is null.
   */
  public static Asn1Writer createArrayWriter(final byte[] buf, int offset) {
    if (buf == null) {
      throw new IllegalArgumentException("buffer parameter is null.");
    }

    // position starts at offset and moves with every byte written, so its distance from offset is
    // the size of the output so far.
    OutputStream outputStream = new OutputStream() {
      int position = offset;
      @Override
      public void write(int b) throws IOException {
        try {
          // An out-of-range index is reported as IOException, the same way the bulk write reports
          // it.
          buf[position++] = (byte)b;
        } catch (ArrayIndexOutOfBoundsException bof) {
          throw new IOException("Destination array too small.");
        }
      }
      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        // Checked before copying, so a write that does not fit stores nothing. For example, with a
        // 10-byte buf at position 8, a 3-byte write is rejected.
        if (position + len > buf.length) {
          throw new IOException("Destination array to small.");
        }
        System.arraycopy(b, off, buf, position, len);
        position += len;
      }
    };
    return new Asn1Writer(outputStream);
  }

  /**
   * Encodes a value into a stream using the Basic Encoding Rules.
   *
   * @return The number of bytes written.
   *
   * @throws IllegalArgumentException if content is null.
   */
  public static long encodeBer(Asn1Value content, OutputStream outputStream) 
    throws IOException{
    if (content == null) {
      throw new IllegalArgumentException("value parameter is null.");
    }

    // A null outputStream is rejected by createWriter with IllegalArgumentException.
    Asn1Writer writer = Asn1Codec.createWriter(outputStream);
    content.writeBer(writer);
    
    // The count comes from the writer, not the stream, so it covers only this encoding.
    return writer.getBytesWritten();
  }
  
  /**
   * Encodes a value into a channel using the Basic Encoding Rules.
   *
   * @return The number of bytes written.
   *
   * @throws IllegalArgumentException if content is null.
   */


  public static long encodeBer(Asn1Value content, WritableByteChannel channel) 
    throws IOException{
    if (content == null) {
      throw new IllegalArgumentException("value parameter is null.");
    }

    Asn1Writer writer = Asn1Codec.createWriter(channel);
    content.writeBer(writer);
    
    return writer.getBytesWritten();

  }
  
  /**
   * Encodes a value into an array, starting at the given offset, using the
   * Basic Encoding Rules.
   *
   * @return The number of bytes written to buf.
   *
   * @throws IllegalArgumentException if buf is null or if offset 
   * is negative or larger than the length of the buffer.
   */
   public static int encodeBer(Asn1Value content, byte[] buf, int offset) {
    if (buf == null) {
      throw new IllegalArgumentException("buf parameter is null.");
    }

    if (offset < 0 || offset > buf.length) {
      throw new IllegalArgumentException("offset parameter is out of bounds: " + 
                                         offset + " (buf length = " + 
                                         buf.length + ")");
    }
    // wrap covers the whole array, so the limit is buf.length and the encoding may run up to the
    // array's end. An offset equal to buf.length leaves no room, and any write fails.
    ByteBuffer buffer = ByteBuffer.wrap(buf);
    buffer.position(offset);

    return Asn1Codec.encodeBer(content, buffer);
  }


  /**
   * Encodes a value into a byte buffer using the Basic Encoding Rules.
   *
   * @return The number of bytes written to buffer. 
   *
   * @throws IllegalArgumentException if content or buffer is null.
   */
  public static int encodeBer(Asn1Value content, ByteBuffer buffer) {
    if (content == null) {
      throw new IllegalArgumentException("value parameter is null.");
    }
    if (buffer == null) {
      throw new IllegalArgumentException("buffer parameter is null.");
    }

    // The start position is saved because the writer moves the buffer's position as it writes.
    int startpos = buffer.position();
    Asn1Writer writer = Asn1Codec.createBufferWriter(buffer);
    content.writeBer(writer);
    // The return value is the position change. For example, a start of 5 and an end of 17 gives
    // 12. The buffer is left positioned just after the encoding.
    return buffer.position()-startpos;
  }

  
  /**
   * Encodes a value into a new byte array using the Basic Encoding Rules.
   *
   * @throws Asn1DecodeException if an IOException occurs while encoding. 
   */
  public static byte[] encodeBer(Asn1Value content) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The checked IOException is rethrown unchecked as Asn1DecodeException, so the array-returning
    // form declares no exceptions.
    try {
      encodeBer(content, baos);
    } catch (IOException ioe) {
      throw new Asn1DecodeException(ioe);
    }
    return baos.toByteArray();
  }

  /**
   * Encodes a value into a stream using the Distinguished Encoding Rules.
   *
   * @return The number of bytes written.
   *
   * @throws IllegalArgumentException if content is null.
   */
  public static long encodeDer(Asn1Value content, 
                               OutputStream outputStream) 
    throws IOException { 
    if (content == null) {
      throw new IllegalArgumentException("value parameter is null.");
    }
    Asn1Writer writer = Asn1Codec.createWriter(outputStream);
    content.writeDer(writer);
    return writer.getBytesWritten();

  }
  
  /**
   * Encodes a value into a channel using the Distinguished Encoding Rules.
   *
   * @return The number of bytes written.
   *
   * @throws IllegalArgumentException if content is null.
   */

  public static long encodeDer(Asn1Value content, 
                               WritableByteChannel channel) 
    throws IOException {
    if (content == null) {
      throw new IllegalArgumentException("value parameter is null.");
    }
    Asn1Writer writer = Asn1Codec.createWriter(channel);
    content.writeDer(writer);
    return writer.getBytesWritten();


  }

  /**
   * Encodes a value into an array, starting at the given offset, using the
   * Distinguished Encoding Rules.
   *
   * @return The number of bytes written to buf.
   *
   * @throws IllegalArgumentException if buf is null or if
   * offset is negative or larger than the length of the buffer.
   */
  public static int encodeDer(Asn1Value content, byte[] buf, int offset) {
    
    if (buf == null) {
      throw new IllegalArgumentException("buf parameter is null.");
    }

    if (offset < 0 || offset > buf.length) {
      throw new IllegalArgumentException("offset parameter is out of bounds: " + 
                                         offset + " (buf length = " + 
                                         buf.length + ")");
    }
    // Same layout as the BER array form: the whole array is wrapped, and writing starts at offset.
    ByteBuffer buffer = ByteBuffer.wrap(buf);
    buffer.position(offset);

    return Asn1Codec.encodeDer(content, buffer);
  }

  /**
   * Encodes a value into a byte buffer using the Distinguished Encoding Rules.
   *
   * @return The number of bytes written to buffer.
   *
   * @throws IllegalArgumentException if content or buffer is null.
   */
  public static int encodeDer(Asn1Value content, ByteBuffer buffer) {

    if (content == null) {
      throw new IllegalArgumentException("value parameter is null.");
    }
    if (buffer == null) {
      throw new IllegalArgumentException("buffer parameter is null.");
    }

    int startpos = buffer.position();
    Asn1Writer writer = Asn1Codec.createBufferWriter(buffer);
    content.writeDer(writer);
    return buffer.position()-startpos;

  }

  /**
   * Encodes a value into a new byte array using the Distinguished Encoding
   * Rules.
   *
   * @throws Asn1DecodeException if an IOException occurs while encoding.
   */  
  public static byte[] encodeDer(Asn1Value content) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      encodeDer(content, baos);
    } catch (IOException ioe) {
      throw new Asn1DecodeException(ioe);
    }
    return baos.toByteArray();
  }

  /**
   * Encodes a value into a stream using the Canonical Encoding Rules.
   *
   * @return The number of bytes written.
   *
   * @throws IllegalArgumentException if content is null.
   */
  public static long encodeCer(Asn1Value content, 
                               OutputStream outputStream) 
    throws IOException {
    if (content == null) {
      throw new IllegalArgumentException("value parameter is null.");
    }
    Asn1Writer writer = Asn1Codec.createWriter(outputStream);
    content.writeCer(writer);
    return writer.getBytesWritten();
  }


  /**
   * Encodes a value into a channel using the Canonical Encoding Rules.
   *
   * @return The number of bytes written.
   *
   * @throws IllegalArgumentException if content is null.
   */

  public static long encodeCer(Asn1Value content, 
                               WritableByteChannel channel) 
    throws IOException {
    if (content == null) {
      throw new IllegalArgumentException("value parameter is null.");
    }
    Asn1Writer writer = Asn1Codec.createWriter(channel);
    content.writeCer(writer);
    return writer.getBytesWritten();

  }

  /**
   * Encodes a value into an array, starting at the given offset, using the
   * Canonical Encoding Rules.
   *
   * @return The number of bytes written to buf.
   *
   * @throws IllegalArgumentException if buf is null or if 
   * offset is negative or larger than the buffer length.
   */
  public static int encodeCer(Asn1Value content,  byte[] buf,  int offset) {
    if (buf == null) {
      throw new IllegalArgumentException("buf parameter is null.");
    }
    if (offset < 0 || offset > buf.length) {
      throw new IllegalArgumentException("offset parameter is out of bounds: " + 
                                         offset + " (buf length = " + 
                                         buf.length + ")");
    }

    // The CER array form writes through createArrayWriter rather than a wrapped ByteBuffer, and
    // takes its count from the writer instead of a position change.
    Asn1Writer w = Asn1Codec.createArrayWriter(buf, offset);
    content.writeCer(w);
    // The long count is narrowed to int to match the array-based return type.
    return (int)w.getBytesWritten();

  }
  
  
  /**
   * Encodes a value into a byte buffer using the Canonical Encoding Rules.
   *
   * @return The number of bytes written to buffer.
   *
   * @throws IllegalArgumentException if content or buffer is null.
   */
  public static int encodeCer(Asn1Value content, ByteBuffer buffer) {
    if (content == null) {
    throw new IllegalArgumentException("value parameter is null.");
    }
    if (buffer == null) {
      throw new IllegalArgumentException("buffer parameter is null.");
    }

    int startpos = buffer.position();
    Asn1Writer writer = Asn1Codec.createBufferWriter(buffer);
    content.writeCer(writer);
    return buffer.position()-startpos;

  }

  /**
   * Encodes a value into a new byte array using the Canonical Encoding Rules.
   *
   * @throws Asn1DecodeException if an IOException occurs while encoding.
   */
  public static byte[] encodeCer(Asn1Value content) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      encodeCer(content, baos);
    } catch (IOException ioe) {
      throw new Asn1DecodeException(ioe);
    }
    return baos.toByteArray();
  }

  /*************************************************************************
   ***   TAG HELPER ROUTINES                                             ***
   *************************************************************************/

  /**
   * Encodes byte arrays as a DER SEQUENCE of OCTET STRINGs, the form in which PKCS #11 key
   * references (manufacturer ID, key ID) are passed as key encodings.
   *
   * @param octets the arrays, in order
   * @return the encoding
   */
  public static byte[] encode(byte[]... octets) {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    for (byte[] o : octets) {
      byte[] header = Asn1Writer.header(false, universalTag(TAG_OCTET_STRING), o.length);
      content.write(header, 0, header.length);
      content.write(o, 0, o.length);
    }
    byte[] header = Asn1Writer.header(true, universalTag(TAG_SEQUENCE), content.size());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(header, 0, header.length);
    byte[] c = content.toByteArray();
    out.write(c, 0, c.length);
    return out.toByteArray();
  }

  /**
   * Decodes a SEQUENCE of OCTET STRINGs as written by {@link #encode(byte[][])}.
   *
   * @param encoding the encoding
   * @return the octet strings, in order
   * @throws Asn1DecodeException if the encoding is not a SEQUENCE of OCTET STRINGs
   */
  public static byte[][] decode(byte[] encoding) {
    try {
      Asn1InputStream input = Asn1InputStream.open(encoding);
      if (input.getTag() != universalTag(TAG_SEQUENCE)) {
        throw new Asn1DecodeException("Expected a SEQUENCE.");
      }
      java.util.List<byte[]> items = new java.util.ArrayList<byte[]>();
      while (input.hasNext()) {
        if (input.getTag() != universalTag(TAG_OCTET_STRING)) {
          throw new Asn1DecodeException("Expected an OCTET STRING.");
        }
        items.add(input.getContent());
      }
      return items.toArray(new byte[items.size()][]);
    } catch (IOException e) {
      throw new Asn1DecodeException(e);
    }
  }

  /**
   * Combines a tag class and a tag number into one tag value: the class in
   * the top three bits, the number in the low 29 bits.
   *
   * @throws IllegalArgumentException if the tag class is outside 0 to
   * TAG_CLASS_PRIVATE or the tag number is outside 0 to MAX_TAG_NUMBER.
   *
   * @see #getTagClass(int)
   * @see #getTagNumber(int)
   */
  public static int makeTag(int klass, int tag) {
    // The class must fit in two bits, 0 to 3, so bit 31 of a tag built here is always clear.
    if (klass < 0 || klass > TAG_CLASS_PRIVATE) {
      throw new IllegalArgumentException("Tag class out of range: " + klass);
    }
    if (tag < 0 || tag > MAX_TAG_NUMBER) {
      throw new IllegalArgumentException("Tag value out of range: " + 
                                          tag);
    }
    // The class is shifted into bits 29 and up, and the number fills bits 0-28. For example,
    // makeTag(2, 5) is 0x40000005 and makeTag(3, 1) is 0x60000001. Every value made here is
    // non-negative, and none equals INVALID_TAG_VALUE.
    return (klass << 29) | tag;
  }

  /**
   * Returns the UNIVERSAL class tag value for the given tag number.
   */
  public static int universalTag(int tagNumber) {
    return makeTag(TAG_CLASS_UNIVERSAL, tagNumber);
  }
  
  /**
   * Returns the APPLICATION class tag value for the given tag number.
   */
  public static int applicationTag(int tagNumber) {
    return makeTag(TAG_CLASS_APPLICATION, tagNumber);
  }

  /**
   * Returns the context-specific tag value for the given tag number.
   */
  public static int contextTag(int tagNumber) {
    return makeTag(TAG_CLASS_CONTEXT, tagNumber);
  }


  /**
   * Returns the PRIVATE class tag value for the given tag number.
   */
  public static int privateTag(int tagNumber) {
    return makeTag(TAG_CLASS_PRIVATE, tagNumber);
  }

  /**
   * Returns the tag class of a tag value, or INVALID_TAG_VALUE if the tag
   * value is INVALID_TAG_VALUE.
   *
   * @see #makeTag(int, int)
   */
  public static int getTagClass(int tagValue) {
    // >>> shifts in zeros, so a negative value other than -1 yields a class of 4 to 7, outside the
    // defined classes. For example, 0x80000000 gives 4.
    return (tagValue == INVALID_TAG_VALUE) ? INVALID_TAG_VALUE : tagValue 
       >>> 29;
  }

  
  /**
   * Returns the tag number of a tag value, or INVALID_TAG_VALUE if the tag
   * value is INVALID_TAG_VALUE.
   *
   * @see #makeTag(int, int)
   */
  public static int getTagNumber(int tagValue) {
    // The mask keeps the low 29 bits, the same range as MAX_TAG_NUMBER.
    return (tagValue == INVALID_TAG_VALUE)
      ? INVALID_TAG_VALUE : tagValue & MAX_TAG_NUMBER;
  }


  /**
   * Returns a string such as "[UNIVERSAL 3]" describing the tag value,
   * "[invalid]" for INVALID_TAG_VALUE, or an illegal-identifier text for
   * other negative values.
   */
  public static String describeTag(int tagValue) {
    if (tagValue == INVALID_TAG_VALUE) {
      return "[invalid]";
    }

    // makeTag never sets bit 31, so any other negative value cannot have come from it.
    if (tagValue < 0) {
        return "[illegal tag identifier {" + tagValue + "}]";
    }
      
    String name = null;
    // Non-negative values have a class from 0 to 3, so one case always matches and name is never
    // left null.
    switch (getTagClass(tagValue)) {
    case TAG_CLASS_APPLICATION:
      name = "[APPLICATION ";
      break;
    case TAG_CLASS_UNIVERSAL:
      name = "[UNIVERSAL ";
      break;
    case TAG_CLASS_CONTEXT:
      // Context-specific tags print with no class word. For example, contextTag(0) is described as
      // "[0]".
      name = "[";
      break;
    case TAG_CLASS_PRIVATE:
      name = "[PRIVATE ";
      break;
    }

    return name + getTagNumber(tagValue) + "]";
  }

  /**
   * Returns the name of a UNIVERSAL type, such as "INTEGER", for the given
   * tag number, or null if the table has no entry for it.
   */
  public static String getUniversalTypeName(int tag) {
    // The int is boxed to Integer to match the map's keys. Numbers with no entry, such as 29, give
    // null.
    return (String)TAG_NAMES.get(tag);
  }
 
  /**
   * Keys are Integer tag numbers. T61String and ISO646String share numbers with TeletexString and
   * VisibleString, so each number has a single entry, under the latter names. The map is filled
   * only in the static block below.
   */
  private static final Map TAG_NAMES = new HashMap();

  static {
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_BOOLEAN), "BOOLEAN");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_INTEGER), "INTEGER");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_BIT_STRING), "BIT STRING");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_OCTET_STRING), 
                  "OCTET STRING");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_NULL), "NULL");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_OBJECT_IDENTIFIER), 
                  "OBJECT IDENTIFIER");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_ENUMERATED), "ENUMERATED");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_RELATIVE_OID), 
                  "RELATIVE OID");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_SEQUENCE), "SEQUENCE");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_SET), "SET");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_UTF8_STRING), "UTF8String");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_NUMERIC_STRING), 
                  "NumericString");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_PRINTABLE_STRING), 
                  "PrintableString");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_TELETEX_STRING), 
                  "TeletexString");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_VIDEOTEX_STRING), "VideotexString");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_IA5_STRING), "IA5String");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_GRAPHIC_STRING), 
                  "GraphicString");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_VISIBLE_STRING), 
                  "VisibleString");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_GENERAL_STRING), 
                  "GeneralString");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_UNIVERSAL_STRING), 
                  "UniversalString");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_BMP_STRING), "BMPString");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_UTC_TIME), "UTCTime");
    TAG_NAMES.put(Integer.valueOf(Asn1Codec.TAG_GENERALIZED_TIME), 
                  "GeneralizedTime");
  }

  /*************************************************************************
   ***   CONTENT HELPER ROUTINES                                         ***
   *************************************************************************/

  
  /**
   * Advances the buffer past the identifier and length octets of the
   * encoding at its current position; the contents octets are not skipped.
   *
   * @param buffer The buffer from which to read
   * @throws Asn1DecodeException if the buffer runs out of bytes
   */
  public static void skipElement(ByteBuffer buffer) {
    try {
      // get returns a signed byte and advances the position. On underflow, the bytes already read
      // stay consumed.
      int tag = buffer.get();
      // If the low five bits are all set, the tag number follows in extra bytes. Each extra byte
      // has its high bit set except the last, and since bytes are signed, next < 0 means more
      // bytes follow.
      if ((tag & 0x1F) == 0x1F) { // check for high-tag-number form
        int next;
        do {
          next = buffer.get();
        } while (next < 0);
      }
      // A length octet of 0x80 or above reads negative and marks the long form. Its low seven bits
      // count the length bytes that follow; for example, 0x82 is followed by two. 0x80 gives a
      // count of 0, so nothing more is skipped.
      int length = buffer.get();
      if (length < 0) { // check for length in "long" form
        length &= 0x7F;
        while (length-- > 0) {
          buffer.get();
        }
      }
    } catch (BufferUnderflowException bufExc) {
      throw new Asn1DecodeException(bufExc);
    }
  }


  /**
  * Writes the tag and length header of an encoding into the buffer.
  */
  public static void writeHeader(boolean constructed, int tag, long length, 
                                 ByteBuffer buffer) {
    Asn1Writer.writeHeader(constructed, tag, length, buffer);
  }


 /*
  * Returns the encoded length for the given tag and contents length.
  */
  public static long encodedLength(int tag, long length) {
    return Asn1Writer.encodedLength(tag, length);
  }

}
