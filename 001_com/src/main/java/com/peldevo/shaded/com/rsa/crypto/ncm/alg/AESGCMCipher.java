/*
 * Implements AES in GCM mode on top of a native cipher. initNativeCipher takes the tag length, the
 * declared authenticated-data length and an optional 12-byte raw IV, either from a packed IV (1
 * byte, then 8 bytes, then the raw IV) or from named parameters. getAlgorithmParams writes that
 * same packed layout back out. f holds how much authenticated data is still owed: the leading
 * bytes given to update count toward it first, and updateAAD draws on it as well. When encrypting,
 * doFinal appends the native tag. When decrypting, update holds back the last a bytes in x, and
 * doFinal passes them to the native layer as the expected tag before the final check.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.SecretKeyImpl;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class AESGCMCipher extends AesCipher {
   private static final int RAW_IV_LENGTH = 12;
   private static final int MIN_TAG_RANGE_LENGTH = 12;
   private static final int MAX_TAG_LENGTH = 16;
   private static final long MAX_AUTH_DATA_LENGTH = 2305843009213693951L;
   private static final int FULL_IV_HEADER_LENGTH = 9;
   /**
    * a is the tag length: 16 at construction; after a successful init it is 4, 8 or 12 to 16, and
    * always 16 when decrypting.
    */
   int a;
   /**
    * b keeps the raw IV as given, or null, for getAlgorithmParams.
    */
   byte[] b;
   /**
    * x holds, while decrypting, the most recent bytes not yet released, at most a of them; it is
    * sized for the largest tag.
    */
   private byte[] x;
   /**
    * d is the count of valid bytes at the front of x.
    */
   int d;
   /**
    * e is the declared authenticated-data length, and f is the part of it still owed.
    */
   long e;
   long f;

   public AESGCMCipher(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl cm, String transformation, AbstractModeCipher.Mode mode, int keyLen, AbstractModeCipher.Padding padding, AbstractSymmCipher.PbeScheme pbeScheme, String alternativeTransformation, int strength) {
      super(cm, transformation, mode, keyLen, padding, pbeScheme, alternativeTransformation, strength);
      this.a = 16;
      this.x = new byte[MAX_TAG_LENGTH];
   }

   void initNativeCipher(SecretKeyImpl key, AlgInputParams algParams, byte[] iv) {
      if(this.b != null) {
         Arrays.fill(this.b, (byte)0);
         this.b = null;
      }

      this.a = 0;
      // Clearing x and d drops any bytes held back from an earlier decryption.
      Arrays.fill(this.x, (byte)0);
      this.d = 0;
      this.e = 0L;
      this.f = 0L;
      byte[] rawIv;
      if(iv != null) {
         // full IV: tag length (1 byte), auth data length (8), then the optional raw IV
         ByteBuffer superIv = ByteBuffer.wrap(iv);
         // Only the 9-byte header is required; any bytes after it form the raw IV, which must then
         // be 12 bytes, giving 21 in all.
         if(superIv.remaining() < FULL_IV_HEADER_LENGTH) {
            throw new InvalidAlgorithmParameterException("Full IV must contain at least 9 bytes.");
         }

         // The tag length is read as a signed byte, so a value above 127 becomes negative and
         // fails the tag-length check.
         this.a = superIv.get();
         this.e = superIv.getLong();
         rawIv = null;
         if(superIv.hasRemaining()) {
            rawIv = new byte[superIv.remaining()];
            superIv.get(rawIv);
         }
      } else {
         // Without a packed IV, macLen defaults to 16, authDataLen to 0 and rawIv to null.
         this.a = AlgParamUtil.getIntParam(algParams, "macLen", 16);
         this.e = AlgParamUtil.getLongParam(algParams, "authDataLen", 0L);
         rawIv = AlgParamUtil.getBytesParamCopy(algParams, "rawIv", (byte[])null);
      }

      // Tag length must be 4, 8 or 12 to 16. A raw IV, if given, must be 12 bytes. When
      // decrypting, only a 16-byte tag is accepted.
      if(this.a != 4 && this.a != 8 && (this.a < MIN_TAG_RANGE_LENGTH || this.a > MAX_TAG_LENGTH)) {
         throw new InvalidAlgorithmParameterException("Allowable authentication tag length is 4, 8 or between 12 and 16");
      } else if(this.e > MAX_AUTH_DATA_LENGTH) {
         throw new InvalidAlgorithmParameterException("The authentication data length must be (2^61 - 1) or less.");
      } else if(rawIv != null && rawIv.length != RAW_IV_LENGTH) {
         throw new InvalidAlgorithmParameterException("CCME currently requires that the IV length is 12");
      } else if(!this.encrypting && this.a != 16) {
         throw new InvalidAlgorithmParameterException("CCME currently requires that the tag length is 16 for decrypt");
      } else {
         this.b = rawIv;
         // At the start of a message, all of the declared authenticated data is still owed.
         this.f = this.e;
         super.initNativeCipher(key, algParams, rawIv);
      }
   }

   /**
    * Rebuilds the full IV layout read by initNativeCipher. A 16-byte tag, auth length 5 and a
    * 12-byte IV give 21 bytes.
    */
   public AlgorithmParams getAlgorithmParams() {
      if(this.b == null) {
         throw new IllegalStateException("IV not set");
      } else {
         ByteBuffer ivBuf = ByteBuffer.allocate(FULL_IV_HEADER_LENGTH + this.b.length);
         ivBuf.put((byte)this.a);
         ivBuf.putLong(this.e);
         ivBuf.put(this.b);
         AlgInputParams algParams = new AlgInputParamsImpl(this.cryptoModule);
         algParams.set("iv", ivBuf.array());
         return algParams;
      }
   }

   public int getOutputSize(int inputLen) {
      if(inputLen < 0) {
         throw new IllegalArgumentException("inputLen parameter is negative");
      } else {
         // When decrypting, the input length is returned, which is at least the output, since the
         // last a bytes are held back.
         return this.encrypting?inputLen + this.a:inputLen;
      }
   }

   public int update(byte[] input, int inOff, int inLen, byte[] output, int outOff) {
      if(this.isHandleNull()) {
         throw new IllegalStateException("Cipher not initialized");
      } else {
         // A negative f is treated as nothing owed.
         if(this.f < 0L) {
            this.f = 0L;
         }

         if(input == null) {
            return 0;
         } else if(inOff >= 0 && inLen >= 0 && inOff + inLen <= input.length && outOff >= 0 && outOff <= output.length) {
            if(inLen == 0) {
               return 0;
            } else {
               int chunkLen;
               // leading input still owed as authenticated data
               if(this.f > 0L) {
                  // Example with f=5 and inLen=20: 5 bytes go to updateAuthData, and the other 15
                  // are processed as cipher data.
                  chunkLen = (int)Math.min(this.f, (long)inLen);
                  this.updateAuthData(input, inOff, chunkLen);
                  inOff += chunkLen;
                  inLen -= chunkLen;
                  this.f -= (long)chunkLen;
                  if(inLen == 0) {
                     return 0;
                  }
               }

               if(this.encrypting) {
                  return super.update(input, inOff, inLen, output, outOff);
               } else {
                  // when decrypting, the last tag-length bytes are held back as the tag
                  int outputLen = 0;
                  // chunkLen is how many bytes can be released while still keeping a held back.
                  // With a=16, d=16 and inLen=10, 10 pending bytes are decrypted, 6 remain and the
                  // 10 new bytes are appended, so d is 16 again; with d=0 and inLen=20, 4 input
                  // bytes are decrypted and 16 are held.
                  chunkLen = this.d + inLen - this.a;
                  if(chunkLen > 0) {
                     int fromPending = Math.min(chunkLen, this.d);
                     int written;
                     if(fromPending > 0) {
                        written = super.update(this.x, 0, fromPending, output, outOff);
                        outOff += written;
                        outputLen += written;
                        chunkLen -= fromPending;
                        this.d -= fromPending;
                        // The bytes still pending are moved to the front of x so that they stay in
                        // order.
                        System.arraycopy(this.x, fromPending, this.x, 0, this.d);
                     }

                     if(chunkLen > 0) {
                        written = super.update(input, inOff, chunkLen, output, outOff);
                        inOff += chunkLen;
                        inLen -= chunkLen;
                        outputLen += written;
                     }
                  }

                  // After the release step, d + inLen is at most a, so the rest always fits in x.
                  System.arraycopy(input, inOff, this.x, this.d, inLen);
                  this.d += inLen;
                  return outputLen;
               }
            }
         } else {
            throw new IllegalArgumentException("Invalid offset or length parameter");
         }
      }
   }

   public void updateAAD(byte[] data, int inOff, int inLen) {
      if(this.isHandleNull()) {
         throw new IllegalStateException("Cipher not initialized");
      } else if(data == null) {
         return;
      } else if(inOff >= 0 && inLen >= 0 && inOff + inLen <= data.length) {
         if(inLen == 0) {
            return;
         }

         // Once f reaches 0, through updateAAD or through leading update input, no more
         // authenticated data is accepted; with authDataLen 0, updateAAD refuses any non-empty
         // data.
         if(this.f == 0L) {
            throw new IllegalStateException("No more authenticated data is expected.");
         }

         if(this.f > 0L && (long)inLen > this.f) {
            throw new IllegalStateException("Authenticated data too long: expected " + this.e + " bytes.");
         }

         this.updateAuthData(data, inOff, inLen);
         if(this.f > 0L) {
            this.f -= (long)inLen;
         }

      } else {
         throw new IllegalArgumentException("Invalid offset or length parameter");
      }
   }

   private native void updateAuthData(byte[] data, int offset, int length);

   public int doFinal(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws BadPaddingException, IllegalBlockSizeException {
      int updLen = this.update(input, inOff, inLen, output, outOff);
      outOff += updLen;
      int finLen = this.doFinal(output, outOff);
      return updLen + finLen;
   }

   public int doFinal(byte[] output, int outOff) throws BadPaddingException, IllegalBlockSizeException {
      // All of the declared authenticated data must have been supplied before finishing.
      if(this.f > 0L) {
         throw new IllegalBlockSizeException("Insufficient authenticated data");
      } else {
         if(this.f < 0L) {
            this.f = 0L;
         }

         int finLen;
         // When encrypting, the tag is appended after the final cipher output, matching
         // getOutputSize.
         if(this.encrypting) {
            finLen = super.doFinal(output, outOff);
            byte[] tag = this.getAuthTag();
            // The tag is written after the parent's final output, so the total is finLen plus a,
            // in line with getOutputSize.
            System.arraycopy(tag, 0, output, outOff + finLen, this.a);
            finLen += this.a;
            return finLen;
         } else if(this.isHandleNull()) {
            throw new IllegalStateException("Cipher not initialized");
         } else if(this.d != this.a) {
            throw new BadPaddingException();
         } else {
            // The expected tag must be set before the parent's final step, which does the check.
            this.setAuthTag(this.x, 0, this.a);

            try {
               finLen = super.doFinal(output, outOff);
               return finLen;
            } catch (CCMEException ex) {
               // Only error code 10018 is turned into an authentication failure; any other native
               // error propagates unchanged.
               if(ex.getErrorCode() == 10018) {
                  IllegalBlockSizeException ibse = new IllegalBlockSizeException("GCM Authentication failed.");
                  ibse.initCause(ex);
                  throw ibse;
               } else {
                  throw ex;
               }
            }
         }
      }
   }

   private native byte[] getAuthTag();

   private native void setAuthTag(byte[] tag, int offset, int length);

   public boolean isIVRequired() {
      // The raw IV is optional here, as initNativeCipher accepts a null one.
      return false;
   }

   public void clearSensitiveData() {
      if(this.b != null) {
         Arrays.fill(this.b, (byte)0);
         this.b = null;
      }

      this.a = 0;
      Arrays.fill(this.x, (byte)0);
      this.d = 0;
      this.e = 0L;
      this.f = 0L;
      super.clearSensitiveData();
   }

   public Object clone() {
      AESGCMCipher clone = (AESGCMCipher)super.clone();
      // The raw IV and the held-back bytes are copied, so the original and its clone each keep
      // their own pending state.
      if(this.b != null) {
         clone.b = (byte[])this.b.clone();
      }

      if(this.x != null) {
         clone.x = (byte[])this.x.clone();
      }

      return clone;
   }
}
