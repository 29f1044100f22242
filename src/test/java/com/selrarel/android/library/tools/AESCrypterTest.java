package com.selrarel.android.library.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** AESCrypter as the offline manager writes a track and the player reads it back. */
public class AESCrypterTest {

    /** The chunk loop of SwOfflineManager.encryptTrack and SwPlayer's decryption: 10000 bytes, seed = index. */
    private static byte[] crypt(byte[] pData, boolean pEncrypt) throws Exception {
        InputStream lIn = new ByteArrayInputStream(pData);
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        // Writer and reader must use the same chunk size, since the seed is the chunk index. With
        // 25000 bytes, parts 0 and 1 hold 10000 bytes each and part 2 holds 5000.
        byte[] lBuffer = new byte[10000];
        int lPart = 0;
        int lNumRead;
        while ((lNumRead = lIn.read(lBuffer, 0, lBuffer.length)) != -1) {
            if (pEncrypt)
                AESCrypter.getInstance().encrypt(lPart, lBuffer, 0, lNumRead);
            else
                AESCrypter.getInstance().decrypt(lPart, lBuffer, 0, lNumRead);
            lPart++;
            lOut.write(lBuffer, 0, lNumRead);
        }
        return lOut.toByteArray();
    }

    @Test
    public void chunkedFileReadsBackIdentical() throws Exception {
        // The crypter must be initialised before any encrypt or decrypt.
        AESCrypter.getInstance().init();
        byte[] lPlain = new byte[25000];
        new Random(7).nextBytes(lPlain);

        byte[] lStored = crypt(lPlain, true);
        // The stored track has the plain length, so no padding is added.
        assertEquals(lPlain.length, lStored.length);
        assertFalse(Arrays.equals(lPlain, lStored));
        // Two chunks of equal plain bytes are stored differently: the seed changes the keystream.
        byte[] lZeros = crypt(new byte[20000], true);
        // The first and second 10000-byte chunks of the 20000 zero bytes, encrypted with seeds 0
        // and 1.
        assertFalse(Arrays.equals(Arrays.copyOfRange(lZeros, 0, 10000), Arrays.copyOfRange(lZeros, 10000, 20000)));

        assertArrayEquals(lPlain, crypt(lStored, false));
    }
}
