package com.selrarel.android.library.tools;

import com.selrarel.android.library.interfaces.SwFileCrypter;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CTR file crypter. The seed (chunk index) sets the counter block, so each chunk is
 * encrypted on its own and its length is kept. Encrypt and decrypt are the same operation.
 */
public class AESCrypter implements SwFileCrypter {

    /**
     * CTR with no padding keeps the output length equal to the input, so a chunk can be
     * transformed in place.
     */
    private static final String TRANSFORMATION = "AES/CTR/NoPadding";

    /**
     * Fixed key material, so files stay readable across restarts.
     */
    private static final String KEY_SOURCE = "com.selrarel.android.library.tools.AESCrypter";

    /**
     * Created on first getInstance, under the class lock.
     */
    private static AESCrypter mInstance = null;

    private volatile SecretKeySpec mKey = null;

    private AESCrypter() {
    }

    public static synchronized AESCrypter getInstance() {
        if (mInstance == null) {
            mInstance = new AESCrypter();
        }
        return mInstance;
    }

    /**
     * Builds the 128-bit key (first 16 bytes of the SHA-256 of KEY_SOURCE).
     */
    public synchronized void init() {
        // Later calls keep the key built first.
        if (mKey != null) {
            return;
        }
        try {
            byte[] lHash = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes(Charset.forName("UTF-8")));
            // SHA-256 gives 32 bytes. Only the first 16 are kept, for a 128-bit AES key.
            mKey = new SecretKeySpec(Arrays.copyOf(lHash, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void encrypt(int pSeed, byte[] pBuffer, int pOffset, int pLength) {
        crypt(Cipher.ENCRYPT_MODE, pSeed, pBuffer, pOffset, pLength);
    }

    @Override
    public void decrypt(int pSeed, byte[] pBuffer, int pOffset, int pLength) {
        crypt(Cipher.DECRYPT_MODE, pSeed, pBuffer, pOffset, pLength);
    }

    /**
     * Transforms pBuffer in place; a new Cipher per call keeps it thread-safe.
     */
    private void crypt(int pMode, int pSeed, byte[] pBuffer, int pOffset, int pLength) {
        // Builds the key when init was not called first. init is synchronized and checks again, so
        // concurrent first calls build it once.
        if (mKey == null) {
            init();
        }
        // Counter block: the seed in bytes 4-7, the block counter in the low 8 bytes.
        byte[] lIv = ByteBuffer.allocate(16).putInt(4, pSeed).array();
        try {
            Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
            // The same seed gives the same counter stream, so a chunk must be decrypted with the
            // seed it was encrypted with.
            lCipher.init(pMode, mKey, new IvParameterSpec(lIv));
            // Input and output are the same array at the same offset; pLength bytes are
            // overwritten.
            lCipher.doFinal(pBuffer, pOffset, pLength, pBuffer, pOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
