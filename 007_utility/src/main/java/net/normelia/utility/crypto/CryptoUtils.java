/*
 * Builds and strips PKCS#1 v1.5 encryption padding (block type 02) on byte arrays. pkcs1Pad fills
 * a caller-supplied buffer as 0x00, 0x02, random non-zero filler, 0x00, then the message, drawing
 * the filler from genNonZeroRandom. pkcs1Unpad checks the two leading octets, finds the first zero
 * after them, and copies out what follows. Both sides require at least 8 filler octets, so a
 * message can be at most padMsgLen minus 11 bytes.
 */
package net.normelia.utility.crypto;

import java.security.SecureRandom;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CryptoUtils {

    public static void genNonZeroRandom(byte[] randByte) {
        byte[] TempByte = new byte[1];
        SecureRandom rand = new SecureRandom();

        for (int i = 0; i < randByte.length; i++) {
            // Redraws until the byte is non-zero, because a zero filler byte would be read as the
            // separator when unpadding.
            do {
                rand.nextBytes(TempByte);
            } while (TempByte[0] == 0);
            randByte[i] = TempByte[0];
        }

    }

    public static int pkcs1Pad(byte[] msg, int msgLen, byte[] padMsg, int padMsgLen) {

        // Returns -1 when fewer than 8 filler octets would remain; e.g. padMsgLen 128 accepts
        // msgLen up to 117 and rejects 118.
        if (msgLen > padMsgLen - 3 - 8) {
            return -1;
        }

        // The filler takes every byte except the message and the three fixed octets, so padMsg
        // must hold at least padMsgLen bytes.
        byte[] PS = new byte[padMsgLen - msgLen - 3];
        genNonZeroRandom(PS);

        padMsg[0] = 0x00;
        padMsg[1] = 0x02;
        memcpy(padMsg, 2, PS, 0, PS.length);
        padMsg[2 + PS.length] = 0x00; // octet separtor
        memcpy(padMsg, 3 + PS.length, msg, 0, msgLen);
        return 0;
    }

    public static byte[] pkcs1Unpad(byte[] padMsg, int padMsgLen) {
        if (padMsg[0] != 0x00) {
            throw new RuntimeException("1st Octet != 0x00");
        }
        if (padMsg[1] != 0x02) {
            throw new RuntimeException("2nd Octet != 0x02");
        }
        int i = seekSeparator(padMsg);
        if (i < 0) {
            throw new RuntimeException("No 0x00 Octet separator between PS from M");
        }
        // PS starts at index 2 and ends right before the separator
        if (i - 2 < 8) {
            throw new RuntimeException("Len of PS < 8 Octets");
        }

        // The message is everything from just after the separator up to padMsgLen; e.g. a
        // separator at index 120 of a 128-byte block gives 7 bytes.
        byte[] msg = new byte[padMsgLen - i - 1];

        for (int count = 0; count < msg.length; count++) {
            msg[count] = padMsg[i + count + 1];
        }

        return msg;
    }

    private static void memcpy(byte[] dest, int destPos, byte[] src, int srcPos, int bytes) {
        for (int i = 0; i < bytes; i++) {
            dest[i + destPos] = src[i + srcPos];
        }
    }

    /**
     * Starts at index 2 so the leading 0x00 is not matched, and scans the whole array rather than
     * padMsgLen.
     */
    private static int seekSeparator(byte[] padMsg) {
        for (int i = 2; i < padMsg.length; i++) {
            if (padMsg[i] == 0x00) {
                return i;
            }
        }
        return -1;
    }

}
