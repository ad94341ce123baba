package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.Arrays;

/**
 * Provides the wrapping for a PKCS#11 provider.
 */
public class CCMEPKCS11Provider extends CCMEHandle implements CCMEProvider
{
	// Native method interface
	private native void createPKCS11Provider(String libraryName);
	private native void setPinNative(byte[] inData, byte[] inLabel);
	private native void freeProvider();
	public native byte[] getManufacturerIDNative();

	/**
	 * Read once at construction; getManufacturerID hands out copies, so callers cannot change the
	 * stored bytes.
	 */
	private final byte[] manufacturerID;

	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	
	/**
	 * Creates a new PKCS11 provider with the given PKCS11 library name.
	 * 
	 * @param libraryName - the PKCS11 library name
	 */
	public CCMEPKCS11Provider(String libraryName) 
	{
		createPKCS11Provider(libraryName);
		manufacturerID = getManufacturerIDNative();
	}

	/**
	 * Indicate the PIN value for the specified label.
	 * 
	 * @param inData - array identifying the slot label
	 * @param inPin - the PIN value
	 */
	public void setPin(byte[] inData, char[] inPin)
	{
		// The encoded PIN is zeroed in finally, even if the native call throws.
		byte[] pinUTF8 = secureEncode(inPin);
		try {
			setPinNative(inData, pinUTF8);
		} finally {
			Arrays.fill(pinUTF8, (byte) 0);
		}

	}

    private byte[] secureEncode(char[] pin_charray) 
    {
        CharsetEncoder encoder = UTF8_CHARSET.newEncoder();
        
        // Sized for the worst case so encoding cannot overflow. UTF-8 allows up to 3 bytes per
        // char, so an 8-char PIN reserves 24 bytes.
        ByteBuffer bytes = ByteBuffer.allocate((int) (encoder.maxBytesPerChar() * pin_charray.length));
        try {
    
            // UNDERFLOW means all input was consumed; only then is flush run to write any trailing
            // bytes.
            CoderResult cr = encoder.reset().encode(CharBuffer.wrap(pin_charray), bytes, true);
            if(cr == CoderResult.UNDERFLOW) {
                cr = encoder.flush(bytes);
            }
            if (cr != CoderResult.UNDERFLOW) {
                // We shouldn't get here...
                throw new CryptoException();
            }
            
            bytes.flip();
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            
            return data;
            
        } finally {
            // The working buffer is zeroed after the copy, so the only copy left is the returned
            // array, which setPin clears.
            Arrays.fill(bytes.array(), (byte) 0); 
        }
    }

	/**
	 * Returns the PKCS11 manufacturer identification string.
	 * @return the PKCS11 manufacturer identification string.
	 */
	public byte[] getManufacturerID()
	{
		return manufacturerID.clone();
	}
	
	@Override
	public synchronized void close() {
		// When no handle is held the native free is skipped, so both close and finalize may call
		// this.
		if (!isHandleNull()) {
			freeProvider();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}


}
