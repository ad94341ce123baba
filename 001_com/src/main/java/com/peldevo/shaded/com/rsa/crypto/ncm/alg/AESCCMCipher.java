/*
 * Implements AES in CCM mode on top of a native cipher. initNativeCipher reads the MAC length, the
 * associated-data length, the payload length and the nonce, either from a packed IV or from named
 * parameters. It checks them and hands them to the native layer before the parent init. After
 * that, x counts every byte consumed in the message. update splits each input into the v
 * associated-data bytes, then the w payload bytes, then, when decrypting, the u trailing MAC
 * bytes, which are held in y. doFinal requires those exact totals and then either emits the MAC or
 * checks the held one.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.SecretKeyImpl;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class AESCCMCipher extends AesCipher {
   private static final String MAC_VALIDATION_FAILED = "CCM MAC validation failed.";
   private static final int MIN_NONCE_LENGTH = 7;
   private static final int MAX_NONCE_LENGTH = 13;
   private static final int MIN_FULL_IV_LENGTH = 24;
   private static final int MAX_FULL_IV_LENGTH = 30;
   /**
    * u is the MAC length, 4 to 16 after init and 0 after clearing.
    */
   private int u;
   /**
    * v is the declared associated-data length, w the payload length, and x the running count of
    * all bytes consumed so far, including the MAC bytes when decrypting.
    */
   private long v;
   private long w;
   private long x;
   /**
    * y collects the u received MAC bytes during decryption; it is null when encrypting.
    */
   private byte[] y;
   /**
    * a is a private clone of the last key, so that a re-init with a null key can reuse it.
    */
   SecretKeyImpl a;

   public AESCCMCipher(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl cm, String transformation, AbstractModeCipher.Mode mode, int keyLen, AbstractModeCipher.Padding padding, AbstractSymmCipher.PbeScheme pbeScheme, String alternativeTransformation, int strength) {
      super(cm, transformation, mode, keyLen, padding, pbeScheme, alternativeTransformation, strength);
   }

   void initNativeCipher(SecretKeyImpl key, AlgInputParams algParams, byte[] iv) {
      // A new key replaces the stored clone, wiping it first, while a null key falls back to the
      // stored clone.
      if(this.a != null) {
         if(key != null) {
            this.a.clearSensitiveData();
            this.a = null;
         } else {
            key = this.a;
         }
      }

      // Counters are reset so that each init starts a new message.
      this.u = 0;
      this.v = 0L;
      this.w = 0L;
      this.x = 0L;
      this.y = null;
      long authDataLength;
      long payloadLength;
      int macLen;
      byte[] nonce;
      if(iv != null) {
         // full IV: MAC length (1 byte), auth data length (8), payload length (8), then the nonce
         ByteBuffer nonceBuffer = ByteBuffer.wrap(iv);
         // The accepted lengths are the 17-byte header plus a 7 to 13 byte nonce, the same range
         // the parameter branch checks; for example, a 30-byte IV carries a 13-byte nonce.
         if(nonceBuffer.remaining() >= MIN_FULL_IV_LENGTH && nonceBuffer.remaining() <= MAX_FULL_IV_LENGTH) {
            // get() returns a signed byte, so a header value above 127 becomes negative and fails
            // the macLen check.
            macLen = nonceBuffer.get();
            authDataLength = nonceBuffer.getLong();
            payloadLength = nonceBuffer.getLong();
            nonce = new byte[nonceBuffer.remaining()];
            nonceBuffer.get(nonce);
         } else {
            throw new InvalidAlgorithmParameterException("Invalid IV: Expected between 24 and 30 bytes of IV");
         }
      } else {
         // payloadLen and nonce are required; macLen defaults to 16 and authDataLen to 0.
         payloadLength = AlgParamUtil.requireLongParam(algParams, "payloadLen");
         nonce = AlgParamUtil.requireBytesParamCopy(algParams, "nonce");
         macLen = AlgParamUtil.getIntParam(algParams, "macLen", 16);
         authDataLength = AlgParamUtil.getLongParam(algParams, "authDataLen", 0L);
         if(nonce.length < MIN_NONCE_LENGTH || nonce.length > MAX_NONCE_LENGTH) {
            throw new InvalidAlgorithmParameterException("Expected between 7 and 13 bytes of nonce");
         }
      }

      if(macLen < 4 || macLen > 16) {
         throw new InvalidAlgorithmParameterException("Invalid macLen parameter");
      } else if(authDataLength < 0L) {
         throw new InvalidAlgorithmParameterException("Invalid authDataLen parameter");
      } else if(payloadLength < 0L) {
         throw new InvalidAlgorithmParameterException("Invalid payloadLen parameter");
      } else {
         this.setCCMParameters(macLen, authDataLength, payloadLength, nonce);
         // The parent receives a null IV because the nonce has already been given to the native
         // layer.
         super.initNativeCipher(key, algParams, (byte[])null);
         this.u = macLen;
         this.v = authDataLength;
         this.w = payloadLength;
         if(!this.encrypting) {
            this.y = new byte[this.u];
         }

         // When the stored clone was reused as key, a is still set, so no second clone is made.
         if(key != null && this.a == null) {
            this.a = (SecretKeyImpl)key.clone();
         }

      }
   }

   private native void setCCMParameters(int macLen, long authDataLen, long payloadLen, byte[] nonce) throws CCMEException;

   /**
    * When encrypting with a 16-byte MAC, 100 input bytes give 116.
    */
   public int getOutputSize(int inputLen) {
      if(inputLen < 0) {
         throw new IllegalArgumentException("inputLen parameter is negative");
      } else {
         // When decrypting, the input length is returned, which is never less than the output,
         // because MAC bytes are buffered and produce no output.
         return this.encrypting?inputLen + this.u:inputLen;
      }
   }

   public int update(byte[] input, int inOff, int inLen, byte[] output, int outOff) {
      if(inLen < 0) {
         throw new IllegalArgumentException();
      } else if(inOff >= 0 && outOff >= 0) {
         int l;
         this.checkAndReset();
         int outputLen = 0;
         // associated data part of the input
         if(inLen > 0 && this.x < this.v) {
            l = (int)Math.min(this.v - this.x, (long)inLen);
            outputLen = super.update(input, inOff, l, output, outOff);
            // Associated data must not produce cipher output.
            if(outputLen != 0) {
               throw new CryptoException("Internal error - unexpected output");
            }

            inOff += l;
            inLen -= l;
            this.x += (long)l;
         }

         // payload part of the input
         if(inLen > 0 && this.x < this.v + this.w) {
            l = (int)Math.min(this.v + this.w - this.x, (long)inLen);
            outputLen = super.update(input, inOff, l, output, outOff);
            // Each payload byte must yield exactly one output byte.
            if(outputLen != l) {
               throw new CryptoException("Internal error - output length not equal to input length");
            }

            inOff += l;
            inLen -= l;
            outOff += outputLen;
            this.x += (long)l;
         }

         // when decrypting, the trailing MAC is collected for doFinal
         if(!this.encrypting && inLen > 0) {
            // l is how many MAC bytes are already in y, and so the offset at which the next ones
            // are copied.
            l = (int)(this.x - (this.v + this.w));
            int bytesToCopy = Math.min(this.u - l, inLen);
            System.arraycopy(input, inOff, this.y, l, bytesToCopy);
            inLen -= bytesToCopy;
            this.x += (long)bytesToCopy;
         }

         if(inLen > 0) {
            // The earlier parts of this input have already been processed and counted in x by this
            // point.
            throw new IllegalBlockSizeException("Too much input data supplied");
         } else {
            return outputLen;
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   public void updateAAD(byte[] data, int inOff, int inLen) {
      if(inLen >= 0 && inOff >= 0) {
         this.checkAndReset();
         if(inLen == 0) {
            return;
         }

         // Because x also counts payload, once any payload has been fed, v - x is zero or negative
         // and further associated data is refused.
         if((long)inLen > this.v - this.x) {
            throw new IllegalStateException("Associated data is too long: expected " + this.v + " bytes.");
         }

         if(super.update(data, inOff, inLen, new byte[0], 0) != 0) {
            throw new CryptoException("Internal error - unexpected output");
         }

         this.x += (long)inLen;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public int doFinal(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws BadPaddingException, IllegalBlockSizeException {
      int updLen = this.update(input, inOff, inLen, output, outOff);
      outOff += updLen;
      // The final output goes right after what update wrote.
      int finLen = this.doFinal(output, outOff);
      return updLen + finLen;
   }

   public int doFinal(byte[] output, int outOff) throws BadPaddingException, IllegalBlockSizeException {
      if(outOff < 0) {
         throw new IllegalArgumentException();
      } else {
         this.checkAndReset();
         // When encrypting, exactly v + w bytes must have been consumed, and the final output is the
         // MAC alone.
         if(this.encrypting) {
            // With v=5 and w=10, x must be exactly 15.
            if(this.x != this.v + this.w) {
               throw new IllegalBlockSizeException("Insufficient input data supplied (encrypting)");
            } else {
               int finalLen = super.doFinal(output, outOff);

               assert finalLen == this.u;

               return finalLen;
            }
         } else if(this.x != this.v + this.w + (long)this.u) {
            throw new IllegalBlockSizeException("Insufficient input data supplied (decrypting)");
         } else {
            try {
               // The held MAC is fed to the parent's final step, and a failed check, reported as
               // BadPaddingException, is rethrown as IllegalBlockSizeException.
               return super.doFinal(this.y, 0);
            } catch (BadPaddingException ex) {
               throw new IllegalBlockSizeException(MAC_VALIDATION_FAILED);
            }
         }
      }
   }

   public boolean isIVRequired() {
      return true;
   }

   public void clearSensitiveData() {
      this.u = 0;
      this.v = 0L;
      this.w = 0L;
      this.x = 0L;
      if(this.y != null) {
         // The MAC bytes are zeroed before the buffer is dropped.
         Arrays.fill(this.y, (byte)0);
         this.y = null;
      }

      if(this.a != null) {
         this.a.clearSensitiveData();
         this.a = null;
      }

      super.clearSensitiveData();
   }

   public boolean isSensitiveDataCleared() {
      // The state counts as cleared only when the MAC buffer and the key clone are gone and the
      // parent reports that it is cleared.
      return this.y == null && this.a == null && super.isSensitiveDataCleared();
   }

   public Object clone() {
      AESCCMCipher clone = (AESCCMCipher)super.clone();
      // The key clone and the MAC buffer are copied, so the original and its clone never share
      // them.
      if(this.a != null) {
         clone.a = (SecretKeyImpl)this.a.clone();
      }

      if(this.y != null) {
         clone.y = (byte[])this.y.clone();
      }

      return clone;
   }
}
