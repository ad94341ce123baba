/*
 * Decodes a JPEG (DCT) byte stream into interleaved 8-bit samples, one output line at a time, for
 * baseline, extended and progressive frames. The first fill() parses marker segments through
 * DCTDNextScan and readMarkers until a scan starts. A progressive image has every scan
 * entropy-decoded into per-component coefficient stores before any output. decodeStep then
 * alternates two steps: decodeImageBlocks runs the inverse DCT for one MCU row into each
 * component's window, and convertColorRow builds each output line in coefficients with upsampling
 * and colour conversion. fill() clamps those samples into outBuf. The parsing and decoding methods
 * share a one-byte lookahead (currentByte), a bit accumulator (bitBuffer/bitCount) and the state
 * field, so they must run in the order the state machine imposes.
 */
package com.adobe.pdfjt.core.filter;

import com.adobe.pdfjt.core.exceptions.PDFFilterFormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding is pulled by fill(): nothing is read from the source until the first fill, and each
 * later fill decodes only as many lines as are needed to fill outBuf.
 */
public class DCTInputStream extends DecodeInputStream {

  /**
   * Entropy bit accumulator. The unconsumed bits sit below bitCount, and the bits just consumed
   * are read back as (bitBuffer >>> bitCount) by extendSign and the refinement code.
   */
  int bitBuffer;
  /**
   * One-byte lookahead over the source. readBufferedByte returns it and loads the next byte. A
   * value of -1 means the source has ended.
   */
  int currentByte;
  /**
   * Number of bits in bitBuffer not yet consumed. readMarker turns it into whole leftover bytes
   * and then clears it, so entropy data left before a marker is discarded.
   */
  int bitCount;
  /**
   * Decoder phase. 0 means before SOI, 1 means SOI seen or between images, 2 and 3 mean done
   * (buffers released), 4 means a block row must be decoded next, and 5 means output lines of the
   * current block row are being emitted.
   */
  int state;
  /**
   * Output line buffer of interleaved samples with three fractional bits. convertColorRow fills it
   * from the component windows and fill() drains it from rowOffset up to rowLength.
   */
  short[] coefficients;
  /**
   * Chosen by setupFrame. A nonzero value selects one of five combined interleave-and-convert
   * loops in convertColorRow; 0 means the general interleave path.
   */
  int upsampleMode;
  /**
   * Nonzero when lines after the first in a vertical group can be produced by updating only the
   * full-resolution component of the previous output line.
   */
  int simpleUpsample;
  /**
   * blockRow counts groups of maxVSampling output lines within the current MCU row (0..7), and
   * blockCol counts lines within the group. decodeStep passes both to convertColorRow.
   */
  int blockRow;
  int blockCol;
  /**
   * Despite its name, this counts output lines emitted so far. decodeStep compares it with
   * imageHeight, and decodeImageBlocks turns it into an MCU row or block row index.
   */
  int mcuCount;
  int maxHSampling;
  int maxVSampling;
  /**
   * Restart state. rstIndex is the expected RSTn number (0..7), restartInterval is the DRI value
   * (0 disables restarts), and restartCountdown counts MCUs until the next RST marker is due.
   */
  int rstIndex;
  int restartInterval;
  int restartCountdown;
  int imageWidth;
  int imageHeight;
  int rowBytes;
  int numComponents;
  /**
   * Number of components in the current scan. After a progressive scan has been decoded it is
   * reset to numComponents, so that output runs through the interleaved path.
   */
  int scanComponentCount;
  /**
   * 0 for SOF0, 1 for SOF1 (or SOF0 whose sampling sum exceeds 10), and 2 for progressive SOF2. It
   * decides which table numbers and SOS fields are legal.
   */
  int frameType;
  int colorTransform;
  /**
   * True only for SOF2 frames. In that case every scan is decoded into coefficient stores, and the
   * inverse DCT runs later from those stores.
   */
  boolean progressive;
  /**
   * scanNumber counts scans (or finished sequential images). lastScanNumber records the scan count
   * when the image was last fully emitted, so EOI can tell whether undecoded output remains.
   */
  int scanNumber;
  int lastScanNumber;
  /**
   * Set on EOI or at the end of input. It tells DCTDNextScan to stop reading scans and tells
   * decodeStep which state to enter when the image is complete.
   */
  boolean finished;
  /**
   * Spectral selection (Ss, Se) and successive approximation (Ah, Al) of the current progressive
   * scan. readScanHeader stores them only for frameType 2.
   */
  int specStart;
  int specEnd;
  int approxHigh;
  int approxLow;
  /**
   * Block columns and block rows of the current scan, set by setupScanTables. In a
   * single-component scan they count blocks of that component rather than interleaved MCUs.
   */
  int mcusPerLine;
  int mcuRows;
  int blockNumber;
  /**
   * mcuRowStride is the number of samples per output line, rounded up to whole groups of
   * maxHSampling pixels. It bounds every loop in convertColorRow.
   */
  int mcuRowStride;
  int mcuBlocks;
  /**
   * Two 2048-entry colour lookup tables built by initColorTables. convertColorRow indexes crTable
   * with the second component's sample and cbTable with the third component's sample.
   */
  int[] crTable;
  int[] cbTable;
  /**
   * Scaled multipliers per quantization table, built at the first SOS by dequantizeBlock. They are
   * kept in the same zigzag order as the raw quantizers.
   */
  int[][] quantTables;
  /**
   * Frame components from SOF. available holds the component ID, mode and lastBlock hold the
   * horizontal and vertical sampling factors, and length holds the quantization table selector.
   * setupFrame and allocateBuffers add the buffer geometry and arrays.
   */
  InflateState[] components;
  /**
   * Per-scan component selectors, reused across scans. count selects the DC table and flags
   * selects the AC table. state links to the matching frame component, and bitBuffer holds that
   * component's running DC predictor.
   */
  KeyDerivation[] scanComponents;
  /**
   * Remaining lengths of the last DQT and DHT segments. A nonzero value shows that such a segment
   * was seen, which SOS requires.
   */
  int dqtLength;
  int dhtLength;
  int adobeVersion;
  int adobeFlags;
  int numQuantTables;
  /**
   * Per quantization table: true when coefficients decoded with it are small enough for a byte
   * array. That saves memory in progressive coefficient stores.
   */
  boolean[] quantFits8Bit;
  boolean extendedFrame;
  /**
   * Initialised to false. When it is true, many tolerated irregularities (stray RST markers,
   * garbage before markers, long segments, missing EOB) are reported as errors.
   */
  boolean strictMode;
  /**
   * Symbol count of the Huffman table most recently parsed. buildHuffmanCodes sets it, and
   * readHuffmanTable and readHuffmanTables use it to read symbols and account for segment length.
   */
  int huffCodeCount;
  /**
   * Entry count, entry bytes and 32-bit entry values from a tag-3 entry in the Adobe APP14
   * segment. They are only stored here.
   */
  int appEntryCount;
  int[] appOffsets;
  byte[] appBytes;
  /**
   * Up to four DC and four AC Huffman tables, created when a DHT first names them and then
   * overwritten in place by later DHTs.
   */
  HuffmanTable[] dcTables;
  HuffmanTable[] acTables;
  /**
   * Raw quantizer values for up to four tables, stored in the zigzag order they arrive in. 16-bit
   * precision tables are accepted when strictMode is off.
   */
  short[][] quantValues;

  /**
   * Shared by all constructors. Arrays are sized 4 because frames may have at most four components
   * and DQT/DHT table numbers are limited to 0..3.
   */
  private void initDefaults()
  {
    state = 0;
    strictMode = false;

    // Sentinel: no Adobe APP14 marker has chosen a color transform yet.
    colorTransform = 16383;

    // Each array slot starts null. The SOF handler treats a non-null components[0] as proof that a
    // frame header was already read.
    components = new InflateState[4];
    scanComponents = new KeyDerivation[4];
    quantFits8Bit = new boolean[4];
    dcTables = new HuffmanTable[4];
    acTables = new HuffmanTable[4];
    quantValues = new short[4][64];
  }

  /**
   * Each constructor runs initDefaults after the superclass constructor, so the arrays exist
   * before the first fill().
   */
  public DCTInputStream(InputStream is, int inBufSize, int outBufSize, FilterParams params) {
    super(is, inBufSize, outBufSize, 0, params);
    initDefaults();
  }

  public DCTInputStream(InputStream is, FilterParams params) {
    super(is, 0, params);
    initDefaults();
  }

  public DCTInputStream(InputStream is) {
    this(is, null);
  }

  /**
   * Read position in coefficients. Both start at 0, so the first pass of fill's loop decodes a
   * line before copying anything.
   */
  int rowLength = 0;
  int rowOffset = 0;

  /**
   * Copies decoded samples into outBuf until it is full or the image ends. Errors are stored in
   * pendingException rather than thrown, and the end of the image sets pendingEOF.
   */
  @Override
  public void fill()
  {
    // Only the first call parses the headers: DCTDNextScan returns 0 while more scans must be
    // read. For progressive images, every scan is entropy-decoded here before any output.
    if (state == 0) try
    {
      while (DCTDNextScan() == 0);
    }
    catch (PDFFilterFormatException fex)
    {
      pendingException = fex;
      return;
    }
    catch (Exception ex)
    {
      pendingException = new PDFFilterFormatException("DCT Error: " + ex.getMessage());
      return;
    }

    // A partly copied line is kept between calls through rowOffset and rowLength, so output
    // resumes exactly where the previous fill stopped.
    while (outCount < this.outBuf.length)
    {
      // Decode the next row once the current one has been handed out.
      if (rowOffset >= rowLength)
      {
        // Each decodeStep call produces exactly one output line in coefficients, or returns true
        // when no further image data can be produced.
        try
        {
          if (decodeStep() != false)
          {
            pendingEOF = true;
            return;
          }

          // A line always holds imageWidth * numComponents samples. Any extra samples
          // convertColorRow wrote past that point, up to mcuRowStride, are never copied out.
          rowLength = imageWidth * numComponents;
          rowOffset = 0;
        }
        catch (PDFFilterFormatException fex)
        {
          pendingException = fex;
          return;
        }
        catch (IOException iox)
        {
          pendingException = new PDFFilterFormatException("DCT IO Error: " + iox.getMessage());
        }
      }

      // Limits the copy to whichever is smaller: the room left in outBuf or the samples left in
      // the line.
      final int maxlen = Math.min(this.outBuf.length - outCount, rowLength - rowOffset);

      for (int i = 0; i < maxlen; ++i)
      {
        // Samples carry three fractional bits, so 0..2047 maps to output bytes 0..255.
        short value = coefficients[rowOffset++];
        // Clamp samples outside 0..255 (three fractional bits).
        if ((value & 0xF800) != 0) {
          // Out-of-range case. For a negative sample, value >> 15 is -1, so ~ gives 0. For a
          // sample of 2048 or more it is 0, so ~ gives -1, which becomes 255. For example, -5
          // gives 0 and 2100 gives 255, while an in-range 1000 goes to the else branch and gives
          // 1000 >>> 3 = 125.
          outBuf[outCount++] = (byte) ~(value >> 15);
        }
        else {
          outBuf[outCount++] = (byte) (value >>> 3);
        }
      }
    }
  }

  /**
   * Single-slot pushback used by skipToMarker, so that a marker byte found inside entropy data is
   * returned again by the next readByte.
   */
  boolean pushedBack = false;
  int pushedByte;
  /**
   * blockCoeffs is the 65-entry dequantized block handed to inverseDct; slot 64 absorbs writes at
   * out-of-range zigzag positions. idctWork rows serve as per-component block offset arrays during
   * progressive scan decoding.
   */
  private int[] blockCoeffs;
  private int[][] idctWork;

  // Utility functions for reading from the data stream.

  private int readByte()
  {
    // A pushed-back byte always takes priority over the input buffer.
    if (pushedBack)
    {
      pushedBack = false;
      return pushedByte;
    }

    // Returns -1 only when the buffer is exhausted and fillInputBuffer cannot supply more. The
    // mask keeps real bytes in 0..255, so -1 can never be confused with data.
    if (inCount <= inPos)
    {
      if (!fillInputBuffer())
        return -1;
    }

    return inBuf[inPos++] & 0xFF;
  }

  private int unreadByte(int n)
  {
    // Returns the byte itself, which lets skipToMarker return the marker code and push it back in
    // one expression.
    pushedBack = true;
    return pushedByte = n;
  }

  /**
   * Parses an SOF segment after its marker. It returns the segment length minus the bytes
   * consumed, and readMarkers treats 0 as exact. For example, with three components the length is
   * 17: subtracting 3 per component gives 8, and subtracting the 8 fixed bytes (length 2,
   * precision 1, height 2, width 2, count 1) gives 0.
   */
  private int readFrameHeader()
  throws PDFFilterFormatException
  {
    int len = readUint16();
    // Only 8-bit sample precision is decoded, which is what the one-byte sample paths rely on.
    if (readBufferedByte() != 8) {
      FilterErrors.throwFormatError(
        "Precision > 8 bits/color disallowed",
        "Precision > 8 bits/color disallowed",
        "Decode filter processed an out-of-range data item or an incorrect data structure");
    }

    // Height comes before width in the segment. A zero in either dimension is rejected, because
    // later block and MCU counts divide into them.
    imageHeight  = readUint16();
    imageWidth   = readUint16();

    if (this.imageWidth == 0)
    {
      FilterErrors.throwFormatError("Image width is 0", "Image width is 0",
                                    "Decode filter processed an item whose length was outside its legal range");
    }
    if (imageHeight == 0)
    {
      FilterErrors.throwFormatError("Image height is 0", "Image height is 0",
                                    "Decode filter processed an item whose length was outside its legal range");
    }

    numComponents = readBufferedByte();
    if (numComponents < 1 || numComponents > 4)
    {
      FilterErrors.throwFormatError("Number of colors is not [1..4]",
                                    "Number of colors is not [1..4]",
                                    "Decode filter processed an out-of-range data item or an incorrect data structure");
    }

    // The local named state shadows the field of the same name; it is the new component record,
    // not the decoder phase.
    for (int c = 0; c < numComponents; ++c)
    {
      InflateState state = components[c] = new InflateState();
      // The sampling byte holds horizontal sampling in the high nibble and vertical sampling in
      // the low nibble; setupFrame later checks both are 1..4. The last byte is the quantization
      // table selector, checked against numQuantTables at SOS.
      state.available = readBufferedByte();
      int hv = readBufferedByte();
      state.mode = (hv >> 4);
      state.lastBlock = (hv & 15);
      state.length = readBufferedByte();
      len -= 3;
    }

    // Subtracts the 8 fixed header bytes, so a well-formed segment returns 0.
    len -= 2 + 6;
    return len;
  }

  //================

  private int readQuantTables()
  throws PDFFilterFormatException
  {
    // Each table occupies 65 bytes (1 precision/index byte plus 64 quantizers), or 129 once a
    // 16-bit table has been seen. Several tables may share one segment.
    int entrySize = 65;
    boolean is16bit = false;
    // Subtracting 2 removes the length field itself. The stored value is nonzero for any segment
    // holding a table, which is what the SOS check relies on.
    int len = dqtLength = readUint16() - 2;
    while (len > 0)
    {
      int n = readBufferedByte();
      // The high nibble is precision (nonzero means 16-bit) and the low nibble is the table
      // number.
      int prec = n >> 4;
      n &= 0x0F;
      if (prec != 0)
      {
        if (strictMode)
        {
          FilterErrors.throwFormatError("QuantTable precision is not 8 bits",
                                        "QuantTable precision is not 8 bits",
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
        }
        else
        {
          is16bit = true;
          entrySize = 129;
        }
      }

      // numQuantTables only grows, to the highest table number seen plus one. SOF selectors are
      // validated against it when the scan starts.
      if (n + 1 > this.numQuantTables)
      {
        this.numQuantTables = n + 1;
        if (n > 3)
        {
          FilterErrors.throwFormatError("QuantTable number is not [0..3]",
                                        "QuantTable number is not [0..3]",
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
        }
      }

      // Values are stored in arrival (zigzag) order. The decoders index quantizers by zigzag
      // position k, not by natural position.
      short[] quantptr = quantValues[n];
      for (int i = 0; i < 64; ++i)
      {
        int tmp = (is16bit ? readUint16() : readBufferedByte());

        // A zero quantizer is rejected, since every decoded coefficient is multiplied by its
        // quantizer.
        if (tmp == 0)
        {
          FilterErrors.throwFormatError("Quantizer is 0", "Quantizer is 0",
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
        }
        quantptr[i] = (short) tmp;
      }

      len -= entrySize;
    }

    return len;
  }

  //================

  private int readRestartInterval()
  throws PDFFilterFormatException
  {
    // DRI carries its 2-byte length and the 2-byte interval, hence the return of len - 4.
    int len = readUint16();
    restartInterval = readUint16();
    rstIndex = 0;
    // Starts at interval + 1 because handleRestartInterval decrements before it checks. With
    // interval 4, the marker is read just before the fifth MCU, after four MCUs have been decoded.
    restartCountdown = restartInterval + 1;
    return len - 4;
  }

  private void reportMissingSoi()
  throws PDFFilterFormatException
  {
    FilterErrors.throwFormatError("Input did not begin with a JPEG SOI marker",
                                  "Input did not begin with a JPEG SOI marker",
                                  "Decode filter processed an out-of-range data item or an incorrect data structure");
  }

  //================

  private int readAdobeSegment(int len)
  throws PDFFilterFormatException
  {
    // Entered after the 5-byte signature, which readMarkers already subtracted. The 7 bytes here
    // are version 2, flags 4 and transform 1, so len is what remains for tagged entries.
    len -= 7;
    this.adobeVersion = readUint16();
    this.adobeFlags   = readUint32();
    this.colorTransform  = readBufferedByte();

    if (strictMode && ((adobeFlags & 0xFFFF) != 0 || colorTransform > 2))
    {
      FilterErrors.throwFormatError("Invalid JPEG APPE marker", "Invalid JPEG APPE marker",
                                    "Decode filter processed an out-of-range data item or an incorrect data structure");
    }

    if (state != 1)
    {
      reportMissingSoi();
    }

    // Walks tagged entries while more than 3 bytes remain. Tags of 3 or more carry a 16-bit
    // length, and tags 1 and 2 occupy one byte.
    while (len > 3)
    {
      int marker = readBufferedByte();
      int alloc = 0;
      // For tagged entries, the byte count subtracted is the body plus 3 (tag byte and length). A
      // body that runs past the segment is rejected.
      if (marker >= 3)
      {
        alloc = readUint16();
        len -= (alloc + 3);
        if (len < 0)
        {
          FilterErrors.throwFormatError("Invalid JPEG APPE marker", "Invalid JPEG APPE marker",
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
        }
      }
      else
      {
        --len;
      }

      // Tags 1, 2 and 4 are folded into 0 so that they take the skipping branch below. For tags 1
      // and 2 alloc is 0, so nothing further is read.
      switch (marker)
      {
        case 1:
        case 2:
          marker = 0;
          break;

        case 4:
          marker = 0;
          break;

        default:
          break;
      }

      switch (marker)
      {
        case 3:
        {
          if (alloc < 5)
          {
            FilterErrors.throwFormatError("Invalid JPEG APPE marker", "Invalid JPEG APPE marker",
                                          "Decode filter processed an out-of-range data item or an incorrect data structure");
          }

          this.appEntryCount = readBufferedByte();

          // A tag-3 body holds a count byte, count entry bytes and count 32-bit values, which is 5
          // bytes per entry plus 1. With a count of 2 that is 11 bytes, so an alloc of 14 leaves 3
          // bytes to skip.
          int remaining = alloc - (appEntryCount * 5 + 1);
          if (remaining < 0)
          {
            FilterErrors.throwFormatError("Invalid JPEG APPE marker", "Invalid JPEG APPE marker",
                                          "Decode filter processed an out-of-range data item or an incorrect data structure");
          }

          // readByteArray keeps the lookahead invariant, so the following readUint32 calls start
          // at the byte after the entry bytes.
          appBytes = readByteArray(appEntryCount);
          appOffsets = new int[appEntryCount];
          for (int j = 0; j < appEntryCount; ++j)
          {
            appOffsets[j] = readUint32();
          }

          while (remaining-- > 0)
          {
            readBufferedByte();
          }

          break;
        }

        // Bodies of any other tag are consumed byte by byte so that the stream stays aligned.
        default:
          while (alloc-- > 0)
          {
            readBufferedByte();
          }
      }
    }

    return len;
  }

  //================

  private int readHuffmanTables()
  throws PDFFilterFormatException
  {
    // Subtracting 2 removes the length field. Several tables may share one segment, and each is
    // subtracted below.
    int len = dhtLength = readUint16() - 2;
    while (len > 0)
    {
      int tableNum = readBufferedByte();
      int tableIndex = tableNum & 0x0F;

      // The mask 0xEC allows only the class bit (0x10) and table numbers 0..3. Baseline frames
      // (frameType 0, also the value before any SOF) may not use tables 2 or 3.
      if ((tableNum & 0xEC) != 0 || ((tableNum & 2) != 0 && frameType == 0))
      {
        FilterErrors.throwFormatError("Invalid table number in JPEG DHT marker",
                                      "Invalid table number in JPEG DHT marker",
                                      "Decode filter processed an out-of-range data item or an incorrect data structure");
      }

      HuffmanTable table;
      // Class bit set means an AC table. Existing table objects are refilled in place, so scans
      // keep referring to the same object.
      if ((tableNum & 0x10) != 0)
      {
        table = acTables[tableIndex];
        if (table == null)
        {
          table = acTables[tableIndex] = HuffmanTable.newEmptyTable();
        }
        readHuffmanTable(table, true);
      }
      else
      {
        table = dcTables[tableIndex];
        if (table == null)
        {
          table = dcTables[tableIndex] = HuffmanTable.newTable();
        }
        readHuffmanTable(table, false);
      }

      // Each table consumes 1 identifier byte, 16 count bytes and one byte per symbol.
      // huffCodeCount was just set by the table that was read.
      len -= (17 + huffCodeCount);
    }

    return len;
  }

  //================

  private int readScanHeader()
  throws PDFFilterFormatException
  {
    // Parses an SOS header. The return follows the same convention as the other segment readers: 0
    // means exact, negative means too short, positive means bytes left over in strict mode.
    int len = readUint16();
    int nc = scanComponentCount = readBufferedByte();
    if (nc == 0 || nc > numComponents)
    {
      FilterErrors.throwFormatError("Invalid number of colors in JPEG SOS marker",
                                    "Invalid number of colors in JPEG SOS marker",
                                    "Decode filter processed an out-of-range data item or an incorrect data structure");
    }

    // The length covers 2 length bytes, 1 count byte, 2 bytes per component and 3 spectral bytes.
    // With three components, a length of 12 leaves 0.
    len -= (nc + nc + 2 + 4);
    // A too-short segment returns before reading component fields, and readMarkers reports it as
    // too short.
    if (len < 0)
    {
      return len;
    }

    int i = 0;
    for (int c = 0; c < nc; ++c)
    {
      // Selector objects persist across scans; only their fields are overwritten here.
      KeyDerivation ci = scanComponents[c];
      if (ci == null)
      {
        ci = scanComponents[c] = new KeyDerivation();
      }

      int cc = readBufferedByte();
      int td = readBufferedByte();
      // The high nibble of the table byte selects the DC table (stored in count) and the low
      // nibble selects the AC table (stored in flags); setupScanTables binds the tables by these
      // fields.
      ci.count = td >> 4;
      ci.flags = td & 0x0F;
      if (ci.count >= dcTables.length || ci.flags >= acTables.length)
      {
        FilterErrors.throwFormatError("Invalid table number in JPEG SOS marker",
                                      "Invalid table number in JPEG SOS marker",
                                      "Decode filter processed an out-of-range data item or an incorrect data structure");
      }

      InflateState tmp;
      // Linear search of the frame components for the scan's component ID.
      do
      {
        tmp = components[i++];
      }
      while (tmp.available != cc && i < this.numComponents);

      if (i > numComponents)
      {
        FilterErrors.throwFormatError("JPEG SOS marker component ID matches no frame ID",
                                      "JPEG SOS marker component ID matches no frame ID",
                                      "Decode filter processed an out-of-range data item or an incorrect data structure");
      }
      // The matched component's quantization selector must name a table already defined by a DQT.
      if (tmp.length >= this.numQuantTables)
      {
        FilterErrors.throwFormatError("Invalid QuantTable number in JPEG SOF marker",
                                      "Invalid QuantTable number in JPEG SOF marker",
                                      "Decode filter processed an out-of-range data item or an incorrect data structure");
      }

      // Links the scan slot to its frame component, which holds the DC/AC buffers and geometry the
      // decoders use.
      ci.state = tmp;
    }

    // The last byte packs Ah in the high nibble and Al in the low nibble.
    int ss = readBufferedByte();
    int se = readBufferedByte();
    int t  = readBufferedByte();
    int al = t & 0x0F;
    int ah = t >> 4;

    switch (frameType)
    {
      case 0:
      case 1:
        if (strictMode && (ss != 0 || se != 63 || ah != 0 || al != 0))
        {
          FilterErrors.throwFormatError("Invalid Ss Se Ah or Al field in JPEG SOS marker",
                                        "Invalid Ss Se Ah or Al field in JPEG SOS marker",
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
        }
        break;

      case 2:
        // Progressive rules: the band must lie within 0..63 in order, a DC scan (Ss 0) must have
        // Se 0, a refinement must have Ah greater than Al, and Al may be at most 11.
        if (se > 63 || se < ss || (ss == 0 && se != 0) || (ah > 0 && ah <= al) || al > 11)
        {
          FilterErrors.throwFormatError("Invalid Ss Se Ah or Al field in JPEG SOS marker",
                                        "Invalid Ss Se Ah or Al field in JPEG SOS marker",
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
        }

        // AC bands may only be coded in single-component scans.
        if (ss != 0 && nc != 1)
        {
          FilterErrors.throwFormatError("More than 1 AC scan color is invalid",
                                        "More than 1 AC scan color is invalid",
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
        }
        // Spectral and approximation fields are stored only for progressive frames; sequential
        // decoding always covers the whole block.
        specStart = ss;
        specEnd = se;
        approxHigh = ah;
        approxLow = al;
        break;

      default:
        break;
    }

    // When strictMode is off, trailing bytes are skipped here and 0 is returned. When it is on,
    // the leftover count goes back to readMarkers, which reports the segment as too long.
    if (len > 0 && !strictMode)
    {
      do
      {
        readBufferedByte();
      }
      while (--len > 0);
    }

    return len;
  }

  //================

  private void readMarkers()
  throws PDFFilterFormatException
  {
    // Reads marker segments until a scan begins (state 4, return), EOI or end of input. Each
    // handler leaves in len the bytes it did not consume: 0 continues, negative means too short,
    // and positive is skipped. Skipping is silent for APPn/COM (discard 0) and an error for other
    // segments in strict mode.
    int len = 0;

    while (true)
    {
      int discard = 1;
      int rawMarker = readMarker();
      // The case keys use the folded marker, but messages and the RST number use rawMarker.
      int marker = rawMarker;

      // Fold all APPn markers and all RSTn markers into one case each.
      if (marker <= 0xEF && marker >= 0xE0)
      {
        marker = 0xE0;
      }
      else if (marker >= 0xD0 && marker <= 0xD7)
      {
        marker = 0xD0;
      }

      switch (marker)
      {
        // SOF0, SOF1 and SOF2 share one tail through deliberate fall-through. Each guard tests the
        // folded marker, so only the matching assignment runs before the shared frame setup.
        case 0xC0:
          frameType = 0;
        case 0xC1:
          if (marker == 0xC1)
          {
            frameType = 1;
            extendedFrame = true;
          }
        case 0xC2:
          if (marker == 0xC2)
          {
            frameType = 2;
            progressive = true;
            extendedFrame = true;
          }
          // A component record already present means a frame header was read before.
          if (components[0] != null)
          {
            FilterErrors.throwFormatError("Second SOI or SOFn JPEG marker is disallowed",
                                          "Second SOI or SOFn JPEG marker is disallowed",
                                          "Decode filter processed an out-of-range data item or an incorrect data structure");
          }
          len = readFrameHeader();
          setupFrame(0);
          break;

        case 0xC3:
          FilterErrors.throwFormatError("Spatial/lossless JPEG disallowed",
                                        "Spatial/lossless JPEG disallowed",
                                        "Specified variation is legal but unimplemented");
          // fall through

        case 0xD0:
          // An RST marker outside entropy data is tolerated when strictMode is off. The expected
          // index follows it, so RST3 (0xD3) sets rstIndex to (0xD4 & 7) = 4.
          if (strictMode)
          {
            reportBadMarker(rawMarker);
          }
          this.rstIndex = ((rawMarker + 1) & 7);
          break;

        case 0xC4:
          if (state == 0)
          {
            reportMissingSoi();
          }
          len = readHuffmanTables();
          break;

        // SOI is accepted only as the first marker. It resets restart state, so a DRI must follow
        // it to enable restarts.
        case 0xD8:
          if (state != 0)
          {
            FilterErrors.throwFormatError("Second SOI or SOFn JPEG marker is disallowed",
                                          "Second SOI or SOFn JPEG marker is disallowed",
                                          "Decode filter processed an out-of-range data item or an incorrect data structure");
          }
          this.state = 1;
          this.restartCountdown = 1;
          this.rstIndex = 0;
          this.restartInterval = 0;
          len = 0;
          break;

        // 0x100 is readMarker's code for end of input. When strictMode is off, it falls through
        // and is treated like EOI.
        case 0x100:
          if (state == 0)
          {
            reportMissingSoi();
          }
          else if (strictMode)
          {
            reportSourceError();
          }
          // fall through

        case 0xD9:
          if (state == 0)
          {
            reportMissingSoi();
          }
          // state becomes 2 (done) only when no scan has been read since the image was last
          // emitted. Otherwise the state left by the last SOS stays, so decodeStep still produces
          // the remaining output.
          finished = true;
          if (scanNumber <= lastScanNumber)
          {
            state = 2;
          }
          return;

        case 0xDA:
          if (state == 0)
          {
            reportMissingSoi();
          }
          // A scan needs a frame header, at least one DQT and at least one DHT before it.
          if (numComponents == 0 || dqtLength == 0 || dhtLength == 0)
          {
            FilterErrors.throwFormatError("JPEG SOFn DQT or DHT marker missing before SOS marker",
                                          "JPEG SOFn DQT or DHT marker missing before SOS marker",
                                          "Decode filter processed an out-of-range data item or an incorrect data structure");
          }
          len = readScanHeader();
          // A nonzero remainder means the header was short, or long in strict mode. The common
          // length check after the switch reports it.
          if (len != 0)
          {
            break;
          }

          // Set-up for the first scan: buffers sized from the frame, scaled quantization tables
          // and colour tables. Later scans reuse these objects.
          if (scanNumber == 0)
          {
            for (int c = 0; c < numComponents; ++c)
            {
              if (components[c].length >= this.numQuantTables)
              {
                FilterErrors.throwFormatError("Invalid QuantTable number in JPEG SOF marker",
                                              "Invalid QuantTable number in JPEG SOF marker",
                                              "Decode filter processed an out-of-range data item or an incorrect data structure");
              }
            }
            allocateBuffers(rowBytes);
            // Quantizers are scaled once, here. That is why a DQT after the first progressive scan
            // is rejected: later changes would not reach stored coefficients, which are
            // dequantized only at output time.
            for (int t = 0; t < this.numQuantTables; ++t)
            {
              dequantizeBlock(quantTables[t], t);
            }
            // Colour tables are needed only when setupFrame kept a colour transform (1 or 2).
            if (colorTransform != 0)
            {
              initColorTables();
            }
          }

          // Progressive scans are entropy-decoded completely right away. The component count is
          // then restored so that output setup below treats the image as interleaved, and
          // DCTDNextScan will return 0 to read the next scan.
          if (progressive)
          {
            setupScanTables();
            decodeScanData();
            ++scanNumber;
            scanComponentCount = numComponents;
          }

          // Recomputes block counts for output and resets block, DC and restart counters. In a
          // sequential image, state 4 makes decodeStep decode entropy data one MCU row at a time.
          setupScanTables();
          this.mcuCount = 0;
          this.blockNumber = 0;
          resetDcPredictors();
          // Interval + 1 for the same pre-decrement reason as in readRestartInterval.
          this.restartCountdown = this.restartInterval + 1;
          this.state = 4;
          return;

        case 0xDB:
          // See the quantizer scaling at the first scan.
          if (frameType == 2 && scanNumber > 0)
          {
            FilterErrors.throwFormatError("JPEG DQT marker is invalid after first scan",
                                          "JPEG DQT marker is invalid after first scan",
                                          "Decode filter processed an out-of-range data item or an incorrect data structure");
          }
          if (state == 0)
          {
            reportMissingSoi();
          }
          len = readQuantTables();
          break;

        case 0xDD:
          len = readRestartInterval();
          break;

        // APPn and COM segments: only APP14 (0xEE) with the Adobe signature is parsed. Everything
        // else is skipped, even in strict mode, because discard is 0.
        case 0xE0:
        case 0xFE:
          len = readUint16() - 2;
          discard = 0;
          // At least 12 bytes are needed for the 5-byte signature plus the 7 fixed bytes
          // readAdobeSegment reads.
          if (rawMarker == 0xEE && len >= 12)
          {
            // Subtracts the 5 signature bytes read just below, before they are compared.
            len -= 5;
            int signature = readUint32();
            int last = readBufferedByte();
            // "Adobe" APP14 segment
            if (signature == 1097101154 && last == 101)
            {
              len = readAdobeSegment(len);
            }
          }
          break;

        default:
          // Arithmetic-coded, differential and JPEG extension markers are recognised only to give
          // a specific error message; any other unhandled code is reported as unknown.
          if (rawMarker >= 0xC9 && rawMarker <= 0xCF)
          {
            FilterErrors.throwFormatError("Arithmetic-coded JPEG disallowed",
                                          "Arithmetic-coded JPEG disallowed",
                                          "Specified variation is legal but unimplemented");
            break;
          }
          if (rawMarker >= 0xC5 && rawMarker <= 0xC7)
          {
            FilterErrors.throwFormatError("Differential JPEG disallowed",
                                          "Differential JPEG disallowed",
                                          "Specified variation is legal but unimplemented");
            break;
          }
          if (rawMarker >= 0xF0 && rawMarker <= 0xFD)
          {
            FilterErrors.throwFormatError("JPEG extension marker " +
                                          "0x%X disallowed", "JPEG extension marker " +
                                          rawMarker + " disallowed",
                                          "Specified variation is legal but unimplemented");
            break;
          }
          FilterErrors.throwFormatError("Unknown or invalid JPEG marker = 0x%X",
                                        "Unknown or invalid JPEG marker = " + rawMarker,
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
          break;
      }

      // A fully consumed segment goes straight to the next marker.
      if (len == 0)
      {
        continue;
      }
      else
      {
        // A negative remainder means the segment ended before its required fields did.
        if (len < 0)
        {
          FilterErrors.throwFormatError("JPEG 0x%X marker too short",
                                        "JPEG " + rawMarker + " marker too short",
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
        }

        // Leftover bytes in a non-APP segment are an error only in strict mode; otherwise they are
        // skipped to stay aligned with the next marker.
        if (discard != 0 && strictMode)
        {
          FilterErrors.throwFormatError("JPEG 0x%X marker too long",
                                        "JPEG " + rawMarker + " marker too long",
                                        "Decode filter processed an out-of-range data item or an incorrect data structure");
        }
        else
        {
          while (len-- > 0)
          {
            this.readBufferedByte();
          }
        }
      }
    }
  }

  /*
   * 0 == call again
   * 1 == done
   */
  public int DCTDNextScan()
  throws Exception
  {
    // A sequential image stops after its first SOS, because the second call sees state 4 and
    // returns 1. A progressive image keeps reading scans until EOI sets finished. States 2 and 3
    // mean the image is over, so buffers are released.
    switch (state)
    {
      // First call: primes the lookahead, then reads markers below.
      case 0:
        startBitReader();
        break;

      case 1:
        if (!progressive)
        {
          return 1;
        }
        break;

      case 2:
      case 3:
        releaseBuffers();
        return 1;

      case 4:
      case 5:
        if (!finished && progressive)
        {
          break;
        }
        return 1;

      default:
        break;
    }

    // Otherwise: get the next scan
    readMarkers();

    // Returns 0 only when a scan has begun and EOI has not been seen; fill() keeps calling while
    // it gets 0.
    if (state >= 4 && !finished)
    {
      return 0;
    }

    return 1;
  }

  private boolean decodeStep()
  throws IOException
  {
    // State machine with deliberate fall-through. Starting from 0 or 1 it reads markers first. At
    // state 4 it decodes one MCU row of samples. It then enters state 5 and converts one output
    // line, so every call that returns false has placed exactly one line in coefficients.
    switch (state)
    {
      // Reached only if fill's header pass did not run first. It then primes the lookahead and
      // continues into marker reading.
      case 0:
        startBitReader();

      case 1:
        readMarkers();

      // Entered by fall-through from state 1 as well; the state test ensures that block decoding
      // happens only once a scan has begun.
      case 4:
        if (state == 4)
        {
          decodeImageBlocks();
        }

      case 2:
      case 3:
        if (state < 4)
        {
          releaseBuffers();
          return true;
        }
        // After a new MCU row is decoded, line counters restart and the state moves to 5 for the
        // lines that follow.
        this.blockCol = 0;
        blockRow = 0;
        state = 5;

      case 5:
        // blockCol steps through the lines of a vertical group and blockRow through the 8 groups
        // of an MCU row. With maxVSampling 2, state returns to 4 after 16 lines, which is exactly
        // one MCU row.
        convertColorRow(blockRow, blockCol);
        if (++blockCol >= this.maxVSampling)
        {
          this.blockCol = 0;
          if (++blockRow >= 8)
          {
            state = 4;
          }
        }

        // Once imageHeight lines have been emitted, the image is complete. lastScanNumber records
        // this, and the state becomes 2 if EOI was seen, or 1 so that more markers can be read.
        if (++mcuCount >= imageHeight)
        {
          if (!progressive)
          {
            ++scanNumber;
          }
          lastScanNumber = scanNumber;
          state = finished ? 2 : 1;
        }
        break;

      default:
        break;
    }

    return false;
  }

  private void reportBadMarker(int marker)
  throws PDFFilterFormatException
  {
    // RST markers (0xD0..0xD7) get their own message with the RST number; every other code is
    // reported as an invalid marker.
    if (marker < 0xD0 || marker >= 0xD8)
    {
      FilterErrors.throwFormatError("Invalid JPEG marker 0x%2X in scan %ld 8x8 block %ld",
                                    "Invalid JPEG marker " + marker + " in scan " +
                                  scanNumber + " 8x8 block " + blockNumber,
                                    "Decode filter processed an out-of-range data item or an incorrect data structure");
    }
    else
    {
      FilterErrors.throwFormatError("Invalid JPEG RST%X marker in scan %ld block %ld",
                                    "Invalid JPEG RST" + (marker & 7) +
                                  " marker in scan " + scanNumber + " block " + blockNumber,
                                    "Decode filter processed an out-of-range data item or an incorrect data structure");
    }
  }

  private void reportHuffcodeTooBig()
  throws PDFFilterFormatException
  {
    FilterErrors.throwFormatError("Huffcode too big in scan %ld 8x8 block %ld",
                                  "Huffcode too big in scan " + scanNumber +
                                " 8x8 block " + blockNumber,
                                  "Decode filter processed an out-of-range data item or an incorrect data structure");
  }

  private void reportSourceError()
  throws PDFFilterFormatException
  {
    FilterErrors.throwFormatError("Source error or end in scan %ld 8x8 block %ld",
                                  "Source error or end in scan " + scanNumber +
                                " 8x8 block " + blockNumber, "Decode filter source terminated prematurely");
  }

  private void reportUnexpectedMarker()
  throws PDFFilterFormatException
  {
    // Reads the byte after the marker byte. A positive value is reported as a bad marker; at end
    // of input (or zero) only the source error remains.
    int marker = readByte();
    if (marker > 0)
    {
      reportBadMarker(marker);
    }
    reportSourceError();
  }

  private void reportMissingMarker()
  throws PDFFilterFormatException
  {
    FilterErrors.throwFormatError("Missing marker before scan %ld 8x8 block %ld",
                                  "Missing marker before scan " + scanNumber +
                                " 8x8 block " + blockNumber,
                                  "Decode filter processed an out-of-range data item or an incorrect data structure");
  }

  // Called after a 0xFF in entropy-coded data: returns 0 for a stuffed byte,
  // otherwise pushes back and returns the marker byte.
  private int skipToMarker(int neededBits)
  throws PDFFilterFormatException
  {
    for (;;)
    {
      // A run of 0xFF bytes is fill, so it is skipped. A following 0 means the 0xFF was stuffed
      // data.
      int tmp = readByte();
      switch (tmp)
      {
        case 0:
          return 0;

        case 0xFF:
          continue;

        default:
          // A negative neededBits means the caller already needs bits that are not buffered, so a
          // marker here means the entropy data ended too early.
          if (neededBits < 0)
          {
            reportUnexpectedMarker();
          }
          // The marker byte is pushed back so that readByte sees it again. The caller then stops
          // loading data bytes and treats missing bits as zeros.
          return unreadByte(tmp);
      }
    }
  }

  private int readBufferedByte()
  throws PDFFilterFormatException
  {
    // Returns the previous lookahead and loads the next byte. End of input is reported only when
    // the returned byte itself is -1, one call after readByte first failed.
    int rv = this.currentByte;
    currentByte = readByte();
    if (rv < 0)
    {
      reportSourceError();
    }
    return rv;
  }

  private byte[] readByteArray(int len)
  throws PDFFilterFormatException
  {
    // A non-positive length yields an empty array without consuming the lookahead.
    if (len <= 0)
    {
      return new byte[0];
    }
    byte[] rv = new byte[len];
    // The first element comes from the lookahead and the rest straight from readByte. The closing
    // readBufferedByte discards the stale lookahead and loads the byte after the array. For
    // example, for length 3 the bytes b0 b1 b2 are returned and the lookahead ends on b3.
    rv[0] = (byte) currentByte;
    for (int i = 1; i < len; ++i)
    {
      int c = this.readByte();
      if (c < 0)
      {
        reportSourceError();
        break;
      }
      rv[i] = (byte) c;
    }

    // Restores the lookahead invariant that every other reader depends on.
    readBufferedByte();
    return rv;
  }

  private short[] readShortArray(int len)
  throws PDFFilterFormatException
  {
    // Same lookahead handling as readByteArray. len must be at least 1; the only caller passes 16.
    short[] rv = new short[len];
    rv[0] = (short) currentByte;
    for (int i = 1; i < len; ++i)
    {
      int c = this.readByte();
      if (c < 0)
      {
        reportSourceError();
        break;
      }
      rv[i] = (short) c;
    }

    readBufferedByte();
    return rv;
  }

  private int readUint16()
  throws PDFFilterFormatException
  {
    // Big-endian: the first byte is the high byte.
    int i = this.readBufferedByte();
    return (i << 8) + readBufferedByte();
  }

  private int readUint32()
  throws PDFFilterFormatException
  {
    // Big-endian 32-bit value built from two 16-bit reads. A high half of 0x8000 or more gives a
    // negative int.
    int i = readUint16();
    return (i << 16) + readUint16();
  }

  private int readMarker()
  throws PDFFilterFormatException
  {
    // Whole bytes still buffered as entropy bits count toward the garbage limit, and clearing
    // bitCount discards them, so entropy decoding restarts clean after the marker.
    int i = bitCount >> 3;
    bitCount = 0;
    for (;;)
    {
      // Strict mode allows no stray bytes before a marker. Otherwise up to 10000 are skipped.
      if ((strictMode && i > 0) || i > 10000)
      {
        reportMissingMarker();
      }

      int c = this.readStreamByte();
      // 0xFF followed by 0 is stuffed data, not a marker, so the scan continues.
      if (c == 255 && currentByte != 0)
      {
        int marker;
        for (;;)
        {
          // Extra 0xFF fill bytes before the marker code are consumed until a code below 255
          // appears.
          marker = currentByte;
          if (marker < 255)
          {
            break;
          }
          if (marker >= 256)
          {
            return 256;
          }
          readBufferedByte();
        }

        // After EOI the lookahead is left on the marker code, so nothing past the end of the image
        // is read from the source. For any other marker, the lookahead moves to the first byte of
        // its segment.
        if (marker != 217)
        {
          readBufferedByte();
        }

        return marker;
      }

      // 0x100 (256) is the end-of-input code passed back to readMarkers.
      if (c == 256)
      {
        return c;
      }

      ++i;
    }
  }

  private int readStreamByte()
  throws PDFFilterFormatException
  {
    // Like readBufferedByte, but end of input is returned as 0x100 instead of being reported, so
    // readMarker can tell the end apart from every byte value.
    int rv = currentByte;
    currentByte = readByte();
    return (rv < 0 ? 0x100 : rv);
  }

  //================

  private void startBitReader()
  throws IOException
  {
    // Primes the lookahead. Every reader assumes currentByte already holds the next unread byte.
    bitCount = 0;
    currentByte = readByte();
  }

  //================

  private static int[] bitMasks =
  {
    0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535, 131071,
    262143, 524287, 1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727,
    268435455, 536870911, 1073741823, Integer.MAX_VALUE, -1
  };

  private int extendSign(int bits)
  {
    // Reads the bits just consumed by skipBits and applies JPEG sign extension: values with the
    // top bit clear are negative. For 3 bits, a raw 2 (binary 010) becomes 2 - 7 = -5, while a raw
    // 6 stays 6.
    int mask = bitMasks[bits];
    int v = ((bitBuffer >>> bitCount) & mask);
    if (v <= (mask >>> 1))
    {
      v -= mask;
    }
    return v;
  }

  //================

  private int decodeHuffman(HuffmanTable table)
  throws PDFFilterFormatException
  {
    // Peeks the next 16 bits, left-aligned, into hd. When fewer than 16 are buffered, up to two
    // bytes are loaded. A marker in the way stops loading, and the missing low bits are zero. The
    // code length is then the first length whose counts entry is at least hd.
    int mx = 16;
    int hd;
    int[] hc = table.counts;
    int hb;

    // The comparison only checks the buffered count; at least 16 unconsumed bits are always enough
    // for one code.
    if (bitCount < mx)
    {
      hb = currentByte;
      // The lookahead byte is 0xFF and not stuffed, so a marker follows. The buffered bits are
      // shifted up so that the absent bits are zero.
      if (0xFF == (hb & 0xFF) && 0 != skipToMarker(bitCount - 1))
      {
        hd = (bitBuffer << (mx - bitCount)) & bitMasks[mx];
      }
      else
      {
        // The first byte is loaded. The second is read straight from the source and checked for a
        // marker in the same way.
        bitBuffer = (bitBuffer << 8) + hb;
        hb = readByte();
        // Only 8 new bits could be loaded before a marker. The marker byte stays in currentByte,
        // and hd is formed from however many bits are now present.
        if (0xFF == (hb & 0xFF) && 0 != skipToMarker(bitCount + 8 - 1))
        {
          currentByte = hb;
          bitCount += 8;
          if (bitCount < mx)
          {
            hd = (bitBuffer << (mx - bitCount)) & bitMasks[mx];
          }
          else
          {
            hd = (bitBuffer >>> (bitCount - mx)) & bitMasks[mx];
          }
        }
        else
        {
          // Both bytes are present. currentByte gets a fresh lookahead, and bitCount grows by 16.
          bitBuffer = (bitBuffer << 8) + hb;
          currentByte = readByte();
          bitCount += 16;
          hd = (bitBuffer >>> (bitCount - mx)) & bitMasks[mx];
        }
      }
    }
    else
    {
      // Enough bits are buffered, so no refill is needed.
      hd = (bitBuffer >>> (bitCount - mx)) & bitMasks[mx];
    }

    hb = 0;
    // size is one past the largest valid left-aligned code value. Anything at or above it matches
    // no code of the table.
    if (hd >= table.size)
    {
      reportHuffcodeTooBig();
    }

    while (hd > hc[hb++]);

    // Consumes exactly the matched code length. hb has been advanced one past the matching counts
    // index, so it equals the length in bits.
    bitCount -= hb;
    // offsets[len-1] + code gives the symbol's index in table.data. In the lookup example, a code
    // of length 3 and value 2 with offset -1 selects data[1].
    return table.data[table.offsets[hb - 1] + (hd >>> (mx - hb))] & 255;
  }

  private void skipBits(int hb)
  throws PDFFilterFormatException
  {
    // Consumes hb bits, which leaves them at bit position bitCount for extendSign or the
    // single-bit reads that follow.
    bitCount -= hb;
    // Too few bits were buffered, so two bytes are loaded. bitCount, now negative, rises by 16 and
    // the consumed bits stay in place. A marker on the second byte allows only 8 bits to be added.
    if (bitCount < 0)
    {
      hb = currentByte;
      if (0xFF == (hb & 0xFF))
      {
        skipToMarker(bitCount);
      }
      bitBuffer = (bitBuffer << 8) + hb;
      hb = readByte();
      // Same marker test as in decodeHuffman. When a marker is found, the lookahead keeps it and
      // only the first byte was added.
      if (0xFF == (hb & 0xFF) && 0 != skipToMarker(bitCount + 8))
      {
        currentByte = hb;
        bitCount += 8;
        return;
      }
      bitBuffer = (bitBuffer << 8) + hb;
      currentByte = readByte();
      bitCount += 16;
    }
  }

  //================

  private void buildHuffmanLookup(HuffmanTable table, int[] codes)
  {
    // k walks the canonical codes in symbol order and i remembers the longest length that has
    // codes.
    int i = 0;
    int k = 0;

    for (int j = 0; j < 16; ++j)
    {
      if (table.symbols[j] != 0)
      {
        // Chosen so that offsets[j] + code gives the symbol index of a code of length j+1.
        table.offsets[j] = k - codes[k];
        k += table.symbols[j];
        // Largest 16-bit left-aligned peek whose prefix is a code of length j+1 or shorter. For
        // example, with one 2-bit code (00) and two 3-bit codes (010, 011), counts[1] is 1 << 14,
        // minus 1, which is 16383, and counts[2] is 4 << 13, minus 1, which is 32767. A peek of
        // 0x5000 (20480) therefore matches length 3.
        table.counts[j] = (((codes[k - 1] + 1) << (16 - j - 1)) - 1);
        i = j;
      }
      else
      {
        // Lengths with no codes get -1, so every hd (never negative) passes them in
        // decodeHuffman's search.
        table.counts[j] = -1;
      }
    }

    // For the example above size is 32768, so any peek starting with bit 1 is rejected as too big.
    table.size = table.counts[i] + 1;
  }

  private void readHuffmanTable(HuffmanTable table, boolean isAc)
  throws PDFFilterFormatException
  {
    // 176 is the AC symbol limit. The extra slot holds the zero that marks the end of the sizes
    // list.
    int[] codes = new int[177];
    int[] sizes = new int[177];

    // The 16 counts give the number of codes of each length 1..16. buildHuffmanCodes checks them
    // and sets huffCodeCount.
    table.symbols = readShortArray(16);
    buildHuffmanCodes(table.symbols, sizes, codes, isAc);

    // huffCodeCount is read right after buildHuffmanCodes, before another table can change it.
    int count = huffCodeCount;
    table.data = readByteArray(count);

    // Validates every symbol. In an AC symbol the low nibble is the coefficient size (at most 10),
    // and a zero size is allowed only for runs 0 and 15 unless the frame is progressive, where it
    // codes EOB runs. DC symbols are sizes below 12.
    for (int i = 0; i < count; ++i)
    {
      int b = (table.data[i] & 255);
      if (isAc)
      {
        int lo = b & 15;
        int hi = b >> 4;
        if (lo >= 11 || (lo == 0 && hi != 0 && hi != 15 && frameType != 2))
        {
          reportBadAcValue("Decode filter processed an out-of-range data item or an incorrect data structure", b);
        }
      }
      else if (b >= 12)
      {
        reportBadDcValue("Decode filter processed an out-of-range data item or an incorrect data structure", b);
      }
    }

    buildHuffmanLookup(table, codes);
  }

  private void reportBadAcValue(String detail, int i) throws PDFFilterFormatException
  {
    FilterErrors.throwFormatError(
      "Unusable value 0x%X in AC HuffTable",
      "Unusable value " + i + " in AC HuffTable",
      detail);
  }

  private void reportBadDcValue(String detail, int i) throws PDFFilterFormatException
  {
    FilterErrors.throwFormatError(
      "Unusable value 0x%X in DC HuffTable",
      "Unusable value " + i + " in DC HuffTable",
      detail);
  }

  //================

  // Zigzag position to natural position; padded so overrunning indices land on the spare slot 64.
  //
  private byte[] zigzag = {
         0,  1,  8, 16,  9,  2,  3, 10, 17, 24, 32, 25, 18, 11,  4,  5,
        12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13,  6,  7, 14, 21, 28,
        35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
        58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63,

        64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64
  };

  //================

  // A table's coefficients fit in a byte when every quantizer is at least this large.
  private static final byte[] fits8BitLimit =
  {
     9,  8,  8,  8,  7,  8,  8,  7,  7,  8,  9,  7,  7,  7,  9,  8,
     8,  7,  7,  8,  8,  8,  7,  8,  7,  8,  7,  8,  8,  7,  7,  8,
     8,  7,  7,  8,  7,  7,  7,  9,  7,  7,  7,  7,  7,  8,  8,  7,
     7,  7,  8,  7,  8,  7,  8,  7,  7,  8,  7,  7,  7,  7,  7,  7
  };

  //================

  private void flagSmallQuantTables()
  {
    // A table is flagged only when all 64 quantizers meet their entry in fits8BitLimit.
    // allocateBuffers then gives the components using it a byte coefficient store.
    for (int i = 0; i < this.numQuantTables; ++i)
    {
      short[] dqtVals = quantValues[i];
      boolean fits = true;
      for (int j = 0; j < 64; ++j)
      {
        if (dqtVals[j] < fits8BitLimit[j])
        {
          fits = false;
          break;
        }
      }
      quantFits8Bit[i] = fits;
    }
  }

  //================

  private void setBlockOffsets(int[] offsets, InflateState state, int mcuRow)
  {
    // Each block takes 65 store entries (64 coefficients plus the highest-index slot). With
    // bitsUsed 32 samples (4 blocks), rowStride is 256 + 4 = 260, which is 4 * 65.
    int rowStride = (state.bitsUsed << 3) + (state.bitsUsed >>> 3);
    int offs = state.lastBlock * mcuRow * rowStride;
    for (int i = 0; i < state.lastBlock; ++i)
    {
      // One offset per block row of the component within MCU row mcuRow. For example, vertical
      // sampling 2 gives rows 2*mcuRow and 2*mcuRow + 1.
      offsets[i] = offs + i * rowStride;
    }
  }

  //================

  private void setBlockBuffers(InflateState state, int mcuRow)
  {
    // Prepares the per-block-row cursors for output of MCU row mcuRow. value is the read offset
    // into the coefficient store, and bits is the write offset into the component window.
    final CodeEntry[] blockDctBuffer = state.trees;
    int rowStride = (state.bitsUsed << 3) + (state.bitsUsed >> 3);
    // Same 65-entries-per-block stride as setBlockOffsets, so output reads the blocks that scan
    // decoding wrote.
    blockDctBuffer[0].value = mcuRow * state.lastBlock * rowStride;
    // Each block row sits eight window lines below the previous one. With distance 32 and vertical
    // sampling 2, the window offsets are 0 and 256.
    int delta = state.distance << 3;
    blockDctBuffer[0].bits = 0;
    for (int i = 1; i < state.lastBlock; ++i)
    {
      blockDctBuffer[i].bits = blockDctBuffer[i - 1].bits + delta;
      blockDctBuffer[i].value = blockDctBuffer[i - 1].value + rowStride;
    }
  }

  //================

  private void resetDcPredictors()
  {
    // Each scan component keeps its running DC value in bitBuffer. It is cleared at scan start and
    // at every restart marker, since DC differences restart from zero there.
    for (int i = 0; i < scanComponentCount; ++i)
    {
      scanComponents[i].bitBuffer = 0;
    }
  }

  //================

  private void setupFrame(int isOpenError) throws PDFFilterFormatException {
    final String detail;
    final String limitDetail;
    if (isOpenError != 0) {
      detail = "Open parameter out-of-range";
      limitDetail = "Open parameter out-of-range";
    } else {
      detail = "Decode filter processed an out-of-range data item or an incorrect data structure";
      limitDetail = "Open option combination is incompatible";
    }

    int maxVSampling = 1;
    int maxHSampling = 1;
    int totalSubSampleCount = 0;

    for (int i = 0; i < numComponents; ++i) {
      InflateState state = components[i];
      int hs = state.mode;
      int vs = state.lastBlock;
      int sampling = hs * vs;
      // Each factor must be 1..4. A zero product also catches a zero factor.
      if (sampling == 0 || hs > 4 || vs > 4) {
        FilterErrors.throwFormatError("Invalid sampling", "Invalid sampling", detail);
      }
      if (hs > maxHSampling) {
        maxHSampling = hs;
      }
      if (vs > maxVSampling) {
        maxVSampling = vs;
      }
      totalSubSampleCount += sampling;
    }

    // The sum of the per-component products may exceed 10 only for extended or progressive frames.
    if (totalSubSampleCount > 10) {
      if (!extendedFrame) {
        FilterErrors.throwFormatError("Sum(HSamples * VSamples) > 10 limit",
                                      "Sum(HSamples * VSamples) > 10 limit", limitDetail);
      } else if (frameType == 0) {
        frameType = 1;
      }
    }

    this.maxHSampling = maxHSampling;
    this.maxVSampling = maxVSampling;

    int pW = maxHSampling * 8;   // px
    int pH = maxVSampling * 8;   // px
    // mcuRowStride rounds the line up to whole groups of maxHSampling pixels. With width 101,
    // maxHSampling 2 and 3 components, it is ceil(101/2) = 51 times 6, which is 306 samples, while
    // rowBytes is 303.
    this.mcuBlocks = numComponents * maxHSampling;
    this.mcuRowStride = ((imageWidth + maxHSampling - 1) / maxHSampling) * mcuBlocks;
    this.rowBytes = imageWidth * numComponents;

    if (frameType != 0) {
      extendedFrame = true;
    }

    // Resolves the transform. With no APP14 (the sentinel value), three components default to 1
    // and others to 0. An APP14 value of 1 becomes 2 for four components and 0 for fewer than
    // three. A value of 2 is accepted only with four components, and any other nonzero value is
    // rejected.
    if (colorTransform != 0) {
      if (colorTransform == 16383) {
        if (numComponents == 3) {
          colorTransform = 1;
        } else {
          colorTransform = 0;
        }
      } else {
        if (colorTransform == 1) {
          if (numComponents == 4) {
            colorTransform = 2;
          }
          else if (numComponents < 3) {
            colorTransform = 0;
          }
        } else if (colorTransform != 2 || numComponents != 4) {
          FilterErrors.throwFormatError("Unusable ColorTransform=%ld",
                                        "Unusable ColorTransform=" + colorTransform,
                                        detail);
        }
      }
    }

    // Fast paths need chroma at horizontal sampling 1. Mode 2 (3 components) and mode 4 (4
    // components) cover all factors 1 with a transform. Mode 3 covers component 0 at 2 with a
    // transform, mode 1 the same without one, and mode 5 covers four components with components 0
    // and 3 at 2 and a transform.
    upsampleMode = 0;

    if (numComponents >= 3 && components[1].mode == 1 && components[2].mode == 1) {
      if (components[0].mode == 1 && colorTransform != 0) {
        if (numComponents == 3) {
          upsampleMode = 2;
        } else {
          upsampleMode = 4;
        }
      } else if (components[0].mode == 2) {
        if (numComponents == 3) {
          if (colorTransform != 0) {
            upsampleMode = 3;
          }
          else {
            upsampleMode = 1;
          }
        } else if (numComponents >= 4 && components[3].mode == 2 && colorTransform != 0) {
          upsampleMode = 5;
        }
      }
    }

    // finished marks components sampled at full resolution in both directions.
    for (int i = 0; i < numComponents; ++i) {
      InflateState state = components[i];
      if (state.mode == maxHSampling && state.lastBlock == maxVSampling) {
        state.finished = true;
      } else {
        state.finished = false;
      }
    }

    simpleUpsample = 0;

    // Enabled when maxVSampling is at least 4 and component 0 is full resolution, with the other
    // components at vertical sampling 1; a fourth component must be full resolution and a
    // transform must be active. Lines after the first in a group then share chroma with the first.
    if (maxVSampling >> 2 != 0 && components[0].finished && components[1].lastBlock == 1 &&
        (numComponents == 2 || components[2].lastBlock == 1 &&
          (numComponents == 3 || colorTransform != 0 && components[3].finished))) {
      simpleUpsample = 1;
    }

    if (numComponents >= 2) {
      // Lines are sized in whole MCUs: ceil(width / (8 * maxHSampling)) MCU columns, times 8,
      // times each component's horizontal factor. With width 100 and maxHSampling 2, that is 7 * 8
      // = 56, so a component at factor 2 gets 112 samples and one at factor 1 gets 56.
      int compXBlocks = ((imageWidth + pW - 1) / pW) * 8;
      int compYBlocks = ((imageHeight + pH - 1) / pH) * 8;
      for (int i = 0; i < numComponents; ++i) {
        InflateState state = components[i];
        int lineWidth = compXBlocks * state.mode;
        // distance is the component window's line width, the stride used by inverseDct and
        // convertColorRow.
        state.distance = lineWidth;
        if (progressive) {
          // Progressive frames also record the full padded plane, with outputPos as lines and
          // bitsUsed as samples per line, which sizes the coefficient store.
          state.outputPos = compYBlocks * state.lastBlock;
          state.bitsUsed = lineWidth;
        }
      }
    } else {
      // A single component is laid out by its own block grid. Width 100 gives ceil(100/8) * 8 =
      // 104 samples per line.
      int lineWidth = ((imageWidth * components[0].mode + pW - 1) / pW) * 8;
      int blockCount = ((imageHeight * components[0].lastBlock + pH - 1) / pH) * 8;
      if (progressive) {
        components[0].outputPos = blockCount;
        components[0].bitsUsed = lineWidth;
      }
      components[0].distance = lineWidth;
    }
  }

  //================

  private void setupScanTables()
  {
    // Binds each scan component's Huffman tables and computes the block grid of the scan.
    int width;
    int height;

    int pW = maxHSampling * 8;
    int pH = maxVSampling * 8;

    // A non-interleaved scan covers one component's own blocks. Its sample count is the image size
    // scaled by that component's sampling over the maximum. With width 100, factor 1 and
    // maxHSampling 2, mcusPerLine is ceil(100/16) = 7 blocks.
    if (scanComponentCount == 1)
    {
      InflateState c0 = scanComponents[0].state;

      width  = imageWidth * c0.mode;
      height = imageHeight * c0.lastBlock;
    }
    else
    {
      width  = imageWidth;
      height = imageHeight;
    }

    // Ceiling divisions, so partial MCUs at the right and bottom edges are still decoded.
    this.mcusPerLine = (width + pW - 1) / pW;
    this.mcuRows = (height + pH - 1) / pH;

    // literalTable receives the AC table and distanceTable the DC table, as named by the SOS
    // selectors.
    for (int i = 0; i < scanComponentCount; ++i)
    {
      KeyDerivation c = scanComponents[i];
      c.literalTable = acTables[c.flags];
      c.distanceTable = dcTables[c.count];
    }
  }

  private int computeComponentBufferSize(InflateState state, int maxSubsampling)
  {
    if (state.mode <= 0)
    {
      return 0;
    }

    // Room for 7 * vertical sampling + maxVSampling lines plus 8 spare samples. For a component at
    // full vertical resolution this is 8 * sampling lines, one MCU row.
    return state.distance * (7 * state.lastBlock + maxSubsampling) + 8;
  }

  //================

  private void buildHuffmanCodes(short[] spec, int[] bitsize_Java, int[] codes_Java, boolean isAC)
  throws PDFFilterFormatException
  {
    // possible is the number of unused codes at the current length. It starts at 2 for length 1;
    // each length subtracts its codes and doubles the rest. Dropping below 2 means every code of
    // some length was used, so the all-ones code would be taken. For example, counts 1 then 2 give
    // (2 - 1) * 2 = 2, then (2 - 2) * 2 = 0, which is rejected.
    int possible = 2;
    int code, si;
    // JPEG limits: at most 12 DC categories and 176 AC symbols.
    int maxCodes = (isAC ? 176 : 12);
    int k = 0;

    for (int l = 0; l < 16; ++l)
    {
      if ((possible = (possible - spec[l]) << 1) < 2)
      {
        FilterErrors.throwFormatError("Over-committed Huffman specification",
                                      "Over-committed Huffman specification",
                                      "Decode filter processed an out-of-range data item or an incorrect data structure");
      }

      for (int i = 1; i <= spec[l]; ++i)
      {
        // Checked per symbol, so the sizes array (177 slots) can never overflow.
        if (k >= maxCodes)
        {
          FilterErrors.throwFormatError("HuffTable exceeds %ld entry limit",
                                        "HuffTable exceeds " + maxCodes + " entry limit",
                                        "Decode filter processed an item whose length was outside its legal range");
        }
        bitsize_Java[k++] = l + 1;
      }
    }

    // The 0 terminator ends the code-assignment loop below. A table with no symbols skips code
    // assignment entirely.
    bitsize_Java[k] = 0;
    huffCodeCount = k;
    if (k == 0)
    {
      return;
    }

    code = 0;
    si = bitsize_Java[0];
    k = 0;

    // Canonical codes: consecutive values within a length, shifted left once for each extra bit of
    // length. Sizes 2, 3, 3 give codes 0 (00), then 1 << 1 = 2 (010) and 3 (011).
    for (;;)
    {
      codes_Java[k++] = code++;
      if (bitsize_Java[k] == si)
      {
        continue;
      }

      if (bitsize_Java[k] == 0)
      {
        return;
      }

      // Shifts the next code value up by one bit for each bit of length difference; lengths
      // without codes are skipped the same way.
      do
      {
        code <<= 1;
      }
      while (bitsize_Java[k] != ++si);
    }
  }

  //================

  private void allocateBuffers(int outputRowWidth)
  {
    // Only progressive frames keep coefficients for the whole image; sequential frames do the
    // inverse DCT straight after entropy decoding.
    if (progressive)
    {
      flagSmallQuantTables();

      for (int i = 0; i < numComponents; ++i)
      {
        // Coefficient store for the whole component: 64 coefficients plus the highest index per block.
        InflateState state = components[i];
        // eof is reused as the flag for a byte store instead of a short store, and every decoder
        // branches on it.
        state.eof = quantFits8Bit[state.length];
        // Samples of the padded plane: lines times line width. With a 112 by 64 plane that is 7168
        // samples, or 112 blocks of 64 coefficients.
        int blockCount = state.bitsUsed * state.outputPos;
        // 64 coefficients plus the one highest-index slot per 64 samples gives 65 entries per
        // block, plus 14 spare. For 7168 samples that is 7168 + 112 + 14.
        int extraLength = blockCount + (blockCount >> 6) + 14;
        if (state.eof)
        {
          state.stream = new byte[extraLength];
        }
        else
        {
          state.stream = new short[extraLength];
        }
      }
    }

    // One scaled table per defined quantization table, filled at the first scan. Each component's
    // codeLengths refers to the same array as its table rather than a copy.
    quantTables = new int[numQuantTables][64];
    for (int i = 0; i < numComponents; ++i)
    {
      InflateState state = components[i];

      state.codeLengths = quantTables[state.length];
      // Sized for one MCU row of samples; see computeComponentBufferSize.
      state.window = new short[computeComponentBufferSize(state, maxVSampling)];

      // One cursor per block row of the component within an MCU row, used by setBlockBuffers and
      // the output decoders.
      state.trees = new CodeEntry[state.lastBlock];
      for (int j = 0; j < state.lastBlock; ++j)
      {
        state.trees[j] = new CodeEntry();
      }
    }

    // Slot 64 takes writes at the padded zigzag positions, so an overrunning run corrupts no real
    // coefficient.
    this.blockCoeffs = new int[64 + 1];
    // Up to four components, each with up to four block rows per MCU row, which matches the 1..4
    // limits on component count and sampling.
    this.idctWork = new int[4][4];
    // Extra room beyond rowBytes because convertColorRow writes whole pixel groups up to
    // mcuRowStride.
    this.coefficients = new short[outputRowWidth + 3 * numComponents + 8];
  }

  //================

  private void releaseBuffers()
  {
    // Drops the large per-image arrays once decoding has ended (states 2 and 3). Component records
    // and their sampling data stay in place.
    for (int i = 0; i < numComponents; ++i)
    {
      InflateState state = components[i];
      state.stream = null;
      state.codeLengths = null;
      state.window = null;
    }

    this.quantTables = null;
    this.coefficients = null;
  }

  //================

  private void reportMissingEob()
  throws PDFFilterFormatException {
    FilterErrors.throwFormatError("Missing EOB Huffcode in scan %ld 8x8 block %ld", "Missing EOB Huffcode in scan " + scanNumber + " 8x8 block " + blockNumber, "Decode filter processed an out-of-range data item or an incorrect data structure");
  }

  //================

  private int decodeProgressiveScan(int blockRows, int blockColumns, KeyDerivation comp, int[] blockOffsets, int eobrun)
  throws PDFFilterFormatException
  {
    // Decodes one progressive scan's data for blockColumns blocks in each of blockRows rows into
    // the coefficient store. Each block holds 65 entries: zigzag coefficients 0..63, then the
    // highest index ever written. eobrun carries over between calls and components and is
    // returned.
    boolean eof = comp.state.eof;
    Object blockBuffer = comp.state.stream;

    byte[] blockByteBuffer_Java = null;
    short[] blockShortBuffer_Java = null;

    if (eof)
    {
      blockByteBuffer_Java = (byte[]) blockBuffer;
    }
    else
    {
      blockShortBuffer_Java = (short[]) blockBuffer;
    }

    // The DC first pass decodes a difference, adds it to the predictor in comp.bitBuffer, and
    // stores the value shifted up by Al.
    if (specStart == 0)
    {
      if (approxHigh == 0)
      {
        // DC, first pass
        for (int row = 0; row < blockRows; ++row)
        {
          // Only the DC table is needed: a DC first pass has no AC symbols.
          HuffmanTable table = comp.distanceTable;
          for (int col = blockColumns; col-- > 0;)
          {
            int blockOffset = blockOffsets[row];
            int s = decodeHuffman(table);
            if (s != 0)
            {
              skipBits(s);
              s = extendSign(s);
              comp.bitBuffer += s;
            }

            // Example: with Al 1 and a predictor of 5, the stored coefficient is 10, with its
            // lowest bit left for a later refinement scan.
            s = comp.bitBuffer << approxLow;
            if (eof)
            {
              blockByteBuffer_Java[blockOffset] = (byte) s;
            }
            else
            {
              blockShortBuffer_Java[blockOffset] = (short) s;
            }

            // Moves to the next block's 65 entries in this block row.
            blockOffsets[row] += 65;
            ++blockNumber;
          }
        }
      }
      else
      {
        // DC, refinement
        for (int row = 0; row < blockRows; row++)
        {
          for (int col = blockColumns; col-- > 0;)
          {
            int blockOffset = blockOffsets[row];
            // A DC refinement carries exactly one raw bit per block, with no Huffman code.
            this.skipBits(1);
            // The consumed bit sits at position bitCount; it is added at bit Al of the stored
            // value.
            int s = ((bitBuffer >> bitCount) & 1) << approxLow;
            if (eof)
            {
              blockByteBuffer_Java[blockOffset] += (byte) s;
            }
            else
            {
              blockShortBuffer_Java[blockOffset] += (short) s;
            }

            blockOffsets[row] += 65;
            ++blockNumber;
          }
        }
      }
    }
    else
    {
      HuffmanTable table = comp.literalTable;
      if (approxHigh == 0)
      {
        // AC, first pass
        for (int col = blockColumns; col-- > 0;)
        {
          // AC scans are always single-component, so only one block row of offsets is used.
          int blockOffset = blockOffsets[0];

          // A pending end-of-band run leaves the block untouched: its band stays zero in this
          // pass.
          if (eobrun > 0)
          {
            --eobrun;
            blockOffsets[0] += 65;
            ++blockNumber;
            continue;
          }

          // k starts one below Ss. Each coded coefficient advances it by run + 1, so with Ss 1,
          // run 2 and size 3 the value lands at index 3.
          int k = specStart - 1;
          do
          {
            int symbol;
            int r = (symbol = decodeHuffman(table)) & 0xf;
            int s = symbol >> 4;

            // A zero size with run 15 skips 16 zeros. Any other zero-size symbol is an EOB run of
            // 2^run plus run extra bits. For example, run 2 with bits 01 gives 4 + 1 = 5 blocks:
            // this one and 4 more.
            if (r == 0)
            {
              if (s != 15)
              {
                int n;
                if (s != 0)
                {
                  skipBits(s);
                  // The extra run bits were just consumed by skipBits, so they sit at bitCount.
                  n = ((bitBuffer >> bitCount) & bitMasks[s]) + (1 << s);
                }
                else
                {
                  n = 1;
                }
                eobrun = n - 1;
                break;
              }
              // A zero run of 16 can push k past Se; the check after the loop handles that case.
              k += 16;
            }
            else
            {
              k += s + 1;
              skipBits(r);
              s = extendSign(r) << approxLow;
              if (eof)
              {
                blockByteBuffer_Java[blockOffset + k] = (byte) s;
              }
              else
              {
                blockShortBuffer_Java[blockOffset + k] = (short) s;
              }
            }
          }
          while (k < specEnd);

          // A band that ran past Se lacked its EOB. When strictMode is off, k is clamped so the
          // highest-index slot stays within the band.
          if (k > specEnd)
          {
            if (strictMode)
            {
              reportMissingEob();
            }
            k = specEnd;
          }

          // The slot only grows, so decodeComponentBlocks can stop at the last index any scan
          // wrote.
          if (eof)
          {
            if (k > blockByteBuffer_Java[blockOffset + 64])
            {
              blockByteBuffer_Java[blockOffset + 64] = (byte) k;
            }
          }
          else if (k > blockShortBuffer_Java[blockOffset + 64])
          {
            blockShortBuffer_Java[blockOffset + 64] = (short) k;
          }

          blockOffsets[0] += 65;
          ++blockNumber;
        }
      }
      else
      {
        // AC, refinement
        for (int col = blockColumns; col-- > 0;)
        {
          // AC refinement: coefficients that are already nonzero get one correction bit each,
          // which moves them 1 << Al further from zero. New coefficients are ±1 << Al, placed
          // after a given number of still-zero positions.
          int blockOffset = blockOffsets[0];
          int k = specStart - 1;

          // Inside an EOB run, no new coefficients arrive; only the nonzero coefficients in Ss..Se
          // receive correction bits.
          if (eobrun > 0)
          {
            --eobrun;
            if (eof)
            {
              while (k < specEnd)
              {
                ++k;
                byte c = blockByteBuffer_Java[blockOffset + k];
                if (c != 0)
                {
                  skipBits(1);
                  int bit = (bitBuffer >> bitCount) & 1;
                  if (bit != 0)
                  {
                    int delta = bit << approxLow;
                    int value;
                    if (c > 0)
                    {
                      value = c + delta;
                    }
                    else
                    {
                      value = c - delta;
                    }
                    blockByteBuffer_Java[blockOffset + k] = (byte) value;
                  }
                }
              }

              blockOffsets[0] += 65;
            }
            else
            {
              while (k < specEnd)
              {
                ++k;
                short c = blockShortBuffer_Java[blockOffset + k];
                if (c != 0)
                {
                  skipBits(1);
                  int bit = (bitBuffer >> bitCount) & 1;
                  if (bit != 0)
                  {
                    int delta = bit << approxLow;
                    int value;
                    if (c > 0)
                    {
                      value = c + delta;
                    }
                    else
                    {
                      value = c - delta;
                    }
                    blockShortBuffer_Java[blockOffset + k] = (short) value;
                  }
                }
              }

              blockOffsets[0] += 65;
            }
            ++blockNumber;
            continue;
          }

          // Reads symbols until the band is finished. Each iteration places at most one new
          // coefficient, refining nonzero ones on the way.
          for (;;)
          {
            int symbol;
            int r = (symbol = decodeHuffman(table)) & 0xf;
            int s = symbol >> 4;

            // An EOB symbol here also starts a run of following blocks. In this block, corrections
            // are still read for the remaining nonzero coefficients up to Se.
            if (r == 0 && s != 15)
            {
              // End of band run
              int n;
              if (s == 0)
              {
                n = 1;
              }
              else
              {
                skipBits(s);
                n = ((bitBuffer >> bitCount) & bitMasks[s]) + (1 << s);
              }

              eobrun = n - 1;

              // Correction bits are needed only if earlier passes wrote at or beyond k. Otherwise
              // the common exit below records k and moves to the next block.
              if (k <= (eof ? blockByteBuffer_Java[blockOffset + 64] : blockShortBuffer_Java[blockOffset + 64]))
              {
                if (eof)
                {
                  while (k < specEnd)
                  {
                    ++k;
                    byte c = blockByteBuffer_Java[blockOffset + k];
                    if (c != 0)
                    {
                      skipBits(1);
                      int bit = (bitBuffer >> bitCount) & 1;
                      if (bit != 0)
                      {
                        int delta = bit << approxLow;
                        int value;
                        if (c > 0)
                        {
                          value = c + delta;
                        }
                        else
                        {
                          value = c - delta;
                        }
                        blockByteBuffer_Java[blockOffset + k] = (byte) value;
                      }
                    }
                  }

                  blockOffsets[0] += 65;
                }
                else
                {
                  while (k < specEnd)
                  {
                    ++k;
                    short c = blockShortBuffer_Java[blockOffset + k];
                    if (c != 0)
                    {
                      skipBits(1);
                      int bit = (bitBuffer >> bitCount) & 1;
                      if (bit != 0)
                      {
                        int delta = bit << approxLow;
                        int value;
                        if (c > 0)
                        {
                          value = c + delta;
                        }
                        else
                        {
                          value = c - delta;
                        }
                        blockShortBuffer_Java[blockOffset + k] = (short) value;
                      }
                    }
                  }

                  blockOffsets[0] += 65;
                }

                ++blockNumber;
                break;
              }
            }
            else
            {
              // Run 15 with size 0 places nothing: the walk below skips 15 zero positions and
              // writes 0 at the 16th, then continues the band.
              int value;
              // For a size-0 symbol, value stays 0, so the write below leaves the position zero.
              if (r == 0)
              {
                value = 0;
              }
              else
              {
                skipBits(r);
                value = extendSign(r) << approxLow;
              }

              // Refine nonzero coefficients on the way; place the value after s zero ones.
              if (eof)
              {
                for (;;)
                {
                  ++k;
                  if (k > specEnd)
                  {
                    reportMissingEob();
                  }

                  byte c = blockByteBuffer_Java[blockOffset + k];
                  if (c != 0)
                  {
                    skipBits(1);
                    int bit = (bitBuffer >> bitCount) & 1;
                    if (bit != 0)
                    {
                      int delta = bit << approxLow;
                      int refined;
                      if (c > 0)
                      {
                        refined = c + delta;
                      }
                      else
                      {
                        refined = c - delta;
                      }
                      blockByteBuffer_Java[blockOffset + k] = (byte) refined;
                    }
                    continue;
                  }
                  if (s == 0)
                  {
                    blockByteBuffer_Java[blockOffset + k] = (byte) value;
                    break;
                  }
                  --s;
                }
              }
              else
              {
                for (;;)
                {
                  ++k;
                  if (k > specEnd)
                  {
                    reportMissingEob();
                  }

                  short c = blockShortBuffer_Java[blockOffset + k];
                  if (c != 0)
                  {
                    skipBits(1);
                    int bit = (bitBuffer >> bitCount) & 1;
                    if (bit != 0)
                    {
                      int delta = bit << approxLow;
                      int refined;
                      if (c > 0)
                      {
                        refined = c + delta;
                      }
                      else
                      {
                        refined = c - delta;
                      }
                      blockShortBuffer_Java[blockOffset + k] = (short) refined;
                    }
                    continue;
                  }
                  if (s == 0)
                  {
                    blockShortBuffer_Java[blockOffset + k] = (short) value;
                    break;
                  }
                  --s;
                }
              }

              // Keeps reading symbols until the band is covered.
              if (k < specEnd)
              {
                continue;
              }
            }

            // Common exit of a block: updates the highest-index slot and moves to the next block.
            if (eof)
            {
              if (k > blockByteBuffer_Java[blockOffset + 64])
              {
                blockByteBuffer_Java[blockOffset + 64] = (byte) k;
              }
            }
            else if (k > blockShortBuffer_Java[blockOffset + 64])
            {
              blockShortBuffer_Java[blockOffset + 64] = (short) k;
            }
            blockOffsets[0] += 65;

            ++blockNumber;
            break;
          }
        }
      }
    }

    return eobrun;
  }

  //================

  private void decodeSequentialBlocks(int blockRows, int blockColumns, KeyDerivation comp, int[] blockOffsets)
  throws PDFFilterFormatException {
    // Decodes whole blocks (DC plus all 63 AC coefficients) into the coefficient store, without
    // the inverse DCT.
    boolean eof = comp.state.eof;
    Object blockBuffer = comp.state.stream;

    byte[] blockByteBuffer_Java = null;
    short[] blockShortBuffer_Java = null;

    if (eof)
    {
      blockByteBuffer_Java = (byte[]) blockBuffer;
    }
    else
    {
      blockShortBuffer_Java = (short[]) blockBuffer;
    }

    // For each block row, col counts down blockColumns blocks; blockOffsets[row] advances by 65
    // per block.
    for (int row = 0; row < blockRows; ++row)
    {
      for (int col = blockColumns; col-- > 0;)
      {
        int offset = blockOffsets[row];

        // The DC difference is added to the running predictor, and the store receives the full DC
        // value.
        int s = decodeHuffman(comp.distanceTable);
        if (s != 0)
        {
          skipBits(s);
          s = extendSign(s);
          comp.bitBuffer += s;
        }

        if (eof)
        {
          blockByteBuffer_Java[offset] = (byte) comp.bitBuffer;
        }
        else
        {
          blockShortBuffer_Java[offset] = (short) comp.bitBuffer;
        }

        // Next do the other 63 DCT coefficients

        HuffmanTable table = comp.literalTable;

        // AC symbols: the low nibble r is the size and the high nibble s is the run. A size-0
        // symbol is EOB when s is 0 and a run of 16 zeros otherwise.
        int k = 0;
        do
        {
          int symbol;
          int r = (symbol = decodeHuffman(table)) & 0xf;
          s = symbol >> 4;

          if (r == 0)
          {
            if (s == 0)
            {
              break;
            }
            k += 16;
          }
          else
          {
            k += s + 1;
            skipBits(r);
            s = extendSign(r);
            if (eof)
            {
              blockByteBuffer_Java[offset + k] = (byte) s;
            }
            else
            {
              blockShortBuffer_Java[offset + k] = (short) s;
            }
          }
        }
        while (k < 63);

        // A block that ran past 63 lacked its EOB. When strictMode is off, its highest index is
        // clamped to 63.
        if (k >= 64)
        {
          if (strictMode)
          {
            reportMissingEob();
          }
          k = 63;
        }

        // The slot records the highest index reached so that output stops scanning there.
        if (eof)
        {
          blockByteBuffer_Java[offset + 64] = (byte) k;
          blockOffsets[row] += 65;
        }
        else
        {
          blockShortBuffer_Java[offset + 64] = (short) k;
          blockOffsets[row] += 65;
        }
        ++blockNumber;
      }

      ++blockOffsets[row];
    }
  }

  //================

  private void decodeComponentBlocks(int blockRows, int blockColumns, InflateState state)
  {
    // Output of progressive data: dequantizes each stored block into blockCoeffs in natural order
    // and runs inverseDct into the window. codeLengths is the component's scaled quantization
    // table.
    int[] quantTable = state.codeLengths;
    boolean eof = state.eof;
    Object blockBuffer = state.stream;
    CodeEntry[] treeArray = state.trees;

    byte[] blockByteBuffer_Java = null;
    short[] blockShortBuffer_Java = null;

    if (eof)
    {
      blockByteBuffer_Java = (byte[]) blockBuffer;
    }
    else
    {
      blockShortBuffer_Java = (short[]) blockBuffer;
    }

    for (int row = 0; row < blockRows; ++row)
    {
      for (int col = 0; col < blockColumns; ++col)
      {
        // Cleared for every block because only nonzero positions are written below.
        for (int i = blockCoeffs.length; i-- > 0;)
        {
          blockCoeffs[i] = 0;
        }

        int numberOfCoeffs = 0;
        byte lastZigZag = 0;

        // value is the store offset of this block row's next block; it advances by 65 per block.
        int k = treeArray[row].value;
        if (eof)
        {
          // Only entries up to the highest index written by any scan can be nonzero.
          int end = blockByteBuffer_Java[k + 64] + 1;

          while (end-- > 0)
          {
            byte b = blockByteBuffer_Java[k + end];
            if (b != 0)
            {
              byte zigZagIndex = zigzag[end];
              // The quantizer is indexed by zigzag position, matching how quantValues was stored,
              // and the product lands at the natural position.
              blockCoeffs[zigZagIndex] = quantTable[end] * b;
              if (zigZagIndex > lastZigZag)
              {
                lastZigZag = zigZagIndex;
              }
              int column;
              // numberOfCoeffs ends as the highest nonzero column and lastZigZag as the highest
              // nonzero natural index, whose value >> 3 is the highest nonzero row. inverseDct
              // uses both to skip empty parts.
              if ((column = (zigZagIndex & 7)) > numberOfCoeffs)
              {
                numberOfCoeffs = column;
              }
            }
          }

          treeArray[row].value += 65;
        }
        else
        {
          int end = blockShortBuffer_Java[k + 64] + 1;

          while (end-- > 0)
          {
            short b = blockShortBuffer_Java[k + end];
            if (b != 0)
            {
              byte zigZagIndex = zigzag[end];
              blockCoeffs[zigZagIndex] = quantTable[end] * b;
              if (zigZagIndex > lastZigZag)
              {
                lastZigZag = zigZagIndex;
              }
              int column;
              if ((column = (zigZagIndex & 7)) > numberOfCoeffs)
              {
                numberOfCoeffs = column;
              }
            }
          }

          treeArray[row].value += 65;
        }

        // The sample output position bits advances 8 per block, one block width along the window
        // line.
        inverseDct(blockCoeffs, treeArray[row].bits, numberOfCoeffs, lastZigZag >> 3, state);
        treeArray[row].bits += 8;
        ++blockNumber;
      }
    }
  }

  //================

  private void decodeScanBlocks(int blockRows, int blockColumns, KeyDerivation comp)
  throws PDFFilterFormatException
  {
    // Sequential output: entropy-decodes, dequantizes and inverse-transforms each block directly
    // into the window, with no coefficient store.
    InflateState state = comp.state;
    CodeEntry[] treeArray = state.trees;
    int[] quantTable = state.codeLengths;

    for (int row = 0; row < blockRows; ++row)
    {
      for (int col = blockColumns; col-- > 0;)
      {
        for (int i = blockCoeffs.length; i-- > 0;)
        {
          blockCoeffs[i] = 0;
        }

        // The DC difference updates the predictor, which is then multiplied by the DC quantizer.
        int s = decodeHuffman(comp.distanceTable);
        if (s != 0)
        {
          skipBits(s);
          int value = extendSign(s);
          comp.bitBuffer += value;
        }
        blockCoeffs[0] = quantTable[0] * comp.bitBuffer;
        HuffmanTable literalTable = comp.literalTable;

        int k = 0;
        int numberOfCoeffs = 0;
        byte lastZigZag = 0;
        do
        {
          int symbol;
          int r = (symbol = decodeHuffman(literalTable)) & 0xf;
          s = symbol >> 4;

          if (r == 0)
          {
            if (s == 0)
            {
              break;
            }
            k += 16;
          }
          else
          {
            k += (s + 1);
            // Past index 63 the padded zigzag table yields 64, the spare slot of blockCoeffs, and
            // the quantizer index is clamped to 63. Overrunning data therefore stays inside the
            // arrays.
            byte zigZag = zigzag[k];
            skipBits(r);
            int value = extendSign(r);
            blockCoeffs[zigZag] = quantTable[k > 63 ? 63 : k] * value;
            if (zigZag > lastZigZag)
            {
              lastZigZag = zigZag;
            }
            int column;
            if ((column = (zigZag & 7)) > numberOfCoeffs)
            {
              numberOfCoeffs = column;
            }
          }
        }
        while (k < 63);

        // When strictMode is off, a block without EOB is transformed in full, since its extent is
        // unknown.
        if (k >= 64)
        {
          if (strictMode)
          {
            reportMissingEob();
          }
          else
          {
            lastZigZag = 63;
            numberOfCoeffs = 7;
          }
        }

        // Block rows are 8 window lines apart, as set by the caller through bits.
        inverseDct(blockCoeffs, treeArray[row].bits, numberOfCoeffs, lastZigZag >> 3, state);
        treeArray[row].bits += 8;

        ++blockNumber;
      }
    }
  }

  //================

  private void handleRestartInterval()
  throws PDFFilterFormatException
  {
    // The countdown is decremented once per MCU. When it runs out, predictors are reset and the
    // RST marker is read before the MCU is decoded. With interval 4 the marker comes after every
    // fourth MCU.
    if (--restartCountdown <= 0)
    {
      // Reset to the interval, not interval + 1, because the next decrement comes with the MCU
      // that follows this marker.
      restartCountdown = restartInterval;
      resetDcPredictors();

      // readMarker discards entropy bits left in the buffer, so decoding restarts on a byte
      // boundary.
      int m = readMarker();
      if (m == 0x100)
      {
        reportSourceError();
      }

      // Only strict mode checks that the markers cycle RST0..RST7 in order; otherwise rstIndex
      // just advances.
      if (strictMode && m != 0xD0 + rstIndex)
      {
        reportBadMarker(m);
      }

      // Wraps modulo 8, so RST7 is followed by RST0.
      rstIndex = (rstIndex + 1) & 7;
    }
  }

  //================

  private void decodeScanData()
  throws PDFFilterFormatException
  {
    // Entropy-decodes one complete progressive scan into the coefficient stores. The end-of-band
    // run is carried across every block of the scan.
    int eobRun = 0;
    blockNumber = 0;

    // A single-component scan walks that component's own block grid, one block row per MCU row.
    if (this.scanComponentCount == 1)
    {
      // Non-interleaved scan

      KeyDerivation comp = scanComponents[0];
      InflateState state = comp.state;

      // Store entries per block row, 65 per block. idctWork[0][0] is used as the running offset of
      // the current block row.
      int rowStride = (state.bitsUsed << 3) + (state.bitsUsed >> 3);

      for (int row = 0; row < mcuRows; row++)
      {
        // Resets the offset at the start of each block row, so the per-row adjustments inside the
        // decoders do not accumulate across rows.
        idctWork[0][0] = row * rowStride;

        if (frameType == 2)
        {
          int step;
          // Blocks are decoded in runs that end at restart boundaries. handleRestartInterval has
          // already counted the first block of the run, so the countdown drops by step - 1. With
          // interval 4, countdown 5 and 10 blocks, the runs are 4, 4 and 2, with markers before
          // the second and third runs.
          for (int col = mcusPerLine; col > 0; col -= step)
          {
            step = col;
            if (restartInterval != 0)
            {
              handleRestartInterval();
              if (restartCountdown < col)
              {
                step = restartCountdown;
              }

              restartCountdown -= step - 1;
            }

            // Each run returns the remaining EOB run, which continues into the next run of blocks.
            eobRun = decodeProgressiveScan(1, step, comp, idctWork[0], eobRun);
          }
        }
        else
        {
          int step;
          for (int col = mcusPerLine; col > 0; col -= step)
          {
            step = col;
            if (restartInterval != 0)
            {
              handleRestartInterval();
              if (restartCountdown < col)
              {
                step = restartCountdown;
              }

              restartCountdown -= step - 1;
            }

            decodeSequentialBlocks(1, step, comp, idctWork[0]);
          }
        }
      }
    }
    else
    {
      // Interleaved scan

      for (int row = 0; row < mcuRows; row++)
      {
        // Interleaved scans decode, per MCU, each component's vertical-sampling rows of
        // horizontal-sampling blocks, starting at the offsets for this MCU row.
        for (int i = 0; i < numComponents; ++i)
        {
          setBlockOffsets(idctWork[i], components[i], row);
        }

        int col = mcusPerLine;
        while (col-- > 0)
        {
          if (this.restartInterval != 0)
          {
            handleRestartInterval();
          }

          // Interleaved progressive scans are DC scans (AC scans must be single-component). Each
          // component in turn advances its own offsets.
          if (frameType == 2)
          {
            for (int i = 0; i < this.scanComponentCount; i++)
            {
              KeyDerivation comp = scanComponents[i];
              InflateState state = comp.state;
              eobRun = decodeProgressiveScan(state.lastBlock, state.mode, comp,
                                             idctWork[i], eobRun);
            }
            continue;
          }

          for (int j2 = 0; j2 < scanComponentCount; ++j2)
          {
            KeyDerivation comp = scanComponents[j2];
            InflateState state = comp.state;
            decodeSequentialBlocks(state.lastBlock, state.mode, comp, idctWork[j2]);
          }
        }
      }
    }
  }

  //================

  private void decodeImageBlocks()
  throws PDFFilterFormatException
  {
    // Produces one MCU row of samples in every component window from stored coefficients
    // (progressive) or from entropy data (sequential). A single-component scan uses its own block
    // rows instead of interleaved MCUs.
    if (scanComponentCount == 1)
    {
      KeyDerivation comp = scanComponents[0];
      InflateState state = comp.state;
      // Store entries per block row, at 65 per block.
      int rowWidth = (state.bitsUsed << 3) + (state.bitsUsed >> 3);
      // Block row index reached so far: for example, after 16 output lines of 8-line block rows,
      // blockRowBase is 2.
      int blockRowBase = (this.mcuCount + 7) / 8;
      int offset = 0;

      for (int row = 0; row < state.lastBlock; ++row)
      {
        // Block rows that start at or below the image height are not decoded.
        if ((this.mcuCount + (8 * row)) >= imageHeight)
        {
          return;
        }

        // Window offset of this block row; it grows by eight window lines per row below.
        state.trees[0].bits = offset;

        if (progressive)
        {
          // Selects the stored block row to dequantize and transform.
          state.trees[0].value = (blockRowBase + row) * rowWidth;
          decodeComponentBlocks(1, mcusPerLine, state);
        }
        else
        {
          int step;
          for (int col = mcusPerLine; col > 0; col -= step)
          {
            step = col;
            if (restartInterval != 0)
            {
              handleRestartInterval();
              if (restartCountdown < col)
              {
                step = restartCountdown;
              }
              restartCountdown -= step - 1;
            }

            // Sequential runs are split at restart boundaries in the same way as in
            // decodeScanData.
            decodeScanBlocks(1, step, comp);
          }
        }

        offset += (state.distance << 3);
      }
      return;
    }

    // MCU row index from the lines already emitted. With pH 16 and 32 lines emitted, blockRows is
    // 2.
    int pH = maxVSampling * 8;
    int blockRows = (mcuCount + pH - 1) / pH;

    // Points each component's block-row cursors at this MCU row in its store and at the top of its
    // window.
    for (int i = 0; i < numComponents; ++i)
    {
      setBlockBuffers(components[i], blockRows);
    }

    // Progressive: each component transforms its vertical-sampling rows of horizontal-sampling
    // times MCUs-per-line blocks from the store.
    if (progressive)
    {
      int col = mcusPerLine;
      for (int j = 0; j < numComponents; ++j)
      {
        InflateState state = components[j];
        decodeComponentBlocks(state.lastBlock, state.mode * col, state);
      }
    }
    else
    {
      // Sequential: MCUs are decoded in stream order, each component contributing its blocks, with
      // a restart check before each MCU.
      int col = mcusPerLine;
      while (col-- > 0)
      {
        if (restartInterval != 0)
        {
          handleRestartInterval();
        }

        for (int j = 0; j < scanComponentCount; ++j)
        {
          KeyDerivation comp = scanComponents[j];
          InflateState state = comp.state;
          decodeScanBlocks(state.lastBlock, state.mode, comp);
        }
      }
    }
  }

  // Per-coefficient multipliers applied to the quantizers before the IDCT.
  //
  private static int[] dequantScale = {
    32768, 23624, 23624, 25080, 17032, 25080, 27867, 18081, 18081, 27867, 32768, 20091,
    19195, 20091, 32768, 41706, 23624, 21328, 21328, 23624, 41706, 60547, 30068, 25080,
    23699, 25080, 30068, 60547, 118768, 43652, 31920, 27867, 27867, 31920, 43652, 118768,
    85627, 46341, 35468, 32768, 35468, 46341, 85627, 90901, 51491, 41706, 41706, 51491,
    90901, 101004, 60547, 53081, 60547, 101004, 118768, 77062, 77062, 118768, 151163,
    111877, 151163, 219455, 219455, 430476
  };

  //================

  private void dequantizeBlock(int[] quantTable, int tableIndex)
  {
    // Multiplies each raw quantizer by its fixed scale so that dequantization also applies the
    // IDCT's per-coefficient factors. Both arrays use the same (zigzag) order.
    short[] dqtValues = this.quantValues[tableIndex];

    for (int i = 0; i < 64; ++i)
    {
      quantTable[i] = dqtValues[i] * dequantScale[i];
    }
  }

  //================

  // Separable 8x8 IDCT; colMask/rowMask give the highest nonzero column/row so empty parts are skipped.
  private void inverseDct(int[] input, int offset, int colMask, int rowMask, InflateState state)
  {
    // Only columns 0..colMask can be nonzero, so the column pass handles them from colMask down to
    // 0. The variant used reads only rows up to rowMask.
    int col = colMask;
    // Row-pass outputs are written distance samples apart, one window line per block row.
    int lineWidth = state.distance;

    // Level shift and rounding bias
    input[0] += 33570816;

    // Column pass
    if (rowMask < 4)
    {
      // With rowMask 0, a column whose only entry is in row 0 gives the same value in all eight
      // rows, so it is copied down.
      if (rowMask < 2)
      {
        if (rowMask < 1)
        {
          // Columns beyond colMask stay zero, so the row pass below treats them as empty.
          do {
            int t4 = input[col];
            input[col + 56] = t4;
            input[col + 48] = t4;
            input[col + 40] = t4;
            input[col + 32] = t4;
            input[col + 24] = t4;
            input[col + 16] = t4;
            input[col + 8] = t4;
          } while (--col >= 0);
        }
        else
        {
          do {
            int t4 = input[col + 8];
            // Multipliers carry 16 fractional bits. The product is taken in long so that large
            // coefficients cannot overflow int before the shift.
            int t5 = (int) (t4 * 46341L >> 16);
            int t6 = (int) (t4 * 85627L >> 16);
            int t7 = (int) (t4 * 25080L >> 16);
            int t8 = t6 - t7;
            int t9 = t4 + t8;
            int t10 = t8 + t5;
            int t11 = t5 + t7;
            int t12 = input[col];
            input[col + 8] = t12 + t10;
            input[col + 48] = t12 - t10;
            input[col + 16] = t12 + t11;
            input[col + 40] = t12 - t11;
            input[col + 24] = t12 + t7;
            input[col + 32] = t12 - t7;
            input[col] = t12 + t9;
            input[col + 56] = t12 - t9;
          } while (--col >= 0);
        }
      }
      else if (rowMask == 2)
      {
        do {
          int t4 = input[col + 8];
          int t5 = (int) (t4 * 46341L >> 16);
          int t6 = (int) (t4 * 85627L >> 16);
          int t7 = (int) (t4 * 25080L >> 16);
          int t8 = t6 - t7;
          int t9 = t4 + t8;
          int t10 = t8 + t5;
          int t11 = t5 + t7;
          int t12 = input[col];
          int t13 = input[col + 16];
          int t14 = (int) (t13 * 46341L >> 16);
          int t15 = t14 + t13;
          int t16 = t12 + t15;
          int t17 = t12 - t15;
          int t18 = t12 + t14;
          int t19 = t12 - t14;
          input[col + 8] = t18 + t10;
          input[col + 48] = t18 - t10;
          input[col + 16] = t19 + t11;
          input[col + 40] = t19 - t11;
          input[col + 24] = t17 + t7;
          input[col + 32] = t17 - t7;
          input[col] = t16 + t9;
          input[col + 56] = t16 - t9;
        } while (--col >= 0);
      }
      else
      {
        // rowMask 3: rows 0..3 are read and rows 4..7 are treated as zero.
        do {
          int t4 = input[col + 24];
          int t5 = input[col + 8];
          int t6 = (int) ((t5 - t4) * 46341L >> 16);
          int t7 = t5 + t4;
          int t8 = (int) (t5 * 85627L >> 16);
          int t9 = (int) ((t5 - t4) * 25080L >> 16);
          int t10 = (int) (t4 * 35468L >> 16);
          int t11 = t8 - t9;
          int t12 = t9 - t10;
          int t13 = t7 + t11;
          int t14 = t11 + t6;
          int t15 = t6 + t12;
          int t16 = input[col];
          int t17 = input[col + 16];
          int t18 = (int) (t17 * 46341L >> 16);
          int t19 = t18 + t17;
          int t20 = t16 + t19;
          int t21 = t16 - t19;
          int t22 = t16 + t18;
          int t23 = t16 - t18;
          input[col + 8] = t22 + t14;
          input[col + 48] = t22 - t14;
          input[col + 16] = t23 + t15;
          input[col + 40] = t23 - t15;
          input[col + 24] = t21 + t12;
          input[col + 32] = t21 - t12;
          input[col] = t20 + t13;
          input[col + 56] = t20 - t13;
        } while (--col >= 0);
      }
    }
    else if (rowMask < 6)
    {
      if (rowMask <= 4)
      {
        do {
          int t4 = input[col + 24];
          int t5 = input[col + 8];
          int t6 = (int) ((t5 - t4) * 46341L >> 16);
          int t7 = t5 + t4;
          int t8 = (int) (t5 * 85627L >> 16);
          int t9 = (int) ((t5 - t4) * 25080L >> 16);
          int t10 = (int) (t4 * 35468L >> 16);
          int t11 = t8 - t9;
          int t12 = t9 - t10;
          int t13 = t7 + t11;
          int t14 = t11 + t6;
          int t15 = t6 + t12;
          int t16 = input[col];
          int t17 = input[col + 32];
          int t18 = t16 + t17;
          int t19 = t16 - t17;
          int t20 = input[col + 16];
          int t21 = (int) (t20 * 46341L >> 16);
          int t22 = t21 + t20;
          int t23 = t18 + t22;
          int t24 = t18 - t22;
          int t25 = t19 + t21;
          int t26 = t19 - t21;
          input[col + 8] = t25 + t14;
          input[col + 48] = t25 - t14;
          input[col + 16] = t26 + t15;
          input[col + 40] = t26 - t15;
          input[col + 24] = t24 + t12;
          input[col + 32] = t24 - t12;
          input[col] = t23 + t13;
          input[col + 56] = t23 - t13;
        } while (--col >= 0);
      }
      else if (rowMask == 5)
      {
        do {
          int t4 = input[col + 24];
          int t5 = input[col + 40];
          int t6 = t4 + t5;
          int t7 = t4 - t5;
          int t8 = input[col + 8];
          int t9 = (int) ((t8 - t6) * 46341L >> 16);
          int t10 = t8 + t6;
          int t11 = (int) (t8 * 85627L >> 16);
          int t12 = (int) ((t8 - t7) * 25080L >> 16);
          int t13 = (int) (t7 * 35468L >> 16);
          int t14 = t11 - t12;
          int t15 = t12 - t13;
          int t16 = t10 + t14;
          int t17 = t14 + t9;
          int t18 = t9 + t15;
          int t19 = input[col];
          int t20 = input[col + 32];
          int t21 = t19 + t20;
          int t22 = t19 - t20;
          int t23 = input[col + 16];
          int t24 = (int) (t23 * 46341L >> 16);
          int t25 = t24 + t23;
          int t26 = t21 + t25;
          int t27 = t21 - t25;
          int t28 = t22 + t24;
          int t29 = t22 - t24;
          input[col + 8] = t28 + t17;
          input[col + 48] = t28 - t17;
          input[col + 16] = t29 + t18;
          input[col + 40] = t29 - t18;
          input[col + 24] = t27 + t15;
          input[col + 32] = t27 - t15;
          input[col] = t26 + t16;
          input[col + 56] = t26 - t16;
        } while (--col >= 0);
      }
    }
    else
    {
      // General case: all eight rows take part.
      do {
        int t4 = input[col + 24];
        int t5 = input[col + 40];
        int t6 = t4 + t5;
        int t7 = t4 - t5;
        int t8 = input[col + 8];
        int t9 = input[col + 56];
        int t10 = t8 + t9;
        int t11 = t8 - t9;
        int t12 = (int) ((t10 - t6) * 46341L >> 16);
        int t13 = t10 + t6;
        int t14 = (int) (t11 * 85627L >> 16);
        int t15 = (int) ((t11 - t7) * 25080L >> 16);
        int t16 = (int) (t7 * 35468L >> 16);
        int t17 = t14 - t15;
        int t18 = t15 - t16;
        int t19 = t13 + t17;
        int t20 = t17 + t12;
        int t21 = t12 + t18;
        int t22 = input[col];
        int t23 = input[col + 32];
        int t24 = t22 + t23;
        int t25 = t22 - t23;
        int t26 = input[col + 48];
        int t27 = input[col + 16];
        int t28 = t27 + t26;
        int t29 = (int) ((t27 - t26) * 46341L >> 16);
        int t30 = t29 + t28;
        int t31 = t24 + t30;
        int t32 = t24 - t30;
        int t33 = t25 + t29;
        int t34 = t25 - t29;
        input[col + 8] = t33 + t20;
        input[col + 48] = t33 - t20;
        input[col + 16] = t34 + t21;
        input[col + 40] = t34 - t21;
        input[col + 24] = t32 + t18;
        input[col + 32] = t32 - t18;
        input[col] = t31 + t19;
        input[col + 56] = t31 - t19;
      } while (--col >= 0);
    }

    // Row pass, written to the component's sample buffer
    int pos = 0;
    // The row pass always handles all eight rows, since the column pass filled every row of
    // columns 0..colMask; colMask picks how many inputs per row are read.
    int out = offset;
    short[] output = state.window;
    // Same colMask-driven choice as the column pass: columns above colMask are zero, so fewer
    // inputs are read.
    if (colMask < 4)
    {
      if (colMask < 2)
      {
        if (colMask < 1)
        {
          do {
            // Shifting by 15 leaves each sample with the three fractional bits fill() strips. A
            // row with only a DC term gives eight equal samples.
            short dc = (short) (input[pos] >> 15);
            output[out + 7] = dc;
            output[out + 6] = dc;
            output[out + 5] = dc;
            output[out + 4] = dc;
            output[out + 3] = dc;
            output[out + 2] = dc;
            output[out + 1] = dc;
            output[out] = dc;
            out += lineWidth;
            pos += 8;
          } while (pos < 64);
        }
        else
        {
          do {
            int t6 = input[pos + 1];
            int t7 = (int) (t6 * 46341L >> 16);
            int t8 = (int) (t6 * 85627L >> 16);
            int t9 = (int) (t6 * 25080L >> 16);
            int t10 = t8 - t9;
            int t11 = t6 + t10;
            int t12 = t10 + t7;
            int t13 = t7 + t9;
            int t14 = input[pos];
            // The eight outputs pair up symmetrically: positions p and 7 - p share the even part
            // and take opposite signs of the odd part.
            output[out] = (short) (t14 + t11 >> 15);
            output[out + 1] = (short) (t14 + t12 >> 15);
            output[out + 2] = (short) (t14 + t13 >> 15);
            output[out + 3] = (short) (t14 + t9 >> 15);
            output[out + 4] = (short) (t14 - t9 >> 15);
            output[out + 5] = (short) (t14 - t13 >> 15);
            output[out + 6] = (short) (t14 - t12 >> 15);
            output[out + 7] = (short) (t14 - t11 >> 15);
            out += lineWidth;
            pos += 8;
          } while (pos < 64);
        }
      }
      else if (colMask == 2)
      {
        do {
          int t6 = input[pos + 1];
          int t7 = (int) (t6 * 46341L >> 16);
          int t8 = (int) (t6 * 85627L >> 16);
          int t9 = (int) (t6 * 25080L >> 16);
          int t10 = t8 - t9;
          int t11 = t6 + t10;
          int t12 = t10 + t7;
          int t13 = t7 + t9;
          int t14 = input[pos];
          int t15 = input[pos + 2];
          int t16 = (int) (t15 * 46341L >> 16);
          int t17 = t16 + t15;
          int t18 = t14 + t17;
          int t19 = t14 - t17;
          int t20 = t14 + t16;
          int t21 = t14 - t16;
          output[out] = (short) (t18 + t11 >> 15);
          output[out + 1] = (short) (t20 + t12 >> 15);
          output[out + 2] = (short) (t21 + t13 >> 15);
          output[out + 3] = (short) (t19 + t9 >> 15);
          output[out + 4] = (short) (t19 - t9 >> 15);
          output[out + 5] = (short) (t21 - t13 >> 15);
          output[out + 6] = (short) (t20 - t12 >> 15);
          output[out + 7] = (short) (t18 - t11 >> 15);
          out += lineWidth;
          pos += 8;
        } while (pos < 64);
      }
      else
      {
        do {
          int t6 = input[pos + 3];
          int t7 = input[pos + 1];
          int t8 = (int) ((t7 - t6) * 46341L >> 16);
          int t9 = t7 + t6;
          int t10 = (int) (t7 * 85627L >> 16);
          int t11 = (int) ((t7 - t6) * 25080L >> 16);
          int t12 = (int) (t6 * 35468L >> 16);
          int t13 = t10 - t11;
          int t14 = t11 - t12;
          int t15 = t9 + t13;
          int t16 = t13 + t8;
          int t17 = t8 + t14;
          int t18 = input[pos];
          int t19 = input[pos + 2];
          int t20 = (int) (t19 * 46341L >> 16);
          int t21 = t20 + t19;
          int t22 = t18 + t21;
          int t23 = t18 - t21;
          int t24 = t18 + t20;
          int t25 = t18 - t20;
          output[out] = (short) (t22 + t15 >> 15);
          output[out + 1] = (short) (t24 + t16 >> 15);
          output[out + 2] = (short) (t25 + t17 >> 15);
          output[out + 3] = (short) (t23 + t14 >> 15);
          output[out + 4] = (short) (t23 - t14 >> 15);
          output[out + 5] = (short) (t25 - t17 >> 15);
          output[out + 6] = (short) (t24 - t16 >> 15);
          output[out + 7] = (short) (t22 - t15 >> 15);
          out += lineWidth;
          pos += 8;
        } while (pos < 64);
      }
    }
    else if (colMask < 6)
    {
      if (colMask < 5)
      {
        do {
          int t6 = input[pos + 3];
          int t7 = input[pos + 1];
          int t8 = (int) ((t7 - t6) * 46341L >> 16);
          int t9 = t7 + t6;
          int t10 = (int) (t7 * 85627L >> 16);
          int t11 = (int) ((t7 - t6) * 25080L >> 16);
          int t12 = (int) (t6 * 35468L >> 16);
          int t13 = t10 - t11;
          int t14 = t11 - t12;
          int t15 = t9 + t13;
          int t16 = t13 + t8;
          int t17 = t8 + t14;
          int t18 = input[pos];
          int t19 = input[pos + 4];
          int t20 = t18 + t19;
          int t21 = t18 - t19;
          int t22 = input[pos + 2];
          int t23 = (int) (t22 * 46341L >> 16);
          int t24 = t23 + t22;
          int t25 = t20 + t24;
          int t26 = t20 - t24;
          int t27 = t21 + t23;
          int t28 = t21 - t23;
          output[out] = (short) (t25 + t15 >> 15);
          output[out + 1] = (short) (t27 + t16 >> 15);
          output[out + 2] = (short) (t28 + t17 >> 15);
          output[out + 3] = (short) (t26 + t14 >> 15);
          output[out + 4] = (short) (t26 - t14 >> 15);
          output[out + 5] = (short) (t28 - t17 >> 15);
          output[out + 6] = (short) (t27 - t16 >> 15);
          output[out + 7] = (short) (t25 - t15 >> 15);
          out += lineWidth;
          pos += 8;
        } while (pos < 64);
      }
      else
      {
        do {
          int t6 = input[pos + 3];
          int t7 = input[pos + 5];
          int t8 = t6 + t7;
          int t9 = t6 - t7;
          int t10 = input[pos + 1];
          int t11 = (int) ((t10 - t8) * 46341L >> 16);
          int t12 = t10 + t8;
          int t13 = (int) (t10 * 85627L >> 16);
          int t14 = (int) ((t10 - t9) * 25080L >> 16);
          int t15 = (int) (t9 * 35468L >> 16);
          int t16 = t13 - t14;
          int t17 = t14 - t15;
          int t18 = t12 + t16;
          int t19 = t16 + t11;
          int t20 = t11 + t17;
          int t21 = input[pos];
          int t22 = input[pos + 4];
          int t23 = t21 + t22;
          int t24 = t21 - t22;
          int t25 = input[pos + 2];
          int t26 = (int) (t25 * 46341L >> 16);
          int t27 = t26 + t25;
          int t28 = t23 + t27;
          int t29 = t23 - t27;
          int t30 = t24 + t26;
          int t31 = t24 - t26;
          output[out] = (short) (t28 + t18 >> 15);
          output[out + 1] = (short) (t30 + t19 >> 15);
          output[out + 2] = (short) (t31 + t20 >> 15);
          output[out + 3] = (short) (t29 + t17 >> 15);
          output[out + 4] = (short) (t29 - t17 >> 15);
          output[out + 5] = (short) (t31 - t20 >> 15);
          output[out + 6] = (short) (t30 - t19 >> 15);
          output[out + 7] = (short) (t28 - t18 >> 15);
          out += lineWidth;
          pos += 8;
        } while (pos < 64);
      }
    }
    else
    {
      do {
        int t6 = input[pos + 3];
        int t7 = input[pos + 5];
        int t8 = t6 + t7;
        int t9 = t6 - t7;
        int t10 = input[pos + 1];
        int t11 = input[pos + 7];
        int t12 = t10 + t11;
        int t13 = t10 - t11;
        int t14 = (int) ((t12 - t8) * 46341L >> 16);
        int t15 = t12 + t8;
        int t16 = (int) (t13 * 85627L >> 16);
        int t17 = (int) ((t13 - t9) * 25080L >> 16);
        int t18 = (int) (t9 * 35468L >> 16);
        int t19 = t16 - t17;
        int t20 = t17 - t18;
        int t21 = t15 + t19;
        int t22 = t19 + t14;
        int t23 = t14 + t20;
        int t24 = input[pos];
        int t25 = input[pos + 4];
        int t26 = t24 + t25;
        int t27 = t24 - t25;
        int t28 = input[pos + 6];
        int t29 = input[pos + 2];
        int t30 = t29 + t28;
        int t31 = (int) ((t29 - t28) * 46341L >> 16);
        int t32 = t31 + t30;
        int t33 = t26 + t32;
        int t34 = t26 - t32;
        int t35 = t27 + t31;
        int t36 = t27 - t31;
        output[out] = (short) (t33 + t21 >> 15);
        output[out + 1] = (short) (t35 + t22 >> 15);
        output[out + 2] = (short) (t36 + t23 >> 15);
        output[out + 3] = (short) (t34 + t20 >> 15);
        output[out + 4] = (short) (t34 - t20 >> 15);
        output[out + 5] = (short) (t36 - t23 >> 15);
        output[out + 6] = (short) (t35 - t22 >> 15);
        output[out + 7] = (short) (t33 - t21 >> 15);
        out += lineWidth;
        pos += 8;
      } while (pos < 64);
    }
  }

  private void initColorTables()
  {
    // Built once per image at the first scan. Entries are indexed by a chroma sample with three
    // fractional bits, so 0..2047 covers 0..255.875.
    int[] table0 = crTable = new int[2048];
    int[] table1 = cbTable = new int[2048];
    int lo0;
    int lo1;
    int hi0;
    int hi1;

    // Transform 1 and transform 2 use different starting points for the same per-step increments.
    if (colorTransform == 1)
    {
      lo0 = -118622208;
      lo1 = -93791232;
      hi0 = -46615552;
      hi1 = -95816704;
    }
    else
    {
      lo0 = -252839936;
      lo1 = -228008960;
      hi0 = 221819904;
      hi1 = -95816704;
    }

    // Each entry packs two fixed-point terms: one in the high half, one in the low half.
    for (int n = 0; n < 2048; n++)
    {
      // The low half is the term added to Y for one output channel. The high half feeds the middle
      // channel, where convertColorRow adds both tables' entries and shifts right by 17.
      table0[n] = (hi0 & ~0xFFFF) + (lo0 >> 16 & 0xFFFF);
      table1[n] = (hi1 & ~0xFFFF) + (lo1 >> 16 & 0xFFFF);
      // Each table steps linearly with the index; the low term is taken from lo >> 16, so lo
      // accumulates 16 extra fractional bits.
      hi1 += 93603;
      lo1 += 91881;
      hi0 += 45107;
      lo0 += 116130;
    }
  }

  // Picks the source line of a component for the given output line, by its vertical sampling.
  private int computeSamplingIndex(int row, int sub, int maxSampling, int sampling)
  {
    // A component at vertical sampling 1 has one line per group, so it uses the group index
    // directly.
    if (sampling <= 1)
    {
      return row;
    }

    // A full-resolution component has one window line per output line, so sub is used unchanged.
    int line = sub;
    // For maximum 4: sampling 3 maps sub 0..3 to 0, 1, 1, 2 and sampling 2 maps it to 0, 0, 1, 1.
    // The result adds row * sampling, so with sampling 2, row 3 and sub 3 the line is 7.
    if (maxSampling == 4)
    {
      if (sampling == 3)
      {
        line = sub + 1 >>> 1;
      }
      else if (sampling == 2)
      {
        line = sub >>> 1;
      }
    }
    else if (sampling == maxSampling - 1)
    {
      // Covers sampling one below the maximum (2 of 3): sub 0..2 maps to 0, 0, 1.
      line = sub >>> 1;
    }

    return line + row * sampling;
  }

  private void convertColorRow(int row, int col)
  {
    // Builds one output line from the window lines chosen for group row and line col. The fast
    // paths return early; otherwise the general interleave runs, followed by an in-place colour
    // transform.
    short[] out = coefficients;
    // Every loop below ends at mcuRowStride and writes whole pixel groups, which is why
    // coefficients has spare room beyond rowBytes.
    int rowEnd = mcuRowStride;
    int colorTransform = this.colorTransform;
    int numberOfComponents = this.numComponents;
    short[] plane3 = null;
    short[] plane2 = null;
    short[] plane1 = null;
    int pos3 = 0;
    int pos2 = 0;
    int pos1 = 0;
    int outPos = 0;
    InflateState state = components[0];
    int maxVSampling = this.maxVSampling;
    short[] plane0 = state.window;
    // Start of the chosen window line. The same rule gives positions in up to three more component
    // windows below.
    int pos0 = computeSamplingIndex(row, col, maxVSampling, state.lastBlock) * state.distance;

    if (numberOfComponents > 1)
    {
      InflateState other = components[1];
      plane1 = other.window;
      pos1 = computeSamplingIndex(row, col, maxVSampling, other.lastBlock) * other.distance;
    }

    if (numberOfComponents > 2)
    {
      InflateState other = components[2];
      plane2 = other.window;
      pos2 = computeSamplingIndex(row, col, maxVSampling, other.lastBlock) * other.distance;
    }

    if (numberOfComponents > 3)
    {
      InflateState other = components[3];
      plane3 = other.window;
      pos3 = computeSamplingIndex(row, col, maxVSampling, other.lastBlock) * other.distance;
    }

    // Lines after the first in a group only need the full-resolution component refreshed.
    if (col > 0 && simpleUpsample != 0)
    {
      // Component 0 sits at every second sample with two components, so only even slots are
      // refreshed and component 1 keeps its values from the group's first line.
      switch (numberOfComponents)
      {
        case 2:
          do {
            out[outPos] = plane0[pos0];
            out[outPos + 2] = plane0[pos0 + 1];
            out[outPos + 4] = plane0[pos0 + 2];
            out[outPos + 6] = plane0[pos0 + 3];
            pos0 += 4;
            outPos += 8;
          } while (outPos < rowEnd);
          return;

        case 3:
          // With a transform, Y adds directly into every converted channel. Adding the change in
          // component 0 since the window's previous line updates all three channels without
          // recomputing chroma.
          if (colorTransform != 0)
          {
            // Same sample positions one window line up, the line used for the previous output
            // line.
            int prev = pos0 - components[0].distance;
            do {
              int d0 = plane0[pos0] - plane0[prev];
              out[outPos] += d0;
              out[outPos + 1] += d0;
              out[outPos + 2] += d0;
              int d1 = plane0[pos0 + 1] - plane0[prev + 1];
              out[outPos + 3] += d1;
              out[outPos + 4] += d1;
              out[outPos + 5] += d1;
              int d2 = plane0[pos0 + 2] - plane0[prev + 2];
              out[outPos + 6] += d2;
              out[outPos + 7] += d2;
              out[outPos + 8] += d2;
              int d3 = plane0[pos0 + 3] - plane0[prev + 3];
              out[outPos + 9] += d3;
              out[outPos + 10] += d3;
              out[outPos + 11] += d3;
              pos0 += 4;
              prev += 4;
              outPos += 12;
            } while (outPos < rowEnd);
            return;
          }
          // Without a transform, only the component 0 slots (every third sample) are rewritten.
          do {
            out[outPos] = plane0[pos0];
            out[outPos + 3] = plane0[pos0 + 1];
            out[outPos + 6] = plane0[pos0 + 2];
            out[outPos + 9] = plane0[pos0 + 3];
            outPos += 12;
            pos0 += 4;
          } while (outPos < rowEnd);
          return;

        case 4:
        {
          // Four components: the three converted channels are adjusted by the component 0 change,
          // and component 3, which is full resolution, is copied fresh.
          int prev = pos0 - components[0].distance;
          do {
            int d0 = plane0[pos0] - plane0[prev];
            out[outPos] += d0;
            out[outPos + 1] += d0;
            out[outPos + 2] += d0;
            out[outPos + 3] = plane3[pos3];
            int d1 = plane0[pos0 + 1] - plane0[prev + 1];
            out[outPos + 4] += d1;
            out[outPos + 5] += d1;
            out[outPos + 6] += d1;
            out[outPos + 7] = plane3[pos3 + 1];
            pos0 += 2;
            prev += 2;
            pos3 += 2;
            outPos += 8;
          } while (outPos < rowEnd);
          return;
        }

        default:
          break;
      }
    }

    // The fused paths do interleaving and conversion in a single loop, for the sampling layouts
    // setupFrame recognised.
    if (upsampleMode != 0)
    {
      int[] crt = crTable;
      int[] cbt = cbTable;

      switch (upsampleMode)
      {
        case 1:
          // Mode 1: component 0 at double horizontal resolution and no transform. Each iteration
          // produces 4 pixels (12 samples), and each chroma sample serves two neighbouring pixels.
          do {
            out[outPos] = plane0[pos0];
            short c1a = plane1[pos1];
            out[outPos + 4] = c1a;
            out[outPos + 1] = c1a;
            short c2a = plane2[pos2];
            out[outPos + 5] = c2a;
            out[outPos + 2] = c2a;
            out[outPos + 3] = plane0[pos0 + 1];
            out[outPos + 6] = plane0[pos0 + 2];
            short c1b = plane1[pos1 + 1];
            out[outPos + 10] = c1b;
            out[outPos + 7] = c1b;
            short c2b = plane2[pos2 + 1];
            out[outPos + 11] = c2b;
            out[outPos + 8] = c2b;
            out[outPos + 9] = plane0[pos0 + 3];
            pos0 += 4;
            pos1 += 2;
            pos2 += 2;
            outPos += 12;
          } while (outPos < rowEnd);
          return;

        // Mode 2: all components at full resolution, converting one pixel of three samples per
        // iteration.
        case 2:
          do {
            short y = plane0[pos0];
            int cb = plane1[pos1];
            int cr = plane2[pos2];
            // Clamp table indices to [0, 2047]
            if ((cb & ~0x7FF) != 0)
            {
              // Out-of-range indices are clamped. For a negative value, ~cb is small and
              // non-negative, so >>> 21 gives 0. For a value above 2047, ~cb is negative, so >>>
              // 21 gives 2047. For example, -3 becomes 0 and 2100 becomes 2047.
              cb = ~cb >>> 21;
            }
            if ((cr & ~0x7FF) != 0)
            {
              cr = ~cr >>> 21;
            }
            int cbTerm = crt[cb];
            int crTerm = cbt[cr];
            // The high halves of both entries are summed and halved by the extra shift.
            int green = cbTerm + crTerm >> 17;
            // The short cast keeps only Y plus the low half of the entry.
            out[outPos] = (short) (y + crTerm);
            out[outPos + 1] = (short) (y - green);
            out[outPos + 2] = (short) (y + cbTerm);
            pos0++;
            pos1++;
            pos2++;
            outPos += 3;
          } while (outPos < rowEnd);
          return;

        // Mode 3: component 0 at double horizontal resolution. One chroma pair and its table
        // lookups serve two pixels.
        case 3:
          do {
            int cb = plane1[pos1];
            int cr = plane2[pos2];
            if ((cb & ~0x7FF) != 0)
            {
              cb = ~cb >>> 21;
            }
            if ((cr & ~0x7FF) != 0)
            {
              cr = ~cr >>> 21;
            }
            int cbTerm = crt[cb];
            int crTerm = cbt[cr];
            int green = cbTerm + crTerm >> 17;
            short y0 = plane0[pos0];
            out[outPos] = (short) (y0 + crTerm);
            out[outPos + 1] = (short) (y0 - green);
            out[outPos + 2] = (short) (y0 + cbTerm);
            short y1 = plane0[pos0 + 1];
            out[outPos + 3] = (short) (y1 + crTerm);
            out[outPos + 4] = (short) (y1 - green);
            out[outPos + 5] = (short) (y1 + cbTerm);
            pos0 += 2;
            pos1++;
            pos2++;
            outPos += 6;
          } while (outPos < rowEnd);
          return;

        // Mode 4: four full-resolution components. Component 0 is negated before the terms are
        // applied, and component 3 passes through unchanged.
        case 4:
          do {
            // Mode 4 uses the colour terms with opposite signs from mode 2.
            int y = -plane0[pos0];
            int cb = plane1[pos1];
            int cr = plane2[pos2];
            if ((cb & ~0x7FF) != 0)
            {
              cb = ~cb >>> 21;
            }
            if ((cr & ~0x7FF) != 0)
            {
              cr = ~cr >>> 21;
            }
            int cbTerm = crt[cb];
            int crTerm = cbt[cr];
            int green = cbTerm + crTerm >> 17;
            out[outPos] = (short) (y - crTerm);
            out[outPos + 1] = (short) (y + green);
            out[outPos + 2] = (short) (y - cbTerm);
            out[outPos + 3] = plane3[pos3];
            pos0++;
            pos1++;
            pos2++;
            pos3++;
            outPos += 4;
          } while (outPos < rowEnd);
          return;

        // Mode 5: like mode 4, but components 0 and 3 are at double horizontal resolution and one
        // chroma pair serves two pixels.
        case 5:
          do {
            int cb = plane1[pos1];
            int cr = plane2[pos2];
            if ((cb & ~0x7FF) != 0)
            {
              cb = ~cb >>> 21;
            }
            if ((cr & ~0x7FF) != 0)
            {
              cr = ~cr >>> 21;
            }
            int cbTerm = crt[cb];
            int crTerm = cbt[cr];
            int green = cbTerm + crTerm >> 17;
            int y0 = -plane0[pos0];
            out[outPos] = (short) (y0 - crTerm);
            out[outPos + 1] = (short) (y0 + green);
            out[outPos + 2] = (short) (y0 - cbTerm);
            out[outPos + 3] = plane3[pos3];
            int y1 = -plane0[pos0 + 1];
            out[outPos + 4] = (short) (y1 - crTerm);
            out[outPos + 5] = (short) (y1 + green);
            out[outPos + 6] = (short) (y1 - cbTerm);
            out[outPos + 7] = plane3[pos3 + 1];
            pos0 += 2;
            pos1++;
            pos2++;
            pos3 += 2;
            outPos += 8;
          } while (outPos < rowEnd);
          return;

        default:
          break;
      }
    }

    // The general path reads each component's horizontal sampling factor to decide how many output
    // pixels one of its samples covers.
    int samp3 = 0;
    int samp2 = 0;
    int samp1 = 0;
    int samp0 = components[0].mode;
    if (numberOfComponents > 1)
    {
      samp1 = components[1].mode;
    }
    if (numberOfComponents > 2)
    {
      samp2 = components[2].mode;
    }
    if (numberOfComponents > 3)
    {
      samp3 = components[3].mode;
    }

    // Interleave the components by horizontal sampling (maxHSampling, component count).
    switch ((maxHSampling << 2) + numberOfComponents - 5)
    {
      // Key values 0, 4, 8 and 12 mean a single component, since the key is maxHSampling * 4 +
      // count - 5. The window line is then already the output line.
      case 0:
      case 4:
      case 8:
      case 12:
        System.arraycopy(plane0, pos0, out, outPos, mcuRowStride);
        return;

      // Keys 1 to 3 mean maxHSampling 1, so every component is at full resolution and the samples
      // are simply interleaved, 4 pixels per iteration.
      case 1:
        do {
          out[outPos] = plane0[pos0];
          out[outPos + 2] = plane0[pos0 + 1];
          out[outPos + 4] = plane0[pos0 + 2];
          out[outPos + 6] = plane0[pos0 + 3];
          pos0 += 4;
          out[outPos + 1] = plane1[pos1];
          out[outPos + 3] = plane1[pos1 + 1];
          out[outPos + 5] = plane1[pos1 + 2];
          out[outPos + 7] = plane1[pos1 + 3];
          pos1 += 4;
          outPos += 8;
        } while (outPos < rowEnd);
        return;

      case 2:
        do {
          out[outPos] = plane0[pos0];
          out[outPos + 3] = plane0[pos0 + 1];
          out[outPos + 6] = plane0[pos0 + 2];
          out[outPos + 9] = plane0[pos0 + 3];
          pos0 += 4;
          out[outPos + 1] = plane1[pos1];
          out[outPos + 4] = plane1[pos1 + 1];
          out[outPos + 7] = plane1[pos1 + 2];
          out[outPos + 10] = plane1[pos1 + 3];
          pos1 += 4;
          out[outPos + 2] = plane2[pos2];
          out[outPos + 5] = plane2[pos2 + 1];
          out[outPos + 8] = plane2[pos2 + 2];
          out[outPos + 11] = plane2[pos2 + 3];
          pos2 += 4;
          outPos += 12;
        } while (outPos < rowEnd);
        return;

      case 3:
        do {
          out[outPos] = plane0[pos0];
          out[outPos + 4] = plane0[pos0 + 1];
          out[outPos + 8] = plane0[pos0 + 2];
          out[outPos + 12] = plane0[pos0 + 3];
          pos0 += 4;
          out[outPos + 1] = plane1[pos1];
          out[outPos + 5] = plane1[pos1 + 1];
          out[outPos + 9] = plane1[pos1 + 2];
          out[outPos + 13] = plane1[pos1 + 3];
          pos1 += 4;
          out[outPos + 2] = plane2[pos2];
          out[outPos + 6] = plane2[pos2 + 1];
          out[outPos + 10] = plane2[pos2 + 2];
          out[outPos + 14] = plane2[pos2 + 3];
          pos2 += 4;
          out[outPos + 3] = plane3[pos3];
          out[outPos + 7] = plane3[pos3 + 1];
          out[outPos + 11] = plane3[pos3 + 2];
          out[outPos + 15] = plane3[pos3 + 3];
          pos3 += 4;
          outPos += 16;
        } while (outPos < rowEnd);
        return;

      // Keys 5 to 7 mean maxHSampling 2. A component at factor 2 advances 2 and supplies two
      // samples; one at factor 1 advances 1 and repeats the same sample for both pixels.
      case 5:
        do {
          out[outPos] = plane0[pos0];
          pos0 += samp0;
          out[outPos + 1] = plane1[pos1];
          pos1 += samp1;
          out[outPos + 2] = plane0[pos0 - 1];
          out[outPos + 3] = plane1[pos1 - 1];
          outPos += 4;
        } while (outPos < rowEnd);
        return;

      case 6:
        do {
          out[outPos] = plane0[pos0];
          pos0 += samp0;
          out[outPos + 1] = plane1[pos1];
          pos1 += samp1;
          out[outPos + 2] = plane2[pos2];
          pos2 += samp2;
          out[outPos + 3] = plane0[pos0 - 1];
          out[outPos + 4] = plane1[pos1 - 1];
          out[outPos + 5] = plane2[pos2 - 1];
          outPos += 6;
        } while (outPos < rowEnd);
        break;

      case 7:
        do {
          out[outPos] = plane0[pos0];
          pos0 += samp0;
          out[outPos + 1] = plane1[pos1];
          pos1 += samp1;
          out[outPos + 2] = plane2[pos2];
          pos2 += samp2;
          out[outPos + 3] = plane3[pos3];
          pos3 += samp3;
          out[outPos + 4] = plane0[pos0 - 1];
          out[outPos + 5] = plane1[pos1 - 1];
          out[outPos + 6] = plane2[pos2 - 1];
          out[outPos + 7] = plane3[pos3 - 1];
          outPos += 8;
        } while (outPos < rowEnd);
        break;

      // Keys 9 to 11 mean maxHSampling 3, producing 3 pixels per iteration. A component at factor
      // 1 repeats its sample, one at factor 3 supplies three, and one at factor 2 supplies the
      // outer two.
      case 9:
      case 10:
      case 11:
        do {
          short c0a = out[outPos++] = plane0[pos0++];
          short c0b;
          short c0c;
          switch (samp0)
          {
            case 1:
              c0b = c0a;
              c0c = c0a;
              break;
            case 3:
              c0b = plane0[pos0++];
              c0c = plane0[pos0++];
              break;
            default:
              c0c = plane0[pos0++];
              // The middle pixel of a factor-2 component is the rounded average of its neighbours:
              // samples 10 and 13 give (24) >> 1 = 12.
              c0b = (short) (c0a + c0c + 1 >> 1);
              break;
          }

          short c1a = out[outPos++] = plane1[pos1++];
          short c1b;
          short c1c;
          switch (samp1)
          {
            case 1:
              c1b = c1a;
              c1c = c1a;
              break;
            case 3:
              c1b = plane1[pos1++];
              c1c = plane1[pos1++];
              break;
            default:
              c1c = plane1[pos1++];
              c1b = (short) (c1a + c1c + 1 >> 1);
              break;
          }

          if (numberOfComponents >= 3)
          {
            short c2a = out[outPos++] = plane2[pos2++];
            short c2b;
            short c2c;
            switch (samp2)
            {
              case 1:
                c2b = c2a;
                c2c = c2a;
                break;
              case 3:
                c2b = plane2[pos2++];
                c2c = plane2[pos2++];
                break;
              default:
                c2c = plane2[pos2++];
                c2b = (short) (c2a + c2c + 1 >> 1);
                break;
            }

            if (numberOfComponents >= 4)
            {
              short c3a = out[outPos++] = plane3[pos3++];
              short c3b;
              short c3c;
              switch (samp3)
              {
                case 1:
                  c3b = c3a;
                  c3c = c3a;
                  break;
                case 3:
                  c3b = plane3[pos3++];
                  c3c = plane3[pos3++];
                  break;
                default:
                  c3c = plane3[pos3++];
                  c3b = (short) (c3a + c3c + 1 >> 1);
                  break;
              }

              out[outPos] = c0b;
              out[outPos + 1] = c1b;
              out[outPos + 2] = c2b;
              out[outPos + 3] = c3b;
              out[outPos + 4] = c0c;
              out[outPos + 5] = c1c;
              out[outPos + 6] = c2c;
              out[outPos + 7] = c3c;
              outPos += 8;
            }
            else
            {
              out[outPos] = c0b;
              out[outPos + 1] = c1b;
              out[outPos + 2] = c2b;
              out[outPos + 3] = c0c;
              out[outPos + 4] = c1c;
              out[outPos + 5] = c2c;
              outPos += 6;
            }
          }
          else
          {
            out[outPos] = c0b;
            out[outPos + 1] = c1b;
            out[outPos + 2] = c0c;
            out[outPos + 3] = c1c;
            outPos += 4;
          }
        } while (outPos < rowEnd);
        break;

      // Keys 13 to 15 mean maxHSampling 4, producing 4 pixels per iteration. A factor of 2 yields
      // a, a, c, c; a factor of 3 yields a, b, b, d; a factor of 4 yields four distinct samples;
      // and a factor of 1 repeats one sample.
      case 13:
      case 14:
      case 15:
        do {
          short c0a = out[outPos++] = plane0[pos0++];
          short c0b;
          short c0c;
          short c0d;
          switch (samp0)
          {
            // At factor 2, c and d both take the second sample, so each sample covers two pixels.
            case 2:
              c0b = c0a;
              c0d = c0c = plane0[pos0++];
              break;
            // At factor 3, the middle sample is used twice, which stretches three samples over
            // four pixels.
            case 3:
              c0c = c0b = plane0[pos0++];
              c0d = plane0[pos0++];
              break;
            case 4:
              c0b = plane0[pos0++];
              c0c = plane0[pos0++];
              c0d = plane0[pos0++];
              break;
            default:
              c0b = c0a;
              c0c = c0a;
              c0d = c0a;
              break;
          }

          short c1a = out[outPos++] = plane1[pos1++];
          short c1b;
          short c1c;
          short c1d;
          switch (samp1)
          {
            case 2:
              c1b = c1a;
              c1d = c1c = plane1[pos1++];
              break;
            case 3:
              c1c = c1b = plane1[pos1++];
              c1d = plane1[pos1++];
              break;
            case 4:
              c1b = plane1[pos1++];
              c1c = plane1[pos1++];
              c1d = plane1[pos1++];
              break;
            default:
              c1b = c1a;
              c1c = c1a;
              c1d = c1a;
              break;
          }

          if (numberOfComponents >= 3)
          {
            short c2a = out[outPos++] = plane2[pos2++];
            short c2b;
            short c2c;
            short c2d;
            switch (samp2)
            {
              case 2:
                c2b = c2a;
                c2d = c2c = plane2[pos2++];
                break;
              case 3:
                c2c = c2b = plane2[pos2++];
                c2d = plane2[pos2++];
                break;
              case 4:
                c2b = plane2[pos2++];
                c2c = plane2[pos2++];
                c2d = plane2[pos2++];
                break;
              default:
                c2b = c2a;
                c2c = c2a;
                c2d = c2a;
                break;
            }

            if (numberOfComponents >= 4)
            {
              short c3a = out[outPos++] = plane3[pos3++];
              short c3b;
              short c3c;
              short c3d;
              switch (samp3)
              {
                case 2:
                  c3b = c3a;
                  c3d = c3c = plane3[pos3++];
                  break;
                case 3:
                  c3c = c3b = plane3[pos3++];
                  c3d = plane3[pos3++];
                  break;
                case 4:
                  c3b = plane3[pos3++];
                  c3c = plane3[pos3++];
                  c3d = plane3[pos3++];
                  break;
                default:
                  c3b = c3a;
                  c3c = c3a;
                  c3d = c3a;
                  break;
              }

              out[outPos] = c0b;
              out[outPos + 1] = c1b;
              out[outPos + 2] = c2b;
              out[outPos + 3] = c3b;
              out[outPos + 4] = c0c;
              out[outPos + 5] = c1c;
              out[outPos + 6] = c2c;
              out[outPos + 7] = c3c;
              out[outPos + 8] = c0d;
              out[outPos + 9] = c1d;
              out[outPos + 10] = c2d;
              out[outPos + 11] = c3d;
              outPos += 12;
            }
            else
            {
              out[outPos] = c0b;
              out[outPos + 1] = c1b;
              out[outPos + 2] = c2b;
              out[outPos + 3] = c0c;
              out[outPos + 4] = c1c;
              out[outPos + 5] = c2c;
              out[outPos + 6] = c0d;
              out[outPos + 7] = c1d;
              out[outPos + 8] = c2d;
              outPos += 9;
            }
          }
          else
          {
            out[outPos] = c0b;
            out[outPos + 1] = c1b;
            out[outPos + 2] = c0c;
            out[outPos + 3] = c1c;
            out[outPos + 4] = c0d;
            out[outPos + 5] = c1d;
            outPos += 6;
          }
        } while (outPos < rowEnd);
        break;

      default:
        break;
    }

    // The general path converts colour in place over the already interleaved line, using the same
    // table scheme as the fused paths.
    if (colorTransform != 0)
    {
      int[] crt = crTable;
      int[] cbt = cbTable;
      int p = 0;
      switch (colorTransform)
      {
        // Transform 1 works on 3-sample pixels.
        case 1:
          do {
            short y = out[p];
            int cb = out[p + 1];
            int cr = out[p + 2];
            if ((cb & ~0x7FF) != 0)
            {
              cb = ~cb >>> 21;
            }
            if ((cr & ~0x7FF) != 0)
            {
              cr = ~cr >>> 21;
            }
            int cbTerm = crt[cb];
            int crTerm = cbt[cr];
            int green = cbTerm + crTerm >> 17;
            out[p] = (short) (y + crTerm);
            out[p + 1] = (short) (y - green);
            out[p + 2] = (short) (y + cbTerm);
            p += 3;
          } while (p < rowEnd);
          break;

        // Transform 2 works on 4-sample pixels. The first sample is negated, as in the fused
        // four-component paths, and the fourth sample is left untouched.
        case 2:
          do {
            int y = -out[p];
            int cb = out[p + 1];
            int cr = out[p + 2];
            if ((cb & ~0x7FF) != 0)
            {
              cb = ~cb >>> 21;
            }
            if ((cr & ~0x7FF) != 0)
            {
              cr = ~cr >>> 21;
            }
            int cbTerm = crt[cb];
            int crTerm = cbt[cr];
            int green = cbTerm + crTerm >> 17;
            out[p] = (short) (y - crTerm);
            out[p + 1] = (short) (y + green);
            out[p + 2] = (short) (y - cbTerm);
            p += 4;
          } while (p < rowEnd);
          break;

        default:
          break;
      }
    }
  }
}
