/*
 * Produces seed bytes by hashing seed material from RandomWrappers.nextSeed together with timing
 * jitter. generateSeed splits each request into 32-byte chunks, and mixJitter builds every chunk
 * with a fresh Sha256Digest. collectJitter supplies the jitter: it starts five JitterWorker tasks
 * on the instance's cached thread pool, and they keep adding different steps to one shared
 * AtomicLong. It then sleeps and samples that counter against System.nanoTime. The nested
 * Sha256Digest computes SHA-256 over the gathered bytes.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

final class TimingEntropySource implements EntropySource
{
  /**
   * There is one pool per instance, and its threads are reused across calls; the worker tasks are
   * cancelled after every collection.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();
  /**
   * First sleep in milliseconds before sampling begins, and also the starting per-sample delay.
   */
  private static final long INITIAL_DELAY_MS = 2L;
  /**
   * Minimum counter advance required between two samples; below it the delay keeps growing.
   */
  private static final long JITTER_THRESHOLD = 239L;
  /**
   * Per-worker increments; the five entries match the five futures created in collectJitter.
   */
  private static final int[] THREAD_WEIGHTS = { 1, 3, 5, 7, 11 };
  
  public TimingEntropySource() {}
  
  public byte[] generateSeed(int length)
  {
    // Worked example: length 70 yields two full 32-byte chunks at offsets 0 and 32, then a 6-byte
    // tail taken from a fresh 32-byte digest. Length 0 skips both branches and returns an empty
    // array.
    byte[] seed = new byte[length];
    try
    {
      int offset = 0;
      int remaining = length;
      // The comparison is strictly greater, so a request of exactly 32 goes to the tail branch,
      // which still copies all 32 digest bytes.
      while (remaining > Sha256Digest.DIGEST_LENGTH)
      {
        byte[] block = new byte[Sha256Digest.DIGEST_LENGTH];
        // Each full chunk samples 32 jitter bytes, one per output byte.
        mixJitter(block, Sha256Digest.DIGEST_LENGTH);
        System.arraycopy(block, 0, seed, offset, Sha256Digest.DIGEST_LENGTH);
        // Each temporary buffer is wiped once copied, so digest output does not linger outside
        // seed.
        SecureArrays.WIPER.wipe(block);
        offset += Sha256Digest.DIGEST_LENGTH;
        remaining -= Sha256Digest.DIGEST_LENGTH;
      }
      if (remaining > 0)
      {
        byte[] tail = new byte[Sha256Digest.DIGEST_LENGTH];
        // The tail needs a 32-byte buffer because digest always writes 32 bytes, but only
        // remaining jitter bytes are sampled.
        mixJitter(tail, remaining);
        System.arraycopy(tail, 0, seed, offset, remaining);
        SecureArrays.WIPER.wipe(tail);
      }
    }
    catch (InterruptedException e)
    {
      // An interrupted sleep abandons the whole request, returning null rather than a partially
      // filled seed.
      return null;
    }
    return seed;
  }
  
  // Hashes seed material and jitterBytes samples of timing jitter into a 32-byte digest at output[0].
  private void mixJitter(byte[] output, int jitterBytes)
    throws InterruptedException
  {
    Sha256Digest digest = new Sha256Digest();
    // The digest input is the seed material followed by the jitter bytes, and each buffer is wiped
    // right after it is hashed.
    byte[] material = RandomWrappers.nextSeed();
    digest.update(material, 0, material.length);
    SecureArrays.WIPER.wipe(material);
    material = collectJitter(jitterBytes);
    digest.update(material, 0, material.length);
    SecureArrays.WIPER.wipe(material);
    // digest also resets the hasher's state, although this instance is discarded afterwards.
    digest.digest(output, 0);
  }
  
  // Samples a counter advanced by busy worker threads, one byte per sleep until it has moved far enough.
  private byte[] collectJitter(int count)
    throws InterruptedException
  {
    byte[] jitter = new byte[count];
    Future[] futures = new Future[5];
    try
    {
      // The counter starts at the current nanoTime, so sampled values are not small offsets from
      // zero.
      AtomicLong counter = new AtomicLong(System.nanoTime());
      for (int i = 0; i < futures.length; i++) {
        // Each worker adds its own step (1, 3, 5, 7 or 11) in a yielding loop, so how far the
        // counter moves depends on thread scheduling.
        futures[i] = this.executor.submit(new JitterWorker(THREAD_WEIGHTS[i], counter));
      }
      long delay = INITIAL_DELAY_MS;
      // Gives the workers time to start before the first sample.
      Thread.sleep(INITIAL_DELAY_MS);
      for (int j = 0; j < count; j++)
      {
        long start = counter.get();
        Thread.sleep(delay);
        // The delay doubles plus one each time (2, 5, 11, 23 ms) until the counter has moved at
        // least 239 since the sample started. The grown delay carries over to later samples.
        while (counter.get() - start < JITTER_THRESHOLD)
        {
          delay = 2L * delay + 1L;
          Thread.sleep(delay);
        }
        // Keeps only the low 8 bits of the counter XOR the current nanoTime.
        jitter[j] = ((byte)(int)(counter.get() ^ System.nanoTime()));
      }
    }
    finally
    {
      // Runs even when a sleep is interrupted. cancel(true) interrupts each worker, which ends its
      // loop because run checks Thread.interrupted.
      for (Future future : futures) {
        if (future != null) {
          future.cancel(true);
        }
      }
    }
    return jitter;
  }
  
  /**
   * Busy loop that adds step to the shared counter and yields, until its thread is interrupted.
   */
  static final class JitterWorker
    implements Runnable
  {
    private final AtomicLong counter;
    private final int step;
    
    JitterWorker(int step, AtomicLong counter)
    {
      this.step = step;
      this.counter = counter;
    }
    
    public void run()
    {
      while (!Thread.interrupted())
      {
        this.counter.addAndGet(this.step);
        Thread.yield();
      }
    }
  }
  
  /**
   * Self-contained SHA-256 hasher. update buffers partial 64-byte blocks and compresses full ones.
   * digest pads the message, writes 32 big-endian bytes and resets, so the object can be reused
   * for a new message.
   */
  static final class Sha256Digest
  {
    /**
     * Processed byte count, converted to bits only in digest: index 1 is the low word, and index 0
     * takes a carry whenever index 1 ends up below the amount just added.
     */
    private final long[] bitCount = new long[2];
    /**
     * Bytes waiting in buffer, 0 to 63 between calls.
     */
    private int bufferLength;
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    private int hashF;
    private int hashG;
    private int hashH;
    /**
     * Starting hash values, which resetState restores.
     */
    private static final int INIT_A = 1779033703;
    private static final int INIT_B = -1150833019;
    private static final int INIT_C = 1013904242;
    private static final int INIT_D = -1521486534;
    private static final int INIT_E = 1359893119;
    private static final int INIT_F = -1694144372;
    private static final int INIT_G = 528734635;
    private static final int INIT_H = 1541459225;
    static final int DIGEST_LENGTH = 32;
    private static final int BLOCK_SIZE = 64;
    /**
     * Padding needs at least 9 bytes, the 0x80 marker plus 8 length bytes, so with 8 or fewer
     * bytes left in the block a whole extra block is added.
     */
    private static final int PAD_THRESHOLD = 8;
    private static final int WORD_BYTES = 64;
    private static final int BLOCK_BYTES_MASK = 64;
    private static final int BLOCK_BYTES = 64;
    /**
     * Message schedule of 64 words, rebuilt by every compress call.
     */
    private final int[] schedule = new int[64];
    private final byte[] buffer = new byte[BLOCK_SIZE];
    /**
     * 64 round constants, indexed by the round number in compress.
     */
    private static final int[] ROUND_CONSTANTS = { 1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998 };
    
    Sha256Digest()
    {
      resetState();
    }
    
    private void resetState()
    {
      this.bitCount[0] = 0L;
      this.bitCount[1] = 0L;
      this.bufferLength = 0;
      this.hashA = INIT_A;
      this.hashB = INIT_B;
      this.hashC = INIT_C;
      this.hashD = INIT_D;
      this.hashE = INIT_E;
      this.hashF = INIT_F;
      this.hashG = INIT_G;
      this.hashH = INIT_H;
    }
    
    /**
     * Copies input into block at the current fill level. When the block fills it is compressed and
     * counted, longer input is consumed in whole blocks passed through block, and any remainder is
     * left at the start of block. mask must equal blockSize-1. Example: with 50 buffered and 30
     * arriving, 14 bytes complete the block, it is compressed, and the other 16 start the next
     * block, so bufferLength becomes 16.
     */
    private void absorbBlock(byte[] input, int offset, int length, int mask, int blockSize, byte[] block)
    {
      if (length == 0) {
        return;
      }
      int used = this.bufferLength & mask;
      int remaining = length;
      // The input fits in the current block: it stays buffered, or, if it exactly fills the block,
      // the block is compressed and the fill resets to 0.
      if (remaining <= blockSize - used)
      {
        System.arraycopy(input, offset, block, used, remaining);
        this.bufferLength += remaining;
        if ((this.bufferLength & mask) == 0)
        {
          compress(block, 0);
          this.bitCount[1] += blockSize;
          // Carries into the high word if adding to the low word wrapped it.
          if (this.bitCount[1] < blockSize)
          {
            this.bitCount[0] += 1L;
          }
          this.bufferLength = 0;
        }
      }
      else
      {
        System.arraycopy(input, offset, block, used, blockSize - used);
        int position = offset + (blockSize - used);
        compress(block, 0);
        this.bitCount[1] += blockSize;
        if (this.bitCount[1] < blockSize)
        {
          this.bitCount[0] += 1L;
        }
        remaining -= blockSize - used;
        while (remaining >= blockSize)
        {
          System.arraycopy(input, position, block, 0, blockSize);
          compress(block, 0);
          this.bitCount[1] += blockSize;
          if (this.bitCount[1] < blockSize)
          {
            this.bitCount[0] += 1L;
          }
          remaining -= blockSize;
          position += blockSize;
        }
        if (remaining > 0) {
          System.arraycopy(input, position, block, 0, remaining);
        }
        this.bufferLength = remaining;
      }
    }
    
    public void update(byte[] input, int offset, int length)
    {
      absorbBlock(input, offset, length, 63, BLOCK_SIZE, this.buffer);
    }
    
    public int digest(byte[] output, int offset)
    {
      int[] lengthWords = new int[2];
      // The buffer is larger than any padLength, whose maximum is 72 (at 56 buffered bytes).
      byte[] padding = new byte[144];
      // Example: 10 buffered bytes give padLength 54, so 10 + 54 ends exactly on one block. 60
      // buffered bytes give 4, which is raised to 68, so 60 + 68 = 128 ends after two blocks.
      int padLength = BLOCK_SIZE - (this.bufferLength & 0x3F);
      if (padLength <= PAD_THRESHOLD) {
        padLength += BLOCK_SIZE;
      }
      padding[0] = Byte.MIN_VALUE;
      for (int i = 1; i < padLength - 7; i++) {
        padding[i] = 0;
      }
      // The total must be captured here, before update(padding) below changes the counters again.
      this.bitCount[1] += this.bufferLength;
      if (this.bitCount[1] < this.bufferLength)
      {
        this.bitCount[0] += 1L;
      }
      // Splits the byte count times 8 into two big-endian 32-bit words; the high word takes the
      // bits shifted out of the low word.
      lengthWords[0] = ((int)(this.bitCount[0] << 3 | this.bitCount[1] >>> 29));
      lengthWords[1] = ((int)(this.bitCount[1] << 3));
      padding[(padLength - 8)] = ((byte)(lengthWords[0] >>> 24));
      padding[(padLength - 7)] = ((byte)(lengthWords[0] >>> 16));
      padding[(padLength - 6)] = ((byte)(lengthWords[0] >>> 8));
      padding[(padLength - 5)] = ((byte)lengthWords[0]);
      padding[(padLength - 4)] = ((byte)(lengthWords[1] >>> 24));
      padding[(padLength - 3)] = ((byte)(lengthWords[1] >>> 16));
      padding[(padLength - 2)] = ((byte)(lengthWords[1] >>> 8));
      padding[(padLength - 1)] = ((byte)lengthWords[1]);
      // Passing the padding through update compresses the final one or two blocks and leaves
      // bufferLength at 0.
      update(padding, 0, padLength);
      writeDigest(output, offset);
      // Resets the state so the same instance can hash a new message.
      resetState();
      return DIGEST_LENGTH;
    }
    
    // SHA-256 compression of one 64-byte block, eight rounds per loop pass.
    private void compress(byte[] block, int offset)
    {
      // Loads 16 big-endian words from block, then extends them to 64 schedule words from earlier
      // entries.
      int w = 0;
      while (w < 16) {
        this.schedule[(w++)] = (block[(offset++)] & 0xFF) << 24 | (block[(offset++)] & 0xFF) << 16 | (block[(offset++)] & 0xFF) << 8 | block[(offset++)] & 0xFF;
      }
      for (int t = 0; t < 48; t++)
      {
        int s1 = this.schedule[(t + 14)];
        int s0 = this.schedule[(t + 1)];
        this.schedule[(t + 16)] = ((s1 >>> 17 | s1 << 15) ^ (s1 >>> 19 | s1 << 13) ^ s1 >>> 10) + this.schedule[(t + 9)] + ((s0 >>> 7 | s0 << 25) ^ (s0 >>> 18 | s0 << 14) ^ s0 >>> 3) + this.schedule[t];
      }
      int a = this.hashA;
      int b = this.hashB;
      int c = this.hashC;
      int d = this.hashD;
      int e = this.hashE;
      int f = this.hashF;
      int g = this.hashG;
      int h = this.hashH;
      // bc and the x values carry the previous round's a^b, so the majority function is computed
      // as b ^ ((a^b) & (b^c)), reusing that XOR instead of recomputing it.
      int bc = b ^ c;
      int round = 0;
      // The working variables are rotated by renaming rather than shifting, so after each pass
      // a..h are back in their original roles.
      while (round < 64)
      {
        // The choice function is written as (e & (f ^ g)) ^ g, which equals (e & f) | (~e & g).
        int t0 = h + (((e >>> 6 | e << 26) ^ (e >>> 11 | e << 21) ^ (e >>> 25 | e << 7)) + (e & (f ^ g) ^ g) + ROUND_CONSTANTS[round] + this.schedule[round]);
        round++;
        int e1 = d + t0;
        int x0 = a ^ b;
        int a1 = t0 + (((a >>> 2 | a << 30) ^ (a >>> 13 | a << 19) ^ (a >>> 22 | a << 10)) + (b ^ x0 & bc));
        int t1 = g + (((e1 >>> 6 | e1 << 26) ^ (e1 >>> 11 | e1 << 21) ^ (e1 >>> 25 | e1 << 7)) + (e1 & (e ^ f) ^ f) + ROUND_CONSTANTS[round] + this.schedule[round]);
        round++;
        int e2 = c + t1;
        int x1 = a1 ^ a;
        int a2 = t1 + (((a1 >>> 2 | a1 << 30) ^ (a1 >>> 13 | a1 << 19) ^ (a1 >>> 22 | a1 << 10)) + (a ^ x1 & x0));
        int t2 = f + (((e2 >>> 6 | e2 << 26) ^ (e2 >>> 11 | e2 << 21) ^ (e2 >>> 25 | e2 << 7)) + (e2 & (e1 ^ e) ^ e) + ROUND_CONSTANTS[round] + this.schedule[round]);
        round++;
        int e3 = b + t2;
        int x2 = a2 ^ a1;
        int a3 = t2 + (((a2 >>> 2 | a2 << 30) ^ (a2 >>> 13 | a2 << 19) ^ (a2 >>> 22 | a2 << 10)) + (a1 ^ x2 & x1));
        int t3 = e + (((e3 >>> 6 | e3 << 26) ^ (e3 >>> 11 | e3 << 21) ^ (e3 >>> 25 | e3 << 7)) + (e3 & (e2 ^ e1) ^ e1) + ROUND_CONSTANTS[round] + this.schedule[round]);
        round++;
        int e4 = a + t3;
        int x3 = a3 ^ a2;
        int a4 = t3 + (((a3 >>> 2 | a3 << 30) ^ (a3 >>> 13 | a3 << 19) ^ (a3 >>> 22 | a3 << 10)) + (a2 ^ x3 & x2));
        int t4 = e1 + (((e4 >>> 6 | e4 << 26) ^ (e4 >>> 11 | e4 << 21) ^ (e4 >>> 25 | e4 << 7)) + (e4 & (e3 ^ e2) ^ e2) + ROUND_CONSTANTS[round] + this.schedule[round]);
        round++;
        h = a1 + t4;
        int x4 = a4 ^ a3;
        d = t4 + (((a4 >>> 2 | a4 << 30) ^ (a4 >>> 13 | a4 << 19) ^ (a4 >>> 22 | a4 << 10)) + (a3 ^ x4 & x3));
        int t5 = e2 + (((h >>> 6 | h << 26) ^ (h >>> 11 | h << 21) ^ (h >>> 25 | h << 7)) + (h & (e4 ^ e3) ^ e3) + ROUND_CONSTANTS[round] + this.schedule[round]);
        round++;
        g = a2 + t5;
        int x5 = d ^ a4;
        c = t5 + (((d >>> 2 | d << 30) ^ (d >>> 13 | d << 19) ^ (d >>> 22 | d << 10)) + (a4 ^ x5 & x4));
        int t6 = e3 + (((g >>> 6 | g << 26) ^ (g >>> 11 | g << 21) ^ (g >>> 25 | g << 7)) + (g & (h ^ e4) ^ e4) + ROUND_CONSTANTS[round] + this.schedule[round]);
        round++;
        f = a3 + t6;
        int x6 = c ^ d;
        b = t6 + (((c >>> 2 | c << 30) ^ (c >>> 13 | c << 19) ^ (c >>> 22 | c << 10)) + (d ^ x6 & x5));
        int t7 = e4 + (((f >>> 6 | f << 26) ^ (f >>> 11 | f << 21) ^ (f >>> 25 | f << 7)) + (f & (g ^ h) ^ h) + ROUND_CONSTANTS[round] + this.schedule[round]);
        round++;
        e = a4 + t7;
        bc = b ^ c;
        a = t7 + (((b >>> 2 | b << 30) ^ (b >>> 13 | b << 19) ^ (b >>> 22 | b << 10)) + (c ^ bc & x6));
      }
      // Adds the working variables into the chaining state modulo 2^32, through int overflow.
      this.hashA += a;
      this.hashB += b;
      this.hashC += c;
      this.hashD += d;
      this.hashE += e;
      this.hashF += f;
      this.hashG += g;
      this.hashH += h;
    }
    
    /**
     * Writes hashA through hashH as 32 big-endian bytes starting at offset, so output needs 32
     * bytes of room.
     */
    private void writeDigest(byte[] output, int offset)
    {
      output[(offset++)] = ((byte)(this.hashA >>> 24));
      output[(offset++)] = ((byte)(this.hashA >>> 16));
      output[(offset++)] = ((byte)(this.hashA >>> 8));
      output[(offset++)] = ((byte)this.hashA);
      output[(offset++)] = ((byte)(this.hashB >>> 24));
      output[(offset++)] = ((byte)(this.hashB >>> 16));
      output[(offset++)] = ((byte)(this.hashB >>> 8));
      output[(offset++)] = ((byte)this.hashB);
      output[(offset++)] = ((byte)(this.hashC >>> 24));
      output[(offset++)] = ((byte)(this.hashC >>> 16));
      output[(offset++)] = ((byte)(this.hashC >>> 8));
      output[(offset++)] = ((byte)this.hashC);
      output[(offset++)] = ((byte)(this.hashD >>> 24));
      output[(offset++)] = ((byte)(this.hashD >>> 16));
      output[(offset++)] = ((byte)(this.hashD >>> 8));
      output[(offset++)] = ((byte)this.hashD);
      output[(offset++)] = ((byte)(this.hashE >>> 24));
      output[(offset++)] = ((byte)(this.hashE >>> 16));
      output[(offset++)] = ((byte)(this.hashE >>> 8));
      output[(offset++)] = ((byte)this.hashE);
      output[(offset++)] = ((byte)(this.hashF >>> 24));
      output[(offset++)] = ((byte)(this.hashF >>> 16));
      output[(offset++)] = ((byte)(this.hashF >>> 8));
      output[(offset++)] = ((byte)this.hashF);
      output[(offset++)] = ((byte)(this.hashG >>> 24));
      output[(offset++)] = ((byte)(this.hashG >>> 16));
      output[(offset++)] = ((byte)(this.hashG >>> 8));
      output[(offset++)] = ((byte)this.hashG);
      output[(offset++)] = ((byte)(this.hashH >>> 24));
      output[(offset++)] = ((byte)(this.hashH >>> 16));
      output[(offset++)] = ((byte)(this.hashH >>> 8));
      output[offset] = ((byte)this.hashH);
    }
  }
}
