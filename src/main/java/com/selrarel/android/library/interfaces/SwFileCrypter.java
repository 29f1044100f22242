/*
 * Declares seeded encryption and decryption over an offset and length slice of a byte buffer.
 */
package com.selrarel.android.library.interfaces;

public interface SwFileCrypter {

    public void encrypt(int pSeed, byte[] pBuffer, int pOffset, int pLength);

    public void decrypt(int pSeed, byte[] pBuffer, int pOffset, int pLength);

}
